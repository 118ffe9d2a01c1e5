package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torreren.minedmx.block.StreetLightBlock;
import com.torreren.minedmx.block.entity.StreetLightBlockEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Renders a street light model rotated to its facing and, when lit, a warm beam pointing straight
 * down.
 */
public class StreetLightRenderer implements BlockEntityRenderer<StreetLightBlockEntity> {

    private final ModelPart base;

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx",
            "textures/entity/bar_light.png");

    public StreetLightRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        // Base of the lamp (Y=0 to Y=8) - width 4x4
        // Arm (Y=8): height 3 pixels, width 5.
        // The arm is placed so it directly connects
        // Head (Y=6 to Y=10): height 4 pixels
        // The head at Z=-14..-4
        partDefinition.addOrReplaceChild("base",
                CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-2.0F, 0.0F, -2.0F, 4.0F, 8.0F, 4.0F) // Mast
                        .addBox(-2.5F, 8.0F, -6.0F, 5.0F, 3.0F, 10.0F) // Arm
                        .addBox(-3.5F, 6.0F, -14.0F, 7.0F, 4.0F, 10.0F), // Housing
                PartPose.ZERO);

        LayerDefinition layerDefinition = LayerDefinition.create(meshDefinition, 64, 64);

        ModelPart root = layerDefinition.bakeRoot();
        this.base = root.getChild("base");
    }

    @Override
    public void render(StreetLightBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.getBlockState();

        // Falls back to NORTH and unlit when the state lacks these properties, so a mismatched
        // state does not throw.
        Direction facing = state.hasProperty(StreetLightBlock.FACING)
                ? state.getValue(StreetLightBlock.FACING)
                : Direction.NORTH;

        boolean isLit = state.hasProperty(StreetLightBlock.LIT)
                && state.getValue(StreetLightBlock.LIT);

        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);

        // Turn the housing, modelled toward north, to the facing side, where the beam starts
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F - facing.toYRot()));
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0, -1.0, 0.0); // Shift the model origin by one block along the flipped Y axis

        // Render the model
        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));
        this.base.render(poseStack, modelConsumer, packedLight, packedOverlay);

        poseStack.popPose();

        // Render spotlight beam
        if (isLit && blockEntity.getLevel() != null) {
            // The light source: in front of the end of the head in direction facing, and
            // slightly lower
            Vec3 pos = Vec3.atCenterOf(blockEntity.getBlockPos());
            // The beam starts 0.6 blocks from the centre toward the facing side and 0.2 lower,
            // under the housing.
            Vec3 offset = Vec3.atLowerCornerOf(facing.getNormal()).scale(0.6).add(0, -0.2, 0);
            Vec3 startVec = pos.add(offset);

            // Direction: straight down
            Vec3 dirVec = new Vec3(0, -1.0, 0);

            LightGlowRenderer.renderSpotlight(
                    blockEntity.getLevel(),
                    blockEntity.getBlockPos(),
                    poseStack,
                    bufferSource,
                    startVec,
                    dirVec,
                    24.0F, // beamLength (straight down, 24 blocks)
                    0.65f, // beamWidth
                    0.7f, // beamFeather
                    255, 245, 215, 255, // R, G, B, A (warm light, slightly yellow)
                    OverlayTexture.NO_OVERLAY);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(StreetLightBlockEntity blockEntity) {
        // The 24-block beam stays visible when the lamp block is off screen; the 34 inflate covers
        // that length.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(StreetLightBlockEntity blockEntity) {
        return new AABB(blockEntity.getBlockPos()).inflate(34.0);
    }
}
