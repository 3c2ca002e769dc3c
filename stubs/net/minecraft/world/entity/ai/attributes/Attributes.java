// Stand-in for Minecraft's Attributes: the attributes this mod names, with the game's defaults and ranges, registered as minecraft:<id>.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class Attributes {
    public static final Attribute MAX_HEALTH = register("generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute MOVEMENT_SPEED = register("generic.movement_speed", 0.7D, 0.0D, 1024.0D);
    public static final Attribute ATTACK_DAMAGE = register("generic.attack_damage", 2.0D, 0.0D, 2048.0D);
    public static final Attribute ATTACK_SPEED = register("generic.attack_speed", 4.0D, 0.0D, 1024.0D);
    public static final Attribute ARMOR = register("generic.armor", 0.0D, 0.0D, 30.0D);
    public static final Attribute ARMOR_TOUGHNESS = register("generic.armor_toughness", 0.0D, 0.0D, 20.0D);
    public static final Attribute MAX_ABSORPTION = register("generic.max_absorption", 0.0D, 0.0D, 2048.0D);

    private Attributes() {
    }

    /**
     * Minecraft marks every attribute here except attack damage as synced to clients; this method
     * sets no such flag.
     */
    private static Attribute register(String id, double defaultValue, double min, double max) {
        return Registry.register(BuiltInRegistries.ATTRIBUTE, id, new Attribute("attribute.name." + id, defaultValue, min, max));
    }
}
