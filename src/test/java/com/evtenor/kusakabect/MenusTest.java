package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.TestGame.HOST;
import static com.evtenor.kusakabect.TestGame.cf;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.evtenor.selectiveabilitydisable.SelectiveDisableAbilityKey;
import com.evtenor.selectiveabilitydisable.SelectiveDisableRules;

import cursedfate.network.CursedfateModVariables.PlayerVariables;
import cursedfate.procedures.*;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Ability text in cursedfate's menus, the description-only bind guard and the selective-disable rules. */
class MenusTest {
    /**
     * The label expected for the slot-1 to slot-6 entries once the CE menu has relabelled Simple
     * Domain.
     */
    private static final String MASTERED = "Mastered New Shadow Style Simple Domain";

    /** Lines 1..n of the description cursedfate's menu shows for the ability in AbilityToBind. */
    private static List<String> lines(Entity player, int n) {
        List<String> lines = new ArrayList<>();
        // Indices start at 1; where an ability's text has no such line, the expected lists show an
        // empty string.
        for (int i = 1; i <= n; i++) lines.add(AbilityReturnDescrisionProcedure.execute(player, i));
        return lines;
    }

    /** Runs menu work on the server thread with the player browsing the named cursedfate menu. */
    private static <T> T inMenu(ServerPlayer player, String menu, Function<PlayerVariables, T> work) {
        return HOST.run(() -> {
            // Menu is set in the same server task, just before the work, so the procedures read it
            // with no tick in between.
            cf(player).Menu = menu;
            return work.apply(cf(player));
        });
    }

    @Test
    void innateMenuShowsDescriptionsOfCoolingDownAbilitiesAndCancelsTheirBindClick() {
        ServerPlayer p = TestGame.kusakabe();
        List<Consumer<Entity>> pick = List.of(SetAbilityToBind1Procedure::execute, SetAbilityToBind2Procedure::execute,
                SetAbilityToBind3Procedure::execute, SetAbilityToBind4Procedure::execute, SetAbilityToBind5Procedure::execute,
                SetAbilityToBind6Procedure::execute);
        List<String> shown = inMenu(p, "Innate", v -> {
            List<String> out = new ArrayList<>();
            for (int n = 1; n <= 6; n++) { // each ability bound to slot n and cooling down: cursedfate selects nothing
                v.setValue("AbilityNum" + n, 112 + n);
                v.setValue("abilitycooldown" + n, 200);
                v.setValue("MenuAbilitySlotId" + n, 112 + n);
                pick.get(n - 1).accept(p);
                out.add((int) v.AbilityToBind + " " + AbilityReturnDescrisionProcedure.execute(p, 1));
            }
            // AbilityToBind is set to 113 by hand before the eight-line read, so the last eight
            // entries are Batto's full text, ending in an empty line.
            v.AbilityToBind = 113;
            out.addAll(lines(p, 8));
            return out;
        });
        assertEquals(List.of("113 §7§lBatto §f§lSword Drawing§r: Quick-draw a", "114 §8§lNew Shadow Style §9§lDash§r: Burst movement",
                "115 §8§lEvening Moon §f§lSword Drawing§r: A barrage", "116 §e§oHazy Moon§r: Feint a Crouch Simple Domain.",
                "117 §8§lNew §7§lShadow§r: Stores a free ability, and your", "118 §7§lNew Shadow Style Simple Domain§r: §6§lMaculation§r",
                "§7§lBatto §f§lSword Drawing§r: Quick-draw a", "single slash in front of you, requires a sword.",
                "§7§lSimple Domain§r: Becomes a sure-hit.", "§d§oChant§r: Higher damage.", "§8§lDomain§r + §9§oDash§r: Stronger slash,",
                "resets cooldown.", "§e§oHazy Moon§r: More reach and damage.", ""), shown);
        List<Double> bound = inMenu(p, "Innate", v -> {
            // AbilityToBind is still 113 from the read above; the click turns it and
            // GuiFlowChantToBind 3 into 0 and leaves AbilityNum7 at 0.
            v.GuiFlowChantToBind = 3;
            ButtonAbilityClick7Procedure.execute(p.m_9236_(), 0, 0, 0, p); // the description-only pick binds nothing
            List<Double> out = new ArrayList<>(List.of(v.AbilityNum7, v.AbilityToBind, v.GuiFlowChantToBind));
            v.MenuAbilitySlotId1 = 20; // a real pick: the guard is spent and the click binds
            SetAbilityToBind1Procedure.execute(p);
            ButtonAbilityClick7Procedure.execute(p.m_9236_(), 0, 0, 0, p);
            // AbilityNum7 now reads 20, the id taken from MenuAbilitySlotId1, which completes the
            // expected list 0, 0, 0, 20.
            out.add(v.AbilityNum7);
            return out;
        });
        assertEquals(List.of(0.0, 0.0, 0.0, 20.0), bound);
    }

