// Stand-in for Minecraft's ArmorStand: a living stand; a marker stand has no size and takes no damage.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    private boolean marker, noBasePlate;

    public ArmorStand(Level level, double x, double y, double z) {
        super(level);
        m_6034_(x, y, z);
        setMarker(false);
    }

    public boolean m_31677_() { return marker; }

    /** Host: the marker flag also sets the stand's size (a marker is a point). */
    public void setMarker(boolean marker) {
        this.marker = marker;
        width = marker ? 0.0F : 0.5F;
        height = marker ? 0.0F : 1.975F;
    }

    @Override public boolean m_6469_(DamageSource source, float amount) { return !marker && super.m_6469_(source, amount); }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("Marker", marker);
        tag.m_128379_("NoBasePlate", noBasePlate);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        setMarker(tag.m_128471_("Marker"));
        noBasePlate = tag.m_128471_("NoBasePlate");
    }
}
