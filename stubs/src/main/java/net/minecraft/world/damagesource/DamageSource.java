// Stand-in for Minecraft's DamageSource: a damage type plus the direct and the causing entity.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final Entity direct, causing;

    public DamageSource(ResourceKey<DamageType> type, Entity direct, Entity causing) {
        this.type = type; this.direct = direct; this.causing = causing;
    }
    public DamageSource(ResourceKey<DamageType> type, Entity entity) { this(type, entity, entity); }
    public DamageSource(ResourceKey<DamageType> type) { this(type, null, null); }

    /** getDirectEntity */
    public Entity m_7640_() { return direct; }
    /** getEntity (the causing entity) */
    public Entity m_7639_() { return causing; }
    /** is: the damage type has this key. */
    public boolean m_276093_(ResourceKey<DamageType> key) { return type.equals(key); }

    @Override public String toString() { return "DamageSource (" + type.m_135782_() + ")"; }
}
