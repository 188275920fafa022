// Stand-in for Minecraft's Entity: position, rotation, motion, bounding box, persistent data and capabilities.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private Level level;
    private double x, y, z;
    private float yRot, xRot, yHeadRot;
    protected float width = 0.6F, height = 1.8F;
    private Vec3 deltaMovement = Vec3.f_82478_;
    /**
     * onGround starts true here, while in Minecraft it starts false until movement sets it.
     */
    private boolean onGround = true, shiftKeyDown, invisible, invulnerable, noGravity, silent, removed;
    private Entity vehicle;
    public float f_19789_;   // fallDistance
    public boolean f_19864_; // hurtMarked
    public boolean f_19812_; // hasImpulse
    public int f_19802_;     // invulnerableTime (hurt cooldown)
    public int f_19797_;     // tickCount
    private CompoundTag persistentData = new CompoundTag();
    private final Map<ResourceLocation, ICapabilityProvider> capabilities = new LinkedHashMap<>();
    private boolean capsAttached, capsValid = true;

    protected Entity(Level level) { this.level = level; }

    // --- identity, level, server ---
    public int m_19879_() { return id; }
    public void m_20234_(int id) { this.id = id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public String m_20149_() { return uuid.toString(); }
    public Level m_9236_() { return level; }
    /** Host: moves the entity's reference to another level (the level lists are kept by Level). */
    public void setLevel(Level level) { this.level = level; }
    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); }
    public String m_6302_() { return m_20149_(); }
    public Component m_5446_() { return Component.m_237113_(m_6302_()); }
    public boolean m_7307_(Entity other) { return false; }

    // --- position and rotation ---
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public void m_6034_(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void m_6021_(double x, double y, double z) { m_6034_(x, y, z); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) { m_6034_(x, y, z); this.yRot = yRot; this.xRot = xRot; this.yHeadRot = yRot; }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    public void m_146926_(float xRot) { this.xRot = xRot; }
    public float m_6080_() { return yHeadRot; }
    public void m_5616_(float yHeadRot) { this.yHeadRot = yHeadRot; }
    public Vec2 m_20155_() { return new Vec2(xRot, yRot); }

    /** Unit look vector from yaw and pitch (degrees), as the game computes it. */
    public Vec3 m_20154_() {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cy = Math.cos(yaw), sy = Math.sin(yaw), cp = Math.cos(pitch), sp = Math.sin(pitch);
        return new Vec3(sy * cp, -sp, cy * cp);
    }

    public float m_20205_() { return width; }
    public float m_20206_() { return height; }
    public AABB m_20191_() {
        double h = width / 2.0D;
        return new AABB(x - h, y, z - h, x + h, y + height, z + h);
    }

    public double m_20275_(double px, double py, double pz) { double dx = x - px, dy = y - py, dz = z - pz; return dx * dx + dy * dy + dz * dz; }
    public double m_20238_(Vec3 v) { return m_20275_(v.f_82479_, v.f_82480_, v.f_82481_); }
    public double m_20280_(Entity e) { return m_20275_(e.x, e.y, e.z); }

    // --- motion and state flags ---
    public Vec3 m_20184_() { return deltaMovement; }
    public void m_20256_(Vec3 v) { deltaMovement = v; }
    public void m_20334_(double dx, double dy, double dz) { deltaMovement = new Vec3(dx, dy, dz); }
    public boolean m_20096_() { return onGround; }
    public void m_6853_(boolean onGround) { this.onGround = onGround; }
    public boolean m_6144_() { return shiftKeyDown; }
    public void m_20260_(boolean down) { shiftKeyDown = down; }
    public boolean m_20145_() { return invisible; }
    public void m_6842_(boolean v) { invisible = v; }
    public boolean m_20147_() { return invulnerable; }

    // --- riding ---
    public Entity m_20202_() { return vehicle; }
    /**
     * Unlike Minecraft, which also checks whether the ride is allowed and adds the rider to the
     * vehicle's passengers, this only rejects riding itself and records the vehicle.
     */
    public boolean m_20329_(Entity vehicle) { if (vehicle == this) return false; this.vehicle = vehicle; return true; }

    // --- life cycle ---
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    /** Removes the entity from its level; Forge invalidates its capabilities. */
    public void m_146870_() {
        removed = true;
        capsValid = false;
        if (level != null) level.removeEntity(this);
    }
    /** Forge: undoes removal and revalidates capabilities. */
    public void revive() { removed = false; capsValid = true; }

    /** One entity tick (the host's movement and effect steps run separately, see MinecraftServer.tickServer). */
    public void m_8119_() {
        // Unlike Minecraft's tick, which runs baseTick with fire, fluids, portals and more, this
        // only counts ticks and counts the hurt cooldown down.
        f_19797_++;
        if (f_19802_ > 0) f_19802_--;
    }

    /** Host: plain physics step, position += velocity, velocity *= 0.91; riders follow their vehicle. */
    public void applyMotion() {
        if (vehicle != null) {
            if (!vehicle.m_6084_()) vehicle = null;
            else { m_6034_(vehicle.x, vehicle.y, vehicle.z); return; }
        }
        Vec3 v = deltaMovement;
        if (v.f_82479_ != 0 || v.f_82480_ != 0 || v.f_82481_ != 0) {
            m_6034_(x + v.f_82479_, y + v.f_82480_, z + v.f_82481_);
            deltaMovement = v.m_82490_(0.91D);
        }
        touchBlocks();
    }

    /** Host: checkInsideBlocks, each block the bounding box is inside gets entityInside. */
    protected void touchBlocks() {
        if (level == null) return;
        AABB b = m_20191_();
        for (int bx = (int) Math.floor(b.f_82288_ + 1.0E-7D); bx <= (int) Math.floor(b.f_82291_ - 1.0E-7D); bx++)
            for (int by = (int) Math.floor(b.f_82289_ + 1.0E-7D); by <= (int) Math.floor(b.f_82292_ - 1.0E-7D); by++)
                for (int bz = (int) Math.floor(b.f_82290_ + 1.0E-7D); bz <= (int) Math.floor(b.f_82293_ - 1.0E-7D); bz++) {
                    BlockPos pos = new BlockPos(bx, by, bz);
                    BlockState state = level.m_8055_(pos);
                    state.m_60734_().m_7892_(state, level, pos, this);
                }
    }

    // --- persistent data, save/load ---
    public CompoundTag getPersistentData() { return persistentData; }

    /**
     * Unlike Minecraft, which saves Pos, Motion and Rotation as lists and the UUID as an int
     * array, this writes each coordinate, motion part and angle under its own key and the UUID as
     * a string, and m_20258_ reads back only that layout.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.m_128347_("PosX", x); tag.m_128347_("PosY", y); tag.m_128347_("PosZ", z);
        tag.m_128347_("MotionX", deltaMovement.f_82479_); tag.m_128347_("MotionY", deltaMovement.f_82480_); tag.m_128347_("MotionZ", deltaMovement.f_82481_);
        tag.m_128350_("Yaw", yRot); tag.m_128350_("Pitch", xRot);
        tag.m_128350_("FallDistance", f_19789_);
        tag.m_128379_("OnGround", onGround);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Silent", silent);
        tag.m_128359_("UUID", uuid.toString());
        tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = new CompoundTag(); // Forge: each serializable capability under its key
        capabilities.forEach((key, provider) -> { if (provider instanceof INBTSerializable<?> s) caps.m_128365_(key.toString(), s.serializeNBT()); });
        tag.m_128365_("ForgeCaps", caps);
        m_7380_(tag);
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void m_20258_(CompoundTag tag) {
        m_6034_(tag.m_128459_("PosX"), tag.m_128459_("PosY"), tag.m_128459_("PosZ"));
        deltaMovement = new Vec3(tag.m_128459_("MotionX"), tag.m_128459_("MotionY"), tag.m_128459_("MotionZ"));
        yRot = tag.m_128457_("Yaw"); xRot = tag.m_128457_("Pitch"); yHeadRot = yRot;
        f_19789_ = tag.m_128457_("FallDistance");
        onGround = tag.m_128471_("OnGround");
        invisible = tag.m_128471_("Invisible");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        silent = tag.m_128471_("Silent");
        if (tag.m_128441_("UUID")) uuid = UUID.fromString(tag.m_128461_("UUID"));
        if (tag.m_128441_("ForgeData")) persistentData = tag.m_128469_("ForgeData").m_6426_();
        CompoundTag caps = tag.m_128469_("ForgeCaps");
        capabilities.forEach((key, provider) -> {
            if (provider instanceof INBTSerializable<?> s && caps.m_128441_(key.toString())) ((INBTSerializable<CompoundTag>) s).deserializeNBT(caps.m_128469_(key.toString()));
        });
        m_7378_(tag);
    }

    /** Subclass state (addAdditionalSaveData / readAdditionalSaveData). */
    protected void m_7380_(CompoundTag tag) {}
    protected void m_7378_(CompoundTag tag) {}

    // --- capabilities (Forge) ---
    /** Host: posts AttachCapabilitiesEvent once and keeps the providers it collected. */
    public void attachCapabilities() {
        if (capsAttached) return;
        capsAttached = true;
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilities.putAll(event.getCapabilities());
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        if (!capsValid) return LazyOptional.empty();
        for (ICapabilityProvider provider : capabilities.values()) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found != null && found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }
}
