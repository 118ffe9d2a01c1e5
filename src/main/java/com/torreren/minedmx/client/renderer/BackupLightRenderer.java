/*
 * Draws a backup light as a small three-box model turned toward the block state's FACING
 * direction, and adds a white spotlight through LightGlowRenderer while EMERGENCY_ON is set. The
 * model is drawn under a pushed pose that is rotated about the block center. That pose is popped
 * before the spotlight, which gets its start and direction as world-space vectors. Off-screen
 * rendering and a widened bounding box keep the spotlight drawn while the block itself is out of
 * view.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torreren.minedmx.block.BackupLightBlock;
import com.torreren.minedmx.block.entity.BackupLightBlockEntity;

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

public class BackupLightRenderer implements BlockEntityRenderer<BackupLightBlockEntity> {
    private final ModelPart base;
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/accent_light.png");

    public BackupLightRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        // One part with three boxes measured in model pixels: a 10 by 3 by 5 base centered on x
        // and z, and two 3 by 3 by 4 blocks at x -4..-1 and 1..4. Both blocks start at y 2.5, so
        // they overlap the base by half a pixel.
        partdefinition.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-5.0F, 0.0F, -2.5F, 10.0F, 3.0F, 5.0F)
                .addBox(-4.0F, 2.5F, -2.0F, 3.0F, 3.0F, 4.0F)
                .addBox(1.0F, 2.5F, -2.0F, 3.0F, 3.0F, 4.0F),
                PartPose.ZERO);

        LayerDefinition layerdefinition = LayerDefinition.create(meshdefinition, 64, 64);
        this.base = layerdefinition.bakeRoot().getChild("base");
    }

    @Override
    public void render(BackupLightBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.getBlockState();
        // A state without a FACING property is drawn as if facing UP, which gets no rotation in
        // the switch below.
        Direction dir = state.hasProperty(BackupLightBlock.FACING) ? state.getValue(BackupLightBlock.FACING) : Direction.UP;

        boolean emergencyOn = state.hasProperty(BackupLightBlock.EMERGENCY_ON) && state.getValue(BackupLightBlock.EMERGENCY_ON);
        poseStack.pushPose();
        // Rotations are about the block center, so the pose moves to the center, turns, and moves
        // back after the switch.
        poseStack.translate(0.5, 0.5, 0.5);

        switch (dir) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
        }

        poseStack.translate(-0.5, -0.5, -0.5);

        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));

        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5);
        // Scaling X and Y by -1 is a half turn about Z, which flips the baked model over before it
        // is drawn at the bottom center of the block.
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        this.base.render(poseStack, modelConsumer, packedLight, packedOverlay);
        poseStack.popPose();

        // Both poses are popped before the spotlight, so it receives the block entity's unrotated
        // stack and relies on the world coordinates built from the block position.
        poseStack.popPose();

        // Without EMERGENCY_ON, or without a level to pass along, only the model is drawn.
        if (emergencyOn && blockEntity.getLevel() != null) {
            Vec3 center = Vec3.atCenterOf(blockEntity.getBlockPos());
            Vec3 forward = Vec3.atLowerCornerOf(dir.getNormal());
            if (dir == Direction.UP) {
                forward = new Vec3(0, 1, 0);
            }
            int lr = 255, lg = 255, lb = 255, a = 230;
            // Starts 0.3 blocks from the center toward the facing side and aims along forward
            // tilted down. For NORTH, (0,0,-0.8) plus (0,-0.6,0) is already unit length, since
            // 0.36 + 0.64 = 1, about 37 degrees below horizontal. For UP, (0,0.2,0) normalizes
            // back to straight up.
            LightGlowRenderer.renderSpotlight(
                    blockEntity.getLevel(),
                    blockEntity.getBlockPos(),
                    poseStack,
                    bufferSource,
                    center.add(forward.scale(0.3)),
                    forward.scale(0.8).add(0.0, -0.6, 0.0).normalize(),
                    16.0F,
                    0.45F,
                    0.50F,
                    lr, lg, lb, a,
                    OverlayTexture.NO_OVERLAY);
        }
    }

    @Override
    public boolean shouldRenderOffScreen(BackupLightBlockEntity blockEntity) { return true; }

    @Override
    public AABB getRenderBoundingBox(BackupLightBlockEntity blockEntity) {
        // A one-block box grown 24 blocks each way, a 49-block cube, so culling keeps the
        // spotlight while its block is out of view.
        return new AABB(blockEntity.getBlockPos()).inflate(24.0D);
    }
}
