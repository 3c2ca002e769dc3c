/*
 * Collects the enchantability values for endgame gear and predicates that decide, from an
 * enchantment's category alone, which enchantments each kind of gear accepts. Ranged gear accepts
 * everything melee does plus the bow and crossbow categories, while shields accept only breakable
 * and vanishable ones. damageBonus scales the vanilla enchantment damage bonus against a target.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

/** Shared enchantability values and enchantment compatibility checks for endgame gear. */
final class EndgameEnchanting {
    /**
     * Enchantability values; higher values give better enchanting-table rolls.
     */
    static final int ARMOR_VALUE = 90;
    static final int MELEE_VALUE = 120;
    static final int RANGED_VALUE = 110;
    static final int ARTIFACT_VALUE = 95;

    /**
     * Holds only static members, so the private constructor prevents instances.
     */
    private EndgameEnchanting() {
    }

    static boolean meleeCompatible(Enchantment enchantment) {
        return enchantment.category == EnchantmentCategory.WEAPON
                || enchantment.category == EnchantmentCategory.BREAKABLE
                || enchantment.category == EnchantmentCategory.VANISHABLE;
    }

    static boolean rangedCompatible(Enchantment enchantment) {
        return meleeCompatible(enchantment)
                || enchantment.category == EnchantmentCategory.BOW
                || enchantment.category == EnchantmentCategory.CROSSBOW;
    }

    static boolean shieldCompatible(Enchantment enchantment) {
        return enchantment.category == EnchantmentCategory.BREAKABLE
                || enchantment.category == EnchantmentCategory.VANISHABLE;
    }

    /**
     * Gets the bonus from the stack's enchantments against the target's mob type, then multiplies:
     * a bonus of 2.5 with multiplier 2 gives 5.0, and a multiplier of 0 removes it.
     */
    static float damageBonus(ItemStack stack, LivingEntity target, float multiplier) {
        return EnchantmentHelper.getDamageBonus(stack, target.getMobType()) * multiplier;
    }
}
