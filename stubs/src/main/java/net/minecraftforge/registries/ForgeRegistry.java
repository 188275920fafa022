// Stand-in for Forge's registry implementation: an IForgeRegistry view over a vanilla MappedRegistry (same entries both ways).
package net.minecraftforge.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceLocation name;
    private final MappedRegistry<V> vanilla;

    public ForgeRegistry(ResourceLocation name, MappedRegistry<V> vanilla) { this.name = name; this.vanilla = vanilla; }

    @Override public V getValue(ResourceLocation key) { return vanilla.m_7745_(key); }

    @Override public ResourceLocation getKey(V value) { return vanilla.m_7981_(value); }

    @Override
    public void register(ResourceLocation key, V value) {
        // This stub accepts registrations at any time, but Forge freezes its registries outside
        // their RegisterEvent and rejects late additions.
        synchronized (vanilla) {
            if (vanilla.containsKey(key)) throw new IllegalStateException("Duplicate registration " + key + " in " + name);
            vanilla.register(key, value);
        }
    }

    @Override public String toString() { return "ForgeRegistry[" + name + "]"; }
}
