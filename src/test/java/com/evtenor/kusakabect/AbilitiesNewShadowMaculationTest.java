/*
 * Tests abilities 117 and 118 on slots 5 and 6: New Shadow's cooldown bypass and resets, Automatic
 * Programming inside Maculation, and Maculation's music, CE drain and burnout. caster gives each
 * player its own spot from the shared PLACE counter, sets Output 100 so costs are charged in full,
 * and binds slots 1-6 to 113-118. num reads any cursedfate variable by name, so loops can build
 * names such as abilitycooldown9. lastBar and sounds report what the player was last shown and
 * which sound packets reached it, in order.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.TestGame.HOST;
import static com.evtenor.kusakabect.TestGame.cf;
import static com.evtenor.kusakabect.TestGame.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cursedfate.init.CursedfateModMobEffects;
import cursedfate.network.CursedfateModVariables.PlayerVariables;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.RegistryObject;

import org.junit.jupiter.api.Test;

class AbilitiesNewShadowMaculationTest {
    /**
     * Drives the 300-block spacing. incrementAndGet gives every caster a new spot, even across
     * tests.
     */
    static final AtomicInteger PLACE = new AtomicInteger();

    /** A Kusakabe player alone at a fresh spot, with CE, Output 100 (full costs) and slot n bound to 112+n for n=1..6. */
    static ServerPlayer caster(double ce) {
        ServerPlayer p = TestGame.kusakabe();
        HOST.run(() -> {
            // The first caster stands at x=5300, the next at 5600, and so on.
            p.m_6021_(5000 + 300 * PLACE.incrementAndGet(), 64, -7300);
            PlayerVariables v = cf(p);
            v.CursedEnegry = ce;
            v.Output = 100;
            // n=1 binds 113.0 and n=6 binds 118.0.
            for (int n = 1; n <= 6; n++) v.setValue("AbilityNum" + n, 112.0 + n);
        });
        return p;
    }

    static double num(ServerPlayer p, String field) {
        return HOST.run(() -> cf(p).getNumber(field));
    }

    static String lastBar(ServerPlayer p) {
        // Returns an empty string when nothing was shown, so assertEquals reports a mismatch
        // rather than throwing.
        return p.actionBar.isEmpty() ? "" : p.actionBar.get(p.actionBar.size() - 1);
    }

    static boolean has(ServerPlayer p, RegistryObject<MobEffect> effect) {
        return HOST.run(() -> p.m_21023_(effect.get()));
    }

    static List<String> sounds(ServerPlayer p) {
        // Keeps only sound packets, as "play <sound>" or "stop <name>", in the order sent. Every
        // other packet maps to "" and is filtered out.
        return p.f_8906_.sent.stream().map(pk -> pk instanceof ClientboundSoundPacket s ? "play " + s.sound().m_203334_().m_11660_()
                : pk instanceof ClientboundStopSoundPacket s ? "stop " + s.name() : "").filter(t -> !t.isEmpty()).toList();
    }

    @Test
    void newShadowMakesTheNextCastFreeThroughItsRunningCooldown() {
        ServerPlayer p = caster(1000);
        press(p, 5);
        HOST.tick(1);
        assertEquals("My next move ignores cooldown.", lastBar(p));
        // New Shadow at 1000 CE spends 200, leaving 800, and sets a 15 s (300 tick) cooldown at
        // once.
        assertEquals(800, num(p, "CursedEnegry"), 1e-6);
        assertEquals(15 * 20, num(p, "abilitycooldown5"));
        HOST.tick(1);
        // A running dash cooldown that the bypass must step over.
        HOST.run(() -> cf(p).abilitycooldown2 = 100);
        press(p, 2);
        HOST.tick(6);
        assertEquals("Now's the time to Slash!", lastBar(p));
        // The dash cost nothing and left no cooldown, because the bypass covered it.
        assertEquals(800, num(p, "CursedEnegry"), 1e-6);
        assertEquals(0, num(p, "abilitycooldown2"));
    }

    @Test
    void newShadowBypassClearsTheRunningCooldownOfEveryKeyAndItsPairedSlot() {
        ServerPlayer p = caster(1000);
        press(p, 5);
        HOST.tick(1);
        // Keys 0 to 7. Key 0 is the use key, which casts selectedslottoactivate, set to slot 3
        // here.
        for (int key = 0; key <= 7; key++) {
            int slot = key == 0 ? 3 : key;
            HOST.run(() -> {
                PlayerVariables v = cf(p);
                // AbilityToCast is reset each round so the assert reads only this key's cast.
                v.AbilityToCast = 0;
                v.selectedslottoactivate = slot;
                // The slot gets 113 + slot % 6 and its paired slot, slot+7, gets the next ability.
                // For example, slot 3 gets 116 and slot 10 gets 117.
                v.setValue("AbilityNum" + slot, 113.0 + slot % 6);
                v.setValue("AbilityNum" + (slot + 7), 113.0 + (slot + 1) % 6);
                // Both cooldowns are running at 200, so the press must clear both.
                v.setValue("abilitycooldown" + slot, 200.0);
                v.setValue("abilitycooldown" + (slot + 7), 200.0);
            });
            press(p, key);
            assertEquals(113.0 + slot % 6, num(p, "AbilityToCast"), "key " + key);
            assertEquals(0, num(p, "abilitycooldown" + slot));
            assertEquals(0, num(p, "abilitycooldown" + (slot + 7)));
        }
    }

    @Test
    void keyPressedWhileItsCooldownRunsIsRefusedWithoutNewShadowOrForOtherAbilities() {
        // plain never used New Shadow. shadow did, but binds slot 1 to ability 14 and its selected
        // slot 9 to 114.
        ServerPlayer plain = caster(1000), shadow = caster(1000);
        press(shadow, 5);
        HOST.tick(1);
        HOST.run(() -> {
            cf(plain).abilitycooldown1 = 200;
            cf(shadow).AbilityNum1 = 14;
            cf(shadow).abilitycooldown1 = 200;
            cf(shadow).selectedslottoactivate = 9;
            cf(shadow).AbilityNum9 = 114;
            cf(shadow).abilitycooldown9 = 200;
        });
        press(plain, 1);
        press(shadow, 1);
        press(shadow, 0);
        // No cast started for either player, and every running cooldown stayed at 200.
        assertEquals(0, num(plain, "AbilityToCast"));
        assertEquals(0, num(shadow, "AbilityToCast"));
        assertEquals(200, num(plain, "abilitycooldown1"));
        assertEquals(200, num(shadow, "abilitycooldown1"));
        assertEquals(200, num(shadow, "abilitycooldown9"));
    }

    @Test
    void chantAndFlowNewShadowResetsTheCooldownsOf113To116() {
        ServerPlayer p = caster(1000);
        HOST.run(() -> {
            // Chant and Flow together switch New Shadow to resetting the cooldowns of slots 1-4.
            cf(p).Chant = cf(p).Flow = true;
            for (int n = 1; n <= 4; n++) cf(p).setValue("abilitycooldown" + n, 200.0);
        });
        press(p, 5);
        HOST.tick(1);
        assertEquals("I'm feeling rejuvenated...", lastBar(p));
        // This form spends 300 CE (1000 down to 700) and sets a 20 s (400 tick) cooldown.
        assertEquals(700, num(p, "CursedEnegry"), 1e-6);
        for (int n = 1; n <= 4; n++) assertEquals(0, num(p, "abilitycooldown" + n));
        assertEquals(20 * 20, num(p, "abilitycooldown5"));
    }

    @Test
    void newShadowWithoutEnoughCeOnlySetsAShortCooldown() {
        ServerPlayer p = caster(100);
        HOST.run(() -> cf(p).abilitycooldown2 = 100);
        press(p, 5);
        HOST.tick(1);
        assertEquals("Not enough Cursed Energy.", lastBar(p));
        // With only 100 CE, the refusal sets a 3 s (60 tick) cooldown and grants no bypass, so the
        // dash below, still cooling down, is refused.
        assertEquals(3 * 20, num(p, "abilitycooldown5"));
        press(p, 2);
        assertEquals(0, num(p, "AbilityToCast"));
    }

    /** Opens Maculation from the key press and lets its delayed cast land. */
    static void maculation(ServerPlayer p) {
        press(p, 6);
        HOST.tick(12);
    }

    @Test
    void automaticProgrammingTogglesAutoSlashesDrainsCeAndReleases() {
        ServerPlayer p = caster(3000);
        // A stand 3 blocks along x for the automatic slashes to hit.
        ArmorStand stand = HOST.armorStand(p.m_20185_() + 3, p.m_20186_(), p.m_20189_());
        maculation(p);
        // Crouching while pressing slot 5 inside Maculation toggles Automatic Programming rather
        // than casting New Shadow. The crouch is undone right after.
        HOST.run(() -> p.m_20260_(true));
        press(p, 5);
        HOST.tick(1);
        HOST.run(() -> p.m_20260_(false));
        assertEquals("Automatic Programming, engaged.", lastBar(p));
        assertEquals(0, num(p, "abilitycooldown5"));
        double ce = num(p, "CursedEnegry");
        HOST.tick(20);
        assertTrue(HOST.run(stand::m_21223_) < 20);
        // Over 20 ticks CE fell by 50 and then by 35 more.
        assertEquals(ce - 50 - 35, num(p, "CursedEnegry"), 1e-6);
        press(p, 5);
        HOST.tick(1);
        assertEquals("Automatic Programming, released.", lastBar(p));
        // Releasing it starts the 15 s (300 tick) cooldown.
        assertEquals(15 * 20, num(p, "abilitycooldown5"));
        ArmorStand fresh = HOST.armorStand(p.m_20185_() - 3, p.m_20186_(), p.m_20189_());
        HOST.tick(6);
        // A new stand on the other side stays at 20, because the slashing has stopped.
        assertEquals(20, HOST.run(fresh::m_21223_));
    }

    @Test
    void automaticProgrammingEndsWhenCeRunsOutOrTheCasterLeavesMaculation() {
        // poor has 60 CE and never opens Maculation. away opens it and is later moved 40 blocks
        // off.
        ServerPlayer poor = caster(60), away = caster(3000);
        HOST.armorStand(away.m_20185_() + 3, away.m_20186_(), away.m_20189_());
        maculation(away);
        for (ServerPlayer p : List.of(poor, away)) {
            HOST.run(() -> p.m_20260_(true));
            press(p, 5);
        }
        HOST.tick(45);
        HOST.run(() -> away.m_6021_(away.m_20185_() + 40, away.m_20186_(), away.m_20189_()));
        HOST.tick(3);
        // Both lose the kusakabeAutomaticProgramming flag.
        for (ServerPlayer p : List.of(poor, away)) assertFalse(HOST.run(() -> p.getPersistentData().m_128471_("kusakabeAutomaticProgramming")));
        assertEquals("Automatic Programming, released.", lastBar(poor));
        // Both release cooldowns read above 280 of 300, so each release came within the last 20
        // ticks.
        for (ServerPlayer p : List.of(poor, away)) assertTrue(num(p, "abilitycooldown5") > 14 * 20);
    }

    @Test
    void maculationCastsPlaysMusicForPlayersNearbyDrainsCeAndEndsInBurnout() {
        ServerPlayer p = caster(1000), near = TestGame.player();
        // near stands 10 blocks away to show that other players also get the music.
        HOST.run(() -> near.m_6021_(p.m_20185_() + 10, p.m_20186_(), p.m_20189_()));
        press(p, 6);
        HOST.tick(1);
        // The cast takes half of the 1000 CE, and no cooldown is set while it is active.
        assertEquals(500, num(p, "CursedEnegry"), 1e-6);
        assertEquals(0, num(p, "abilitycooldown6"));
        HOST.tick(11);
        for (ServerPlayer listener : List.of(p, near)) {
            List<String> heard = sounds(listener);
            // Nine packets per listener: eight stops of cursedfate sounds, then the music play.
            assertEquals(9, heard.size(), heard.toString());
            assertTrue(heard.subList(0, 8).stream().allMatch(t -> t.startsWith("stop cursedfate:")));
            assertEquals("play kusakabe_ct:maculation_music", heard.get(8));
        }
        assertTrue(HOST.run(() -> cf(p).SimpleDomain));
        assertTrue(has(p, CursedfateModMobEffects.STOP_CURSED_ENERGY_REGEN));
        HOST.run(() -> cf(p).CursedEnegry += 100);
        HOST.tick(20);
        assertEquals(500 - 35 - 35, num(p, "CursedEnegry"), 1e-6);
        // Dropping CE to 10 ends Maculation. The music stop becomes each listener's tenth packet,
        // the domain closes, and burnout plus ability disable follow.
        HOST.run(() -> cf(p).CursedEnegry = 10);
        HOST.tick(20);
        assertEquals("Not enough Cursed Energy.", lastBar(p));
        for (ServerPlayer listener : List.of(p, near)) assertEquals("stop kusakabe_ct:maculation_music", sounds(listener).get(9));
        assertFalse(HOST.run(() -> cf(p).SimpleDomain));
        assertTrue(has(p, CursedfateModMobEffects.BURNOUT));
        assertTrue(has(p, CursedfateModMobEffects.ABILITY_DISABLE));
    }

    @Test
    void maculationPressWithoutCeWhilePendingAirborneBlockedOrActive() {
        // poor lacks CE, p is made airborne, and blocked gets technique disable after its press.
        ServerPlayer poor = caster(100), p = caster(1000), blocked = caster(1000);
        HOST.run(() -> p.m_6853_(false));
        for (ServerPlayer c : List.of(poor, p, blocked)) press(c, 6);
        HOST.tick(3);
        assertTrue(HOST.run(() -> p.m_20184_().f_82480_) < -0.3);
        // A second press while the first cast is still pending.
        press(p, 6);
        HOST.run(() -> blocked.m_7292_(new MobEffectInstance(CursedfateModMobEffects.TECHNIQUE_DISABLE.get(), 40, 0)));
        HOST.tick(12);
        press(p, 6); // still retrying in mid-air: refused, the first cast keeps its CE
        HOST.tick(8);
        assertEquals("Not enough Cursed Energy.", lastBar(poor));
        assertTrue(sounds(poor).isEmpty() && sounds(blocked).isEmpty());
        // blocked still paid 500, although it got no sound packets.
        assertEquals(500, num(blocked, "CursedEnegry"), 1e-6);
        // p paid only once. The tolerance of 35 allows for one drain step.
        assertEquals(500, num(p, "CursedEnegry"), 35);
        assertEquals(9, sounds(p).size());
        // A press while Maculation is active ends it, with a stop packet and burnout.
        press(p, 6);
        HOST.tick(1);
        assertEquals("stop kusakabe_ct:maculation_music", sounds(p).get(9));
        assertTrue(has(p, CursedfateModMobEffects.BURNOUT));
    }
}
