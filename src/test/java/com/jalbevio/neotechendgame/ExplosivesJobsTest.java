package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import loader.Start;
import mekanism.api.radiation.IRadiationManager;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;
import org.junit.jupiter.api.Test;

class ExplosivesJobsTest {
    private static final AABB EVERYWHERE = new AABB(-2000, -100, -2000, 2000, 400, 2000);
    private static int worlds;

    // A mob that notes each hit it takes and whether the mod counted it as nuke shock at that moment.
    static final class Dummy extends Mob {
        static final EntityType<Dummy> TYPE = EntityType.Builder.<Dummy>of(Dummy::new, MobCategory.MISC).build("dummy");
        final List<Float> hits = new ArrayList<>();
        boolean nukeShock;

        Dummy(EntityType<Dummy> type, Level level) {
            super(type, level);
        }

        @Override
        public boolean hurt(DamageSource source, float amount) {
            hits.add(amount);
            nukeShock |= MIExplosiveRetune.isNukeShockDamage(this);
            return super.hurt(source, amount);
        }
    }

    private static BlockState mi(String path) {
        return BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", path)).defaultBlockState();
    }

    // A fresh server and a dimension of its own: the mod keeps its blast state per dimension, so nothing
    // another test left behind ticks here.
    private static ServerLevel world() {
        ServerPlayer first = Game.player();
        first.discard();
        return first.getServer().createLevel(ResourceKey.create(Registries.DIMENSION, new ResourceLocation("test", "explosives" + worlds++)));
    }

    // The last player joined is this process's client. Nuke tests park it far off, so that no client-side flash,
    // fireball or cloud outlives the test.
    private static ServerPlayer join(ServerLevel level, String name, double x, double y, double z) {
        ServerPlayer player = Start.join(level.getServer(), level, name);
        player.setPos(x, y, z);
        return player;
    }

    private static Dummy dummy(ServerLevel level, double x, double y, double z) {
        Dummy dummy = Dummy.TYPE.create(level);
        dummy.setPos(x, y, z);
        level.addFreshEntity(dummy);
        return dummy;
    }

    private static InteractionResult click(ServerPlayer player, BlockPos pos, ItemStack stack) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return player.gameMode.useItemOn(player, player.level(), stack, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
    }

    private static List<Component> belowName(ItemStack stack) {
        List<Component> lines = stack.getTooltipLines(null, TooltipFlag.NORMAL);
        return lines.subList(1, lines.size());
    }

    private static List<PrimedMiExplosiveEntity> primed(ServerLevel level, BlockPos pos) {
        return level.getEntitiesOfClass(PrimedMiExplosiveEntity.class, new AABB(pos));
    }

    private static List<CustomPacketPayload> payloads(ServerPlayer player) {
        return player.connection.sent.stream().filter(ClientboundCustomPayloadPacket.class::isInstance)
                .map(packet -> ((ClientboundCustomPayloadPacket) packet).payload()).toList();
    }

    private static MobEffectInstance effect(ServerPlayer player, MobEffect effect) {
        return player.getActiveEffects().stream().filter(instance -> instance.getEffect() == effect).findFirst().orElse(null);
    }

