/*
 * Draws a translucent border that fades inward from all four screen edges while the local player's
 * AutomaticProgramming capability flag is set. The border is painted as 2-pixel bands on top of
 * the vanilla vignette.
 */
package com.evtenor.kusakabect.client;

import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "kusakabe_ct", value = Dist.CLIENT)
public final class KusakabeAutomaticProgrammingOverlay {
	private KusakabeAutomaticProgrammingOverlay() {
	}

	// Draws a faint edge vignette while Automatic Programming is active, once a frame after the vanilla vignette
	@SubscribeEvent
	public static void render(RenderGuiOverlayEvent.Post event) {
		if (event.getOverlay() != VanillaGuiOverlay.VIGNETTE.type())
			return;
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;
		// A player without the capability counts as inactive.
		boolean active = player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capability -> capability.AutomaticProgramming).orElse(false);
		if (!active)
			return;
		int width = Minecraft.m_91087_().m_91268_().m_85445_();
		int height = Minecraft.m_91087_().m_91268_().m_85446_();
		// The border is at least 24 pixels deep, or a tenth of the shorter side if that is larger;
		// a 1920×1080 size gives 108.
		int edge = Math.max(24, Math.min(width, height) / 10);
		int step = 2;
		for (int i = 0; i < edge; i += step) {
			float t = 1F - (float) i / edge;
			// Alpha falls off quadratically: 18 at the edge, 4 halfway in (18 × 0.25 = 4.5
			// truncated) and 0 at the inner limit. Corners stack two bands, so they come out
			// darker.
			int alpha = Math.min(18, Math.max(0, (int) (18F * t * t)));
			int color = vignetteColor(alpha);
			event.getGuiGraphics().m_280509_(0, i, width, Math.min(height, i + step), color);
			event.getGuiGraphics().m_280509_(0, Math.max(0, height - i - step), width, height - i, color);
			event.getGuiGraphics().m_280509_(i, 0, Math.min(width, i + step), height, color);
			event.getGuiGraphics().m_280509_(Math.max(0, width - i - step), 0, width - i, height, color);
		}
	}

	private static int vignetteColor(int alpha) {
		// Puts the alpha in the top byte of an ARGB int with the fixed colour 0x35CFFF; at alpha
		// 18 a band is about 7% opaque.
		return (alpha << 24) | 0x35CFFF;
	}
}
