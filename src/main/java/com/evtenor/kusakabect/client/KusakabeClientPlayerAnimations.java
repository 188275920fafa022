/*
 * Drives a per-player keyframe animation layer on the client and keeps per-player state in static
 * maps keyed by entity id. play resolves the player and its registered layer, then either stops
 * the layer or starts a named animation with a fade or at once. It also records an optional freeze
 * (hold), a sword draw window and the active and held names. At the end of each client tick,
 * tickFreezeStates prunes state for ids that are no longer client players or whose layer went
 * inactive, and counts down the draw windows. It then moves each freeze through its phases: play
 * to the hold tick, pin that frame at zero speed, resume, and fade out after a recovery countdown.
 * Whenever one of these animations plays or is tracked, the base Cursed Fate layer is stopped so
 * the two do not blend.
 */
package com.evtenor.kusakabect.client;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.api.layered.modifier.AbstractFadeModifier;
import dev.kosmx.playerAnim.api.layered.modifier.SpeedModifier;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.core.util.Ease;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registered on the mod bus for the client dist only, so setup receives FMLClientSetupEvent;
 * per-tick work lives in ForgeEvents.
 */
@Mod.EventBusSubscriber(modid = "kusakabe_ct", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class KusakabeClientPlayerAnimations {
    /**
     * Key under which setup registers the ModifierLayer; every lookup in this class reads the
     * layer back through this key.
     */
    private static final ResourceLocation LAYER = new ResourceLocation("kusakabe_ct", "player_animation");
    /**
     * Key of the other layer; it is only read so that suppressBaseCursedFateLayer can stop it.
     */
    private static final ResourceLocation CURSED_FATE_LAYER = new ResourceLocation("cursedfate", "player_animation");
    /**
     * Fade-in length used both when starting and when stopping, and also added to the recovery
     * countdown.
     */
    private static final int FADE_TICKS = 2;
    /**
     * Entity id to the name of a held animation (see isHeld) last started with rememberHeld; lets
     * play ignore repeated requests for the same held pose.
     */
    private static final Map<Integer, String> ACTIVE_HELD = new HashMap<>();
    /**
     * Entity id to the last animation started; removed once the player disappears or the layer
     * becomes inactive.
     */
    private static final Map<Integer, String> ACTIVE_ANIMATIONS = new HashMap<>();
    /**
     * Entity id to its hold state; present only when play was given a positive holdTick.
     */
    private static final Map<Integer, FreezeState> FREEZE_STATES = new HashMap<>();
    /**
     * Entity id to a sword draw countdown, set only for the slash and evening moon animations.
     */
    private static final Map<Integer, DrawWindow> DRAW_WINDOWS = new HashMap<>();

    private KusakabeClientPlayerAnimations() {
    }

    @SubscribeEvent
    public static void setup(FMLClientSetupEvent event) {
        // Priority 1000; each player gets its own empty ModifierLayer, which play later fills.
        PlayerAnimationFactory.ANIMATION_DATA_FACTORY.registerFactory(LAYER, 1000, player -> new ModifierLayer());
    }

    /**
     * Start tick 0 and speed 1 select the fade-in path, and no hold is set.
     */
    public static void play(int targetId, String animation, boolean override) {
        play(targetId, animation, override, 0, 1.0F, true);
    }

    /**
     * Same as the full overload with no local hold (holdTick 0).
     */
    public static void play(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld) {
        play(targetId, animation, override, startTick, speed, rememberHeld, 0, 0);
    }

    /**
     * Returns silently when there is no level, the id is not a client player or the layer was
     * never registered; none of the maps change in those cases.
     */
    public static void play(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld, int holdTick, int holdTicks) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return;
        }

        Entity entity = level.m_6815_(targetId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return;
        }

        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        if (layer == null) {
            return;
        }

        // An empty animation name stops whatever is playing on the layer.
        if (animation == null || animation.isEmpty()) {
            FREEZE_STATES.remove(targetId);
            DRAW_WINDOWS.remove(targetId);
            ACTIVE_ANIMATIONS.remove(targetId);
            clearModifiers(layer);
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.OUTSINE), null);
            ACTIVE_HELD.remove(targetId);
            return;
        }
        // Done before any guard below, so even a rejected request still stops the base layer.
        suppressBaseCursedFateLayer(player);

        // Playback starts without a fade when there is a start offset or a speed that differs from
        // 1 beyond a small tolerance; e.g. startTick 5 or speed 1.5 gives true, while startTick 0
        // and speed 1.0 gives false.
        boolean immediatePlayback = startTick > 0 || Math.abs(speed - 1.0F) > 0.0001F;
        boolean hasLocalHold = holdTick > 0;
        // A repeated plain request for the held animation that is already running is ignored, so
        // the pose is not restarted from tick 0.
        if (!immediatePlayback && !hasLocalHold && isHeld(animation) && animation.equals(ACTIVE_HELD.get(targetId)) && layer.isActive()) {
            return;
        }

        // Without override, an animation already on the layer wins and the new one is dropped.
        if (!override && layer.isActive()) {
            return;
        }

        // Names resolve in the kusakabe_ct namespace; an unknown name returns here, leaving the
        // current animation and all state untouched.
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(new ResourceLocation("kusakabe_ct", animation));
        if (anim == null) {
            return;
        }

        IAnimation playerAnimation = createPlayer(anim, Math.max(0, startTick));

        // The old freeze is dropped first so the tick loop cannot pin the new animation at the old
        // hold tick.
        FREEZE_STATES.remove(targetId);
        // Clears any SpeedModifier left by a previous immediate start, or the zero-speed pin of a
        // frozen frame.
        clearModifiers(layer);
        if (immediatePlayback) {
            // Set without a fade so the pose at startTick shows at once.
            layer.setAnimation(playerAnimation);
            if (Math.abs(speed - 1.0F) > 0.0001F) {
                layer.addModifierLast(new SpeedModifier(speed));
            }
        } else {
            layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.OUTSINE), playerAnimation);
        }
        // A hold needs holdTick above 0, so a freeze at tick 0 cannot be requested.
        if (hasLocalHold) {
            FREEZE_STATES.put(targetId, new FreezeState(animation, holdTick, holdTicks, rememberHeld));
        }
        // Only puts windows and never removes them, so a window from an earlier slash keeps
        // counting if another animation replaces it.
        rememberDrawWindow(targetId, animation);
        ACTIVE_ANIMATIONS.put(targetId, animation);
        // Non-held names or rememberHeld false clear the entry, so the repeat guard above only
        // applies to a held pose that was remembered.
        if (rememberHeld && isHeld(animation)) {
            ACTIVE_HELD.put(targetId, animation);
        } else {
            ACTIVE_HELD.remove(targetId);
        }
    }

    /**
     * True once the delay has run out while ticks remain; both windows are created with delay 0,
     * so they count as open from the tick they are set.
     */
    public static boolean isSwordDrawWindow(int targetId) {
        DrawWindow window = DRAW_WINDOWS.get(targetId);
        return window != null && window.delayTicks <= 0 && window.remainingTicks > 0;
    }

    public static boolean shouldRenderDrawnSword(int targetId) {
        return isSwordDrawWindow(targetId);
    }

    public static boolean shouldHideAnimationProps(int targetId) {
        return false;
    }

    public static String currentAnimation(int targetId) {
        return ACTIVE_ANIMATIONS.get(targetId);
    }

    public static boolean shouldRenderAnimationProps(int targetId) {
        // Needs both this class's own candidate check and the prop layer's own check.
        return isAnimationPropCandidate(targetId) && KusakabeAnimationPropLayer.canRender(targetId);
    }

    /**
     * True only while this layer is active and the last started animation is one of six
     * prop-bearing names.
     */
    public static boolean isAnimationPropCandidate(int targetId) {
        String animation = currentAnimation(targetId);
        return isLayerActive(targetId)
                && ("newshadowstyle_simple_domain".equals(animation)
                || "newshadowstyle_simple_domain_crouch".equals(animation)
                || "newshadowstyle_maculation".equals(animation)
                || "newshadowstyle_slash".equals(animation)
                || "newshadowstyle_evening_moon".equals(animation)
                || "newshadowstyle_deflection".equals(animation));
    }

    /**
     * Uses partial tick 0 and floors the result; e.g. a frame of 12.0 gives 12, and any missing
     * player or layer gives 0.
     */
    public static int currentAnimationTick(int targetId) {
        return Math.max(0, (int) Math.floor(currentAnimationFrame(targetId, 0.0F)));
    }

    /**
     * A frozen state returns holdTick exactly and ignores partialTick, so rendering stays on the
     * pinned frame. Otherwise it adds the partial tick, clamped to 0..1, to the player's tick;
     * e.g. tick 7 with partial 0.4 gives 7.4. An inactive layer or a non-keyframe animation gives
     * 0.
     */
    public static float currentAnimationFrame(int targetId, float partialTick) {
        FreezeState state = FREEZE_STATES.get(targetId);
        if (state != null && state.frozen) {
            return state.holdTick;
        }
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return 0.0F;
        }

        Entity entity = level.m_6815_(targetId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return 0.0F;
        }

        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        if (layer == null || !layer.isActive()) {
            return 0.0F;
        }

        IAnimation animation = layer.getAnimation();
        if (animation instanceof KeyframeAnimationPlayer keyframePlayer) {
            return Math.max(0.0F, keyframePlayer.getCurrentTick() + Math.max(0.0F, Math.min(1.0F, partialTick)));
        }
        return 0.0F;
    }

    /**
     * Checks both maps, so it still holds for maculation when only the held entry names it.
     */
    public static boolean isMaculationAnimation(int targetId) {
        return "newshadowstyle_maculation".equals(ACTIVE_ANIMATIONS.get(targetId))
                || "newshadowstyle_maculation".equals(ACTIVE_HELD.get(targetId));
    }

    /**
     * The kick animation is excluded first; otherwise any sign of activity counts: an open draw
     * window, a held pose, a freeze or an active layer.
     */
    public static boolean shouldHoldSheatheInLeftHand(int targetId) {
        if ("newshadowstyle_kick".equals(currentAnimation(targetId))) {
            return false;
        }
        return isSwordDrawWindow(targetId)
                || ACTIVE_HELD.containsKey(targetId)
                || FREEZE_STATES.containsKey(targetId)
                || isLayerActive(targetId);
    }

    /**
     * Same conditions and kick exclusion as shouldHoldSheatheInLeftHand.
     */
    public static boolean isStaticSheatheSuppressed(int targetId) {
        if ("newshadowstyle_kick".equals(currentAnimation(targetId))) {
            return false;
        }
        return isSwordDrawWindow(targetId)
                || ACTIVE_HELD.containsKey(targetId)
                || FREEZE_STATES.containsKey(targetId)
                || isLayerActive(targetId);
    }

    /**
     * Every player built here uses the third-person model in first person, with both arms and both
     * items shown.
     */
    private static IAnimation createPlayer(KeyframeAnimation animation, int startTick) {
        return new KeyframeAnimationPlayer(animation, Math.max(0, startTick))
                .setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                .setFirstPersonConfiguration(firstPersonConfig());
    }

    private static FirstPersonConfiguration firstPersonConfig() {
        return new FirstPersonConfiguration()
                .setShowRightArm(true)
                .setShowLeftArm(true)
                .setShowRightItem(true)
                .setShowLeftItem(true);
    }

    /**
     * Removes index 0 until the layer has no modifiers left.
     */
    private static void clearModifiers(ModifierLayer layer) {
        while (layer.size() > 0) {
            layer.removeModifier(0);
        }
    }

    // Stops the base Cursed Fate animation layer so it does not blend with ours.
    private static void suppressBaseCursedFateLayer(AbstractClientPlayer player) {
        // Only acts on an active base layer, and uses a zero-tick fade so it is cut off at once
        // rather than blended out.
        ModifierLayer baseLayer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(CURSED_FATE_LAYER);
        if (baseLayer == null || !baseLayer.isActive()) {
            return;
        }
        clearModifiers(baseLayer);
        baseLayer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(0, Ease.OUTSINE), null);
    }

    private static boolean isLayerActive(int targetId) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            return false;
        }

        Entity entity = level.m_6815_(targetId);
        if (!(entity instanceof AbstractClientPlayer player)) {
            return false;
        }

        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
        return layer != null && layer.isActive();
    }

    /**
     * With no level loaded, all four maps are cleared. Otherwise draw windows are counted down and
     * active names pruned before the freeze loop runs.
     */
    private static void tickFreezeStates() {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) {
            FREEZE_STATES.clear();
            ACTIVE_HELD.clear();
            ACTIVE_ANIMATIONS.clear();
            DRAW_WINDOWS.clear();
            return;
        }

        tickDrawWindows();
        tickActiveAnimations(level);

        Iterator<Map.Entry<Integer, FreezeState>> iterator = FREEZE_STATES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, FreezeState> entry = iterator.next();
            int targetId = entry.getKey();
            FreezeState state = entry.getValue();
            Entity entity = level.m_6815_(targetId);
            // A vanished player loses its freeze, held and active entries; its draw window is
            // dropped by tickActiveAnimations when it had an active entry.
            if (!(entity instanceof AbstractClientPlayer player)) {
                iterator.remove();
                ACTIVE_HELD.remove(targetId);
                ACTIVE_ANIMATIONS.remove(targetId);
                continue;
            }

            ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
            if (layer == null || !layer.isActive()) {
                iterator.remove();
                ACTIVE_HELD.remove(targetId);
                ACTIVE_ANIMATIONS.remove(targetId);
                continue;
            }
            // Re-applied every tick while a freeze is tracked, in case the base layer started
            // again.
            suppressBaseCursedFateLayer(player);

            // Frozen phase: the frame is pinned and remainingTicks counts down the hold; e.g.
            // holdTicks 10 keeps the frame for 10 ticks.
            if (state.frozen) {
                // A negative hold length keeps the frame pinned indefinitely.
                if (state.holdTicks < 0) {
                    continue;
                }
                state.remainingTicks--;
                if (state.remainingTicks <= 0) {
                    // Fails only if the animation is no longer registered; the entry and its names
                    // are then dropped, and the layer keeps whatever it holds.
                    if (!resumeFromFrozenFrame(layer, state)) {
                        iterator.remove();
                        ACTIVE_HELD.remove(targetId);
                        ACTIVE_ANIMATIONS.remove(targetId);
                        continue;
                    }
                    state.frozen = false;
                    state.recovering = true;
                    // Recovery now counts down while the animation plays on from the hold tick.
                    state.remainingTicks = recoveryTicks(state);
                }
                continue;
            }

            // Recovering phase: when the countdown ends the layer fades out and every entry for
            // this id is removed.
            if (state.recovering) {
                state.remainingTicks--;
                if (state.remainingTicks <= 0) {
                    stopLayer(layer);
                    iterator.remove();
                    ACTIVE_HELD.remove(targetId);
                    ACTIVE_ANIMATIONS.remove(targetId);
                }
                continue;
            }

            // Playing phase: waits until the keyframe player reaches holdTick before pinning.
            IAnimation animation = layer.getAnimation();
            if (!(animation instanceof KeyframeAnimationPlayer keyframePlayer)) {
                continue;
            }

            if (keyframePlayer.getCurrentTick() >= state.holdTick) {
                // If pinning fails, only the freeze is dropped and the animation keeps playing
                // normally.
                if (!pinFrozenFrame(layer, state)) {
                    iterator.remove();
                    continue;
                }
                state.frozen = true;
                // remainingTicks restarts at holdTicks; -1 here means the frozen branch never
                // counts down.
                state.remainingTicks = state.holdTicks;
            }
        }
    }

    /**
     * Pins by replacing the player with a fresh one starting at holdTick and adding a zero-speed
     * modifier, set without a fade.
     */
    private static boolean pinFrozenFrame(ModifierLayer layer, FreezeState state) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("kusakabe_ct", state.animation));
        if (anim == null) {
            return false;
        }
        clearModifiers(layer);
        layer.setAnimation(createPlayer(anim, state.holdTick));
        layer.addModifierLast(new SpeedModifier(0.0F));
        return true;
    }

    /**
     * Rebuilds the player at holdTick with no modifiers, so playback continues at normal speed
     * from the pinned frame.
     */
    private static boolean resumeFromFrozenFrame(ModifierLayer layer, FreezeState state) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(
                new ResourceLocation("kusakabe_ct", state.animation));
        if (anim == null) {
            return false;
        }
        clearModifiers(layer);
        layer.setAnimation(createPlayer(anim, state.holdTick));
        return true;
    }

    private static void stopLayer(ModifierLayer layer) {
        clearModifiers(layer);
        // Fades the layer out to no animation over FADE_TICKS.
        layer.replaceAnimationWithFade(AbstractFadeModifier.standardFadeIn(FADE_TICKS, Ease.OUTSINE), null);
    }

    /**
     * Recovery lasts until the animation's end plus the fade, at least 2 ticks; e.g. evening moon
     * (end 28) held at 20 gives 28 − 20 + 2 = 10, and a hold past the end gives 2.
     */
    private static int recoveryTicks(FreezeState state) {
        return Math.max(2, animationEndTick(state.animation) - state.holdTick + FADE_TICKS);
    }

    /**
     * Fixed end ticks per name; any other name, including maculation and slash, uses 20.
     */
    private static int animationEndTick(String animation) {
        if ("newshadowstyle_simple_domain".equals(animation)) {
            return 20;
        }
        if ("newshadowstyle_simple_domain_crouch".equals(animation)) {
            return 25;
        }
        if ("newshadowstyle_dash".equals(animation)) {
            return 16;
        }
        if ("newshadowstyle_evening_moon".equals(animation)) {
            return 28;
        }
        if ("newshadowstyle_deflection".equals(animation)) {
            return 40;
        }
        return 20;
    }

    /**
     * Slash opens a 44-tick window and evening moon a 28-tick window, both with no delay.
     */
    private static void rememberDrawWindow(int targetId, String animation) {
        if ("newshadowstyle_slash".equals(animation)) {
            DRAW_WINDOWS.put(targetId, new DrawWindow(0, 44));
        }
        if ("newshadowstyle_evening_moon".equals(animation)) {
            DRAW_WINDOWS.put(targetId, new DrawWindow(0, 28));
        }
    }

    /**
     * Delay is spent first, then remainingTicks; an entry is removed on the tick its count reaches
     * 0, e.g. a 28-tick window is dropped on the 28th tick after it was set.
     */
    private static void tickDrawWindows() {
        Iterator<Map.Entry<Integer, DrawWindow>> iterator = DRAW_WINDOWS.entrySet().iterator();
        while (iterator.hasNext()) {
            DrawWindow window = iterator.next().getValue();
            if (window.delayTicks > 0) {
                window.delayTicks--;
                continue;
            }
            window.remainingTicks--;
            if (window.remainingTicks <= 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Drops active, held and draw window entries for ids that are no longer client players or
     * whose layer went inactive; surviving ids get the base layer suppressed again.
     */
    private static void tickActiveAnimations(ClientLevel level) {
        Iterator<Map.Entry<Integer, String>> iterator = ACTIVE_ANIMATIONS.entrySet().iterator();
        while (iterator.hasNext()) {
            int targetId = iterator.next().getKey();
            Entity entity = level.m_6815_(targetId);
            if (!(entity instanceof AbstractClientPlayer player)) {
                iterator.remove();
                ACTIVE_HELD.remove(targetId);
                DRAW_WINDOWS.remove(targetId);
                continue;
            }

            ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(LAYER);
            if (layer == null || !layer.isActive()) {
                iterator.remove();
                ACTIVE_HELD.remove(targetId);
                DRAW_WINDOWS.remove(targetId);
                continue;
            }
            suppressBaseCursedFateLayer(player);
        }
    }

    /**
     * The three animations treated as held poses by play and its repeat guard.
     */
    private static boolean isHeld(String animation) {
        return "newshadowstyle_simple_domain".equals(animation)
                || "newshadowstyle_simple_domain_crouch".equals(animation)
                || "newshadowstyle_maculation".equals(animation);
    }

    @SuppressWarnings("unused")
    private static final class FreezeState {
        private final String animation;
        private final int holdTick;
        private final int holdTicks;
        private final boolean rememberHeld;
        private boolean frozen;
        private boolean recovering;
        private int remainingTicks;

        private FreezeState(String animation, int holdTick, int holdTicks, boolean rememberHeld) {
            this.animation = animation;
            // A negative hold tick is clamped to 0.
            this.holdTick = Math.max(0, holdTick);
            // A negative hold length becomes -1 (pinned indefinitely); 0 becomes 1, so a freeze
            // lasts at least one tick.
            this.holdTicks = holdTicks < 0 ? -1 : Math.max(1, holdTicks);
            this.rememberHeld = rememberHeld;
            this.remainingTicks = this.holdTicks;
        }
    }

    private static final class DrawWindow {
        /**
         * Ticks to wait before the window opens.
         */
        private int delayTicks;
        /**
         * Ticks the window stays open; the constructor keeps this at least 1.
         */
        private int remainingTicks;

        private DrawWindow(int delayTicks, int remainingTicks) {
            this.delayTicks = Math.max(0, delayTicks);
            this.remainingTicks = Math.max(1, remainingTicks);
        }
    }

    @Mod.EventBusSubscriber(modid = "kusakabe_ct", value = Dist.CLIENT)
    public static final class ForgeEvents {
        private ForgeEvents() {
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Client tick events fire in both START and END phases; only END is handled, so state
            // advances once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }
            tickFreezeStates();
        }
    }
}
