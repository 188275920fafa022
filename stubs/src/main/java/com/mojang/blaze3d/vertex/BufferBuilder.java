// Stand-in for Minecraft's BufferBuilder: records every finished vertex instead of uploading it.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    public record Vertex(float x, float y, float z, int r, int g, int b, int a, float u, float v, int overlay, int light,
            float nx, float ny, float nz) {}

    /** Host: the vertices ended so far, in order. */
    public final List<Vertex> vertices = new ArrayList<>();
    private float x, y, z, u, v, nx, ny, nz;
    private int r = 255, g = 255, b = 255, a = 255, overlay, light;

    @Override public VertexConsumer m_5483_(double x, double y, double z) { this.x = (float) x; this.y = (float) y; this.z = (float) z; return this; }
    @Override public VertexConsumer m_6122_(int r, int g, int b, int a) { this.r = r; this.g = g; this.b = b; this.a = a; return this; }
    @Override public VertexConsumer m_7421_(float u, float v) { this.u = u; this.v = v; return this; }
    @Override public VertexConsumer m_86008_(int overlay) { this.overlay = overlay; return this; }
    @Override public VertexConsumer m_85969_(int light) { this.light = light; return this; }
    @Override public VertexConsumer m_5601_(float x, float y, float z) { nx = x; ny = y; nz = z; return this; }
    /**
     * Fields carry over between vertices, with colour starting opaque white; Minecraft's
     * BufferBuilder instead throws in endVertex when a vertex leaves an element unset.
     */
    @Override public void m_5752_() { vertices.add(new Vertex(x, y, z, r, g, b, a, u, v, overlay, light, nx, ny, nz)); }
}
