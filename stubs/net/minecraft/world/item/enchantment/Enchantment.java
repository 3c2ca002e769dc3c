// Stand-in for Minecraft's Enchantment: its category and the damage bonus hook.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.entity.MobType;
import net.minecraft.world.item.ItemStack;

public class Enchantment {
    public final EnchantmentCategory category;

    protected Enchantment(EnchantmentCategory category) {
        this.category = category;
    }

    public boolean canEnchant(ItemStack stack) {
        return this.category.canEnchant(stack.getItem());
    }

    public float getDamageBonus(int level, MobType mobType) {
        return 0.0F;
    }
}
