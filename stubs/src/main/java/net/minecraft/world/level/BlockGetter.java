// Stand-in for Minecraft's BlockGetter: read access to block states.
package net.minecraft.world.level;

public interface BlockGetter {
}
