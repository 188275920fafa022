/*
 * Keeps a drawn or sheathed state for a Kusakabe player's main-hand sword through Forge event
 * handlers. A main-hand right-click flips the KatanaDrawn player variable and syncs it. Nothing
 * happens when the off-hand check takes priority, and when the sheathing game rule is off the
 * state is forced to drawn. While the katana is sheathed, attacking an entity or left-clicking a
 * block with the main hand is canceled and an action-bar prompt is shown. Tick markers in
 * persistent data limit both the toggle and the prompt to once per server tick.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.init.KusakabeGameRules;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class KatanaDrawToggleProcedure {
    private KatanaDrawToggleProcedure() {
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        toggleDrawState(event);
    }

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        Player entity = event.getEntity();
        // isSheathedKatana returns false under the level check, so cancellation and the prompt
        // happen only on the side that passes it.
        if (isSheathedKatana(entity)) {
            event.setCanceled(true);
            tellDrawFirst(entity);
        }
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        Player entity = event.getEntity();
        // Only main-hand clicks are blocked, and the event result is set to FAIL as well as being
        // canceled.
        if (event.getHand() == InteractionHand.MAIN_HAND && isSheathedKatana(entity)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            tellDrawFirst(entity);
        }
    }

    /**
     * The event is canceled with CONSUME on both sides before the level check, which stops the
     * item's normal use. Only the side past that check flips the state.
     */
    private static void toggleDrawState(PlayerInteractEvent event) {
        Player entity = event.getEntity();
        if (entity == null || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!CursedFateBridge.isKusakabe(entity) || !KusakabeWeaponHelper.hasMainHandSword(entity)) {
            return;
        }
        if (shouldPrioritizeOffhandFood(entity)) {
            return;
        }
        if (!swordSheathingEnabled(entity)) {
            // With sheathing off, the right-click is canceled with FAIL and the state is pushed to
            // drawn instead of being toggled.
            enforceAlwaysDrawn(entity);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
        if (entity.m_9236_().m_5776_()) {
            return;
        }

        // Toggle at most once per server tick
        long tick = CursedFateBridge.serverTick(entity);
        // Without this marker, a second event in the same tick would flip the state straight back.
        if (entity.getPersistentData().m_128454_("kusakabeKatanaToggleTick") == tick) {
            return;
        }
        entity.getPersistentData().m_128356_("kusakabeKatanaToggleTick", tick);
        // If the player has no capability, nothing is toggled.
        entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.KatanaDrawn = !vars.KatanaDrawn;
            vars.syncPlayerVariables(entity);
        });
    }

    private static boolean isSheathedKatana(Player entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return false;
        }
        if (!CursedFateBridge.isKusakabe(entity) || !KusakabeWeaponHelper.hasMainHandSword(entity)) {
            return false;
        }
        if (!KusakabeGameRules.swordSheathingEnabled(entity.m_9236_())) {
            return false;
        }
        // A player without the capability counts as drawn, so no attack or click is blocked.
        return entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> !vars.KatanaDrawn)
                .orElse(false);
    }

    private static boolean shouldPrioritizeOffhandFood(Player entity) {
        ItemStack offhand = entity.m_21206_();
        return !offhand.m_41619_() && offhand.m_41614_();
    }

    /**
     * When the level check is false, the game rule is read directly. Otherwise the player-variable
     * copy is used, and a missing capability counts as enabled.
     */
    private static boolean swordSheathingEnabled(Player entity) {
        if (!entity.m_9236_().m_5776_()) {
            return KusakabeGameRules.swordSheathingEnabled(entity.m_9236_());
        }
        return entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.SwordSheathingEnabled)
                .orElse(true);
    }

    /**
     * Writes and syncs only when the flag actually changes, and does nothing while sheathing is
     * enabled or the player is not Kusakabe.
     */
    public static void enforceAlwaysDrawn(Player entity) {
        if (entity == null || entity.m_9236_().m_5776_()) {
            return;
        }
        if (!KusakabeGameRules.swordSheathingEnabled(entity.m_9236_()) && CursedFateBridge.isKusakabe(entity)) {
            entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                if (!vars.KatanaDrawn) {
                    vars.KatanaDrawn = true;
                    vars.syncPlayerVariables(entity);
                }
            });
        }
    }

    /**
     * Uses its own marker key, separate from the toggle marker, so an attack and a block click in
     * the same tick show the prompt only once.
     */
    private static void tellDrawFirst(Player entity) {
        long tick = CursedFateBridge.serverTick(entity);
        if (entity.getPersistentData().m_128454_("kusakabeKatanaBlockedUseTick") == tick) {
            return;
        }
        entity.getPersistentData().m_128356_("kusakabeKatanaBlockedUseTick", tick);
        CursedFateBridge.actionbar(entity, "I need to draw my katana.");
    }
}
