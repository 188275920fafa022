// Stand-in for Minecraft's Items: the vanilla items needed (AIR, what an empty stack holds).
package net.minecraft.world.item;

public final class Items {
    /** AIR */
    public static final Item f_41852_ = new Item(new Item.Properties());

    private Items() {}
}
