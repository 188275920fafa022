// Stand-in for Minecraft's RandomSource: a random number source (java.util.Random backed).
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    long m_188505_();            // nextLong
    boolean m_188499_();         // nextBoolean
    int m_188503_(int bound);    // nextInt(bound)
    double m_188500_();          // nextDouble
    float m_188501_();           // nextFloat

    /** create */
    static RandomSource m_216327_() { return new JavaRandom(new Random()); }
    /** create(seed) */
    static RandomSource m_216335_(long seed) { return new JavaRandom(new Random(seed)); }

    record JavaRandom(Random r) implements RandomSource {
        public long m_188505_() { return r.nextLong(); }
        public boolean m_188499_() { return r.nextBoolean(); }
        public int m_188503_(int bound) { return r.nextInt(bound); }
        public double m_188500_() { return r.nextDouble(); }
        public float m_188501_() { return r.nextFloat(); }
    }
}
