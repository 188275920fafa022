/*
 * Declares three items in the kusakabe_ct namespace through a Forge deferred register. Each
 * supplier builds a bare Item with default properties, and it runs only when Forge fires item
 * registration, not when this class loads. The RegistryObject fields can be read only after that
 * registration has happened.
 */
package com.evtenor.kusakabect.init;

import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KusakabeModItems {
  public static final DeferredRegister<Item> REGISTRY =
    DeferredRegister.create(ForgeRegistries.ITEMS, "kusakabe_ct");

  /**
   * The string given to register becomes the item id under kusakabe_ct. Renaming it changes the
   * id, which any data that names the item has to follow.
   */
  public static final RegistryObject<Item> KUSAKABE_KATANA_VISUAL = REGISTRY.register(
    "kusakabe_katana_visual",
    () -> new Item(new Item.Properties())
  );

  public static final RegistryObject<Item> KUSAKABE_KATANA_DRAWN_VISUAL = REGISTRY.register(
    "kusakabe_katana_drawn_visual",
    () -> new Item(new Item.Properties())
  );

  public static final RegistryObject<Item> KUSAKABE_SHEATHE_EMPTY_VISUAL = REGISTRY.register(
    "kusakabe_sheathe_empty_visual",
    () -> new Item(new Item.Properties())
  );

  private KusakabeModItems() {
  }
}
