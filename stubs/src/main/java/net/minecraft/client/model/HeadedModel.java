// Stand-in for Minecraft's HeadedModel: a model with a head.
package net.minecraft.client.model;

public interface HeadedModel {
}
