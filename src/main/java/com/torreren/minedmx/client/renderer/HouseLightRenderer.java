/*
 * Draws a house light block entity as a single textured box standing on the floor of its block.
 * Each frame it reads the block's RGB colour and intensity, scales the intensity by the power
 * grid's shared multiplier, and stops once the light is dark. The renderer is also drawn off
 * screen, and its culling box reaches 34 blocks past the block on every side.
 */
package com.torreren.minedmx.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.torreren.minedmx.block.entity.HouseLightBlockEntity;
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

public class HouseLightRenderer implements BlockEntityRenderer<HouseLightBlockEntity> {
    private static final float HOUSE_LIGHT_THROW = 32.0f;
    
    private static final ResourceLocation BEAM_TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/beam.png");
    
    /**
     * Baked once in the constructor and reused for every block and every frame.
     */
    private final ModelPart base;
    
    /**
     * Public, so other code can point at the same head texture.
     */
    public static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("minedmx", "textures/entity/house_light.png");

    public HouseLightRenderer(BlockEntityRendererProvider.Context context) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        
        // The box is 12 × 10 × 12 pixels, centred on x and z and running from y = 0 to 10. It has
        // no pose of its own, so all placement comes from the pose stack in render.
        root.addOrReplaceChild("base", CubeListBuilder.create()
                .texOffs(0, 0).addBox(-6, 0, -6, 12, 10, 12), PartPose.ZERO);
        
        // The 64 × 64 size is the texture size that the texOffs(0, 0) UVs are mapped against.
        LayerDefinition layer = LayerDefinition.create(mesh, 64, 64);
        // The part tree has to be baked before its child can be fetched, and the child name must
        // match the one added above.
        this.base = layer.bakeRoot().getChild("base");
    }

    @Override
    public void render(HouseLightBlockEntity blockEntity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        
        float defX = 0;
        float defY = 180;
        int r = blockEntity.getColorR();
        int g = blockEntity.getColorG();
        int b = blockEntity.getColorB();
        // This is a static lookup, not a per-block value, so every light on the grid dims or
        // brightens together.
        float power = PowerGridManager.getPowerMultiplier();
        // For example, intensity 200 at multiplier 0.5 gives a = 100. A multiplier of 0 rounds to
        // 0, and the light then counts as off.
        int a = Math.round(blockEntity.getIntensity() * power);

        // Render the head model
        VertexConsumer modelConsumer = bufferSource.getBuffer(RenderType.entitySolid(TEXTURE));
        poseStack.pushPose();
        // Moves the origin to the horizontal centre of the block so the centred box lines up with
        // the block.
        poseStack.translate(0.5, 0.0, 0.5);
        // Negating x and y turns entity-model space, where y grows downward, right side up.
        poseStack.scale(-1.0F, -1.0F, 1.0F); // Flip upright
        // Worked through: the box's y of 0..0.625 blocks becomes -0.625..0 here, then 0.625..0
        // after the flip. The head therefore fills the bottom 10/16 of the block.
        poseStack.translate(0.0, -0.625, 0.0); // Ground offset 10px
        // Uses the block's packedLight, so the head is shaded by world light, unlike the
        // fullbright beam geometry.
        base.render(poseStack, modelConsumer, packedLight, packedOverlay);
        // Popping here keeps the head transforms out of everything drawn after it.
        poseStack.popPose();

        // Nothing more to do if the light is off
        if (a <= 0 || (r <= 0 && g <= 0 && b <= 0)) return;

        // World space origin and direction of the light; the house light draws no beam
        Vector3f forward = new Vector3f(0, 1, 0);
        forward.rotateX((float)Math.toRadians(defY));
        forward.rotateY((float)Math.toRadians(-defX));
        Vec3 startVec = new Vec3(
            blockEntity.getBlockPos().getX() + 0.5 + forward.x() * 0.625,
            blockEntity.getBlockPos().getY() + 0.5 + forward.y() * 0.625,
            blockEntity.getBlockPos().getZ() + 0.5 + forward.z() * 0.625
        );
        Vec3 dirVec = new Vec3(forward.x(), forward.y(), forward.z());
    }

    private void renderBeamQuad(PoseStack.Pose pose, VertexConsumer vc, float wTop, float wBot, float length, int r, int g, int b, int aTop, int aBot, int overlay) {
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
    public boolean shouldRenderOffScreen(HouseLightBlockEntity blockEntity) {
        // Keeps the renderer drawing even when the block itself is outside the view frustum.
        return true;
    }

    @Override
    public AABB getRenderBoundingBox(HouseLightBlockEntity blockEntity) {
        // The one-block box grows by 34 in each direction, so it spans 69 blocks per axis around
        // the light.
        return new AABB(blockEntity.getBlockPos()).inflate(34.0);
    }

    /**
     * Fixed at 128.
     */
    public int getViewDistance() {
        return 128;
    }
}
