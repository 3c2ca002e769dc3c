// Stand-in for Minecraft's Tiers: the tool tier this mod names, with its uses, damage bonus and enchantability.
package net.minecraft.world.item;

public enum Tiers {
    NETHERITE(2031, 4.0F, 15);

    private final int uses;
    private final float attackDamageBonus;
    private final int enchantmentValue;

    Tiers(int uses, float attackDamageBonus, int enchantmentValue) {
        this.uses = uses;
        this.attackDamageBonus = attackDamageBonus;
        this.enchantmentValue = enchantmentValue;
    }

    public int getUses() {
        return this.uses;
    }

    public float getAttackDamageBonus() {
        return this.attackDamageBonus;
    }

    public int getEnchantmentValue() {
        return this.enchantmentValue;
    }
}
