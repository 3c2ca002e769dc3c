/*
 * Works as a worn weapon that, while it sits in a Curios slot, charges itself from the player's
 * inventory and on a fixed tick interval fires homing shard entities at the best allowed target
 * nearby. tickEquipped drives the path: it reads the mode and target mask from the stack's NBT,
 * fireMode picks a target, and fireShard spends energy per shard before spawning each entity.
 * Shift-use cycles the mode; plain use opens the shared targeting menu, which edits the mask
 * through toggleTargetGroup. Default settings (AUTO mode, ENEMY_MOBS mask) are stored by removing
 * their keys, and an emptied tag is dropped.
 */
package com.jalbevio.neotechendgame;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;

public final class PrismaticSwarmItem extends Item {
	private static final String MODE_TAG = "SwarmMode";
	private static final String TARGET_MASK_TAG = "TargetMask";
	private static final String LEGACY_TARGETING_TAG = "SwarmTargeting";
	/**
	 * Used to inflate the player's bounding box on every side, so the search area is a box
	 * reaching 28 blocks past the player on each axis, not a sphere.
	 */
	private static final double TARGET_RANGE = 28.0;
	/**
	 * Base energy per shard; Mode.energyCost doubles it for KNOCKBACK and swaps it for a fixed
	 * 115000 in BURST.
	 */
	private static final long SHARD_COST = 95000L;

	public PrismaticSwarmItem(Properties properties) {
		super(properties);
	}

	@Override
	public int getEnchantmentValue() {
		return EndgameEnchanting.RANGED_VALUE;
	}

	@Override
	public int getEnchantmentValue(ItemStack stack) {
		return EndgameEnchanting.RANGED_VALUE;
	}

	@Override
	public boolean isEnchantable(ItemStack stack) {
		return true;
	}

