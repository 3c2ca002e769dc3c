// Stand-in for GrandPower's ISimpleEnergyItem helpers: an item's energy is a long under the NBT key "energy".
package dev.technici4n.grandpower.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public interface ISimpleEnergyItem {
    String ENERGY_KEY = "energy";

    // A view over the stack: every call reads and writes the stack's tag, so views never go stale.
    static ILongEnergyStorage createStorage(ItemStack stack, long capacity, long maxInsert, long maxExtract) {
        return new ILongEnergyStorage() {
            @Override
            public long receive(long maxReceive, boolean simulate) {
                long stored = getAmount();
                long inserted = Math.max(0L, Math.min(Math.min(maxInsert, maxReceive), capacity - stored));
                if (inserted > 0L && !simulate) {
                    setStoredEnergyUnchecked(stack, stored + inserted);
                }
                return inserted;
            }

            @Override
            public long extract(long maxExtractNow, boolean simulate) {
                long stored = getAmount();
                long extracted = Math.max(0L, Math.min(Math.min(maxExtract, maxExtractNow), stored));
                if (extracted > 0L && !simulate) {
                    setStoredEnergyUnchecked(stack, stored - extracted);
                }
                return extracted;
            }

            @Override
            public long getAmount() {
                return getStoredEnergyUnchecked(stack);
            }

            @Override
            public long getCapacity() {
                return capacity;
            }

            @Override
            public boolean canExtract() {
                return maxExtract > 0L;
            }

            @Override
            public boolean canReceive() {
                return maxInsert > 0L;
            }
        };
    }

    static long getStoredEnergyUnchecked(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        return tag == null ? 0L : tag.getLong(ENERGY_KEY);
    }

    // Zero removes the key, so an empty item carries no energy entry.
    static void setStoredEnergyUnchecked(ItemStack stack, long energy) {
        if (energy == 0L) {
            stack.removeTagKey(ENERGY_KEY);
        } else {
            stack.getOrCreateTag().putLong(ENERGY_KEY, energy);
        }
    }
}
