// Stand-in for Minecraft's ClickType: the click kinds the stand-in menu handles.
package net.minecraft.world.inventory;

public enum ClickType {
    PICKUP,
    QUICK_MOVE
}
