// Stand-in for Minecraft's GameRules: statically registered rule keys, per-instance values (the server's one set, or a client level's).
package net.minecraft.world.level;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class GameRules {
    private static final Map<Key<?>, Type<?>> TYPES = new ConcurrentHashMap<>();
    private final Map<Key<?>, Value<?>> rules = new ConcurrentHashMap<>();

    public enum Category { PLAYER }

    public static final class Key<T extends Value<T>> {
        private final String id;

        Key(String id) { this.id = id; }

        @Override public String toString() { return id; }
    }

    public static final class Type<T extends Value<T>> {
        private final Supplier<T> factory;

        Type(Supplier<T> factory) { this.factory = factory; }

        /** createRule */
        public T m_46352_() { return factory.get(); }
    }

    public abstract static class Value<T extends Value<T>> {}

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /** create: a rule type defaulting to the given value. */
        public static Type<BooleanValue> m_46250_(boolean defaultValue) { return new Type<>(() -> new BooleanValue(defaultValue)); }

        /** get */
        public boolean m_46223_() { return value; }
        /** set */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
        @Override public String toString() { return Boolean.toString(value); }
    }

    /** register: a new rule key; fails for a duplicate name. */
    public static <T extends Value<T>> Key<T> m_46189_(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name);
        for (Key<?> k : TYPES.keySet())
            if (k.id.equals(name)) throw new IllegalStateException("Duplicate game rule registration for " + name);
        TYPES.put(key, type);
        return key;
    }

    /** A new rule set holds the default of every registered rule (rules registered later are created on first use). */
    public GameRules() { TYPES.keySet().forEach(this::m_46170_); }

    /** getRule */
    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> {
            Type<?> type = TYPES.get(k);
            if (type == null) throw new IllegalArgumentException("Unknown game rule " + k);
            return type.m_46352_();
        });
    }

    /** getBoolean */
    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).m_46223_(); }

    /** Host (/gamerule): every registered boolean rule by name, sorted. */
    @SuppressWarnings("unchecked")
    public static Map<String, Key<BooleanValue>> booleanRules() {
        Map<String, Key<BooleanValue>> out = new TreeMap<>();
        TYPES.forEach((key, type) -> { if (type.m_46352_() instanceof BooleanValue) out.put(key.id, (Key<BooleanValue>) key); });
        return out;
    }
}
