// Stand-in for Minecraft's UseAnim: the use animations this mod names, plus the default.
package net.minecraft.world.item;

public enum UseAnim {
    NONE,
    BOW,
    SPEAR
}
