/*
 * Drives the four NewShadowStyle sword abilities from key press to result on the test host. Each
 * test builds a caster with caster(x), presses a slot with press, lets the game tick, and reads
 * the outcome back through read, health, heard and the Photon helpers. All of these go through
 * TestGame.HOST.run. Every test puts its caster at a different x, at least 500 apart, so
 * photonNear's 3-block window never matches another test's effects. Besides the successful casts
 * it checks the refusals: no sword, too little CE, a running cooldown, no Simple Domain, and the
 * ability_disable effect.
 */
package com.evtenor.kusakabect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenor.kusakabect.network.KusakabeBattoDrawFxMessage;
import com.evtenor.kusakabect.network.KusakabeEveningMoonFxMessage;
import com.lowdragmc.photon.Photon;


import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Abilities 113-116 started from cursedfate's key presses, and their error paths. */
class AbilitiesBattoToHazyTest {
    /**
     * One shared sword instance. caster puts a fresh stack of it in the main hand, and the refusal
     * test swaps it for an empty stack and back again to reach the energy check.
     */
    private static final Item SWORD = new SwordItem(5, new Item.Properties());

    /** A NewShadowStyle player at (x, 64, 0) facing +Z, sword in hand, 1000 CE; slots 1-4 hold 113-116, slot 5 Simple Domain (14). */
    private static ServerPlayer caster(int x) {
        ServerPlayer p = TestGame.kusakabe();
        // Position, held item and cursedfate variables are all set inside one HOST.run, so they
        // are in place before any key is pressed.
        TestGame.HOST.run(() -> {
            p.m_7678_(x, 64, 0, 0, 0);
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
            var v = TestGame.cf(p);
            // Slots 1-5 match press(p, 1..5), so each test picks its ability by slot number alone.
            v.AbilityNum1 = 113; v.AbilityNum2 = 114; v.AbilityNum3 = 115; v.AbilityNum4 = 116; v.AbilityNum5 = 14;
            // 1000 CE covers every successful cast here. The energy refusal test lowers it to 10
            // itself.
            v.CursedEnegry = 1000;
        });
        return p;
    }

    /** Presses cursedfate's ability key N (1-5; 0 = combat type 2 use key) as the client's key handler would, then lets the game run. */
    private static void press(ServerPlayer p, int slot, int ticks) {
        TestGame.press(p, slot);
        // The tick count is the test's only wait, so it decides which stage of a timed ability is
        // seen. For example, the dash test presses with 1 tick so that the launch has not started
        // yet.
        TestGame.HOST.tick(ticks);
    }

    private static float health(net.minecraft.world.entity.LivingEntity e) {
        // The read goes through HOST.run, like read, so it sees the state left by the ticks
        // already run.
        return TestGame.HOST.run(e::m_21223_);
    }

    private static <T> T read(java.util.concurrent.Callable<T> c) {
        return TestGame.HOST.run(c);
    }

    private static boolean heard(ServerPlayer p, String sound) {
        // True once any sound in p.heard has a registry key whose m_135815_ equals the bare name
        // given, such as "item.trident.hit", with no namespace.
        return read(() -> p.heard.stream().anyMatch(s -> ForgeRegistries.SOUND_EVENTS.getKey(s).m_135815_().equals(sound)));
    }

    private static boolean photon(String fx, Entity on) {
        // Matches a Photon request by fx id and by the very entity it was attached to, compared
        // with ==.
        return read(() -> Photon.REQUESTS.stream().anyMatch(r -> r.fx().equals(new ResourceLocation(fx)) && r.entity() == on));
    }

    private static boolean photonNear(String fx, double x) {
        // For effects placed in the world rather than on an entity: the request must have no
        // entity and an x within 3 of the one given.
        return read(() -> Photon.REQUESTS.stream().anyMatch(r -> r.fx().equals(new ResourceLocation(fx)) && r.entity() == null && Math.abs(r.x() - x) < 3));
    }

