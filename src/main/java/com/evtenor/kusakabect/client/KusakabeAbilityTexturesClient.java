/*
 * Swaps two cursedfate screen images for this mod's own images on the client while the player uses
 * the technique, and swaps them back otherwise. Each player tick chooses apply or restore from
 * CursedFateBridge.isKusakabe or the player's capability variables, and a client tick with
 * Minecraft's player field null restores. Both paths edit the TextureManager's internal
 * path-to-texture map through reflection and load the chosen image under the original key. They
 * check the stored texture's location to see whether a swap is already in place, so repeated
 * per-tick calls change nothing after the first.
 */
package com.evtenor.kusakabect.client;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import java.lang.reflect.Field;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
   modid = "kusakabe_ct",
   value = {Dist.CLIENT}
)
public final class KusakabeAbilityTexturesClient {
   private static final ResourceLocation BASE_ABILITIES = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
   private static final ResourceLocation BASE_TECHNIQUE_ICON = new ResourceLocation("cursedfate", "textures/screens/customtechicon.png");
   private static final ResourceLocation KUSAKABE_ABILITIES = new ResourceLocation("kusakabe_ct", "textures/screens/abilities.png");
   private static final ResourceLocation KUSAKABE_TECHNIQUE_ICON = new ResourceLocation("kusakabe_ct", "textures/screens/customtechniqueicon.png");

   private KusakabeAbilityTexturesClient() {
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END) {
         Player player = event.player;
         // Ticks for any Player other than the one in the client's player field are ignored, so
         // other players' state never toggles the images.
         if (player != null && player.m_9236_().m_5776_() && player == Minecraft.m_91087_().f_91074_) {
            if (usesNewShadowStyleIcons(player)) {
               apply();
            } else {
               restore();
            }
         }
      }
   }

   @SubscribeEvent
   public static void onClientTick(TickEvent.ClientTickEvent event) {
      // With no player ticks to decide the swap, the base images are put back instead of staying
      // replaced.
      if (event.phase == TickEvent.Phase.END && Minecraft.m_91087_().f_91074_ == null) {
         restore();
      }
   }

   private static void apply() {
      TextureManager textureManager = Minecraft.m_91087_().m_91097_();
      forceReplace(textureManager, BASE_ABILITIES, KUSAKABE_ABILITIES);
      forceReplace(textureManager, BASE_TECHNIQUE_ICON, KUSAKABE_TECHNIQUE_ICON);
   }

   public static void restore() {
      TextureManager textureManager = Minecraft.m_91087_().m_91097_();
      restoreBase(textureManager, BASE_ABILITIES, KUSAKABE_ABILITIES);
      restoreBase(textureManager, BASE_TECHNIQUE_ICON, KUSAKABE_TECHNIQUE_ICON);
   }

   // Loads the replacement image under the target's key; falls back to the public API if reflection fails.
   private static void forceReplace(TextureManager textureManager, ResourceLocation target, ResourceLocation replacement) {
      // The early return keeps per-tick calls cheap: once the target key already holds a
      // SimpleTexture whose location is the replacement, nothing is reloaded.
      try {
         Map<ResourceLocation, AbstractTexture> textures = textureMap(textureManager);
         AbstractTexture old = textures.get(target);
         if (pointsTo(old, replacement)) {
            return;
         }

         // The order is to prepare the new texture, swap it into the map, then close the old one,
         // so the key never maps to a closed texture.
         SimpleTexture next = new SimpleTexture(replacement);
         next.m_6704_(Minecraft.m_91087_().m_91098_());
         textures.put(target, next);
         if (old != null) {
            old.close();
         }
      } catch (Exception ignored) {
         // This fallback uses TextureManager's own methods on the same key, releasing the target
         // and then registering a new texture for the replacement.
         try {
            textureManager.m_118513_(target);
            textureManager.m_118495_(target, new SimpleTexture(replacement));
         } catch (Exception e) {
         }
      }
   }

   private static void restoreBase(TextureManager textureManager, ResourceLocation target, ResourceLocation replacement) {
      try {
         Map<ResourceLocation, AbstractTexture> textures = textureMap(textureManager);
         AbstractTexture old = textures.get(target);
         // Only a swap made by this class is undone; a missing or unswapped entry is left alone. A
         // true pointsTo result also guarantees old is non-null before close.
         if (!pointsTo(old, replacement)) {
            return;
         }

         // The base texture is rebuilt from the target key itself, so the original image is read
         // again rather than cached.
         SimpleTexture base = new SimpleTexture(target);
         base.m_6704_(Minecraft.m_91087_().m_91098_());
         textures.put(target, base);
         old.close();
      } catch (Exception e) {
      }
   }

   private static boolean usesNewShadowStyleIcons(Player player) {
      if (CursedFateBridge.isKusakabe(player)) {
         return true;
      }

      // Without the capability, a fresh PlayerVariables supplies defaults for both checks.
      KusakabeModVariables.PlayerVariables vars = player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
         .orElse(new KusakabeModVariables.PlayerVariables());
      // Either the override flag or a technique equal to TECHNIQUE_NAME's value turns the swap on.
      return vars.TextureOveride || "NewShadowStyle".equals(vars.CursedfateTechnique);
   }

   private static Map<ResourceLocation, AbstractTexture> textureMap(TextureManager textureManager) throws ReflectiveOperationException {
      // The cast is unchecked; it relies on the field holding the ResourceLocation-to-texture map.
      Field mapField = field(TextureManager.class, "f_118464_", "byPath");
      return (Map<ResourceLocation, AbstractTexture>)mapField.get(textureManager);
   }

   private static boolean pointsTo(AbstractTexture texture, ResourceLocation location) {
      // instanceof also rejects null, so a missing entry counts as not swapped.
      if (!(texture instanceof SimpleTexture)) {
         return false;
      }

      try {
         return location.equals(field(SimpleTexture.class, "f_118129_", "location").get(texture));
      } catch (ReflectiveOperationException ignored) {
         return false;
      }
   }

   // Tries each name in turn (obfuscated, then mapped) and returns the first declared field found.
   private static Field field(Class<?> type, String... names) throws NoSuchFieldException {
      // The last failure is kept so that the exception thrown refers to the final name tried. When
      // no names are passed, a new exception naming the class is thrown instead.
      NoSuchFieldException last = null;

      for (String name : names) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException e) {
            last = e;
         }
      }

      throw last == null ? new NoSuchFieldException(type.getName()) : last;
   }
}
