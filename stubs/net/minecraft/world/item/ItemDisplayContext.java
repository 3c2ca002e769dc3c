// Stand-in for Minecraft's ItemDisplayContext: the display contexts this mod names.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    FIXED
}
