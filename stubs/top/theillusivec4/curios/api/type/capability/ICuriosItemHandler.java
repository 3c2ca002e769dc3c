// Stand-in for Curios' ICuriosItemHandler: an entity's curio slots by slot type, each holding one stack or none.
package top.theillusivec4.curios.api.type.capability;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public class ICuriosItemHandler {
    private final Map<String, ItemStack[]> slots = new LinkedHashMap<>();
    private final BiPredicate<String, ItemStack> accepts;

    public ICuriosItemHandler(Map<String, Integer> sizes, BiPredicate<String, ItemStack> accepts) {
        sizes.forEach((type, size) -> {
            ItemStack[] stacks = new ItemStack[size];
            Arrays.fill(stacks, ItemStack.EMPTY);
            slots.put(type, stacks);
        });
        this.accepts = accepts;
    }

    // Stand-in only: the player puts the stack into a free slot of a slot type its item is tagged for, as in Curios'
    // screen; false when there is none. The slot keeps the stack itself, so changes to it change what is worn.
    public boolean putInFreeSlot(ItemStack stack) {
        for (Map.Entry<String, ItemStack[]> type : slots.entrySet()) {
            ItemStack[] stacks = type.getValue();
            for (int slot = 0; slot < stacks.length; slot++) {
                if (stacks[slot].isEmpty() && accepts.test(type.getKey(), stack)) {
                    stacks[slot] = stack;
                    return true;
                }
            }
        }
        return false;
    }

    // The live stack, so changes to it change what is worn.
    public Optional<SlotResult> findFirstCurio(Item item) {
        for (ItemStack[] stacks : slots.values()) {
            for (ItemStack stack : stacks) {
                if (!stack.isEmpty() && stack.is(item)) {
                    return Optional.of(new SlotResult(stack));
                }
            }
        }
        return Optional.empty();
    }
}
