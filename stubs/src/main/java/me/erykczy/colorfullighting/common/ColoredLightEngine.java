// Stand-in for Colorful Lighting's ColoredLightEngine: re-reads Config for changed blocks and keeps the published entity lights.
package me.erykczy.colorfullighting.common;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import me.erykczy.colorfullighting.common.accessors.BlockStateAccessor;
import me.erykczy.colorfullighting.common.accessors.LevelAccessor;
import me.erykczy.colorfullighting.common.util.ColorRGB4;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import standin.Ids;
import standin.Trace;

public class ColoredLightEngine {
    private static ColoredLightEngine instance;

    /** Each block light computed so far, by position. */
    public final Map<BlockPos, BlockLight> blockLights = new LinkedHashMap<>();
    private List<EntityLightManager.Light> entityLights = List.of();

    public record BlockLight(ColorRGB4 color, int brightness) {}

    public static ColoredLightEngine getInstance() {
        return instance;
    }

    /** Starts the engine (the host does this when the client world opens). */
    public static ColoredLightEngine create() {
        instance = new ColoredLightEngine();
        return instance;
    }

    /** Stops the engine (the host does this when the client world closes). */
    public static void stop() {
        instance = null;
    }

    /** Recomputes the light emitted at pos in the client world through Config. */
    public void onBlockLightPropertiesChanged(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft == null ? null : minecraft.level;
        if (level == null) return;
        ResourceLocation id = Ids.idOf(level.getBlockState(pos).getBlock());
        BlockStateAccessor state = () -> id == null ? null : ResourceKey.create(Registries.BLOCK, id);
        LevelAccessor levelAccessor = () -> level;
        BlockLight light = new BlockLight(Config.getColorEmission(levelAccessor, pos, state), Config.getEmissionBrightness(levelAccessor, pos, state));
        blockLights.put(pos.immutable(), light);
        Trace.print("[light] " + id + " at " + pos.getX() + " " + pos.getY() + " " + pos.getZ() + ": " + light.color() + " brightness " + light.brightness());
    }

    public void setEntityLights(List<EntityLightManager.Light> lights) {
        if (!lights.equals(entityLights)) Trace.print("[light] " + lights.size() + " entity light(s) published");
        entityLights = lights;
    }

    public List<EntityLightManager.Light> getEntityLights() {
        return entityLights;
    }
}
