/*
 * A humanoid model with an extra skirt box hanging from the body. Its layer inflates the standard
 * humanoid parts slightly and adds the skirt at the root. When the model is drawn, the skirt
 * copies the body's current pose and is rendered after the standard parts.
 */
package com.torreren.minedmx.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.world.entity.LivingEntity;

public class LongChoirSkirtModel<T extends LivingEntity> extends HumanoidModel<T> {
    private final ModelPart skirt;

    public LongChoirSkirtModel(ModelPart root) {
        super(root);
        // The root must contain a "skirt" child, so this model has to be baked from
        // createBodyLayer's layer or another layer that adds one.
        this.skirt = root.getChild("skirt");
    }

    public static LayerDefinition createBodyLayer() {
        // Slightly inflated humanoid mesh
        MeshDefinition mesh = HumanoidModel.createMesh(new CubeDeformation(0.035F), 0.0F);
        PartDefinition root = mesh.getRoot();

        // The box is 8.4 wide, 13.9 tall and 4.4 deep, running from y=10 to y=23.9, so it covers
        // the lower body and hangs over the legs; its texture starts at (0,32), in the lower half
        // of the 64x64 sheet.
        root.addOrReplaceChild("skirt", CubeListBuilder.create()
                .texOffs(0, 32)
                .addBox(-4.2F, 10.0F, -2.2F, 8.4F, 13.9F, 4.4F, new CubeDeformation(0.0F)),
                PartPose.ZERO);

        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public void renderToBuffer(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
        super.renderToBuffer(poseStack, buffer, packedLight, packedOverlay, color);
        // Without copying the body's pose every frame, the skirt would stay at PartPose.ZERO and
        // would not follow body rotation or offset, for example when crouching.
        this.skirt.copyFrom(this.body);
        this.skirt.render(poseStack, buffer, packedLight, packedOverlay, color);
    }
}
