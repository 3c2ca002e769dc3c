// Stand-in for Minecraft's Enchantments: the vanilla enchantment the mod's weapon bonuses meet, registered as minecraft:sharpness.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.MobType;

public final class Enchantments {
    // Sharpness adds 0.5 per level plus 0.5 against any mob type.
    public static final Enchantment SHARPNESS = Registry.register(BuiltInRegistries.ENCHANTMENT, "sharpness", new Enchantment(EnchantmentCategory.WEAPON) {
        @Override
        public float getDamageBonus(int level, MobType mobType) {
            return 0.5F * level + 0.5F;
        }
    });

    private Enchantments() {
    }
}
