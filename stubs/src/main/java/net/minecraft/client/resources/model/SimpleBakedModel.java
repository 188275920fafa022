// Stand-in for Minecraft's SimpleBakedModel: the item model of one item (models/item/<path>.json), or the missing model.
package net.minecraft.client.resources.model;

import net.minecraft.resources.ResourceLocation;

public final class SimpleBakedModel implements BakedModel {
    /** Host: the model location, and whether the model file was absent. */
    public final ResourceLocation location;
    public final boolean missing;

    public SimpleBakedModel(ResourceLocation location, boolean missing) {
        this.location = location; this.missing = missing;
    }

    @Override public String toString() { return "BakedModel[" + location + (missing ? " (missing)" : "") + "]"; }
}
