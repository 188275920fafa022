// Stand-in for Minecraft's NBT Tag: the common type of compound and list tags.
package net.minecraft.nbt;

public interface Tag {
    int TAG_LIST = 9, TAG_COMPOUND = 10;

    /** Type id (9 = list, 10 = compound). */
    byte m_7060_();

    /** Deep copy. */
    Tag m_6426_();
}
