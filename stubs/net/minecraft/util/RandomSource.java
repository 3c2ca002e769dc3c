// Stand-in for Minecraft's RandomSource: a seeded java.util.Random behind the calls this mod makes.
package net.minecraft.util;

import java.util.Random;

/**
 * Declares only five draws; Minecraft's RandomSource also offers seeding, forking, longs and
 * ranged ints.
 */
public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            public float nextFloat() {
                return random.nextFloat();
            }

            public double nextDouble() {
                return random.nextDouble();
            }

            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    int nextInt(int bound);

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
