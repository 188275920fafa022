// Stand-in for Minecraft's MappedRegistry: a map-backed registry (id <-> value) shared with Forge's registry view.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class MappedRegistry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    /** Registers (or re-registers, replacing the old value) a value under an id. */
    public synchronized T register(ResourceLocation id, T value) {
        T old = byId.put(id, value);
        if (old != null) byValue.remove(old);
        byValue.put(value, id);
        return value;
    }

    public synchronized ResourceLocation m_7981_(T value) { return byValue.get(value); }
    public synchronized T m_7745_(ResourceLocation id) { return id == null ? null : byId.get(id); }
    public synchronized boolean containsKey(ResourceLocation id) { return byId.containsKey(id); }
}