    @Test
    void battoSlashHitsTheStandInFrontAndNotTheOneBehind() {
        ServerPlayer p = caster(11000);
        // The caster faces +Z, so the stand at z=3 is ahead and the one at z=-4 is behind.
        ArmorStand front = TestGame.HOST.armorStand(11000, 64, 3), behind = TestGame.HOST.armorStand(11000, 64, -4);
        press(p, 1, 2);
        // 20 is the untouched value for the stands throughout. A hit drops it below.
        assertTrue(health(front) < 20);
        assertEquals(20, health(behind));
        assertEquals(1000 - 15, read(() -> TestGame.cf(p).CursedEnegry), 1e-6); // 50 CE at Output 0 costs 30%
        double cd = read(() -> TestGame.cf(p).abilitycooldown1);
        // Cooldowns count in ticks, so 5 s is 100 ticks. Two ticks after the cast it reads just
        // under 100.
        assertTrue(cd > 90 && cd < 100, "5 s cooldown counting down: " + cd);
        assertTrue(read(() -> p.m_20184_().f_82481_) > 0.5, "slides forward");
        assertTrue(read(() -> front.m_21023_(MobEffects.f_19597_)));
        assertTrue(read(() -> p.f_8906_.messages.stream().anyMatch(m -> m instanceof KusakabeBattoDrawFxMessage)));
        assertTrue(photonNear("photon:slash", 11000));
        assertTrue(heard(p, "entity.player.attack.strong") && heard(p, "item.trident.hit"));
    }

    @Test
    void dashLaunchesAlongTheLookAfterFiveTicksAndOpensTheSlashWindow() {
        ServerPlayer p = caster(12000);
        press(p, 2, 1);
        // One tick after the press the caster has not moved, because the launch is delayed. The 6
        // further ticks below run past it.
        assertEquals(0, read(() -> p.m_20184_().f_82481_), 1e-9);
        TestGame.HOST.tick(6);
        assertTrue(read(() -> p.m_20189_()) > 2, "launched forward");
        assertTrue(read(() -> p.actionBar.contains("Now's the time to Slash!")));
        double cd = read(() -> TestGame.cf(p).abilitycooldown2);
        // 7 s is 140 ticks. Seven ticks after the press the countdown sits a little below 140.
        assertTrue(cd > 120 && cd < 140, "7 s cooldown: " + cd);
        assertTrue(heard(p, "item.trident.riptide_1"));
    }

    @Test
    void flowDashTeleportsBehindTheTargetFacingIt() {
        ServerPlayer p = caster(12500);
        ArmorStand stand = TestGame.HOST.armorStand(12500, 64, 4);
        TestGame.HOST.run(() -> {
            stand.m_146922_(180); // faces the caster
            // Flow turns the dash into a move behind the target rather than a straight launch.
            TestGame.cf(p).Flow = true;
        });
        press(p, 2, 7);
        // The stand is at z=4, so ending near z=5.45 puts the caster about 1.45 past it, turned
        // back at -180.
        assertEquals(5.45, read(() -> p.m_20189_()), 0.2);
        assertEquals(-180, read(() -> p.m_146908_()), 1);
        assertTrue(read(() -> p.actionBar.contains("Now's the time to Slash!")));
    }

    @Test
    void eveningMoonStrikesEveryTargetInsideTheSimpleDomain() {
        ServerPlayer p = caster(13000);
        // The stand at x+2 lies inside the domain radius of 4, and the one at x+9 lies outside it.
        ArmorStand inside = TestGame.HOST.armorStand(13002, 64, 0), outside = TestGame.HOST.armorStand(13009, 64, 0);
        press(p, 5, 2); // Mastered Simple Domain (ability 14), radius 4
        press(p, 3, 3);
        // A snapshot after the first waves, so the later check proves that damage keeps coming.
        float early = health(inside);
        TestGame.HOST.tick(15);
        assertTrue(health(inside) < early && early < 20, "wave after wave");
        assertEquals(20, health(outside));
        assertTrue(read(() -> inside.m_21023_(MobEffects.f_19613_)), "stunned");
        double cd = read(() -> TestGame.cf(p).abilitycooldown3);
        // 10 s is 200 ticks. About 18 ticks after the cast the countdown is near 182, within these
        // bounds.
        assertTrue(cd > 170 && cd < 200, "10 s cooldown: " + cd);
        // At least one FX message per wave, so 15 or more shows that the strike repeats.
        assertTrue(read(() -> p.f_8906_.messages.stream().filter(m -> m instanceof KusakabeEveningMoonFxMessage).count()) >= 15);
        assertTrue(heard(p, "entity.player.attack.crit"));
    }