	@Override
	public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
		return EndgameEnchanting.rangedCompatible(enchantment) || super.canApplyAtEnchantingTable(stack, enchantment);
	}

	/**
	 * Does nothing on the client. Only the first matching curio is used, and charging runs on
	 * every call, before the interval check, so the swarm keeps charging on ticks when it does not
	 * fire.
	 */
	public static void tickEquipped(Player player) {
		if (!(player.level() instanceof ServerLevel serverLevel)) {
			return;
		}

		CuriosApi.getCuriosInventory(player).flatMap(curios -> curios.findFirstCurio(NeoTechEndgame.PRISMATIC_SWARM.get())).ifPresent(found -> {
			ItemStack swarmStack = found.stack();
			PhaseArrayBatteryItem.chargeFromInventory(player, swarmStack);
			Mode mode = getMode(swarmStack);
			int targetMask = targetMask(swarmStack);
			// The mode's interval gates firing: AUTO (2) fires on every even tickCount, BURST (50)
			// once every 50 ticks. The instanceof pattern supplies the instance needed to call
			// fireMode.
			if (player.tickCount % mode.equippedInterval() == 0 && swarmStack.getItem() instanceof PrismaticSwarmItem item) {
				item.fireMode(serverLevel, player, mode, targetMask, swarmStack);
			}
		});
	}

	/**
	 * Both branches return sidedSuccess on both sides, but mode changes and menu opening happen
	 * only on the server, which then tells the client through the action-bar message or the menu.
	 */
	@Override
	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		if (player.isShiftKeyDown()) {
			if (!level.isClientSide) {
				Mode next = getMode(stack).next();
				setMode(stack, next);
				player.displayClientMessage(Component.translatable("message.neotechendgame.prismatic_swarm.mode", next.displayName()), true);
			}
			return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
		}

		if (!level.isClientSide) {
			ItemTargetingMenu.open(level, player, hand, stack, Component.translatable("menu.neotechendgame.prismatic_swarm_targeting"));
		}
		return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
	}

	/**
	 * With no target nothing is fired and no energy is spent. Each BURST shard pays its own cost,
	 * so a low charge fires only the first few shards, while the resonate sound still plays.
	 */
	private void fireMode(ServerLevel level, Player player, Mode mode, int targetMask, ItemStack swarmStack) {
		LivingEntity target = findTarget(level, player, targetMask);
		if (target == null) {
			return;
		}

		if (mode == Mode.BURST) {
			for (int shard = 0; shard < 6; shard++) {
				// Lane offsets come out symmetric around the centre: shard 0 gives (0 - 2.5) *
				// 0.12 = -0.30, then -0.18, -0.06, 0.06, 0.18 and 0.30.
				fireShard(level, player, target, mode, (shard - 2.5) * 0.12, swarmStack);
			}
			level.playSound(null, player.blockPosition(), SoundEvents.AMETHYST_BLOCK_RESONATE, SoundSource.PLAYERS, 0.8F, 1.25F);
			return;
		}

		fireShard(level, player, target, mode, 0.0, swarmStack);
		if (mode == Mode.KNOCKBACK) {
			level.playSound(null, player.blockPosition(), SoundEvents.PISTON_EXTEND, SoundSource.PLAYERS, 0.7F, 0.72F);
		}
	}

	private void fireShard(ServerLevel level, Player player, LivingEntity target, Mode mode, double laneOffset, ItemStack swarmStack) {
		// The energy check comes first, so a refused tryUse leaves no entity and no particles
		// behind.
		if (swarmStack.isEmpty() || !EndgameEnergy.tryUse(swarmStack, mode.energyCost())) {
			return;
		}

		Vec3 start = launchPosition(player, laneOffset);
		boolean airborne = isAirborne(target);
		// The enchantment bonus is added before the boss scaling below, so it is reduced along
		// with the base damage. Example: AUTO on a grounded boss with no bonus gives 7 * 0.35 =
		// 2.45.
		float damage = mode.damage(airborne) + EndgameEnchanting.damageBonus(swarmStack, target, 1.8F);
		double push = mode.push(airborne);
		if (isBoss(target)) {
			damage *= 0.35F;
			push *= 0.25;
		}
		// Aims 0.15 below the target's eyes; the vector is left at its full length from the launch
		// point, not normalized.
		Vec3 initialMotion = target.getEyePosition().add(0.0, -0.15, 0.0).subtract(start);
		level.addFreshEntity(new PrismaticShardEntity(level, player, target, start, initialMotion, mode.ordinal(),
				damage, push, mode == Mode.KNOCKBACK ? 0.28 : airborne ? 0.08 : 0.02, mode.projectileSpeed()));
		spawnLaunch(level, start, mode, airborne);
	}

	/**
	 * Candidates must be alive, pickable, allowed by the mask and in line of sight; the one with
	 * the lowest targetPriority wins, and null means none qualified.
	 */
	@Nullable
	private LivingEntity findTarget(ServerLevel level, Player player, int targetMask) {
		AABB box = player.getBoundingBox().inflate(TARGET_RANGE);
		return level.getEntitiesOfClass(LivingEntity.class, box, target -> target != player
						&& target.isAlive()
						&& target.isPickable()
						&& isAllowedTarget(player, target, targetMask)
						&& player.hasLineOfSight(target))
				.stream()
				.min(Comparator.comparingDouble(target -> targetPriority(player, target)))
				.orElse(null);
	}

	private Vec3 launchPosition(Player player, double laneOffset) {
		Vec3 look = player.getLookAngle().normalize();
		// The cross product with world up gives a horizontal vector at right angles to the look
		// direction; looking straight up or down makes it nearly zero, hence the fixed X-axis
		// fallback.
		Vec3 side = look.cross(new Vec3(0.0, 1.0, 0.0));
		if (side.lengthSqr() < 0.001) {
			side = new Vec3(1.0, 0.0, 0.0);
		}
		side = side.normalize();
		// The launch point sits at 56% of the player's height lowered by 0.12, 0.32 forward and
		// 0.72 plus the lane offset to the side.
		return player.position()
				.add(0.0, player.getBbHeight() * 0.56, 0.0)
				.add(look.scale(0.32))
				.add(side.scale(0.72 + laneOffset))
				.add(0.0, -0.12, 0.0);
	}

	/**
	 * Squared distance minus 1800 for airborne targets. Example: a flyer 30 blocks away scores 900
	 * - 1800 = -900 and beats a grounded mob 2 blocks away, which scores 4.
	 */
	private double targetPriority(Player player, LivingEntity target) {
		return player.distanceToSqr(target) - (isAirborne(target) ? 1800.0 : 0.0);
	}

	private boolean isAllowedTarget(Player player, LivingEntity target, int targetMask) {
		return TargetingGroups.allowsTarget(player, target, targetMask);
	}

	private boolean isAirborne(LivingEntity target) {
		// Any one condition is enough: a FlyingMob, a target off the ground, or vertical speed
		// above 0.08 in either direction.
		return target instanceof FlyingMob || !target.onGround() || Math.abs(target.getDeltaMovement().y) > 0.08;
	}

	private boolean isBoss(LivingEntity target) {
		// Besides the dragon and the wither, any entity with at least 240 max health counts, and
		// fireShard scales its damage and push down.
		return target instanceof EnderDragon || target instanceof WitherBoss || target.getMaxHealth() >= 240.0F;
	}

	/**
	 * Traces a quadratic Bezier from start to end whose control point sits 42% along, pushed
	 * sideways and 0.55 up. Example: 10 blocks gives ceil(12.0) = 12 steps; short paths still get
	 * at least 7. Every third step uses the accent particle, every fifth emits two, and every
	 * fourth adds a sculk soul swaying sideways along a sine.
	 */
	private void spawnSeekingTrail(ServerLevel level, Vec3 start, Vec3 end, Mode mode, boolean airborne, double laneOffset) {
		double distance = start.distanceTo(end);
		int steps = Math.max(7, (int) Math.ceil(distance * 1.2));
		Vec3 travel = end.subtract(start);
		Vec3 side = travel.cross(new Vec3(0.0, 1.0, 0.0));
		if (side.lengthSqr() < 0.001) {
			side = new Vec3(1.0, 0.0, 0.0);
		}
		side = side.normalize();
		Vec3 control = start.add(travel.scale(0.42)).add(side.scale(1.1 + Math.abs(laneOffset) * 4.0)).add(0.0, 0.55, 0.0);
		for (int step = 1; step <= steps; step++) {
			double t = (double) step / steps;
			double inverse = 1.0 - t;
			Vec3 point = start.scale(inverse * inverse)
					.add(control.scale(2.0 * inverse * t))
					.add(end.scale(t * t));
			ParticleOptions primary = mode.primaryParticle(airborne);
			ParticleOptions accent = mode == Mode.KNOCKBACK ? ParticleTypes.CLOUD : ParticleTypes.WITCH;
			level.sendParticles(step % 3 == 0 ? accent : primary, point.x, point.y, point.z, step % 5 == 0 ? 2 : 1, 0.025, 0.025, 0.025, 0.004);
			if (step % 4 == 0) {
				Vec3 fragment = point.add(side.scale(Math.sin(t * Math.PI * 8.0) * 0.38));
				level.sendParticles(ParticleTypes.SCULK_SOUL, fragment.x, fragment.y, fragment.z, 1, 0.02, 0.02, 0.02, 0.0);
			}
		}
	}

	/**
	 * Places 5 (BURST) or 3 shards evenly round a circle of radius 0.85 at the target's eyes, each
	 * 0.06 higher than the last, and steps each a third of the way inward three times, so the last
	 * point, drawn with the mode's particle, lands at 99% of the way to the centre.
	 */
	private void spawnFragmentLock(ServerLevel level, LivingEntity target, Mode mode, boolean airborne) {
		Vec3 center = target.getEyePosition().add(0.0, -0.2, 0.0);
		for (int shard = 0; shard < (mode == Mode.BURST ? 5 : 3); shard++) {
			double angle = Math.PI * 2.0 * shard / (mode == Mode.BURST ? 5.0 : 3.0);
			Vec3 shardStart = center.add(Math.cos(angle) * 0.85, 0.20 + shard * 0.06, Math.sin(angle) * 0.85);
			Vec3 step = center.subtract(shardStart).scale(0.33);
			for (int segment = 0; segment < 3; segment++) {
				Vec3 point = shardStart.add(step.scale(segment + 1));
				level.sendParticles(segment == 2 ? mode.primaryParticle(airborne) : ParticleTypes.SCULK_SOUL,
						point.x, point.y, point.z, 1, 0.01, 0.01, 0.01, 0.0);
			}
		}
	}

	private void spawnLaunch(ServerLevel level, Vec3 start, Mode mode, boolean airborne) {
		level.sendParticles(mode.primaryParticle(airborne), start.x, start.y, start.z, 1, 0.025, 0.025, 0.025, 0.004);
	}

	/**
	 * A missing key reads as 0 from getInt, so both an absent tag and an absent key give AUTO;
	 * out-of-range stored values also fall back to AUTO through byIndex.
	 */
	private static Mode getMode(ItemStack stack) {
		CompoundTag tag = stack.getTag();
		return tag == null ? Mode.AUTO : Mode.byIndex(tag.getInt(MODE_TAG));
	}

	/**
	 * AUTO is saved by removing the key, and an emptied tag is set to null so the stack ends up
	 * with no tag at all, as an unconfigured one has.
	 */
	private void setMode(ItemStack stack, Mode mode) {
		if (mode == Mode.AUTO) {
			CompoundTag tag = stack.getTag();
			if (tag != null) {
				tag.remove(MODE_TAG);
				if (tag.isEmpty()) {
					stack.setTag(null);
				}
			}
			return;
		}
		stack.getOrCreateTag().putInt(MODE_TAG, mode.ordinal());
	}

	static boolean canConfigureTargets(ItemStack stack) {
		return stack.getItem() instanceof PrismaticSwarmItem;
	}

	/**
	 * The current mask key wins over the legacy key; with neither present the mask is ENEMY_MOBS.
	 */
	static int targetMask(ItemStack stack) {
		CompoundTag tag = stack.getTag();
		if (tag == null) {
			return TargetingGroups.ENEMY_MOBS;
		}
		if (tag.contains(TARGET_MASK_TAG)) {
			return TargetingGroups.sanitize(tag.getInt(TARGET_MASK_TAG));
		}
		if (tag.contains(LEGACY_TARGETING_TAG)) {
			return legacyTargetMask(tag.getInt(LEGACY_TARGETING_TAG));
		}
		return TargetingGroups.ENEMY_MOBS;
	}

	static void toggleTargetGroup(ItemStack stack, int targetGroup) {
		// XOR flips the group's bits. Reading through targetMask first means a legacy-only stack
		// is converted and its legacy key removed on the first toggle.
		setTargetMask(stack, targetMask(stack) ^ targetGroup);
	}

	/**
	 * Sanitizes before comparing, so any input that sanitizes to the default clears both keys
	 * instead of storing the default value.
	 */
	private static void setTargetMask(ItemStack stack, int targetMask) {
		int sanitized = TargetingGroups.sanitize(targetMask);
		if (sanitized == TargetingGroups.ENEMY_MOBS) {
			CompoundTag tag = stack.getTag();
			if (tag != null) {
				tag.remove(TARGET_MASK_TAG);
				tag.remove(LEGACY_TARGETING_TAG);
				if (tag.isEmpty()) {
					stack.setTag(null);
				}
			}
			return;
		}
		CompoundTag tag = stack.getOrCreateTag();
		tag.putInt(TARGET_MASK_TAG, sanitized);
		tag.remove(LEGACY_TARGETING_TAG);
	}

	/**
	 * Index 1 maps to mask 6; every other index, including 0 and negatives, falls back to
	 * ENEMY_MOBS.
	 */
	private static int legacyTargetMask(int legacyIndex) {
		// Converts the old single-choice targeting index into a target mask.
		return legacyIndex == 1 ? 6 : TargetingGroups.ENEMY_MOBS;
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
		Mode mode = getMode(stack);
		int targetMask = targetMask(stack);
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.prismatic_swarm").withStyle(ChatFormatting.LIGHT_PURPLE));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.prismatic_swarm.mode", mode.displayName()).withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.prismatic_swarm.target_filter", TargetingGroups.displayName(targetMask)).withStyle(ChatFormatting.AQUA));
		tooltipComponents.add(Component.translatable(mode.statsKey()).withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.prismatic_swarm.targeting").withStyle(ChatFormatting.GRAY));
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.apothic.weapon").withStyle(ChatFormatting.DARK_AQUA));
		EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
		tooltipComponents.add(Component.translatable("tooltip.neotechendgame.prismatic_swarm.controls").withStyle(ChatFormatting.DARK_PURPLE));
	}

	/**
	 * The ordinal is what setMode writes to NBT and byIndex reads back, so reordering or inserting
	 * constants changes which mode saved stacks load as. The interval is in player ticks; damage
	 * and push each have a grounded and an airborne value.
	 */
	private enum Mode {
		AUTO("tooltip.neotechendgame.prismatic_swarm.auto.stats", 2, 7.0F, 13.0F, 0.06, 0.18),
		BURST("tooltip.neotechendgame.prismatic_swarm.burst.stats", 50, 17.0F, 32.0F, 0.12, 0.30),
		KNOCKBACK("tooltip.neotechendgame.prismatic_swarm.knockback.stats", 42, 9.0F, 16.0F, 1.90, 3.10);

		private final String statsKey;
		private final int equippedInterval;
		private final float groundedDamage;
		private final float airborneDamage;
		private final double groundedPush;
		private final double airbornePush;

		Mode(String statsKey, int equippedInterval, float groundedDamage, float airborneDamage, double groundedPush, double airbornePush) {
			this.statsKey = statsKey;
			this.equippedInterval = equippedInterval;
			this.groundedDamage = groundedDamage;
			this.airborneDamage = airborneDamage;
			this.groundedPush = groundedPush;
			this.airbornePush = airbornePush;
		}

		private Mode next() {
			// The modulo wraps the last mode back to the first: AUTO, BURST, KNOCKBACK, then AUTO
			// again.
			return values()[(ordinal() + 1) % values().length];
		}

		private String statsKey() {
			return this.statsKey;
		}

		private int equippedInterval() {
			return this.equippedInterval;
		}

		private long energyCost() {
			// Per shard: KNOCKBACK 190000, BURST 115000 (690000 for a full six-shard burst), AUTO
			// 95000.
			return this == KNOCKBACK ? SHARD_COST * 2L : this == BURST ? 115000L : SHARD_COST;
		}

		private float damage(boolean airborne) {
			return airborne ? this.airborneDamage : this.groundedDamage;
		}

		private double push(boolean airborne) {
			return airborne ? this.airbornePush : this.groundedPush;
		}

		private double projectileSpeed() {
			return this == AUTO ? 3.35 : this == BURST ? 2.55 : 1.70;
		}

		private ParticleOptions primaryParticle(boolean airborne) {
			if (this == KNOCKBACK) {
				return ParticleTypes.CRIT;
			}
			return airborne ? ParticleTypes.ELECTRIC_SPARK : ParticleTypes.END_ROD;
		}

		private Component displayName() {
			// Builds the key from the lower-cased constant name, e.g. BURST gives the key ending
			// in mode.burst, so renaming a constant needs a matching language entry.
			return Component.translatable("tooltip.neotechendgame.prismatic_swarm.mode." + name().toLowerCase(Locale.ROOT));
		}

		private static Mode byIndex(int index) {
			return index >= 0 && index < values().length ? values()[index] : AUTO;
		}
	}
}
