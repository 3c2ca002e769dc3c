/*
 * Supplies per-piece durability and defense for one armor material from two EnumMaps filled once
 * in the static block, and fixed values for everything else. Toughness, knockback resistance, the
 * netherite equip sound, Nether Star repair and the namespaced name apply to every piece;
 * enchantability comes from EndgameEnchanting.ARMOR_VALUE.
 */
package com.jalbevio.neotechendgame;

import java.util.EnumMap;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

public enum EndgameArmorMaterial implements ArmorMaterial {
    PARADOX_QUANTUM;

    /**
     * Each getter unboxes the map value, so every type passed in needs an entry here.
     */
    private static final EnumMap<ArmorItem.Type, Integer> DURABILITY = new EnumMap<>(ArmorItem.Type.class);
    private static final EnumMap<ArmorItem.Type, Integer> DEFENSE = new EnumMap<>(ArmorItem.Type.class);

    static {
        // The chestplate is the most durable and strongest piece; boots and helmet share 8,192
        // durability and 14 defense.
        DURABILITY.put(ArmorItem.Type.BOOTS, 8_192);
        DURABILITY.put(ArmorItem.Type.LEGGINGS, 9_216);
        DURABILITY.put(ArmorItem.Type.CHESTPLATE, 10_240);
        DURABILITY.put(ArmorItem.Type.HELMET, 8_192);
        DEFENSE.put(ArmorItem.Type.BOOTS, 14);
        DEFENSE.put(ArmorItem.Type.LEGGINGS, 18);
        DEFENSE.put(ArmorItem.Type.CHESTPLATE, 20);
        DEFENSE.put(ArmorItem.Type.HELMET, 14);
    }

    @Override public int getDurabilityForType(ArmorItem.Type type) { return DURABILITY.get(type); }
    @Override public int getDefenseForType(ArmorItem.Type type) { return DEFENSE.get(type); }
    @Override public int getEnchantmentValue() { return EndgameEnchanting.ARMOR_VALUE; }
    @Override public SoundEvent getEquipSound() { return SoundEvents.ARMOR_EQUIP_NETHERITE; }
    @Override public Ingredient getRepairIngredient() { return Ingredient.of(Items.NETHER_STAR); }
    @Override public String getName() { return "neotechendgame:paradox_quantum"; }
    @Override public float getToughness() { return 20.0F; }
    /**
     * Knockback resistance is a fraction of knockback negated, not a whole number like toughness.
     */
    @Override public float getKnockbackResistance() { return 0.25F; }
}
