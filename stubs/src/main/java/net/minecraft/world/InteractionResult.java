// Stand-in for Minecraft's InteractionResult: outcome of a use action.
package net.minecraft.world;

public enum InteractionResult { CONSUME, PASS, FAIL }
