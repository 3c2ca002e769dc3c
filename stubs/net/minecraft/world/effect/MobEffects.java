// Stand-in for Minecraft's MobEffects: the vanilla effects this mod names, registered as minecraft:<name> (no tick behaviour).
package net.minecraft.world.effect;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;

public final class MobEffects {
    public static final MobEffect MOVEMENT_SLOWDOWN = register("slowness", MobEffectCategory.HARMFUL);
    public static final MobEffect DIG_SLOWDOWN = register("mining_fatigue", MobEffectCategory.HARMFUL);
    public static final MobEffect JUMP = register("jump_boost", MobEffectCategory.BENEFICIAL);
    public static final MobEffect FIRE_RESISTANCE = register("fire_resistance", MobEffectCategory.BENEFICIAL);
    public static final MobEffect WATER_BREATHING = register("water_breathing", MobEffectCategory.BENEFICIAL);
    public static final MobEffect NIGHT_VISION = register("night_vision", MobEffectCategory.BENEFICIAL);
    public static final MobEffect WEAKNESS = register("weakness", MobEffectCategory.HARMFUL);
    public static final MobEffect POISON = register("poison", MobEffectCategory.HARMFUL);

    private MobEffects() {
    }

    /**
     * Every colour is 0 here; Minecraft gives each effect its own colour, and some of them
     * attribute modifiers.
     */
    private static MobEffect register(String name, MobEffectCategory category) {
        return Registry.register(BuiltInRegistries.MOB_EFFECT, name, new MobEffect(category, 0));
    }
}
