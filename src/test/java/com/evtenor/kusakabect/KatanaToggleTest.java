/*
 * Checks right-click drawing and sheathing of the katana for players at x 8000 to 8600. swordsman
 * puts a sword in the main hand, HOST.useItem stands for right-click, and drawn reads KatanaDrawn
 * from the kusakabe capability. Attacks on an armor stand and left-clicks on a placed block show
 * what a sheathed katana may do. Sword sheathing is turned off only inside try/finally, so it is
 * on again afterwards.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.CombatSteps.*;
import static com.evtenor.kusakabect.TestGame.press;
import static org.junit.jupiter.api.Assertions.*;

import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import org.junit.jupiter.api.Test;

/** Right-click draws/sheathes the katana; a sheathed katana neither attacks nor breaks blocks. */
class KatanaToggleTest {
    private static ServerPlayer swordsman(ServerPlayer p, double x) {
        at(p, x);
        TestGame.HOST.run(() -> p.m_21008_(InteractionHand.MAIN_HAND, sword()));
        return p;
    }

    /**
     * Runs on the server thread; a player without the capability reads as not drawn (false).
     */
    private static boolean drawn(ServerPlayer p) {
        return get(() -> p.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(v -> v.KatanaDrawn).orElse(false));
    }

    @Test
    void rightClickTogglesAndASheathedKatanaCannotAttackOrBreak() {
        ServerPlayer p = swordsman(TestGame.kusakabe(), 8000);
        ArmorStand stand = TestGame.HOST.armorStand(8001, 64, 0.5);
        BlockPos pos = new BlockPos(8000, 63, 0);
        Block stone = new Block();
        TestGame.HOST.run(() -> p.m_9236_().m_46597_(pos, stone.m_49966_()));
        tick(1); // toggles are counted per game tick, from tick 1 on
        // The first right-click after that tick draws the katana (CONSUME), and attacks then land.
        assertEquals(InteractionResult.CONSUME, TestGame.HOST.useItem(p, InteractionHand.MAIN_HAND));
        assertTrue(drawn(p));
        assertTrue(TestGame.HOST.attack(p, stand));
        // The tick between the two right-clicks lets the second one count as a new toggle, which
        // sheathes the katana.
        tick(1);
        TestGame.HOST.useItem(p, InteractionHand.MAIN_HAND);
        assertFalse(drawn(p));
        // When sheathed, both the attack and the block break are refused and the stone stays, yet
        // the action bar holds exactly one line for the two refusals.
        assertFalse(TestGame.HOST.attack(p, stand));
        assertFalse(TestGame.HOST.leftClickBlock(p, pos));
        assertEquals(stone, get(() -> p.m_9236_().m_8055_(pos).m_60734_()));
        assertEquals(java.util.List.of("I need to draw my katana."), p.actionBar);
    }

    @Test
    void withSheathingOffTheKatanaStaysDrawn() {
        ServerPlayer p = swordsman(TestGame.kusakabe(), 8200);
        ArmorStand stand = TestGame.HOST.armorStand(8201, 64, 0.5);
        // With sheathing off, the katana reads as drawn after one tick with no right-click, and
        // right-click returns FAIL instead of toggling.
        TestGame.swordSheathing(p, false);
        try {
            tick(1);
            assertTrue(drawn(p));
            assertEquals(InteractionResult.FAIL, TestGame.HOST.useItem(p, InteractionHand.MAIN_HAND));
            tick(1);
            assertTrue(drawn(p));
            assertTrue(TestGame.HOST.attack(p, stand));
        } finally {
            TestGame.swordSheathing(p, true);
        }
    }

    @Test
    void offHandFoodKeepsItsUse() {
        ServerPlayer p = swordsman(TestGame.kusakabe(), 8400);
        ItemStack food = new ItemStack(new Item(new Item.Properties().edible()), 2);
        TestGame.HOST.run(() -> p.m_21008_(InteractionHand.OFF_HAND, food));
        // With food in the off hand, the main-hand use passes (PASS), and the off-hand use eats
        // one item (2 to 1) without drawing the katana.
        assertEquals(InteractionResult.PASS, TestGame.HOST.useItem(p, InteractionHand.MAIN_HAND));
        assertEquals(InteractionResult.CONSUME, TestGame.HOST.useItem(p, InteractionHand.OFF_HAND));
        assertEquals(1, food.m_41613_());
        assertFalse(drawn(p));
    }

    @Test
    void nonNewShadowStyleSwordIsLeftAlone() {
        // TestGame.player() gets none of the toggle rules: PASS, not drawn, attacks and block
        // breaks allowed, and nothing on the action bar.
        ServerPlayer p = swordsman(TestGame.player(), 8600);
        ArmorStand stand = TestGame.HOST.armorStand(8601, 64, 0.5);
        assertEquals(InteractionResult.PASS, TestGame.HOST.useItem(p, InteractionHand.MAIN_HAND));
        assertFalse(drawn(p));
        assertTrue(TestGame.HOST.attack(p, stand));
        assertTrue(TestGame.HOST.leftClickBlock(p, new BlockPos(8600, 63, 0)));
        assertTrue(p.actionBar.isEmpty());
    }
}
