/*
 * Tests for the micro nuke blast and its staged aftermath, the nukelace curio, and the primed MI
 * explosive entity. Most tests join a player into a level created just for that test, set up
 * zombies, blocks and worn items, and call the code under test directly or by ticking the shared
 * server. They then check health, knockback, stored energy, active effects, block states and the
 * custom payloads recorded on each player's connection. Tests that start an aftermath tick it out
 * to its end, so its effects do not carry into a later test.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import loader.Start;
import mekanism.api.radiation.IRadiationManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class NukeEffectsJobsTest {
    // A player in a level of its own: effects other tests leave in the shared overworld cannot reach it.
    private static ServerPlayer isolated(String dimension) {
        ServerPlayer first = Game.player();
        ServerLevel level = first.getServer().createLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("test", dimension)));
        // The overworld player only serves to reach a fresh server; it is discarded before a
        // second "Player" joins the new level, so only the returned player is left as that player.
        first.discard();
        return Start.join(first.getServer(), level, "Player");
    }

    private static Zombie zombie(ServerLevel level, double x, double health) {
        Zombie zombie = new Zombie(EntityType.ZOMBIE, level);
        // Max health is raised before health is set, because setHealth clamps to the current
        // maximum and would otherwise leave the zombie at the default 20.
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        zombie.setHealth((float) health);
        // The zombie stands at y 64 and z 0, so its distance from a blast at the origin equals x.
        zombie.setPos(x, 64, 0);
        level.addFreshEntity(zombie);
        return zombie;
    }

    private static List<Object> payloads(ServerPlayer player) {
        List<Object> found = new ArrayList<>();
        // Every recorded packet is cast to a custom payload packet, so any other packet type sent
        // to the player throws here; payloads keep their send order, which list equality checks.
        player.connection.sent.forEach(packet -> found.add(((ClientboundCustomPayloadPacket) packet).payload()));
        return found;
    }

    private static int duration(ServerPlayer player, MobEffect effect) {
        // orElseThrow makes a missing effect fail the test, so each call also asserts that the
        // effect is present.
        return player.getActiveEffects().stream().filter(instance -> instance.getEffect() == effect)
                .findFirst().orElseThrow().getDuration();
    }

    private static ItemStack wearNukelace(ServerPlayer player, long energy) {
        ItemStack lace = new ItemStack(NeoTechEndgame.NUKELACE.get());
        // Energy is stored before the lace is worn, so it is already charged on the first tick it
        // is worn.
        EndgameEnergy.setStored(lace, energy);
        Game.wear(player, lace);
        return lace;
    }

    @Test
    void microNukeBlastHurtsWithFalloffSendsVisualsAndMinesOnlyWhenEnabled() {
        ServerPlayer player = isolated("micro_nuke_blast");
        ServerLevel level = (ServerLevel) player.level();
        // At x 300 this player still receives the blast visuals, while the one at x 700 receives
        // none.
        player.setPos(300, 64, 0);
        ServerPlayer far = Start.join(player.getServer(), level, "Far");
        far.setPos(700, 64, 0);
        Zombie zombie = zombie(level, 40, 1024);
        BlockPos hatch = new BlockPos(2, 64, 0);
        BlockState hatchState = BuiltInRegistries.BLOCK
                .get(new ResourceLocation("modern_industrialization", "superconductor_energy_input_hatch")).defaultBlockState();
        level.setBlock(hatch, hatchState, 3);
        ItemStack wand = new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get());
        // With MiningDisabled set, the hatch at distance 2 is left in place, which is checked
        // below.
        wand.getOrCreateTag().putBoolean("MiningDisabled", true);

        MicroNukeEffects.begin(level, new Vec3(0, 64, 0), null, wand);
        // Out of the radius-18 blast's reach: only the staged hit, 1450 * (1 - 40/52 * 0.62).
        assertEquals(1024 - 1450 * (1 - 40 / 52F * 0.62F), zombie.getHealth(), 0.1);
        // Knockback uses the same factor: 3.8 + 0.5231 * 14 = about 11.12 along x.
        assertEquals(3.8 + (1 - 40 / 52F * 0.62F) * 14, zombie.getDeltaMovement().x, 0.01);
        assertSame(hatchState, level.getBlockState(hatch));
        // Equality checks both payloads and their order: the sun is sent 3 blocks above the centre
        // and then the cloud at the centre.
        assertEquals(List.of(new NukeSunPayload(0, 67, 0, 1120, 10), new NukeCloudPayload(0, 64, 0, 880, 142, 128)), payloads(player));
        assertTrue(payloads(far).isEmpty());

        // Mining on with a player owner: the blast breaks blocks and its drops go to the owner.
        MicroNukeEffects.begin(level, new Vec3(0, 64, 0), player, new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get()));
        // A wand with no MiningDisabled tag mines, so the hatch is broken.
        assertTrue(level.getBlockState(hatch).isAir());
        // The hatch's drop lands in the owner's inventory rather than in the world.
        assertTrue(player.getInventory().items.stream().anyMatch(stack -> stack.is(hatchState.getBlock().asItem())));
        // Runs both aftermaths out, so no effect is left behind.
        Game.tick(player, 6000);
    }

    @Test
    void microNukeAftermathStagesBlastsPoisonsSurvivorsAndEnds() {
        ServerPlayer player = isolated("micro_nuke_aftermath");
        ServerLevel level = (ServerLevel) player.level();
        player.setPos(85, 64, 0);
        ServerPlayer creative = Start.join(player.getServer(), level, "Creative");
        creative.setGameMode(GameType.CREATIVE);
        creative.setPos(85, 64, 2);
        Zombie zombie = zombie(level, 60, 1024);
        ItemStack wand = new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get());
        wand.getOrCreateTag().putBoolean("MiningDisabled", true);
        MicroNukeEffects.begin(level, new Vec3(0, 64, 0), null, wand);
        // At distance 60 the zombie is beyond the immediate hit, so nothing lands at begin.
        assertEquals(1024, zombie.getHealth());

        Game.tick(player, 7);
        // Seven ticks are still before the first aftermath stage.
        assertEquals(1024, zombie.getHealth());
        Game.tick(player, 1);
        // Age 8: centre raised 0.9, radius 66, 1900 damage.
        double distance = Math.sqrt(60 * 60 + 0.9 * 0.9);
        // Worked: sqrt(3600 + 0.81) = 60.0068, /66 * 0.62 = 0.5637, so 1900 * 0.4363 = 829 damage,
        // leaving about 195.
        assertEquals(1024 - 1900 * (1 - distance / 66 * 0.62), zombie.getHealth(), 0.1);
        Game.tick(player, 32);
        // After 40 ticks in all, the survival player at x 85 is poisoned, while the creative
        // player 2 blocks away is not.
        assertEquals(240, duration(player, MobEffects.POISON));
        assertFalse(creative.hasEffect(MobEffects.POISON));

        Game.tick(player, 6000 - 40);
        // Poison is cleared at tick 6000, so any poison seen 40 ticks later would mean the
        // aftermath is still applying it.
        player.removeEffect(MobEffects.POISON);
        Game.tick(player, 40);
        assertFalse(player.hasEffect(MobEffects.POISON));
    }

    @Test
    void nukelaceSpendsChargeEachTickToClearFirePoisonAndRadiation() {
        ServerPlayer player = isolated("nukelace_tick");
        ResourceLocation radiationId = new ResourceLocation("mekanism", "radiation");
        if (!BuiltInRegistries.MOB_EFFECT.containsKey(radiationId)) {
            // A harmful effect is registered under that id when none exists, so the lace has a
            // radiation effect to clear.
            net.minecraft.core.Registry.register(BuiltInRegistries.MOB_EFFECT, radiationId, new MobEffect(MobEffectCategory.HARMFUL, 0) { });
        }
        MobEffect radiation = BuiltInRegistries.MOB_EFFECT.get(radiationId);
        ItemStack lace = wearNukelace(player, 1_000_000L);
        player.setSecondsOnFire(5);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true));
        player.addEffect(new MobEffectInstance(radiation, 200, 0, false, true));

        Game.tick(player, 1);
        // One tick costs 100,000 EU, and one tick clears fire, poison and radiation and grants 10
        // ticks of fire resistance.
        assertEquals(900_000L, EndgameEnergy.getStored(lace));
        assertFalse(player.isOnFire());
        assertEquals(10, duration(player, MobEffects.FIRE_RESISTANCE));
        assertFalse(player.hasEffect(MobEffects.POISON));
        assertFalse(player.hasEffect(radiation));

        // Less than one tick's cost: nothing happens and nothing is spent.
        EndgameEnergy.setStored(lace, 50_000L);
        // Fire resistance is removed so that the fire set next is not blocked by what the last
        // tick granted.
        player.removeEffect(MobEffects.FIRE_RESISTANCE);
        player.setSecondsOnFire(5);
        player.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true));
        Game.tick(player, 1);
        assertEquals(50_000L, EndgameEnergy.getStored(lace));
        assertTrue(player.isOnFire());
        assertTrue(player.hasEffect(MobEffects.POISON));
    }

    @Test
    void chargedNukelaceCancelsFireAndRadiationAtTheAttackStage() {
        ServerPlayer player = Game.player();
        ItemStack lace = wearNukelace(player, 1_000_000L);
        DamageSource radiation = player.level().damageSources()
                .source(ResourceKey.create(Registries.DAMAGE_TYPE, new ResourceLocation("mekanism", "radiation")), null, null);

        // hurt returns false when the lace cancels the attack; health and charge both stay
        // unchanged, so cancelling spends nothing.
        assertFalse(player.hurt(player.level().damageSources().inFire(), 5));
        assertFalse(player.hurt(radiation, 5));
        assertEquals(20, player.getHealth());
        assertEquals(1_000_000L, EndgameEnergy.getStored(lace));

        // 99,999 is one below a tick's cost, so the lace no longer cancels and the full 5 fire
        // damage lands.
        EndgameEnergy.setStored(lace, 99_999L);
        assertTrue(player.hurt(player.level().damageSources().inFire(), 5));
        assertEquals(15, player.getHealth());
    }

    @Test
    void chargedNukelaceScalesBlastAndProjectileDamageAndUndoesNukeWear() {
        ServerPlayer player = Game.player();
        ServerLevel level = (ServerLevel) player.level();
        wearNukelace(player, 1_000_000L);
        DamageSource explosion = level.damageSources().explosion(null, null);

        player.hurt(explosion, 100);
        // 100 blast damage takes only 6 health from 20.
        assertEquals(14, player.getHealth());
        // Clearing the hurt cooldown lets each later hit land in full instead of being reduced to
        // its excess over the last hit.
        player.invulnerableTime = 0;
        player.hurt(level.damageSources().source(DamageTypes.ARROW, null, null), 40);
        assertEquals(11, player.getHealth());
        player.invulnerableTime = 0;
        player.hurt(explosion, 0.5F);
        // The 0.5 blast still takes 1 health, from 11 to 10.
        assertEquals(10, player.getHealth());

        // Nuke shock: 200 * 0.04 = 8, capped at 4; the wear the hit gives the armour worn is undone.
        ItemStack gear = new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get());
        gear.setDamageValue(10);
        player.setItemSlot(EquipmentSlot.CHEST, gear);
        player.invulnerableTime = 0;
        // Run inside runNukeDamage, this hit takes the capped 4 health and leaves the chestplate
        // at its earlier damage value of 10.
        MIExplosiveRetune.runNukeDamage(level, () -> player.hurt(explosion, 200));
        assertEquals(6, player.getHealth());
        assertEquals(10, player.getItemBySlot(EquipmentSlot.CHEST).getDamageValue());
    }

    @Test
    void chargedNukelaceSparesItsWearerTheNukeRadiationDose() {
        ServerPlayer igniter = isolated("nuke_radiation");
        ServerLevel level = (ServerLevel) igniter.level();
        // Far off, so no flash, fireball or cloud reaches this process's client.
        igniter.setPos(5000, 64, 0);
        BlockPos nuke = new BlockPos(0, 64, 0);
        level.setBlock(nuke, BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "nuke")).defaultBlockState(), 3);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);
        igniter.setItemInHand(InteractionHand.MAIN_HAND, flint);
        // Flint and steel used on the nuke block's top face lights it; the 100 ticks that follow
        // let it go off.
        igniter.gameMode.useItemOn(igniter, level, flint, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(nuke), Direction.UP, nuke, false));
        Game.tick(igniter, 100);

        // Both inside the radiation box; the zone's first scan comes 80 ticks after the blast.
        ServerPlayer bare = Start.join(igniter.getServer(), level, "Bare");
        // Bare and Worn stand mirrored across x at the same height and z, so the lace is the only
        // difference between them.
        bare.setPos(10.5, 60, 10.5);
        ServerPlayer worn = Start.join(igniter.getServer(), level, "Worn");
        worn.setPos(-10.5, 60, 10.5);
        wearNukelace(worn, 1_000_000_000L);
        // Doses are recorded only once the radiation manager is enabled.
        IRadiationManager.INSTANCE.enabled = true;
        Game.tick(igniter, 79);
        // Only doses to these two players are kept, so doses to the igniter or others do not
        // matter; Worn must receive none.
        assertEquals(List.of(bare), IRadiationManager.INSTANCE.doses.stream().map(IRadiationManager.Dose::target)
                .filter(target -> target == bare || target == worn).toList());
    }

    @Test
    void nukelaceTooltipNamesTheCostPerTick() {
        Game.boot();
        // The US locale makes the cost read with comma grouping, as in 100,000.
        Locale.setDefault(Locale.US);
        // The tooltip is built with no player, so the cost line must not depend on one.
        List<Component> lines = new ItemStack(NeoTechEndgame.NUKELACE.get()).getTooltipLines(null, TooltipFlag.NORMAL);
        assertTrue(lines.stream().anyMatch(line -> line.getString().equals("Uses 100,000 EU per tick")));
    }

    @Test
    void primedMiExplosiveVanishesWhenItsFuseEndsWithoutExploding() {
        ServerPlayer player = isolated("primed_mi_explosive");
        ServerLevel level = (ServerLevel) player.level();
        BlockState nuke = BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "nuke")).defaultBlockState();
        // The dirt under the entity shows whether any block was broken.
        level.setBlock(new BlockPos(0, 63, 0), Blocks.DIRT.defaultBlockState(), 3);
        PrimedMiExplosiveEntity primed = new PrimedMiExplosiveEntity(level, 0.5, 64, 0.5, nuke, 0);
        level.addFreshEntity(primed);
        // A fuse of 0 passed in reads back as 1, and the entity starts with 0.2 upward motion.
        assertEquals(1, primed.getFuse());
        assertSame(nuke, primed.getBlockState());
        assertEquals(0.2, primed.getDeltaMovement().y);

        Game.tick(player, 1);
        // After one tick the entity is gone, no explosion was queued, and the dirt below is
        // untouched.
        assertTrue(primed.isRemoved());
        assertTrue(level.getExplosions().isEmpty());
        assertSame(Blocks.DIRT, level.getBlockState(new BlockPos(0, 63, 0)).getBlock());
    }
}
