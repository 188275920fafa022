/*
 * Spawns two registered Photon effects as block effects and removes Photon effects attached to an
 * entity, all on the client. A spawn copies the registered FX's NBT and turns the start rotation
 * of each Horizontal-mode particle by the caller's yaw. It rebuilds a new FX from that copy under
 * a unique kusakabe_ct location and starts it at the given point. Clearing matches an entity's
 * cached effects by FX location and destroys their runtimes. Each path returns quietly when the
 * level, the FX, the entity or the location is missing.
 */
package com.evtenor.kusakabect.client;

import com.lowdragmc.photon.client.fx.BlockEffect;
import com.lowdragmc.photon.client.fx.EntityEffect;
import com.lowdragmc.photon.client.fx.FX;
import com.lowdragmc.photon.client.fx.FXHelper;
import com.lowdragmc.photon.client.fx.FXRuntime;

import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;

import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class KusakabePhotonClient {
	private static final ResourceLocation EVENING_MOON = new ResourceLocation("photon", "eveningmoon");
	private static final ResourceLocation BATTO_DRAW = new ResourceLocation("photon", "battodraw");
	/**
	 * Both spawn methods share this counter, and nextRuntimeId wraps it within 30 bits.
	 */
	private static int runtimeId;

	private KusakabePhotonClient() {
	}

	public static void spawnEveningMoon(int casterId, double x, double y, double z, float yawRadians) {
		// The evening moon always spawns at scale 1.
		spawnRotatedBlockFx(EVENING_MOON, "eveningmoon_runtime_", casterId, x, y, z, 1.0D, yawRadians);
	}

	public static void spawnBattoDraw(int casterId, double x, double y, double z, double scale, float yawRadians) {
		spawnRotatedBlockFx(BATTO_DRAW, "battodraw_runtime_", casterId, x, y, z, scale, yawRadians);
	}

	private static void spawnRotatedBlockFx(ResourceLocation location, String runtimePrefix, int casterId, double x, double y, double z, double scale, float yawRadians) {
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		if (level == null) {
			return;
		}
		FX source = FXHelper.getFX(location);
		if (source == null) {
			return;
		}

		// Work on a copy of the FX data so the registered effect stays untouched
		CompoundTag fxData = source.serializeNBT().m_6426_();
		rotateHorizontalParticles(fxData, yawRadians);

		FX fx = new FX();
		fx.deserializeNBT(fxData);
		// Each spawn gets a fresh suffix, and because the counter is shared the third spawn
		// overall is named eveningmoon_runtime_3 or battodraw_runtime_3, whichever effect it is.
		fx.setFxLocation(new ResourceLocation("kusakabe_ct", runtimePrefix + nextRuntimeId()));

		BlockPos pos = BlockPos.m_274561_(x, y, z);
		BlockEffect effect = new BlockEffect(fx, level, pos);
		// The effect is placed at a block position, so this offset recovers the exact point
		// relative to that block's centre. For example, if pos.x is 10 and x is 10.8, the offset
		// is 10.8 - 10 - 0.5 = 0.3.
		effect.setOffset(x - pos.m_123341_() - 0.5D, y - pos.m_123342_() - 0.5D, z - pos.m_123343_() - 0.5D);
		// yawRadians is the same value that was used to turn the particles.
		effect.setRotation(new Quaternionf().rotationY(yawRadians));
		effect.setScale(scale, scale, scale);
		effect.setDelay(0);
		effect.setForcedDeath(false);
		effect.setAllowMulti(true);
		effect.setCheckState(false);
		effect.start();
	}

	private static void rotateHorizontalParticles(CompoundTag fxData, float yawRadians) {
		// Rotation is applied to the main FX and then to every entry under subFXs.
		rotateHorizontalParticlesInFxData(fxData.m_128469_("mainFX"), yawRadians);
		CompoundTag subFx = fxData.m_128469_("subFXs");
		for (String key : subFx.m_128431_()) {
			rotateHorizontalParticlesInFxData(subFx.m_128469_(key), yawRadians);
		}
	}

	private static void rotateHorizontalParticlesInFxData(CompoundTag fxData, float yawRadians) {
		// Only compound entries (NBT type 10) are read. Non-particle objects and particles whose
		// renderMode is not Horizontal keep their authored rotation.
		ListTag objects = fxData.m_128437_("fxObjects", 10);
		for (Tag objectTag : objects) {
			if (!(objectTag instanceof CompoundTag object) || !"particle".equals(object.m_128461_("_type"))) {
				continue;
			}

			CompoundTag config = object.m_128469_("config");
			CompoundTag renderer = config.m_128469_("renderer");
			if (!"Horizontal".equals(renderer.m_128461_("renderMode"))) {
				continue;
			}

			CompoundTag startRotation = config.m_128469_("startRotation");
			CompoundTag xRotation = startRotation.m_128469_("x");
			CompoundTag yRotation = startRotation.m_128469_("y");
			CompoundTag zRotation = startRotation.m_128469_("z");

			// Turn the authored start rotation by the yaw so horizontal particles follow the effect's facing
			Quaternionf authoredRotation = new Quaternionf().rotationXYZ(
					(float) Math.toRadians(xRotation.m_128457_("number")),
					(float) Math.toRadians(yRotation.m_128457_("number")),
					(float) Math.toRadians(zRotation.m_128457_("number")));
			// The negated yaw about Z is premultiplied, so it acts after the authored rotation.
			// The result goes back as XYZ Euler degrees, which may come out as a different but
			// equivalent angle set.
			Quaternionf orientedRotation = new Quaternionf().rotationZ(-yawRadians).mul(authoredRotation);
			Vector3f euler = orientedRotation.getEulerAnglesXYZ(new Vector3f());

			xRotation.m_128350_("number", (float) Math.toDegrees(euler.x));
			yRotation.m_128350_("number", (float) Math.toDegrees(euler.y));
			zRotation.m_128350_("number", (float) Math.toDegrees(euler.z));
		}
	}

	public static void clearPhotonEntityFx(int entityId, String location, boolean force) {
		Minecraft minecraft = Minecraft.m_91087_();
		ClientLevel level = minecraft.f_91073_;
		if (level == null) {
			return;
		}
		Entity entity = level.m_6815_(entityId);
		if (entity == null) {
			return;
		}

		ResourceLocation fxLocation = safeLocation(location);
		if (fxLocation == null) {
			return;
		}

		// Matches are removed through the iterator, so the cached list itself shrinks, and a list
		// left empty is dropped from the cache.
		List<EntityEffect> effects = EntityEffect.CACHE.get(entity);
		if (effects == null || effects.isEmpty()) {
			return;
		}

		Iterator<EntityEffect> iterator = effects.iterator();
		while (iterator.hasNext()) {
			EntityEffect effect = iterator.next();
			FX fx = effect.getFx();
			if (fx != null && fxLocation.equals(fx.getFxLocation())) {
				iterator.remove();
				FXRuntime runtime = effect.getRuntime();
				if (runtime != null) {
					runtime.destroy(force);
				}
			}
		}
		if (effects.isEmpty()) {
			EntityEffect.CACHE.remove(entity);
		}
	}

	/**
	 * Null, blank or unparsable strings all become null so callers return instead of throwing,
	 * since ResourceLocation rejects bad input with a runtime exception.
	 */
	private static ResourceLocation safeLocation(String location) {
		try {
			return location == null || location.isBlank() ? null : new ResourceLocation(location);
		} catch (RuntimeException ignored) {
			return null;
		}
	}

	private static int nextRuntimeId() {
		// The mask keeps ids within 0..1073741823, so the id after 1073741823 is 0 rather than a
		// negative number.
		runtimeId = (runtimeId + 1) & 0x3fffffff;
		return runtimeId;
	}
}
