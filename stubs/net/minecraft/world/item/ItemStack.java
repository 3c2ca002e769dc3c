// Stand-in for Minecraft's ItemStack: item, count and NBT tag with plain, real behaviour.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.ItemCapability;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;

import org.jetbrains.annotations.Nullable;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    @Nullable
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
    }

    public static ItemStack of(CompoundTag saved) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.tryParse(saved.getString("id")));
        ItemStack stack = new ItemStack(item, saved.getByte("Count"));
        if (saved.contains("tag", 10)) {
            stack.setTag(saved.getCompound("tag").copy());
        }
        return stack.isEmpty() ? EMPTY : stack;
    }

    public CompoundTag save(CompoundTag out) {
        out.putString("id", BuiltInRegistries.ITEM.getKey(getItem()).toString());
        out.putByte("Count", (byte) this.count);
        if (this.tag != null) {
            out.put("tag", this.tag.copy());
        }
        return out;
    }

    // Asks the provider registered for this item through RegisterCapabilitiesEvent; null when none.
    @Nullable
    public <T> T getCapability(ItemCapability<T, Void> capability) {
        return capability.getCapability(this, null);
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : this.item;
    }

    public boolean isEmpty() {
        return this == EMPTY || this.item == null || this.item == Items.AIR || this.count <= 0;
    }

    public boolean isCorrectToolForDrops(BlockState state) {
        return getItem().isCorrectToolForDrops(state);
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public int getCount() {
        return isEmpty() ? 0 : this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void grow(int amount) {
        setCount(this.count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) {
            return EMPTY;
        }
        ItemStack copy = new ItemStack(this.item, count);
        copy.tag = this.tag == null ? null : this.tag.copy();
        return copy;
    }

    public int getMaxStackSize() {
        return getItem().getMaxStackSize();
    }

    public boolean isStackable() {
        return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
    }

    @Nullable
    public CompoundTag getTag() {
        return this.tag;
    }

    public boolean hasTag() {
        return !isEmpty() && this.tag != null && !this.tag.isEmpty();
    }

    public CompoundTag getOrCreateTag() {
        if (this.tag == null) {
            this.tag = new CompoundTag();
        }
        return this.tag;
    }

    public void setTag(@Nullable CompoundTag tag) {
        this.tag = tag;
    }

    public void removeTagKey(String key) {
        if (this.tag != null) {
            this.tag.remove(key);
            if (this.tag.isEmpty()) {
                this.tag = null;
            }
        }
    }

    public static boolean isSameItem(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem();
    }

    public static boolean isSameItemSameTags(ItemStack a, ItemStack b) {
        if (a.isEmpty() || b.isEmpty()) {
            return a.isEmpty() && b.isEmpty();
        }
        return isSameItem(a, b) && Objects.equals(a.tag, b.tag);
    }

    public static boolean matches(ItemStack a, ItemStack b) {
        return a.getCount() == b.getCount() && isSameItemSameTags(a, b);
    }

    // Damage lives in the tag under "Damage", written only once the stack has been damaged.
    public boolean isDamageableItem() {
        return !isEmpty() && this.item.canBeDepleted() && (this.tag == null || !this.tag.getBoolean("Unbreakable"));
    }

    public boolean isDamaged() {
        return isDamageableItem() && getDamageValue() > 0;
    }

    public int getDamageValue() {
        return this.tag == null ? 0 : this.tag.getInt("Damage");
    }

    public void setDamageValue(int damage) {
        getOrCreateTag().putInt("Damage", Math.max(0, damage));
    }

    public int getMaxDamage() {
        return getItem().getMaxDamage();
    }

    public <T extends LivingEntity> void hurtAndBreak(int amount, T entity, Consumer<T> onBroken) {
        if (entity.level().isClientSide || !isDamageableItem()
                || entity instanceof Player player && player.getAbilities().instabuild) {
            return;
        }
        // Unbreaking is not applied, and no broken-item statistic or durability trigger fires; in
        // Minecraft, Unbreaking may cancel each point of damage.
        int damage = getDamageValue() + amount;
        setDamageValue(damage);
        if (damage >= getMaxDamage()) {
            onBroken.accept(entity);
            shrink(1);
            setDamageValue(0);
        }
    }

    // As an enchanting table or anvil leaves it: an {id, lvl} entry in the "Enchantments" list.
    public void enchant(Enchantment enchantment, int level) {
        CompoundTag entry = new CompoundTag();
        entry.putString("id", String.valueOf(BuiltInRegistries.ENCHANTMENT.getKey(enchantment)));
        // The level is stored as an int tag here, whereas Minecraft stores it as a short.
        entry.putInt("lvl", level);
        ListTag list = getOrCreateTag().getList("Enchantments", 10);
        list.add(entry);
        getOrCreateTag().put("Enchantments", list);
    }

    public boolean isEnchanted() {
        return this.tag != null && !this.tag.getList("Enchantments", 10).isEmpty();
    }

    // NeoForge's order: the item's modifiers for the slot, which ItemAttributeModifierEvent listeners may edit.
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot) {
        // No AttributeModifiers list is read from the tag, whereas Minecraft uses that list
        // instead of the item's defaults when the tag holds one.
        Multimap<Attribute, AttributeModifier> modifiers = isEmpty() ? ImmutableMultimap.of() : getItem().getDefaultAttributeModifiers(slot);
        return NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(this, slot, modifiers)).getModifiers();
    }

    // What hovering over the stack shows: its name, the item's own lines, then NeoForge's ItemTooltipEvent.
    public List<Component> getTooltipLines(@Nullable Player player, TooltipFlag flag) {
        List<Component> lines = new ArrayList<>();
        // The name gets no rarity colour, and no enchantment, attribute or advanced-mode lines are
        // added, whereas Minecraft adds these before posting the event.
        lines.add(getHoverName());
        getItem().appendHoverText(this, player == null ? null : player.level(), lines, flag);
        return NeoForge.EVENT_BUS.post(new ItemTooltipEvent(this, player, lines)).getToolTip();
    }

    public Component getHoverName() {
        if (hasCustomHoverName()) {
            return Component.literal(this.tag.getCompound("display").getString("Name"));
        }
        return getItem().getName(this);
    }

    // The custom name is kept as plain text under display.Name.
    public ItemStack setHoverName(@Nullable Component name) {
        if (name == null) {
            if (this.tag != null) {
                this.tag.getCompound("display").remove("Name");
            }
        } else {
            CompoundTag display = getOrCreateTag().getCompound("display");
            // Only the plain text is stored, so styling is lost; Minecraft stores the name as JSON
            // text and parses it back in getHoverName.
            display.putString("Name", name.getString());
            this.tag.put("display", display);
        }
        return this;
    }

    public boolean hasCustomHoverName() {
        return this.tag != null && this.tag.getCompound("display").contains("Name", 8);
    }
}
