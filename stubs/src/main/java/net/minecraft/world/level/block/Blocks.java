// Stand-in for Minecraft's Blocks: the vanilla blocks needed (AIR, the default block of a level).
package net.minecraft.world.level.block;

public final class Blocks {
    /** AIR */
    public static final Block f_50016_ = new Block();

    private Blocks() {}
}
