/*
 * Plays the server-side sounds and visual effects for the Kusakabe abilities, covering domain open
 * and close, batto slashes, Evening Moon, hazy feints, deflects and Maculation. Most public play
 * methods return at once when the caster is not on a ServerLevel. Visuals reach clients in two
 * ways: as network messages sent to the caster and every player tracking it, or as "/photon fx"
 * command strings run through CursedFateBridge. Domain visuals share state kept in the caster's
 * persistent data: a token counter that cancels stale queued cleanups, and a comma-joined list of
 * ids for invisible armor-stand anchors. Every new domain or Maculation visual clears the old ones
 * first through clearSimpleDomainFx, so only the newest is left.
 */
package com.evtenor.kusakabect.helpers;

import com.evtenor.kusakabect.KusakabeCTMod;
import com.evtenor.kusakabect.init.KusakabeModSounds;
import com.evtenor.kusakabect.network.KusakabeBattoDrawFxMessage;
import com.evtenor.kusakabect.network.KusakabeClearPhotonFxMessage;
import com.evtenor.kusakabect.network.KusakabeEveningMoonFxMessage;

import cursedfate.entity.VFXSimpledomainEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

public final class KusakabeVfxHelper {
    private static final double SIMPLE_DOMAIN_Y_OFFSET = 1.05D;
    private static final double CROUCH_SIMPLE_DOMAIN_Y_OFFSET = 1.05D;
    /**
     * Persistent-data keys: the anchor id list and token live on the caster, while the follow flag
     * and owner UUID live on each anchor.
     */
    private static final String DOMAIN_FX_ANCHOR_IDS = "kusakabeArtistDomainAnchorIds";
    private static final String DOMAIN_FX_FOLLOW_OWNER = "kusakabeDomainFxFollowOwner";
    private static final String DOMAIN_FX_OWNER = "kusakabeDomainFxOwner";
    private static final String DOMAIN_FX_TOKEN = "kusakabeDomainFxToken";
    private static final String SIMPLE_DOMAIN_EFFECT = "photon:simpledomainkusakabe";
    private static final String CROUCH_SIMPLE_DOMAIN_EFFECT = "photon:simpledomaincrouch";
    private static final String CHANT_SIMPLE_DOMAIN_EFFECT = "photon:simpledomaincrouchchant";
    private static final String MACULATION_EFFECT = "photon:maculation";
    private static final String BATTO_DRAW_LAST_TICK = "kusakabeBattoDrawFxTick";
    private static final double EVENING_MOON_YAW_OFFSET = 0.0D;
    private static final double MACULATION_Y_OFFSET = 0.0625D;
    /**
     * Delay before a non-immediate discard removes an anchor, counted from the moment the fade-out
     * clear message was sent.
     */
    private static final int DOMAIN_FADE_ANCHOR_DISCARD_TICKS = 50;
    /**
     * Every effect id that clearPhotonDomainFx clears, including the two plain simpledomain ids
     * that this class never spawns, so those are removed as well.
     */
    private static final String[] DOMAIN_EFFECTS = new String[]{
            SIMPLE_DOMAIN_EFFECT,
            CROUCH_SIMPLE_DOMAIN_EFFECT,
            CHANT_SIMPLE_DOMAIN_EFFECT,
            MACULATION_EFFECT,
            "photon:simpledomain",
            "photon:simpledomain2"
    };

    private KusakabeVfxHelper() {}

