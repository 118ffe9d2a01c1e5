/*
 * Registers the mod's three payload handlers when NeoForge fires its payload registration event on
 * the mod bus. Two handlers run on the server. One renames a DMX controller. The other pushes a
 * fixture's pan, tilt, colour, intensity and beam shape into a controller. Both apply only after
 * reach and permission checks. The third runs on the client: it copies grid and storm state into
 * PowerGridManager's client fields, then refreshes fixture lighting, weather effects and restore
 * sounds. Each handler defers its work through enqueueWork so it runs on the game thread.
 */
package com.torreren.minedmx.network;

import com.torreren.minedmx.block.entity.DMXControllerBlockEntity;
import com.torreren.minedmx.block.entity.FixtureLightHelper;
import com.torreren.minedmx.client.BeamImpactLightManager;
import com.torreren.minedmx.client.SevereWeatherClientEffects;
import com.torreren.minedmx.power.PowerGridManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.MOD)
public class ModNetworking {
    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        // All three handlers share one registrar for the mod id, and they must be registered
        // inside this event before any payload of these types can travel.
        PayloadRegistrar registrar = event.registrar("minedmx");
        registrar.playToServer(
                SetNamePayload.TYPE,
                SetNamePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    Level level = player.level();
                    // Only a player within reach of the controller, and allowed to use blocks
                    // there, renames it.
                    if (level.isLoaded(payload.pos()) && player.canInteractWithBlock(payload.pos(), 4.0) && level.mayInteract(player, payload.pos())) {
                        // The block entity is looked up inside the queued task, and anything other
                        // than a DMX controller at that position is ignored without reply.
                        BlockEntity be = level.getBlockEntity(payload.pos());
                        if (be instanceof DMXControllerBlockEntity controller) {
                            controller.setSetName(payload.name());
                        }
                    }
                })
        );
        registrar.playToServer(
                DMXFixtureUpdatePayload.TYPE,
                DMXFixtureUpdatePayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    Player player = context.player();
                    Level level = player.level();
                    // Only a player whose client holds the controller's chunk, and who is allowed
                    // to use blocks there, drives its fixtures.
                    if (level.isLoaded(payload.controllerPos()) && player instanceof ServerPlayer serverPlayer
                            && serverPlayer.getChunkTrackingView().contains(payload.controllerPos().getX() >> 4, payload.controllerPos().getZ() >> 4)
                            && level.mayInteract(player, payload.controllerPos())) {
                        BlockEntity be = level.getBlockEntity(payload.controllerPos());
                        if (be instanceof DMXControllerBlockEntity controller) {
                            // Movement, colour and intensity are written before beam width and
                            // feather, and both calls use the same fixture id from the payload.
                            controller.updateFixtureById(
                                    payload.fixtureId(),
                                    payload.pan(), payload.tilt(),
                                    payload.red(), payload.green(), payload.blue(),
                                    payload.intensity()
                            );
                            controller.updateFixtureBeamShapeById(
                                    payload.fixtureId(),
                                    payload.beamWidth(),
                                    payload.beamFeather()
                            );
                        }
                    }
                })
        );
        registrar.playToClient(
                SevereWeatherSyncPayload.TYPE,
                SevereWeatherSyncPayload.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> {
                    // Both previous values are read before setClientState overwrites them, so
                    // transitions can be detected. getPowerMultiplier returns 0 while power reads
                    // as out, so during an outage prevMultiplier is 0 rather than the last
                    // multiplier.
                    boolean wasPowerOut = PowerGridManager.clientPowerOut;
                    float prevMultiplier = PowerGridManager.getPowerMultiplier();
                    PowerGridManager.setClientState(payload.severeStormActive(), payload.isBlizzard(), payload.powerOut(), payload.powerMultiplier());
                    if (payload.powerOut()) {
                        BeamImpactLightManager.clearPublishedLights();
                    }

                    boolean powerOutChanged = payload.powerOut() != wasPowerOut;
                    // A move of more than 0.02 counts as a change: 0.85 to 0.86 does not redraw
                    // fixtures, but 0.85 to 0.95 does.
                    boolean multiplierChanged = Math.abs(payload.powerMultiplier() - prevMultiplier) > 0.02f;
                    Minecraft mc = Minecraft.getInstance();
                    // Fixture lighting is rebuilt only when it would look different, and only once
                    // a client level exists.
                    if ((powerOutChanged || multiplierChanged) && mc != null && mc.level != null) {
                        FixtureLightHelper.markAllFixturesDirty(mc.level);
                    }

                    SevereWeatherClientEffects.setStormVisualIntensity(payload.stormVisualIntensity());
                    // Zero means no shake; of the senders shown, only a blackout that plays its
                    // boom sends a positive value.
                    if (payload.thunderShake() > 0.0f) {
                        SevereWeatherClientEffects.triggerThunderShake(payload.thunderShake());
                    }
                    // The restore chime plays only on the transition from out to on, so repeated
                    // power-on syncs stay silent.
                    if (wasPowerOut && !payload.powerOut() && mc != null && mc.player != null) {
                        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.COPPER_BULB_TURN_ON, 0.75f, 1.2f));
                        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BEACON_ACTIVATE, 0.95f, 0.85f));
                        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.BEE_LOOP_AGGRESSIVE, 0.55f, 0.9f));
                    }
                })
        );
    }
}