    // J1, J15, J5: lit with flint and steel, counted down once per game tick although both the player tick and the
    // level tick drive the mod, then the 34-radius blast and the 64-block shock that also throws items.
    @Test
    void flintAndSteelPrimesIndustrialTntThatDetonatesSixtyTicksLater() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 300.5, 64, 0.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, mi("industrial_tnt"), 3);
        ItemStack flint = new ItemStack(Items.FLINT_AND_STEEL);

        assertEquals(InteractionResult.SUCCESS, click(player, pos, flint));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(1, flint.getDamageValue());
        PrimedMiExplosiveEntity visual = primed(level, pos).get(0);
        assertEquals(60, visual.getFuse());
        assertEquals(mi("industrial_tnt"), visual.getBlockState());
        assertEquals(new Vec3(0.5, 64, 0.5), visual.position());
        assertEquals(SoundEvents.TNT_PRIMED, level.getPlayedSounds().get(0).sound());

        Dummy mob = dummy(level, 32.5, 64, 0.5);
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(1024.0);
        mob.setHealth(1024.0F);
        Game.tick(player, 59);
        assertEquals(List.of(), level.getExplosions());
        ItemEntity star = new ItemEntity(level, 10.5, 64.5, 0.5, new ItemStack(Items.NETHER_STAR));
        level.addFreshEntity(star);
        Game.tick(player, 1);

        // The primed visual only counts down; the one blast is the mod's.
        assertEquals(1, level.getExplosions().size());
        Explosion blast = level.getExplosions().get(0);
        assertEquals(new Vec3(0.5, 64.5, 0.5), blast.getPosition());
        assertEquals(34.0F, blast.radius());
        assertFalse(blast.fire());
        assertEquals(Explosion.BlockInteraction.DESTROY, blast.getBlockInteraction());
        // Second hit: 220 x (1 - 32/64) + 8, after the stand-in blast's own.
        assertEquals(117.99F, mob.hits.get(1), 0.01F);
        assertTrue(mob.getDeltaMovement().x > 9.4);
        assertTrue(star.getDeltaMovement().x > 13.5);
    }

    // A server that stops while a nuke is primed: the block is back, its lights are gone, and a new world with the
    // same dimension runs nothing that was left over.
    @Test
    void stoppingTheServerPutsPrimedBlocksBackAndLeavesNoWorkForTheNextWorld() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 300.5, 64, 0.5);
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos, mi("nuke"), 3);
        click(player, pos, new ItemStack(Items.FLINT_AND_STEEL));
        Game.tick(player, 8);
        assertTrue(level.getBlockState(pos.above(3)).is(Blocks.LIGHT));
        level.getServer().stopServer();
        assertEquals(mi("nuke"), level.getBlockState(pos));
        assertTrue(level.getBlockState(pos.above(3)).isAir());

        ServerLevel next = new MinecraftServer().createLevel(level.dimension());
        Game.tick(join(next, "Q", 300.5, 64, 0.5), 100);
        assertEquals(List.of(), next.getExplosions());
    }

    // J1 mistakes: no igniter, a fire charge, a creative player, and a block already scheduled.
    @Test
    void onlyIgnitersPrimeAndOnlySurvivalPlayersPayOnce() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 0.5, 64, 0.5);
        BlockPos stick = new BlockPos(0, 64, 0);
        BlockPos charge = new BlockPos(20, 64, 0);
        BlockPos creative = new BlockPos(40, 64, 0);
        for (BlockPos pos : List.of(stick, charge, creative)) {
            level.setBlock(pos, mi("nuke"), 3);
        }

        assertEquals(InteractionResult.PASS, click(player, stick, new ItemStack(Items.NETHER_STAR)));
        assertEquals(mi("nuke"), level.getBlockState(stick));

        ItemStack charges = new ItemStack(Items.FIRE_CHARGE, 3);
        click(player, charge, charges);
        assertEquals(2, charges.getCount());
        assertEquals(100, primed(level, charge).get(0).getFuse());

        // A fresh block where a blast is still scheduled: the click is eaten, nothing is primed or spent.
        level.setBlock(charge, mi("nuke"), 3);
        assertEquals(InteractionResult.SUCCESS, click(player, charge, charges));
        assertEquals(mi("nuke"), level.getBlockState(charge));
        assertEquals(2, charges.getCount());
        assertEquals(1, primed(level, charge).size());

        player.setGameMode(GameType.CREATIVE);
        click(player, creative, charges);
        assertTrue(level.getBlockState(creative).isAir());
        assertEquals(2, charges.getCount());
    }

    // J2: the per-tick poll of a tracked block, the block-state callback, placing a source, a notification near
    // a source two blocks away, which only a queued check sees, and a block placed by a block a source powers.
    @Test
    void redstoneNearIndustrialTntPrimesIt() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 0.5, 80, 0.5);
        BlockPos polled = new BlockPos(0, 64, 0);
        BlockPos callback = new BlockPos(20, 64, 0);
        BlockPos placed = new BlockPos(40, 64, 0);
        BlockPos notified = new BlockPos(60, 64, 0);
        for (BlockPos pos : List.of(polled, callback, placed, notified)) {
            level.setBlock(pos, mi("industrial_tnt"), 3);
        }
        Game.tick(player, 1);
        BlockState redstone = Blocks.REDSTONE_BLOCK.defaultBlockState();

        level.setBlock(polled.east(1), redstone, 2);
        assertEquals(mi("industrial_tnt"), level.getBlockState(polled));
        level.setBlock(callback.east(1), redstone, 3);
        assertTrue(level.getBlockState(callback).isAir());
        click(player, placed.offset(2, 1, 2), new ItemStack(Items.REDSTONE_BLOCK));
        assertTrue(level.getBlockState(placed).isAir());
        level.setBlock(notified.east(2), Blocks.REDSTONE_TORCH.defaultBlockState().setValue(BlockStateProperties.LIT, true), 2);
        Game.tick(player, 1);
        assertTrue(level.getBlockState(polled).isAir());
        assertEquals(60, primed(level, polled).get(0).getFuse());

        Game.tick(player, 2);
        assertEquals(mi("industrial_tnt"), level.getBlockState(notified));
        level.setBlock(notified.east(3), Blocks.DIRT.defaultBlockState(), 3);
        Game.tick(player, 1);
        assertTrue(level.getBlockState(notified).isAir());

        // The redstone block's signal reaches the dirt beside it, so the tnt placed on the dirt's other side primes at once.
        BlockPos powered = new BlockPos(80, 64, 0);
        level.setBlock(powered.east(1), Blocks.DIRT.defaultBlockState(), 3);
        level.setBlock(powered.east(2), redstone, 3);
        level.setBlock(powered, mi("industrial_tnt"), 3);
        assertTrue(level.getBlockState(powered).isAir());
    }

    // J3: any explosion keeps its hands off an MI explosive and primes it on a 12..27 tick chain fuse instead.
    @Test
    void explosionChainPrimesIndustrialTnt() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 300.5, 64, 0.5);
        BlockPos pos = new BlockPos(2, 64, 0);
        level.setBlock(pos, mi("industrial_tnt"), 3);

        Explosion explosion = level.explode(null, 0.5, 64.5, 0.5, 4.0F, false, Level.ExplosionInteraction.TNT);
        assertFalse(explosion.getToBlow().contains(pos));
        assertTrue(level.getBlockState(pos).isAir());
        assertEquals(List.of(), level.getEntitiesOfClass(ItemEntity.class, EVERYWHERE));
        int fuse = primed(level, pos).get(0).getFuse();
        assertTrue(fuse >= 12 && fuse <= 27, "fuse " + fuse);

        Game.tick(player, fuse - 1);
        assertEquals(1, level.getExplosions().size());
        Game.tick(player, 1);
        assertEquals(34.0F, level.getExplosions().get(1).radius());
    }

    // J4, J6, J8, J10, J11, J14: one nuke on dirt ground, from the armed light show through the detonation tick to
    // the first fallout and radiation pulses, with the staged crater and shockwave work running meanwhile.
    @Test
    void nukeDetonationAndItsAftermath() {
        ServerLevel level = world();
        level.setTerrain(pos -> (pos.getY() <= 63 ? Blocks.DIRT : Blocks.AIR).defaultBlockState());
        ServerPlayer creative = join(level, "Creative", 650.5, 64.5, 0.5);
        creative.setGameMode(GameType.CREATIVE);
        ServerPlayer far = join(level, "Far", 700.5, 64.5, 0.5);
        ServerPlayer a = join(level, "A", 600.5, 64.5, 0.5);
        join(level, "Away", 5000.5, 64, 0.5);
        Dummy b = dummy(level, 280.5, 64.5, 0.5);
        Dummy mob = dummy(level, 100.5, 64, 0.5);
        BlockPos p = new BlockPos(0, 64, 0);
        BlockPos bedrock = new BlockPos(3, 63, 0);
        BlockPos treeTop = new BlockPos(30, 174, 0);
        level.setBlock(p, mi("nuke"), 3);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        level.setBlock(treeTop, Blocks.OAK_LOG.defaultBlockState(), 3);
        ModList.get().setLoaded("mekanism", true);
        IRadiationManager.INSTANCE.enabled = true;
        IRadiationManager.INSTANCE.doses.clear();
        BlockState light = Blocks.LIGHT.defaultBlockState().setValue(BlockStateProperties.LEVEL, 15);

        click(a, p, new ItemStack(Items.FLINT_AND_STEEL));
        Game.tick(a, 4);
        for (BlockPos pos : List.of(p, p.above(3), p.above(7), p.offset(0, 2, -5), p.offset(0, 2, 5), p.offset(5, 2, 0), p.offset(-5, 2, 0))) {
            assertEquals(light, level.getBlockState(pos), pos.toString());
        }
        Game.tick(a, 95);
        assertEquals(List.of(), level.getExplosions());
        Game.tick(a, 1);

        assertEquals(List.of(new NukeFlashPayload(0.46875F, 140), new NukeSunPayload(0.5, 68.5, 0.5, 2400, 48.0F),
                new NukeCloudPayload(0.5, 64.5, 0.5, 6000, 360.0F, 340.0F)), payloads(a));
        assertEquals(20.0F, a.getHealth());
        assertEquals(List.of(3008.0F), b.hits);
        assertTrue(b.nukeShock);
        assertFalse(mob.isAlive());
        assertEquals(1, level.getExplosions().size());
        Explosion pulse = level.getExplosions().get(0);
        assertEquals(12.0F, pulse.radius());
        assertTrue(pulse.fire());
        assertEquals(Explosion.BlockInteraction.KEEP, pulse.getBlockInteraction());
        assertTrue(level.getPlayedSounds().stream().anyMatch(sound -> sound.sound() == SoundEvents.WARDEN_SONIC_BOOM
                && sound.volume() == 128.0F));
        // The core carve has begun; how deep it gets within its 18 ms depends on the machine.
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-1, 63, -1), new BlockPos(1, 63, 1))) {
            assertTrue(level.getBlockState(pos).isAir(), pos.toString());
        }

        ServerPlayer r = join(level, "R", 10.5, 60, 10.5);
        Game.tick(a, 21);
        assertEquals(1, effect(a, MobEffects.WEAKNESS).getAmplifier());
        assertEquals(0, effect(a, MobEffects.POISON).getAmplifier());
        assertEquals(240, effect(a, MobEffects.POISON).getDuration());
        assertEquals(1, effect(r, MobEffects.POISON).getAmplifier());
        assertEquals(null, effect(far, MobEffects.POISON));
        assertEquals(1, effect(far, MobEffects.WEAKNESS).getAmplifier());
        assertEquals(List.of(), List.copyOf(creative.getActiveEffects()));

        // Only doses from this test's dimension count: another test's zone may tick on this server's overworld.
        Supplier<List<IRadiationManager.Dose>> ours = () -> IRadiationManager.INSTANCE.doses.stream()
                .filter(dose -> dose.target() == r || dose.target() instanceof GlobalPos at && at.dimension() == level.dimension()).toList();
        Game.tick(a, 57);
        assertEquals(List.of(), ours.get());
        Game.tick(a, 1);
        List<IRadiationManager.Dose> doses = new ArrayList<>();
        for (int[] offset : new int[][] {{0, 0}, {12, 0}, {-12, 0}, {0, 12}, {0, -12}, {22, 22}, {22, -22}, {-22, 22}, {-22, -22}}) {
            doses.add(new IRadiationManager.Dose(GlobalPos.of(level.dimension(), p.offset(offset[0], 0, offset[1])), 0.004));
        }
        doses.add(new IRadiationManager.Dose(r, 0.006));
        assertEquals(doses, ours.get());
        IRadiationManager.INSTANCE.doses.clear();

        // Armed lights ran out 80 ticks after their last refresh; the fireball's stay. The queued crater went deeper
        // than the immediate core, and the shockwave felled a treetop the crater cannot reach.
        assertTrue(level.getBlockState(p.above(3)).isAir());
        assertEquals(light, level.getBlockState(p.above(10)));
        for (BlockPos pos : BlockPos.betweenClosed(new BlockPos(-10, 54, -10), new BlockPos(10, 63, 10))) {
            assertTrue(pos.equals(bedrock) || level.getBlockState(pos).isAir(), pos.toString());
        }
        assertTrue(level.getBlockState(new BlockPos(0, 44, 0)).isAir());
        assertEquals(Blocks.BEDROCK.defaultBlockState(), level.getBlockState(bedrock));
        assertFalse(level.getBlockState(treeTop).is(Blocks.OAK_LOG));
        assertFalse(MIExplosiveRetune.isNukeShockDamage(a));
    }

    // J7, J3: two nukes going off in one tick make one blast at their mean, with the shock radius grown by
    // 55 x sqrt(2), and each member's chain radius still primes nearby explosives.
    @Test
    void twoNukesInOneTickDetonateAsOneCluster() {
        ServerLevel level = world();
        ServerPlayer a = join(level, "A", 20.5, 64.5, 300.5);
        join(level, "Away", 5000.5, 64, 0.5);
        Dummy outside = dummy(level, 620.5, 64.5, 0.5);
        BlockPos first = new BlockPos(0, 64, 0);
        BlockPos second = new BlockPos(40, 64, 0);
        BlockPos tnt = new BlockPos(40, 72, 0);
        level.setBlock(first, mi("nuke"), 3);
        level.setBlock(second, mi("nuke"), 3);
        level.setBlock(tnt, mi("industrial_tnt"), 3);
        click(a, first, new ItemStack(Items.FLINT_AND_STEEL));
        click(a, second, new ItemStack(Items.FLINT_AND_STEEL));
        Game.tick(a, 100);

        assertEquals(1, payloads(a).stream().filter(NukeFlashPayload.class::isInstance).count());
        assertEquals(1, level.getExplosions().size());
        assertEquals(new Vec3(20.5, 64.5, 0.5), level.getExplosions().get(0).getPosition());
        // 600 blocks from the mean: beyond one nuke's 560, inside the cluster's 638.
        assertEquals(1, outside.hits.size());
        assertEquals(6000.0 * (1.0 - 600.0 / 638.0) + 8.0, outside.hits.get(0), 0.01);
        int fuse = primed(level, tnt).get(0).getFuse();
        assertTrue(fuse >= 12 && fuse <= 27, "fuse " + fuse);
    }

    // J9: the fireball scorch always boils off fluids inside its squashed ball (lava too, which as a block would
    // barely ever break), skips lights, and does nothing for a radius of 1 or no attempts.
    @Test
    void scorchBoilsFluidInsideItsBallOnly() {
        ServerLevel level = world();
        BlockState lava = Blocks.LAVA.defaultBlockState();
        Iterable<BlockPos> cube = BlockPos.betweenClosed(new BlockPos(-4, 60, -4), new BlockPos(4, 68, 4));
        for (BlockPos pos : cube) {
            level.setBlock(pos, lava, 2);
        }
        BlockPos middle = new BlockPos(0, 64, 0);
        level.setBlock(middle, Blocks.LIGHT.defaultBlockState(), 2);
        Vec3 center = new Vec3(0.5, 64.5, 0.5);
        assertEquals(0, MIExplosiveRetune.scorchFireballBlocks(level, center, 1.0, 4000, 0.22));
        assertEquals(0, MIExplosiveRetune.scorchFireballBlocks(level, center, 5.0, 0, 0.22));
        assertEquals(lava, level.getBlockState(middle.east(1)));

        // Each call stops at its 2 ms budget, so a slow machine needs a few calls to fill the ball.
        int changed = 0;
        for (int call = 0; call < 50; call++) {
            changed += MIExplosiveRetune.scorchFireballBlocks(level, center, 3.0, 4000, 0.22);
        }
        int air = 0;
        for (BlockPos pos : cube) {
            air += level.getBlockState(pos).isAir() ? 1 : 0;
            // Cells wholly inside the ball (y scaled by 1/0.82) are hit many times over.
            double x = Math.max(Math.abs(pos.getX() - 0.5), Math.abs(pos.getX() + 0.5));
            double y = Math.max(Math.abs(pos.getY() - 64.5), Math.abs(pos.getY() - 63.5)) / 0.82;
            double z = Math.max(Math.abs(pos.getZ() - 0.5), Math.abs(pos.getZ() + 0.5));
            if (x * x + y * y + z * z <= 9.0 && !pos.equals(middle)) {
                assertTrue(level.getBlockState(pos).isAir(), pos.toString());
            }
        }
        assertEquals(changed, air);
        assertEquals(Blocks.LIGHT.defaultBlockState(), level.getBlockState(middle));
        // (3, 3, 0) off the centre cell is 3.9 scaled blocks out at its nearest point.
        assertEquals(lava, level.getBlockState(middle.offset(3, 3, 0)));
    }

    // J12: a nuke-damage explosion over a singularity, a nether star and a stabilized matter core fuses one of each
    // into an Unstable Heart of a Star; a plain explosion, or a missing ingredient, fuses nothing.
    @Test
    void nukeBlastFusesStarIngredientsIntoUnstableHeart() {
        ServerLevel level = world();
        ServerPlayer player = join(level, "P", 300.5, 64, 0.5);
        ItemStack singularity = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("ftbneotech", "ultimate_singularity")));
        List<ItemEntity> plain = drop(level, 100, singularity, new ItemStack(Items.NETHER_STAR, 2),
                new ItemStack(NeoTechEndgame.STABILIZED_MATTER_CORE.get()));
        level.explode(null, 100.5, 64.5, 0.5, 6.0F, false, Level.ExplosionInteraction.NONE);
        List<ItemEntity> partial = drop(level, 200, singularity, new ItemStack(Items.NETHER_STAR, 2));
        MIExplosiveRetune.runNukeDamage(level, () -> level.explode(null, 200.5, 64.5, 0.5, 6.0F, false, Level.ExplosionInteraction.NONE));
        assertEquals(2, plain.get(1).getItem().getCount());
        assertEquals(1, plain.get(0).getItem().getCount());
        assertEquals(2, partial.get(1).getItem().getCount());

        List<ItemEntity> fused = drop(level, 0, singularity, new ItemStack(Items.NETHER_STAR, 2),
                new ItemStack(NeoTechEndgame.STABILIZED_MATTER_CORE.get()));
        MIExplosiveRetune.runNukeDamage(level, () -> level.explode(null, 0.5, 64.5, 0.5, 6.0F, false, Level.ExplosionInteraction.NONE));
        assertTrue(fused.get(0).isRemoved());
        assertTrue(fused.get(2).isRemoved());
        assertEquals(1, fused.get(1).getItem().getCount());

        Game.tick(player, 1);
        assertEquals(3, displays(level));
        Game.tick(player, 60);
        assertEquals(0, displays(level));
        Game.tick(player, 19);
        List<ItemEntity> hearts = level.getEntitiesOfClass(ItemEntity.class, EVERYWHERE,
                item -> item.getItem().is(NeoTechEndgame.UNSTABLE_HEART_OF_A_STAR.get()));
        assertEquals(1, hearts.size());
        Vec3 at = hearts.get(0).position();
        assertEquals(0.0, at.x, 1.0E-9);
        assertEquals(68.0, at.y, 1.0E-9);
        assertEquals(2.0 / 3.0, at.z, 1.0E-9);
    }

    // The ingredients around (x, 64, 0): at +2 x, at +2 z and at -2 x.
    private static List<ItemEntity> drop(ServerLevel level, int x, ItemStack... stacks) {
        int[][] offsets = {{2, 0}, {0, 2}, {-2, 0}};
        List<ItemEntity> items = new ArrayList<>();
        for (int i = 0; i < stacks.length; i++) {
            ItemEntity item = new ItemEntity(level, x + offsets[i][0], 64, offsets[i][1], stacks[i].copy());
            level.addFreshEntity(item);
            items.add(item);
        }
        return items;
    }

    private static long displays(ServerLevel level) {
        return level.getEntitiesOfClass(ItemEntity.class, EVERYWHERE, ItemEntity::isInvulnerable).size();
    }

    // J13: MI explosives carry their warning line; other items get none.
    @Test
    void miExplosiveTooltipsWarn() {
        Game.boot();
        List<Component> nuke = belowName(new ItemStack(mi("nuke").getBlock().asItem()));
        List<Component> tnt = belowName(new ItemStack(mi("industrial_tnt").getBlock().asItem()));
        List<Component> flint = belowName(new ItemStack(Items.FLINT_AND_STEEL));

        assertEquals(List.of(Component.translatable("tooltip.neotechendgame.mi_nuke.warning").withStyle(ChatFormatting.DARK_RED)), nuke);
        assertEquals(List.of(Component.translatable("tooltip.neotechendgame.mi_industrial_tnt.warning").withStyle(ChatFormatting.RED)), tnt);
        assertEquals(List.of(), flint);
    }

    // J14: nuke damage marks its whole dimension until the outermost call ends, even when the action throws.
    @Test
    void nukeDamageMarksTheDimensionUntilTheOuterCallEnds() {
        ServerLevel level = world();
        ServerPlayer inside = join(level, "In", 0.5, 64, 0.5);
        ServerPlayer elsewhere = Game.player();
        MIExplosiveRetune.runNukeDamage(level, () -> {
            MIExplosiveRetune.runNukeDamage(level, () -> assertTrue(MIExplosiveRetune.isNukeShockDamage(inside)));
            assertTrue(MIExplosiveRetune.isNukeShockDamage(inside));
            assertFalse(MIExplosiveRetune.isNukeShockDamage(elsewhere));
        });
        assertFalse(MIExplosiveRetune.isNukeShockDamage(inside));
        assertThrows(IllegalStateException.class, () -> MIExplosiveRetune.runNukeDamage(level, () -> {
            throw new IllegalStateException("boom");
        }));
        assertFalse(MIExplosiveRetune.isNukeShockDamage(inside));
    }
}
