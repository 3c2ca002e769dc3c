/*
 * Gives an item an optional custom name color and a fixed four-line tooltip. The tooltip holds a
 * gray description, a blank spacer, a white ingredients heading and an italic ingredients line.
 * Each of these is looked up from translation keys supplied at construction, so one class serves
 * every component that differs only in text and colors.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PhotonicComponentItem extends Item {
    private final String descriptionKey;
    private final String ingredientsKey;
    private final ChatFormatting ingredientColor;
    @Nullable
    private final ChatFormatting nameColor;

    /**
     * Leaves the name color null, so getName returns the default name unstyled.
     */
    public PhotonicComponentItem(Properties properties, String descriptionKey, String ingredientsKey, ChatFormatting ingredientColor) {
        this(properties, descriptionKey, ingredientsKey, ingredientColor, null);
    }

    public PhotonicComponentItem(Properties properties, String descriptionKey, String ingredientsKey, ChatFormatting ingredientColor, @Nullable ChatFormatting nameColor) {
        super(properties);
        this.descriptionKey = descriptionKey;
        this.ingredientsKey = ingredientsKey;
        this.ingredientColor = ingredientColor;
        this.nameColor = nameColor;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        // Styles a copy, leaving the Component returned by super.getName unchanged.
        return nameColor == null ? name : name.copy().withStyle(nameColor);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable(descriptionKey).withStyle(ChatFormatting.GRAY));
        // An empty component renders as a blank line that separates the description from the
        // ingredients section.
        tooltipComponents.add(Component.empty());
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.ingredients").withStyle(ChatFormatting.WHITE));
        tooltipComponents.add(Component.translatable(ingredientsKey).withStyle(ingredientColor, ChatFormatting.ITALIC));
    }
}
