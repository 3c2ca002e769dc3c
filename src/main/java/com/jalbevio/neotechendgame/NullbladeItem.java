/*
 * A netherite-tier sword with two modes that the player switches by sneak-using it; the mode is
 * stored in the stack's NBT, and a missing tag means stab. On a server-side hit by a player, the
 * normal sword hit runs first, and then a fixed energy cost is spent. If the cost is paid, stab
 * mode adds a magic hit on the target, while cleave mode damages and pushes the other living
 * entities around it. Tooltips show the current mode and that mode's stats line.
 */
package com.jalbevio.neotechendgame;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class NullbladeItem extends SwordItem {
    /**
     * When this key is absent the mode is STAB, and setMode removes the key when switching back to
     * STAB.
     */
    private static final String MODE_TAG = "NullbladeMode";
    private static final long PHASE_STRIKE_COST = 180_000L;

    public NullbladeItem(Item.Properties properties) {
        // Passes the NETHERITE tier, an attack damage modifier of 18 and an attack speed modifier
        // of -2.0 to SwordItem.
        super(Tiers.NETHERITE, 18, -2.0F, properties);
    }

    @Override
    public int getEnchantmentValue() {
        return EndgameEnchanting.MELEE_VALUE;
    }

    @Override
    public int getEnchantmentValue(ItemStack stack) {
        return EndgameEnchanting.MELEE_VALUE;
    }

    @Override
    public boolean isEnchantable(ItemStack stack) {
        return true;
    }

    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        return EndgameEnchanting.meleeCompatible(enchantment)
                || super.canApplyAtEnchantingTable(stack, enchantment);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking, use passes so other interactions can proceed.
        if (!player.isShiftKeyDown()) {
            return InteractionResultHolder.pass(stack);
        }

        // Only the server changes the mode and shows the action-bar message. The client just
        // reports success.
        if (!level.isClientSide) {
            Mode next = getMode(stack).next();
            setMode(stack, next);
            player.displayClientMessage(Component.translatable(
                    "message.neotechendgame.nullblade.mode",
                    next.displayName()), true);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public boolean hurtEnemy(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // The normal sword hit always runs first, and its result is returned unchanged on every
        // path.
        boolean result = super.hurtEnemy(stack, target, attacker);
        if (!(attacker instanceof Player player) || !(target.level() instanceof ServerLevel level)) {
            return result;
        }
        // The full cost must be paid. Otherwise the hit stays an ordinary sword hit.
        if (!EndgameEnergy.tryUse(stack, PHASE_STRIKE_COST)) {
            return result;
        }

        if (getMode(stack) == Mode.STAB) {
            // Resets the hurt cooldown that the melee hit just started, since a second hurt on the
            // same entity would otherwise be ignored.
            target.invulnerableTime = 0;
            // Deals 30 magic damage plus the enchantment bonus scaled by 2.0.
            target.hurt(player.damageSources().magic(), 30.0F + EndgameEnchanting.damageBonus(stack, target, 2.0F));
            level.sendParticles(ParticleTypes.REVERSE_PORTAL,
                    target.getX(), target.getY(0.55), target.getZ(),
                    18, 0.28, 0.42, 0.28, 0.06);
        } else {
            cleave(level, player, stack, target);
        }
        return result;
    }

    private void cleave(ServerLevel level, Player player, ItemStack stack, LivingEntity primaryTarget) {
        // Searches 5.25 blocks sideways and 1.9 blocks up and down around the struck entity. It
        // skips that entity, the attacker, dead entities and the attacker's allies, so the main
        // target takes no cleave damage.
        List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class,
                primaryTarget.getBoundingBox().inflate(5.25, 1.9, 5.25),
                candidate -> candidate != primaryTarget
                        && candidate != player
                        && candidate.isAlive()
                        && !player.isAlliedTo(candidate));

        for (LivingEntity target : targets) {
            // Deals 28 damage as a player attack plus the enchantment bonus scaled by 1.5, so each
            // entity hit can take its own bonus.
            target.hurt(player.damageSources().playerAttack(player),
                    28.0F + EndgameEnchanting.damageBonus(stack, target, 1.5F));
            // Pushes the entity away from the primary target with a horizontal strength of 0.55
            // and a fixed lift of 0.10.
            Vec3 push = target.position().subtract(primaryTarget.position()).normalize().scale(0.55);
            target.push(push.x, 0.10D, push.z);
        }

        level.sendParticles(ParticleTypes.SWEEP_ATTACK,
                primaryTarget.getX(), primaryTarget.getY(0.55), primaryTarget.getZ(),
                7, 2.05, 0.25, 2.05, 0.0);
        level.sendParticles(ParticleTypes.PORTAL,
                primaryTarget.getX(), primaryTarget.getY(0.55), primaryTarget.getZ(),
                42, 2.15, 0.45, 2.15, 0.05);
    }

    private Mode getMode(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A missing tag or key reads as 0, and any index out of range falls back to STAB.
        return tag == null ? Mode.STAB : Mode.byIndex(tag.getInt(MODE_TAG));
    }

    private void setMode(ItemStack stack, Mode mode) {
        // STAB is stored by removing the key, and an empty tag is dropped entirely, so the stack's
        // NBT matches one that never switched mode.
        if (mode == Mode.STAB) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(MODE_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
        } else {
            stack.getOrCreateTag().putInt(MODE_TAG, mode.ordinal());
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return true;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        return EndgameEnergy.barWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return EndgameEnergy.barColor(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack,
                                @Nullable Level level,
                                List<Component> tooltipComponents,
                                TooltipFlag isAdvanced) {
        Mode mode = getMode(stack);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nullblade")
                .withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nullblade.mode", mode.displayName())
                .withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable(mode.statsKey()).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon")
                .withStyle(ChatFormatting.DARK_AQUA));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.nullblade.controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    private enum Mode {
        STAB("tooltip.neotechendgame.nullblade.stab.stats"),
        CLEAVE("tooltip.neotechendgame.nullblade.cleave.stats");

        private final String statsKey;

        Mode(String statsKey) {
            this.statsKey = statsKey;
        }

        private Mode next() {
            // Cycles through the modes in declaration order. For example, CLEAVE is ordinal 1, (1
            // + 1) % 2 = 0, which gives STAB.
            return values()[(ordinal() + 1) % values().length];
        }

        private String statsKey() {
            return statsKey;
        }

        private Component displayName() {
            // Builds the translation key from the lower-case constant name, for example
            // "...nullblade.mode.cleave".
            return Component.translatable("tooltip.neotechendgame.nullblade.mode."
                    + name().toLowerCase(Locale.ROOT));
        }

        /**
         * Saved stacks store ordinals, so reordering or inserting constants changes which mode an
         * existing stack reads as.
         */
        private static Mode byIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : STAB;
        }
    }
}
