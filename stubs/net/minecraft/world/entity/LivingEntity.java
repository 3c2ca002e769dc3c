// Stand-in for Minecraft's LivingEntity: health, NeoForge's damage events, effects, attributes, absorption, equipment.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingAttackEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHurtEvent;

import org.jetbrains.annotations.Nullable;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final ItemStack[] handItems = {ItemStack.EMPTY, ItemStack.EMPTY};
    private final ItemStack[] armorItems = {ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY, ItemStack.EMPTY};
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    public int deathTime;
    @Nullable
    private InteractionHand usingHand;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        health = getMaxHealth();
    }

    @Override
    protected void defineSynchedData() {
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            applyEquipmentChanges();
        }
        // Unlike the game, an expired effect here takes none of its attribute modifiers off.
        activeEffects.values().removeIf(effect -> !effect.tick());
        if (usingHand != null) {
            ItemStack stack = getItemInHand(usingHand);
            stack.getItem().onUseTick(level(), this, stack, useItemRemaining);
            // Running out only stops use here, while the game completes it by calling the item's
            // finishUsingItem.
            if (--useItemRemaining <= 0) {
                stopUsingItem();
            }
        }
        // Unlike the game, removal here also runs on the client side.
        if (isDeadOrDying() && ++deathTime >= 20) {
            remove(RemovalReason.KILLED);
        }
    }

    // The game's order: attack event, invulnerability window, hurt event, absorption, damage event, health.
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount)).isCanceled()) {
            return false;
        }
        // isInvulnerable() here blocks every source, while the game's isInvulnerableTo lets
        // sources tagged as bypassing invulnerability through.
        if (isInvulnerable() || level().isClientSide || isDeadOrDying()
                || source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return false;
        }
        // The game exempts sources tagged as bypassing the cooldown from this window, but here
        // every source is held to it.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
        } else {
            invulnerableTime = 20;
            actuallyHurt(source, amount);
        }
        lastHurt = amount;
        return true;
    }

    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = NeoForge.EVENT_BUS.post(new LivingHurtEvent(this, source, amount));
        if (hurt.isCanceled() || hurt.getAmount() <= 0.0F) {
            return;
        }
        // Armour takes the hit and wears; the stand-in leaves out the damage reduction armour gives.
        if (!source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            hurtArmor(source, hurt.getAmount());
        }
        // Unlike the game, neither the Resistance effect nor protection enchantments lower the
        // amount before absorption.
        float afterAbsorption = Math.max(hurt.getAmount() - absorption, 0.0F);
        setAbsorptionAmount(absorption - (hurt.getAmount() - afterAbsorption));
        LivingDamageEvent damage = NeoForge.EVENT_BUS.post(new LivingDamageEvent(this, source, afterAbsorption));
        if (!damage.isCanceled() && damage.getAmount() > 0.0F) {
            setHealth(health - damage.getAmount());
        }
    }

    protected void hurtArmor(DamageSource source, float damage) {
    }

    // As the game does each tick: a changed slot takes off the old stack's modifiers and puts on the new one's.
    private void applyEquipmentChanges() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
            ItemStack now = getItemBySlot(slot);
            // No NeoForge equipment-change event is posted here, unlike the game.
            if (!ItemStack.matches(before, now)) {
                before.getAttributeModifiers(slot).forEach((attribute, modifier) -> getAttribute(attribute).removeModifier(modifier.getId()));
                now.getAttributeModifiers(slot).forEach((attribute, modifier) -> {
                    getAttribute(attribute).removeModifier(modifier.getId());
                    getAttribute(attribute).addTransientModifier(modifier);
                });
                lastEquipment.put(slot, now.copy());
            }
        }
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(health, getMaxHealth()));
    }

    public float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public boolean isDeadOrDying() {
        return health <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return super.isAlive() && !isDeadOrDying();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    public float getAbsorptionAmount() {
        return absorption;
    }

    public void setAbsorptionAmount(float amount) {
        absorption = Math.max(0.0F, Math.min(amount, getMaxAbsorption()));
    }

    public float getMaxAbsorption() {
        return (float) getAttributeValue(Attributes.MAX_ABSORPTION);
    }

    // Every living entity has every attribute, at the attribute's default unless changed.
    public AttributeInstance getAttribute(Attribute attribute) {
        // The game returns null for an attribute the entity's type was not given.
        return attributes.computeIfAbsent(attribute, key -> new AttributeInstance(key, this::onAttributeUpdated));
    }

    public double getAttributeValue(Attribute attribute) {
        return getAttribute(attribute).getValue();
    }

    // A lowered maximum pulls the current health or absorption down to it.
    protected void onAttributeUpdated(AttributeInstance instance) {
        if (instance.getAttribute() == Attributes.MAX_HEALTH && health > getMaxHealth()) {
            setHealth(getMaxHealth());
        } else if (instance.getAttribute() == Attributes.MAX_ABSORPTION && absorption > getMaxAbsorption()) {
            setAbsorptionAmount(getMaxAbsorption());
        }
    }

    /**
     * Unlike the game, no effect event is posted and the effect's attribute modifiers are not
     * applied.
     */
    public boolean addEffect(MobEffectInstance effect) {
        MobEffectInstance current = activeEffects.get(effect.getEffect());
        if (current == null) {
            activeEffects.put(effect.getEffect(), effect);
            return true;
        }
        return current.update(effect);
    }

    public boolean removeEffect(MobEffect effect) {
        return activeEffects.remove(effect) != null;
    }

    public boolean hasEffect(MobEffect effect) {
        return activeEffects.containsKey(effect);
    }

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot.getType() == EquipmentSlot.Type.HAND ? handItems[slot.getIndex()] : armorItems[slot.getIndex()];
    }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot.getType() == EquipmentSlot.Type.HAND) {
            handItems[slot.getIndex()] = stack;
        } else {
            armorItems[slot.getIndex()] = stack;
        }
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(slotFor(hand));
    }

    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(slotFor(hand), stack);
    }

    private static EquipmentSlot slotFor(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    // Starts using the held item for its use duration; each tick calls the item's onUseTick.
    public void startUsingItem(InteractionHand hand) {
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && usingHand == null) {
            usingHand = hand;
            // NeoForge's use-start event, which can change or cancel the duration, is not posted
            // here.
            useItemRemaining = stack.getItem().getUseDuration(stack);
        }
    }

    public void stopUsingItem() {
        usingHand = null;
        useItemRemaining = 0;
    }

    // Letting go of the use key: the item hears how much of its use duration was left.
    public void releaseUsingItem() {
        if (usingHand != null) {
            ItemStack stack = getItemInHand(usingHand);
            stack.getItem().releaseUsing(stack, level(), this, useItemRemaining);
        }
        stopUsingItem();
    }

    public boolean isUsingItem() {
        return usingHand != null;
    }

    public InteractionHand getUsedItemHand() {
        return usingHand == null ? InteractionHand.MAIN_HAND : usingHand;
    }

    /**
     * This is empty here, while the game sends clients the break effect for the slot.
     */
    public void broadcastBreakEvent(EquipmentSlot slot) {
    }

    public void broadcastBreakEvent(InteractionHand hand) {
        broadcastBreakEvent(slotFor(hand));
    }

    public MobType getMobType() {
        return MobType.UNDEFINED;
    }

    public boolean hasLineOfSight(Entity other) {
        return other.level() == level() && level().clip(new ClipContext(getEyePosition(), other.getEyePosition(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }
}
