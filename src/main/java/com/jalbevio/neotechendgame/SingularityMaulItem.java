/*
 * Netherite-tier sword with a charged ground slam. When the use key is released after enough
 * charge, the server pays an energy cost and slam picks a point ahead of the player. It then
 * damages and pulls living targets toward that point, and pulls dropped items toward it more
 * gently. Enchantability and bonus damage come from EndgameEnchanting, and the energy bar and
 * tooltip come from EndgameEnergy.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SingularityMaulItem extends SwordItem {
	private static final int USE_DURATION = 72_000;
	private static final int FULL_CHARGE_TICKS = 42;
	private static final long SLAM_COST = 2_500_000L;

	public SingularityMaulItem(Properties properties) {
		// Attack damage modifier 24 and attack speed modifier -3.55 on top of the netherite tier.
		super(Tiers.NETHERITE, 24, -3.55F, properties);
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
		return EndgameEnchanting.meleeCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(player.getItemInHand(hand));
	}

	@Override
	public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
		if (!(livingEntity instanceof Player player)) {
			return;
		}
		// The floor of 1 keeps an instant release above zero. Charge is used ticks over 42: 21
		// ticks gives 0.5.
		int usedTicks = Math.max(1, getUseDuration(stack) - timeLeft);
		float charge = Mth.clamp(usedTicks / (float) FULL_CHARGE_TICKS, 0.0F, 1.0F);
		// Below 0.2, which means 8 ticks or fewer since 8/42 is about 0.19, nothing happens and no
		// cooldown is applied.
		if (charge < 0.2F) {
			return;
		}
		// On the client, or when energy is short, the slam is skipped but the cooldown below still
		// applies.
		if (level instanceof ServerLevel serverLevel && EndgameEnergy.tryUseAndWarn(stack, player, SLAM_COST)) {
			slam(serverLevel, player, stack, charge);
		}
		// The cooldown ranges from 16 ticks up to 34 ticks at full charge; charge 0.5 gives 16 + 9
		// = 25.
		player.getCooldowns().addCooldown(this, 16 + Mth.floor(charge * 18.0F));
	}

	private void slam(ServerLevel level, Player player, ItemStack stack, float charge) {
		// Only the look vector's horizontal components are used, so looking steeply up or down
		// brings the point closer to the player. At full charge the scale is 3.6, the radius is 10
		// blocks and the damage is 100.
		Vec3 center = player.position().add(player.getLookAngle().multiply(1.8D + charge * 1.8D, 0.0D, 1.8D + charge * 1.8D));
		double radius = 5.0D + charge * 5.0D;
		float damage = 32.0F + charge * 68.0F;
		List<LivingEntity> livingTargets = level.getEntitiesOfClass(
				LivingEntity.class,
				new AABB(center, center).inflate(radius, 2.5D, radius),
				candidate -> candidate != player && candidate.isAlive() && !player.isAlliedTo(candidate)
		);
		for (LivingEntity target : livingTargets) {
			target.hurt(player.damageSources().playerAttack(player), damage + EndgameEnchanting.damageBonus(stack, target, 2.5F));
			// The pull speed rises from 1.35 to 2.8 with charge, with a 0.32 upward lift.
			pull(center, target, 1.35D + charge * 1.45D, 0.32D);
		}
		List<ItemEntity> itemTargets = level.getEntitiesOfClass(
				ItemEntity.class,
				new AABB(center, center).inflate(radius + 2.0D, 2.5D, radius + 2.0D),
				Entity::isAlive
		);
		for (ItemEntity item : itemTargets) {
			pull(center, item, 0.95D + charge * 0.85D, 0.08D);
		}

		level.sendParticles(ParticleTypes.SONIC_BOOM, center.x, center.y + 0.3D, center.z, 1, 0.0D, 0.0D, 0.0D, 0.0D);
		level.sendParticles(ParticleTypes.REVERSE_PORTAL, center.x, center.y + 0.6D, center.z,
				80 + Mth.floor(charge * 90.0F), radius * 0.48D, 0.6D, radius * 0.48D, 0.12D);
		level.sendParticles(ParticleTypes.CLOUD, center.x, center.y + 0.2D, center.z,
				36 + Mth.floor(charge * 48.0F), radius * 0.35D, 0.08D, radius * 0.35D, 0.04D);
		level.playSound(null, player.blockPosition(), SoundEvents.GENERIC_EXPLODE, SoundSource.PLAYERS, 1.0F, 0.55F);
		level.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.7F, 0.8F);
	}

	private void pull(Vec3 center, Entity entity, double speed, double lift) {
		Vec3 pull = center.subtract(entity.position());
		// An entity already at the centre is skipped, since normalizing a near-zero vector gives
		// no usable direction.
		if (pull.lengthSqr() < 0.001D) {
			return;
		}
		Vec3 velocity = pull.normalize().scale(speed);
		// Keeps 35% of the current motion, damps the vertical pull to 35%, and adds the lift.
		// Setting hurtMarked sends the new motion to clients.
		entity.setDeltaMovement(entity.getDeltaMovement().scale(0.35D).add(velocity.x, velocity.y * 0.35D + lift, velocity.z));
		entity.hurtMarked = true;
	}

	@Override
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.SPEAR;
	}

	@Override
	public int getUseDuration(ItemStack stack) {
		return USE_DURATION;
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
	public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_maul")
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_maul.slam")
				.withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon")
				.withStyle(ChatFormatting.DARK_AQUA));
		EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_maul.controls")
				.withStyle(ChatFormatting.DARK_PURPLE));
	}
}
