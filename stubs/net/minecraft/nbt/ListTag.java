// Stand-in for Minecraft's ListTag: a list of tags that all share one type id.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> tags = new ArrayList<>();
    private byte elementType;

    @Override
    public byte getId() {
        return TAG_LIST;
    }

    public int getElementType() {
        return elementType;
    }

    @Override
    public Tag get(int index) {
        return tags.get(index);
    }

    // A compound at the index, or a new empty compound when the element is something else.
    public CompoundTag getCompound(int index) {
        return index >= 0 && index < tags.size() && tags.get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    @Override
    public int size() {
        return tags.size();
    }

    @Override
    public void add(int index, Tag tag) {
        checkType(tag);
        tags.add(index, tag);
    }

    @Override
    public Tag set(int index, Tag tag) {
        checkType(tag);
        return tags.set(index, tag);
    }

    @Override
    public Tag remove(int index) {
        return tags.remove(index);
    }

    // The first element fixes the type; an element of another type is refused.
    private void checkType(Tag tag) {
        if (tags.isEmpty()) {
            elementType = tag.getId();
        } else if (tag.getId() != elementType) {
            throw new UnsupportedOperationException("ListTag holds type " + elementType + ", not " + tag.getId());
        }
    }

    @Override
    public ListTag copy() {
        ListTag copy = new ListTag();
        tags.forEach(tag -> copy.add(tag.copy()));
        return copy;
    }

    @Override
    public String getAsString() {
        return tags.toString();
    }
}
