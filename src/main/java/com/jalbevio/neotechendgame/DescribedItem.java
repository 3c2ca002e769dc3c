/*
 * An item whose name can carry a fixed colour and whose tooltip shows one translated line for each
 * stored key. Each constructor leads to the three-argument one, which stores the optional colour
 * and the key array. getName styles the name when a colour is set, and appendHoverText adds the
 * keys in order.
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

/** Item with translated tooltip lines and an optional name color, the twin of DescribedBlockItem. */
public final class DescribedItem extends Item {
    /**
     * Null leaves the name exactly as the base item gives it; only the three-argument constructor
     * can set a colour.
     */
    @Nullable private final ChatFormatting nameColor;
    /**
     * Order matters because index 0 becomes the highlighted line; an empty array adds no tooltip
     * lines.
     */
    private final String[] tooltipKeys;

    public DescribedItem(String tooltipKey, Item.Properties properties) {
        this(properties, null, new String[] {tooltipKey});
    }

    public DescribedItem(Item.Properties properties, String... tooltipKeys) {
        this(properties, null, tooltipKeys);
    }

    public DescribedItem(Item.Properties properties, @Nullable ChatFormatting nameColor, String... tooltipKeys) {
        super(properties);
        this.nameColor = nameColor;
        this.tooltipKeys = tooltipKeys;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        // The colour is applied to a copy, so the component returned by super is left unstyled.
        return nameColor == null ? name : name.copy().withStyle(nameColor);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level,
                                List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        // The first line is light purple and the rest are gray.
        for (int index = 0; index < tooltipKeys.length; index++) {
            // For keys {a, b, c}, a is light purple while b and c are gray.
            tooltipComponents.add(Component.translatable(tooltipKeys[index])
                    .withStyle(index == 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        }
    }
}
