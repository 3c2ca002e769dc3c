// Stand-in for Minecraft's TooltipFlag: whether advanced tooltips are on (NORMAL: off).
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
