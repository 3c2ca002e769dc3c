/*
 * Lets the reservoir item act as an EMC battery through both the Equivalent Exchange EMC-item and
 * Klein Star interfaces, with each of the five Klein Star methods delegating to its EMC
 * counterpart. The charge lives in the stack's tag under "emc", is kept within [0, capacity] on
 * every read and write, and is shown in the tooltip and the durability bar. When the item places
 * its block, placeBlock copies the stack's charge into the new reservoir block entity. A capacity
 * of zero or less turns off both receiving and extracting.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.creeperhost.equivalentexchange.api.EmcFormatter;
import net.creeperhost.equivalentexchange.api.emcstorage.IEmcItem;
import net.creeperhost.equivalentexchange.api.item.IKleinStarItem;
import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/** Block item that stores EMC as an EMC/Klein Star battery and hands it to the placed reservoir block. */
public final class EmcReservoirBlockItem extends BlockItem implements IKleinStarItem, IEmcItem {
    static final String EMC_TAG = "emc";

    /**
     * Upper bound for every stored value; it is not validated, so a non-positive capacity makes
     * canReceive and canExtract false and the bar width zero.
     */
    private final double capacity;
    @Nullable private final ChatFormatting nameColor;
    private final String[] tooltipKeys;

    public EmcReservoirBlockItem(Block block, Item.Properties properties, double capacity,
                                 String... tooltipKeys) {
        this(block, properties, capacity, null, tooltipKeys);
    }

    public EmcReservoirBlockItem(Block block, Item.Properties properties, double capacity,
                                 @Nullable ChatFormatting nameColor, String... tooltipKeys) {
        super(block, properties);
        this.capacity = capacity;
        this.nameColor = nameColor;
        this.tooltipKeys = tooltipKeys;
    }

    @Override
    public Component getName(ItemStack stack) {
        Component name = super.getName(stack);
        return nameColor == null ? name : name.copy().withStyle(nameColor);
    }

    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level,
                                List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        for (int index = 0; index < tooltipKeys.length; index++) {
            tooltipComponents.add(Component.translatable(tooltipKeys[index])
                    .withStyle(index == 0 ? ChatFormatting.LIGHT_PURPLE : ChatFormatting.GRAY));
        }
        // Always appended after the keyed lines, as literal text rather than a translation key.
        tooltipComponents.add(Component.literal("Stored EMC: " + EmcFormatter.formatEmcValue(this.getStoredEmc(stack)) + " / " + EmcFormatter.formatEmcValue(this.getMaxStored(stack))).withStyle(ChatFormatting.GOLD));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) { return true; }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Guards the division below against a zero capacity.
        if (this.capacity <= 0.0D) return 0;
        // Scales stored EMC onto 0..13: 2,500 stored of 10,000 gives 2500 * 13 / 10000 = 3.25,
        // rounded to 3; the clamp keeps the result in range.
        return Mth.clamp((int) Math.round(this.getStoredEmc(stack) * 13.0D / this.capacity), 0, 13);
    }

    @Override
    public int getBarColor(ItemStack stack) { return 0x49F7D0; }

    @Override
    protected boolean placeBlock(BlockPlaceContext context, BlockState state) {
        boolean placed = super.placeBlock(context, state);
        // The charge moves only after a successful placement, and only if the block entity at the
        // clicked position is a reservoir.
        if (placed && context.getLevel().getBlockEntity(context.getClickedPos()) instanceof EmcReservoirBlockEntity reservoir) {
            reservoir.setStoredEmc(this.getStoredEmc(context.getItemInHand()));
        }
        return placed;
    }

    @Override
    public double receiveEmc(ItemStack stack, double amount, boolean simulate) {
        if (!this.canReceive(stack)) return 0.0D;
        // Takes the lesser of free space and the request: capacity 1,000, stored 900, amount 250
        // gives 100. A negative amount yields a negative value, writes nothing and returns 0
        // through the max below; with simulate set, the same number is returned and nothing is
        // written.
        double inserted = Math.min(this.capacity - this.getStoredEmc(stack), amount);
        if (!simulate && inserted > 0.0D) this.setStoredEmc(stack, this.getStoredEmc(stack) + inserted);
        return Math.max(0.0D, inserted);
    }

    @Override
    public double extractEmc(ItemStack stack, double amount, boolean simulate) {
        if (!this.canExtract(stack)) return 0.0D;
        // Capped at what is stored: stored 300, amount 500 yields 300 and leaves zero, which
        // setStoredEmc turns into removing the key.
        double extracted = Math.min(this.getStoredEmc(stack), amount);
        if (!simulate && extracted > 0.0D) this.setStoredEmc(stack, this.getStoredEmc(stack) - extracted);
        return Math.max(0.0D, extracted);
    }

    @Override
    public double getStoredEmc(ItemStack stack) {
        // A read leaves a stack without a tag as it is, so it still stacks with its like. Stored
        // values are clamped into [0, capacity].
        return this.clamp(stack.getTag() == null ? 0.0D : stack.getTag().getDouble(EMC_TAG));
    }

    @Override
    public double getMaxStored(ItemStack stack) { return this.capacity; }

    @Override
    public boolean canExtract(ItemStack stack) { return this.capacity > 0.0D; }

    @Override
    public boolean canReceive(ItemStack stack) { return this.capacity > 0.0D; }

    @Override
    public double getKleinStarStored(ItemStack stack) { return this.getStoredEmc(stack); }

    @Override
    public double getKleinStarMaxStorage(ItemStack stack) { return this.getMaxStored(stack); }

    @Override
    public double extractKleinStarEmc(ItemStack stack, double amount, boolean simulate) {
        return this.extractEmc(stack, amount, simulate);
    }

    @Override
    public double insertKleinStarEmc(ItemStack stack, double amount, boolean simulate) {
        return this.receiveEmc(stack, amount, simulate);
    }

    @Override
    public void setKleinStarEmc(ItemStack stack, double amount) { this.setStoredEmc(stack, amount); }

    public void setStoredEmc(ItemStack stack, double amount) {
        double clamped = this.clamp(amount);
        // A value that clamps to zero removes the key instead of storing 0.0; getOrCreateTag still
        // attaches an empty tag if the stack had none.
        if (clamped <= 0.0D) stack.getOrCreateTag().remove(EMC_TAG);
        else stack.getOrCreateTag().putDouble(EMC_TAG, clamped);
    }

    /**
     * Shared by reads and writes, so neither can report or keep a value outside [0, capacity].
     */
    private double clamp(double amount) { return Mth.clamp(amount, 0.0D, this.capacity); }
}
