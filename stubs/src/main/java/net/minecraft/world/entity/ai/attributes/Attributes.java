// Stand-in for Minecraft's Attributes: the attribute constants the host computes values for.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    /** ATTACK_DAMAGE (base 1). */
    public static final Attribute f_22281_ = new Attribute("attribute.name.generic.attack_damage", 1.0D);
}
