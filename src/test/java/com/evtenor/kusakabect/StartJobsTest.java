/*
 * Checks start-up registrations, queued server work, the kusakabe player variables through login,
 * logout, death, respawn and dimension change, the SetTechnique command, and per-tick upkeep.
 * placed spreads players apart, and messages and packets are counted from each player's f_8906_
 * record, so most checks compare counts taken before and after an action. giveState sets the STATE
 * key to a future game time so tests can see which events remove it. The j1 to j6 prefixes group
 * the tests by area.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.TestGame.HOST;
import static com.evtenor.kusakabect.TestGame.cf;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evtenor.kusakabect.init.KusakabeGameRules;
import com.evtenor.kusakabect.init.KusakabeModItems;
import com.evtenor.kusakabect.init.KusakabeModSounds;
import com.evtenor.kusakabect.network.KusakabeModVariables;
import com.evtenor.kusakabect.network.KusakabePlayerAnimationMessage;
import com.evtenor.kusakabect.network.KusakabeVariablesSyncMessage;
import cursedfate.init.CursedfateModDamageTypes;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.protocol.game.ClientboundStopSoundPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Bootstrap, player variables, the technique command, login and per-tick upkeep. */
class StartJobsTest {
    /**
     * Each placed player takes the next SPOT number, so players are 40 blocks apart along x.
     */
    private static final AtomicInteger SPOT = new AtomicInteger();
    /**
     * The level and player list are fetched from the shared host server once, when the class
     * loads, and every test uses the same ones.
     */
    private static final ServerLevel LEVEL = HOST.server.m_129783_();
    private static final PlayerList PLAYERS = HOST.server.m_6846_();
    /**
     * The persistent-data key whose removal the logout, death, dimension and technique-change
     * tests check.
     */
    private static final String STATE = "kusakabeBurnoutUntil";

    private static <P extends ServerPlayer> P placed(P p) {
        // The x position is -7000 - 40 * SPOT, for example -7040 for the first player placed and
        // -7080 for the second, at y 64 and z -7000.
        HOST.run(() -> p.f_8906_.m_9774_(-7000 - 40 * SPOT.incrementAndGet(), 64, -7000, 0, 0));
        return p;
    }

    private static KusakabeModVariables.PlayerVariables vars(Entity e) {
        // Returns null when the entity has no kusakabe capability, which the FakePlayer check
        // relies on.
        return e.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
    }

    private static long received(ServerPlayer p, Class<?> type) {
        // Counts the custom messages of one type recorded for this player so far.
        return p.f_8906_.messages.stream().filter(type::isInstance).count();
    }

    private static long syncs(ServerPlayer p) {
        return received(p, KusakabeVariablesSyncMessage.class);
    }

    private static boolean musicStopped(ServerPlayer p) {
        // Scans the raw packets for a stop-sound packet naming maculation_music.
        return p.f_8906_.sent.stream().anyMatch(s -> s instanceof ClientboundStopSoundPacket stop
                && stop.name().equals(new ResourceLocation("kusakabe_ct", "maculation_music")));
    }

    private static void giveState(Entity e) {
        // STATE is set to the level's current game time plus 1000.
        HOST.run(() -> e.getPersistentData().m_128356_(STATE, LEVEL.m_46467_() + 1000));
    }

