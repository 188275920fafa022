/*
 * Draws an animated sheathe and katana on a player in third person while the player runs an
 * animation that has prop data. data() loads the meshes and the per-frame 3x4 transforms from one
 * JSON resource the first time they are needed, and every later call reuses that result. The
 * static queries (canRender and the shouldRender* methods) read the same cached data, so other
 * renderers can decide whether to draw their own props. Rendering reads the animation, tick and
 * frame from KusakabeClientPlayerAnimations, blends each prop's transform, applies it to every
 * quad vertex and emits the vertices relative to the model's body part.
 */
package com.evtenor.kusakabect.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.evtenor.kusakabect.helpers.CursedFateBridge;
import com.evtenor.kusakabect.helpers.KusakabeWeaponHelper;
import com.evtenor.kusakabect.network.KusakabeModVariables;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public final class KusakabeAnimationPropLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {
	private static final ResourceLocation DATA_LOCATION = new ResourceLocation("kusakabe_ct", "prop_animation/newshadowstyle_props.json");
	/**
	 * Parsed props, shared by all layer instances and the static queries; it stays null until a
	 * load succeeds.
	 */
	private static PropData data;
	/**
	 * Once this is set, loading is never tried again, because nothing clears it.
	 */
	private static boolean dataLoadFailed;
	/**
	 * Set by the first layer constructed and never cleared; only canRender checks it.
	 */
	private static boolean registered;

	public KusakabeAnimationPropLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
		super(parent);
		registered = true;
	}

	/**
	 * True only when a layer exists, the data loaded and the target's current animation has an
	 * entry in the animations map.
	 */
	public static boolean canRender(int targetId) {
		if (!registered)
			return false;
		var animation = KusakabeClientPlayerAnimations.currentAnimation(targetId);
		PropData propData = data();
		return animation != null && propData != null && propData.animations.containsKey(animation);
	}

	/**
	 * Unlike canRender this ignores the registered flag; it also needs katana frames for the
	 * animation and a tick still below that animation's hide tick.
	 */
	public static boolean shouldRenderAnimatedKatana(int targetId) {
		var animation = KusakabeClientPlayerAnimations.currentAnimation(targetId);
		PropData propData = data();
		if (animation == null || propData == null || !propData.animations.containsKey(animation))
			return false;
		return propData.frames(animation, "katana") != null && !propData.shouldHide(animation, "katana", KusakabeClientPlayerAnimations.currentAnimationTick(targetId));
	}

	/**
	 * Needs no animations-map check of its own, because frames() returns null for an unknown
	 * animation. The sheathe has no hide tick.
	 */
	public static boolean shouldRenderAnimatedSheathe(int targetId) {
		var animation = KusakabeClientPlayerAnimations.currentAnimation(targetId);
		PropData propData = data();
		return animation != null && propData != null && propData.frames(animation, "sheathe") != null;
	}

	@Override
	public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player, float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
			float netHeadYaw, float headPitch) {
		if (FirstPersonMode.isFirstPersonPass())
			return;
		// shouldRender applies the per-player rules. The first-person pass above is skipped so the
		// props are only drawn in the normal pass.
		if (!shouldRender(player))
			return;
		renderAnimatedProps(m_117386_(), poseStack, buffer, packedLight, player, partialTick);
	}

	/**
	 * Passes a partial tick of 0F to the full overload.
	 */
	public static boolean renderAnimatedProps(PlayerModel<AbstractClientPlayer> model, PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player) {
		return renderAnimatedProps(model, poseStack, buffer, packedLight, player, 0F);
	}

	public static boolean renderAnimatedProps(PlayerModel<AbstractClientPlayer> model, PoseStack poseStack, MultiBufferSource buffer, int packedLight, AbstractClientPlayer player,
			float partialTick) {
		// Returns true once the props were drawn, and false on any missing input, so callers can
		// tell whether this method drew the props.
		if (model == null || player == null)
			return false;
		int targetId = player.m_19879_();
		var animation = KusakabeClientPlayerAnimations.currentAnimation(targetId);
		if (!KusakabeClientPlayerAnimations.shouldRenderAnimationProps(targetId))
			return false;
		PropData propData = data();
		if (propData == null || !propData.animations.containsKey(animation))
			return false;
		int tick = KusakabeClientPlayerAnimations.currentAnimationTick(targetId);
		float frame = KusakabeClientPlayerAnimations.currentAnimationFrame(targetId, partialTick);
		// A transform is null when the animation has no frames for that prop, and renderProp then
		// draws nothing for it.
		float[] sheatheTransform = propData.transform(animation, "sheathe", frame);
		float[] katanaTransform = propData.transform(animation, "katana", frame);
		// Both props share one consumer, built from the texture named in the data.
		VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(propData.texture));
		// The push/pop pair stops the body-part transform from leaking into whatever renders after
		// this method.
		poseStack.m_85836_();
		// Props are positioned relative to the body part
		model.f_102810_.m_104299_(poseStack);
		renderProp(propData, "sheathe", sheatheTransform, poseStack, consumer, packedLight);
		// The sheathe is always drawn; the katana is dropped once the tick reaches the animation's
		// hide tick.
		if (!propData.shouldHide(animation, "katana", tick))
			renderProp(propData, "katana", katanaTransform, poseStack, consumer, packedLight);
		poseStack.m_85849_();
		return true;
	}

	/**
	 * Does nothing for an unknown prop name or a null transform. Otherwise every quad is drawn
	 * with the pose's current matrices.
	 */
	private static void renderProp(PropData data, String prop, float[] transform, PoseStack poseStack, VertexConsumer consumer, int packedLight) {
		List<Quad> mesh = data.meshes.get(prop);
		if (mesh == null || transform == null)
			return;
		PoseStack.Pose pose = poseStack.m_85850_();
		Matrix4f poseMatrix = pose.m_252922_();
		Matrix3f normalMatrix = pose.m_252943_();
		for (Quad quad : mesh)
			renderQuad(quad, transform, poseMatrix, normalMatrix, consumer, packedLight);
	}

	/**
	 * Each vertex gets the prop transform on the CPU first, and the pose matrix is applied by the
	 * consumer. Positions are divided by 16, so a vertex at x=8 ends up 0.5 units out. One flat
	 * normal from the transformed corners serves all four vertices.
	 */
	private static void renderQuad(Quad quad, float[] transform, Matrix4f poseMatrix, Matrix3f normalMatrix, VertexConsumer consumer, int packedLight) {
		WorldVertex[] vertices = new WorldVertex[4];
		for (int i = 0; i < 4; i++)
			vertices[i] = transform(quad.vertices[i], transform);
		float[] normal = normal(vertices);
		for (int i = 0; i < 4; i++) {
			Vertex source = quad.vertices[i];
			WorldVertex vertex = vertices[i];
			consumer.m_252986_(poseMatrix, vertex.x / 16F, vertex.y / 16F, vertex.z / 16F)
					.m_6122_(255, 255, 255, 255)
					.m_7421_(correctU(source.u), correctV(source.u, source.v))
					.m_86008_(OverlayTexture.f_118083_)
					.m_85969_(packedLight)
					.m_252939_(normalMatrix, normal[0], normal[1], normal[2])
					.m_5752_();
		}
	}

	// Rigid frames of these two animations are blended by slerping the rotation; all others are lerped element-wise
	private static float[] interpolatedTransform(String animation, float[][] frames, float frame) {
		// A one-frame track is static, whatever the requested frame.
		if (frames.length == 1)
			return frames[0];
		// Example with 5 frames: frame 2.3 gives from=2, to=3, alpha=0.3. Frame 7 clamps to 4, so
		// from=to=4 and the last frame is held.
		float clamped = Math.max(0F, Math.min(frame, frames.length - 1));
		int from = Math.max(0, Math.min((int) Math.floor(clamped), frames.length - 1));
		int to = Math.max(0, Math.min(from + 1, frames.length - 1));
		float alpha = clamped - from;
		if (alpha <= 0.0001F || from == to)
			return frames[from];
		float[] current = frames[from];
		float[] next = frames[to];
		// Lerping rotation matrices element by element can give axes that are not unit length or
		// not orthogonal, which shears or shrinks the mesh midway. Slerp keeps the blend a pure
		// rotation. Both frames must pass isRigid, or quaternion() would be given a matrix with
		// scale in it.
		if (("newshadowstyle_evening_moon".equals(animation) || "newshadowstyle_deflection".equals(animation)) && isRigid(current) && isRigid(next)) {
			Quaternionf rotation = quaternion(current).slerp(quaternion(next), alpha).normalize();
			float[] blended = rotationMatrix(rotation);
			// rotationMatrix leaves the translation slots (3, 7, 11) at zero, so they are lerped
			// here on their own.
			blended[3] = lerp(current[3], next[3], alpha);
			blended[7] = lerp(current[7], next[7], alpha);
			blended[11] = lerp(current[11], next[11], alpha);
			return blended;
		}
		return linearTransform(current, next, alpha);
	}

	// True when the 3x3 part has unit-length, mutually orthogonal axes
	private static boolean isRigid(float[] matrix) {
		// The layout is row-major 3x4, so entries 0, 4 and 8 form the first column. Each column
		// must have a length within 0.001 of 1 and a dot product with the others below 0.001.
		float xLength = length(matrix[0], matrix[4], matrix[8]);
		float yLength = length(matrix[1], matrix[5], matrix[9]);
		float zLength = length(matrix[2], matrix[6], matrix[10]);
		return Math.abs(xLength - 1F) < 0.001F
				&& Math.abs(yLength - 1F) < 0.001F
				&& Math.abs(zLength - 1F) < 0.001F
				&& Math.abs(dot(matrix[0], matrix[4], matrix[8], matrix[1], matrix[5], matrix[9])) < 0.001F
				&& Math.abs(dot(matrix[0], matrix[4], matrix[8], matrix[2], matrix[6], matrix[10])) < 0.001F
				&& Math.abs(dot(matrix[1], matrix[5], matrix[9], matrix[2], matrix[6], matrix[10])) < 0.001F;
	}

	private static float length(float x, float y, float z) {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	private static float dot(float ax, float ay, float az, float bx, float by, float bz) {
		return ax * bx + ay * by + az * bz;
	}

	private static float[] linearTransform(float[] current, float[] next, float alpha) {
		// Blends all 12 entries, translation included, into a new array.
		float[] blended = new float[12];
		for (int i = 0; i < blended.length; i++)
			blended[i] = lerp(current[i], next[i], alpha);
		return blended;
	}

	/**
	 * Reads only the 3x3 rotation part and skips translation indices 3, 7 and 11. The branch is
	 * chosen by the trace or by the largest diagonal term, so the square root always has a
	 * positive argument. Example: the identity has trace 3, so scale is 4, w is 1 and x, y and z
	 * are 0.
	 */
	private static Quaternionf quaternion(float[] matrix) {
		float m00 = matrix[0];
		float m01 = matrix[1];
		float m02 = matrix[2];
		float m10 = matrix[4];
		float m11 = matrix[5];
		float m12 = matrix[6];
		float m20 = matrix[8];
		float m21 = matrix[9];
		float m22 = matrix[10];
		float trace = m00 + m11 + m22;
		float w;
		float x;
		float y;
		float z;
		if (trace > 0F) {
			float scale = (float) Math.sqrt(trace + 1F) * 2F;
			w = 0.25F * scale;
			x = (m21 - m12) / scale;
			y = (m02 - m20) / scale;
			z = (m10 - m01) / scale;
		} else if (m00 > m11 && m00 > m22) {
			float scale = (float) Math.sqrt(1F + m00 - m11 - m22) * 2F;
			w = (m21 - m12) / scale;
			x = 0.25F * scale;
			y = (m01 + m10) / scale;
			z = (m02 + m20) / scale;
		} else if (m11 > m22) {
			float scale = (float) Math.sqrt(1F + m11 - m00 - m22) * 2F;
			w = (m02 - m20) / scale;
			x = (m01 + m10) / scale;
			y = 0.25F * scale;
			z = (m12 + m21) / scale;
		} else {
			float scale = (float) Math.sqrt(1F + m22 - m00 - m11) * 2F;
			w = (m10 - m01) / scale;
			x = (m02 + m20) / scale;
			y = (m12 + m21) / scale;
			z = 0.25F * scale;
		}
		// Normalizing absorbs float drift, because slerp expects unit quaternions.
		return new Quaternionf(x, y, z, w).normalize();
	}

	/**
	 * Writes the same row-major 3x4 layout that transform() reads, with the translation left at 0.
	 */
	private static float[] rotationMatrix(Quaternionf rotation) {
		float x = rotation.x();
		float y = rotation.y();
		float z = rotation.z();
		float w = rotation.w();
		float xx = x * x;
		float yy = y * y;
		float zz = z * z;
		float xy = x * y;
		float xz = x * z;
		float yz = y * z;
		float xw = x * w;
		float yw = y * w;
		float zw = z * w;
		return new float[] {
				1F - 2F * (yy + zz), 2F * (xy - zw), 2F * (xz + yw), 0F,
				2F * (xy + zw), 1F - 2F * (xx + zz), 2F * (yz - xw), 0F,
				2F * (xz - yw), 2F * (yz + xw), 1F - 2F * (xx + yy), 0F
		};
	}

	private static float lerp(float from, float to, float alpha) {
		return from + (to - from) * alpha;
	}

	private static float correctU(float u) {
		// A negative u is shifted by 0.4375 and any other u passes through; for example -0.1
		// becomes 0.3375.
		return u < 0F ? u + 0.4375F : u;
	}

	private static float correctV(float u, float v) {
		// v moves by 0.125 when either coordinate is negative; for example u=-0.1, v=0.2 gives
		// v=0.325, even though v itself is not negative.
		return u < 0F || v < 0F ? v + 0.125F : v;
	}

	// Applies a row-major 3x4 affine matrix
	private static WorldVertex transform(Vertex vertex, float[] m) {
		// Row i of the matrix gives one output coordinate; m[3], m[7] and m[11] add the
		// translation.
		return new WorldVertex(
				m[0] * vertex.x + m[1] * vertex.y + m[2] * vertex.z + m[3],
				m[4] * vertex.x + m[5] * vertex.y + m[6] * vertex.z + m[7],
				m[8] * vertex.x + m[9] * vertex.y + m[10] * vertex.z + m[11]);
	}

	/**
	 * Takes the cross product of the edges 0→1 and 0→2. The vertex winding therefore sets the
	 * facing, and the fourth vertex is not used.
	 */
	private static float[] normal(WorldVertex[] vertices) {
		float ax = vertices[1].x - vertices[0].x;
		float ay = vertices[1].y - vertices[0].y;
		float az = vertices[1].z - vertices[0].z;
		float bx = vertices[2].x - vertices[0].x;
		float by = vertices[2].y - vertices[0].y;
		float bz = vertices[2].z - vertices[0].z;
		float nx = ay * bz - az * by;
		float ny = az * bx - ax * bz;
		float nz = ax * by - ay * bx;
		// The 1.0E-6 floor keeps a collapsed quad from dividing by zero; such a quad gets a tiny
		// normal instead of NaN.
		float length = (float) Math.sqrt(Math.max(1.0E-6F, nx * nx + ny * ny + nz * nz));
		return new float[] {nx / length, ny / length, nz / length};
	}

	/**
	 * Both the result and the failure are cached for the session, since nothing resets them.
	 */
	private static PropData data() {
		if (data != null)
			return data;
		if (dataLoadFailed)
			return null;
		try {
			// When the resource is absent, the layer is disabled for the rest of the session.
			Optional<Resource> resource = Minecraft.m_91087_().m_91098_().m_213713_(DATA_LOCATION);
			if (resource.isEmpty()) {
				dataLoadFailed = true;
				return null;
			}
			try (InputStream stream = resource.get().m_215507_();
					Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
				// Malformed JSON surfaces here: a missing key gives a NullPointerException, and a
				// wrong type or a short array gives another RuntimeException. The catch below
				// turns each of these into a permanent failure.
				data = parse(JsonParser.parseReader(reader).getAsJsonObject());
				return data;
			}
		} catch (RuntimeException | IOException ignored) {
			dataLoadFailed = true;
			return null;
		}
	}

	private static PropData parse(JsonObject root) {
		// "texture", "meshes" and "animations" are required; "sampleRates" and
		// "hideKatanaAfterTick" may be absent.
		ResourceLocation texture = new ResourceLocation(root.get("texture").getAsString());
		Map<String, List<Quad>> meshes = new HashMap<>();
		JsonObject meshRoot = root.getAsJsonObject("meshes");
		for (Map.Entry<String, JsonElement> entry : meshRoot.entrySet()) {
			List<Quad> quads = new ArrayList<>();
			for (JsonElement quadElement : entry.getValue().getAsJsonArray()) {
				JsonArray quadArray = quadElement.getAsJsonArray();
				Vertex[] vertices = new Vertex[4];
				// Each quad needs at least four vertices of [x, y, z, u, v], and further entries
				// are ignored.
				for (int i = 0; i < 4; i++) {
					JsonArray vertex = quadArray.get(i).getAsJsonArray();
					vertices[i] = new Vertex(vertex.get(0).getAsFloat(), vertex.get(1).getAsFloat(), vertex.get(2).getAsFloat(), vertex.get(3).getAsFloat(), vertex.get(4).getAsFloat());
				}
				quads.add(new Quad(vertices));
			}
			meshes.put(entry.getKey(), quads);
		}
		Map<String, Map<String, float[][]>> animations = new HashMap<>();
		JsonObject animationRoot = root.getAsJsonObject("animations");
		for (Map.Entry<String, JsonElement> animationEntry : animationRoot.entrySet()) {
			Map<String, float[][]> props = new HashMap<>();
			for (Map.Entry<String, JsonElement> propEntry : animationEntry.getValue().getAsJsonObject().entrySet()) {
				JsonArray frames = propEntry.getValue().getAsJsonArray();
				// Each frame needs at least 12 numbers, read as a row-major 3x4 matrix. A shorter
				// frame throws, and extra numbers are ignored.
				float[][] matrices = new float[frames.size()][12];
				for (int i = 0; i < frames.size(); i++) {
					JsonArray frame = frames.get(i).getAsJsonArray();
					for (int j = 0; j < 12; j++)
						matrices[i][j] = frame.get(j).getAsFloat();
				}
				props.put(propEntry.getKey(), matrices);
			}
			animations.put(animationEntry.getKey(), props);
		}
		Map<String, Float> sampleRates = new HashMap<>();
		JsonObject sampleRateRoot = root.getAsJsonObject("sampleRates");
		// getAsJsonObject returns null for a missing key, which is why only the optional sections
		// are null-checked.
		if (sampleRateRoot != null) {
			for (Map.Entry<String, JsonElement> entry : sampleRateRoot.entrySet())
				sampleRates.put(entry.getKey(), entry.getValue().getAsFloat());
		}
		Map<String, Integer> katanaHideTicks = new HashMap<>();
		JsonObject hideRoot = root.getAsJsonObject("hideKatanaAfterTick");
		if (hideRoot != null) {
			for (Map.Entry<String, JsonElement> entry : hideRoot.entrySet())
				katanaHideTicks.put(entry.getKey(), entry.getValue().getAsInt());
		}
		return new PropData(texture, meshes, animations, sampleRates, katanaHideTicks);
	}

	private static boolean shouldRender(AbstractClientPlayer player) {
		// Rejects a null player or one for which m_20145_() is true, before the sword check.
		if (player == null || player.m_20145_())
			return false;
		if (!KusakabeWeaponHelper.hasMainHandSword(player))
			return false;
		// Kusakabe players pass at once. Any other player needs both TextureOveride and the
		// NewShadowStyle technique, and a player without the capability fails.
		if (CursedFateBridge.isKusakabe(player))
			return true;
		return player.getCapability(KusakabeModVariables.PLAYER_VARIABLES_CAPABILITY, null).map(capability -> capability.TextureOveride && "NewShadowStyle".equals(capability.CursedfateTechnique)).orElse(false);
	}

	/**
	 * Keeps the parsed maps by reference; nothing after parse writes to them.
	 */
	private static final class PropData {
		private final ResourceLocation texture;
		private final Map<String, List<Quad>> meshes;
		private final Map<String, Map<String, float[][]>> animations;
		private final Map<String, Float> sampleRates;
		private final Map<String, Integer> katanaHideTicks;

		private PropData(ResourceLocation texture, Map<String, List<Quad>> meshes, Map<String, Map<String, float[][]>> animations, Map<String, Float> sampleRates, Map<String, Integer> katanaHideTicks) {
			this.texture = texture;
			this.meshes = meshes;
			this.animations = animations;
			this.sampleRates = sampleRates;
			this.katanaHideTicks = katanaHideTicks;
		}

		private float[][] frames(String animation, String prop) {
			Map<String, float[][]> props = animations.get(animation);
			return props == null ? null : props.get(prop);
		}

		private float[] transform(String animation, String prop, float frame) {
			float[][] propFrames = frames(animation, prop);
			// Animations without an entry use 20. The frame is multiplied by rate/20 but never by
			// less than 1: a rate of 40 turns frame 3.5 into 7.0, while a rate of 10 keeps 3.5.
			float sampleRate = sampleRates.getOrDefault(animation, 20F);
			float sampledFrame = frame * Math.max(1F, sampleRate / 20F);
			// A missing or empty track gives null, which callers treat as "do not draw".
			return propFrames == null || propFrames.length == 0 ? null : interpolatedTransform(animation, propFrames, sampledFrame);
		}

		private boolean shouldHide(String animation, String prop, int tick) {
			// Only the katana can be hidden. With a hide tick of 12, tick 11 is still drawn and
			// tick 12 is not.
			if (!"katana".equals(prop))
				return false;
			Integer hideTick = katanaHideTicks.get(animation);
			return hideTick != null && tick >= hideTick;
		}
	}

	/**
	 * Holds four vertices whose order sets the normal's direction in normal().
	 */
	private static final class Quad {
		private final Vertex[] vertices;

		private Quad(Vertex[] vertices) {
			this.vertices = vertices;
		}
	}

	/**
	 * Stores a model-space position, later scaled by 1/16, and a texture coordinate that correctU
	 * and correctV may shift.
	 */
	private static final class Vertex {
		private final float x;
		private final float y;
		private final float z;
		private final float u;
		private final float v;

		private Vertex(float x, float y, float z, float u, float v) {
			this.x = x;
			this.y = y;
			this.z = z;
			this.u = u;
			this.v = v;
		}
	}

	/**
	 * Stores a position after the prop transform but before the pose matrix.
	 */
	private static final class WorldVertex {
		private final float x;
		private final float y;
		private final float z;

		private WorldVertex(float x, float y, float z) {
			this.x = x;
			this.y = y;
			this.z = z;
		}
	}
}
