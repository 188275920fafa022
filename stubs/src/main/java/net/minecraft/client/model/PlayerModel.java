// Stand-in for Minecraft's PlayerModel: the humanoid player model, wide ("default") or slim arms.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public final boolean slim;

    public PlayerModel(boolean slim) { this.slim = slim; }

    /** Slim arms are one pixel narrower: the hand sits half a pixel further in. */
    @Override
    public void m_6002_(HumanoidArm arm, PoseStack poseStack) {
        super.m_6002_(arm, poseStack);
        if (slim) poseStack.m_252880_((arm == HumanoidArm.RIGHT ? 0.5F : -0.5F) / 16.0F, 0.0F, 0.0F);
    }
}
