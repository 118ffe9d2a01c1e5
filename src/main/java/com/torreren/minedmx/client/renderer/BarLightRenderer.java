/*
 * Draws a bar light as a single 28-pixel bar turned toward its FACING direction. When the light
 * has a visible color, it also draws a widening, fading beam and a glow from LightGlowRenderer.
 * Color comes from the block entity, and brightness is its intensity scaled by the shared
 * PowerGridManager multiplier. The facing is applied twice and kept in step: once to the pose
 * stack for the model and beam geometry, and once to a forward vector used for the world-space
 * start point, beam clipping and the glow.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torreren.minedmx.block.entity.BarLightBlockEntity;
import com.torreren.minedmx.power.PowerGridManager;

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
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.DirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class BarLightRenderer implements BlockEntityRenderer<BarLightBlockEntity> {
    private final ModelPart base;
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/bar_light.png");
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png");

    public BarLightRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();

        partdefinition.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-14.0F, 0.0F, -2.0F, 28.0F, 4.0F, 4.0F),
                PartPose.ZERO);

        LayerDefinition layerdefinition = LayerDefinition.create(meshdefinition, 64, 64);
        this.base = layerdefinition.bakeRoot().getChild("base");
    }

    @Override
    public void render(BarLightBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        float defX = 0.0f;
        float defY = 0.0f;
        int r = blockEntity.getColorR();
        int g = blockEntity.getColorG();
        int b = blockEntity.getColorB();
        float power = PowerGridManager.getPowerMultiplier();
        // Alpha is intensity times the grid multiplier, rounded: intensity 200 at multiplier 0.5
        // gives 100. A multiplier of 0 makes both the beam and the glow skip.
        int a = Math.round(blockEntity.getIntensity() * power);

        BlockState state = blockEntity.getBlockState();
        // States lacking FACING fall back to UP, which no switch case rotates.
        Direction dir = state.hasProperty(DirectionalBlock.FACING)
                ? state.getValue(DirectionalBlock.FACING)
                : Direction.UP;

        // This outer pose holds the facing rotation for the model, the beam and the glow call, and
        // is popped only at the end of render.
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.5D, 0.5D);

        switch (dir) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180.0F));
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
        }

        poseStack.translate(-0.5D, -0.5D, -0.5D);

        // Render light structure
        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));
        poseStack.pushPose();
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        // Because Y is already negated, this -0.25 moves the bar a quarter block up along the
        // facing axis, the same height the beam starts from.
        poseStack.translate(0.0, -0.25, 0.0);
        this.base.render(poseStack, modelConsumer, packedLight, packedOverlay);
        poseStack.popPose();

        // Nothing beyond the bar is drawn when alpha is 0 or all three color channels are 0.
        if (a > 0 && (r > 0 || g > 0 || b > 0)) {
            // With defX and defY both 0, the first two rotations leave forward at (0,1,0). The
            // switch then turns it the same way as the pose: NORTH, -90 degrees about X, gives
            // (0,0,-1), and EAST, -90 degrees about Z, gives (1,0,0).
            Vector3f forward = new Vector3f(0.0f, 1.0f, 0.0f);
            forward.rotateX((float)Math.toRadians(defY));
            forward.rotateY((float)Math.toRadians(-defX));
            switch (dir) {
                case DOWN -> forward.rotateX((float)Math.PI);
                case NORTH -> forward.rotateX((float)(-Math.PI / 2.0));
                case SOUTH -> forward.rotateX((float)(Math.PI / 2.0));
                case WEST -> forward.rotateZ((float)(Math.PI / 2.0));
                case EAST -> forward.rotateZ((float)(-Math.PI / 2.0));
            }

            // The beam starts where it is drawn, on top of the bar a quarter block back from the
            // center along forward, in world coordinates.
            Vec3 startVec = new Vec3(
                    blockEntity.getBlockPos().getX() + 0.5 - forward.x() * 0.25,
                    blockEntity.getBlockPos().getY() + 0.5 - forward.y() * 0.25,
                    blockEntity.getBlockPos().getZ() + 0.5 - forward.z() * 0.25);
            Vec3 dirVec = new Vec3(forward.x(), forward.y(), forward.z());

            float maxLength = 5.0F;
            // The beam is at most 5 blocks long, and LightGlowRenderer works out the actual length
            // from the level, start point and direction.
            float length = LightGlowRenderer.clippedBeamLength(blockEntity.getLevel(), blockEntity.getBlockPos(), startVec, dirVec, maxLength);

            poseStack.pushPose();
            // In the rotated frame the beam runs along local +Y from the quarter-block point on
            // the bar, which is where startVec sits in world space.
            poseStack.translate(0.5D, 0.25D, 0.5D);
            poseStack.mulPose(Axis.YP.rotationDegrees(defX));
            poseStack.mulPose(Axis.XP.rotationDegrees(defY));
            VertexConsumer vertexConsumer = bufferSource.getBuffer(MineDMXRenderTypes.spotlightBeam(BEAM_TEXTURE));

            float widthTop = 0.2F;
            float widthBot = 1.0F;
            // Half-widths of 0.2 at the bar and 1.0 at the far end make the beam 0.4 blocks wide
            // where it leaves and 2 blocks wide at full length. Alpha goes from a to 0, so the
            // beam fades out.
            renderBeamQuad(poseStack.last(), vertexConsumer, widthTop, widthBot, length, r, g, b, a, 0, packedOverlay);
            poseStack.popPose();

            // Called after the beam pose is popped but while the facing rotation is still pushed.
            // It gets the unclipped maxLength together with the world-space vectors.
            LightGlowRenderer.renderGlow(blockEntity.getLevel(), blockEntity.getBlockPos(), startVec, dirVec, maxLength, 0.8F, r, g, b, a, poseStack, bufferSource);
        }

        poseStack.popPose();
    }

    /**
     * Draws the four side faces of an open frustum along local +Y, with no end caps, each face as
     * a quad of four vertices. The corners are at plus or minus w1 in x and z at y 0, and at plus
     * or minus w2 at y l. a1 and a2 are the alphas at the near and far ends, blended across each
     * face. v runs from 1 at the base to 0 at the far end, so the texture stretches along the
     * beam. Normals stay on the face axes rather than following the slant.
     */
    private void renderBeamQuad(PoseStack.Pose pose, VertexConsumer consumer, float w1, float w2, float l, int r, int g, int b, int a1, int a2, int packedOverlay) {
        // Packed full block and sky light, so the beam is drawn fully bright whatever packedLight
        // the block receives.
        int light = 0xF000F0;

        // Front (Z-)
        consumer.addVertex(pose, -w1, 0, -w1).setColor(r, g, b, a1).setUv(0, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, -1);
        consumer.addVertex(pose, w1, 0, -w1).setColor(r, g, b, a1).setUv(1, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, -1);
        consumer.addVertex(pose, w2, l, -w2).setColor(r, g, b, a2).setUv(1, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, -1);
        consumer.addVertex(pose, -w2, l, -w2).setColor(r, g, b, a2).setUv(0, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, -1);

        // Back (Z+)
        consumer.addVertex(pose, w1, 0, w1).setColor(r, g, b, a1).setUv(0, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, 1);
        consumer.addVertex(pose, -w1, 0, w1).setColor(r, g, b, a1).setUv(1, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, 1);
        consumer.addVertex(pose, -w2, l, w2).setColor(r, g, b, a2).setUv(1, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, 1);
        consumer.addVertex(pose, w2, l, w2).setColor(r, g, b, a2).setUv(0, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0, 0, 1);

        // Left (X-)
        consumer.addVertex(pose, -w1, 0, w1).setColor(r, g, b, a1).setUv(0, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1, 0, 0);
        consumer.addVertex(pose, -w1, 0, -w1).setColor(r, g, b, a1).setUv(1, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1, 0, 0);
        consumer.addVertex(pose, -w2, l, -w2).setColor(r, g, b, a2).setUv(1, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1, 0, 0);
        consumer.addVertex(pose, -w2, l, w2).setColor(r, g, b, a2).setUv(0, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1, 0, 0);

        // Right (X+)
        consumer.addVertex(pose, w1, 0, -w1).setColor(r, g, b, a1).setUv(0, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1, 0, 0);
        consumer.addVertex(pose, w1, 0, w1).setColor(r, g, b, a1).setUv(1, 1).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1, 0, 0);
        consumer.addVertex(pose, w2, l, w2).setColor(r, g, b, a2).setUv(1, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1, 0, 0);
        consumer.addVertex(pose, w2, l, -w2).setColor(r, g, b, a2).setUv(0, 0).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1, 0, 0);
    }

    @Override
    public boolean shouldRenderOffScreen(BarLightBlockEntity blockEntity) { return true; }

    @Override
    public AABB getRenderBoundingBox(BarLightBlockEntity blockEntity) {
        // Grows the block's box 12 blocks each way, well past the 5-block maximum beam length.
        return new AABB(blockEntity.getBlockPos()).inflate(12.0D);
    }

    /**
     * Has the same signature as BlockEntityRenderer.getViewDistance, so it overrides it and keeps
     * bars drawn up to 128 blocks away.
     */
    public int getViewDistance() { return 128; }
}
