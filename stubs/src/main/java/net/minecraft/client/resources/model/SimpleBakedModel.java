// Stand-in for Minecraft's SimpleBakedModel: the item model of one item (models/item/<path>.json), or the missing model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class SimpleBakedModel implements BakedModel {
    /** Host: the item this model is for, its registry id (null if unregistered), the model location, and whether the model file was absent. */
    public final Item item;
    public final ResourceLocation itemId, location;
    public final boolean missing;

    public SimpleBakedModel(Item item, ResourceLocation itemId, ResourceLocation location, boolean missing) {
        this.item = item; this.itemId = itemId; this.location = location; this.missing = missing;
    }

    @Override public String toString() { return "BakedModel[" + location + (missing ? " (missing)" : "") + "]"; }
}
