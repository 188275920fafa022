// Stand-in for Minecraft's Minecraft: the client singleton (local player, client level, renderers, textures, resources), ticked and rendered by the host.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.vertex.PoseStack;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationFactory;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.ItemModelShaper;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ClassPathResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.ModLoader;

public class Minecraft {
    /** Host: run once per client tick after the players tick (other stand-ins add their animation tickers). */
    public static final List<Runnable> TICKERS = new CopyOnWriteArrayList<>();
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final double ENTITY_REACH = 3.0D, BLOCK_REACH = 4.5D;
    private static final Minecraft INSTANCE = new Minecraft();

    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public HitResult f_91077_;
    public final GameRenderer f_91063_;
    /** Work handed to the client thread (NetworkEvent.Context.enqueueWork), run at the start of the next client tick. */
    public final Queue<Runnable> pendingWork = new ConcurrentLinkedQueue<>();
    private final Window window = new Window(854, 480, 2.0D);
    private final ResourceManager resourceManager = new ClassPathResourceManager();
    private final TextureManager textureManager = new TextureManager(resourceManager);
    private final ItemRenderer itemRenderer = new ItemRenderer(new ItemModelShaper(resourceManager));
    /** Host: one player renderer per skin model, "default" and "slim" (handed to EntityRenderersEvent.AddLayers). */
    public final Map<String, PlayerRenderer> playerRenderers = new LinkedHashMap<>();
    /** Host: the running render pass, "first_person", "third_person" or "gui" (null outside a frame); frames rendered so far. */
    public volatile String renderPass;
    public volatile int frameCount;
    /** Host: what the last frame drew: first-person pass buffers, third-person (world) buffers, HUD. */
    public MultiBufferSource.BufferSource lastFirstPersonBuffers, lastWorldBuffers;
    public GuiGraphics lastGui;
    private boolean layersAdded;

    private Minecraft() {
        ItemInHandRenderer hands = new ItemInHandRenderer(itemRenderer);
        f_91063_ = new GameRenderer(hands);
        playerRenderers.put("default", new PlayerRenderer(false, hands));
        playerRenderers.put("slim", new PlayerRenderer(true, hands));
    }

    /** getInstance. */
    public static Minecraft m_91087_() { return INSTANCE; }

    public ItemRenderer m_91291_() { return itemRenderer; }
    public ResourceManager m_91098_() { return resourceManager; }
    public TextureManager m_91097_() { return textureManager; }
    public Window m_91268_() { return window; }

    /** Host: the player renderers by skin name, as EntityRenderersEvent.AddLayers takes them. */
    public Map<String, EntityRenderer<? extends Player>> getSkinMap() { return Collections.unmodifiableMap(playerRenderers); }

    /** Host: once, after the mods are loaded: EntityRenderersEvent.AddLayers with the player renderers, on every mod bus. */
    public synchronized void addRenderLayers() {
        if (layersAdded) return;
        layersAdded = true;
        ModLoader.postClientRenderers(new EntityRenderersEvent.AddLayers(getSkinMap()));
    }

    // --- session ---

    /** Host: joins the world as the given server player (adding the render layers first if not yet done): a client level mirroring its level and a local player mirroring it. */
    public void connect(ServerPlayer player, ServerLevel level) {
        addRenderLayers();
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer local = new LocalPlayer(clientLevel, player);
        clientLevel.m_7967_(local); // attaches the client player's own capabilities
        local.syncFromSource();
        f_91073_ = clientLevel;
        f_91074_ = local;
        clientLevel.sync();
    }

    /** Host: leaves the world. */
    public void disconnect() {
        f_91074_ = null;
        f_91073_ = null;
        f_91077_ = null;
        pendingWork.clear();
    }

    // --- ticking ---

