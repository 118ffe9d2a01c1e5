/*
 * Drives client-side storm effects: a decaying camera shake after thunder, and fog that closes in
 * and darkens toward a grey-blue as a smoothed storm intensity rises. The two setters only store
 * targets, capping shake at 2 and intensity from 0 to 1. Each client tick decays the shake and
 * eases the visible intensity toward its target. The fog and camera events then read these current
 * values at render time.
 */
package com.torreren.minedmx.client;

import com.mojang.blaze3d.shaders.FogShape;

import net.minecraft.client.Minecraft;
import net.minecraft.world.level.material.FogType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.GAME, value = Dist.CLIENT)
public class SevereWeatherClientEffects {
    private static float thunderShakeIntensity = 0.0f;
    private static float targetStormVisualIntensity = 0.0f;
    private static float stormVisualIntensity = 0.0f;
    private static long lastShakeTimeMs = 0;

    public static void triggerThunderShake(float intensity) {
        // Overlapping triggers keep the stronger shake instead of adding up.
        thunderShakeIntensity = Math.max(thunderShakeIntensity, Math.min(intensity, 2.0f));
        lastShakeTimeMs = System.currentTimeMillis();
    }

    public static void setStormVisualIntensity(float intensity) {
        targetStormVisualIntensity = Math.max(0.0f, Math.min(intensity, 1.0f));
    }

    public static float getThunderShake() {
        return thunderShakeIntensity;
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        if (thunderShakeIntensity > 0.001f) {
            // Shake falls by 12% per tick; starting at 1.0 it drops below the 0.005 render
            // threshold after about 42 ticks.
            thunderShakeIntensity *= 0.88f;
        } else {
            thunderShakeIntensity = 0.0f;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) {
            // Outside a world the target drops to zero, so the storm look fades out.
            targetStormVisualIntensity = 0.0f;
        }

        // The value moves 6% of the remaining gap each tick; for example, from 0 toward 1 it reads
        // 0.06 after one tick and about 0.12 after two.
        stormVisualIntensity += (targetStormVisualIntensity - stormVisualIntensity) * 0.06f;
        // It snaps to zero only when the target is zero, which ends the easing tail without
        // cutting off a rising storm.
        if (stormVisualIntensity < 0.002f && targetStormVisualIntensity <= 0.0f) {
            stormVisualIntensity = 0.0f;
        }
    }

    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        if (stormVisualIntensity <= 0.01f) return;

        // Applies only when the camera is not inside a fluid or powder snow, where other fog types
        // apply.
        if (event.getType() == FogType.NONE) {
            // At full intensity near and far are 6 and 56; at 0.5 they become 15 and 98.
            float near = 6f + (1.0f - stormVisualIntensity) * 18f; // Much closer fog
            float far = 56f + (1.0f - stormVisualIntensity) * 84f;

            // Math.min means the storm can only pull the fog closer than what vanilla already set,
            // never push it farther.
            event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), near));
            event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), far));
            event.setFogShape(FogShape.SPHERE);
            event.setCanceled(true); // Take over fog calculation
        }
    }

    @SubscribeEvent
    public static void onComputeFogColor(ViewportEvent.ComputeFogColor event) {
        if (stormVisualIntensity <= 0.01f) return;

        // The pulse swings between 0.76 and 1.0 with a period of about 11.4 seconds (2π / 0.55).
        float cloudPulse = 0.88f + 0.12f * (float) Math.sin((System.currentTimeMillis() / 1000f) * 0.55f);
        
        float targetRed = 0.055f * cloudPulse;
        float targetGreen = 0.065f * cloudPulse;
        float targetBlue = 0.075f * cloudPulse;

        // The blend weight grows with intensity and is slightly higher for blue; at full intensity
        // red moves 78% of the way toward the target.
        event.setRed(lerp(event.getRed(), targetRed, 0.78f * stormVisualIntensity));
        event.setGreen(lerp(event.getGreen(), targetGreen, 0.80f * stormVisualIntensity));
        event.setBlue(lerp(event.getBlue(), targetBlue, 0.84f * stormVisualIntensity));
    }

    private static float lerp(float from, float to, float amount) {
        // Clamping keeps the weight within 0 to 1, so the result never overshoots either colour.
        return from + (to - from) * Math.max(0.0f, Math.min(amount, 1.0f));
    }

    @SubscribeEvent
    public static void onComputeCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        // This threshold sits above the tick's 0.001 cutoff, so the faintest tail of a shake is
        // not rendered.
        if (thunderShakeIntensity > 0.005f) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.player != null && mc.level != null) {
                float time = System.currentTimeMillis() / 1000f;
                float freq = 28.0f;
                
                // Each axis uses its own frequency multiplier, so pitch, yaw and roll do not move
                // in step; at the 2.0 cap pitch swings by up to 3.6.
                float pitchShake = (float) Math.sin(time * freq * 1.05f) * thunderShakeIntensity * 1.8f;
                float yawShake   = (float) Math.cos(time * freq * 0.95f) * thunderShakeIntensity * 1.4f;
                float rollShake  = (float) Math.sin(time * freq * 1.25f) * thunderShakeIntensity * 1.2f;
                
                event.setPitch(event.getPitch() + pitchShake);
                event.setYaw(event.getYaw() + yawShake);
                event.setRoll(event.getRoll() + rollShake);
            }
        }
    }
}
