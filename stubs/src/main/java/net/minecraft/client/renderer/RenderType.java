// Stand-in for Minecraft's RenderType: a named render state bound to a texture (one shared instance per pair).
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public final class RenderType {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();
    /** Host: the state's name and texture. */
    public final String name;
    public final ResourceLocation texture;

    private RenderType(String name, ResourceLocation texture) { this.name = name; this.texture = texture; }

    private static RenderType of(String name, ResourceLocation texture) {
        return TYPES.computeIfAbsent(name + "|" + texture, k -> new RenderType(name, texture));
    }

    /** entityCutoutNoCull. */
    public static RenderType m_110458_(ResourceLocation texture) { return of("entity_cutout_no_cull", texture); }

    @Override public String toString() { return name + "[" + texture + "]"; }
}
