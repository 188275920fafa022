// Stand-in for Minecraft's VertexConsumer: a fluent sink for vertex attributes.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

public interface VertexConsumer {
    /** vertex: a position. */
    VertexConsumer m_5483_(double x, double y, double z);
    /** color. */
    VertexConsumer m_6122_(int r, int g, int b, int a);
    /** uv. */
    VertexConsumer m_7421_(float u, float v);
    /** overlayCoords (packed). */
    VertexConsumer m_86008_(int overlay);
    /** uv2: packed light. */
    VertexConsumer m_85969_(int light);
    /** normal. */
    VertexConsumer m_5601_(float x, float y, float z);
    /** endVertex. */
    void m_5752_();

    /** vertex transformed by the pose matrix. */
    default VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z) {
        Vector4f v = pose.transform(new Vector4f(x, y, z, 1.0F));
        return m_5483_(v.x, v.y, v.z);
    }

    /** normal transformed by the normal matrix. */
    default VertexConsumer m_252939_(Matrix3f normal, float x, float y, float z) {
        Vector3f n = normal.transform(new Vector3f(x, y, z));
        return m_5601_(n.x, n.y, n.z);
    }
}
