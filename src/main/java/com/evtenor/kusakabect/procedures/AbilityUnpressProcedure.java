/*
 * Clears the per-press latch that Ability5Procedure and Ability6Procedure set, so the next press
 * is accepted again.
 */
package com.evtenor.kusakabect.procedures;

import net.minecraft.world.entity.Entity;

public final class AbilityUnpressProcedure {
    private AbilityUnpressProcedure() {
    }

    public static void execute(Entity entity) {
        if (entity == null) {
            return;
        }
        entity.getPersistentData().m_128379_("kusakabeSimpleCheck", false);
    }
}
