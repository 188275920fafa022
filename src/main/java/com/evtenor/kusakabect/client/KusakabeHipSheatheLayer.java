/*
 * Adds a player render layer that draws a katana or empty-sheathe item on the player model. Render
 * (m_6494_) applies the same eligibility rule as the first-person renderer and draws nothing while
 * animation props are hidden or shown. It then puts the item on the left arm during the left-hand
 * hold animation, or anchors it to the body at a fixed hip offset. The nested Registration class
 * adds this layer and two others to every player skin renderer.
 */
package com.evtenor.kusakabect.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.init.KusakabeModItems;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class KusakabeHipSheatheLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	/**
	 * The hip offsets are applied before applyItemRestingPose, so the rotations and MODEL_SCALE do
	 * not change them.
	 */
	private static final double HIP_X = 0.34D;
	private static final double HIP_Y = 0.78D;
	private static final double HIP_Z = -0.03D;
	private static final float MODEL_SCALE = 1.28F;

	public KusakabeHipSheatheLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer) {
		super(renderer);
	}

	@Override
	public void m_6494_(
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			AbstractClientPlayer player,
			float limbSwing,
			float limbSwingAmount,
			float partialTick,
			float ageInTicks,
			float netHeadYaw,
			float headPitch) {
		if (!shouldRender(player)) {
			return;
		}

		if (KusakabeClientPlayerAnimations.shouldHideAnimationProps(player.m_19879_())) {
			return;
		}
		if (KusakabeClientPlayerAnimations.shouldRenderAnimationProps(player.m_19879_())) {
			return;
		}
		// This check follows the prop checks, so a hidden or shown prop state wins over holding
		// the sheathe in hand.
		if (KusakabeClientPlayerAnimations.shouldHoldSheatheInLeftHand(player.m_19879_())) {
			renderLeftHandSheathe(poseStack, buffer, packedLight, player);
			return;
		}

		renderHipSheathe(poseStack, buffer, packedLight, player);
	}

	private void renderHipSheathe(
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			AbstractClientPlayer player) {
		poseStack.m_85836_();

		// Anchoring to model part f_102810_ first makes the hip offset and resting pose relative
		// to that part, so the item follows it.
		this.m_117386_().f_102810_.m_104299_(poseStack);
		applyHipAnchor(poseStack);
		applyItemRestingPose(poseStack);

		ItemStack sheathe = sheatheStack(player);
		Minecraft.m_91087_().m_91291_().m_269491_(
				player,
				sheathe,
				ItemDisplayContext.FIXED,
				false,
				poseStack,
				buffer,
				player.m_9236_(),
				packedLight,
				OverlayTexture.f_118083_,
				0);

		poseStack.m_85849_();
	}

	private void renderLeftHandSheathe(
			PoseStack poseStack,
			MultiBufferSource buffer,
			int packedLight,
			AbstractClientPlayer player) {
		poseStack.m_85836_();

		// Anchoring to the left arm, then rotating before the offset, puts the offset in the
		// rotated frame along the arm.
		this.m_117386_().m_6002_(HumanoidArm.LEFT, poseStack);
		poseStack.m_252781_(Axis.f_252529_.m_252977_(-90.0F));
		poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F));
		poseStack.m_252880_(-0.0625F, 0.125F, -0.625F);

		ItemStack heldSheathe = sheatheStack(player);
		Minecraft.m_91087_().m_91291_().m_269491_(
				player,
				heldSheathe,
				ItemDisplayContext.THIRD_PERSON_LEFT_HAND,
				true,
				poseStack,
				buffer,
				player.m_9236_(),
				packedLight,
				OverlayTexture.f_118083_,
				0);

		poseStack.m_85849_();
	}

	private static void applyHipAnchor(PoseStack poseStack) {
		poseStack.m_85837_(HIP_X, HIP_Y, HIP_Z);
	}

	private static void applyItemRestingPose(PoseStack poseStack) {
		poseStack.m_252781_(Axis.f_252436_.m_252977_(90.0F));
		poseStack.m_252781_(Axis.f_252403_.m_252977_(34.0F));
		poseStack.m_85841_(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
	}

	private static ItemStack sheatheStack(AbstractClientPlayer player) {
		// Maculation always shows the full katana, and unlike the first-person rule this also
		// overrides shouldRenderDrawnSword. With maculation and shouldRenderDrawnSword both true,
		// first person shows the empty sheathe while this layer shows the katana.
		if (KusakabeClientPlayerAnimations.isMaculationAnimation(player.m_19879_())) {
			return new ItemStack(KusakabeModItems.KUSAKABE_KATANA_VISUAL.get());
		}

		boolean empty = KusakabeWeaponHelper.isKatanaDrawn(player)
				|| KusakabeClientPlayerAnimations.shouldRenderDrawnSword(player.m_19879_());
		return new ItemStack((empty
				? KusakabeModItems.KUSAKABE_SHEATHE_EMPTY_VISUAL
				: KusakabeModItems.KUSAKABE_KATANA_VISUAL)
				.get());
	}

	/**
	 * This is the first-person rule without the off-hand check, so the hip sheathe still renders
	 * while the off hand holds something.
	 */
	private static boolean shouldRender(AbstractClientPlayer player) {
		if (player == null || player.m_20145_()) {
			return false;
		}
		if (!KusakabeWeaponHelper.hasMainHandSword(player)) {
			return false;
		}
		if (CursedFateBridge.isKusakabe(player)) {
			return true;
		}

		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null)
				.map(capability -> capability.TextureOveride && "NewShadowStyle".equals(capability.CursedfateTechnique))
				.orElse(false);
	}

	@Mod.EventBusSubscriber(modid = "kusakabe_ct", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
	public static final class Registration {
		private Registration() {
		}

		@SubscribeEvent
		public static void addLayers(EntityRenderersEvent.AddLayers event) {
			// Each skin renderer gets its own layer instances, and a skin whose renderer is null
			// is skipped.
			for (String skin : event.getSkins()) {
				LivingEntityRenderer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer = event.getSkin(skin);
				if (renderer != null) {
					renderer.m_115326_(new KusakabeAnimationPropLayer(renderer));
					renderer.m_115326_(new KusakabeHipSheatheLayer(renderer));
					renderer.m_115326_(new KusakabeFirstPersonAnimationItemLayer(
							renderer,
							Minecraft.m_91087_().f_91063_.f_109055_));
				}
			}
		}
	}
}
