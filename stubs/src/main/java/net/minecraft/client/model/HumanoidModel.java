// Stand-in for Minecraft's HumanoidModel: head, body, arms and legs posed from look, walk, swing and crouch.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> extends EntityModel<T> implements ArmedModel, HeadedModel {
    public final ModelPart head = new ModelPart(0.0F, 0.0F, 0.0F);
    public final ModelPart f_102810_ = new ModelPart(0.0F, 0.0F, 0.0F); // body
    public final ModelPart rightArm = new ModelPart(-5.0F, 2.0F, 0.0F);
    public final ModelPart leftArm = new ModelPart(5.0F, 2.0F, 0.0F);
    public final ModelPart rightLeg = new ModelPart(-1.9F, 12.0F, 0.0F);
    public final ModelPart leftLeg = new ModelPart(1.9F, 12.0F, 0.0F);

    /**
     * Unlike Minecraft, which also poses riding, swimming and item-use arm poses here, this stub
     * only applies look, walk, swing and crouch.
     */
    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        for (ModelPart p : new ModelPart[] {head, f_102810_, rightArm, leftArm, rightLeg, leftLeg}) p.resetPose();
        head.yRot = (float) Math.toRadians(netHeadYaw);
        head.xRot = (float) Math.toRadians(headPitch);
        float phase = limbSwing * 0.67F;
        rightArm.xRot = (float) Math.cos(phase + Math.PI) * limbSwingAmount;
        leftArm.xRot = (float) Math.cos(phase) * limbSwingAmount;
        rightLeg.xRot = (float) Math.cos(phase) * 1.4F * limbSwingAmount;
        leftLeg.xRot = (float) Math.cos(phase + Math.PI) * 1.4F * limbSwingAmount;
        if (entity.f_20911_) rightArm.xRot -= (float) Math.sin(entity.f_20913_ / 6.0F * Math.PI) * 1.2F;
        if (entity.m_6144_()) { // crouching: lean the body forward and lower the upper half
            f_102810_.xRot = 0.5F;
            f_102810_.y = 3.2F;
            head.y = 4.2F;
            rightArm.y = leftArm.y = 5.2F;
            rightArm.xRot += 0.4F;
            leftArm.xRot += 0.4F;
            rightLeg.z = leftLeg.z = 4.0F;
        }
    }

    @Override
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) { (arm == HumanoidArm.LEFT ? leftArm : rightArm).m_104299_(poseStack); }
}
