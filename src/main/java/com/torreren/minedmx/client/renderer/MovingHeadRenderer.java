/*
 * Draws a moving-head fixture as a base, a yoke that turns with pan, and a head inside the yoke
 * that turns with tilt, then hands a beam to LightGlowRenderer when the lamp is lit. On each frame
 * it eases the block entity's client-side pan, tilt, colour and dimmer fields toward the entity's
 * target values. It uses wall-clock time kept in lastRenderTime, so the fixture glides rather than
 * jumps. On the first frame, marked by lastRenderTime of -1, those fields snap to their targets.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torreren.minedmx.block.entity.MovingHeadBlockEntity;
import com.torreren.minedmx.client.BeamImpactLightManager;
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
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class MovingHeadRenderer implements BlockEntityRenderer<MovingHeadBlockEntity> {

    private final ModelPart base;
    private final ModelPart yoke;
    /**
     * Child of the yoke, so it inherits the yoke's pan rotation and adds its own tilt.
     */
    private final ModelPart head;

    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx",
            "textures/entity/moving_head.png");

    public MovingHeadRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition meshDefinition = new MeshDefinition();
        PartDefinition partDefinition = meshDefinition.getRoot();

        partDefinition.addOrReplaceChild("base",
                CubeListBuilder.create().texOffs(0, 0).addBox(-6.0F, 0.0F, -6.0F, 12.0F, 4.0F, 12.0F),
                PartPose.ZERO);

        // Yoke
        PartDefinition yokeDef = partDefinition.addOrReplaceChild("yoke",
                CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-5.0F, 4.0F, -2.0F, 2.0F, 8.0F, 4.0F) // LeftArm
                        .addBox(3.0F, 4.0F, -2.0F, 2.0F, 8.0F, 4.0F) // RightArm
                        .addBox(-5.0F, 4.0F, -2.0F, 10.0F, 2.0F, 4.0F), // Top
                PartPose.ZERO);

        // Lens Holder (Head)
        yokeDef.addOrReplaceChild("head",
                CubeListBuilder.create().texOffs(28, 16).addBox(-3.0F, -4.0F, -3.0F, 6.0F, 8.0F, 6.0F),
                PartPose.offset(0.0F, 10.0F, 0.0F));

        // The 64 by 64 size must match the texture image for the texOffs values above to map to
        // the right pixels.
        LayerDefinition layerDefinition = LayerDefinition.create(meshDefinition, 64, 64);
        ModelPart root = layerDefinition.bakeRoot();
        this.base = root.getChild("base");
        this.yoke = root.getChild("yoke");
        this.head = yoke.getChild("head");
    }

    @Override
    public void render(MovingHeadBlockEntity blockEntity, float partialTick, PoseStack poseStack,
            MultiBufferSource bufferSource, int packedLight, int packedOverlay) {

        long currentTime = System.currentTimeMillis();
        // Copying the targets here makes the first frame start at rest instead of sweeping from
        // zero toward them.
        if (blockEntity.lastRenderTime == -1L) {
            blockEntity.clientPan = blockEntity.getPan();
            blockEntity.clientTilt = blockEntity.getTilt();
            blockEntity.clientR = blockEntity.getColorR();
            blockEntity.clientG = blockEntity.getColorG();
            blockEntity.clientB = blockEntity.getColorB();
            blockEntity.clientDimmer = blockEntity.getDimmer();
            blockEntity.lastRenderTime = currentTime;
        }

        // Seconds since this fixture's previous frame, capped at 0.1 so a long pause does not
        // cause a jump; with the cap the smoothing factor below is at most 1 - e^-1.5, about 0.78.
        float dt = (currentTime - blockEntity.lastRenderTime) / 1000.0f;
        blockEntity.lastRenderTime = currentTime;
        if (dt > 0.1f)
            dt = 0.1f;

        // Each frame closes the fraction 1 - e^(-15·dt) of the remaining gap, about 53 percent at
        // dt 0.05, so the easing speed does not depend on frame rate.
        float speed = 15.0f;
        // Java % keeps the dividend's sign, so the raw difference lies in (-360, 360) and the two
        // checks fold it into [-180, 180]. Going from -170 to 170, the raw 340 becomes -20,
        // turning through 180 instead of the long way round.
        float diffPan = (blockEntity.getPan() - blockEntity.clientPan) % 360.0f;
        if (diffPan > 180)
            diffPan -= 360;
        if (diffPan < -180)
            diffPan += 360;
        blockEntity.clientPan += diffPan * (1.0f - (float) Math.exp(-speed * dt));
        // Wraps the eased pan back into [-180, 180); for example -170 - 20·0.53 ≈ -180.6 comes out
        // as 179.4.
        blockEntity.clientPan = (((blockEntity.clientPan + 180) % 360) + 360) % 360 - 180;

        float diffTilt = (blockEntity.getTilt() - blockEntity.clientTilt) % 360.0f;
        if (diffTilt > 180)
            diffTilt -= 360;
        if (diffTilt < -180)
            diffTilt += 360;
        blockEntity.clientTilt += diffTilt * (1.0f - (float) Math.exp(-speed * dt));
        blockEntity.clientTilt = (((blockEntity.clientTilt + 180) % 360) + 360) % 360 - 180;

        blockEntity.clientR += (blockEntity.getColorR() - blockEntity.clientR) * (1.0f - (float) Math.exp(-speed * dt));
        blockEntity.clientG += (blockEntity.getColorG() - blockEntity.clientG) * (1.0f - (float) Math.exp(-speed * dt));
        blockEntity.clientB += (blockEntity.getColorB() - blockEntity.clientB) * (1.0f - (float) Math.exp(-speed * dt));
        blockEntity.clientDimmer += (blockEntity.getDimmer() - blockEntity.clientDimmer)
                * (1.0f - (float) Math.exp(-speed * dt));

        float power = PowerGridManager.getPowerMultiplierAt(blockEntity.getBlockPos());
        float pan = blockEntity.clientPan;
        float tilt = blockEntity.clientTilt;
        int r = Math.round(blockEntity.clientR);
        int g = Math.round(blockEntity.clientG);
        int b = Math.round(blockEntity.clientB);
        // Alpha follows both the eased dimmer and the power multiplier.
        int a = Math.round(blockEntity.clientDimmer * power);

        // Uses the target dimmer, not the eased one, so a fixture told to go dark clears its
        // impact lights at once while its alpha may still be fading.
        boolean lampHasPower = blockEntity.getDimmer() > 0 && power > 0.001F;
        if (!lampHasPower) {
            BeamImpactLightManager.clearFixtureLights(blockEntity.getBlockPos());
        }

        // Without power the head is drawn at a fixed 45 degree tilt; no beam is drawn then, since
        // lampHasPower is false.
        if (power <= 0.001f)
            tilt = 45.0f;

        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));

        // Popped before the beam call, so the beam receives the stack without these model
        // transforms and is placed from world coordinates.
        poseStack.pushPose();
        poseStack.translate(0.5, 0.0, 0.5); // Center on the block

        // Flip into entity model space
        poseStack.scale(-1.0F, -1.0F, 1.0F);

        // Shift the model origin by 1.5 blocks along the flipped Y axis
        poseStack.translate(0.0, -1.5, 0.0);

        this.base.render(poseStack, modelConsumer, packedLight, packedOverlay);

        // Rotate yoke (pan) and head (tilt)
        yoke.yRot = (float) Math.toRadians(pan);
        // Rendering the yoke also draws its child head, so both rotations must be set before that
        // call.
        head.xRot = (float) Math.toRadians(tilt);

        this.yoke.render(poseStack, modelConsumer, packedLight, packedOverlay);

        poseStack.popPose();

        // Skip drawing the beam if there is no power or if all colour channels are
        // black
        if (lampHasPower && a > 0 && (r > 0 || g > 0 || b > 0)) {
            // The beam points straight up at tilt 0; tilt 90 turns (0,1,0) about X to (0,0,1), and
            // pan then turns it about Y.
            Vector3f forward = new Vector3f(0.0F, 1.0F, 0.0F);
            forward.rotateX((float) Math.toRadians(tilt));
            // The sign of the Y rotation must match the head mesh (pan negated).
            forward.rotateY((float) Math.toRadians(-pan));

            // Shift the beam origin slightly along the beam direction
            float beamLength = 32.0F;
            Vec3 startVec = new Vec3(
                    blockEntity.getBlockPos().getX() + 0.5 + forward.x() * 0.2,
                    blockEntity.getBlockPos().getY() + 0.85 + forward.y() * 0.2, // height of the head above the base
                    blockEntity.getBlockPos().getZ() + 0.5 + forward.z() * 0.2);

            Vec3 dirVec = new Vec3(forward.x(), forward.y(), forward.z());
            LightGlowRenderer.renderSpotlight(blockEntity.getLevel(), blockEntity.getBlockPos(), poseStack,
                    bufferSource, startVec, dirVec, beamLength, blockEntity.getBeamWidth(), blockEntity.getBeamFeather(),
                    r, g, b, a,
                    OverlayTexture.NO_OVERLAY, lampHasPower);
        }

    }

    @Override
    public boolean shouldRenderOffScreen(MovingHeadBlockEntity blockEntity) {
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(MovingHeadBlockEntity blockEntity) {
        // Inflating by 34 blocks encloses the 32-block beam, whose start lies within about a block
        // of this position.
        return new AABB(blockEntity.getBlockPos()).inflate(34.0);
    }

    public int getViewDistance() {
        return 128;
    }
}