    /** Host: one client tick: queued work, ClientTickEvent START, mirror the server, pick, players' ticks, TICKERS, ClientTickEvent END. */
    public void clientTick() {
        for (int n = pendingWork.size(); n > 0; n--) {
            Runnable work = pendingWork.poll();
            if (work == null) break;
            try { work.run(); } catch (RuntimeException e) { e.printStackTrace(); }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        LocalPlayer local = f_91074_;
        ClientLevel level = f_91073_;
        if (local != null && level != null) {
            local.refreshSource();
            if (local.source().m_9236_() instanceof ServerLevel serverLevel && serverLevel != level.server) {
                level = new ClientLevel(serverLevel); // changed dimension: a fresh client level
                level.m_7967_(local);
                f_91073_ = level;
            }
            level.sync();
            f_91077_ = pick(local, level);
            for (AbstractClientPlayer p : level.players()) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                p.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            }
        }
        for (Runnable ticker : TICKERS) ticker.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** What the crosshair points at: the nearest entity box on the look ray within 3 blocks, else a non-air block within 4.5, else a miss. */
    private static HitResult pick(LocalPlayer player, ClientLevel level) {
        Vec3 eye = new Vec3(player.m_20185_(), player.m_20186_() + player.m_20206_() * 0.9D, player.m_20189_());
        Vec3 look = player.m_20154_();
        double best = ENTITY_REACH;
        boolean entityHit = false;
        for (Entity e : level.server.m_8583_()) {
            if (e == player.source() || e.m_19879_() == player.m_19879_() || !e.m_6084_()) continue;
            double t = rayBox(eye, look, e.m_20191_());
            if (t >= 0.0D && t <= best) { best = t; entityHit = true; }
        }
        if (entityHit) return new Pick(HitResult.Type.ENTITY);
        for (double d = 0.0D; d <= BLOCK_REACH; d += 0.05D) {
            Vec3 at = eye.m_82549_(look.m_82490_(d));
            if (level.m_8055_(BlockPos.m_274561_(at.f_82479_, at.f_82480_, at.f_82481_)).m_60734_() != Blocks.f_50016_)
                return new Pick(HitResult.Type.BLOCK);
        }
        return new Pick(HitResult.Type.MISS);
    }

    /** Distance along a unit ray to where it enters the box (0 if it starts inside), or -1 when it misses. */
    private static double rayBox(Vec3 o, Vec3 d, AABB b) {
        double[] origin = {o.f_82479_, o.f_82480_, o.f_82481_}, dir = {d.f_82479_, d.f_82480_, d.f_82481_};
        double[] min = {b.f_82288_, b.f_82289_, b.f_82290_}, max = {b.f_82291_, b.f_82292_, b.f_82293_};
        double near = 0.0D, far = Double.MAX_VALUE;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(dir[i]) < 1.0E-9D) {
                if (origin[i] < min[i] || origin[i] > max[i]) return -1.0D;
                continue;
            }
            double t1 = (min[i] - origin[i]) / dir[i], t2 = (max[i] - origin[i]) / dir[i];
            near = Math.max(near, Math.min(t1, t2));
            far = Math.min(far, Math.max(t1, t2));
            if (near > far) return -1.0D;
        }
        return near;
    }

    private static final class Pick extends HitResult {
        private final Type type;

        Pick(Type type) { this.type = type; }

        @Override public Type m_6662_() { return type; }
    }

    // --- input ---

    /** Host: presses the attack key (mouse button 0); see pressKey. */
    public InputEvent.InteractionKeyMappingTriggered pressAttack() { return pressKey(0, InteractionHand.MAIN_HAND); }

    /** Host: presses the use key (mouse button 1); see pressKey. */
    public InputEvent.InteractionKeyMappingTriggered pressUse() { return pressKey(1, InteractionHand.MAIN_HAND); }

    /**
     * Host: posts InteractionKeyMappingTriggered for a mouse button (0 attack, 1 use, 2 pick) and returns it; unless canceled the caller
     * goes on with the action server-side. The local player swings when the event asks for it (canceled or not).
     */
    public InputEvent.InteractionKeyMappingTriggered pressKey(int button, InteractionHand hand) {
        InputEvent.InteractionKeyMappingTriggered event = new InputEvent.InteractionKeyMappingTriggered(button, hand);
        MinecraftForge.EVENT_BUS.post(event);
        LocalPlayer local = f_91074_;
        if (local != null && button != 2 && event.shouldSwingHand()) local.m_6674_(hand);
        return event;
    }

    // --- rendering ---

    public void renderFrame() { renderFrame(1.0F); }

    /**
     * Host: one frame. First-person pass: RenderHandEvent per hand (the held item is drawn unless canceled), then, while an animation
     * shows the player model in first person, the local player's layers. Third-person pass: every client player with its renderer's layers. Then RenderGuiOverlayEvent.Post for each HUD overlay.
     */
    public void renderFrame(float partialTick) {
        LocalPlayer local = f_91074_;
        ClientLevel level = f_91073_;
        if (local == null || level == null) return;
        frameCount++;
        MultiBufferSource.BufferSource firstPerson = new MultiBufferSource.BufferSource();
        MultiBufferSource.BufferSource world = new MultiBufferSource.BufferSource();
        GuiGraphics gui = new GuiGraphics();
        try {
            renderPass = "first_person";
            FirstPersonMode.setFirstPersonPass(true);
            for (InteractionHand hand : InteractionHand.values()) {
                ItemStack stack = local.m_21120_(hand);
                PoseStack pose = new PoseStack();
                boolean off = hand == InteractionHand.OFF_HAND;
                if (!MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, pose, firstPerson, FULL_BRIGHT, partialTick, stack)))
                    f_91063_.f_109055_.m_269530_(local, stack,
                            off ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, off, pose, firstPerson, FULL_BRIGHT);
            }
            if (animatedInFirstPerson(local)) renderPlayer(local, partialTick, firstPerson);
            FirstPersonMode.setFirstPersonPass(false);
            renderPass = "third_person";
            for (AbstractClientPlayer p : level.players()) renderPlayer(p, partialTick, world);
            renderPass = "gui";
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values())
                MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(gui, window, overlay.type()));
        } finally {
            FirstPersonMode.setFirstPersonPass(false);
            renderPass = null;
            lastFirstPersonBuffers = firstPerson;
            lastWorldBuffers = world;
            lastGui = gui;
        }
    }

    /** True while one of the player's animation layers plays an animation in THIRD_PERSON_MODEL first-person mode. */
    private static boolean animatedInFirstPerson(AbstractClientPlayer player) {
        PlayerAnimationAccess.PlayerAssociatedAnimationData data = PlayerAnimationAccess.getPlayerAssociatedData(player);
        for (PlayerAnimationFactory.FactoryHolder.Entry entry : PlayerAnimationFactory.ANIMATION_DATA_FACTORY.entries()) {
            IAnimation animation = data.get(entry.id());
            while (animation instanceof ModifierLayer<?> layer && layer.isActive()) animation = layer.getAnimation();
            if (animation instanceof KeyframeAnimationPlayer keyframes && keyframes.isActive()
                    && keyframes.getFirstPersonMode() == FirstPersonMode.THIRD_PERSON_MODEL) return true;
        }
        return false;
    }

    /** Host: draws one player with the renderer of its skin. */
    public void renderPlayer(AbstractClientPlayer player, float partialTick, MultiBufferSource buffers) {
        PlayerRenderer renderer = playerRenderers.getOrDefault(player.skin, playerRenderers.get("default"));
        renderer.m_7392_(player, player.m_146908_(), partialTick, new PoseStack(), buffers, FULL_BRIGHT);
    }
}
