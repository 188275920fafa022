// Stand-in for Minecraft's Attribute: a named numeric entity property with a default value.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final double defaultValue;

    public Attribute(String descriptionId, double defaultValue) { this.defaultValue = defaultValue; }

    public double m_22082_() { return defaultValue; }
}
