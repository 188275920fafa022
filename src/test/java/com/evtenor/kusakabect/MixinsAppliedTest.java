/*
 * Confirms that for a Kusakabe player in the CE menu with slot 1 holding 14, cursedfate's slot-1
 * label procedure returns the Mastered New Shadow Style Simple Domain text on its first call.
 */
package com.evtenor.kusakabect;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cursedfate.procedures.ReturnAbilityMenuDescribsion1Procedure;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;

class MixinsAppliedTest {
    @Test
    void cursedfateMenuLabelIsReplacedForNewShadowStyle() {
        ServerPlayer player = TestGame.kusakabe();
        String label = TestGame.HOST.run(() -> {
            TestGame.cf(player).Menu = "CE";
            TestGame.cf(player).MenuAbilitySlotId1 = 14;
            return ReturnAbilityMenuDescribsion1Procedure.execute(player);
        });
        assertEquals("Mastered New Shadow Style Simple Domain", label);
    }
}
