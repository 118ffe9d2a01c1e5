/*
 * Hooks the start of the tick builder's publish step so MineDMX beam impact lights are added as
 * entity light sources every time a tick's sources are published to the colored light engine.
 */
package com.torreren.minedmx.mixin;

import com.torreren.minedmx.client.BeamImpactLightManager;

import me.erykczy.colorfullighting.common.ColoredLightEngine;
import me.erykczy.colorfullighting.common.EntityLightManager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EntityLightManager.TickBuilder.class, remap = false)
public class ColorfulLightingImpactMixin {
    @Inject(method = "publish", at = @At("HEAD"))
    private void minedmx$addBeamImpactLights(ColoredLightEngine engine, CallbackInfo ci) {
        // The double cast through Object is needed because the mixin class is not statically the
        // builder type, though at runtime this is the TickBuilder instance.
        BeamImpactLightManager.addSources((EntityLightManager.TickBuilder) (Object) this);
    }
}
