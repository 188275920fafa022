/*
 * Names the six ability slots by running one cursedfate addon command as the entity for each slot.
 * Each command sets that slot's displayed name and passes a number before the name, which is 3 for
 * the first five slots and 0 for Maculation.
 */
package com.evtenor.kusakabect.procedures;

import com.evtenor.kusakabect.helpers.CursedFateBridge;

import net.minecraft.world.entity.Entity;

public final class AbiltiesNamesProcedure {
    private AbiltiesNamesProcedure() {
    }

    public static void execute(Entity entity) {
        if (entity == null) {
            return;
        }
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility1 @s 3 Batto Sword Drawing");
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility2 @s 3 New Shadow Style Dash");
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility3 @s 3 Evening Moon Sword Drawing");
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility4 @s 3 Hazy Moon");
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility5 @s 3 New Shadow");
        CursedFateBridge.run(entity, "/cursedfate Addon SetAbility6 @s 0 Maculation");
    }
}
