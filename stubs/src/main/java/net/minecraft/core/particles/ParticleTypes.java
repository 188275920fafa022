// Stand-in for Minecraft's ParticleTypes: the particle kinds used.
package net.minecraft.core.particles;

public final class ParticleTypes {
    /** CLOUD */
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("minecraft:cloud");

    private ParticleTypes() {}
}
