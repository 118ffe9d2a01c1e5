package com.torreren.minedmx.block.entity;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.extensions.IBlockGetterExtension;
import net.neoforged.neoforge.common.world.AuxiliaryLightManager;

/**
 * Light bridge for fixture emitters.
 *
 * Vanilla auxiliary lights are only used when the "minedmx.vanillaAuxLights"
 * system property is set. When Colorful Lighting is installed, its light engine
 * is notified via reflection in {@link #markColoredLightDirty(Level, BlockPos)}.
 */
public final class FixtureLightHelper {
    /**
     * Read once at class load, so changing the property later has no effect until restart.
     */
    private static final boolean VANILLA_AUX_LIGHTS_ENABLED = Boolean.parseBoolean(
        System.getProperty("minedmx.vanillaAuxLights", "false")
    );
    private static final Map<GlobalPos, Integer> LAST_AUX_LEVELS = new ConcurrentHashMap<>();
    private static final Map<BlockPos, Long> LAST_COLORED_DIRTY_TICK = new ConcurrentHashMap<>();

    private FixtureLightHelper() {
    }

    public static void update(Level level, BlockPos pos, int red, int green, int blue, int intensity) {
        update(level, pos, getLightLevel(red, green, blue, intensity));
    }

    public static void update(Level level, BlockPos pos, int lightLevel) {
        if (!VANILLA_AUX_LIGHTS_ENABLED) {
            return;
        }
        if (level == null || level.isClientSide) {
            return;
        }

        int clampedLevel = Math.max(0, Math.min(15, lightLevel));
        // The last level per position in each dimension is cached; sending the same clamped level
        // again skips the light manager and relighting.
        Integer previous = LAST_AUX_LEVELS.put(GlobalPos.of(level.dimension(), pos.immutable()), clampedLevel);
        if (previous != null && previous == clampedLevel) {
            return;
        }

        AuxiliaryLightManager lightManager = ((IBlockGetterExtension) level).getAuxLightManager(pos);
        if (lightManager == null) {
            return;
        }

        lightManager.setLightAt(pos, clampedLevel);
        level.getChunkSource().getLightEngine().checkBlock(pos);
    }

    public static int getLightLevel(int red, int green, int blue, int intensity) {
        int colorEnergy = Math.max(clampColor(red), Math.max(clampColor(green), clampColor(blue)));
        // Brightness follows intensity times the strongest colour channel; for example intensity
        // 255 and colour (128, 0, 0) gives round(1.0 * 0.502 * 15) = 8.
        return Math.max(0, Math.min(15, Math.round((clampColor(intensity) / 255.0F) * (colorEnergy / 255.0F) * 15.0F)));
    }

    public static int scaleColorForIntensity(int component, int intensity) {
        // Scales one colour by intensity; component 200 at intensity 128 gives round(200 * 0.502)
        // = 100.
        return clampColor(Math.round(clampColor(component) * (clampColor(intensity) / 255.0F)));
    }

    private static int clampColor(int value) {
        return Math.max(0, Math.min(255, value));
    }

    private static final Set<BlockPos> TRACKED_FIXTURES = ConcurrentHashMap.newKeySet();

    public static void trackFixture(BlockPos pos) {
        if (pos != null) {
            TRACKED_FIXTURES.add(pos.immutable());
        }
    }

    public static void untrackFixture(BlockPos pos) {
        if (pos != null) {
            TRACKED_FIXTURES.remove(pos);
        }
    }

    public static void markAllFixturesDirty(Level level) {
        // Colorful Lighting updates are client-only, so server calls return at once.
        if (level == null || !level.isClientSide) {
            return;
        }
        
        for (BlockPos pos : TRACKED_FIXTURES) {
            markColoredLightDirty(level, pos);
        }
    }

    public static void markColoredLightDirty(Level level, BlockPos pos) {
        if (level == null || !level.isClientSide) {
            return;
        }
        
        if (pos != null) {
            TRACKED_FIXTURES.add(pos.immutable());
        }

        long gameTime = level.getGameTime();
        // Only the first dirty mark per position per game tick reaches the engine, which limits
        // reflection calls to one per fixture per tick.
        Long previousTick = LAST_COLORED_DIRTY_TICK.put(pos.immutable(), gameTime);
        if (previousTick != null && previousTick == gameTime) {
            return;
        }

        try {
            // Looked up by name on every call, so the mod works without Colorful Lighting; a
            // missing class or method is caught below.
            Class<?> engineClass = Class.forName("me.erykczy.colorfullighting.common.ColoredLightEngine");
            Method getInstance = engineClass.getMethod("getInstance");
            Object engine = getInstance.invoke(null);
            if (engine == null) {
                return;
            }

            Method onBlockLightPropertiesChanged = engineClass.getMethod("onBlockLightPropertiesChanged", BlockPos.class);
            onBlockLightPropertiesChanged.invoke(engine, pos.immutable());
        } catch (ReflectiveOperationException ignored) {
            // Colorful Lighting is optional.
        }
    }

    public static int get(BlockGetter level, BlockPos pos) {
        // Returns 0 where no auxiliary light manager exists for the position.
        AuxiliaryLightManager lightManager = ((IBlockGetterExtension) level).getAuxLightManager(pos);
        return lightManager == null ? 0 : lightManager.getLightAt(pos);
    }
}
