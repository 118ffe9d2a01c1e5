/*
 * Handles client-side registration on the mod event bus. It registers the choir skirt model layer,
 * translucent render layers for flood water, block-entity renderers for the lighting fixtures and
 * street light, custom shaders, key mappings, and client extensions for the skirt item and the
 * flood fluid. Each handler runs when NeoForge fires the matching registration event during client
 * startup, so the order between handlers is set by the loader, not by this class.
 */
package com.torreren.minedmx.client;

import com.torreren.minedmx.ModBlockEntities;
import com.torreren.minedmx.ModBlocks;
import com.torreren.minedmx.ModFluids;
import com.torreren.minedmx.ModItems;
import com.torreren.minedmx.client.model.LongChoirSkirtModel;
import com.torreren.minedmx.client.renderer.AccentLightRenderer;
import com.torreren.minedmx.client.renderer.BackupLightRenderer;
import com.torreren.minedmx.client.renderer.BarLightRenderer;
import com.torreren.minedmx.client.renderer.HouseLightRenderer;
import com.torreren.minedmx.client.renderer.LaserRenderer;
import com.torreren.minedmx.client.renderer.MineDMXShaders;
import com.torreren.minedmx.client.renderer.MovingHeadRenderer;
import com.torreren.minedmx.client.renderer.StreetLightRenderer;

import java.io.IOException;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterShadersEvent;
import net.neoforged.neoforge.client.extensions.common.IClientFluidTypeExtensions;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

@EventBusSubscriber(modid = "minedmx", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientSetup {

    @SubscribeEvent
    public static void registerChoirWearLayer(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // LongChoirSkirtModel::createBodyLayer supplies the mesh for LONG_CHOIR_SKIRT_LAYER;
        // because the key is shared, registration here and baking below refer to the same layer.
        event.registerLayerDefinition(ChoirWearClient.LONG_CHOIR_SKIRT_LAYER, LongChoirSkirtModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {

        // The flood water block and both fluid variants, still and flowing, use the translucent
        // layer so they blend with what lies behind them; without this they would render in the
        // default solid layer.
        ItemBlockRenderTypes.setRenderLayer(ModBlocks.FLOOD_WATER.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(ModFluids.FLOOD.get(), RenderType.translucent());
        ItemBlockRenderTypes.setRenderLayer(ModFluids.FLOWING_FLOOD.get(), RenderType.translucent());

        // Each block-entity type is bound to a renderer constructor, which the game calls with a
        // renderer context when it builds renderers.
        event.registerBlockEntityRenderer(ModBlockEntities.MOVING_HEAD_BE.get(), MovingHeadRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.LASER_BE.get(), LaserRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.HOUSE_LIGHT_BE.get(), HouseLightRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BAR_LIGHT_BE.get(), BarLightRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.ACCENT_LIGHT_BE.get(), AccentLightRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.BACKUP_LIGHT_BE.get(), BackupLightRenderer::new);
        event.registerBlockEntityRenderer(ModBlockEntities.STREET_LIGHT_BE.get(), StreetLightRenderer::new);
    }

    @SubscribeEvent
    public static void registerShaders(RegisterShadersEvent event) throws IOException {
        MineDMXShaders.registerShaders(event);
    }

    @SubscribeEvent
    public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
        // This only registers the release-mouse mapping; presses are handled through
        // ClientGameEvents.
        ClientKeyMappings.register(event);
    }

    /**
     * The long choir skirt is worn with its own model instead of the leggings model, and flood
     * water uses the vanilla water textures.
     */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
        // The extension applies only to LONG_CHOIR_SKIRT items. It returns the skirt model for
        // every entity and slot and ignores the original model passed in.
        event.registerItem(new IClientItemExtensions() {
            // Baked on first use, once the layer definitions exist, then shared by every frame.
            private HumanoidModel<?> skirt;

            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                // The first call bakes the layer and stores the model; each later call returns
                // that same instance.
                if (skirt == null) {
                    skirt = new LongChoirSkirtModel<>(Minecraft.getInstance().getEntityModels().bakeLayer(ChoirWearClient.LONG_CHOIR_SKIRT_LAYER));
                }
                return skirt;
            }
        }, ModItems.LONG_CHOIR_SKIRT.get());
        // Only the still and flowing sprites are overridden; every other client fluid property
        // keeps the interface's default.
        event.registerFluidType(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return ResourceLocation.withDefaultNamespace("block/water_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return ResourceLocation.withDefaultNamespace("block/water_flow");
            }
        }, ModFluids.FLOOD_TYPE.get());
    }
}
