// Stand-in for Minecraft's PoseStack: a stack of JOML pose (4x4) and normal (3x3) matrices.
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class PoseStack {
    private final Deque<Pose> poses = new ArrayDeque<>();

    public PoseStack() { poses.addLast(new Pose(new Matrix4f(), new Matrix3f())); }

    /** translate (float). */
    public void m_252880_(float x, float y, float z) { poses.getLast().pose.translate(x, y, z); }
    /** translate (double). */
    public void m_85837_(double x, double y, double z) { m_252880_((float) x, (float) y, (float) z); }

    /** scale: the normal matrix gets the inverse scale, kept at unit determinant (a uniform scale only flips its sign). */
    public void m_85841_(float x, float y, float z) {
        Pose p = poses.getLast();
        p.pose.scale(x, y, z);
        if (x == y && y == z) {
            if (x < 0.0F) p.normal.scale(-1.0F);
        } else {
            float k = (float) Math.cbrt(Math.abs(x * y * z));
            p.normal.scale(k / x, k / y, k / z);
        }
    }

    /** mulPose: rotates both matrices. */
    public void m_252781_(Quaternionf rotation) {
        Pose p = poses.getLast();
        p.pose.rotate(rotation);
        p.normal.rotate(rotation);
    }

    /** pushPose. */
    public void m_85836_() {
        Pose p = poses.getLast();
        poses.addLast(new Pose(new Matrix4f(p.pose), new Matrix3f(p.normal)));
    }

    /** popPose. */
    public void m_85849_() {
        if (poses.size() <= 1) throw new IllegalStateException("popPose without pushPose");
        poses.removeLast();
    }

    /** last: the current pose (live matrices). */
    public Pose m_85850_() { return poses.getLast(); }

    public static final class Pose {
        final Matrix4f pose;
        final Matrix3f normal;

        Pose(Matrix4f pose, Matrix3f normal) { this.pose = pose; this.normal = normal; }

        public Matrix4f m_252922_() { return pose; }
        public Matrix3f m_252943_() { return normal; }
    }
}
