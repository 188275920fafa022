// Stand-in for Minecraft's ItemStack: an item and a count.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack((ItemLike) null, 0);

    private final Item item;
    private int count;

    public ItemStack(ItemLike item) { this(item, 1); }
    public ItemStack(ItemLike item, int count) { this.item = item == null ? null : item.m_5456_(); this.count = count; }

    /** isEmpty */
    public boolean m_41619_() { return item == null || item == Items.f_41852_ || count <= 0; }
    /** getItem (AIR when empty) */
    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    /** getCount */
    public int m_41613_() { return m_41619_() ? 0 : count; }
    /** setCount */
    public void m_41764_(int count) { this.count = count; }
    /** isEdible */
    public boolean m_41614_() { return !m_41619_() && item.m_41472_(); }
    /** copy */
    /** matches: both empty, or same item and count (stacks carry no tag here). */
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (a == b || (a.m_41619_() && b.m_41619_())) return true;
        return !a.m_41619_() && !b.m_41619_() && a.count == b.count && a.item == b.item;
    }

    @Override public String toString() { return m_41613_() + " " + m_41720_(); }
}
