// Stand-in for Minecraft's SoundType: a block's sound set; blocks only carry it here.
package net.minecraft.world.level.block;

public class SoundType {
    public static final SoundType STONE = new SoundType();
    public static final SoundType METAL = new SoundType();
    public static final SoundType GLASS = new SoundType();
    public static final SoundType AMETHYST = new SoundType();
    public static final SoundType NETHERITE_BLOCK = new SoundType();
}