    @Test
    void ceMenuShowsMasteredSimpleDomain() {
        ServerPlayer p = TestGame.kusakabe();
        List<String> text = inMenu(p, "CE", v -> {
            v.AbilityToBind = 14;
            // Slot 1 holds 7 while slots 2 to 6 hold 14, so only slot 1 goes through two frames;
            // each of the others shows MASTERED on its first call.
            v.MenuAbilitySlotId1 = 7;
            v.MenuAbilitySlotId2 = v.MenuAbilitySlotId3 = v.MenuAbilitySlotId4 = v.MenuAbilitySlotId5 = v.MenuAbilitySlotId6 = 14;
            List<String> out = lines(p, 7);
            out.add(ReturnAbilityMenuDescribsion1Procedure.execute(p)); // first frame: cursedfate's label, kept in AbilityMenuDescribsion1
            out.add(ReturnAbilityMenuDescribsion1Procedure.execute(p)); // it mentions Simple Domain: relabelled
            out.addAll(List.of(ReturnAbilityMenuDescribsion2Procedure.execute(p), ReturnAbilityMenuDescribsion3Procedure.execute(p),
                    ReturnAbilityMenuDescribsion4Procedure.execute(p), ReturnAbilityMenuDescribsion5Procedure.execute(p),
                    ReturnAbilityMenuDescribsion6Procedure.execute(p)));
            return out;
        });
        // The first seven entries are the description of 14, the seventh empty; then come slot 1's
        // two frames, cursedfate's own text followed by the relabel with its mastery note, and
        // then slots 2 to 6.
        assertEquals(List.of("§7§lMastered Simple Domain§r: Open a precise", "New Shadow Style barrier for 3 seconds.",
                "Reduces innate damage and halts enemy CE regen.", "§8Shift§r: fixed crouch domain with larger radius.",
                "§dChant§r: combined techniques deal more damage.", "§9Flow§r: domain stays open for 6 seconds.", "",
                "Simple Domain (unmastered)", MASTERED + " | requires mastery 30.", MASTERED, MASTERED, MASTERED, MASTERED, MASTERED), text);
    }

    @Test
    void playerOfAnotherTechniqueGetsCursedfatesOwnTextAndSelection() {
        ServerPlayer p = TestGame.player();
        List<String> text = inMenu(p, "Innate", v -> {
            v.AbilityNum1 = v.MenuAbilitySlotId1 = 113;
            v.abilitycooldown1 = 200;
            SetAbilityToBind1Procedure.execute(p);
            List<String> out = new ArrayList<>(List.of(String.valueOf(v.AbilityToBind)));
            v.AbilityToBind = 113;
            out.addAll(lines(p, 3));
            return out;
        });
        assertEquals(List.of("0.0", "Ability 113", "Cursed Fate ability #113", ""), text);
    }

    @Test
    void selectiveDisableSparesNewShadowStyleUnderTheTechniqueDisableOnly() {
        ServerPlayer p = TestGame.kusakabe(), other = TestGame.player();
        // All checks run in one server task, so the effects added below are in place for every
        // check that follows them.
        List<Boolean> blocked = HOST.run(() -> {
            for (ServerPlayer each : List.of(p, other)) effect(each, "selective_ability_disable:technique_disable");
            List<Boolean> out = new ArrayList<>();
            // Under technique_disable alone, the Kusakabe player's 113 and 118 pass while 112 is
            // blocked, and the other player's 113 is blocked.
            for (double id : new double[] {113, 118, 112}) out.add(SelectiveDisableRules.isBlockedAbility(p, id));
            out.add(SelectiveDisableRules.isBlockedAbility(other, 113));
            effect(p, "cursedfate:ability_disable"); // the hard disable
            out.add(SelectiveDisableRules.isBlockedAbility(p, 113));
            // The key checks take no player: 113 under NewShadowStyle and 118 under "New Shadow
            // Style" pass, while 119 and Limitless' 113 are blocked.
            for (SelectiveDisableAbilityKey key : List.of(SelectiveDisableAbilityKey.of(113, "NewShadowStyle"),
                    SelectiveDisableAbilityKey.of(118, "New Shadow Style"), SelectiveDisableAbilityKey.of(119, "NewShadowStyle"),
                    SelectiveDisableAbilityKey.of(113, "Limitless")))
                out.add(SelectiveDisableRules.isBlockedAbility(key));
            return out;
        });
        assertEquals(List.of(false, false, true, true, true, false, false, true, true), blocked);
    }

    private static void effect(ServerPlayer player, String id) {
        // Each effect lasts 200 ticks, and every check runs within the same server task.
        player.m_7292_(new MobEffectInstance(ForgeRegistries.MOB_EFFECTS.getValue(new ResourceLocation(id)), 200));
    }
}
