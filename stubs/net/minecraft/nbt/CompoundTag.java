// Stand-in for Minecraft's CompoundTag: a typed map of tags with the game's defaults for missing or mismatched keys.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, so they iterate and print in the order they were put; the
     * game's compound uses a hash map with no such order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Nullable
    public Tag put(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public void putByte(String key, byte value) { put(key, ValueTag.of(value)); }
    public void putInt(String key, int value) { put(key, ValueTag.of(value)); }
    public void putLong(String key, long value) { put(key, ValueTag.of(value)); }
    public void putFloat(String key, float value) { put(key, ValueTag.of(value)); }
    public void putDouble(String key, double value) { put(key, ValueTag.of(value)); }
    public void putString(String key, String value) { put(key, ValueTag.of(value)); }
    public void putBoolean(String key, boolean value) { putByte(key, (byte) (value ? 1 : 0)); }

    // A UUID is kept as an int array of four, most significant int first.
    public void putUUID(String key, UUID uuid) {
        long most = uuid.getMostSignificantBits();
        long least = uuid.getLeastSignificantBits();
        put(key, ValueTag.of(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    @Nullable
    public Tag get(String key) {
        return tags.get(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        int id = tag.getId();
        return id == type || type == TAG_ANY_NUMERIC && id >= TAG_BYTE && id <= TAG_DOUBLE;
    }

    private Number number(String key) {
        return contains(key, TAG_ANY_NUMERIC) ? ((ValueTag) tags.get(key)).getAsNumber() : 0;
    }

    public byte getByte(String key) { return number(key).byteValue(); }
    public int getInt(String key) { return number(key).intValue(); }
    public long getLong(String key) { return number(key).longValue(); }
    public float getFloat(String key) { return number(key).floatValue(); }
    public double getDouble(String key) { return number(key).doubleValue(); }
    public boolean getBoolean(String key) { return getByte(key) != 0; }

    public String getString(String key) {
        return contains(key, TAG_STRING) ? tags.get(key).getAsString() : "";
    }

    // A missing or mismatched key gives a new, unattached compound.
    public CompoundTag getCompound(String key) {
        return contains(key, TAG_COMPOUND) ? (CompoundTag) tags.get(key) : new CompoundTag();
    }

    // The stored list is returned when its elements have the asked type (or it is empty); otherwise a new one.
    public ListTag getList(String key, int elementType) {
        if (contains(key, TAG_LIST)) {
            ListTag list = (ListTag) tags.get(key);
            if (list.isEmpty() || list.getElementType() == elementType) {
                return list;
            }
        }
        return new ListTag();
    }

    public boolean hasUUID(String key) {
        return contains(key, TAG_INT_ARRAY) && ((ValueTag) tags.get(key)).getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("No UUID under " + key);
        }
        int[] ints = ((ValueTag) tags.get(key)).getAsIntArray();
        return new UUID((long) ints[0] << 32 | ints[1] & 0xFFFFFFFFL, (long) ints[2] << 32 | ints[3] & 0xFFFFFFFFL);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((key, tag) -> copy.put(key, tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        StringBuilder text = new StringBuilder("{");
        // Keys are never quoted here, while the game's printer quotes a key that has characters
        // outside letters, digits and _-.+.
        tags.forEach((key, tag) -> text.append(text.length() > 1 ? "," : "").append(key).append(':').append(tag));
        return text.append('}').toString();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof CompoundTag tag && tag.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
