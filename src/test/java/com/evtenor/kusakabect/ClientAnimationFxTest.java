/*
 * Checks on the test client that NewShadowStyle casts play the right animations on the kusakabe_ct
 * layer. It also checks that Photon effects spawn turned and scaled as expected, and that messages
 * naming an unknown animation or a missing entity are dropped without error output. Each test
 * joins the client as a fresh player through ClientGame.join and casts through ClientGame.cast,
 * which binds the ability to its slot and presses it. leaveClient puts the client's previous
 * player and level back after every test.
 */
package com.evtenor.kusakabect;

import static com.evtenor.kusakabect.ClientGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.evtenor.kusakabect.helpers.KusakabePlayerAnimations;
import com.evtenor.kusakabect.network.KusakabeClearPhotonFxMessage;
import com.lowdragmc.photon.client.fx.BlockEffect;
import com.lowdragmc.photon.client.fx.EntityEffect;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraftforge.network.PacketDistributor;
import org.joml.Quaternionf;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ClientAnimationFxTest {
    /**
     * JUnit runs this after each test, even one that fails.
     */
    @AfterEach
    void leaveClient() {
        leave();
    }

    static String playing(ModifierLayer<?> layer) {
        // Returns "name@tick" of the keyframe animation now on the layer, or null when it holds
        // none or another kind.
        return layer.getAnimation() instanceof KeyframeAnimationPlayer k ? k.getData().getName() + "@" + k.getCurrentTick() : null;
    }

    @Test
    void hazyMoonPlaysOnOurLayerWithFadeInStopsCursedfatesLayerAndFadesOutOnStop() {
        ServerPlayer p = join(true);
        @SuppressWarnings("unchecked") ModifierLayer<IAnimation> cf = (ModifierLayer<IAnimation>) layer(CF_LAYER);
        // A cursedfate animation is started first so the test can see it stopped.
        TestGame.HOST.run(() -> cf.setAnimation(new KeyframeAnimationPlayer(new KeyframeAnimation("cursedfate_idle", 500))));
        cast(p, 116, 1);
        ModifierLayer<?> ours = layer(OUR_LAYER);
        assertEquals("newshadowstyle_simple_domain_crouch@1", playing(ours));
        float weight = ((AbstractFadeModifier) ours.getModifier(0)).getWeight();
        assertTrue(weight > 0.5F && weight < 1.0F, "2-tick OUTSINE fade-in half way: " + weight);
        // Our cast deactivated cursedfate's layer.
        assertFalse(cf.isActive());
        TestGame.HOST.tick(24); // the server's timed stop at 25 ticks, before the animation's own end (27)
        assertNull(ours.getAnimation());
        // The animation is removed at once, but the layer stays active while it fades out, which
        // ends within 2 more ticks.
        assertTrue(ours.isActive(), "fading out");
        TestGame.HOST.tick(2);
        assertFalse(ours.isActive());
    }

    @Test
    void dashHoldsItsFrameForTwoTicksThenResumesAndEnds() {
        ServerPlayer p = join(true);
        cast(p, 114, 5);
        ModifierLayer<?> ours = layer(OUR_LAYER);
        assertEquals("newshadowstyle_dash@5", playing(ours));
        // Speed 0 holds the animation on tick 5 for the next tick.
        assertEquals(0.0F, ((SpeedModifier) ours.getModifier(0)).speed);
        TestGame.HOST.tick(1);
        assertEquals("newshadowstyle_dash@5", playing(ours));
        TestGame.HOST.tick(3);
        assertEquals("newshadowstyle_dash@7", playing(ours));
        TestGame.HOST.tick(1);
        assertFalse(ours.isActive());
    }

    @Test
    void eveningMoonAndBattoBurstsSpawnTurnedAndScaledAndDomainEffectsClearByLocation() {
        ServerPlayer p = join(true);
        int before = BlockEffect.ACTIVE.size();
        // A value other than 0 makes the rotation check below meaningful.
        TestGame.HOST.run(() -> p.m_146922_(30.0F));
        cast(p, 14, 1);
        List<EntityEffect> onMe = EntityEffect.CACHE.get(MC.f_91074_);
        EntityEffect domain = onMe.get(0);
        assertEquals(new ResourceLocation("photon", "simpledomainkusakabe"), domain.getFx().getFxLocation());
        cast(p, 115, 3);
        cast(p, 113, 1);
        // Only this test's effects: those added after the count taken at the start and within 8
        // blocks along x of the caster.
        List<BlockEffect> mine = BlockEffect.ACTIVE.subList(before, BlockEffect.ACTIVE.size()).stream()
                .filter(e -> Math.abs(e.pos.m_123341_() - p.m_20185_()) < 8).toList();
        // The expected rotation about Y is built from the look vector as atan2(-z, x), and every
        // effect must match it.
        Quaternionf facing = new Quaternionf().rotationY((float) Math.atan2(-p.m_20154_().f_82481_, p.m_20154_().f_82479_));
        assertTrue(mine.stream().allMatch(e -> e.rotation.equals(facing, 1.0E-5F)));
        // The first of this test's effects is the moon from the 115 cast, made before 113.
        BlockEffect moon = mine.get(0), batto = mine.stream().filter(e -> e.getFx().getFxLocation().m_135815_().startsWith("battodraw_runtime_")).findFirst().orElseThrow();
        assertTrue(moon.getFx().getFxLocation().toString().startsWith("kusakabe_ct:eveningmoon_runtime_"));
        assertEquals(1.0D, moon.scale.x);
        // Unlike the moon's fixed 1.0, the Batto burst's scale only has to lie between 0.95 and
        // 1.32.
        assertTrue(batto.scale.x >= 0.95D && batto.scale.x <= 1.32D);
        TestGame.HOST.tick(60); // the domain expires: its effects are cleared from the caster by location
        assertNull(EntityEffect.CACHE.get(MC.f_91074_));
        assertTrue(domain.getRuntime().isDestroyed());
    }

    @Test
    void unknownAnimationAndMessagesForEntitiesTheClientLacksAreIgnored() {
        ServerPlayer p = join(true);
        ArmorStand gone = TestGame.HOST.armorStand(p.m_20185_() + 2, 64, 0);
        PrintStream err = System.err;
        // Captures stderr so the test can prove that nothing was logged.
        ByteArrayOutputStream errors = new ByteArrayOutputStream();
        System.setErr(new PrintStream(errors, true));
        try {
            TestGame.HOST.run(() -> {
                // The stand is gone before the messages arrive, so the client has no entity for
                // them.
                gone.m_146870_();
                KusakabePlayerAnimations.play(p, "newshadowstyle_unknown", true);
                KusakabePlayerAnimations.play(gone, "newshadowstyle_slash", true);
                KusakabeCTMod.PACKET_HANDLER.send(PacketDistributor.PLAYER.with(() -> p),
                        new KusakabeClearPhotonFxMessage(gone.m_19879_(), new ResourceLocation("photon", "slash"), true));
            });
            TestGame.HOST.tick(1);
        } finally {
            // Restored in finally so that a failure still leaves stderr working.
            System.setErr(err);
        }
        assertEquals("", errors.toString());
        assertFalse(layer(OUR_LAYER).isActive());
    }
}
