// Stand-in for Colorful Lighting's Config: per-block light colour and brightness, with the mod's mixins applied at the head.
package me.erykczy.colorfullighting.common;

import me.erykczy.colorfullighting.common.accessors.BlockStateAccessor;
import me.erykczy.colorfullighting.common.accessors.LevelAccessor;
import me.erykczy.colorfullighting.common.util.ColorRGB4;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import standin.Ids;
import standin.Mixins;

public final class Config {
    private static final String LEVEL = "Lme/erykczy/colorfullighting/common/accessors/LevelAccessor;";
    private static final String POS = "Lnet/minecraft/core/BlockPos;";
    private static final String STATE = "Lme/erykczy/colorfullighting/common/accessors/BlockStateAccessor;";
    private static final String COLOR = "Lme/erykczy/colorfullighting/common/util/ColorRGB4;";
    private static final ColorRGB4 WHITE = ColorRGB4.fromRGB4(15, 15, 15);

    private Config() {}

    /** The colour a block emits at a position: its configured colour unless a mixin decides. */
    public static ColorRGB4 getColorEmission(LevelAccessor level, BlockPos pos, BlockStateAccessor state) {
        CallbackInfoReturnable<ColorRGB4> cir = head("getColorEmission", "(" + LEVEL + POS + STATE + ")" + COLOR, level, pos, state);
        return cir.isCancelled() ? cir.getReturnValue() : getLightColor(state);
    }

    /** The light level (0..15) a block emits at a position: the block's own emission there. */
    public static int getEmissionBrightness(LevelAccessor level, BlockPos pos, BlockStateAccessor state) {
        CallbackInfoReturnable<Integer> cir = head("getEmissionBrightness", "(" + LEVEL + POS + STATE + ")I", level, pos, state);
        if (cir.isCancelled()) return cir.getReturnValue();
        if (level != null && level.getWrappedLevel() instanceof Level l) {
            BlockState blockState = l.getBlockState(pos);
            return blockState.getBlock().getLightEmission(blockState, l, pos);
        }
        return getEmissionBrightness(state);
    }

    /** The light level of a block's default state, without a world to look at. */
    public static int getEmissionBrightness(BlockStateAccessor state) {
        CallbackInfoReturnable<Integer> cir = head("getEmissionBrightness", "(" + STATE + ")I", state);
        if (cir.isCancelled()) return cir.getReturnValue();
        Block block = state.getBlockKey() == null ? null : Ids.get(Registries.BLOCK, state.getBlockKey().location());
        return block == null ? 0 : block.getLightEmission(block.defaultBlockState(), null, null);
    }

    public static ColorRGB4 getLightColor(BlockStateAccessor state) {
        CallbackInfoReturnable<ColorRGB4> cir = head("getLightColor", "(" + STATE + ")" + COLOR, state);
        return cir.isCancelled() ? cir.getReturnValue() : getLightColor(state.getBlockKey());
    }

    /** A block's configured light colour; blocks without an entry light white. */
    public static ColorRGB4 getLightColor(ResourceKey<Block> blockKey) {
        CallbackInfoReturnable<ColorRGB4> cir = head("getLightColor", "(Lnet/minecraft/resources/ResourceKey;)" + COLOR, blockKey);
        return cir.isCancelled() ? cir.getReturnValue() : WHITE;
    }

    private static <R> CallbackInfoReturnable<R> head(String name, String descriptor, Object... args) {
        CallbackInfoReturnable<R> cir = new CallbackInfoReturnable<>(name, true);
        Mixins.head(Config.class, null, name, descriptor, args, cir);
        return cir;
    }
}
