// Stand-in for Minecraft's SwordItem: a sword kind of item with its attack damage bonus.
package net.minecraft.world.item;

public class SwordItem extends Item {
    private final float damage;

    public SwordItem(float damage, Item.Properties properties) { super(properties); this.damage = damage; }

    public float m_43299_() { return damage; }
}
