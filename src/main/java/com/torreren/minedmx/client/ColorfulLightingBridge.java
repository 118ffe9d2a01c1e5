/*
 * Forwards block-light refresh requests to Colorful Lighting's engine through reflection. The
 * first request looks up the engine class and its two methods and caches them. Any lookup or call
 * failure marks the bridge unavailable, and every later request then returns at once without
 * retrying.
 */
package com.torreren.minedmx.client;

import java.lang.reflect.Method;

import net.minecraft.core.BlockPos;

/**
 * Optional client-side integration with Colorful Lighting's light engine.
 * The engine is reached through reflection only, so the mod still loads
 * cleanly when Colorful Lighting is absent.
 */
public final class ColorfulLightingBridge {
    private static final String ENGINE_CLASS =
            "me.erykczy.colorfullighting.common.ColoredLightEngine";

    /**
     * Set after the first successful lookup and cleared again on any failure.
     */
    private static volatile RefreshHook refreshHook;
    private static volatile boolean unavailable;

    private ColorfulLightingBridge() {}

    public static void requestBlockLightRefresh(BlockPos position) {
        if (position == null || unavailable) {
            return;
        }

        RefreshHook hook = refreshHook;
        if (hook == null) {
            hook = discoverRefreshHook();
            if (hook == null) {
                return;
            }
            refreshHook = hook;
        }

        try {
            // getInstance is static, so it is invoked with a null target; a null engine skips this
            // refresh but leaves the bridge enabled for later calls.
            Object engine = hook.getInstance.invoke(null);
            if (engine != null) {
                hook.refresh.invoke(engine, position);
            }
        } catch (ReflectiveOperationException | LinkageError ignored) {
            // A single failed call disables the bridge for the rest of the session.
            unavailable = true;
            refreshHook = null;
        }
    }

    private static RefreshHook discoverRefreshHook() {
        try {
            Class<?> engine = Class.forName(ENGINE_CLASS);
            return new RefreshHook(
                    engine.getMethod("getInstance"),
                    engine.getMethod("onBlockLightPropertiesChanged", BlockPos.class));
        } catch (ReflectiveOperationException | LinkageError ignored) {
            unavailable = true;
            return null;
        }
    }

    private record RefreshHook(Method getInstance, Method refresh) {}
}
