// Stand-in for Minecraft's EnchantmentCategory: the categories this mod names and which items they fit.
package net.minecraft.world.item.enchantment;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.SwordItem;

public enum EnchantmentCategory {
    WEAPON {
        @Override
        public boolean canEnchant(Item item) {
            return item instanceof SwordItem;
        }
    },
    BREAKABLE {
        @Override
        public boolean canEnchant(Item item) {
            return item.canBeDepleted();
        }
    },
    VANISHABLE {
        @Override
        public boolean canEnchant(Item item) {
            return item.canBeDepleted();
        }
    },
    // The stand-in has no bows or crossbows, so these fit no item.
    BOW {
        @Override
        public boolean canEnchant(Item item) {
            return false;
        }
    },
    CROSSBOW {
        @Override
        public boolean canEnchant(Item item) {
            return false;
        }
    };

    public abstract boolean canEnchant(Item item);
}
