// Stand-in for Minecraft's RelativeMovement: which teleport coordinates are offsets.
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