    /**
     * The fresh token is captured before the clear, so a later open, close or Maculation bumps it
     * and the feint cleanup queued 16 ticks ahead does nothing. A feint uses quieter,
     * higher-pitched sounds, for example 0.65 volume and 1.7 pitch on the first sound instead of
     * 0.95 and 1.35.
     */
    public static void playDomainOpen(Entity caster, double x, double y, double z, double radius, String castStyle, boolean feint, boolean fixed) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        long token = nextDomainToken(caster);
        clearSimpleDomainFx(caster);
        spawnSimpleDomainFx(caster, x, y, z, radius, castStyle, fixed);
        sound(server, x, y, z, SoundEvents.f_144243_, feint ? 0.65F : 0.95F, feint ? 1.7F : 1.35F);
        sound(server, x, y, z, "block.beacon.power_select", feint ? 0.35F : 0.7F, feint ? 1.8F : 1.25F);
        sound(server, x, y, z, "block.amethyst_block.resonate", feint ? 0.45F : 0.75F, feint ? 1.75F : 0.95F);
        if (feint) {
            KusakabeCTMod.queueServerWork(16, () -> {
                if (sameDomainToken(caster, token)) {
                    clearSimpleDomainFx(caster);
                    sound(server, x, y, z, SoundEvents.f_11937_, 0.6F, 1.8F);
                    sound(server, x, y, z, "item.trident.hit", 0.45F, 1.8F);
                }
            });
        }
    }

    /**
     * Meant to be called repeatedly while a domain is up; each call snaps the following anchors
     * back onto the caster. When Maculation is active but no anchor id is recorded, for instance
     * after a clear removed the list, the core effect is spawned again at the current domain
     * centre. That spawn records a new id, so the next call finds the list non-empty and does not
     * spawn a second one.
     */
    public static void steadyDomainGlow(Entity caster, long now) {
        syncDomainFxAnchors(caster);
        if (KusakabeRuntimeState.hasMaculation(caster, now) && domainFxAnchorIds(caster).isEmpty()) {
            Vec3 center = KusakabeRuntimeState.domainCenter(caster, now);
            spawnMaculationCoreFx(caster, center.f_82479_, center.f_82480_, center.f_82481_);
        }
    }

    /**
     * Clears now, then again at 1, 2, 4, 8, 12, 24 and 40 ticks, catching effects or anchors that
     * show up just after the first clear. Each retry checks the token, so opening a new domain
     * within those 40 ticks stops the remaining retries from clearing it.
     */
    public static void playDomainClose(Entity caster, double radius, String castStyle) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        long token = nextDomainToken(caster);
        clearSimpleDomainFx(caster);
        delayedSimpleDomainCleanup(caster, token, 1, true);
        delayedSimpleDomainCleanup(caster, token, 2, true);
        delayedSimpleDomainCleanup(caster, token, 4, true);
        delayedSimpleDomainCleanup(caster, token, 8, true);
        delayedSimpleDomainCleanup(caster, token, 12, true);
        delayedSimpleDomainCleanup(caster, token, 24, true);
        delayedSimpleDomainCleanup(caster, token, 40, true);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_11937_, 0.45F, 1.55F);
    }

    public static void playDash(Entity caster, double distance, boolean flow, boolean chant, boolean hazy) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12317_, 0.35F, flow ? 1.85F : 1.55F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "item.trident.riptide_1", hazy ? 0.75F : 0.45F, flow ? 1.4F : 1.15F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "entity.phantom.flap", 0.45F, flow ? 1.8F : 1.55F);
    }

    /**
     * Returns without effect when there is no target. Scale priority is blue, then dashCombo, then
     * domain. Blue together with domain gives 1.32, so the slash effect is drawn at 1.32 × 0.72 =
     * 0.9504, at 0.58 of the target's m_20206_ above its base.
     */
    public static void playBattoSlash(Entity caster, LivingEntity target, boolean blue, boolean domain, boolean dashCombo) {
        if (!(caster.m_9236_() instanceof ServerLevel server) || target == null) {
            return;
        }
        // Chained ternary: the first true flag wins, and 1.00 is used only when all three flags
        // are false.
        double scale = blue ? 1.32D : dashCombo ? 1.20D : domain ? 1.08D : 1.00D;
        double tx = target.m_20185_();
        double ty = target.m_20186_() + target.m_20206_() * 0.58D;
        double tz = target.m_20189_();
        playBattoDrawBurst(caster, scale);
        fxBlock(caster, "photon:slash", tx, ty, tz, scale * 0.72D);
        sound(server, tx, ty, tz, SoundEvents.f_12317_, 1.0F, blue ? 1.85F : 1.55F);
        sound(server, tx, ty, tz, "entity.player.attack.strong", 0.8F, blue ? 0.9F : 0.8F);
        sound(server, tx, ty, tz, "item.trident.hit", 0.75F, blue ? 1.55F : 1.22F);
        sound(server, tx, ty, tz, "entity.iron_golem.attack", dashCombo || blue ? 0.55F : 0.35F, 1.55F);
    }

    /**
     * Same scale priority as playBattoSlash but smaller values. The sounds play at the caster,
     * 0.55 of its m_20206_ up, since there is no target.
     */
    public static void playBattoWhiff(Entity caster, boolean blue, boolean domain, boolean dashCombo) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        double scale = blue ? 1.20D : dashCombo ? 1.12D : domain ? 1.05D : 0.95D;
        playBattoDrawBurst(caster, scale);
        sound(server, caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.55D, caster.m_20189_(), SoundEvents.f_12317_, 0.86F, blue ? 1.85F : 1.45F);
        sound(server, caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.55D, caster.m_20189_(), "entity.player.attack.strong", dashCombo || blue ? 0.55F : 0.38F, blue ? 0.95F : 0.82F);
        sound(server, caster.m_20185_(), caster.m_20186_() + caster.m_20206_() * 0.55D, caster.m_20189_(), "item.trident.hit", 0.32F, blue ? 1.65F : 1.35F);
    }

    public static void playEveningMoonDefensive(Entity caster, double radius) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        spawnEveningMoonFx(caster);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12346_, 0.9F, 1.55F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "item.trident.hit", 0.55F, 0.9F);
    }

    /**
     * Pitch rises with the wave number. Wave 3 gives 1.32 + 3 × 0.08 = 1.56 for the first sound
     * and 1.45 + 3 × 0.05 = 1.60 for the crit.
     */
    public static void playEveningMoonWave(Entity caster, double radius, String castStyle, int wave) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        spawnEveningMoonFx(caster);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12317_, 0.8F, 1.32F + wave * 0.08F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "entity.player.attack.crit", 0.38F, 1.45F + wave * 0.05F);
    }

    public static void playEveningMoonSlideDust(Entity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        server.m_8767_(ParticleTypes.f_123796_, caster.m_20185_(), caster.m_20186_() + 0.04D, caster.m_20189_(), 10, 0.34D, 0.02D, 0.34D, 0.035D);
    }

    public static void playTargetSlash(Entity caster, LivingEntity target, boolean blue) {
        if (!(caster.m_9236_() instanceof ServerLevel server) || target == null) {
            return;
        }
        double tx = target.m_20185_();
        double ty = target.m_20186_() + target.m_20206_() * 0.58D;
        double tz = target.m_20189_();
        fxBlock(caster, "photon:slash", tx, ty, tz, blue ? 1.10D : 0.90D);
        sound(server, tx, ty, tz, SoundEvents.f_12317_, 0.72F, blue ? 1.85F : 1.45F);
        sound(server, tx, ty, tz, "item.trident.hit", 0.32F, blue ? 1.65F : 1.35F);
    }

    /**
     * Without Maculation, the feint opens a fixed, feinting domain, which clears itself after 16
     * ticks. The style string is "flow" or "crouch", and "flow" falls through domainEffect to the
     * default effect. With Maculation active, only a slashrun burst plays at the point, leaving
     * the Maculation visuals alone. Either way, a slash and a strong-attack sound follow 9 ticks
     * later.
     */
    public static void playHazyFeint(Entity caster, double x, double y, double z, double radius, boolean flow) {
        long now = CursedFateBridge.serverTick(caster);
        if (!KusakabeRuntimeState.hasMaculation(caster, now)) {
            playDomainOpen(caster, x, y, z, radius, flow ? "flow" : "crouch", true, true);
        } else if (caster.m_9236_() instanceof ServerLevel server) {
            fxBlock(caster, "photon:slashrun", x, y + 0.08D, z, flow ? 1.20D : 1.00D);
            sound(server, x, y, z, SoundEvents.f_144243_, 0.50F, flow ? 1.90F : 1.65F);
        }
        // This lambda runs even off a ServerLevel, because fxEntity has no level check of its own.
        KusakabeCTMod.queueServerWork(9, () -> fxEntity(caster, "photon:slash", 0.0D, 1.0D, 0.0D, flow ? 1.20D : 1.00D));
        if (caster.m_9236_() instanceof ServerLevel server) {
            // The lambda reads the caster's position when it runs, so the sound follows the caster
            // to wherever it is 9 ticks later.
            KusakabeCTMod.queueServerWork(9, () -> sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "entity.player.attack.strong", 0.55F, flow ? 1.55F : 1.30F));
        }
    }

    /**
     * The second slash is placed from the target's position at call time (0.75 of m_20206_ up) and
     * drawn 4 ticks later. The delayed trident sound, by contrast, reads the target's position
     * when it runs.
     */
    public static void playHazyKick(Entity caster, LivingEntity target, boolean flow) {
        if (!(caster.m_9236_() instanceof ServerLevel server) || target == null) {
            return;
        }
        fxEntity(caster, "photon:slashrun", 0.0D, 0.95D, 0.0D, flow ? 1.25D : 1.08D);
        fxBlock(caster, "photon:slash", target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.58D, target.m_20189_(), flow ? 1.18D : 1.00D);
        fxBlockDelayed(caster, "photon:slash", target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.75D, target.m_20189_(), flow ? 0.95D : 0.82D, 4);
        sound(server, target.m_20185_(), target.m_20186_(), target.m_20189_(), "entity.player.attack.knockback", 0.85F, 1.05F);
        sound(server, target.m_20185_(), target.m_20186_(), target.m_20189_(), "entity.iron_golem.attack", 0.55F, 1.35F);
        KusakabeCTMod.queueServerWork(4, () -> sound(server, target.m_20185_(), target.m_20186_(), target.m_20189_(), "item.trident.hit", 0.55F, 1.65F));
    }

    public static void playNewShadow(Entity caster, boolean resetBurst) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        fxEntity(caster, "photon:slashrun", 0.0D, 0.95D, 0.0D, resetBurst ? 1.25D : 0.95D);
        fxEntity(caster, "photon:slash", 0.0D, 1.0D, 0.0D, resetBurst ? 1.15D : 0.82D);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_276532_, 0.85F, resetBurst ? 1.65F : 1.35F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "entity.player.attack.strong", resetBurst ? 0.70F : 0.45F, resetBurst ? 0.80F : 1.15F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "block.beacon.power_select", resetBurst ? 0.90F : 0.55F, resetBurst ? 1.00F : 1.35F);
    }

    /**
     * The new token is discarded; bumping it is enough to cancel pending feint or close cleanups,
     * which would otherwise strip the Maculation core right after it spawns.
     */
    public static void playMaculation(Entity caster, double x, double y, double z, boolean expanding) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        nextDomainToken(caster);
        clearSimpleDomainFx(caster);
        spawnMaculationCoreFx(caster, x, y, z);
        sound(server, x, y, z, KusakabeModSounds.MACULATION_VOICE.get(), 1.0F, 1.0F);
        sound(server, x, y, z, SoundEvents.f_11736_, 1.0F, expanding ? 1.20F : 0.95F);
        sound(server, x, y, z, "entity.warden.attack_impact", 0.85F, expanding ? 1.15F : 0.90F);
        sound(server, x, y, z, "entity.generic.explode", 0.55F, 1.55F);
        sound(server, x, y, z, "block.amethyst_block.resonate", 1.0F, 0.72F);
    }

    public static void playDeflect(Entity caster, Entity attacker) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        fxEntity(caster, "photon:slashrun", 0.0D, 1.0D, 0.0D, 1.0D);
        if (attacker != null) {
            fxBlock(caster, "photon:slash", attacker.m_20185_(), attacker.m_20186_() + attacker.m_20206_() * 0.55D, attacker.m_20189_(), 0.85D);
        }
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), SoundEvents.f_12346_, 1.0F, 1.75F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "entity.warden.attack_impact", 0.50F, 1.65F);
        sound(server, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), "item.trident.hit", 0.55F, 1.80F);
    }

    /**
     * The anchor never gets the follow flag, so syncDomainFxAnchors leaves it where it was
     * spawned. The effect is attached to the anchor rather than the caster, so it stays at the
     * given point. The Y value is raised by 0.0625.
     */
    private static void spawnMaculationCoreFx(Entity caster, double x, double y, double z) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        double fxY = y + MACULATION_Y_OFFSET;
        ArmorStand anchor = new ArmorStand(server, x, fxY, z);
        makeAnchorInvisible(anchor);
        // The position is set again after makeAnchorInvisible, because that method reloads the
        // anchor from a saved tag.
        anchor.m_7678_(x, fxY, z, 0.0F, 0.0F);
        // The marker tag and owner UUID let clearNearbyDomainFxAnchors find this anchor even if the
        // id list is lost.
        anchor.getPersistentData().m_128379_("kusakabeDomainFxAnchor", true);
        anchor.getPersistentData().m_128359_(DOMAIN_FX_OWNER, caster.m_20148_().toString());
        server.m_7967_(anchor);
        // The id must be recorded so that clearDomainFxAnchors and steadyDomainGlow can find this
        // anchor again.
        rememberDomainFxAnchor(caster, anchor.m_20148_());
        fxEntity(anchor, MACULATION_EFFECT, 0.0D, 0.0D, 0.0D, 1.0D);
    }

    /**
     * The effect id is resolved from the cast style before the level check. A following domain
     * creates no anchor and no id entry, so the anchor path below runs only when fixed is true.
     */
    private static void spawnSimpleDomainFx(Entity caster, double x, double y, double z, double radius, String castStyle, boolean fixed) {
        final String fxId = domainEffect(castStyle);
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        boolean follow = !fixed;
        // A following domain is attached to the caster; a fixed one gets its own anchor entity
        if (follow) {
            fxEntity(caster, fxId, 0.0D, domainYOffset(castStyle), 0.0D, 1.0D);
            return;
        }
        // Because this line is reached only when fixed is true, the anchor sits at the passed x,
        // y, z.
        double anchorX = follow ? caster.m_20185_() : x;
        double anchorY = follow ? caster.m_20186_() : y;
        double anchorZ = follow ? caster.m_20189_() : z;
        ArmorStand anchor = new ArmorStand(server, anchorX, anchorY, anchorZ);
        makeAnchorInvisible(anchor);
        anchor.m_7678_(anchorX, anchorY, anchorZ, 0.0F, 0.0F);
        anchor.getPersistentData().m_128379_("kusakabeDomainFxAnchor", true);
        anchor.getPersistentData().m_128379_(DOMAIN_FX_FOLLOW_OWNER, follow);
        anchor.getPersistentData().m_128359_(DOMAIN_FX_OWNER, caster.m_20148_().toString());
        server.m_7967_(anchor);
        rememberDomainFxAnchor(caster, anchor.m_20148_());
        fxEntity(anchor, fxId, 0.0D, domainYOffset(castStyle), 0.0D, 1.0D);
    }

    /**
     * Sends at most one draw-burst message per caster per server tick. The tick is stored under
     * BATTO_DRAW_LAST_TICK, and a second slash or whiff in the same tick returns here. The message
     * carries the caster's entity id, position, scale and a yaw taken from its look vector.
     */
    private static void playBattoDrawBurst(Entity caster, double scale) {
        long now = CursedFateBridge.serverTick(caster);
        CompoundTag data = caster.getPersistentData();
        if (data.m_128454_(BATTO_DRAW_LAST_TICK) == now) {
            return;
        }
        data.m_128356_(BATTO_DRAW_LAST_TICK, now);
        float yaw = photonYawFromLook(caster.m_20154_());
        KusakabeCTMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new KusakabeBattoDrawFxMessage(caster.m_19879_(), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), scale, yaw));
    }

    /**
     * Saves the anchor into a new tag, sets the armor-stand flags and loads the tag back, which
     * changes several flags in one pass. A position set before this call may be overwritten by the
     * reload.
     */
    private static void makeAnchorInvisible(ArmorStand anchor) {
        CompoundTag tag = new CompoundTag();
        anchor.m_20240_(tag);
        tag.m_128379_("Invisible", true);
        tag.m_128379_("Invulnerable", true);
        tag.m_128379_("NoGravity", true);
        tag.m_128379_("Silent", true);
        tag.m_128379_("Marker", true);
        tag.m_128379_("NoBasePlate", true);
        anchor.m_20258_(tag);
    }

    /**
     * Null or any unknown style, such as "flow", falls back to the default Kusakabe effect,
     * because equals is called on the literal.
     */
    private static String domainEffect(String castStyle) {
        if ("crouch_chant".equals(castStyle)) {
            return CHANT_SIMPLE_DOMAIN_EFFECT;
        }
        if ("crouch".equals(castStyle)) {
            return CROUCH_SIMPLE_DOMAIN_EFFECT;
        }
        return SIMPLE_DOMAIN_EFFECT;
    }

    private static double domainYOffset(String castStyle) {
        return isCrouchDomainStyle(castStyle) ? CROUCH_SIMPLE_DOMAIN_Y_OFFSET : SIMPLE_DOMAIN_Y_OFFSET;
    }

    private static boolean isCrouchDomainStyle(String castStyle) {
        return "crouch".equals(castStyle) || "crouch_chant".equals(castStyle);
    }

    private static void clearSimpleDomainFx(Entity caster) {
        clearSimpleDomainFx(caster, true);
    }

    /**
     * Order of steps: reset the SimpleDomainTry flag, send clear messages for the caster's own
     * effects, remove the base simple-domain entity, then clear the anchors along with their
     * effects.
     */
    private static void clearSimpleDomainFx(Entity caster, boolean immediate) {
        CursedFateBridge.writeBool(caster, "SimpleDomainTry", false);
        clearPhotonDomainFx(caster, immediate);
        clearBaseSimpleDomainEntity(caster);
        clearDomainFxAnchors(caster, immediate);
    }

    private static void delayedSimpleDomainCleanup(Entity caster, long token, int delayTicks, boolean immediate) {
        KusakabeCTMod.queueServerWork(delayTicks, () -> {
            if (sameDomainToken(caster, token)) {
                clearSimpleDomainFx(caster, immediate);
            }
        });
    }

    /**
     * A missing key reads as 0, so the first token is 1. If the increment overflows to a negative
     * value, the counter restarts at 1, which keeps tokens positive.
     */
    private static long nextDomainToken(Entity caster) {
        CompoundTag data = caster.getPersistentData();
        long next = data.m_128454_(DOMAIN_FX_TOKEN) + 1L;
        if (next <= 0L) {
            next = 1L;
        }
        data.m_128356_(DOMAIN_FX_TOKEN, next);
        return next;
    }

    /**
     * A dead or null caster counts as a mismatch, so queued cleanups skip it.
     */
    private static boolean sameDomainToken(Entity caster, long token) {
        return caster != null
                && caster.m_6084_()
                && caster.getPersistentData().m_128454_(DOMAIN_FX_TOKEN) == token;
    }

    /**
     * Ids are stored as one comma-joined string, with no check for duplicates. The list only
     * shrinks when clearDomainFxAnchors removes the key.
     */
    private static void rememberDomainFxAnchor(Entity caster, UUID uuid) {
        List<String> ids = domainFxAnchorIds(caster);
        ids.add(uuid.toString());
        caster.getPersistentData().m_128359_(DOMAIN_FX_ANCHOR_IDS, String.join(",", ids));
    }

    /**
     * Anchors are first looked up by their recorded ids; ids that are not valid UUIDs throw
     * IllegalArgumentException and are skipped. A box sweep by owner then catches anchors that are
     * not on the list. The id key is removed last, whether each lookup succeeded or not.
     */
    private static void clearDomainFxAnchors(Entity caster, boolean immediate) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        for (String id : domainFxAnchorIds(caster)) {
            try {
                Entity anchor = server.m_8791_(UUID.fromString(id));
                if (anchor != null) {
                    clearPhotonDomainFx(anchor, immediate);
                    discardAnchor(anchor, immediate);
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        clearNearbyDomainFxAnchors(caster, server, immediate);
        caster.getPersistentData().m_128473_(DOMAIN_FX_ANCHOR_IDS);
    }

    /**
     * Matches armor stands inside the 96-block box around the caster that carry the anchor marker
     * and either this caster's UUID or a blank owner tag, so anchors whose owner tag is empty are
     * removed by any caster's clear.
     */
    private static void clearNearbyDomainFxAnchors(Entity caster, ServerLevel server, boolean immediate) {
        String ownerId = caster.m_20148_().toString();
        AABB box = caster.m_20191_().m_82400_(96.0D);
        List<ArmorStand> anchors = server.m_6443_(ArmorStand.class, box, candidate -> {
            CompoundTag data = candidate.getPersistentData();
            if (!data.m_128471_("kusakabeDomainFxAnchor")) {
                return false;
            }
            String candidateOwner = data.m_128461_(DOMAIN_FX_OWNER);
            return candidateOwner.isBlank() || ownerId.equals(candidateOwner);
        });
        for (ArmorStand anchor : anchors) {
            clearPhotonDomainFx(anchor, immediate);
            discardAnchor(anchor, immediate);
        }
    }

    /**
     * When immediate is false, the anchor stays for 50 ticks, so the fade clear message sent just
     * before can play out before it is removed.
     */
    private static void discardAnchor(Entity anchor, boolean immediate) {
        if (immediate) {
            anchor.m_146870_();
        } else {
            KusakabeCTMod.queueServerWork(DOMAIN_FADE_ANCHOR_DISCARD_TICKS, anchor::m_146870_);
        }
    }

    private static void spawnEveningMoonFx(Entity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel)) {
            return;
        }
        // EVENING_MOON_YAW_OFFSET is added in radians to the yaw from the look vector.
        float yaw = (float) (photonYawFromLook(caster.m_20154_()) + EVENING_MOON_YAW_OFFSET);
        KusakabeCTMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new KusakabeEveningMoonFxMessage(caster.m_19879_(), caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), yaw));
    }

    /**
     * Yaw in radians from the horizontal look components, computed as atan2(-z, x). A look of (1,
     * 0, 0) gives 0, and (0, 0, 1) gives -π/2. A null look or a nearly vertical one, where x² + z²
     * < 1e-6, also gives -π/2, the same as facing +z.
     */
    private static float photonYawFromLook(Vec3 look) {
        double x = look == null ? 0.0D : look.f_82479_;
        double z = look == null ? 1.0D : look.f_82481_;
        if (x * x + z * z < 0.000001D) {
            return (float) Math.toRadians(-90.0D);
        }
        return (float) Math.atan2(-z, x);
    }

    /**
     * Only anchors with the follow flag are moved: they are placed at the caster's position with
     * its m_146908_ as yaw, their velocity is zeroed and f_19864_ is set. Fixed domain anchors and
     * Maculation anchors stay where they are.
     */
    private static void syncDomainFxAnchors(Entity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        for (String id : domainFxAnchorIds(caster)) {
            try {
                Entity anchor = server.m_8791_(UUID.fromString(id));
                if (anchor != null && anchor.getPersistentData().m_128471_(DOMAIN_FX_FOLLOW_OWNER)) {
                    anchor.m_6021_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
                    anchor.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), 0.0F);
                    anchor.m_20256_(Vec3.f_82478_);
                    anchor.f_19864_ = true;
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
    }

    private static void clearPhotonDomainFx(Entity caster) {
        clearPhotonDomainFx(caster, true);
    }

    private static void clearPhotonDomainFx(Entity caster, boolean immediate) {
        for (String fxId : DOMAIN_EFFECTS) {
            clearPhotonFx(caster, fxId, immediate);
        }
    }

    private static void clearPhotonFx(Entity caster, String fxId) {
        clearPhotonFx(caster, fxId, true);
    }

    /**
     * Quietly skips a null caster, a caster off a ServerLevel, or an id that
     * ResourceLocation.m_135820_ returns null for. The clear message names the entity by id and
     * goes to the caster and every player tracking it.
     */
    private static void clearPhotonFx(Entity caster, String fxId, boolean immediate) {
        if (caster == null || !(caster.m_9236_() instanceof ServerLevel)) {
            return;
        }
        ResourceLocation fx = ResourceLocation.m_135820_(fxId);
        if (fx == null) {
            return;
        }
        KusakabeCTMod.PACKET_HANDLER.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> caster),
                new KusakabeClearPhotonFxMessage(caster.m_19879_(), fx, immediate));
    }

    /**
     * Removes the simple-domain entity whose UUID is stored under "SimpleDoimainUUID", then sweeps
     * a 16-block box for leftovers. Both keys are removed afterwards, even if no entity was found.
     */
    private static void clearBaseSimpleDomainEntity(Entity caster) {
        if (!(caster.m_9236_() instanceof ServerLevel server)) {
            return;
        }
        // A missing key reads as an empty string, which is blank, so the direct lookup is skipped
        // and only the sweep runs.
        String uuidText = caster.getPersistentData().m_128461_("SimpleDoimainUUID");
        if (!uuidText.isBlank()) {
            try {
                Entity domain = server.m_8791_(UUID.fromString(uuidText));
                if (domain != null) {
                    domain.m_146870_();
                }
            } catch (IllegalArgumentException ignored) {
            }
        }
        clearNearbyBaseSimpleDomainEntities(caster, server, uuidText);
        caster.getPersistentData().m_128473_("SimpleDoimainUUID");
        caster.getPersistentData().m_128473_("SimpleDomainDisable");
    }

    /**
     * Matches entities whose m_20149_ equals the stored UUID text, or whose m_20202_ is the
     * caster. A blank UUID text leaves only the second test.
     */
    private static void clearNearbyBaseSimpleDomainEntities(Entity caster, ServerLevel server, String uuidText) {
        AABB box = caster.m_20191_().m_82400_(16.0D);
        List<VFXSimpledomainEntity> domains = server.m_6443_(VFXSimpledomainEntity.class, box, candidate -> {
            if (!uuidText.isBlank() && uuidText.equals(candidate.m_20149_())) {
                return true;
            }
            return candidate.m_20202_() == caster;
        });
        for (VFXSimpledomainEntity domain : domains) {
            domain.m_146870_();
        }
    }

    /**
     * Returns a new mutable list on each call, which rememberDomainFxAnchor then adds to. A
     * missing key gives an empty list, and blank pieces, for example from "a,,b", are dropped.
     */
    private static List<String> domainFxAnchorIds(Entity caster) {
        String raw = caster.getPersistentData().m_128461_(DOMAIN_FX_ANCHOR_IDS);
        List<String> ids = new ArrayList<>();
        if (raw == null || raw.isBlank()) {
            return ids;
        }
        for (String id : raw.split(",")) {
            if (!id.isBlank()) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * Builds a photon command bound to the target entity, with the offset, then the same scale
     * three times, and runs it with that entity as the source.
     */
    private static void fxEntity(Entity target, String particle, double ox, double oy, double oz, double scale) {
        CursedFateBridge.run(target, "/photon fx " + particle + " entity @s " + f(ox) + " " + f(oy) + " " + f(oz)
                + " 0 0 0 " + f(scale) + " " + f(scale) + " " + f(scale) + " 0 true true");
    }

    /**
     * Same as fxEntity but at absolute world coordinates. The source entity is used only to run
     * the command.
     */
    private static void fxBlock(Entity source, String particle, double x, double y, double z, double scale) {
        CursedFateBridge.run(source, "/photon fx " + particle + " block " + f(x) + " " + f(y) + " " + f(z)
                + " 0 0 0 0 0 0 " + f(scale) + " " + f(scale) + " " + f(scale) + " 0 true true");
    }

    /**
     * Coordinates are captured at call time, so a delayed effect stays at that spot even if the
     * target moves. A delay of zero or less draws the effect immediately.
     */
    private static void fxBlockDelayed(Entity caster, String particle, double x, double y, double z, double scale, int delayTicks) {
        if (delayTicks <= 0) {
            fxBlock(caster, particle, x, y, z, scale);
            return;
        }
        KusakabeCTMod.queueServerWork(delayTicks, () -> fxBlock(caster, particle, x, y, z, scale));
    }

    /**
     * Plays on the PLAYERS sound source with no excluded player; the double position is converted
     * to a BlockPos first.
     */
    private static void sound(ServerLevel level, double x, double y, double z, SoundEvent sound, float volume, float pitch) {
        level.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.PLAYERS, volume, pitch);
    }

    /**
     * Looks the id up in the Forge sound registry; an id with no registered sound plays nothing
     * and does not throw.
     */
    private static void sound(ServerLevel level, double x, double y, double z, String id, float volume, float pitch) {
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(id));
        if (sound != null) {
            sound(level, x, y, z, sound, volume, pitch);
        }
    }

    /**
     * Number formatting for the command strings is left entirely to CursedFateBridge.format.
     */
    private static String f(double value) {
        return CursedFateBridge.format(value);
    }
}
