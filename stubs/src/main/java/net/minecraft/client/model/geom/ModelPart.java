// Stand-in for Minecraft's ModelPart: one posable part of a model (offset in pixels, rotation in radians).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1.0F, yScale = 1.0F, zScale = 1.0F;
    private final float initX, initY, initZ;

    public ModelPart(float x, float y, float z) { this.x = initX = x; this.y = initY = y; this.z = initZ = z; }

    /** Host: back to the rest pose. */
    public void resetPose() { x = initX; y = initY; z = initZ; xRot = yRot = zRot = 0.0F; xScale = yScale = zScale = 1.0F; }

    /** translateAndRotate: applies the part's current pose to the stack. */
    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0.0F || yRot != 0.0F || zRot != 0.0F) poseStack.m_252781_(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1.0F || yScale != 1.0F || zScale != 1.0F) poseStack.m_85841_(xScale, yScale, zScale);
    }
}
