/*
 * Item that charges while held and, on release, launches a MicroBlackHoleEntity. The charge must
 * reach 60 ticks and the shot must be paid for through EndgameEnergy. While held, onUseTick runs
 * on the server on even ticks: it pulls energy into the stack via
 * PhaseArrayBatteryItem.chargeFromInventory and emits charge particles and sounds. releaseUsing
 * checks charge time and cooldown, tops up once more, pays the shot cost and fires, then starts a
 * 1200-tick cooldown. The durability bar and the charge tooltip come from EndgameEnergy.
 */
package com.jalbevio.neotechendgame;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class SingularityCannonItem extends Item {
	/**
	 * Energy taken from the stack per shot by EndgameEnergy.tryUseAndWarn; the tooltip shows it
	 * through EndgameEnergy.format.
	 */
	private static final long SHOT_COST = 750_000_000L;
	/**
	 * 1200 ticks is 60 seconds at 20 ticks per second.
	 */
	private static final int COOLDOWN_TICKS = 1_200;
	/**
	 * Use duration is long enough that, in practice, charging ends only when the player releases.
	 */
	private static final int USE_DURATION = 72_000;
	/**
	 * 60 ticks is 3 seconds; messages show CHARGE_TICKS / 20.0F, which is 3.0.
	 */
	private static final int CHARGE_TICKS = 60;

	public SingularityCannonItem(Properties properties) {
		super(properties);
	}

	@Override
	public Component getName(ItemStack stack) {
		return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
	}

	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Refusing use during cooldown also prevents charging from starting at all.
		if (player.getCooldowns().isOnCooldown(this)) {
			return InteractionResultHolder.fail(stack);
		}
		player.startUsingItem(hand);
		return InteractionResultHolder.consume(stack);
	}

	@Override
	public void onUseTick(Level level, LivingEntity livingEntity, ItemStack stack, int remainingUseDuration) {
		if (!(level instanceof ServerLevel serverLevel) || !(livingEntity instanceof Player player)) {
			return;
		}
		// usedTicks counts up from the start of use: 71990 ticks remaining gives 72000 - 71990 =
		// 10. Work runs only on even tick counts.
		int usedTicks = getUseDuration(stack) - remainingUseDuration;
		if (usedTicks <= 0 || usedTicks % 2 != 0) {
			return;
		}
		PhaseArrayBatteryItem.chargeFromInventory(player, stack);
		spawnCharge(serverLevel, player, usedTicks);
		// 60 is even, so this ready sound plays exactly once, on the tick the charge completes.
		if (usedTicks == CHARGE_TICKS) {
			serverLevel.playSound(
					null,
					player.blockPosition(),
					SoundEvents.BEACON_POWER_SELECT,
					SoundSource.PLAYERS,
					1.0F,
					0.35F
			);
		}
	}

	@Override
	public void releaseUsing(ItemStack stack, Level level, LivingEntity livingEntity, int timeLeft) {
		if (!(level instanceof ServerLevel serverLevel) || !(livingEntity instanceof Player player)) {
			return;
		}
		int usedTicks = getUseDuration(stack) - timeLeft;
		// An early release shows the charge-required message; a release during cooldown returns
		// without one.
		if (usedTicks < CHARGE_TICKS || player.getCooldowns().isOnCooldown(this)) {
			if (usedTicks < CHARGE_TICKS) {
				player.displayClientMessage(Component.translatable(
						"message.neotechendgame.singularity_cannon.charge_required",
						CHARGE_TICKS / 20.0F
				), true);
			}
			return;
		}

		// Topping up before paying lets energy in inventory batteries cover this shot.
		PhaseArrayBatteryItem.chargeFromInventory(player, stack);
		if (!EndgameEnergy.tryUseAndWarn(stack, player, SHOT_COST)) {
			return;
		}

		Vec3 look = player.getViewVector(1.0F).normalize();
		// The projectile spawns 1.65 blocks ahead of the eyes and 0.1 below them, and moves 1.65
		// blocks per tick along the look vector.
		Vec3 start = player.getEyePosition().add(look.scale(1.65D)).add(0.0D, -0.1D, 0.0D);
		MicroBlackHoleEntity blackHole = new MicroBlackHoleEntity(serverLevel, player, start, look.scale(1.65D));
		serverLevel.addFreshEntity(blackHole);
		serverLevel.playSound(null, player.blockPosition(), SoundEvents.WARDEN_SONIC_BOOM, SoundSource.PLAYERS, 0.95F, 0.48F);
		serverLevel.playSound(null, player.blockPosition(), SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 1.15F, 0.38F);
		// The cooldown starts only after a shot is fired; a failed energy payment leaves the
		// player free to try again.
		player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
	}

	private void spawnCharge(ServerLevel level, Player player, int usedTicks) {
		// charge runs from 0 to 1 over 60 ticks. At 30 ticks it is 0.5, so the horizontal spread
		// is 0.48 - 0.16 = 0.32, and the spread narrows as charge grows.
		double charge = Math.min(1.0D, usedTicks / (double) CHARGE_TICKS);
		Vec3 muzzle = player.getEyePosition().add(player.getLookAngle().scale(1.5D));
		level.sendParticles(ParticleTypes.REVERSE_PORTAL,
				muzzle.x, muzzle.y, muzzle.z,
				usedTicks >= CHARGE_TICKS ? 8 : 3,
				0.48D - charge * 0.32D, 0.38D - charge * 0.25D, 0.48D - charge * 0.32D,
				-0.045D);
		// Because this method is reached only on even ticks, this branch runs every third call.
		// Volume rises from 0.18 to 0.36 and pitch from 0.35 to 1.15 as the charge completes.
		if (usedTicks % 6 == 0) {
			level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
					muzzle.x, muzzle.y, muzzle.z,
					4, 0.24D, 0.24D, 0.24D, 0.015D);
			level.playSound(null, player.blockPosition(), SoundEvents.RESPAWN_ANCHOR_CHARGE, SoundSource.PLAYERS,
					0.18F + (float) charge * 0.18F,
					0.35F + (float) charge * 0.8F);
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
	public UseAnim getUseAnimation(ItemStack stack) {
		return UseAnim.BOW;
	}

	@Override
	public int getUseDuration(ItemStack stack) {
		return USE_DURATION;
	}

	@Override
	public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_cannon")
				.withStyle(ChatFormatting.LIGHT_PURPLE));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_cannon.black_hole")
				.withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_cannon.stats", EndgameEnergy.format(SHOT_COST))
				.withStyle(ChatFormatting.DARK_AQUA));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_cannon.charge", CHARGE_TICKS / 20.0F)
				.withStyle(ChatFormatting.GRAY));
		EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.singularity_cannon.cooldown")
				.withStyle(ChatFormatting.DARK_PURPLE));
	}
}