    @Test
    void crouchEveningMoonAfterADashRecastsWiderAndSlidesToTheTarget() {
        ServerPlayer p = caster(13500);
        press(p, 2, 7); // dash: opens the combo window
        // Crouching is set and the position read in one run. The stand is then placed 5 blocks
        // along x from where the dash left the caster.
        Vec3 at = read(() -> {
            p.m_20260_(true); // crouching: a fixed "crouch" domain
            return p.m_20182_();
        });
        ArmorStand stand = TestGame.HOST.armorStand(at.f_82479_ + 5, 64, at.f_82481_);
        // With the caster crouching, slot 5 opens the crouch form of the domain.
        press(p, 5, 2);
        ServerLevel level = (ServerLevel) p.m_9236_();
        // The particle count before the recast. It is compared below to show that the slide added
        // more.
        int dust = read(() -> level.particles.getOrDefault(ParticleTypes.f_123796_, 0));
        press(p, 3, 2);
        double cd = read(() -> TestGame.cf(p).abilitycooldown3);
        // 15 s is 300 ticks. Two ticks after the cast the value is at or just under 300.
        assertTrue(cd > 280 && cd <= 300, "15 s cooldown: " + cd);
        assertTrue(read(() -> p.m_21023_(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation("cursedfate:movement_stun")))), "rooted");
        TestGame.HOST.tick(32);
        float afterFirst = health(stand);
        assertTrue(afterFirst < 20);
        // The crouch-chant effect must be attached to an armor stand, matched by path only.
        assertTrue(read(() -> Photon.REQUESTS.stream().anyMatch(r -> r.fx().m_135815_().equals("simpledomaincrouchchant") && r.entity() instanceof ArmorStand)));
        assertTrue(read(() -> p.m_20280_(stand)) < 4, "slid to the target");
        assertTrue(read(() -> level.particles.get(ParticleTypes.f_123796_)) > dust);
        TestGame.HOST.tick(20);
        assertTrue(health(stand) < afterFirst, "15 more waves");
    }

    @Test
    void eveningMoonInAChantDomainDeflectsHitsAndAfterADashFreesTheDash() {
        // A second player stands 2 blocks in front of the guarding caster to hit it.
        ServerPlayer p = caster(14000), attacker = TestGame.player();
        TestGame.HOST.run(() -> {
            attacker.m_6021_(14000, 64, 2);
            TestGame.cf(p).Chant = true;
        });
        press(p, 2, 7); // dash: its combo window makes the guard rewarding
        press(p, 5, 2); // Simple Domain opened with Chant: "chant" style
        press(p, 3, 2);
        assertTrue(read(() -> p.actionBar.contains("Nothing gets through.")));
        // The hit is dealt through the cursedfate command with 6 damage. The guard must leave p at
        // 20 and hurt the attacker instead.
        TestGame.HOST.command(attacker, 4, "/cursedfate Addon DealDamageInnate " + p.m_6302_() + " " + attacker.m_6302_() + " 6");
        assertEquals(20, health(p));
        assertTrue(health(attacker) < 20, "countered");
        assertTrue(read(() -> p.actionBar.contains("Deflected!")));
        // The dash cooldown from the earlier press still runs here. Clearing it waits until the
        // guard's domain closes.
        assertTrue(read(() -> TestGame.cf(p).abilitycooldown2) > 0);
        TestGame.HOST.tick(60); // the guard's domain ends
        assertEquals(0, read(() -> TestGame.cf(p).abilitycooldown2));
    }

    @Test
    void hazyFeintOpensAFixedDecoyDomainAndResetsTheDash() {
        ServerPlayer p = caster(15000);
        // A preloaded dash cooldown, so that the reset to 0 can be seen.
        TestGame.HOST.run(() -> { TestGame.cf(p).abilitycooldown2 = 100; });
        press(p, 4, 1);
        assertTrue(read(() -> p.actionBar.contains("They took the bait!")));
        assertEquals(0, read(() -> TestGame.cf(p).abilitycooldown2));
        double cd = read(() -> TestGame.cf(p).abilitycooldown4);
        // 12 s is 240 ticks. One tick after the cast it reads just under or at 240.
        assertTrue(cd > 230 && cd <= 240, "12 s cooldown: " + cd);
        // The decoy is found as an armor stand within 3 blocks that carries the
        // kusakabeDomainFxAnchor flag. It is null when none exists.
        ArmorStand anchor = read(() -> p.m_9236_().m_6443_(ArmorStand.class, p.m_20191_().m_82400_(3),
                a -> a.getPersistentData().m_128471_("kusakabeDomainFxAnchor")).stream().findFirst().orElse(null));
        assertTrue(anchor != null && anchor.m_31677_() && photon("photon:simpledomaincrouch", anchor));
        TestGame.HOST.tick(16);
        // 16 ticks later the anchor has removed itself, and the follow-up slash effect is on the
        // caster.
        assertFalse(read(anchor::m_6084_), "the decoy clears itself");
        assertTrue(photon("photon:slash", p));
    }

    @Test
    void chantedHazyMoonDropkicksTheTargetTwice() {
        ServerPlayer p = caster(16000);
        ArmorStand stand = TestGame.HOST.armorStand(16000, 64, 4);
        TestGame.HOST.run(() -> {
            TestGame.cf(p).Chant = true;
            // Slot 4 is selected so that the use key (press 0) casts Hazy Moon.
            TestGame.cf(p).selectedslottoactivate = 4;
        });
        press(p, 0, 6); // combat type 2: the use key casts the selected slot
        float first = health(stand);
        assertTrue(first < 20, "first kick lands");
        assertTrue(read(() -> stand.m_21023_(MobEffects.f_19613_)));
        assertTrue(read(() -> p.actionBar.contains("Their guard is open!")));
        assertTrue(heard(p, "entity.player.attack.knockback"));
        TestGame.HOST.tick(20);
        // The 20 extra ticks give the second kick time to land.
        assertTrue(health(stand) < first, "second kick lands");
        double cd = read(() -> TestGame.cf(p).abilitycooldown4);
        // 16 s is 320 ticks. About 26 ticks after the cast it sits near 294.
        assertTrue(cd > 280 && cd < 320, "16 s cooldown: " + cd);
    }

    @Test
    void battoRefusesWithoutASwordOrEnoughEnergyAndWhileCoolingDown() {
        ServerPlayer p = caster(17000);
        ArmorStand stand = TestGame.HOST.armorStand(17000, 64, 3);
        // An empty main hand triggers the sword check.
        TestGame.HOST.run(() -> p.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_));
        press(p, 1, 2);
        assertTrue(read(() -> p.actionBar.contains("I need a sword.")));
        assertTrue(read(() -> TestGame.cf(p).abilitycooldown1) > 0, "1 s cooldown");
        press(p, 1, 1); // pressed while the cooldown runs: nothing starts
        assertEquals(1, read(() -> p.actionBar.size()));
        // 20 ticks outlast the 1 s refusal cooldown, so the next press is read again.
        TestGame.HOST.tick(20);
        TestGame.HOST.run(() -> {
            p.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(SWORD));
            // 10 CE is below the 15 that the same cast cost in the first test.
            TestGame.cf(p).CursedEnegry = 10;
        });
        press(p, 1, 2);
        assertTrue(read(() -> p.actionBar.contains("Not enough Cursed Energy.")));
        // A refused cast spends nothing and hits nothing.
        assertEquals(10, read(() -> TestGame.cf(p).CursedEnegry));
        assertEquals(20, health(stand));
    }

    @Test
    void eveningMoonNeedsASimpleDomain() {
        ServerPlayer p = caster(18000);
        // Slot 5 was never pressed, so no Simple Domain is open.
        press(p, 3, 2);
        assertTrue(read(() -> p.actionBar.contains("I need my Simple Domain.")));
        assertEquals(1000, read(() -> TestGame.cf(p).CursedEnegry));
    }

    @Test
    void hardAbilityDisableClearsTheCast() {
        ServerPlayer p = caster(19000);
        ArmorStand stand = TestGame.HOST.armorStand(19000, 64, 3);
        // The arguments to MobEffectInstance are 100 ticks of ability_disable at amplifier 0, with
        // its three display flags off.
        TestGame.HOST.run(() -> p.m_7292_(new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(
                new ResourceLocation("cursedfate:ability_disable")), 100, 0, false, false, false)));
        press(p, 1, 2);
        // The pending cast is cleared back to 0 instead of running, so no CE is spent, no cooldown
        // is set and no damage is done.
        assertEquals(0, read(() -> TestGame.cf(p).AbilityToCast));
        assertEquals(1000, read(() -> TestGame.cf(p).CursedEnegry));
        assertEquals(0, read(() -> TestGame.cf(p).abilitycooldown1));
        assertEquals(20, health(stand));
    }
}
