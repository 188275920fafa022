// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public interface Registry<T> extends Iterable<T> {
    /** getKey: the id of a value, null when not registered. */
    ResourceLocation m_7981_(T value);

    /** get: the value of an id, null when absent. */
    T m_7745_(ResourceLocation id);
}
