/*
 * Sends animation commands from the server to the acting entity and every client tracking it, each
 * as one KusakabePlayerAnimationMessage carrying the entity id, the animation id and the playback
 * options. Every public call first advances a per-entity token kept in the entity's persistent
 * data. The timed variants capture that token and queue a stop, which fires only if no later call
 * on the entity has advanced the token. Calls on an entity whose level is not a ServerLevel do
 * nothing, and the play variants also ignore a null or empty id.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.network.KusakabePlayerAnimationMessage;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.PacketDistributor;

public final class KusakabePlayerAnimations {
    /**
     * Animation ids carried in the message; the play methods accept any non-empty string and do
     * not check it against these.
     */
    public static final String SIMPLE_DOMAIN = "newshadowstyle_simple_domain";
    public static final String SIMPLE_DOMAIN_CROUCH = "newshadowstyle_simple_domain_crouch";
    public static final String MACULATION = "newshadowstyle_maculation";
    public static final String DASH = "newshadowstyle_dash";
    public static final String SLASH = "newshadowstyle_slash";
    public static final String EVENING_MOON = "newshadowstyle_evening_moon";
    public static final String DEFLECTION = "newshadowstyle_deflection";
    public static final String KICK = "newshadowstyle_kick";

    /**
     * Tick counts exposed as public constants; no method in this class reads any of them.
     */
    public static final int SIMPLE_DOMAIN_HOLD_TICK = 10;
    public static final int SIMPLE_DOMAIN_HOLD_TICKS = 20;
    public static final int SIMPLE_DOMAIN_CROUCH_HOLD_TICK = 25;
    public static final int SIMPLE_DOMAIN_CROUCH_RECOVERY_TICKS = 2;
    public static final int MACULATION_HOLD_TICK = 40;
    public static final int MACULATION_CLOSE_TICKS = 30;
    public static final int MACULATION_ANIMATION_TICKS = 70;
    public static final int DASH_LAUNCH_TICK = 5;
    public static final int DASH_IMPACT_HOLD_TICKS = 2;
    public static final int HAZY_FEINT_TICKS = 25;
    public static final int SLASH_HIT_TICK = 30;
    public static final int EVENING_MOON_TICKS = 28;
    public static final int DEFLECTION_TICKS = 40;
    public static final int KICK_TICKS = 39;

    /**
     * Key in the entity's persistent data that holds the latest token.
     */
    private static final String TOKEN_KEY = "NewShadowStylePlayerAnimationToken";

    private KusakabePlayerAnimations() {
    }

    /**
     * Untimed start with held finish and no pause; no stop is queued, so only a later call on the
     * entity ends it from the server.
     */
    public static void play(Entity entity, String animationId, boolean restart) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        nextToken(entity);
        send(entity, animationId, restart);
    }

    /**
     * For example, playTimed(e, SLASH, true, 30) stores token n and queues a check 30 ticks later.
     * If playTimed or stop ran on e in between, the stored token is now past n and the queued stop
     * is skipped, so it cannot cut off the newer animation. A duration of 0 or less queues
     * nothing.
     */
    public static void playTimed(Entity entity, String animationId, boolean restart, int durationTicks) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        int token = nextToken(entity);
        send(entity, animationId, restart, 0, 1.0F, true);
        if (durationTicks <= 0) {
            return;
        }

        KusakabeCTMod.queueServerWork(durationTicks, () -> {
            // When m_6084_ is false the queued task sends nothing.
            if (!entity.m_6084_()) {
                return;
            }
            if (entity.getPersistentData().m_128451_(TOKEN_KEY) == token) {
                stop(entity);
            }
        });
    }

    /**
     * Same token and queued-stop flow as playTimed, but the message carries heldFinish false.
     */
    public static void playTimedNonHeld(Entity entity, String animationId, boolean restart, int durationTicks) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        int token = nextToken(entity);
        send(entity, animationId, restart, 0, 1.0F, false);
        if (durationTicks <= 0) {
            return;
        }

        KusakabeCTMod.queueServerWork(durationTicks, () -> {
            if (!entity.m_6084_()) {
                return;
            }
            if (entity.getPersistentData().m_128451_(TOKEN_KEY) == token) {
                stop(entity);
            }
        });
    }

    /**
     * Sends the pause tick with a pause length of -1 and heldFinish true; no stop is queued.
     */
    public static void playHoldingAt(Entity entity, String animationId, boolean restart, int pauseTick) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        nextToken(entity);
        send(entity, animationId, restart, 0, 1.0F, true, pauseTick, -1);
    }

    /**
     * Like playHoldingAt but with an explicit pause length and heldFinish false; nothing is
     * queued, so no server-side stop follows.
     */
    public static void playPausedWindow(Entity entity, String animationId, boolean restart, int pauseTick, int pauseTicks) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        nextToken(entity);
        send(entity, animationId, restart, 0, 1.0F, false, pauseTick, pauseTicks);
    }

    /**
     * Starts at startTick instead of 0, with heldFinish false and no timer.
     */
    public static void playFromTick(Entity entity, String animationId, boolean restart, int startTick) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        nextToken(entity);
        send(entity, animationId, restart, startTick, 1.0F, false);
    }

    /**
     * durationTicks counts from this call, not from startTick: startTick 10 with durationTicks 20
     * queues the stop 20 ticks after sending.
     */
    public static void playFromTickTimed(Entity entity, String animationId, boolean restart, int startTick, int durationTicks) {
        if (entity == null || animationId == null || animationId.isEmpty() || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        int token = nextToken(entity);
        send(entity, animationId, restart, startTick, 1.0F, false);
        if (durationTicks <= 0) {
            return;
        }

        KusakabeCTMod.queueServerWork(durationTicks, () -> {
            if (!entity.m_6084_()) {
                return;
            }
            if (entity.getPersistentData().m_128451_(TOKEN_KEY) == token) {
                stop(entity);
            }
        });
    }

    /**
     * Advancing the token cancels every stop queued by earlier timed calls. It then sends an empty
     * id with restart true; the play methods reject an empty id, so only this path sends one.
     */
    public static void stop(Entity entity) {
        if (entity == null || !(entity.m_9236_() instanceof ServerLevel)) {
            return;
        }

        nextToken(entity);
        send(entity, "", true);
    }

    private static void send(Entity entity, String animationId, boolean restart) {
        send(entity, animationId, restart, 0, 1.0F, true);
    }

    /**
     * The overloads fill in defaults: start tick 0, speed 1.0 and held finish true, then pause
     * tick 0 and pause length 0.
     */
    private static void send(Entity entity, String animationId, boolean restart, int startTick, float speed, boolean heldFinish) {
        send(entity, animationId, restart, startTick, speed, heldFinish, 0, 0);
    }

    private static void send(Entity entity, String animationId, boolean restart, int startTick, float speed,
                             boolean heldFinish, int pauseTick, int pauseTicks) {
        // TRACKING_ENTITY_AND_SELF targets the clients tracking the entity plus the entity's own
        // client when it is a player; the entity is identified by m_19879_.
        KusakabeCTMod.PACKET_HANDLER.send(
            PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> entity),
            new KusakabePlayerAnimationMessage(entity.m_19879_(), animationId, restart, startTick, speed, heldFinish,
                pauseTick, pauseTicks)
        );
    }

    // A new token invalidates timed stops queued by earlier animations.
    private static int nextToken(Entity entity) {
        // Increments the token and masks it to 30 bits so it stays non-negative. For example, a
        // stored 0x3fffffff becomes 0x40000000 & 0x3fffffff = 0, which the next line turns into 1,
        // so 0 is never written as a token.
        int token = (entity.getPersistentData().m_128451_(TOKEN_KEY) + 1) & 0x3fffffff;
        if (token == 0) {
            token = 1;
        }
        entity.getPersistentData().m_128405_(TOKEN_KEY, token);
        return token;
    }
}
