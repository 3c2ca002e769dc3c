// Stand-in for Minecraft's AttributeInstance: a base value and modifiers, computed like the game does.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.jetbrains.annotations.Nullable;

public class AttributeInstance {
    private final Attribute attribute;
    private final Consumer<AttributeInstance> onDirty;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double baseValue;

    public AttributeInstance(Attribute attribute, Consumer<AttributeInstance> onDirty) {
        this.attribute = attribute;
        this.onDirty = onDirty;
        this.baseValue = attribute.getDefaultValue();
    }

    public Attribute getAttribute() {
        return attribute;
    }

    public double getBaseValue() {
        return baseValue;
    }

    public void setBaseValue(double baseValue) {
        this.baseValue = baseValue;
        // The game skips this callback when the value is unchanged, but here it fires on every
        // call.
        onDirty.accept(this);
    }

    /**
     * This returns a live view here, so removing a modifier while iterating it throws, while the
     * game returns a copy.
     */
    public Collection<AttributeModifier> getModifiers() {
        return modifiers.values();
    }

    @Nullable
    public AttributeModifier getModifier(UUID id) {
        return modifiers.get(id);
    }

    public void addTransientModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.getId(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        onDirty.accept(this);
    }

    // Permanent and transient differ only in saving, which the stand-in does not do.
    public void addPermanentModifier(AttributeModifier modifier) {
        addTransientModifier(modifier);
    }

    public void removeModifier(UUID id) {
        if (modifiers.remove(id) != null) {
            onDirty.accept(this);
        }
    }

    // Additions first, then multiples of that sum, then each total multiplier; clamped to range.
    public double getValue() {
        double added = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.ADDITION) {
                added += modifier.getAmount();
            }
        }
        double value = added;
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_BASE) {
                value += added * modifier.getAmount();
            }
        }
        for (AttributeModifier modifier : modifiers.values()) {
            if (modifier.getOperation() == AttributeModifier.Operation.MULTIPLY_TOTAL) {
                value *= 1.0D + modifier.getAmount();
            }
        }
        return attribute.sanitizeValue(value);
    }
}
