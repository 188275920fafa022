// Stand-in for Minecraft's Item: an item kind (id from BuiltInRegistries' ITEM).
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    public static class Properties {
        boolean edible;

        /** Makes the item food (host/test helper; vanilla takes FoodProperties). */
        public Properties edible() { edible = true; return this; }
    }

    private final boolean edible;

    public Item(Properties properties) { this.edible = properties.edible; }

    public Item m_5456_() { return this; }

    /** isEdible */
    public boolean m_41472_() { return edible; }

    @Override public String toString() {
        Object id = BuiltInRegistries.f_257033_.m_7981_(this);
        return id != null ? id.toString() : super.toString();
    }
}
