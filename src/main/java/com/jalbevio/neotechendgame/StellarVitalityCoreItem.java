/*
 * Consumable that permanently raises a player's max health by 2 per use, up to 13 uses, storing
 * the use count in the player's persistent data. use() increments the count and calls
 * ensureApplied, which rebuilds one max-health modifier from that count. tick re-runs
 * ensureApplied every 40 ticks, and copyProgress carries the count to the new player entity on
 * clone. The stored count, not the modifier, decides the bonus.
 */
package com.jalbevio.neotechendgame;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

import org.jetbrains.annotations.Nullable;

public final class StellarVitalityCoreItem extends Item {
  /**
   * Key in the player's persistent data, where a missing key reads as 0 uses.
   */
  private static final String USES_TAG = "NeoTechStellarVitalityCores";
  private static final int MAX_USES = 13;
  private static final double HEALTH_PER_USE = 2.0;
  /**
   * This fixed id lets ensureApplied find and replace its own modifier instead of stacking another
   * one.
   */
  private static final UUID VITALITY_UUID = UUID.fromString("da42f870-7635-44a4-a514-0b88a444dc95");

  public StellarVitalityCoreItem(Properties properties) {
    super(properties);
  }

  @Override
  public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
    ItemStack stack = player.getItemInHand(hand);
    // The client only reports success, while the count, healing and item use happen on the server.
    if (level.isClientSide) return InteractionResultHolder.success(stack);

    int uses = uses(player);
    // At the cap the stack is left untouched and only the message is shown.
    if (uses >= MAX_USES) {
      player.displayClientMessage(
          Component.translatable("message.neotechendgame.stellar_vitality_core.max", MAX_USES),
          true);
      return InteractionResultHolder.consume(stack);
    }

    setUses(player, uses + 1);
    // The modifier is applied before healing so the raised max already bounds the heal. With 20
    // base health at full health and 3 uses (max 26), a fourth use sets max to 28 and health to
    // 28.
    ensureApplied(player);
    player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + (float) HEALTH_PER_USE));
    // Creative-mode players keep the item.
    if (!player.getAbilities().instabuild) stack.shrink(1);

    if (level instanceof ServerLevel server) {
      server.sendParticles(
          ParticleTypes.HEART,
          player.getX(),
          player.getY(0.85),
          player.getZ(),
          8,
          0.35,
          0.55,
          0.35,
          0.02);
      server.sendParticles(
          ParticleTypes.END_ROD,
          player.getX(),
          player.getY(0.75),
          player.getZ(),
          24,
          0.42,
          0.72,
          0.42,
          0.025);
      server.playSound(
          null,
          player.blockPosition(),
          SoundEvents.BEACON_POWER_SELECT,
          SoundSource.PLAYERS,
          0.8f,
          1.35f);
    }

    player.displayClientMessage(
        Component.translatable(
            "message.neotechendgame.stellar_vitality_core.used", uses + 1, MAX_USES),
        true);
    return InteractionResultHolder.consume(stack);
  }

  // Periodically re-applies the modifier in case it was stripped.
  static void tick(Player player) {
    // Every 40 ticks is every 2 seconds at 20 ticks per second.
    if (!player.level().isClientSide && player.tickCount % 40 == 0) ensureApplied(player);
  }

  /**
   * Nothing is copied when the old entity has no uses. Otherwise ensureApplied gives the new
   * entity its modifier from the copied count.
   */
  static void copyProgress(PlayerEvent.Clone event) {
    int uses = uses(event.getOriginal());
    if (uses > 0) {
      setUses(event.getEntity(), uses);
      ensureApplied(event.getEntity());
    }
  }

  private static int uses(Player player) {
    return player.getPersistentData().getInt(USES_TAG);
  }

  private static void setUses(Player player, int uses) {
    // The value is clamped to 0..13, so nothing outside that range is ever stored.
    player.getPersistentData().putInt(USES_TAG, Math.min(MAX_USES, Math.max(0, uses)));
  }

  private static void ensureApplied(Player player) {
    AttributeInstance max = player.getAttribute(Attributes.MAX_HEALTH);
    if (max == null) return;
    // Removing first means repeated calls leave exactly one modifier of uses × 2. For example, 13
    // uses gives +26 max health and 0 uses leaves none.
    max.removeModifier(VITALITY_UUID);
    int uses = uses(player);
    if (uses > 0) {
      max.addPermanentModifier(
          new AttributeModifier(
              VITALITY_UUID,
              "NeoTech stellar vitality",
              uses * HEALTH_PER_USE,
              AttributeModifier.Operation.ADDITION));
    }
  }

  @Override
  public boolean isFoil(ItemStack stack) {
    // Always rendered with the enchantment glint.
    return true;
  }

  @Override
  public void appendHoverText(
      ItemStack stack,
      @Nullable Level level,
      List<Component> tooltipComponents,
      TooltipFlag isAdvanced) {
    tooltipComponents.add(
        Component.translatable("tooltip.neotechendgame.stellar_vitality_core")
            .withStyle(ChatFormatting.LIGHT_PURPLE));
    tooltipComponents.add(
        Component.translatable("tooltip.neotechendgame.stellar_vitality_core.limit", MAX_USES)
            .withStyle(ChatFormatting.GRAY));
  }
}
