/*
 * Sets NewTechnique to NewShadowStyle and syncs the player variables at each login, whatever
 * technique the player has.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct")
public final class TechniqueNameProcedure {
    private TechniqueNameProcedure() {}

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        execute(event.getEntity());
    }

    /**
     * Entities without the player-variables capability are skipped silently by ifPresent.
     */
    public static void execute(Entity entity) {
        if (entity == null) return;
        entity.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(vars -> {
            vars.NewTechnique = "NewShadowStyle";
            vars.syncPlayerVariables(entity);
        });
    }
}
