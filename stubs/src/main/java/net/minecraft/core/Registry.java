// Stand-in for Minecraft's Registry: ids to values and back.
package net.minecraft.core;

public interface Registry<T> {
}
