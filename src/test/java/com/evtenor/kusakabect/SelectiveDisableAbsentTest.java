/*
 * Runs only when the system property selectiveDisable is "absent". It checks that
 * SelectiveDisableRules cannot be loaded and that the Innate menu description of 113 still returns
 * Batto's first line for a Kusakabe player.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.TestGame.HOST;
import static com.evtenor.kusakabect.TestGame.cf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import cursedfate.procedures.AbilityReturnDescrisionProcedure;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.condition.EnabledIfSystemProperty;

/** The game starts and the mod's mixins apply when the optional selective-disable mod is absent (its own surefire run). */
@EnabledIfSystemProperty(named = "selectiveDisable", matches = "absent")
class SelectiveDisableAbsentTest {
    @Test
    void hostStartsWithoutTheSelectiveDisableMod() {
        // Class.forName must fail here; if it succeeds, the run had the optional mod on its
        // classpath.
        assertThrows(ClassNotFoundException.class, () -> Class.forName("com.evtenor.selectiveabilitydisable.SelectiveDisableRules"));
        ServerPlayer p = TestGame.kusakabe();
        assertEquals("§7§lBatto §f§lSword Drawing§r: Quick-draw a", HOST.run(() -> {
            cf(p).Menu = "Innate";
            cf(p).AbilityToBind = 113;
            return AbilityReturnDescrisionProcedure.execute(p, 1);
        }));
    }
}
