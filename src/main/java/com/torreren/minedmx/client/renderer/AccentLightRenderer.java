/*
 * Renders an accent light block entity: a small base box turned to the block's FACING and, when
 * the light is lit, a tapered beam plus a glow drawn by LightGlowRenderer. Colour comes from the
 * block entity's RGB values. Alpha is its intensity scaled by the global power multiplier from
 * PowerGridManager. The beam's world-space start and direction are computed with the same
 * rotations as the pose, so the clipped length and the glow line up with the drawn geometry.
 * Off-screen rendering, an enlarged bounding box and a 128-block view distance keep the beam
 * visible when the block itself is not.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torreren.minedmx.block.entity.AccentLightBlockEntity;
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

public class AccentLightRenderer implements BlockEntityRenderer<AccentLightBlockEntity> {
    /**
     * The only model part; it is baked once in the constructor and reused on every frame.
     */
    private final ModelPart base;

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/accent_light.png");
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png");

    public AccentLightRenderer(BlockEntityRendererProvider.Context ctx) {
        MeshDefinition meshdefinition = new MeshDefinition();
        PartDefinition partdefinition = meshdefinition.getRoot();
        
        // A 4x4-pixel footprint that is 2 pixels tall, built in code instead of a registered model
        // layer.
        partdefinition.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0)
                .addBox(-2.0F, 0.0F, -2.0F, 4.0F, 2.0F, 4.0F),
                PartPose.ZERO);

        LayerDefinition layerDefinition = LayerDefinition.create(meshdefinition, 64, 64);
        this.base = layerDefinition.bakeRoot().getChild("base");
    }

    @Override
    public void render(AccentLightBlockEntity be, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int combinedLight, int combinedOverlay) {
        // Pan and tilt are fixed at 0, so the rotations that use them later leave the vector and
        // the pose unchanged and the beam points straight along local up.
        float defX = 0.0F;
        float defY = 0.0F;
        int r = be.getColorR();
        int g = be.getColorG();
        int b = be.getColorB();
        float power = PowerGridManager.getPowerMultiplier();
        // For example, intensity 200 with a multiplier of 0.5 gives a = 100; a multiplier of 0
        // hides the beam entirely.
        int a = Math.round(be.getIntensity() * power);

        BlockState state = be.getBlockState();
        // Blocks without a FACING property are drawn as facing up.
        Direction dir = state.hasProperty(DirectionalBlock.FACING) ? state.getValue(DirectionalBlock.FACING) : Direction.UP;

        poseStack.pushPose();
        
        // Center around block
        poseStack.translate(0.5, 0.5, 0.5);
        
        // Align model to block direction
        switch (dir) {
            case DOWN -> poseStack.mulPose(Axis.XP.rotationDegrees(180)); // Pointing down
            // Rotating local +Y by -90 degrees about X gives (0,0,-1), which is north; each case
            // maps the model's up axis onto the facing direction in the same way.
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90)); // Pointing north
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90)); // Pointing south
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90)); // Pointing west
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90)); // Pointing east
            default -> {} // UP is default
        }

        // Move back so pivot is at origin of the model (standard MC orientation)
        poseStack.translate(-0.5, -0.5, -0.5);

        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));
        
        // Base body: carefully centered
        poseStack.pushPose();
        // The scale flips X and Y because model boxes use a Y-down convention; the -0.125 then
        // moves 2 pixels up in block space, so the box, which spans 0 to -0.125 after the flip,
        // ends up occupying 0 to 0.125.
        poseStack.translate(0.5, 0.0, 0.5); 
        poseStack.scale(-1.0F, -1.0F, 1.0F);
        poseStack.translate(0.0, -0.125f, 0.0); // Render 2 pixels up
        base.render(poseStack, modelConsumer, combinedLight, combinedOverlay);
        poseStack.popPose();

        // Nothing but the base is drawn when alpha is 0 or the colour is pure black.
        if (a > 0 && (r > 0 || g > 0 || b > 0)) {
            Vector3f forward = new Vector3f(0, 1, 0); 
            forward.rotateX((float) Math.toRadians(defY));
            forward.rotateY((float) Math.toRadians(-defX));

            // Rotate forward vector to match block orientation
            switch (dir) {
                case DOWN -> forward.rotateX((float) Math.PI);
                case NORTH -> forward.rotateX((float) -Math.PI / 2);
                case SOUTH -> forward.rotateX((float) Math.PI / 2);
                case WEST -> forward.rotateZ((float) Math.PI / 2);
                case EAST -> forward.rotateZ((float) -Math.PI / 2);
                default -> {}
            }

            // Beam origin in world space where it is drawn: on top of the base, 0.375 back from the
            // centre along forward
            Vec3 startVec = new Vec3(be.getBlockPos().getX() + 0.5 - forward.x() * 0.375, be.getBlockPos().getY() + 0.5 - forward.y() * 0.375, be.getBlockPos().getZ() + 0.5 - forward.z() * 0.375);
            Vec3 dirVec = new Vec3(forward.x(), forward.y(), forward.z());
            // The returned value is used directly as the beam's height, capped by the 5.0 passed
            // here.
            float length = LightGlowRenderer.clippedBeamLength(be.getLevel(), be.getBlockPos(), startVec, dirVec, 5.0f);

            poseStack.pushPose();
            // Translate to exit point at front of model
            poseStack.translate(0.5, 0.125, 0.5);
            poseStack.mulPose(Axis.YP.rotationDegrees(defX));
            poseStack.mulPose(Axis.XP.rotationDegrees(defY));

            VertexConsumer vertexConsumer = bufferSource.getBuffer(MineDMXRenderTypes.spotlightBeam(BEAM_TEXTURE));
            // These are half-widths, because the vertices sit at plus and minus w, so the beam is
            // 0.4 blocks wide at the base and 2 blocks wide at the far end.
            float widthTop = 0.2F;
            float widthBot = 1.0F; // Spread out at far end
            // The alpha runs from a at the base to 0 at the tip, so the beam fades out along its
            // length.
            renderBeamQuad(poseStack.last(), vertexConsumer, widthTop, widthBot, length, r, g, b, a, 0, combinedOverlay);

            poseStack.popPose();

            // The glow uses the same start, direction and 5.0 cap as the beam, and it runs outside
            // the beam's push/pop so the beam rotations do not affect it.
            LightGlowRenderer.renderGlow(be.getLevel(), be.getBlockPos(), startVec, dirVec, 5.0f, 0.80f, r, g, b, a, poseStack, bufferSource);
        }
        poseStack.popPose();
    }

    private void renderBeamQuad(PoseStack.Pose pose, VertexConsumer consumer, float w1, float w2, float l, int r, int g, int b, int a1, int a2, int packedOverlay) {
        // Packed full block light and full sky light keep the beam equally bright in dark
        // surroundings.
        int light = 0xF000F0;

        // Front
        consumer.addVertex(pose, -w1, 0.0F, -w1).setColor(r, g, b, a1).setUv(0.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, w1, 0.0F, -w1).setColor(r, g, b, a1).setUv(1.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, w2, l, -w2).setColor(r, g, b, a2).setUv(1.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);
        consumer.addVertex(pose, -w2, l, -w2).setColor(r, g, b, a2).setUv(0.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, -1.0F);

        // Back
        consumer.addVertex(pose, w1, 0.0F, w1).setColor(r, g, b, a1).setUv(0.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);
        consumer.addVertex(pose, -w1, 0.0F, w1).setColor(r, g, b, a1).setUv(1.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);
        consumer.addVertex(pose, -w2, l, w2).setColor(r, g, b, a2).setUv(1.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);
        consumer.addVertex(pose, w2, l, w2).setColor(r, g, b, a2).setUv(0.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 0.0F, 0.0F, 1.0F);

        // Left
        consumer.addVertex(pose, -w1, 0.0F, w1).setColor(r, g, b, a1).setUv(0.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, -w1, 0.0F, -w1).setColor(r, g, b, a1).setUv(1.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, -w2, l, -w2).setColor(r, g, b, a2).setUv(1.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, -w2, l, w2).setColor(r, g, b, a2).setUv(0.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, -1.0F, 0.0F, 0.0F);

        // Right
        consumer.addVertex(pose, w1, 0.0F, -w1).setColor(r, g, b, a1).setUv(0.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, w1, 0.0F, w1).setColor(r, g, b, a1).setUv(1.0F, 1.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, w2, l, w2).setColor(r, g, b, a2).setUv(1.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1.0F, 0.0F, 0.0F);
        consumer.addVertex(pose, w2, l, -w2).setColor(r, g, b, a2).setUv(0.0F, 0.0F).setOverlay(packedOverlay).setLight(light).setNormal(pose, 1.0F, 0.0F, 0.0F);
    }

    @Override
    public boolean shouldRenderOffScreen(AccentLightBlockEntity blockEntity) {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(AccentLightBlockEntity blockEntity) {
        // The box extends 12 blocks in every direction, a 25-block cube, which covers the 5-block
        // beam and its 2-block spread for any facing.
        return new AABB(blockEntity.getBlockPos()).inflate(12.0);
    }

    @Override
    public int getViewDistance() {
        // The renderer is used for lights up to 128 blocks from the camera.
        return 128;
    }
}
