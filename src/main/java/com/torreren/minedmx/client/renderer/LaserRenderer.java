/*
 * Draws a laser head and, when it is lit, a fan of nine thin beams plus a glow. The beams are
 * aimed by the block's pan (defX, about Y) and tilt (defY, about X), both in degrees. Each beam's
 * length comes from LightGlowRenderer.clippedBeamLength, which traces the world from a pivot 10 px
 * above the block centre. Beam alpha runs from the scaled intensity at the pivot to 0 at the tip.
 * After the beams, LightGlowRenderer.renderGlow traces the central direction from the same pivot.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.torreren.minedmx.block.entity.LaserBlockEntity;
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class LaserRenderer implements BlockEntityRenderer<LaserBlockEntity> {
    private final ModelPart base;

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/laser.png");

    /**
     * Texture for the beam prisms, drawn with the custom spotlightBeam render type rather than
     * entitySolid.
     */
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png");

    public LaserRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        // Same 12 × 10 × 12 pixel head box as the house light, with the same 64 × 64 texture
        // mapping.
        root.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6, 0, -6, 12, 10, 12), PartPose.ZERO);

        LayerDefinition layer = LayerDefinition.create(mesh, 64, 64);
        this.base = layer.bakeRoot().getChild("base");
    }

    @Override
    public void render(LaserBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        // Both deflections are in degrees. They feed Axis rotationDegrees for drawing and
        // Math.toRadians for the world-space traces.
        float defX = blockEntity.getDeflectX();
        float defY = blockEntity.getDeflectY();
        int r = blockEntity.getColorR();
        int g = blockEntity.getColorG();
        int b = blockEntity.getColorB();
        float power = PowerGridManager.getPowerMultiplier();
        // This is the alpha written at each beam's base. For example, intensity 255 at multiplier
        // 0.8 rounds to 204.
        int a = Math.round(blockEntity.getIntensity() * power);

        // Render the head model
        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));
        poseStack.pushPose();

        poseStack.translate(0.5, 0.0, 0.5);
        poseStack.scale(-1.0F, -1.0F, 1.0F); // Flip upright
        poseStack.translate(0.0, -0.625, 0.0); // Ground offset 10px

        base.render(poseStack, modelConsumer, packedLight, packedOverlay);
        poseStack.popPose();

        // This returns before the beam push, so no pose is left on the stack.
        if (a <= 0) return;

        // Render the beams
        poseStack.pushPose();
        // Rotation pivot = Emitter Origin (0, 10, 0 in pixel space relative to block)
        poseStack.translate(0.5, 0.625, 0.5);
        
        // Black means no beam and no glow
        if (r == 0 && g == 0 && b == 0) {
            // The pose pushed for the beams must be popped before this early exit, or the caller's
            // stack would be left unbalanced.
            poseStack.popPose();
            return;
        }

        // Y = horizontal pan, X = vertical tilt
        poseStack.mulPose(Axis.YP.rotationDegrees(defX));
        poseStack.mulPose(Axis.XP.rotationDegrees(defY));

        VertexConsumer vc = bufferSource.getBuffer(MineDMXRenderTypes.spotlightBeam(BEAM_TEXTURE));

        // Beam fanning parameters
        float widthTop = 0.02f; // Tiny top cap
        float widthBot = 0.02f;
        // This is the longest a beam can be before clipping, and it matches the 40 passed to the
        // glow.
        float length = 40.0f;

        // The angular step is spreadAngle / (beams - 1), so the count must stay at least 2. With 9
        // beams the step is 11.25°.
        int beams = 9;
        float spreadAngle = 90.0f;
        // Beams and glow are traced from the pivot the beams are drawn from.
        Vec3 startVec = new Vec3(blockEntity.getBlockPos().getX() + 0.5,
                                blockEntity.getBlockPos().getY() + 0.625,
                                blockEntity.getBlockPos().getZ() + 0.5);
        // For example, i = 0 gives -45°, i = 4 gives 0° (the centre beam) and i = 8 gives +45°.
        for (int i = 0; i < beams; i++) {
            float angle = -spreadAngle/2.0f + (spreadAngle / (beams - 1)) * i;
            
            // Trace parameters for clipping
            Vector3f beamDirection = new Vector3f(0, 1, 0); // Forward is +Y
            // The fan angle is applied first, about Z, matching the Axis.ZP rotation below. Tilt
            // and pan follow, so the traced direction matches the drawn beam.
            beamDirection.rotateZ((float) Math.toRadians(angle));
            beamDirection.rotateX((float) Math.toRadians(defY));
            beamDirection.rotateY((float) Math.toRadians(defX));
            Vec3 dirVec = new Vec3(beamDirection.x(), beamDirection.y(), beamDirection.z());
            // The drawn quad takes whatever length this trace returns from the pivot along this
            // beam.
            float clippedLength = LightGlowRenderer.clippedBeamLength(blockEntity.getLevel(), blockEntity.getBlockPos(), startVec, dirVec, length);

            // A push and pop per beam keeps each fan rotation from adding onto the next beam's.
            poseStack.pushPose();
            poseStack.mulPose(Axis.ZP.rotationDegrees(angle));
            // aTop is a and aBot is 0, so each beam fades to transparent at its clipped tip.
            renderBeamQuad(poseStack.last(), vc, widthTop, widthBot, clippedLength, r, g, b, a, 0, packedOverlay);
            poseStack.popPose();
        }
        // This closes the pose pushed before the pan and tilt, returning to the caller's
        // block-relative pose.
        poseStack.popPose();

        // Master Glow
        // World space direction from the deflection
        Vector3f forward = new Vector3f(0, 1, 0);
        // With no fan angle, this is the same direction as the centre beam (i = 4).
        forward.rotateX((float)Math.toRadians(defY));
        forward.rotateY((float)Math.toRadians(defX));
        Vec3 dirVec = new Vec3(forward.x(), forward.y(), forward.z());
        // This is called after the beam poses are popped, with the same pivot and the same
        // 40-block reach as the beams.
        LightGlowRenderer.renderGlow(blockEntity.getLevel(), blockEntity.getBlockPos(), startVec, dirVec, 40.0f, 0.3f, r, g, b, a, poseStack, bufferSource);
    }

    /**
     * Emits four quads forming the open sides of a frustum. The base at y = 0 has half-width wTop
     * and alpha aTop, and the tip at y = length has half-width wBot and alpha aBot. No end caps
     * are drawn. The texture's v runs from 1 at the base to 0 at the tip.
     */
    private void renderBeamQuad(PoseStack.Pose pose, VertexConsumer vc, float wTop, float wBot, float length, int r, int g, int b, int aTop, int aBot, int overlay) {
        // This packed value is used in place of world light, so beams look the same in the dark.
        int light = 0xF000F0; // Fullbright for volumetric core
        
        // North face
        vc.addVertex(pose, -wTop, 0.0f, -wTop).setColor(r, g, b, aTop).setUv(0.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        vc.addVertex(pose,  wTop, 0.0f, -wTop).setColor(r, g, b, aTop).setUv(1.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        vc.addVertex(pose,  wBot, length, -wBot).setColor(r, g, b, aBot).setUv(1.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);
        vc.addVertex(pose, -wBot, length, -wBot).setColor(r, g, b, aBot).setUv(0.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, -1);

        // South face
        vc.addVertex(pose,  wTop, 0.0f,  wTop).setColor(r, g, b, aTop).setUv(0.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose, -wTop, 0.0f,  wTop).setColor(r, g, b, aTop).setUv(1.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose, -wBot, length,  wBot).setColor(r, g, b, aBot).setUv(1.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, 1);
        vc.addVertex(pose,  wBot, length,  wBot).setColor(r, g, b, aBot).setUv(0.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 0, 0, 1);

        // West face
        vc.addVertex(pose, -wTop, 0.0f,  wTop).setColor(r, g, b, aTop).setUv(0.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, -1, 0, 0);
        vc.addVertex(pose, -wTop, 0.0f, -wTop).setColor(r, g, b, aTop).setUv(1.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, -1, 0, 0);
        vc.addVertex(pose, -wBot, length, -wBot).setColor(r, g, b, aBot).setUv(1.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, -1, 0, 0);
        vc.addVertex(pose, -wBot, length,  wBot).setColor(r, g, b, aBot).setUv(0.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, -1, 0, 0);

        // East face
        vc.addVertex(pose,  wTop, 0.0f, -wTop).setColor(r, g, b, aTop).setUv(0.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 1, 0, 0);
        vc.addVertex(pose,  wTop, 0.0f,  wTop).setColor(r, g, b, aTop).setUv(1.0f, 1.0f).setOverlay(overlay).setLight(light).setNormal(pose, 1, 0, 0);
        vc.addVertex(pose,  wBot, length,  wBot).setColor(r, g, b, aBot).setUv(1.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 1, 0, 0);
        vc.addVertex(pose,  wBot, length, -wBot).setColor(r, g, b, aBot).setUv(0.0f, 0.0f).setOverlay(overlay).setLight(light).setNormal(pose, 1, 0, 0);
    }

    @Override
    public boolean shouldRenderOffScreen(LaserBlockEntity blockEntity) {
        // Keeps the beams drawing while the head block is off screen and the beams still cross the
        // view.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(LaserBlockEntity blockEntity) {
        // The box grows by 45 per side and so spans 91 blocks per axis. That covers a 40-block
        // beam reaching out from the block centre in any direction.
        return new AABB(blockEntity.getBlockPos()).inflate(45.0);
    }

    public int getViewDistance() {
        // Fixed at 256, double the house light's 128.
        return 256;
    }

}
