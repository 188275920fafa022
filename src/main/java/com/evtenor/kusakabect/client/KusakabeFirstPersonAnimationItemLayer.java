/*
 * Draws the animated props during the player-animation library's first-person pass. It only draws
 * for a player that passes shouldRender and whose animation state allows props, handing all
 * drawing to KusakabeAnimationPropLayer with this layer's parent model.
 */
package com.evtenor.kusakabect.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer;

public final class KusakabeFirstPersonAnimationItemLayer extends PlayerItemInHandLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
    public KusakabeFirstPersonAnimationItemLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent, ItemInHandRenderer renderer) {
        super(parent, renderer);
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
        // Outside the first-person pass, or when the player fails shouldRender, nothing is drawn
        // here, and the inherited item drawing is not called either.
        if (!FirstPersonMode.isFirstPersonPass() || !shouldRender(player)) {
            return;
        }

        int targetId = player.m_19879_();
        if (!KusakabeClientPlayerAnimations.shouldRenderAnimationProps(targetId)) {
            return;
        }

        // The parent model is passed so the props follow the animated pose.
        KusakabeAnimationPropLayer.renderAnimatedProps(this.m_117386_(), poseStack, buffer, packedLight, player, partialTick);
    }

    /**
     * Rejects a null player and requires the m_20145_ check to fail and the m_21206_ item to pass
     * m_41619_. It also requires a sword in the main hand. A player the bridge reports as Kusakabe
     * passes; any other needs the variables capability with TextureOveride set and technique
     * "NewShadowStyle", and a missing capability gives false.
     */
    private static boolean shouldRender(AbstractClientPlayer player) {
        if (player == null || player.m_20145_()) {
            return false;
        }
        if (!player.m_21206_().m_41619_()) {
            return false;
        }
        if (!KusakabeWeaponHelper.hasMainHandSword(player)) {
            return false;
        }
        if (CursedFateBridge.isKusakabe(player)) {
            return true;
        }
        return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .map(vars -> vars.TextureOveride && "NewShadowStyle".equals(vars.CursedfateTechnique))
                .orElse(false);
    }
}
