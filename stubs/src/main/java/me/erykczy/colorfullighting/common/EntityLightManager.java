// Stand-in for Colorful Lighting's EntityLightManager: per-tick batches of moving light sources.
package me.erykczy.colorfullighting.common;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import standin.Mixins;

public final class EntityLightManager {
    private EntityLightManager() {}

    /** One light: 0..255 colour channels and a 0..15 brightness. */
    public record Light(BlockPos pos, int red, int green, int blue, int brightness) {}

    /** The lights gathered during one tick, handed to the engine by publish. */
    public static class TickBuilder {
        private final List<Light> lights = new ArrayList<>();

        public void addLight(BlockPos pos, int red, int green, int blue, int brightness) {
            lights.add(new Light(pos.immutable(), red, green, blue, brightness));
        }

        public void publish(ColoredLightEngine engine) {
            CallbackInfo ci = new CallbackInfo("publish", false);
            Mixins.head(TickBuilder.class, this, "publish", "(Lme/erykczy/colorfullighting/common/ColoredLightEngine;)V", new Object[] {engine}, ci);
            engine.setEntityLights(List.copyOf(lights));
        }
    }
}
