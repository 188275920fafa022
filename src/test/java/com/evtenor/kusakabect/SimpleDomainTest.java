/*
 * Checks the mastered Simple Domain (14) for casters placed by CombatSteps at x 5000 to 6400. Each
 * test presses slots, advances ticks and reads cursedfate variables, effects, Photon FX requests
 * and sent messages. shell builds a domain entity with four shell blocks; the vow-4 test and the
 * plain-player test both push a player toward that wall from the same start and compare where each
 * ends up.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.CombatSteps.*;
import static com.evtenor.kusakabect.TestGame.press;
import static com.evtenor.kusakabect.TestGame.cf;
import static org.junit.jupiter.api.Assertions.*;

import com.evtenor.kusakabect.network.KusakabeClearPhotonFxMessage;
import com.lowdragmc.photon.Photon;

import cursedfate.entity.DomainExpansionEntityEntity;
import cursedfate.entity.VFXSimpledomainEntity;
import cursedfate.init.CursedfateModBlocks;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** Mastered Simple Domain and binding vow 4. */
class SimpleDomainTest {
    @Test
    void masteredSimpleDomainOpensSuppressesCeRegenAndCloses() {
        ServerPlayer p = caster(5000, 14);
        ServerPlayer near = at(TestGame.player(), 5002);
        // near starts low, 10 of 100, so any regeneration would show; while the domain is up it
        // stays at most 11.
        TestGame.HOST.run(() -> { cf(near).CursedEnegry = 10; cf(near).CursedEnegryMax = 100; });
        press(p, 1);
        tick(20);
        // Twenty ticks after the press, the cast has cost 50 of the 1000 CE and slot 1's cooldown
        // reads 81.
        assertEquals(950, get(() -> cf(p).CursedEnegry), 1e-6);
        assertEquals(81, get(() -> cf(p).abilitycooldown1), 1e-6);
        assertTrue(get(() -> cf(p).SimpleDomain));
        assertTrue(fxOn("photon:simpledomainkusakabe", p));
        assertTrue(hasEffect(near, "cursedfate:stop_cursed_energy_regen"));
        assertTrue(get(() -> cf(near).CursedEnegry) <= 11);
        // Forty-one ticks later, 61 after the press, the domain is closed, a clear-FX message has
        // been sent, and from then on near regains more than 5 CE in 20 ticks.
        tick(41);
        assertFalse(get(() -> cf(p).SimpleDomain));
        assertTrue(p.f_8906_.messages.stream().anyMatch(m -> m instanceof KusakabeClearPhotonFxMessage));
        double ce = get(() -> cf(near).CursedEnegry);
        tick(20);
        assertTrue(get(() -> cf(near).CursedEnegry) > ce + 5);
    }

    @Test
    void crouchRootsAtAFixedAnchorAndFlowLastsLonger() {
        ServerPlayer crouch = caster(5200, 14), flow = caster(5400, 14);
        TestGame.HOST.run(() -> { crouch.m_20260_(true); cf(flow).Flow = true; });
        press(crouch, 1);
        press(flow, 1);
        tick(1);
        // crouch is pushed along +x yet stays at 5200 under movement_stun, with its crouch FX
        // attached to an entity marked kusakabeDomainFxAnchor.
        TestGame.HOST.run(() -> crouch.m_20334_(1, 0, 0));
        tick(5);
        assertEquals(5200, get(crouch::m_20185_), 1e-6);
        assertTrue(hasEffect(crouch, "cursedfate:movement_stun"));
        assertTrue(Photon.REQUESTS.stream().anyMatch(r -> r.fx().toString().equals("photon:simpledomaincrouch")
                && r.entity() != null && r.entity().getPersistentData().m_128471_("kusakabeDomainFxAnchor")));
        // At 100 ticks in all, crouch's domain has closed while flow's is still open, and flow's
        // closes within 21 more ticks.
        tick(94);
        assertFalse(get(() -> cf(crouch).SimpleDomain));
        assertTrue(get(() -> cf(flow).SimpleDomain));
        tick(21);
        assertFalse(get(() -> cf(flow).SimpleDomain));
    }

