/*
 * Keeps the per-player variables and the runtime state consistent across login, logout, death and
 * dimension moves, on the server side only. Login reloads the technique from Cursed Fate and
 * resets the katana and automatic-programming flags. Logout, death and dimension travel clear the
 * runtime state and stop maculation music, but only death also resets the flags. A completed
 * dimension change just resyncs the variables.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeMaculationMusicHelper;
import com.evtenor.kusakabect.helpers.KusakabeRuntimeState;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class OnPlayerJoinProcedure {
    private OnPlayerJoinProcedure() {}

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.NewTechnique = "NewShadowStyle";
            vars.CursedfateTechnique = CursedFateBridge.readString(player, "Technique");
            // The texture override follows whether the stored Cursed Fate technique is
            // NewShadowStyle.
            vars.TextureOveride = "NewShadowStyle".equals(vars.CursedfateTechnique);
            vars.KatanaDrawn = false;
            vars.AutomaticProgramming = false;
            vars.syncPlayerVariables(player);
        });
        // Ability names are refreshed at login only for Kusakabe players.
        if (CursedFateBridge.isKusakabe(player)) AbiltiesNamesProcedure.execute(player);
    }

    /**
     * Logout and travel clear runtime state but keep KatanaDrawn and AutomaticProgramming; death
     * also resets them.
     */
    @SubscribeEvent public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) { cleanupRuntimeState(event.getEntity(), false); }
    @SubscribeEvent public static void onPlayerDeath(LivingDeathEvent event) { if (event.getEntity() instanceof Player player) cleanupRuntimeState(player, true); }
    @SubscribeEvent public static void onDimensionTravel(EntityTravelToDimensionEvent event) { if (event.getEntity() instanceof Player player) cleanupRuntimeState(player, false); }

    @SubscribeEvent
    public static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.syncPlayerVariables(player);
        });
    }

    private static void cleanupRuntimeState(Player player, boolean resetKatana) {
        if (player == null || player.m_9236_().m_5776_()) return;
        // When no runtime state is recorded, the maculation music is still stopped at the player's
        // position.
        if (KusakabeRuntimeState.hasAnyState(player)) {
            KusakabeRuntimeState.clearAll(player);
        } else {
            KusakabeMaculationMusicHelper.stop(player.m_9236_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
        }
        // Server players also get a direct per-player music stop, whichever branch ran above.
        if (player instanceof ServerPlayer serverPlayer) KusakabeMaculationMusicHelper.stopForPlayer(serverPlayer);
        if (resetKatana) {
            player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
                vars.KatanaDrawn = false;
                vars.AutomaticProgramming = false;
                vars.syncPlayerVariables(player);
            });
        }
    }
}
