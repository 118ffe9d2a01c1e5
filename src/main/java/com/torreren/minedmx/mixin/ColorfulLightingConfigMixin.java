/*
 * Replaces the Colorful Lighting config's answers for MineDMX blocks so their colored light
 * follows live state rather than fixed per-block values. Each handler first checks whether the
 * block is one of the seven listed fixtures and otherwise returns without cancelling, so the mod's
 * own logic runs. The two position-aware handlers follow the same order: backup and street lights
 * read a boolean block-state property, other fixtures go dark during an outage, and otherwise
 * color and level come from the fixture's block entity scaled by the grid power multiplier. The
 * two state-only handlers return constants because they have no position to look anything up.
 */
package com.torreren.minedmx.mixin;

import com.torreren.minedmx.api.IColoredLightEmitter;
import com.torreren.minedmx.block.BackupLightBlock;
import com.torreren.minedmx.block.StreetLightBlock;
import com.torreren.minedmx.block.entity.FixtureLightHelper;
import com.torreren.minedmx.power.PowerGridManager;

import me.erykczy.colorfullighting.common.Config;
import me.erykczy.colorfullighting.common.accessors.BlockStateAccessor;
import me.erykczy.colorfullighting.common.accessors.LevelAccessor;
import me.erykczy.colorfullighting.common.util.ColorRGB4;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin into the Colorful Lighting config so MineDMX fixtures report emission from live block and
 * block-entity state instead of static per-block config; remap is off because the target belongs
 * to another mod.
 */
@Mixin(value = Config.class, remap = false)
public class ColorfulLightingConfigMixin {
    /**
     * Computes the RGB color the lighting engine spreads from a fixture at a given position; every
     * path that reaches a result sets it on cir, which cancels the original method.
     */
    @Inject(method = "getColorEmission(Lme/erykczy/colorfullighting/common/accessors/LevelAccessor;Lnet/minecraft/core/BlockPos;Lme/erykczy/colorfullighting/common/accessors/BlockStateAccessor;)Lme/erykczy/colorfullighting/common/util/ColorRGB4;", at = @At("HEAD"), cancellable = true)
    private static void minedmx$getFixtureColorEmission(LevelAccessor level, BlockPos pos, BlockStateAccessor blockState, CallbackInfoReturnable<ColorRGB4> cir) {
        if (!isMineDMXLightingBlock(blockState)) return;

        // The path alone is enough to pick a branch here because isMineDMXLightingBlock has
        // already confirmed the namespace.
        String path = blockState.getBlockKey().location().getPath();

        // Backup and street lights are decided by block-state properties alone, so they skip the
        // outage checks and the block-entity lookup below.
        if ("backup_light".equals(path)) {
            BlockState state = getBlockState(level, pos);
            if (state != null && state.hasProperty(BackupLightBlock.EMERGENCY_ON)
                    && state.getValue(BackupLightBlock.EMERGENCY_ON)) {
                // A lit emergency light is full white, given as 8-bit channels; the off cases use
                // 4-bit zeros, which are black either way.
                cir.setReturnValue(ColorRGB4.fromRGB8(255, 255, 255));
            } else {
                cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
            }
            return;
        }
        if ("street_light".equals(path)) {
            BlockState state = getBlockState(level, pos);
            if (state != null && state.hasProperty(StreetLightBlock.LIT)
                    && state.getValue(StreetLightBlock.LIT)) {
                cir.setReturnValue(ColorRGB4.fromRGB8(255, 245, 220));
            } else {
                cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
            }
            return;
        }

        // A global outage darkens every DMX-driven fixture, as do local outages; the backup and
        // street branches have already returned, so they follow their own block state.
        if (PowerGridManager.isPowerOut() || PowerGridManager.isPowerOutAt(pos)) {
            cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
            return;
        }

        // A block with no emitter block entity at the position, such as one not yet loaded, is
        // treated as dark rather than falling back to the config.
        IColoredLightEmitter emitter = getEmitter(level, pos);
        if (emitter == null) {
            cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
            return;
        }

        float power = PowerGridManager.getPowerMultiplier();
        // The fixture's intensity is scaled by the grid-wide multiplier and rounded to an int, for
        // example 200 at a multiplier of 0.5 gives 100, and 255 at 0.75 gives 191.
        int intensity = Math.round(emitter.getLightIntensity() * power);
        // This is the same level the brightness handler returns, so color and brightness agree on
        // when a fixture counts as off.
        if (FixtureLightHelper.getLightLevel(
                emitter.getLightRed(), emitter.getLightGreen(), emitter.getLightBlue(), intensity) <= 0) {
            cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
            return;
        }

        // Each channel is scaled by the same power-adjusted intensity before being packed as 8-bit
        // RGB.
        cir.setReturnValue(ColorRGB4.fromRGB8(
                FixtureLightHelper.scaleColorForIntensity(emitter.getLightRed(), intensity),
                FixtureLightHelper.scaleColorForIntensity(emitter.getLightGreen(), intensity),
                FixtureLightHelper.scaleColorForIntensity(emitter.getLightBlue(), intensity)));
    }

