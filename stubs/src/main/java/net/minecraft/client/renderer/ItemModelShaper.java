// Stand-in for Minecraft's ItemModelShaper: the baked model of each item, from assets/<ns>/models/item/<path>.json.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.Item;

public class ItemModelShaper {
    private static final ResourceLocation MISSING = new ResourceLocation("minecraft", "builtin/missing");
    private final Map<Item, BakedModel> models = new ConcurrentHashMap<>();
    private final ResourceManager resources;

    public ItemModelShaper(ResourceManager resources) { this.resources = resources; }

    /** getItemModel: the item's model (cached), or a missing model when it has no id or no model file. */
    public BakedModel m_109394_(Item item) {
        BakedModel model = models.get(item);
        if (model != null) return model;
        ResourceLocation id = item == null ? null : BuiltInRegistries.f_257033_.m_7981_(item);
        if (id == null) return new SimpleBakedModel(MISSING, true);
        ResourceLocation location = new ResourceLocation(id.m_135827_(), "item/" + id.m_135815_());
        boolean missing = resources.m_213713_(new ResourceLocation(id.m_135827_(), "models/item/" + id.m_135815_() + ".json")).isEmpty();
        model = new SimpleBakedModel(location, missing);
        models.put(item, model);
        return model;
    }
}
