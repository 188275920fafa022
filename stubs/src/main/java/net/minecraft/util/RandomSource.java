// Stand-in for Minecraft's RandomSource: a random number source (java.util.Random backed).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    long m_188505_();            // nextLong
    boolean m_188499_();         // nextBoolean

    /** create */
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }

    record JavaRandom(Random r) implements RandomSource {
        public long m_188505_() { return r.nextLong(); }
        public boolean m_188499_() { return r.nextBoolean(); }
    }
}
