// Stand-in for Minecraft's Level: entities, block states (air by default), random and game time.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    /** Game time in ticks; the server increments it once per tick. */
    public long gameTime;
    private final boolean clientSide;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new CopyOnWriteArrayList<>();
    private final Map<Long, BlockState> blocks = new ConcurrentHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) { this.dimension = dimension; this.clientSide = clientSide; }

    public boolean m_5776_() { return clientSide; }
    public ResourceKey<Level> m_46472_() { return dimension; }
    /** getGameRules */
    public abstract GameRules m_46469_();
    public long m_46467_() { return gameTime; }
    public MinecraftServer m_7654_() { return null; }

    // --- entities ---
    /** addFreshEntity: moves the entity into this level and attaches its capabilities (once). */
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) return false;
        Level old = entity.m_9236_();
        if (old != null && old != this) old.removeEntity(entity);
        entity.setLevel(this);
        entity.attachCapabilities();
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    /** Host: takes the entity out of this level's list. */
    public void removeEntity(Entity entity) { entities.remove(entity); }

    /** Host: a snapshot of every entity in this level. */
    public List<Entity> m_8583_() { return new ArrayList<>(entities); }

    public Entity m_6815_(int id) {
        for (Entity e : entities) if (e.m_19879_() == id) return e;
        return null;
    }

    @Override public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : entities) {
            if (!type.isInstance(e) || !e.m_6084_()) continue;
            AABB b = e.m_20191_();
            // Boxes that only touch count as overlapping here, while vanilla's intersects needs a
            // strict overlap.
            if (b.f_82288_ > box.f_82291_ || b.f_82291_ < box.f_82288_ || b.f_82289_ > box.f_82292_ || b.f_82292_ < box.f_82289_
                    || b.f_82290_ > box.f_82293_ || b.f_82293_ < box.f_82290_) continue;
            T t = type.cast(e);
            if (filter.test(t)) out.add(t);
        }
        return out;
    }

    @Override public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p) out.add(p);
        return out;
    }

    // --- blocks ---
    private static long key(BlockPos pos) {
        return ((long) pos.m_123341_() & 0x3FFFFFFL) << 38 | ((long) pos.m_123343_() & 0x3FFFFFFL) << 12 | ((long) pos.m_123342_() & 0xFFFL);
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    /** setBlockAndUpdate: stores the state (air clears the entry). */
    public boolean m_46597_(BlockPos pos, BlockState state) {
        // This only stores the state, while vanilla also notifies neighbours and clients.
        if (state == null || state == Blocks.f_50016_.m_49966_()) blocks.remove(key(pos)); else blocks.put(key(pos), state);
        return true;
    }
}
