/*
 * Item that stores energy for the anchor home commands and publishes their costs, which
 * AeternalAnchorHomes charges from the worn amulet. The rest of the class makes it enchantable at
 * artifact value, always foiled, shows an energy bar, and writes a tooltip that includes both
 * costs and the current charge.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class AeternalAnchorAmuletItem extends Item {
    /**
     * Charged by the set command after every other check passes; creative players are not charged.
     */
    public static final long SET_HOME_COST = 2_000_000L;
    /**
     * Charged by the teleport command only once the saved dimension resolves; creative players are
     * not charged.
     */
    public static final long TELEPORT_HOME_COST = 10_000_000L;

    public AeternalAnchorAmuletItem(Properties properties) {
        super(properties);
    }

    @Override
    public int getEnchantmentValue() {
        // Both overloads return ARTIFACT_VALUE, so enchantability is the same whichever one is called.
        return EndgameEnchanting.ARTIFACT_VALUE;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.ARTIFACT_VALUE;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Accepts whatever EndgameEnchanting.shieldCompatible allows, on top of the default
        // enchanting-table rules.
        return EndgameEnchanting.shieldCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is always shown, with width and colour taken from the stored energy rather than
        // durability.
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return EndgameEnergy.barWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return EndgameEnergy.barColor(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.aeternal_anchor_amulet")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.aeternal_anchor_amulet.homes")
                .withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.aeternal_anchor_amulet.persistence")
                .withStyle(ChatFormatting.GRAY));
        // Both costs are formatted with EndgameEnergy.format into a single tooltip line.
        tooltipComponents.add(Component.translatable(
                        "tooltip.neotechendgame.aeternal_anchor_amulet.energy",
                        EndgameEnergy.format(SET_HOME_COST),
                        EndgameEnergy.format(TELEPORT_HOME_COST))
                .withStyle(ChatFormatting.GRAY));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.artifact")
                .withStyle(ChatFormatting.DARK_AQUA));
    }
}
