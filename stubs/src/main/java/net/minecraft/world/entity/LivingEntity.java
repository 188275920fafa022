// Stand-in for Minecraft's LivingEntity: health, timed effects, hands, attack damage and the Forge hurt/knockback/death path.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * Non-player entities, once dead, are removed at once here, while vanilla keeps a dying entity for
 * its death animation.
 */
public abstract class LivingEntity extends Entity {
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private float health = m_21233_();
    private boolean dead;
    private float lastHurt;
    private ItemStack mainHand = ItemStack.f_41583_, offHand = ItemStack.f_41583_;
    public int f_20916_;      // hurtTime
    public boolean f_20911_;  // swinging
    public int f_20913_;      // swingTime

    protected LivingEntity(Level level) { super(level); }

    // --- health ---
    public float m_21233_() { return 20.0F; }
    public float m_21223_() { return health; }
    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); }
    @Override public boolean m_6084_() { return super.m_6084_() && !dead && health > 0.0F; }

    // --- effects ---
    /** addEffect: a new effect, or merged into the active one (stronger amplifier / longer duration wins). */
    public synchronized boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance old = effects.get(instance.m_19544_());
        if (old == null) { effects.put(instance.m_19544_(), instance); return true; }
        return old.m_19558_(instance);
    }
    public synchronized boolean m_21195_(MobEffect effect) { return effects.remove(effect) != null; }
    public synchronized boolean m_21023_(MobEffect effect) { return effects.containsKey(effect); }
    /** Host: counts every effect down by one tick and removes the expired ones. */
    public synchronized void tickEffects() { effects.values().removeIf(e -> !e.tickDown()); }

    // --- hands, attributes, swing ---
    public ItemStack m_21205_() { return mainHand; }
    public ItemStack m_21206_() { return offHand; }
    public ItemStack m_21120_(InteractionHand hand) { return hand == InteractionHand.MAIN_HAND ? mainHand : offHand; }
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (stack == null) stack = ItemStack.f_41583_;
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack; else offHand = stack;
    }
    /** getAttributeValue: the attribute's base value (ATTACK_DAMAGE 1; the stand-in swords carry no damage modifier). */
    /** The attribute's base value; attack damage adds the main-hand sword's damage. */
    public double m_21133_(Attribute attribute) {
        return attribute.m_22082_() + (attribute == Attributes.f_22281_ && m_21205_().m_41720_() instanceof SwordItem sword ? sword.m_43299_() : 0);
    }
    public void m_6674_(InteractionHand hand) { f_20911_ = true; f_20913_ = 0; }

    @Override public void m_8119_() {
        super.m_8119_();
        if (f_20916_ > 0) f_20916_--;
        // The swing always lasts 6 ticks here, while vanilla lengthens or shortens it with Haste
        // and Mining Fatigue.
        if (f_20911_ && ++f_20913_ >= 6) { f_20911_ = false; f_20913_ = 0; }
    }

    // --- damage ---
    /** hurt: LivingAttackEvent, hurt cooldown, LivingDamageEvent's amount, knockback from the attacker, death at 0 health. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || m_9236_() == null || m_9236_().m_5776_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_20147_()) return false;
        if (this instanceof Player p && (p.m_7500_() || p.m_5833_())) return false;
        float dealt = amount;
        if (f_19802_ > 10) {
            if (amount <= lastHurt) return false;
            dealt = amount - lastHurt;
            lastHurt = amount;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            f_20916_ = 10;
        }
        LivingDamageEvent damage = new LivingDamageEvent(this, source, dealt);
        // The amount goes straight to health, with no LivingHurtEvent and no armor, enchantment or
        // absorption reduction as in vanilla.
        if (!MinecraftForge.EVENT_BUS.post(damage) && damage.getAmount() > 0.0F) m_21153_(health - damage.getAmount());
        Entity attacker = source.m_7639_();
        if (attacker != null) {
            double dx = attacker.m_20185_() - m_20185_(), dz = attacker.m_20189_() - m_20189_();
            if (dx * dx + dz * dz < 1.0E-4D) { dx = (Math.random() - Math.random()) * 0.01D; dz = (Math.random() - Math.random()) * 0.01D; }
            m_147240_(0.4D, dx, dz);
        }
        // No totem check here, while in vanilla a held totem can cancel the death.
        if (health <= 0.0F) m_6667_(source);
        return true;
    }

    /** knockback: LivingKnockBackEvent (cancel stops it), then velocity away from (x, z). */
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this, (float) strength, x, z);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        // Knockback resistance does not scale the strength here, unlike vanilla.
        strength = event.getStrength();
        if (strength <= 0.0D) return;
        f_19812_ = true;
        Vec3 push = new Vec3(event.getRatioX(), 0.0D, event.getRatioZ()).m_82541_().m_82490_(strength);
        Vec3 old = m_20184_();
        m_20334_(old.f_82479_ / 2.0D - push.f_82479_,
                m_20096_() ? Math.min(0.4D, old.f_82480_ / 2.0D + strength) : old.f_82480_,
                old.f_82481_ / 2.0D - push.f_82481_);
    }

    /** die: LivingDeathEvent (cancel keeps it alive); non-players are then removed. */
    public void m_6667_(DamageSource source) {
        if (dead) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        if (!(this instanceof Player)) m_146870_();
    }

    /**
     * Only health is saved here, while vanilla also saves effects, hurt time and attributes.
     */
    @Override protected void m_7380_(CompoundTag tag) { tag.m_128350_("Health", health); }
    /**
     * The stored health is taken raw, without the clamp that vanilla applies through setHealth.
     */
    @Override protected void m_7378_(CompoundTag tag) { if (tag.m_128441_("Health")) health = tag.m_128457_("Health"); }
}
