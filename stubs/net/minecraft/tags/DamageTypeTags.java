// Stand-in for Minecraft's DamageTypeTags: the damage type tags this mod tests (DamageTypes says which types carry them).
package net.minecraft.tags;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public final class DamageTypeTags {
    public static final TagKey<DamageType> IS_PROJECTILE = new TagKey<>(new ResourceLocation("minecraft", "is_projectile"));
    public static final TagKey<DamageType> IS_FIRE = new TagKey<>(new ResourceLocation("minecraft", "is_fire"));
    public static final TagKey<DamageType> IS_EXPLOSION = new TagKey<>(new ResourceLocation("minecraft", "is_explosion"));
    public static final TagKey<DamageType> BYPASSES_ARMOR = new TagKey<>(new ResourceLocation("minecraft", "bypasses_armor"));

    private DamageTypeTags() {
    }
}
