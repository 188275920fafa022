// Stand-in for Minecraft's PlayerRenderer: the renderer of one player skin model, with the held-item layer.
package net.minecraft.client.renderer.entity.player;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;

public class PlayerRenderer extends LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public PlayerRenderer(boolean slim, ItemInHandRenderer itemInHandRenderer) {
        super(new PlayerModel<>(slim));
        // Minecraft also adds armour, cape, elytra and other layers; here only the held-item
        // layer.
        m_115326_(new PlayerItemInHandLayer<>(this, itemInHandRenderer));
    }

    @Override protected float limbSwing(AbstractClientPlayer player, float partialTick) { return player.walkDist; }
    @Override protected float limbSwingAmount(AbstractClientPlayer player, float partialTick) { return player.walkSpeed; }
}