    /**
     * Returns the light level (0 to 15 in the fixed branches) for a fixture at a position, using
     * the same branch order as the color handler so the two stay consistent.
     */
    @Inject(method = "getEmissionBrightness(Lme/erykczy/colorfullighting/common/accessors/LevelAccessor;Lnet/minecraft/core/BlockPos;Lme/erykczy/colorfullighting/common/accessors/BlockStateAccessor;)I", at = @At("HEAD"), cancellable = true)
    private static void minedmx$getFixtureEmissionBrightness(LevelAccessor level, BlockPos pos, BlockStateAccessor blockState, CallbackInfoReturnable<Integer> cir) {
        if (!isMineDMXLightingBlock(blockState)) return;

        String path = blockState.getBlockKey().location().getPath();

        if ("backup_light".equals(path)) {
            BlockState state = getBlockState(level, pos);
            if (state != null && state.hasProperty(BackupLightBlock.EMERGENCY_ON)
                    && state.getValue(BackupLightBlock.EMERGENCY_ON)) {
                cir.setReturnValue(15);
            } else {
                cir.setReturnValue(0);
            }
            return;
        }
        if ("street_light".equals(path)) {
            BlockState state = getBlockState(level, pos);
            if (state != null && state.hasProperty(StreetLightBlock.LIT)
                    && state.getValue(StreetLightBlock.LIT)) {
                cir.setReturnValue(15);
            } else {
                cir.setReturnValue(0);
            }
            return;
        }

        if (PowerGridManager.isPowerOut() || PowerGridManager.isPowerOutAt(pos)) {
            cir.setReturnValue(0);
            return;
        }

        IColoredLightEmitter emitter = getEmitter(level, pos);
        if (emitter == null) {
            cir.setReturnValue(0);
            return;
        }

        float power = PowerGridManager.getPowerMultiplier();
        int intensity = Math.round(emitter.getLightIntensity() * power);
        // The returned level is whatever FixtureLightHelper derives from the three channels and
        // the power-adjusted intensity, with no clamping here.
        int brightness = FixtureLightHelper.getLightLevel(
                emitter.getLightRed(), emitter.getLightGreen(), emitter.getLightBlue(), intensity);
        cir.setReturnValue(brightness);
    }

    /**
     * The state-only overload has no position, so every listed fixture reports a constant 1
     * whatever its state; the real level comes only from the position-aware overload.
     */
    @Inject(method = "getEmissionBrightness(Lme/erykczy/colorfullighting/common/accessors/BlockStateAccessor;)I", at = @At("HEAD"), cancellable = true)
    private static void minedmx$getFixtureScanBrightness(BlockStateAccessor blockState, CallbackInfoReturnable<Integer> cir) {
        if (isMineDMXLightingBlock(blockState)) {
            cir.setReturnValue(1);
        }
    }

    /**
     * With no position the true color is unknown, so fixtures report black here instead of the
     * config's static color.
     */
    @Inject(method = "getLightColor(Lme/erykczy/colorfullighting/common/accessors/BlockStateAccessor;)Lme/erykczy/colorfullighting/common/util/ColorRGB4;", at = @At("HEAD"), cancellable = true)
    private static void minedmx$getFixtureLightColor(BlockStateAccessor blockState, CallbackInfoReturnable<ColorRGB4> cir) {
        if (isMineDMXLightingBlock(blockState)) {
            cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
        }
    }

    /**
     * Unlike the other handlers this matches every block in the minedmx namespace, not only the
     * seven fixture paths, and a null key leaves the original method to run.
     */
    @Inject(method = "getLightColor(Lnet/minecraft/resources/ResourceKey;)Lme/erykczy/colorfullighting/common/util/ColorRGB4;", at = @At("HEAD"), cancellable = true)
    private static void minedmx$getFixtureLightColorKey(ResourceKey<Block> blockKey, CallbackInfoReturnable<ColorRGB4> cir) {
        if (blockKey != null && "minedmx".equals(blockKey.location().getNamespace())) {
            cir.setReturnValue(ColorRGB4.fromRGB4(0, 0, 0));
        }
    }

    /**
     * Prefers the level wrapped by the accessor and falls back to the client's current level when
     * the accessor is null or wraps something other than a Level; returns null when neither
     * exists, which callers treat as unlit.
     */
    private static BlockState getBlockState(LevelAccessor level, BlockPos pos) {
        if (level != null && level.getWrappedLevel() instanceof Level l) {
            return l.getBlockState(pos);
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            return mc.level.getBlockState(pos);
        }
        return null;
    }

    /**
     * Uses the same two-step lookup as getBlockState and returns null unless the block entity
     * implements IColoredLightEmitter.
     */
    private static IColoredLightEmitter getEmitter(LevelAccessor level, BlockPos pos) {
        if (level != null && level.getWrappedLevel() instanceof Level l) {
            BlockEntity be = l.getBlockEntity(pos);
            if (be instanceof IColoredLightEmitter e) return e;
        }
        Minecraft mc = Minecraft.getInstance();
        if (mc.level != null) {
            BlockEntity be = mc.level.getBlockEntity(pos);
            if (be instanceof IColoredLightEmitter e) return e;
        }
        return null;
    }

    private static boolean isMineDMXLightingBlock(BlockStateAccessor blockState) {
        // A null key means the block cannot be identified, so it is left to the original config.
        if (blockState.getBlockKey() == null) return false;
        ResourceLocation id = blockState.getBlockKey().location();
        // Both namespace and path must match; a minedmx block with any other path keeps default
        // handling in these handlers.
        return "minedmx".equals(id.getNamespace()) && switch (id.getPath()) {
            case "moving_head", "laser", "house_light", "bar_light", "accent_light",
                 "backup_light", "street_light" -> true;
            default -> false;
        };
    }
}