    @Test
    void j1ModRegistersRuleItemsSoundsMessagesAndRunsQueuedWork() {
        // Sword sheathing defaults to on; the three visual items and two sounds resolve under
        // kusakabe_ct, and message indices 0 to 4 map to these five classes in this order.
        assertTrue(HOST.run(() -> KusakabeGameRules.swordSheathingEnabled(LEVEL)));
        for (String item : List.of("kusakabe_katana_visual", "kusakabe_katana_drawn_visual", "kusakabe_sheathe_empty_visual"))
            assertNotNull(ForgeRegistries.ITEMS.getValue(new ResourceLocation("kusakabe_ct", item)), item);
        assertEquals(KusakabeModItems.KUSAKABE_KATANA_VISUAL.get(), ForgeRegistries.ITEMS.getValue(new ResourceLocation("kusakabe_ct", "kusakabe_katana_visual")));
        for (String sound : List.of("maculation_music", "maculation_voice"))
            assertEquals(new ResourceLocation("kusakabe_ct", sound), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("kusakabe_ct", sound)).m_11660_());
        assertEquals(KusakabeModSounds.MACULATION_VOICE.get(), ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("kusakabe_ct", "maculation_voice")));
        assertEquals(List.of("KusakabePlayerAnimationMessage", "KusakabeVariablesSyncMessage", "KusakabeEveningMoonFxMessage",
                "KusakabeBattoDrawFxMessage", "KusakabeClearPhotonFxMessage"),
                java.util.stream.IntStream.range(0, 5).mapToObj(i -> KusakabeCTMod.PACKET_HANDLER.messageType(i).getSimpleName()).toList());

        // The list is filled on the server thread and read on the test thread.
        List<Long> ran = new CopyOnWriteArrayList<>();
        long start = HOST.run(() -> {
            // Both jobs are queued in one server task at game time start; the delay-0 job records
            // start and the delay-3 job records start + 2, so jobs run in delay order, not queue
            // order.
            KusakabeCTMod.queueServerWork(3, () -> ran.add(LEVEL.m_46467_()));
            KusakabeCTMod.queueServerWork(0, () -> ran.add(LEVEL.m_46467_()));
            return LEVEL.m_46467_();
        });
        // Queued from the test thread, this job never adds -1, so the list holds only the two
        // server-thread entries.
        KusakabeCTMod.queueServerWork(1, () -> ran.add(-1L)); // not the server thread: dropped
        HOST.tick(4);
        assertEquals(List.of(start, start + 2), ran);
    }

    @Test
    void j2VariablesAttachToRealPlayersSaveCopyOnRespawnAndReachTheClient() {
        FakePlayer fake = HOST.run(() -> {
            // A FakePlayer added to the level gets no kusakabe capability, so vars returns null
            // for it.
            FakePlayer f = new FakePlayer(HOST.server, LEVEL, "Machine", UUID.randomUUID());
            LEVEL.m_7967_(f);
            f.m_146870_();
            return f;
        });
        assertNull(vars(fake));

        ServerPlayer first = placed(TestGame.kusakabe());
        HOST.connect(first);
        // Values set before logout come back after a login under the same name:
        // SwordSheathingEnabled stays false and CursedfateAbilityToCast stays 7.
        HOST.run(() -> { vars(first).SwordSheathingEnabled = false; vars(first).CursedfateAbilityToCast = 7; });
        PLAYERS.logout(first);
        ServerPlayer back = PLAYERS.login(first.m_6302_());
        assertFalse(vars(back).SwordSheathingEnabled);
        assertEquals(7, vars(back).CursedfateAbilityToCast);

        HOST.run(() -> {
            // The player is killed with KatanaDrawn and AutomaticProgramming both true; the
            // respawned copy has both false but keeps SwordSheathingEnabled false and the
            // technique name.
            vars(back).KatanaDrawn = vars(back).AutomaticProgramming = true;
            back.m_6469_(new DamageSource(CursedfateModDamageTypes.NORMAL_DAMAGE), 1000.0F);
        });
        ServerPlayer respawned = PLAYERS.respawn(back);
        KusakabeModVariables.PlayerVariables copy = vars(respawned);
        assertFalse(copy.KatanaDrawn || copy.AutomaticProgramming);
        assertFalse(copy.SwordSheathingEnabled);
        assertEquals("NewShadowStyle", copy.CursedfateTechnique);

        HOST.tick(1); // the client runs the synced values at its next tick
        KusakabeModVariables.PlayerVariables client = vars(HOST.client.f_91074_);
        assertTrue(client.TextureOveride);
        // The client copy equals the server copy field for field, compared through writeNBT.
        assertEquals(HOST.run(() -> copy.writeNBT()), client.writeNBT());
    }

    @Test
    void j3OperatorCommandGivesTheTechniqueAndSlotNames() {
        ServerPlayer p = placed(TestGame.player());
        long before = syncs(p);
        // Run at permission 2, the command returns 0, yet it sets the technique, the six slot
        // names, flag 3 for slots 1 to 5 and 0 for slot 6, and sends exactly one sync.
        assertEquals(0, HOST.command(p, 2, "/cursedfate SetTechnique NewShadowStyle " + p.m_6302_()));
        HOST.run(() -> {
            assertEquals("NewShadowStyle", cf(p).Technique);
            assertEquals(List.of("Batto Sword Drawing", "New Shadow Style Dash", "Evening Moon Sword Drawing", "Hazy Moon", "New Shadow", "Maculation"),
                    List.of(cf(p).InnateAbilityName1, cf(p).InnateAbilityName2, cf(p).InnateAbilityName3, cf(p).InnateAbilityName4, cf(p).InnateAbilityName5, cf(p).InnateAbilityName6));
            assertEquals(List.of(3.0, 3.0, 3.0, 3.0, 3.0, 0.0), List.of(cf(p).InnateAbilityFlag1, cf(p).InnateAbilityFlag2, cf(p).InnateAbilityFlag3, cf(p).InnateAbilityFlag4, cf(p).InnateAbilityFlag5, cf(p).InnateAbilityFlag6));
            assertTrue(vars(p).TextureOveride);
            assertEquals("NewShadowStyle", vars(p).CursedfateTechnique);
        });
        assertEquals(before + 1, syncs(p));
    }

    @Test
    void j3BadSelectorIsSilentAndNonOperatorsAreRefused() {
        ServerPlayer p = placed(TestGame.player());
        long before = syncs(p);
        CommandSourceStack op = HOST.sourceOf(p, 2), member = HOST.sourceOf(p, 0);
        // A selector that names no player returns 0 with no failure; at permission 0 the command
        // fails, the technique stays empty and no sync is sent.
        assertEquals(0, (int) HOST.run(() -> HOST.server.m_129892_().m_230957_(op, "/cursedfate SetTechnique NewShadowStyle NoSuchPlayer")));
        assertTrue(op.failures.isEmpty());
        HOST.run(() -> HOST.server.m_129892_().m_230957_(member, "/cursedfate SetTechnique NewShadowStyle " + p.m_6302_()));
        assertFalse(member.failures.isEmpty());
        assertEquals("", HOST.run(() -> cf(p).Technique));
        assertEquals(before, syncs(p));
    }

    @Test
    void j4LoginSeedsVariablesAndLogoutClearsState() {
        ServerPlayer p = placed(TestGame.kusakabe());
        giveState(p);
        HOST.run(() -> { cf(p).InnateAbilityName1 = "stale"; vars(p).KatanaDrawn = true; });
        // Logout removes STATE and stops the music; the following login rewrites the stale name to
        // Batto Sword Drawing, turns TextureOveride on and keeps KatanaDrawn false.
        PLAYERS.logout(p);
        assertFalse(p.getPersistentData().m_128441_(STATE));
        assertTrue(musicStopped(p));

        ServerPlayer back = PLAYERS.login(p.m_6302_());
        HOST.run(() -> {
            assertFalse(back.getPersistentData().m_128441_(STATE));
            assertEquals("Batto Sword Drawing", cf(back).InnateAbilityName1);
            assertTrue(vars(back).TextureOveride);
            assertFalse(vars(back).KatanaDrawn);
        });
    }

    @Test
    void j4DeathAndDimensionTravelClearStateAndResync() {
        ServerPlayer dying = placed(TestGame.kusakabe()), traveller = placed(TestGame.kusakabe());
        giveState(dying);
        giveState(traveller);
        HOST.run(() -> {
            vars(dying).KatanaDrawn = true;
            // Death alone clears STATE and KatanaDrawn and stops the music, all checked before the
            // respawn.
            dying.m_6469_(new DamageSource(CursedfateModDamageTypes.NORMAL_DAMAGE), 1000.0F);
        });
        HOST.run(() -> {
            assertFalse(dying.getPersistentData().m_128441_(STATE));
            assertFalse(vars(dying).KatanaDrawn);
        });
        assertTrue(musicStopped(dying));
        PLAYERS.respawn(dying);

        long before = syncs(traveller);
        // Moving to f_46429_ also clears STATE, stops the music and sends at least one sync; the
        // player is then moved to f_46428_.
        assertTrue(PLAYERS.changeDimension(traveller, Level.f_46429_));
        assertFalse(HOST.run(() -> traveller.getPersistentData().m_128441_(STATE)));
        assertTrue(musicStopped(traveller));
        assertTrue(syncs(traveller) > before);
        PLAYERS.changeDimension(traveller, Level.f_46428_);
    }

    @Test
    void j4LoginWithoutTheTechniqueSetsNoNamesAndLogoutStillStopsMusic() {
        ServerPlayer p = placed(TestGame.player());
        HOST.run(() -> {
            // A player without the technique still gets NewTechnique set to NewShadowStyle, but
            // CursedfateTechnique stays empty, TextureOveride stays off and no innate name is
            // written.
            assertEquals("NewShadowStyle", vars(p).NewTechnique);
            assertEquals("", vars(p).CursedfateTechnique);
            assertFalse(vars(p).TextureOveride);
            assertEquals("", cf(p).InnateAbilityName1);
        });
        assertEquals(2, syncs(p)); // both login handlers sync
        PLAYERS.logout(p);
        assertTrue(musicStopped(p));
    }

    @Test
    void j5TickMirrorsStateAndSyncsOnlyOnChange() {
        ServerPlayer p = placed(TestGame.kusakabe());
        // After the first tick the sync count settles, and a tick with no change sends none.
        HOST.tick(1);
        long settled = syncs(p);
        HOST.tick(1);
        assertEquals(settled, syncs(p));
        try {
            // Turning sheathing off is mirrored into SwordSheathingEnabled at the next tick with
            // at least one sync, and the tick after that sends none.
            TestGame.swordSheathing(p, false);
            HOST.tick(1);
            assertFalse(HOST.run(() -> vars(p).SwordSheathingEnabled));
            long changed = syncs(p);
            assertTrue(changed > settled);
            HOST.tick(1);
            assertEquals(changed, syncs(p));
        } finally {
            TestGame.swordSheathing(p, true);
        }
    }

    @Test
    void j5ChangingTechniqueAwayClearsState() {
        ServerPlayer p = placed(TestGame.kusakabe());
        giveState(p);
        long animations = received(p, KusakabePlayerAnimationMessage.class);
        // Switching to Other through the addon command clears STATE and TextureOveride at the next
        // tick, copies the name into CursedfateTechnique, and sends one more animation message.
        HOST.command(p, 4, "/cursedfate Addon SetTechnique @s Other");
        HOST.tick(1);
        HOST.run(() -> {
            assertFalse(p.getPersistentData().m_128441_(STATE));
            assertFalse(vars(p).TextureOveride);
            assertEquals("Other", vars(p).CursedfateTechnique);
        });
        assertEquals(animations + 1, received(p, KusakabePlayerAnimationMessage.class)); // the animation stop
    }

    @Test
    void j5PlayerWithoutTheTechniqueDoesNotCast() {
        ServerPlayer p = placed(TestGame.player());
        HOST.run(() -> { cf(p).CursedEnegry = 500; cf(p).AbilityNum1 = 113; });
        // The key press is recorded as CursedfateAbilityToCast 113, but after a tick no CE is
        // spent, no cooldown starts and kusakabeSimpleCheck is not set.
        HOST.run(() -> cursedfate.procedures.Ability1OnKeyPressedProcedure.execute(LEVEL, 0, 0, 0, p));
        HOST.tick(1);
        HOST.run(() -> {
            assertEquals(113, vars(p).CursedfateAbilityToCast);
            assertEquals(500, cf(p).CursedEnegry);
            assertEquals(0, cf(p).abilitycooldown1);
            assertFalse(p.getPersistentData().m_128441_("kusakabeSimpleCheck"));
        });
    }

    @Test
    void j6OpenInnateMenuReappliesNamesFlagsAndMenuControl() {
        ServerPlayer p = placed(TestGame.kusakabe());
        HOST.run(() -> {
            cf(p).InnateAbilityName2 = "stale";
            cf(p).AbilityNum3 = 115;
            cf(p).AbilityNum4 = 118;
            cf(p).AbilityChantFlow4 = 5;
            cf(p).InnateMenuOpened = true;
        });
        // With InnateMenuOpened set, two ticks restore the stale name and set AbilityChantFlow3 to
        // 3 for 115 and AbilityChantFlow4 from 5 to 0 for 118, the same values the command gives
        // those abilities as flags.
        HOST.tick(2);
        HOST.run(() -> {
            assertEquals("New Shadow Style Dash", cf(p).InnateAbilityName2);
            assertEquals(3, cf(p).AbilityChantFlow3);
            assertEquals(0, cf(p).AbilityChantFlow4);
            // The menu-control count reads 2 after the two ticks, and the opened flag is mirrored
            // as the string "true".
            assertEquals(2, p.getPersistentData().m_128451_(cursedfate.command.CursedfateAddonCommand.INNATE_MENU_CONTROL_COUNT));
            assertEquals("true", vars(p).Cursedfateinnatemenuopened);
        });
    }
}
