// Stand-in for Minecraft's EnchantmentHelper: reads the enchantments stored on a stack.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {
    }

    // Sums each enchantment's bonus; the stack keeps them as {id, lvl} entries in its "Enchantments" list.
    public static float getDamageBonus(ItemStack stack, MobType mobType) {
        if (stack.getTag() == null) {
            return 0.0F;
        }
        float bonus = 0.0F;
        ListTag list = stack.getTag().getList("Enchantments", 10);
        for (int index = 0; index < list.size(); index++) {
            CompoundTag entry = list.getCompound(index);
            Enchantment enchantment = BuiltInRegistries.ENCHANTMENT.get(ResourceLocation.tryParse(entry.getString("id")));
            if (enchantment != null) {
                bonus += enchantment.getDamageBonus(entry.getInt("lvl"), mobType);
            }
        }
        return bonus;
    }
}
