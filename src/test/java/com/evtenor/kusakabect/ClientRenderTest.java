/*
 * Checks what the client draws and which key presses it cancels for a player joined through
 * ClientGame. It reads four things: the item models recorded per render pass by drawnFor, the
 * quads written under PROPS into the world and first-person buffers, textures swapped in the
 * texture manager, and the edge fills of the last GUI frame. Each test starts with join, drives
 * the game through TestGame.HOST (tick, run, frame, command) and reads the client mirror MC.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.ClientGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.SimpleTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientRenderTest {
    /**
     * Vertex counts under this render type measure the prop quads: 8 vertices are two 4-vertex
     * quads, and 0 means none were drawn this frame.
     */
    static final RenderType PROPS = RenderType.m_110458_(new ResourceLocation("kusakabe_ct", "textures/entity/newshadowstyle_props.png"));

    /**
     * JUnit runs this after every test, passed or failed, so leave is called even when an
     * assertion throws.
     */
    @AfterEach
    void leaveClient() {
        leave();
    }

    @Test
    void sheathedKatanaSitsAtTheHipAndDrawnOneIsHeldWithTheEmptySheathe() {
        ServerPlayer p = join(true);
        // Before any use, the katana model sits in the first-person left hand and in the FIXED
        // transform of the third-person pass.
        assertEquals(List.of("first_person FIRST_PERSON_LEFT_HAND item/kusakabe_katana_visual",
                "third_person FIXED item/kusakabe_katana_visual"), drawnFor(p));
        // use reports false, yet one HOST tick later the drawn models are in place, so the second
        // check has to follow the tick.
        assertFalse(use(p));
        TestGame.HOST.tick(1);
        // Once drawn, the empty sheathe takes the katana's place in the left-hand and FIXED
        // entries, and the drawn katana appears in the right hand of both passes: four entries,
        // first-person first.
        assertEquals(List.of("first_person FIRST_PERSON_LEFT_HAND item/kusakabe_sheathe_empty_visual",
                "first_person FIRST_PERSON_RIGHT_HAND item/kusakabe_katana_drawn_visual",
                "third_person THIRD_PERSON_RIGHT_HAND item/kusakabe_katana_drawn_visual",
                "third_person FIXED item/kusakabe_sheathe_empty_visual"), drawnFor(p));
    }

    @Test
    void slashDrawsAnimatedPropsInBothPassesAndDashMovesTheSheatheToTheLeftHand() {
        ServerPlayer p = join(true);
        // While the animation started by casting 113 plays, no item models are drawn and both
        // passes carry the props as PROPS quads instead.
        cast(p, 113, 1);
        assertEquals(List.of(), drawnFor(p));
        assertEquals(8, MC.lastWorldBuffers.vertices(PROPS).size()); // sheathe and katana quads
        assertEquals(8, MC.lastFirstPersonBuffers.vertices(PROPS).size());
        TestGame.HOST.tick(40);
        // Casting 114 forty ticks later brings back item models, with the katana model also in the
        // left-hand third-person transform, and the world buffer holds no PROPS quads.
        cast(p, 114, 1);
        assertEquals(List.of("first_person FIRST_PERSON_LEFT_HAND item/kusakabe_katana_visual", // the animated model in first person:
                "first_person THIRD_PERSON_RIGHT_HAND item/kusakabe_katana_visual", "first_person THIRD_PERSON_LEFT_HAND item/kusakabe_katana_visual",
                "third_person THIRD_PERSON_LEFT_HAND item/kusakabe_katana_visual"), drawnFor(p));
        assertEquals(0, MC.lastWorldBuffers.vertices(PROPS).size());
    }

    @Test
    void otherTechniqueHoldsItsSwordAsUsual() {
        // With join(false), the right-hand item renders as builtin/missing in both passes, there
        // are no sheathe entries, and the attack press is not cancelled.
        ServerPlayer p = join(false);
        assertEquals(List.of("first_person FIRST_PERSON_RIGHT_HAND builtin/missing",
                "third_person THIRD_PERSON_RIGHT_HAND builtin/missing"), drawnFor(p));
        assertFalse(TestGame.HOST.run(() -> MC.pressAttack().isCanceled()));
    }

    @Test
    void abilityIconsAreSwappedForNewShadowStyleAndRestoredAfter() {
        ServerPlayer p = join(true);
        // While the technique is active, the texture manager hands back kusakabe_ct textures under
        // these two cursedfate locations.
        ResourceLocation icons = new ResourceLocation("cursedfate", "textures/screens/abilities.png");
        ResourceLocation techIcon = new ResourceLocation("cursedfate", "textures/screens/customtechicon.png");
        // The swapped texture is kept so that, after the technique changes, the test can check
        // that it was closed.
        AbstractTexture swapped = TestGame.HOST.run(() -> MC.m_91097_().m_118506_(icons));
        assertEquals(new ResourceLocation("kusakabe_ct", "textures/screens/abilities.png"), ((SimpleTexture) swapped).location());
        assertEquals("kusakabe_ct:textures/screens/customtechniqueicon.png",
                TestGame.HOST.run(() -> ((SimpleTexture) MC.m_91097_().m_118506_(techIcon)).location().toString()));
        // Setting the technique to Gojo ends the swap: two ticks later the cursedfate location
        // maps to a texture of its own location with a positive width, and the swapped one is
        // closed.
        TestGame.HOST.command(p, 4, "/cursedfate Addon SetTechnique @s Gojo");
        TestGame.HOST.tick(2);
        SimpleTexture base = TestGame.HOST.run(() -> (SimpleTexture) MC.m_91097_().m_118506_(icons));
        assertEquals(icons, base.location());
        assertTrue(base.width > 0 && swapped.closed);
    }

    @Test
    void automaticProgrammingShowsACyanEdgeVignetteUntilReleased() {
        ServerPlayer p = join(true);
        // With m_20260_ set to true, casting 117 from slot 2 engages Automatic Programming, as the
        // last action-bar line confirms.
        TestGame.HOST.run(() -> p.m_20260_(true));
        cast(p, 117, 2);
        assertEquals("Automatic Programming, engaged.", p.actionBar.get(p.actionBar.size() - 1));
        // frame() renders one GUI frame, whose fills are then read from MC.lastGui.
        TestGame.HOST.frame();
        List<GuiGraphics.Fill> fills = MC.lastGui.fills;
        assertFalse(fills.isEmpty());
        // Every fill keeps RGB 0x35CFFF, and its alpha byte (argb >>> 24) is at most 18, so the
        // border fades without any strip exceeding the top strip's alpha.
        assertTrue(fills.stream().allMatch(f -> (f.argb() & 0xFFFFFF) == 0x35CFFF && f.argb() >>> 24 <= 18));
        assertTrue(fills.contains(new GuiGraphics.Fill(0, 0, 427, 2, 18 << 24 | 0x35CFFF))); // top strip of the 427x240 GUI, full alpha
        assertEquals(4 * 12, fills.size()); // a 24 px border in 2 px steps, 4 strips a step, drawn once a frame
        // A second cast of 117 releases the mode, and the very next frame draws no fills.
        cast(p, 117, 2);
        TestGame.HOST.frame();
        assertTrue(MC.lastGui.fills.isEmpty());
    }

    @Test
    void attackKeyIsBlockedWhileSheathedAndAirUseWhileSheathingIsOff() {
        ServerPlayer p = join(true);
        // While sheathed, the attack press is cancelled and f_20911_ stays false.
        assertTrue(TestGame.HOST.run(() -> MC.pressAttack().isCanceled()));
        assertFalse(MC.f_91074_.f_20911_, "no swing");
        // After use and one tick, the katana is drawn, the attack press goes through and f_20911_
        // turns true.
        use(p);
        TestGame.HOST.tick(1);
        assertFalse(TestGame.HOST.run(() -> MC.pressAttack().isCanceled()));
        assertTrue(MC.f_91074_.f_20911_);
        // The finally block turns sword sheathing back on even when an assertion fails, so the
        // setting is on again for whatever runs next.
        try {
            TestGame.swordSheathing(p, false);
            TestGame.HOST.tick(1);
            // With sheathing off, a use press aimed at nothing is cancelled; once an armor stand
            // stands under the crosshair, the same press passes.
            assertTrue(TestGame.HOST.run(() -> MC.pressUse().isCanceled()));
            TestGame.HOST.armorStand(p.m_20185_(), 64, 1.5); // now the crosshair is on an entity
            TestGame.HOST.tick(1);
            assertFalse(TestGame.HOST.run(() -> MC.pressUse().isCanceled()));
        } finally {
            TestGame.swordSheathing(p, true);
        }
    }
}
