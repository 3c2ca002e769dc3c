// Stand-in for Minecraft's ItemEntity: a stack lying in the world, picked up by touching players.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.EntityItemPickupEvent;

public class ItemEntity extends Entity {
    // NeoForge's per-item lifespan: the age at which the item despawns.
    public int lifespan = 6000;
    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;
    private int age;
    private float health = 5.0F;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    // Spawned with the game's small random hop.
    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityType.ITEM, level);
        setPos(x, y, z);
        setDeltaMovement(level.random.nextDouble() * 0.2D - 0.1D, 0.2D, level.random.nextDouble() * 0.2D - 0.1D);
        setItem(item);
    }

    @Override
    protected void defineSynchedData() {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setItem(ItemStack item) {
        this.item = item;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
        move(0.04D, 0.98D);
        // Unlike the game, no expire event can extend the lifespan, and an age of -32768 does not
        // mean the item never despawns.
        if (++age >= lifespan) {
            discard();
        }
    }

    // Posts NeoForge's pickup event; unless cancelled the stack goes into the player's inventory.
    public void playerTouch(Player player) {
        if (level().isClientSide || pickupDelay > 0 || isRemoved()
                || NeoForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this)).isCanceled()) {
            return;
        }
        player.getInventory().add(item);
        if (item.isEmpty()) {
            discard();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerable() || level().isClientSide || isRemoved()
                || item.is(Items.NETHER_STAR) && source.is(DamageTypeTags.IS_EXPLOSION)) {
            return false;
        }
        // The game keeps health whole, truncating after each hit, so 0.5 damage takes 5 down to 4.
        health -= amount;
        if (health <= 0.0F) {
            discard();
        }
        return true;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", item.save(new CompoundTag()));
        tag.putInt("PickupDelay", pickupDelay);
        tag.putInt("Age", age);
        tag.putInt("Lifespan", lifespan);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setItem(ItemStack.of(tag.getCompound("Item")));
        pickupDelay = tag.getInt("PickupDelay");
        age = tag.getInt("Age");
        // A tag without Lifespan gives 0 here, unlike NeoForge, which then keeps the default.
        lifespan = tag.getInt("Lifespan");
    }
}
