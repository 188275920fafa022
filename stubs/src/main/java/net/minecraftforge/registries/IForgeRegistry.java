// Stand-in for Forge's IForgeRegistry: an id-to-value registry.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** Null when the id is unknown. */
    V getValue(ResourceLocation key);

    /** Null when the value is not registered. */
    ResourceLocation getKey(V value);

    /** Host and DeferredRegister use: adds an entry; a taken id is an error. */
    void register(ResourceLocation key, V value);
}
