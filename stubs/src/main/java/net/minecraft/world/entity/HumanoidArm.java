// Stand-in for Minecraft's HumanoidArm: which arm holds an item.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
