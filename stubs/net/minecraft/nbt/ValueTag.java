// Stand-in for Minecraft's single-value NBT tags (byte, int, long, float, double, string, int array) in one class.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.Objects;

public final class ValueTag implements Tag {
    private final byte id;
    private final Object value;

    private ValueTag(int id, Object value) {
        this.id = (byte) id;
        this.value = value;
    }

    public static ValueTag of(byte value) { return new ValueTag(TAG_BYTE, value); }
    public static ValueTag of(int value) { return new ValueTag(TAG_INT, value); }
    public static ValueTag of(long value) { return new ValueTag(TAG_LONG, value); }
    public static ValueTag of(float value) { return new ValueTag(TAG_FLOAT, value); }
    public static ValueTag of(double value) { return new ValueTag(TAG_DOUBLE, value); }
    public static ValueTag of(String value) { return new ValueTag(TAG_STRING, Objects.requireNonNull(value)); }
    public static ValueTag of(int[] value) { return new ValueTag(TAG_INT_ARRAY, value.clone()); }

    @Override
    public byte getId() {
        return id;
    }

    // Numbers read as 0 when the tag is not numeric, like the game's typed getters.
    public Number getAsNumber() {
        return value instanceof Number number ? number : 0;
    }

    public int[] getAsIntArray() {
        return value instanceof int[] array ? array.clone() : new int[0];
    }

    @Override
    public Tag copy() {
        return value instanceof int[] array ? of(array) : this;
    }

    @Override
    public String getAsString() {
        // Numbers print bare, without the type suffix (such as 1b or 5L) the game adds, and an int
        // array prints as [1, 2] rather than [I;1,2].
        return value instanceof int[] array ? Arrays.toString(array) : String.valueOf(value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ValueTag tag && tag.id == id && Objects.deepEquals(tag.value, value);
    }

    @Override
    public int hashCode() {
        return id * 31 + (value instanceof int[] array ? Arrays.hashCode(array) : value.hashCode());
    }

    @Override
    public String toString() {
        // Strings get double quotes with nothing escaped inside, where the game's printer escapes
        // quotes and backslashes.
        return id == TAG_STRING ? '"' + (String) value + '"' : getAsString();
    }
}
