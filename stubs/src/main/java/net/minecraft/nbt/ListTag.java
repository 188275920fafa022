// Stand-in for Minecraft's ListTag: a list of tags of one type (here compounds or lists).
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public byte m_7060_() { return TAG_LIST; }

    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    /** Type id of the elements, 0 when empty. */
    public int elementType() { return list.isEmpty() ? 0 : list.get(0).m_7060_(); }

    private void check(Tag t) {
        if (t == null || (!list.isEmpty() && t.m_7060_() != elementType()))
            throw new UnsupportedOperationException("Trying to add tag of type " + (t == null ? "null" : t.m_7060_()) + " to list of " + elementType());
    }

    @Override public Tag get(int i) { return list.get(i); }
    @Override public int size() { return list.size(); }
    @Override public void add(int i, Tag t) { check(t); list.add(i, t); }
}
