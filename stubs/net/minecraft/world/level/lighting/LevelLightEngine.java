// Stand-in for Minecraft's LevelLightEngine: light is not computed by the stand-in.
package net.minecraft.world.level.lighting;

public class LevelLightEngine {
}
