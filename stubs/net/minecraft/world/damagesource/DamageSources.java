// Stand-in for Minecraft's DamageSources: builds the damage sources the mod asks a level for.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Explosion;

import org.jetbrains.annotations.Nullable;

public class DamageSources {
    public DamageSource source(ResourceKey<DamageType> key, @Nullable Entity direct, @Nullable Entity causing) {
        return new DamageSource(new Holder.Reference<>(key, DamageTypes.type(key)), direct, causing);
    }

    public DamageSource generic() {
        return source(DamageTypes.GENERIC, null, null);
    }

    public DamageSource genericKill() {
        return source(DamageTypes.GENERIC_KILL, null, null);
    }

    public DamageSource magic() {
        return source(DamageTypes.MAGIC, null, null);
    }

    public DamageSource inFire() {
        return source(DamageTypes.IN_FIRE, null, null);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player, player);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob, mob);
    }

    /**
     * The explosion is ignored here; Minecraft passes on its direct and indirect source entities.
     */
    public DamageSource explosion(@Nullable Explosion explosion) {
        return explosion(null, null);
    }

    /**
     * Minecraft uses player_explosion when both entities are given.
     */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(DamageTypes.EXPLOSION, direct, causing);
    }
}
