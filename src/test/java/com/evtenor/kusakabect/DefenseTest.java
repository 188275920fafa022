/*
 * Checks how a Kusakabe player takes hits. A caster from CombatSteps, at x 7000 to 7600, has
 * abilities bound to slots and pressed with press, and a plain player one or two blocks away
 * attacks it with HOST.attack or through an innate-damage command. Outcomes are read from health,
 * action-bar text and motion; health starts at 20, so each expected value is 20 minus the scaled
 * damage.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.CombatSteps.*;
import static com.evtenor.kusakabect.TestGame.press;
import static com.evtenor.kusakabect.TestGame.cf;
import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import org.junit.jupiter.api.Test;

/** Immunity, deflection, damage scaling and knockback for a Kusakabe player being hit. */
class DefenseTest {
    /** The attacker's innate technique hits the target, which then steps back to where it stood. */
    private static void innateHit(ServerPlayer target, ServerPlayer attacker, double amount) {
        // The command runs as the target at permission 4; then the target is put back at x 7400
        // with zero motion, so a hit's push does not carry into the next hit.
        TestGame.HOST.command(target, 4, "/cursedfate Addon DealDamageInnate @s " + attacker.m_6302_() + " " + amount);
        TestGame.HOST.run(() -> { target.m_6021_(7400, 64, 0.5); target.m_20334_(0, 0, 0); });
    }

    @Test
    void hazyDashMakesTheCasterImmune() {
        // Slot 1 holds 116 and slot 2 holds 114; pressing them two ticks apart makes the next
        // attack fail, leaving health at 20.
        ServerPlayer p = caster(7000, 116, 114), attacker = at(TestGame.player(), 7001);
        press(p, 1);
        tick(2);
        press(p, 2);
        tick(1);
        assertFalse(TestGame.HOST.attack(attacker, p));
        assertEquals(20, get(p::m_21223_), 1e-6);
        // Sixteen ticks later the immunity has ended: the same attack lands and takes one point,
        // 20 to 19.
        tick(16);
        assertTrue(TestGame.HOST.attack(attacker, p));
        assertEquals(19, get(p::m_21223_), 1e-6);
    }

    @Test
    void pureGuardDeflectsWithACounterHit() {
        ServerPlayer p = caster(7200, 14, 115), attacker = at(TestGame.player(), 7202);
        TestGame.HOST.run(() -> { cf(p).Chant = true; p.m_21008_(InteractionHand.MAIN_HAND, sword()); });
        press(p, 1);
        tick(3);
        press(p, 2);
        tick(1);
        // The guard message is checked before the attack, which is then refused, leaving the
        // caster unhurt while the attacker takes the counter damage.
        assertTrue(p.actionBar.contains("Nothing gets through."));
        assertFalse(TestGame.HOST.attack(attacker, p));
        assertEquals(20, get(p::m_21223_), 1e-6);
        // 14 x 1.25 (chant) x output scale (Output 100, attack damage 1 + the sword's 3: (12.5 + 4/1.5) / 27.8333)
        assertEquals(20 - 17.5 * (12.5 + 4 / 1.5) / 27.8333, get(attacker::m_21223_), 0.01);
        assertTrue(p.actionBar.contains("Deflected!"));
    }

    @Test
    void innateDamageIsScaledInsideADomainAndUnderAutomaticProgramming() {
        ServerPlayer p = caster(7400, 14, 117), attacker = at(TestGame.player(), 7401);
        // Flow is set before any cast, and the first innate hit of 10 lands unscaled: 20 to 10.
        TestGame.HOST.run(() -> { cf(p).Flow = true; attacker.creative = true; }); // stays put: no target of the auto-slash
        innateHit(p, attacker, 10);
        assertEquals(10, get(p::m_21223_), 1e-4);
        tick(11);
        // After a heal back to 20, pressing slot 1 (14) opens a domain, and the same hit of 10 now
        // takes 6.7, a factor of 0.67.
        TestGame.HOST.run(() -> p.m_21153_(20));
        press(p, 1);
        tick(1);
        innateHit(p, attacker, 10);
        assertEquals(20 - 6.7, get(p::m_21223_), 1e-4);
        // m_20260_ is true only across the press of slot 2 (117); ten ticks later a hit takes
        // 2.68, which is 10 x 0.67 x 0.4, so both reductions multiply.
        TestGame.HOST.run(() -> p.m_20260_(true));
        press(p, 2);
        tick(1);
        TestGame.HOST.run(() -> p.m_20260_(false));
        assertTrue(p.actionBar.contains("Automatic Programming, engaged."));
        tick(10);
        innateHit(p, attacker, 10);
        assertEquals(20 - 6.7 - 2.68, get(p::m_21223_), 1e-4);
    }

    @Test
    void maculationCancelsKnockbackAndScalesHits() {
        ServerPlayer p = caster(7600, 118), attacker = at(TestGame.player(), 7601);
        // Twelve ticks after pressing 118, an attack leaves the caster's m_20184_().m_82556_() at
        // 0 and takes 0.67, while the caster's own hit still moves the attacker.
        press(p, 1);
        tick(12);
        assertTrue(TestGame.HOST.attack(attacker, p));
        assertEquals(0, get(() -> p.m_20184_().m_82556_()), 1e-9);
        assertEquals(20 - 0.67, get(p::m_21223_), 1e-4);
        assertTrue(TestGame.HOST.attack(p, attacker));
        assertTrue(get(() -> attacker.m_20184_().m_82556_()) > 0);
    }
}
