// Stand-in for Minecraft's DamageType: a kind of damage (identified by its ResourceKey).
package net.minecraft.world.damagesource;

public record DamageType(String msgId) {}