    @Test
    void secondCastWhileUpAndCastInBurnoutAreIgnored() {
        ServerPlayer p = caster(5600, 14, 14, 118);
        press(p, 1);
        tick(4);
        // A press of slot 2 while slot 1's domain is up changes nothing: CE stays at 950, cooldown
        // 2 stays 0 and AbilityToCast is reset to 0.
        press(p, 2);
        tick(1);
        assertEquals(950, get(() -> cf(p).CursedEnegry), 1e-6);
        assertEquals(0, get(() -> cf(p).abilitycooldown2), 1e-6);
        assertEquals(0, get(() -> cf(p).AbilityToCast), 1e-6);
        tick(60);
        // Two presses of 118, twelve ticks apart, end 22 ticks later in burnout without
        // ability_disable; a slot-2 press during burnout then costs no CE and opens no domain.
        press(p, 3);
        tick(12);
        press(p, 3);
        tick(22);
        assertTrue(hasEffect(p, "cursedfate:burnout"));
        assertFalse(hasEffect(p, "cursedfate:ability_disable"));
        double ce = get(() -> cf(p).CursedEnegry);
        press(p, 2);
        tick(1);
        assertEquals(ce, get(() -> cf(p).CursedEnegry), 1e-6);
        assertFalse(get(() -> cf(p).SimpleDomain));
    }

    @Test
    void complexDomainVowPassesTheShellThenCollidesInside() {
        ServerPlayer p = caster(6000, 14);
        // The vow is set before the cast, so the domain opened below carries vow 4.
        TestGame.HOST.run(() -> cf(p).CurrentBindingVow = 4);
        press(p, 1);
        tick(1);
        assertTrue(get(() -> cf(p).SimpleDomain));
        double cx = shell(6000 - 28);
        // The centre is 5972.5, and the wall spans roughly centre + 25.5 to + 28.5; from centre +
        // 28.6, moving along -x, the player passes in to below + 26, and pushed back along +x it
        // stays below + 27.
        TestGame.HOST.run(() -> { p.m_6021_(cx + 28.6, 64, 0.5); p.m_20334_(-0.5, 0, 0); });
        tick(30);
        assertTrue(get(p::m_20185_) < cx + 26);
        TestGame.HOST.run(() -> p.m_20334_(1.0, 0, 0));
        tick(15);
        assertTrue(get(p::m_20185_) < cx + 27);
    }

    /** A live domain centred at (x, 64, 0) with shell blocks on its +x side; returns the centre's x. */
    private static double shell(int x) {
        return TestGame.HOST.run(() -> {
            var level = TestGame.HOST.server.m_129783_();
            level.m_7967_(new DomainExpansionEntityEntity(level, x + 0.5, 64, 0.5));
            // Offsets 26 and 27 on y 65 and 27 and 28 on y 64 give a stepped wall in the z = 0
            // column, all on the +x side of the centre.
            for (int[] o : new int[][] {{26, 65}, {27, 65}, {27, 64}, {28, 64}})
                level.m_46597_(new BlockPos(x + o[0], o[1], 0), CursedfateModBlocks.DOMAIN_EXPANSION_BLOCK.m_49966_());
            // The returned value equals the entity's own x, so callers measure positions from the
            // domain centre.
            return x + 0.5;
        });
    }

    @Test
    void nonNewShadowStylePlayerKeepsCursedfatesDomainAndWall() {
        ServerPlayer p = at(TestGame.player(), 6400, 14);
        press(p, 1);
        tick(1);
        // A plain player casting 14 keeps all 1000 CE, gets cooldown 200, and has a
        // VFXSimpledomainEntity nearby whose m_20202_() is p.
        assertEquals(1000, get(() -> cf(p).CursedEnegry), 1e-6);
        assertEquals(200, get(() -> cf(p).abilitycooldown1), 1e-6);
        assertTrue(get(() -> cf(p).SimpleDomain));
        assertFalse(get(() -> p.m_9236_().m_6443_(VFXSimpledomainEntity.class, new AABB(6390, 54, -10, 6410, 74, 10), e -> e.m_20202_() == p)).isEmpty());
        double cx = shell(6400 - 28);
        TestGame.HOST.run(() -> { p.m_6021_(cx + 28.6, 64, 0.5); p.m_20334_(-0.5, 0, 0); });
        // From the same start the plain player stays beyond centre + 27 and does not get through
        // the wall.
        tick(30);
        assertTrue(get(p::m_20185_) > cx + 27);
    }
}
