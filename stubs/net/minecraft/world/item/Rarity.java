// Stand-in for Minecraft's Rarity: the rarities this mod names, plus the default.
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
