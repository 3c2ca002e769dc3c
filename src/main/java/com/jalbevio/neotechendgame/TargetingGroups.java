/*
 * Bitmask targeting filter in which enemy mobs, friendly mobs and players are flags 1, 2 and 4,
 * combined into one mask. allowsTarget sorts a living entity into one group and tests that group's
 * bit, and displayName turns a mask into a joined label.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

public final class TargetingGroups {
  public static final int ENEMY_MOBS = 1;
  public static final int FRIENDLY_MOBS = 2;
  public static final int PLAYERS = 4;
  public static final int ALL = ENEMY_MOBS | FRIENDLY_MOBS | PLAYERS;

  private TargetingGroups() {}

  /**
   * Drops bits outside the three groups. For example, 13 (8 + 4 + 1) becomes 5, which is enemies
   * plus players.
   */
  public static int sanitize(int mask) {
    return mask & ALL;
  }

  /**
   * For a combined group this is true if any one of its bits is set.
   */
  public static boolean targets(int mask, int targetGroup) {
    return (mask & targetGroup) != 0;
  }

  public static boolean allowsTarget(Player owner, LivingEntity target, int mask) {
    // Self, dead and allied entities are rejected whatever the mask, so even ALL never hits the
    // owner.
    if (target == owner || !target.isAlive() || owner.isAlliedTo(target)) return false;
    if (target instanceof Player) return targets(mask, PLAYERS);
    // A Mob counts as friendly unless isEnemyMob accepts it. A non-Mob entity qualifies only
    // through isEnemyMob, and any other is never targeted.
    if (target instanceof Mob || isEnemyMob(target)) {
      if (isEnemyMob(target)) return targets(mask, ENEMY_MOBS);
      return targets(mask, FRIENDLY_MOBS);
    }
    return false;
  }

  // Very high max health also counts as hostile, so modded bosses are treated as enemies.
  public static boolean isEnemyMob(LivingEntity target) {
    // A max health of 240 equals 120 hearts.
    return target instanceof Enemy
        || target instanceof EnderDragon
        || target instanceof WitherBoss
        || target.getMaxHealth() >= 240.0f;
  }

  /**
   * Labels always appear in the order enemies, players, friendly, joined with " + ", so mask 7
   * gives all three. Mask 0 gives the none text.
   */
  public static Component displayName(int mask) {
    List<Component> labels =
        new ArrayList<>();
    if (targets(mask, ENEMY_MOBS)) labels.add(Component.translatable("menu.neotechendgame.phase_array.target.enemies"));
    if (targets(mask, PLAYERS)) labels.add(Component.translatable("menu.neotechendgame.phase_array.target.players"));
    if (targets(mask, FRIENDLY_MOBS)) labels.add(Component.translatable("menu.neotechendgame.phase_array.target.friendly"));
    if (labels.isEmpty()) return Component.translatable("tooltip.neotechendgame.targeting.none");

    MutableComponent result = Component.empty();
    for (int i = 0; i < labels.size(); i++) {
      if (i > 0) result.append(Component.literal(" + "));
      result.append(labels.get(i));
    }
    return result;
  }
}
