package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Battery item. Its capacity and transfer rate come from EndgameEnergy; single batteries in the
 * inventory feed the player's other energy items.
 */
public final class PhaseArrayBatteryItem extends Item {
    private final String tooltipKey;

    public PhaseArrayBatteryItem(Item.Properties properties, String tooltipKey) {
        super(properties);
        this.tooltipKey = tooltipKey;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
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
    public void appendHoverText(ItemStack stack, @Nullable Level level,
                                List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable(tooltipKey).withStyle(ChatFormatting.LIGHT_PURPLE));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
    }

    /**
     * Moves charge into target from the single batteries in the player's inventory, main slots
     * first, then the offhand. Per call the target takes at most its input limit (ARTIFACT_INPUT,
     * or a battery's own transfer) and no battery gives more than its transfer. Stacked batteries
     * and targets EndgameEnergy does not charge move nothing. Server only.
     */
    public static void chargeFromInventory(Player player, ItemStack target) {
        if (player.level().isClientSide || target.isEmpty()) {
            return;
        }
        long remaining = EndgameEnergy.isBattery(target) ? EndgameEnergy.batteryTransfer(target) : EndgameEnergy.ARTIFACT_INPUT;
        Inventory inventory = player.getInventory();
        remaining = chargeFrom(inventory.items, target, remaining);
        chargeFrom(inventory.offhand, target, remaining);
    }

    /**
     * Runs every player tick on the server: tops up each energy item the player carries
     * (inventory, armour, offhand), batteries excepted.
     */
    public static void tickInventory(Player player) {
        if (player.level().isClientSide) {
            return;
        }
        Inventory inventory = player.getInventory();
        for (List<ItemStack> section : List.of(inventory.items, inventory.armor, inventory.offhand)) {
            for (ItemStack stack : section) {
                if (!stack.isEmpty() && EndgameEnergy.isEndgameStack(stack) && !EndgameEnergy.isBattery(stack)
                        && EndgameEnergy.getStored(stack) < EndgameEnergy.capacity(stack)) {
                    chargeFromInventory(player, stack);
                }
            }
        }
    }

    /**
     * Returns what the target may still take this call.
     */
    private static long chargeFrom(List<ItemStack> sources, ItemStack target, long remaining) {
        for (ItemStack battery : sources) {
            if (remaining <= 0L) {
                break;
            }
            // The target never feeds itself, and only single batteries carry charge.
            if (battery == target || battery.getCount() != 1 || !EndgameEnergy.isBattery(battery)) {
                continue;
            }
            long offered = Math.min(remaining, Math.min(EndgameEnergy.batteryTransfer(battery), EndgameEnergy.getStored(battery)));
            long accepted = EndgameEnergy.receive(target, offered);
            EndgameEnergy.extract(battery, accepted);
            remaining -= accepted;
        }
        return remaining;
    }
}
