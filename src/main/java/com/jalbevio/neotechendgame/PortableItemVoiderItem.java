/*
 * Deletes items as they are picked up: an item is voided when it matches one of the carrier's
 * filters or when void-all is on, and each voided item entity costs energy. The filters and the
 * void-all flag live in the stack's NBT. The filters are a positional list of 64 compounds, with
 * an empty compound for an unused slot and each stored stack given a count of one. tryVoidPickup
 * checks the player's main inventory and then the offhand for a filter carrier, which is either
 * this item or a NeutronStarWandItem. The first carrier that both wants the item and can pay
 * discards the entity. Using the item opens PortableItemVoiderMenu, and the bar and tooltip show
 * energy through EndgameEnergy.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class PortableItemVoiderItem extends Item {
    /**
     * Number of filter entries setFilters always writes, matching the menu's 8 by 8 filter grid.
     */
    public static final int FILTER_SLOTS = 64;

    private static final String FILTERS_TAG = "VoidFilters";
    private static final String VOID_ALL_TAG = "VoidAllIncoming";
    /**
     * Energy taken through EndgameEnergy.tryUse for each item entity voided.
     */
    private static final long VOID_COST = 12000L;
    public PortableItemVoiderItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);

        // The client reports success without opening anything; the server opens the menu and the
        // client builds its copy from the buffer.
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The server menu captures the live held stack, while the buffer writer sends the hand
            // and the current flags for the client constructor.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (menuId, inventory, ignoredPlayer) -> new PortableItemVoiderMenu(menuId, inventory, hand, stack),
                    Component.translatable("menu.neotechendgame.portable_item_voider")
            ), buffer -> PortableItemVoiderMenu.writeOpeningData(buffer, hand, stack));
        }

        return InteractionResultHolder.consume(stack);
    }

    /**
     * Returns true only when the entity was discarded. The main inventory, hotbar included, is
     * checked before the offhand, and checking stops at the first carrier that voids the item, so
     * only that one pays; armour slots are not checked.
     */
    public static boolean tryVoidPickup(Player player, ItemEntity itemEntity) {
        ItemStack incoming = itemEntity.getItem();
        if (incoming.isEmpty()) {
            return false;
        }

        for (ItemStack voider : player.getInventory().items) {
            if (tryVoidWith(voider, incoming)) {
                itemEntity.discard();
                return true;
            }
        }

        for (ItemStack voider : player.getInventory().offhand) {
            if (tryVoidWith(voider, incoming)) {
                itemEntity.discard();
                return true;
            }
        }

        return false;
    }

    private static boolean tryVoidWith(ItemStack voider, ItemStack incoming) {
        // The && short-circuit checks type and filters first, so energy is spent only when the
        // item would actually be voided.
        return isFilterCarrier(voider)
                && shouldVoid(voider, incoming)
                && EndgameEnergy.tryUse(voider, VOID_COST);
    }

    static boolean isVoidAllEnabled(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag != null && tag.getBoolean(VOID_ALL_TAG);
    }

    /**
     * Turning the flag off removes the key and drops the tag when nothing else remains, so the
     * stack ends up with no tag at all.
     */
    static void setVoidAllEnabled(ItemStack stack, boolean enabled) {
        if (enabled) {
            stack.getOrCreateTag().putBoolean(VOID_ALL_TAG, true);
            return;
        }

        CompoundTag tag = stack.getTag();
        if (tag != null) {
            tag.remove(VOID_ALL_TAG);
            if (tag.isEmpty()) {
                stack.setTag(null);
            }
        }
    }

    /**
     * Entries are decoded and empty ones are dropped, so the result is a compacted, unmodifiable
     * list that loses slot positions; getFilter keeps positions. A stack without a tag gives an
     * empty list.
     */
    public static List<ItemStack> getFilters(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag == null) {
            return List.of();
        }

        ListTag list = tag.getList(FILTERS_TAG, Tag.TAG_COMPOUND);
        return list.stream()
                .map(filterTag -> ItemStack.of((CompoundTag) filterTag))
                .filter(filter -> !filter.isEmpty())
                .toList();
    }

    /**
     * Reads one entry by position; a missing tag or an out-of-range slot gives EMPTY.
     */
    public static ItemStack getFilter(ItemStack stack, int slot) {
        CompoundTag tag = stack.getTag();
        if (tag == null) {
            return ItemStack.EMPTY;
        }

        ListTag list = tag.getList(FILTERS_TAG, Tag.TAG_COMPOUND);
        if (slot < 0 || slot >= list.size()) {
            return ItemStack.EMPTY;
        }

        return ItemStack.of(list.getCompound(slot));
    }

    /**
     * Always writes exactly 64 entries, dropping any beyond 64 and padding with empty compounds.
     * For example, 3 filters give 3 saved stacks followed by 61 empty compounds. Each entry is a
     * copy whose count is forced to one, so the caller's stacks are left alone.
     */
    public static void setFilters(ItemStack stack, List<ItemStack> filters) {
        ListTag list = new ListTag();
        for (int slot = 0; slot < FILTER_SLOTS; slot++) {
            ItemStack filter = slot < filters.size() ? filters.get(slot) : ItemStack.EMPTY;
            ItemStack copy = filter.copy();
            copy.setCount(copy.isEmpty() ? 0 : 1);
            list.add(copy.isEmpty() ? new CompoundTag() : copy.save(new CompoundTag()));
        }

        stack.getOrCreateTag().put(FILTERS_TAG, list);
    }

    static boolean isFilterCarrier(ItemStack stack) {
        // Both the voider and the wand carry filters and can void pickups.
        return stack.getItem() instanceof PortableItemVoiderItem || stack.getItem() instanceof NeutronStarWandItem;
    }

    static boolean matchesFilter(ItemStack voider, ItemStack incoming) {
        for (ItemStack filter : getFilters(voider)) {
            // Item and NBT must both match, while count is ignored; a renamed sword, for example,
            // does not match a plain one.
            if (ItemStack.isSameItemSameTags(filter, incoming)) {
                return true;
            }
        }

        return false;
    }

    static boolean shouldVoid(ItemStack voider, ItemStack incoming) {
        // When void-all is on, the filter scan is skipped.
        return isVoidAllEnabled(voider) || matchesFilter(voider, incoming);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The stack glints while void-all is on or at least one filter is set.
        return isVoidAllEnabled(stack) || !getFilters(stack).isEmpty() || super.isFoil(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The energy bar is always shown, with width and colour taken from EndgameEnergy.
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
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.portable_item_voider")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        // Shows the number of non-empty filters out of 64.
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.portable_item_voider.filters",
                        getFilters(stack).size(),
                        FILTER_SLOTS)
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable(isVoidAllEnabled(stack)
                        ? "tooltip.neotechendgame.portable_item_voider.void_all.enabled"
                        : "tooltip.neotechendgame.portable_item_voider.void_all.disabled")
                .withStyle(isVoidAllEnabled(stack) ? ChatFormatting.RED : ChatFormatting.GRAY));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.portable_item_voider.controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
