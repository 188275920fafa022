// Stand-in for Minecraft's CompoundTag: a map-backed NBT compound (absent keys read as 0/false/""/empty).
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag implements Tag {
    // Values are boxed numbers (booleans as Byte), Strings, or nested Tags.
    private final Map<String, Object> tags = new LinkedHashMap<>();

    public byte m_7060_() { return TAG_COMPOUND; }

    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v instanceof Tag t ? t.m_6426_() : v));
        return copy;
    }

    private double num(String key) { return tags.get(key) instanceof Number n ? n.doubleValue() : 0; }

    public void m_128356_(String key, long v) { tags.put(key, v); }
    public long m_128454_(String key) { return tags.get(key) instanceof Number n ? n.longValue() : 0L; }
    public void m_128359_(String key, String v) { tags.put(key, v); }
    public String m_128461_(String key) { return tags.get(key) instanceof String s ? s : ""; }
    public void m_128379_(String key, boolean v) { tags.put(key, (byte) (v ? 1 : 0)); }
    public boolean m_128471_(String key) { return tags.get(key) instanceof Number n && n.byteValue() != 0; }
    public void m_128405_(String key, int v) { tags.put(key, v); }
    public int m_128451_(String key) { return tags.get(key) instanceof Number n ? n.intValue() : 0; }
    public void m_128347_(String key, double v) { tags.put(key, v); }
    public double m_128459_(String key) { return num(key); }
    public void m_128350_(String key, float v) { tags.put(key, v); }
    public float m_128457_(String key) { return tags.get(key) instanceof Number n ? n.floatValue() : 0F; }

    /** put(String, Tag): stores a compound or list child. */
    public Tag m_128365_(String key, Tag tag) { Object old = tags.put(key, tag); return old instanceof Tag t ? t : null; }

    /** The live child compound, or a new detached empty one when absent / not a compound. */
    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    /** The live child list when its elements have the given type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    public Set<String> m_128431_() { return tags.keySet(); }
    public boolean m_128441_(String key) { return tags.containsKey(key); }
    public void m_128473_(String key) { tags.remove(key); }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
