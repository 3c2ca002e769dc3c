// Stand-in for Minecraft's Player: inventory, abilities, cooldowns, menus and item pickup; plain behaviour.
package net.minecraft.world.entity.player;

import java.util.OptionalInt;
import java.util.function.Consumer;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public abstract class Player extends LivingEntity {
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final GameProfile gameProfile;
    public final InventoryMenu inventoryMenu;
    public AbstractContainerMenu containerMenu;

    public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        setPos(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D);
        setYRot(yRot);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(1.0D);
        inventoryMenu = new InventoryMenu(inventory, !level.isClientSide, this);
        containerMenu = inventoryMenu;
    }

    public abstract boolean isSpectator();

    public abstract boolean isCreative();

    // Besides the living tick: cooldowns run down and item entities the player touches are picked up.
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
        if (!level().isClientSide && isAlive() && !isSpectator()) {
            // Only item entities are touched here. The game's player touches every entity it
            // overlaps this way, so experience orbs and arrows get picked up too.
            for (ItemEntity item : level().getEntitiesOfClass(ItemEntity.class, getBoundingBox().inflate(1.0D, 0.5D, 1.0D), ItemEntity::isAlive)) {
                item.playerTouch(this);
            }
        }
    }

    @Override
    public float getEyeHeight() {
        // This is fixed at the standing height, while in the game it is lower when crouching,
        // swimming or sleeping.
        return 1.62F;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    // A block that needs the right tool drops only when the held item is one.
    public boolean hasCorrectToolForDrops(BlockState state) {
        return !state.requiresCorrectToolForDrops() || inventory.getSelected().isCorrectToolForDrops(state);
    }

    // A melee hit at full strength: attack damage plus the held item's enchantment bonus, then the item's hurtEnemy.
    public void attack(Entity target) {
        ItemStack stack = getMainHandItem();
        // There is no attack-strength scaling, critical hit, sweep or knockback as in the game, so
        // every blow deals full damage.
        float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE)
                + EnchantmentHelper.getDamageBonus(stack, target instanceof LivingEntity living ? living.getMobType() : MobType.UNDEFINED);
        if (target.hurt(damageSources().playerAttack(this), damage) && target instanceof LivingEntity living) {
            stack.getItem().hurtEnemy(stack, living, this);
        }
    }

    // As the game's inventory does: each armour piece worn loses a quarter of the damage, at least 1, unless fire meets
    // a fire-resistant piece.
    @Override
    protected void hurtArmor(DamageSource source, float damage) {
        for (ItemStack stack : inventory.armor) {
            if ((!source.is(DamageTypeTags.IS_FIRE) || !stack.getItem().isFireResistant()) && stack.getItem() instanceof ArmorItem) {
                // Unlike the game, zero or negative damage still wears each piece by 1, and a
                // piece that breaks sends no break event.
                stack.hurtAndBreak((int) Math.max(1.0F, damage / 4.0F), this, player -> { });
            }
        }
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    public void onUpdateAbilities() {
    }

    public ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    public GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public Component getName() {
        return Component.literal(gameProfile.getName());
    }

    // Hands and armour live in the inventory: the selected hotbar slot, the offhand and the armour list.
    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            default -> inventory.armor.get(slot.getIndex());
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.getIndex(), stack);
        }
    }

    public void displayClientMessage(Component message, boolean actionBar) {
    }

    // Throws the stack from about chest height with a 40-tick pickup delay.
    @Nullable
    public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty()) {
            return null;
        }
        // includeThrowerName is ignored and the item gets no throw velocity, whereas the game
        // tosses it forward and records the thrower when asked.
        ItemEntity item = new ItemEntity(level(), getX(), getEyePosition().y - 0.3D, getZ(), stack);
        item.setPickUpDelay(40);
        level().addFreshEntity(item);
        return item;
    }

    public OptionalInt openMenu(@Nullable MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        return OptionalInt.empty();
    }

    public void closeContainer() {
        containerMenu = inventoryMenu;
    }
}
