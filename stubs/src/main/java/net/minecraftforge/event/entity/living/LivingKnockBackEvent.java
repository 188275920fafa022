// Stand-in for Forge's LivingKnockBackEvent: knockback about to be applied (cancelable).
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingKnockBackEvent extends LivingEvent {
    /**
     * Final here, unlike Forge, whose handlers can change strength and ratios.
     */
    private final float strength;
    private final double ratioX, ratioZ;

    public LivingKnockBackEvent(LivingEntity entity, float strength, double ratioX, double ratioZ) {
        super(entity); this.strength = strength; this.ratioX = ratioX; this.ratioZ = ratioZ;
    }

    public float getStrength() { return strength; }

    public double getRatioX() { return ratioX; }

    public double getRatioZ() { return ratioZ; }

    @Override public boolean isCancelable() { return true; }
}
