// Stand-in for Curios' ICuriosItemHandler: the curio stacks an entity wears, as a plain list a test can fill.
package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.api.SlotResult;

public class ICuriosItemHandler {
    private final List<ItemStack> equipped = new ArrayList<>();

    public List<ItemStack> getEquippedCurios() {
        return equipped;
    }

    // The live stack, so changes to it change what is worn.
    public Optional<SlotResult> findFirstCurio(Item item) {
        for (ItemStack stack : equipped) {
            if (!stack.isEmpty() && stack.is(item)) {
                return Optional.of(new SlotResult(stack));
            }
        }
        return Optional.empty();
    }
}
