// Stand-in for Minecraft's ArmedModel: a model with arms that can hold items.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.HumanoidArm;

public interface ArmedModel {
    /** translateToHand: moves the pose to that arm. */
    void m_6002_(HumanoidArm arm, PoseStack poseStack);
}
