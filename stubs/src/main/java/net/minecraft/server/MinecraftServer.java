// Stand-in for Minecraft's MinecraftServer: levels, players, commands, and the server thread that runs every tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.util.thread.SidedThreadGroups;

public class MinecraftServer implements CommandSource {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final ServerLevel overworld;
    private final PlayerList playerList;
    private final Commands commands;
    private final GameRules gameRules = new GameRules();
    private final LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
    private final Thread thread;
    /** Host: what the server console received (feedback of commands run by the server source). */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** Host: run at the end of every tick, on the server thread (the client tick). */
    public volatile Runnable afterTick;

    public MinecraftServer() {
        // Unlike Minecraft's getLevel, which gives null for a dimension without a loaded level,
        // this stub creates a level for any key it is asked for.
        overworld = m_129880_(Level.f_46428_);
        playerList = new PlayerList(this);
        commands = new Commands();
        // Unlike Minecraft's server thread, which ticks on its own at a fixed rate, this thread
        // only runs queued tasks, so a tick happens only when tickServer is called.
        thread = new Thread(SidedThreadGroups.SERVER, this::runLoop, "Server thread");
        thread.setDaemon(true);
        thread.start();
    }

    public ServerLevel m_129783_() { return overworld; }
    /** getLevel: the level of that dimension (created on first use). */
    public synchronized ServerLevel m_129880_(ResourceKey<Level> key) { return levels.computeIfAbsent(key, k -> new ServerLevel(this, k)); }
    public synchronized List<ServerLevel> m_129785_() { return new ArrayList<>(levels.values()); }
    public PlayerList m_6846_() { return playerList; }
    public Commands m_129892_() { return commands; }
    /** getGameRules */
    public GameRules m_129900_() { return gameRules; }

    // CommandSource: the server console
    @Override public void m_213846_(Component message) { messages.add(message.getString()); }
    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return true; }

    // --- server thread ---
    private void runLoop() {
        while (true) {
            try { queue.take().run(); } catch (InterruptedException e) { return; } catch (Throwable t) { t.printStackTrace(); }
        }
    }

    /** Host: runs the work on the server thread, waits for it and rethrows what it threw. */
    public <T> T submit(Callable<T> work) {
        try {
            if (Thread.currentThread() == thread) return work.call();
            FutureTask<T> task = new FutureTask<>(work);
            queue.add(task);
            return task.get();
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException r) throw r;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (RuntimeException e) {
            throw e;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new RuntimeException(e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Host: one server tick (run on the server thread), then {@link #afterTick}. */
    public void tickServer() {
        if (Thread.currentThread() != thread) { submit(() -> { tickServer(); return null; }); return; }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START));
        List<ServerPlayer> players = new ArrayList<>(playerList.m_11314_());
        for (ServerPlayer p : players) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
            p.m_8119_();
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
        }
        List<ServerLevel> all = m_129785_();
        // Unlike Minecraft, which moves entities and updates their effects inside each entity's
        // own tick, level by level, this stub runs tick, effects and motion as separate passes
        // over all levels.
        for (ServerLevel level : all)
            for (Entity e : level.m_8583_()) if (!e.m_213877_() && !(e instanceof ServerPlayer sp && players.contains(sp))) e.m_8119_();
        for (ServerLevel level : all)
            for (Entity e : level.m_8583_()) if (e instanceof LivingEntity living) living.tickEffects();
        for (ServerLevel level : all)
            for (Entity e : level.m_8583_()) if (!e.m_213877_()) e.applyMotion();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END));
        for (ServerLevel level : all) level.gameTime++;
        Runnable after = afterTick;
        if (after != null) after.run();
    }
}
