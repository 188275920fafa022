/*
 * Gives static entry points that take values decoded from network packets. The animation and
 * effect methods pass their arguments unchanged to the client animation and particle classes. The
 * three playerAnimation overloads differ only in how many playback options they forward.
 * syncVariables copies server-sent player variables into the local player's capability.
 */
package com.evtenor.kusakabect.client;

import com.evtenor.kusakabect.network.KusakabeModVariables;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

public final class KusakabeClientNetworkHandlers {
	private KusakabeClientNetworkHandlers() {
	}

	public static void playerAnimation(int targetId, String animation, boolean override) {
		KusakabeClientPlayerAnimations.play(targetId, animation, override);
	}

	public static void playerAnimation(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld) {
		KusakabeClientPlayerAnimations.play(targetId, animation, override, startTick, speed, rememberHeld);
	}

	/**
	 * holdTick and holdTicks are forwarded as they are and are read only by the animation class.
	 */
	public static void playerAnimation(int targetId, String animation, boolean override, int startTick, float speed, boolean rememberHeld, int holdTick, int holdTicks) {
		KusakabeClientPlayerAnimations.play(targetId, animation, override, startTick, speed, rememberHeld, holdTick, holdTicks);
	}

	public static void eveningMoonFx(int casterId, double x, double y, double z, float yaw) {
		KusakabePhotonClient.spawnEveningMoon(casterId, x, y, z, yaw);
	}

	public static void battoDrawFx(int casterId, double x, double y, double z, double scale, float yaw) {
		KusakabePhotonClient.spawnBattoDraw(casterId, x, y, z, scale, yaw);
	}

	/**
	 * The force flag is passed through untouched, so this method decides nothing itself.
	 */
	public static void clearPhotonEntityFx(int entityId, String location, boolean force) {
		KusakabePhotonClient.clearPhotonEntityFx(entityId, location, force);
	}

	public static void syncVariables(String newTechnique, String cursedFateTechnique, String innateMenuOpened, double abilityToCast,
			boolean textureOverride, boolean katanaDrawn, boolean automaticProgramming, boolean swordSheathingEnabled) {
		// Values that arrive before a local player exists are dropped, not queued.
		LocalPlayer player = Minecraft.m_91087_().f_91074_;
		if (player == null)
			return;
		// If the capability is absent nothing is written. When it is present, all eight fields are
		// overwritten, so each sync must carry every value and not just the ones that changed.
		player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).ifPresent(capability -> {
			capability.NewTechnique = newTechnique;
			capability.CursedfateTechnique = cursedFateTechnique;
			capability.Cursedfateinnatemenuopened = innateMenuOpened;
			capability.CursedfateAbilityToCast = abilityToCast;
			capability.TextureOveride = textureOverride;
			capability.KatanaDrawn = katanaDrawn;
			capability.AutomaticProgramming = automaticProgramming;
			capability.SwordSheathingEnabled = swordSheathingEnabled;
		});
	}
}
