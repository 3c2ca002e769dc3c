/*
 * Exercises the mod's endgame weapons (neutron star wand, singularity cannon and maul, nullblade,
 * temporal fracture blade, entropic decay grenade, phase railgun and flux batteries) on a game
 * booted by Game.boot(), driving them through the same use, hold, attack and tick calls a player
 * makes. The tests build a player at the origin facing +X through a helper, place zombies along
 * the X axis, then check energy stored on the stacks, action-bar messages, cooldowns, spawned
 * projectiles and the damage captured by a listener on the attack event. Setup and teardown add
 * and remove that listener, switch the default locale to US and back, and clear the static map of
 * micro-nuke effects. Because of this, no test sees another's hits, number formatting or leftover
 * nuke entries.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import appeng.api.features.Locatables;
import appeng.api.storage.MEStorage;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.cluster.implementations.QuantumCluster;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingAttackEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeaponsJobsTest {
    /**
     * One captured attack: the entity hit, its damage source and the amount passed to hurt, kept
     * in the order the events fire.
     */
    private record Hit(LivingEntity target, DamageSource source, float amount) {
    }

    // Every hurt call the mod makes, as the attack event that opens it.
    private final List<Hit> hits = new ArrayList<>();
    /**
     * Appends in firing order, so tests can read hits by index (the nullblade test checks
     * hits.get(1)) or filter them by target. It is a field so that reset can unregister the very
     * same instance.
     */
    private final Consumer<LivingAttackEvent> recorder = e -> hits.add(new Hit(e.getEntity(), e.getSource(), e.getAmount()));
    /**
     * Captured when the test object is built, before listen switches to the US locale, so reset
     * can restore whatever default the JVM had.
     */
    private final Locale locale = Locale.getDefault();

    @BeforeEach
    void listen() {
        // Runs first, ahead of the listener registration and of each test's use of the mod's
        // registered items and entity types.
        Game.boot();
        // Messages are compared as literal strings such as "200,000,000 EU" and "3.0 s". The US
        // locale fixes the grouping comma and the decimal point they are formatted with.
        Locale.setDefault(Locale.US);
        // Registered anew for each test, so hits never holds events from an earlier test.
        NeoForge.EVENT_BUS.addListener(LivingAttackEvent.class, recorder);
    }

    @AfterEach
    void reset() throws ReflectiveOperationException {
        // Removes the same recorder instance that listen added; a new lambda would not match it.
        NeoForge.EVENT_BUS.unregister(recorder);
        Locale.setDefault(locale);
        // MicroNukeEffects keeps EFFECTS in a private static field that outlives each test
        // instance. Clearing it through reflection stops entries added by one test, such as the
        // wand tests' blasts, from carrying into the next.
        Field nukes = MicroNukeEffects.class.getDeclaredField("EFFECTS");
        nukes.setAccessible(true);
        ((Map<?, ?>) nukes.get(null)).clear();
    }

    // A fresh player at (0,64,0) looking along +X (eyes at y 65.62), holding the stack.
    private static ServerPlayer shooter(ItemStack held) {
        // Position, facing and held stack are set here so that every spawn point and velocity
        // asserted below starts from the same pose.
        ServerPlayer player = Game.player();
        player.setPos(0.0D, 64.0D, 0.0D);
        // A yaw of -90 degrees faces +X in Minecraft, so shots travel along the X axis where the
        // zombies stand, with zero y and z velocity.
        player.setYRot(-90.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return player;
    }

    private static ItemStack charged(Item item, long energy) {
        ItemStack stack = new ItemStack(item);
        // Energy is stored on the stack itself, so this same stack object must be the one given to
        // the player for later getStored checks to see what the weapons spend.
        EndgameEnergy.setStored(stack, energy);
        return stack;
    }

    private static Zombie zombie(ServerPlayer player, double x) {
        // Each zombie stands on the shooting line at y 64 and z 0, at the given x ahead of the
        // player.
        Zombie zombie = EntityType.ZOMBIE.create(player.level());
        zombie.setPos(x, 64.0D, 0.0D);
        player.level().addFreshEntity(zombie);
        return zombie;
    }

    private static <T extends Entity> List<T> all(ServerPlayer player, Class<T> type) {
        // Scans every entity in the player's level, including ones spawned earlier in the same
        // test. Callers take get(0) only where a single entity of that type exists.
        return player.level().getAllEntities().stream().filter(type::isInstance).map(type::cast).toList();
    }

    private static InteractionResult use(ServerPlayer player) {
        // Goes through the server game mode, the path a right-click takes, so its game-mode
        // handling applies; the grenade test relies on creative mode not using up the stack.
        return player.gameMode.useItem(player, player.level(), player.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    // Holds the use key for the given ticks, then lets go.
    private static void hold(ServerPlayer player, int ticks) {
        // Ticks run while the item is in use, so per-use-tick charging and hold time accrue.
        // releaseUsingItem then runs the release logic, which is where the cannon, maul and
        // railgun fire.
        use(player);
        Game.tick(player, ticks);
        player.releaseUsingItem();
    }

    private static String actionBar(ServerPlayer player) {
        // Reads only the newest message and fails if it went to chat rather than the action bar,
        // so callers check it right after the action that should have reported.
        ServerPlayer.SentMessage last = player.messages.get(player.messages.size() - 1);
        assertTrue(last.actionBar());
        return last.message().getString();
    }

    private List<Float> hurt(LivingEntity target) {
        // Matches by identity and keeps firing order, so one target hit twice yields two entries,
        // for example the railgun's beam damage followed by its magic share.
        return hits.stream().filter(hit -> hit.target() == target).map(Hit::amount).toList();
    }

    private static void assertVec(double x, double y, double z, Vec3 actual) {
        // The 1e-6 tolerance absorbs floating-point error in positions such as 65.62 that come
        // from summed offsets.
        assertEquals(x, actual.x, 1.0E-6D);
        assertEquals(y, actual.y, 1.0E-6D);
        assertEquals(z, actual.z, 1.0E-6D);
    }

    @Test
    void wandFiresAnOrbThatStartsTheNukeAtTheMobItHits() {
        // 100,000,000 EU is half the 200,000,000 that a shot needs, so the first use must be
        // refused.
        ItemStack wand = charged(NeoTechEndgame.NEUTRON_STAR_WAND.get(), 100_000_000L);
        ServerPlayer player = shooter(wand);
        Zombie zombie = zombie(player, 100.0D);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        zombie.setHealth(1024.0F);

        // A refused shot returns FAIL, reports the cost, spawns no orb and starts no cooldown, so
        // the player can retry at once.
        assertEquals(InteractionResult.FAIL, use(player));
        assertEquals("Not enough energy: needs 200,000,000 EU", actionBar(player));
        assertTrue(all(player, NeutronStarOrbEntity.class).isEmpty());
        assertFalse(player.getCooldowns().isOnCooldown(wand.getItem()));

        // With 1,000,000,000 stored the shot goes through and 200,000,000 is taken: 1,000,000,000
        // - 200,000,000 = 800,000,000.
        EndgameEnergy.setStored(wand, 1_000_000_000L);
        assertEquals(InteractionResult.CONSUME, use(player));
        assertEquals(800_000_000L, EndgameEnergy.getStored(wand));
        // The orb starts 0.8 ahead and moves 2.25 per tick along +X. Covering the 99.2 blocks to
        // the zombie at x 100 takes 99.2 / 2.25 ≈ 44.1 ticks, hence the split into 23 + 21 ticks
        // below.
        NeutronStarOrbEntity orb = all(player, NeutronStarOrbEntity.class).get(0);
        assertVec(0.8D, 65.5D, 0.0D, orb.position());
        assertVec(2.25D, 0.0D, 0.0D, orb.getDeltaMovement());

        // After 23 ticks the orb is still flying and the wand is cooling down. After 21 more (44
        // in all) the cooldown has ended and the orb is gone.
        Game.tick(player, 23);
        assertTrue(player.getCooldowns().isOnCooldown(wand.getItem()));
        assertFalse(orb.isRemoved());
        // On its 44th tick the orb's path reaches the zombie; the blast centres on the zombie's feet.
        Game.tick(player, 21);
        assertFalse(player.getCooldowns().isOnCooldown(wand.getItem()));
        assertTrue(orb.isRemoved());
        // Of the zombie's hits, only the one credited to the player is taken as the nuke. It must
        // carry the explosion damage type and 1450 damage.
        Hit nuke = hits.stream().filter(hit -> hit.target() == zombie && hit.source().getEntity() == player).findFirst().orElseThrow();
        assertTrue(nuke.source().is(DamageTypes.EXPLOSION));
        assertEquals(1450.0F, nuke.amount(), 0.01F);
    }

    @Test
    void sneakUseOpensTheSettingsMenuWhoseMiningSwitchTamesTheBlast() {
        ItemStack wand = charged(NeoTechEndgame.NEUTRON_STAR_WAND.get(), 1_000_000_000L);
        ServerPlayer player = shooter(wand);
        ServerLevel level = (ServerLevel) player.level();
        // Sneaking turns use into opening the settings menu instead of firing.
        player.setShiftKeyDown(true);

        // CONSUME, with energy untouched and no orb spawned, shows that the sneak path costs
        // nothing.
        assertEquals(InteractionResult.CONSUME, use(player));
        assertEquals(1_000_000_000L, EndgameEnergy.getStored(wand));
        assertTrue(all(player, NeutronStarOrbEntity.class).isEmpty());
        PortableItemVoiderMenu menu = assertInstanceOf(PortableItemVoiderMenu.class, player.containerMenu);
        // The client copy of the menu starts with mining enabled. Pressing BUTTON_MINING on the
        // server menu writes MiningDisabled true onto the wand's tag.
        assertTrue(assertInstanceOf(PortableItemVoiderMenu.class, player.clientMenu).miningEnabled());
        assertTrue(menu.clickMenuButton(player, PortableItemVoiderMenu.BUTTON_MINING));
        assertTrue(wand.getTag().getBoolean("MiningDisabled"));

        // An orb that outlives 120 ticks detonates where it is, with the wand's setting read then.
        NeutronStarOrbEntity orb = new NeutronStarOrbEntity(level, player, new Vec3(50.0D, 70.0D, 0.0D), new Vec3(2.25D, 0.0D, 0.0D), wand);
        level.addFreshEntity(orb);
        // Setting tickCount to 120 makes the very next tick its expiry tick, without running 120
        // ticks.
        orb.tickCount = 120;
        Game.tick(player, 1);
        assertTrue(orb.isRemoved());
        // The newest recorded explosion is the orb's. With mining switched off it sets no fire and
        // leaves blocks in place (BlockInteraction.KEEP).
        Explosion blast = level.getExplosions().get(level.getExplosions().size() - 1);
        assertVec(50.0D, 70.0D, 0.0D, blast.getPosition());
        assertFalse(blast.fire());
        assertEquals(Explosion.BlockInteraction.KEEP, blast.getBlockInteraction());
    }

    @Test
    void minedDropsAreVoidedOrRoutedToTheTunedBridgeThenInventoryThenGround() {
        // The wand here has no stored energy, and routing mined drops still works, so this path
        // needs none.
        ItemStack wand = new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get());
        ServerPlayer player = shooter(wand);
        ServerLevel level = (ServerLevel) player.level();
        PortableItemVoiderItem.setFilters(wand, List.of(new ItemStack(Items.FIRE_CHARGE)));
        // A filtered item is voided. The ten fire charges end up neither in slot 1 (slot 0 holds
        // the wand) nor on the ground.
        NeutronStarWandItem.giveMinedStack(player, wand, new ItemStack(Items.FIRE_CHARGE, 10));
        assertTrue(player.getInventory().items.get(1).isEmpty());
        assertTrue(all(player, ItemEntity.class).isEmpty());

        // Linked at frequency 42: a formed bridge at -42 takes up to 3 per insert, one at 7 is never asked.
        ItemStack singularity = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("ae2", "quantum_entangled_singularity")));
        // The singularity's freq tag is 42, while the bridges are registered under -42 and 7; only
        // the -42 bridge may be reached.
        singularity.getOrCreateTag().putLong("freq", 42L);
        NeutronStarWandItem.setEntangledSingularity(wand, singularity);
        List<Long> offered = new ArrayList<>();
        MEStorage tuned = (what, amount, mode, source) -> {
            // tuned records positive amounts and accepts at most 3. other records negated amounts,
            // so any call to it would leave a negative entry in offered.
            offered.add(amount);
            return Math.min(amount, 3L);
        };
        MEStorage other = (what, amount, mode, source) -> {
            offered.add(-amount);
            return amount;
        };
        // The nested suppliers give the cluster its storage. The registration goes into the
        // level-wide Locatables registry, which is why the finally block unregisters it.
        Locatables.quantumNetworkBridges().register(level, -42L, new QuantumCluster(new QuantumBridgeBlockEntity(-42L, true), () -> () -> () -> tuned));
        Locatables.quantumNetworkBridges().register(level, 7L, new QuantumCluster(new QuantumBridgeBlockEntity(7L, true), () -> () -> () -> other));
        try {
            NeutronStarWandItem.giveMinedStack(player, wand, new ItemStack(Items.NETHER_STAR, 5));
            // Five nether stars are offered once, to the tuned bridge, which takes 3. The
            // remaining 5 - 3 = 2 go into inventory slot 1.
            assertEquals(List.of(5L), offered);
            assertEquals(2, player.getInventory().items.get(1).getCount());

            // With the inventory full, what the bridge refuses of a mined item entity lands at the player.
            for (int slot = 1; slot < 36; slot++) {
                player.getInventory().items.set(slot, new ItemStack(Items.FLINT_AND_STEEL));
            }
            ItemEntity mined = new ItemEntity(level, 5.0D, 64.0D, 5.0D, new ItemStack(Items.NETHER_STAR, 5));
            level.addFreshEntity(mined);
            // The mined entity is removed, the bridge again keeps 3 of the 5, and the other 2 drop
            // as a new item entity at the player's x 0 rather than at the mined entity's x 5.
            NeutronStarWandItem.collectMinedEntity(player, wand, mined);
            assertTrue(mined.isRemoved());
            ItemEntity dropped = all(player, ItemEntity.class).get(0);
            assertEquals(2, dropped.getItem().getCount());
            assertEquals(0.0D, dropped.getX(), 1.0E-9D);
        } finally {
            // Unregistering in finally keeps both test bridges out of later tests, even when an
            // assertion above fails.
            Locatables.quantumNetworkBridges().unregister(level, -42L);
            Locatables.quantumNetworkBridges().unregister(level, 7L);
        }
    }

    @Test
    void cannonChargesFromABatteryWhileHeldAndItsBlackHoleCrushesWhatItAnchorsOn() {
        ItemStack cannon = new ItemStack(NeoTechEndgame.SINGULARITY_CANNON.get());
        ServerPlayer player = shooter(cannon);
        ServerLevel level = (ServerLevel) player.level();
        Item item = cannon.getItem();
        // 30 ticks is 1.5 s at 20 ticks per second, under the 3.0 s minimum, so the release only
        // reports.
        hold(player, 30);
        assertEquals("Hold for at least 3.0 s to fire", actionBar(player));
        // 60 ticks meets the minimum, but with nothing stored the 750,000,000 cost is reported and
        // no cooldown starts.
        hold(player, 60);
        assertEquals("Not enough energy: needs 750,000,000 EU", actionBar(player));
        assertFalse(player.getCooldowns().isOnCooldown(item));

        // 60 ticks held: 60 player ticks and 29 even use ticks each move 32,000,000, then one more on release.
        ItemStack battery = charged(NeoTechEndgame.TUNGSTEN_GRAVITY_BATTERY.get(), 4_000_000_000L);
        // The battery goes in slot 1 so the held cannon in slot 0 can draw from it. (60 + 29 + 1)
        // x 32,000,000 = 2,880,000,000 is moved, and 750,000,000 of that is spent on the shot.
        player.getInventory().items.set(1, battery);
        Zombie zombie = zombie(player, 10.0D);
        hold(player, 60);
        assertEquals(2_880_000_000L - 750_000_000L, EndgameEnergy.getStored(cannon));
        // 4,000,000,000 - 2,880,000,000 = 1,120,000,000 stays in the battery.
        assertEquals(4_000_000_000L - 2_880_000_000L, EndgameEnergy.getStored(battery));
        assertTrue(player.getCooldowns().isOnCooldown(item));
        // The hole starts 1.65 ahead and moves 1.65 per tick. Five ticks later it has anchored on
        // the zombie and sits at the zombie's position, x 10.
        MicroBlackHoleEntity hole = all(player, MicroBlackHoleEntity.class).get(0);
        assertVec(1.65D, 65.52D, 0.0D, hole.position());
        assertVec(1.65D, 0.0D, 0.0D, hole.getDeltaMovement());

        Game.tick(player, 5);
        assertTrue(hole.isAnchored());
        assertVec(10.0D, 64.0D, 0.0D, hole.position());
        // Age 10, radius 19.82: the zombie at the centre (closeness 0.965) and the owner 10 blocks out are hurt.
        Game.tick(player, 10);
        // The zombie's first hit is the crush: about 582.2 damage of the player-attack type, dealt
        // directly by the hole, credited to the player, and with a death message containing
        // "spaghettified".
        Hit crush = hits.stream().filter(hit -> hit.target() == zombie).findFirst().orElseThrow();
        assertEquals(582.2F, crush.amount(), 0.1F);
        assertTrue(crush.source().is(DamageTypes.PLAYER_ATTACK));
        assertEquals(hole, crush.source().getDirectEntity());
        assertEquals(player, crush.source().getEntity());
        assertTrue(crush.source().getLocalizedDeathMessage(zombie).getString().contains("spaghettified"));
        // The owner is not exempt from the hole: it takes exactly one hit of 48.68 and is pulled
        // +X toward the hole.
        assertEquals(1, hurt(player).size());
        assertEquals(48.68F, hurt(player).get(0), 0.01F);
        assertTrue(player.getDeltaMovement().x > 0.0D);
    }

    @Test
    void maulSlamHitsAndPullsAheadAndStartsItsCooldownEvenWhenUnpaid() {
        ItemStack maul = charged(NeoTechEndgame.SINGULARITY_MAUL.get(), 1_000_000_000L);
        ServerPlayer player = shooter(maul);
        ServerLevel level = (ServerLevel) player.level();
        Item item = maul.getItem();
        Zombie zombie = zombie(player, 8.0D);
        // The loot has zero velocity and no gravity, so its velocity after the slam shows only the
        // maul's pull.
        ItemEntity loot = new ItemEntity(level, 14.0D, 64.0D, 0.0D, new ItemStack(Items.NETHER_STAR));
        loot.setDeltaMovement(Vec3.ZERO);
        loot.setNoGravity(true);
        level.addFreshEntity(loot);

        // Eight ticks falls short of a charge, so no cooldown starts and no energy is spent.
        hold(player, 8);
        assertFalse(player.getCooldowns().isOnCooldown(item));
        assertEquals(1_000_000_000L, EndgameEnergy.getStored(maul));

        // Full charge: centre 3.6 blocks ahead, radius 10, 100 damage.
        hold(player, 42);
        // The zombie at x 8 takes exactly one hit of 100. It and the loot at x 14 are sent back
        // along -X, and 1,000,000,000 - 997,500,000 = 2,500,000 is spent.
        assertEquals(List.of(100.0F), hurt(zombie));
        assertVec(-2.8D, 0.32D, 0.0D, zombie.getDeltaMovement());
        assertVec(-1.8D, 0.08D, 0.0D, loot.getDeltaMovement());
        assertEquals(997_500_000L, EndgameEnergy.getStored(maul));
        // The cooldown is still on after 33 more ticks and off after the 34th.
        Game.tick(player, 33);
        assertTrue(player.getCooldowns().isOnCooldown(item));
        Game.tick(player, 1);
        assertFalse(player.getCooldowns().isOnCooldown(item));

        // 1,000,000 is below the 2,500,000 cost, so nothing is spent, yet the cooldown still
        // starts.
        EndgameEnergy.setStored(maul, 1_000_000L);
        hold(player, 42);
        assertEquals("Not enough energy: needs 2,500,000 EU", actionBar(player));
        assertEquals(1_000_000L, EndgameEnergy.getStored(maul));
        assertTrue(player.getCooldowns().isOnCooldown(item));
    }

    @Test
    void nullbladeStabsOrCleavesByItsSneakSwitchedMode() {
        ItemStack blade = charged(NeoTechEndgame.NULLBLADE.get(), 1_000_000_000L);
        // 7 matches no mode, so the blade falls back to STAB.
        blade.getTag().putInt("NullbladeMode", 7);
        // Sharpness V adds 3 to the sword's 23, giving the 26 seen below.
        blade.enchant(Enchantments.SHARPNESS, 5);
        ServerPlayer player = shooter(blade);
        Zombie struck = zombie(player, 2.0D);
        struck.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        struck.setHealth(1024.0F);
        Zombie beside = zombie(player, 5.0D);
        // Use without sneaking passes and leaves the mode as it is.
        assertEquals(InteractionResult.PASS, use(player));
        Game.tick(player, 1);

        // An unknown mode reads as STAB: after the sword's 23 + 3 (Sharpness V), 30 + 2 x 3 magic on the struck mob,
        // and both land.
        player.attack(struck);
        // Two hits land, 26 then 36, taking 62 off 1024. The second is magic (hits index 1), and
        // the stab costs 1,000,000,000 - 999,820,000 = 180,000 EU plus one point of durability.
        assertEquals(List.of(26.0F, 36.0F), hurt(struck));
        assertEquals(1024.0F - 62.0F, struck.getHealth());
        assertTrue(hits.get(1).source().is(DamageTypes.MAGIC));
        assertEquals(999_820_000L, EndgameEnergy.getStored(blade));
        assertEquals(1, blade.getDamageValue());

        player.setShiftKeyDown(true);
        // Sneak-use steps the mode to 1, Cleave, and reports it. hits is then cleared so the next
        // checks see only the cleave.
        assertEquals(InteractionResult.CONSUME, use(player));
        assertEquals(1, blade.getTag().getInt("NullbladeMode"));
        assertEquals("Nullblade mode: Cleave", actionBar(player));
        hits.clear();
        // Ten ticks pass between attacks, as in the other tests, so the mob's hurt cooldown is
        // over before the next swing.
        Game.tick(player, 10);
        player.attack(struck);
        assertEquals(List.of(26.0F), hurt(struck));
        // Cleave drops the magic hit on the target and instead hits the zombie 3 blocks further on
        // for 32.5, pushing it +X.
        assertEquals(List.of(32.5F), hurt(beside));
        assertVec(0.55D, 0.1D, 0.0D, beside.getDeltaMovement());

        // A further sneak-use leaves Cleave for Stab by removing the mode tag rather than writing
        // 0.
        use(player);
        assertFalse(blade.getTag().contains("NullbladeMode"));
        assertEquals("Nullblade mode: Stab", actionBar(player));
        // Short of 180,000: just the plain hit, silently.
        EndgameEnergy.setStored(blade, 100_000L);
        hits.clear();
        int messages = player.messages.size();
        Game.tick(player, 10);
        player.attack(struck);
        // Every recorded hit is checked, not just the struck zombie's: only the 26 sword hit
        // happens, with no energy taken and no new message.
        assertEquals(List.of(26.0F), hits.stream().map(Hit::amount).toList());
        assertEquals(100_000L, EndgameEnergy.getStored(blade));
        assertEquals(messages, player.messages.size());
    }

    @Test
    void temporalBladeFreezesAMobAndDealsTheHeldDamageOnRelease() {
        ItemStack blade = charged(NeoTechEndgame.TEMPORAL_FRACTURE_BLADE.get(), 1_000_000L);
        ServerPlayer player = shooter(blade);
        Item item = blade.getItem();
        Zombie zombie = zombie(player, 2.0D);
        zombie.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        zombie.setHealth(1024.0F);
        Game.tick(player, 1);
        // With 1,000,000 stored against a 5,000,000 cost, the hit reports the shortfall and
        // neither freezes the zombie nor starts a cooldown.
        player.attack(zombie);
        assertEquals("Not enough energy: needs 5,000,000 EU", actionBar(player));
        assertFalse(zombie.isNoAi());
        assertFalse(player.getCooldowns().isOnCooldown(item));

        // Each hit waits out the mob's hurt cooldown. Frozen at game time 11, on cooldown, the next hit's 25 is held.
        EndgameEnergy.setStored(blade, 1_000_000_000L);
        Game.tick(player, 10);
        player.attack(zombie);
        // The paid hit takes 5,000,000, switches off the zombie's AI, applies slowness and mining
        // fatigue, and starts the blade's cooldown.
        assertEquals(995_000_000L, EndgameEnergy.getStored(blade));
        assertTrue(zombie.isNoAi());
        assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN) && zombie.hasEffect(MobEffects.DIG_SLOWDOWN));
        assertTrue(player.getCooldowns().isOnCooldown(item));
        Game.tick(player, 10);
        // This hit comes during the cooldown and spends nothing. The zombie has lost 50 so far,
        // with 25 still held.
        player.attack(zombie);
        assertEquals(995_000_000L, EndgameEnergy.getStored(blade));
        assertEquals(1024.0F - 50.0F, zombie.getHealth());
        // Ninety ticks later the zombie is still frozen. One more tick frees it and lands the held
        // 25, for 75 lost in all.
        Game.tick(player, 90);
        assertTrue(zombie.isNoAi());
        // The level tick ending at game time 111 releases it and lands the 25 held back.
        Game.tick(player, 1);
        assertFalse(zombie.isNoAi());
        assertEquals(1024.0F - 75.0F, zombie.getHealth());

        // Frozen again once the cooldown is over, its chunk unloads before the release and it is saved with its AI off.
        Game.tick(player, 60);
        player.attack(zombie);
        assertTrue(zombie.isNoAi());
        ServerLevel level = (ServerLevel) player.level();
        // unloadChunk returns the saved entity data. 110 ticks pass with the chunk gone, beyond
        // the release time, and after reloading one tick is enough for the zombie, looked up again
        // by UUID, to have its AI back.
        List<CompoundTag> saved = level.unloadChunk(new ChunkPos(zombie.blockPosition()));
        Game.tick(player, 110);
        level.reloadChunk(saved);
        Game.tick(player, 1);
        assertFalse(((Zombie) level.getEntity(zombie.getUUID())).isNoAi());
    }

    @Test
    void grenadeDecaysArmourAndRaisesDamageUntilItExpires() {
        ItemStack grenades = new ItemStack(NeoTechEndgame.ENTROPIC_DECAY_GRENADE.get(), 2);
        ServerPlayer player = shooter(grenades);
        Zombie zombie = zombie(player, 8.0D);
        zombie.getAttribute(Attributes.ARMOR).setBaseValue(2.0D);

        // A survival throw uses up one of the two grenades.
        assertEquals(InteractionResult.CONSUME, use(player));
        assertEquals(1, grenades.getCount());
        EntropicDecayGrenadeEntity grenade = all(player, EntropicDecayGrenadeEntity.class).get(0);
        assertVec(0.9D, 65.62D, 0.0D, grenade.position());
        // The grenade leaves at 0.92 per tick along +X with no vertical speed. Within 10 ticks it
        // is gone and has reached the zombie at x 8.
        assertVec(0.92D, 0.0D, 0.0D, grenade.getDeltaMovement());
        Game.tick(player, 10);
        assertTrue(grenade.isRemoved());
        // Armour falls from 2.0 to 0.4, a fifth of its value. Only the zombie gets the decay
        // effect; the thrower 8 blocks back does not.
        assertEquals(0.4D, zombie.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
        assertTrue(zombie.hasEffect(NeoTechEndgame.ENTROPIC_DECAY.get()));
        assertFalse(player.hasEffect(NeoTechEndgame.ENTROPIC_DECAY.get()));

        // While decayed, a generic hit of 10 takes the zombie's default 20 health down to 2. After
        // 300 ticks the armour is 2.0 again, the effect is gone, and a hit of 1 costs just 1.
        zombie.hurt(player.level().damageSources().generic(), 10.0F);
        assertEquals(2.0F, zombie.getHealth(), 1.0E-4F);
        Game.tick(player, 300);
        assertEquals(2.0D, zombie.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
        assertFalse(zombie.hasEffect(NeoTechEndgame.ENTROPIC_DECAY.get()));
        zombie.hurt(player.level().damageSources().generic(), 1.0F);
        assertEquals(1.0F, zombie.getHealth(), 1.0E-4F);

        // In creative mode the throw leaves the count at 1.
        player.setGameMode(GameType.CREATIVE);
        use(player);
        assertEquals(1, grenades.getCount());

        // A thrower caught in its own burst who moves to another dimension still loses the decay when it expires.
        player.getAttribute(Attributes.ARMOR).setBaseValue(2.0D);
        // With the zombie at x 2, the grenade bursts within reach of the thrower. Three ticks
        // later the player's own armour of 2.0 is down to 0.4.
        zombie.setPos(2.0D, 64.0D, 0.0D);
        use(player);
        Game.tick(player, 3);
        assertEquals(0.4D, player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
        // createLevel builds the target dimension for this test, so the player ticks somewhere
        // other than where the decay was applied.
        player.teleportTo(player.getServer().createLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("test", "elsewhere"))),
                0.0D, 64.0D, 0.0D, Set.of(), 0.0F, 0.0F);
        Game.tick(player, 300);
        assertEquals(2.0D, player.getAttributeValue(Attributes.ARMOR), 1.0E-9D);
    }

    @Test
    void railgunCyclesModesAndItsSingularShotStrikesTheMobRightBeforeTheMuzzle() {
        ItemStack gun = charged(NeoTechEndgame.PHASE_RAILGUN.get(), 300_000_000L);
        ServerPlayer player = shooter(gun);
        ServerLevel level = (ServerLevel) player.level();
        Item item = gun.getItem();
        player.setShiftKeyDown(true);
        // Each sneak-use advances RailgunMode: 1 (Cascade), then 2, then back to Singular by
        // removing the tag.
        use(player);
        assertEquals(1, gun.getTag().getInt("RailgunMode"));
        assertEquals("Railgun mode: Cascade", actionBar(player));
        use(player);
        assertEquals(2, gun.getTag().getInt("RailgunMode"));
        use(player);
        assertFalse(gun.getTag().contains("RailgunMode"));
        assertEquals("Railgun mode: Singular", actionBar(player));
        player.setShiftKeyDown(false);

        // 50 ticks is 2.5 s, short of the 5.0 s charge. 100 ticks is long enough, but 300,000,000
        // is under the 420,000,000 cost.
        hold(player, 50);
        assertEquals("Charge for 5.0 s before releasing", actionBar(player));
        hold(player, 100);
        assertEquals("Not enough energy: needs 420,000,000 EU", actionBar(player));
        assertFalse(player.getCooldowns().isOnCooldown(item));

        // With 4,000,000,000 stored the shot costs 420,000,000, leaving 3,580,000,000.
        EndgameEnergy.setStored(gun, 4_000_000_000L);
        Zombie far = zombie(player, 20.0D);
        Zombie near = zombie(player, 3.0D);
        hold(player, 100);
        assertEquals(3_580_000_000L, EndgameEnergy.getStored(gun));
        assertTrue(player.getCooldowns().isOnCooldown(item));
        // 0.525 from the beam: 1250 x (1 - 0.3 x 0.525 / 1.65), then 0.45 of that as magic.
        List<Float> beam = hurt(far);
        // 1250 x (1 - 0.3 x 0.525 / 1.65) = 1250 x 0.90455 ≈ 1130.68.
        assertEquals(1130.68F, beam.get(0), 0.05F);
        assertEquals(0.45F * beam.get(0), beam.get(1), 0.01F);
        // The mob right before the muzzle stands where the beam starts, inside its reach, and is struck the same.
        assertEquals(beam, hurt(near));

        // The shot also leaves a bolt at x 1.45 moving 16 per tick. A zombie placed at x 10 falls
        // within its first step, takes 560 then 220 (780 in all) and is pushed +X, and the bolt is
        // removed.
        PhaseRailgunBoltEntity bolt = all(player, PhaseRailgunBoltEntity.class).get(0);
        assertVec(1.45D, 65.62D, 0.0D, bolt.position());
        assertVec(16.0D, 0.0D, 0.0D, bolt.getDeltaMovement());
        Zombie struck = zombie(player, 10.0D);
        struck.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0D);
        struck.setHealth(1024.0F);
        Game.tick(player, 1);
        assertEquals(List.of(560.0F, 220.0F), hurt(struck));
        assertEquals(1024.0F - 780.0F, struck.getHealth());
        assertVec(1.9D, 0.22D, 0.0D, struck.getDeltaMovement());
        assertTrue(bolt.isRemoved());
    }

    @Test
    void cascadeBoltPiercesMobsButStopsAtABlock() {
        ServerPlayer player = shooter(ItemStack.EMPTY);
        ServerLevel level = (ServerLevel) player.level();
        Zombie zombie = zombie(player, 10.0D);
        Zombie behind = zombie(player, 12.0D);
        // The bedrock at x 20 lies within the bolt's second 16-block step.
        level.setBlock(new BlockPos(20, 65, 0), Blocks.BEDROCK.defaultBlockState(), Block.UPDATE_ALL);
        // Built directly with mode 1, 260 damage and a unit +X direction. The player holds
        // nothing, so no weapon item takes part.
        PhaseRailgunBoltEntity bolt = new PhaseRailgunBoltEntity(level, player, 1, 260.0D, new Vec3(1.0D, 0.0D, 0.0D));
        level.addFreshEntity(bolt);
        // Both mobs lie within the bolt's first 16-block step.
        Game.tick(player, 1);
        assertEquals(List.of(260.0F), hurt(zombie));
        assertEquals(List.of(260.0F), hurt(behind));
        assertFalse(bolt.isRemoved());
        // On the second tick the bolt reaches the bedrock and is removed, and the first zombie is
        // not hit again.
        Game.tick(player, 1);
        assertTrue(bolt.isRemoved());
        assertEquals(1, hurt(zombie).size());
    }

    @Test
    void singleBatteriesTopUpCarriedGearEachPlayerTickButStackedOnesGiveNothing() {
        ItemStack gun = new ItemStack(NeoTechEndgame.PHASE_RAILGUN.get());
        ServerPlayer player = shooter(gun);
        ItemStack battery = charged(NeoTechEndgame.TITANIUM_FLUX_BATTERY.get(), 256_000_000L);
        player.getInventory().items.set(1, battery);
        // One call moves 32,000,000 from battery to gun. Seven player ticks then move the
        // remaining 7 x 32,000,000 = 224,000,000, emptying the battery.
        PhaseArrayBatteryItem.chargeFromInventory(player, gun);
        assertEquals(32_000_000L, EndgameEnergy.getStored(gun));
        assertEquals(224_000_000L, EndgameEnergy.getStored(battery));
        Game.tick(player, 7);
        assertEquals(256_000_000L, EndgameEnergy.getStored(gun));
        assertEquals(0L, EndgameEnergy.getStored(battery));

        // With two batteries stacked in one slot, the gun (256,000,000 of its 4,000,000,000
        // capacity) gains nothing from a tick.
        ItemStack pair = charged(NeoTechEndgame.TITANIUM_FLUX_BATTERY.get(), 256_000_000L);
        pair.setCount(2);
        player.getInventory().items.set(1, pair);
        Game.tick(player, 1);
        assertEquals(256_000_000L, EndgameEnergy.getStored(gun));
    }

    @Test
    void railgunTooltipFollowsItsModeAndItTakesBowEnchantmentsUnlikeTheSwords() {
        ItemStack gun = charged(NeoTechEndgame.PHASE_RAILGUN.get(), 1_000_000_000L);
        // Mode 2 is set directly so the tooltip shows that mode's cost and reload lines.
        gun.getTag().putInt("RailgunMode", 2);
        List<Component> lines = new ArrayList<>();
        // Called with a null level. The lines are compared after flattening each Component to its
        // string.
        gun.getItem().appendHoverText(gun, null, lines, TooltipFlag.NORMAL);
        List<String> text = lines.stream().map(Component::getString).toList();
        assertTrue(text.contains("Cost: 640,000,000 EU, reload 43.0 s"), text.toString());
        assertTrue(text.contains("Charge: 1,000,000,000 / 4,000,000,000 EU"), text.toString());

        // An anonymous enchantment of the BOW category: the railgun accepts it at the enchanting
        // table, and the nullblade does not.
        Enchantment power = new Enchantment(EnchantmentCategory.BOW) {
        };
        assertTrue(gun.getItem().canApplyAtEnchantingTable(gun, power));
        ItemStack blade = new ItemStack(NeoTechEndgame.NULLBLADE.get());
        assertFalse(blade.getItem().canApplyAtEnchantingTable(blade, power));
    }
}
