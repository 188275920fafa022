/*
 * Decides whether an entity holds a sword-like item in the main hand and, for players, whether the
 * KatanaDrawn flag in their capability is set. isSwordLike accepts SwordItem instances outright
 * and otherwise matches substrings of the item's registry path, and hasDrawnMainHandSword requires
 * both checks to pass.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.network.KusakabeModVariables;

import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;

public final class KusakabeWeaponHelper {
    /**
     * Substrings tried only for items in the cursedfate namespace, after the generic word check
     * has failed.
     */
    private static final String[] CURSED_FATE_WEAPON_KEYS = {
        "inverted_spearof_heaven",
        "split_soul_katana",
        "mutual_love_katana",
        "slaughter_demon",
        "jet_black_blade",
        "nanamis_cleaver",
        "dragon_bone",
        "naginata",
        "hiten",
        "kamutoke"
    };

    private KusakabeWeaponHelper() {
    }

    public static boolean hasMainHandSword(Entity entity) {
        return entity instanceof LivingEntity living && isSwordLike(living.m_21205_());
    }

    public static boolean hasDrawnMainHandSword(Entity entity) {
        return hasMainHandSword(entity) && isKatanaDrawn(entity);
    }

    /**
     * Non-players always count as drawn, and a player without the capability counts as not drawn.
     */
    public static boolean isKatanaDrawn(Entity entity) {
        if (entity instanceof Player player) {
            return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.KatanaDrawn)
                .orElse(false);
        }
        return true;
    }

    public static boolean isSwordLike(ItemStack stack) {
        // Empty stacks are rejected before any registry lookup.
        if (stack.m_41619_()) {
            return false;
        }
        if (stack.m_41720_() instanceof SwordItem) {
            return true;
        }

        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
        if (key == null) {
            return false;
        }

        String namespace = key.m_135827_();
        // Lowercased with Locale.ROOT so matching does not vary with the default locale; for
        // example, a path greatsword_iron contains sword and passes in any namespace.
        String path = key.m_135815_().toLowerCase(Locale.ROOT);
        if (path.contains("sword") || path.contains("katana") || path.contains("blade") || path.contains("cleaver")) {
            return true;
        }
        if (!"cursedfate".equals(namespace)) {
            return false;
        }
        // Uses substring matching rather than equality, so a path such as hiten_awakened also
        // matches hiten.
        for (String weaponKey : CURSED_FATE_WEAPON_KEYS) {
            if (path.contains(weaponKey)) {
                return true;
            }
        }
        return false;
    }
}
