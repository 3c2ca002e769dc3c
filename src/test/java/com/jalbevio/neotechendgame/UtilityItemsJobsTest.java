/*
 * Drives the mod's utility items (Phase Lance, Pocket Replicator, Portable Item Voider, Neutron
 * Star Wand, Paradox Quantum armour and Prismatic Swarm) through uses, menu clicks and ticks. It
 * checks NBT tags, stored energy, mob health and message keys. Helpers build charged stacks and
 * filled Modern Industrialization tanks, spawn grounded mobs with a set health at y 64, and read
 * the translation key and arguments of the player's newest message. shooter puts the player at the
 * origin facing +X, so mobs spawned at positive x stand in the line of fire. Timed armour effects
 * are stepped by setting tickCount just before a Game.tick call.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import aztech.modern_industrialization.inventory.ConfigurableFluidStack;
import aztech.modern_industrialization.items.ContainerItem;
import aztech.modern_industrialization.machines.blockentities.hatches.FluidHatch;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import mekanism.common.attachments.containers.ContainerType;
import net.neoforged.neoforge.fluids.FluidStack;
import org.junit.jupiter.api.Test;

class UtilityItemsJobsTest {
    /**
     * Fluid id of UU matter, used to fill the Mekanism tank and the fluid hatch directly.
     */
    static final ResourceLocation UU = new ResourceLocation("modern_industrialization", "uu_matter");
    // MI's steel tank, filled with an amount of one of MI's fluids.
    @SuppressWarnings("unchecked")
    static ItemStack tank(String fluid, long amount) {
        // The cast is unchecked because ContainerItem is generic. The fluid type is set first,
        // then the amount.
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("modern_industrialization", "steel_tank")));
        ContainerItem<FluidVariant> tank = (ContainerItem<FluidVariant>) stack.getItem();
        tank.setResource(stack, FluidVariant.of(BuiltInRegistries.FLUID.get(new ResourceLocation("modern_industrialization", fluid))));
        tank.setAmount(stack, amount);
        return stack;
    }

    @SuppressWarnings("unchecked")
    static long tankAmount(ItemStack stack) {
        // Reads the amount left in a tank built by tank, after a replicator has drained it.
        return ((ContainerItem<FluidVariant>) stack.getItem()).getAmount(stack);
    }

    static ItemStack uuBucket() {
        return new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("modern_industrialization", "uu_matter_bucket")));
    }

    static ItemStack charged(Item item, long energy) {
        // Stores energy on a new stack without putting it anywhere; tests hold or equip it
        // themselves.
        ItemStack stack = new ItemStack(item);
        EndgameEnergy.setStored(stack, energy);
        return stack;
    }

    static ItemStack hold(ServerPlayer p, ItemStack stack) {
        p.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    static void use(ServerPlayer p) {
        p.gameMode.useItem(p, p.level(), p.getMainHandItem(), InteractionHand.MAIN_HAND);
    }

    static TranslatableContents bar(ServerPlayer p) {
        // Casts the newest message to translatable contents, so tests check keys and arguments
        // rather than rendered text. A literal message would throw ClassCastException here.
        return (TranslatableContents) p.messages.get(p.messages.size() - 1).message().getContents();
    }

    static String arg(ServerPlayer p, int index) {
        // Component arguments are rendered to text and anything else goes through String.valueOf.
        // A preformatted number therefore compares as a plain string.
        Object arg = bar(p).getArgs()[index];
        return arg instanceof Component component ? component.getString() : String.valueOf(arg);
    }

    static String argKey(ServerPlayer p) {
        // The first argument must itself be a translatable component, such as the mode name inside
        // a mode message.
        return ((TranslatableContents) ((Component) bar(p).getArgs()[0]).getContents()).getKey();
    }

    // A player at (0.5, 64, 0.5) looking along +X.
    static ServerPlayer shooter() {
        ServerPlayer p = Game.player();
        p.setPos(0.5, 64, 0.5);
        // In Minecraft a yaw of 0 faces +Z and -90 faces +X.
        p.setYRot(-90);
        return p;
    }

    static <T extends Mob> T mob(ServerPlayer p, EntityType<T> type, double x, double z, double health) {
        T mob = type.create(p.level());
        // Max health is raised before setHealth so the value is not clipped to the type's default
        // maximum.
        mob.getAttribute(Attributes.MAX_HEALTH).setBaseValue(health);
        mob.setHealth((float) health);
        mob.setPos(x, 64, z);
        mob.setOnGround(true);
        p.level().addFreshEntity(mob);
        return mob;
    }

    static int matter(ItemStack replicator) {
        return PocketReplicatorItem.getMatter(replicator);
    }

    /**
     * Each sneak-use steps PhaseMode 0 → 1 → 2 and back to 0, with mode 1 named by the rift key.
     * Returning to 0 removes the whole tag. A stored 9 becomes 1 after one use. The lance starts
     * with no energy and ends with 0.
     */
    @Test
    void phaseLanceSneakUseCyclesModeInTheTag() {
        ServerPlayer p = Game.player();
        ItemStack lance = hold(p, new ItemStack(NeoTechEndgame.PHASE_LANCE.get()));
        p.setShiftKeyDown(true);
        use(p);
        assertEquals(1, lance.getTag().getInt("PhaseMode"));
        assertEquals("message.neotechendgame.phase_lance.mode", bar(p).getKey());
        assertEquals("tooltip.neotechendgame.phase_lance.mode.rift", argKey(p));
        use(p);
        assertEquals(2, lance.getTag().getInt("PhaseMode"));
        use(p);
        assertNull(lance.getTag());
        lance.getOrCreateTag().putInt("PhaseMode", 9);
        use(p);
        assertEquals(1, lance.getTag().getInt("PhaseMode"));
        assertEquals(0L, EndgameEnergy.getStored(lance));
    }

    /**
     * The focus shot deals 96 (200 → 104), sets the target's x velocity to 1.5 and costs 1,500,000
     * (2,000,000 → 500,000). With 500,000 left, the warning carries that 1,500,000 cost, compared
     * here as %,d in the default locale.
     */
    @Test
    void phaseLanceFocusShotHitsTheFirstTargetUnlessAWallStandsBetween() {
        ServerPlayer p = shooter();
        ItemStack lance = hold(p, charged(NeoTechEndgame.PHASE_LANCE.get(), 2_000_000));
        Zombie target = mob(p, EntityType.ZOMBIE, 6.5, 0.5, 200);
        use(p);
        assertEquals(104.0F, target.getHealth(), 1.0E-3);
        assertEquals(1.5, target.getDeltaMovement().x, 1.0E-6);
        assertEquals(500_000L, EndgameEnergy.getStored(lance));

        use(p);
        assertEquals("message.neotechendgame.energy.low", bar(p).getKey());
        assertEquals(String.format("%,d", 1_500_000), arg(p, 0));
        assertEquals(500_000L, EndgameEnergy.getStored(lance));

        EndgameEnergy.setStored(lance, 2_000_000);
        // Invulnerability frames are cleared so a second hit could land. The health staying at 104
        // then shows the dirt at (4, 65, 0) stopped the shot, while the 1,500,000 is still
        // charged.
        target.invulnerableTime = 0;
        p.level().setBlock(new BlockPos(4, 65, 0), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        use(p);
        assertEquals(104.0F, target.getHealth(), 1.0E-3);
        assertEquals(500_000L, EndgameEnergy.getStored(lance));
    }

    /**
     * Fourteen zombies stand at x 3.5 to 16.5. The twelve nearest each lose 54 (200 → 146) and the
     * last two keep 200. The nearest gains negative x velocity, toward the shooter.
     */
    @Test
    void phaseLanceRiftShotStrikesTheTwelveNearest() {
        ServerPlayer p = shooter();
        ItemStack lance = hold(p, charged(NeoTechEndgame.PHASE_LANCE.get(), 2_000_000));
        lance.getOrCreateTag().putInt("PhaseMode", 1);
        List<Zombie> line = new ArrayList<>();
        for (int x = 3; x < 17; x++) {
            line.add(mob(p, EntityType.ZOMBIE, x + 0.5, 0.5, 200));
        }
        use(p);
        for (int i = 0; i < line.size(); i++) {
            assertEquals(i < 12 ? 146.0F : 200.0F, line.get(i).getHealth(), 1.0E-3, "mob " + i);
        }
        assertTrue(line.get(0).getDeltaMovement().x < 0, "pulled toward the shooter");
    }

    /**
     * The zombie stands 7.5 blocks off the beam at (50.5, 8.0). A damage-event listener records
     * only that zombie's hits, and it is unregistered in finally so later tests do not see it.
     */
    @Test
    void phaseLanceNovaShotLocksOntoANearbyMobOffTheBeam() {
        ServerPlayer p = shooter();
        hold(p, charged(NeoTechEndgame.PHASE_LANCE.get(), 2_000_000)).getOrCreateTag().putInt("PhaseMode", 2);
        Zombie mob = mob(p, EntityType.ZOMBIE, 50.5, 8.0, 200);
        List<Float> hits = new ArrayList<>();
        java.util.function.Consumer<LivingDamageEvent> record = event -> {
            if (event.getEntity() == mob) {
                hits.add(event.getAmount());
            }
        };
        NeoForge.EVENT_BUS.addListener(LivingDamageEvent.class, record);
        try {
            use(p);
        } finally {
            NeoForge.EVENT_BUS.unregister(record);
        }
        // Worked example: 7.2 / 8.75 = 0.8229, and × 0.55 = 0.4526, so falloff = 0.5474. The first
        // hit is 78 × 0.5474 = 42.70, and the second is 35% of that, 14.94.
        float falloff = 1.0F - (float) (7.2 / 8.75) * 0.55F;
        assertEquals(78.0F * falloff, hits.get(0), 1.0E-3);
        assertEquals(78.0F * falloff * 0.35F, hits.get(1), 1.0E-3);
        var blast = p.level().getExplosions().get(0);
        // The blast sits on the beam at the zombie's x and the shooter's eye height, 64 + 1.62 =
        // 65.62, not at the zombie itself.
        assertEquals(0.0, new Vec3(50.5, 65.62, 0.5).distanceTo(blast.getPosition()), 1.0E-4);
    }

    /**
     * One UU bucket gives 1000 matter and leaves an empty bucket. A 300,000 tank fills the
     * replicator from 1000 to its 256,000 cap, taking 255,000 and leaving 45,000.
     */
    @Test
    void replicatorLoadsUuMatterFromTheOtherHand() {
        ServerPlayer p = Game.player();
        ItemStack replicator = hold(p, new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get()));
        p.setItemInHand(InteractionHand.OFF_HAND, uuBucket());
        use(p);
        assertEquals(1000, matter(replicator));
        assertSame(Items.BUCKET, p.getOffhandItem().getItem());
        assertEquals("message.neotechendgame.pocket_replicator.loaded", bar(p).getKey());

        p.setItemInHand(InteractionHand.OFF_HAND, tank("uu_matter", 300_000));
        use(p);
        assertEquals(256_000, matter(replicator));
        assertEquals(45_000L, tankAmount(p.getOffhandItem()));

        // Mekanism's fluid tank: what fits of its UU matter.
        PocketReplicatorItem.setMatter(replicator, 250_000);
        ItemStack mekanism = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("mekanism", "basic_fluid_tank")));
        ContainerType.FLUID.getAttachmentContainersIfPresent(mekanism).get(0).setStack(new FluidStack(BuiltInRegistries.FLUID.get(UU), 10_000));
        p.setItemInHand(InteractionHand.OFF_HAND, mekanism);
        use(p);
        assertEquals(256_000, matter(replicator));
        assertEquals(4000, ContainerType.FLUID.getAttachmentContainersIfPresent(p.getOffhandItem()).get(0).getFluid().getAmount());

        // Stacked buckets or another fluid load nothing: a plain use falls through to the menu.
        PocketReplicatorItem.setMatter(replicator, 0);
        ItemStack two = uuBucket();
        two.setCount(2);
        p.setItemInHand(InteractionHand.OFF_HAND, two);
        use(p);
        p.setItemInHand(InteractionHand.OFF_HAND, tank("cryofluid", 5000));
        use(p);
        assertEquals(0, matter(replicator));
        assertEquals(5000L, tankAmount(p.getOffhandItem()));
        assertInstanceOf(PocketReplicatorMenu.class, p.containerMenu);
    }

    /**
     * Clicking the hatch drains all 2000 mB of UU from the hatch's fluid stack at index 1 and
     * returns CONSUME. A full replicator, or a hatch holding cryofluid, returns PASS and leaves
     * the hatch's 5000 in place.
     */
    @Test
    void replicatorDrainsUuMatterFromAClickedTank() {
        ServerPlayer p = Game.player();
        ItemStack replicator = hold(p, new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get()));
        BlockPos at = new BlockPos(1, 64, 0);
        p.level().setBlock(at, BuiltInRegistries.BLOCK.get(new ResourceLocation("modern_industrialization", "highly_advanced_fluid_input_hatch"))
                .defaultBlockState(), Block.UPDATE_ALL);
        ConfigurableFluidStack contents = ((FluidHatch) p.level().getBlockEntity(at)).getInventory().getFluidStacks().get(1);
        contents.setKey(FluidVariant.of(BuiltInRegistries.FLUID.get(UU)));
        contents.increment(2000);
        BlockHitResult click = new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false);
        assertEquals(InteractionResult.CONSUME, p.gameMode.useItemOn(p, p.level(), replicator, InteractionHand.MAIN_HAND, click));
        assertEquals(2000, matter(replicator));
        assertEquals(0L, contents.getAmount());

        contents.setKey(FluidVariant.of(BuiltInRegistries.FLUID.get(UU)));
        contents.increment(5000);
        PocketReplicatorItem.setMatter(replicator, PocketReplicatorItem.MATTER_CAPACITY);
        assertEquals(InteractionResult.PASS, p.gameMode.useItemOn(p, p.level(), replicator, InteractionHand.MAIN_HAND, click));
        // Only the fluid key changes here, so the 5000 added above now counts as cryofluid.
        contents.setKey(FluidVariant.of(BuiltInRegistries.FLUID.get(new ResourceLocation("modern_industrialization", "cryofluid"))));
        PocketReplicatorItem.setMatter(replicator, 0);
        assertEquals(InteractionResult.PASS, p.gameMode.useItemOn(p, p.level(), replicator, InteractionHand.MAIN_HAND, click));
        assertEquals(5000L, contents.getAmount());
    }

    /**
     * Sneak-use imprints the off-hand item's registry id, and an empty off hand imprints
     * minecraft:air. A renamed stack, a damaged tool and another replicator are each refused, and
     * the nether star imprint stays.
     */
    @Test
    void replicatorSneakUseImprintsTheOtherHandOrRejectsIt() {
        ServerPlayer p = Game.player();
        ItemStack replicator = hold(p, new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get()));
        p.setShiftKeyDown(true);
        use(p);
        assertEquals("minecraft:air", replicator.getTag().getString("ReplicatedItem"));
        p.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.NETHER_STAR));
        use(p);
        assertEquals("minecraft:nether_star", replicator.getTag().getString("ReplicatedItem"));
        assertEquals("message.neotechendgame.pocket_replicator.imprinted", bar(p).getKey());

        ItemStack named = new ItemStack(Items.FIRE_CHARGE).setHoverName(Component.literal("x"));
        ItemStack worn = new ItemStack(Items.FLINT_AND_STEEL);
        worn.setDamageValue(3);
        for (ItemStack refused : List.of(named, worn, new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get()))) {
            p.setItemInHand(InteractionHand.OFF_HAND, refused);
            use(p);
            assertEquals("message.neotechendgame.pocket_replicator.rejected", bar(p).getKey());
            assertEquals("minecraft:nether_star", replicator.getTag().getString("ReplicatedItem"));
        }
    }

    /**
     * The menu has one fuel slot at index 0 plus 36 player slots, 37 in all. Quick-moving the
     * nether star from slot 1 leaves slot 0 empty. A UU bucket put in slot 0 loads 1000 matter at
     * once and leaves the empty bucket there, and the client copy sees the matter after a tick.
     * Closing returns the bucket to inventory slot 1. A reopened menu stops being valid once the
     * held replicator is swapped for an equal copy, so validity follows the original stack, not
     * its contents.
     */
    @Test
    void replicatorMenuTakesFuelInItsSlotAndGivesTheContainerBackOnClose() {
        ServerPlayer p = Game.player();
        ItemStack replicator = hold(p, new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get()));
        p.getInventory().items.set(9, new ItemStack(Items.NETHER_STAR));
        use(p);
        PocketReplicatorMenu menu = (PocketReplicatorMenu) p.containerMenu;
        assertEquals(37, menu.slots.size());
        assertEquals(80, menu.getSlot(0).x);
        assertEquals(170, menu.getSlot(28).y);

        menu.quickMoveStack(p, 1);
        assertTrue(menu.getSlot(0).getItem().isEmpty(), "a star is no fuel container");
        menu.getSlot(0).set(uuBucket());
        assertEquals(1000, matter(replicator));
        assertSame(Items.BUCKET, menu.getSlot(0).getItem().getItem());
        Game.tick(p, 1);
        assertEquals(1000, ((PocketReplicatorMenu) p.clientMenu).matter());

        p.closeContainer();
        assertSame(Items.BUCKET, p.getInventory().items.get(1).getItem());
        use(p);
        p.setItemInHand(InteractionHand.MAIN_HAND, replicator.copy());
        assertFalse(p.containerMenu.stillValid(p));
    }

    /**
     * Button 0 checks in order. No imprint, or an unknown item id, gives no_target. Zero matter
     * gives no_matter. 100,000 energy against the 250,000 a copy needs gives energy.low without
     * taking matter. Button 1 is not handled and returns false.
     */
    @Test
    void replicatorButtonRefusesWithoutTargetMatterOrEnergy() {
        ServerPlayer p = Game.player();
        ItemStack replicator = hold(p, charged(NeoTechEndgame.POCKET_REPLICATOR.get(), 100_000));
        use(p);
        AbstractContainerMenu menu = p.containerMenu;
        assertTrue(menu.clickMenuButton(p, 0));
        assertEquals("message.neotechendgame.pocket_replicator.no_target", bar(p).getKey());
        replicator.getOrCreateTag().putString("ReplicatedItem", "neotechendgame:no_such_item");
        menu.clickMenuButton(p, 0);
        assertEquals("message.neotechendgame.pocket_replicator.no_target", bar(p).getKey());
        replicator.getOrCreateTag().putString("ReplicatedItem", "minecraft:nether_star");
        menu.clickMenuButton(p, 0);
        assertEquals("message.neotechendgame.pocket_replicator.no_matter", bar(p).getKey());
        PocketReplicatorItem.setMatter(replicator, 1000);
        menu.clickMenuButton(p, 0);
        assertEquals("message.neotechendgame.energy.low", bar(p).getKey());
        assertEquals(String.format("%,d", 250_000), arg(p, 0));
        assertEquals(1000, matter(replicator));
        assertFalse(menu.clickMenuButton(p, 1));

        // A full inventory: the copy is dropped at the player.
        EndgameEnergy.setStored(replicator, 1_000_000);
        // Fills every main inventory slot except the selected one, which holds the replicator,
        // with full stacks so the copy has nowhere to go.
        for (int slot = 0; slot < 36; slot++) {
            if (slot != p.getInventory().selected) {
                p.getInventory().items.set(slot, new ItemStack(Items.FIRE_CHARGE, 64));
            }
        }
        menu.clickMenuButton(p, 0);
        // The nether star copy takes 100 matter, 1000 → 900.
        assertEquals(900, matter(replicator));
        assertTrue(p.level().getAllEntities().stream().anyMatch(e -> e instanceof ItemEntity item && item.getItem().is(Items.NETHER_STAR)));
    }

    /**
     * In nova mode (2), the lance's third tooltip line is the nova stats line, out of six lines.
     * The replicator's second line reads Nothing imprinted until a tag exists. With minecraft:air
     * and 1200 matter it shows the item name and 1200 / 256000 mB without digit grouping, and the
     * imprint makes the item glint. A null level is passed, so appendHoverText must work without
     * one.
     */
    @Test
    void tooltipsFollowTheLanceModeAndTheReplicatorImprint() {
        ItemStack lance = new ItemStack(NeoTechEndgame.PHASE_LANCE.get());
        lance.getOrCreateTag().putInt("PhaseMode", 2);
        List<Component> lines = new ArrayList<>();
        lance.getItem().appendHoverText(lance, null, lines, TooltipFlag.NORMAL);
        assertEquals("tooltip.neotechendgame.phase_lance.nova.stats", ((TranslatableContents) lines.get(2).getContents()).getKey());
        assertEquals(6, lines.size());

        ItemStack replicator = new ItemStack(NeoTechEndgame.POCKET_REPLICATOR.get());
        lines.clear();
        replicator.getItem().appendHoverText(replicator, null, lines, TooltipFlag.NORMAL);
        assertEquals("Nothing imprinted", lines.get(1).getString());
        replicator.getOrCreateTag().putString("ReplicatedItem", "minecraft:air");
        PocketReplicatorItem.setMatter(replicator, 1200);
        lines.clear();
        replicator.getItem().appendHoverText(replicator, null, lines, TooltipFlag.NORMAL);
        assertEquals("Imprint: Air", lines.get(1).getString());
        assertEquals("UU Matter: 1200 / 256000 mB", lines.get(2).getString());
        assertTrue(replicator.getItem().isFoil(replicator));
    }

    /**
     * The voider menu has 101 slots: 64 filters at 0 to 63, slot 64, then 36 inventory slots from
     * 65. For the voider, slot 64 is parked off screen at x = -1000 and there is no mining toggle.
     * Button 0 toggles VoidAllIncoming, and turning it off removes the tag; button 1 is refused.
     * The wand opens the same menu on sneak-use with slot 64 at x = 143, and its button 1 stores
     * MiningDisabled.
     */
    @Test
    void voiderAndWandOpenTheFilterMenuAndToggleTheirFlags() {
        ServerPlayer p = Game.player();
        ItemStack voider = hold(p, new ItemStack(NeoTechEndgame.PORTABLE_ITEM_VOIDER.get()));
        use(p);
        PortableItemVoiderMenu menu = (PortableItemVoiderMenu) p.containerMenu;
        PortableItemVoiderMenu client = (PortableItemVoiderMenu) p.clientMenu;
        assertEquals(101, menu.slots.size());
        assertEquals(-1000, menu.getSlot(64).x);
        assertFalse(client.supportsMiningToggle());
        assertTrue(menu.clickMenuButton(p, 0));
        assertTrue(voider.getTag().getBoolean("VoidAllIncoming"));
        assertTrue(client.voidAllEnabled());
        assertFalse(menu.clickMenuButton(p, 1));
        menu.clickMenuButton(p, 0);
        assertNull(voider.getTag());

        ItemStack wand = hold(p, new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get()));
        p.setShiftKeyDown(true);
        use(p);
        client = (PortableItemVoiderMenu) p.clientMenu;
        assertTrue(client.miningEnabled());
        assertEquals(143, p.containerMenu.getSlot(64).x);
        assertTrue(p.containerMenu.clickMenuButton(p, 1));
        assertTrue(wand.getTag().getBoolean("MiningDisabled"));
        assertFalse(client.miningEnabled());
    }

    /**
     * Filter slots are ghosts. A PICKUP with 64 fire charges copies a single fire charge into
     * filter 3, and the carried stack stays at 64. VoidFilters then holds 64 compound entries (NBT
     * type 10), only one of them filled.
     */
    @Test
    void voiderFilterSlotsCopyTheCarriedStackWithoutTakingIt() {
        ServerPlayer p = Game.player();
        ItemStack voider = hold(p, new ItemStack(NeoTechEndgame.PORTABLE_ITEM_VOIDER.get()));
        use(p);
        AbstractContainerMenu menu = p.containerMenu;
        menu.setCarried(new ItemStack(Items.FIRE_CHARGE, 64));
        menu.clicked(3, 0, ClickType.PICKUP, p);
        assertTrue(ItemStack.matches(new ItemStack(Items.FIRE_CHARGE), PortableItemVoiderItem.getFilter(voider, 3)));
        assertEquals(64, menu.getCarried().getCount());
        assertEquals(64, voider.getTag().getList("VoidFilters", 10).size());
        menu.setCarried(ItemStack.EMPTY);
        // A right click with nothing carried clears the filter.
        menu.clicked(3, 1, ClickType.PICKUP, p);
        assertTrue(PortableItemVoiderItem.getFilter(voider, 3).isEmpty());

        // Shift-click from the inventory (slot 65 is inventory slot 9) fills the first blank filter.
        p.getInventory().items.set(9, new ItemStack(Items.NETHER_STAR, 5));
        menu.quickMoveStack(p, 65);
        assertTrue(PortableItemVoiderItem.getFilter(voider, 0).is(Items.NETHER_STAR));
        // The shift-click copies too, so all 5 stars stay in inventory slot 9.
        assertEquals(5, p.getInventory().items.get(9).getCount());
        p.closeContainer();
        // With all 64 filters set, a shift-click has no blank to fill and changes nothing.
        PortableItemVoiderItem.setFilters(voider, java.util.Collections.nCopies(64, new ItemStack(Items.FIRE_CHARGE)));
        use(p);
        p.containerMenu.quickMoveStack(p, 65);
        assertTrue(PortableItemVoiderItem.getFilters(voider).stream().allMatch(filter -> filter.is(Items.FIRE_CHARGE)));
    }

    /**
     * Slot 64 on the wand accepts only AE2's entangled singularity, so a nether star leaves no
     * tag. The stored link is the full item compound: id, a Count of 1 and the singularity's own
     * tag, here freq 42. Another click on slot 64 takes the link out and removes the tag.
     */
    @Test
    void wandMeLinkSlotStoresOnlyAnEntangledSingularity() {
        ServerPlayer p = Game.player();
        ItemStack wand = hold(p, new ItemStack(NeoTechEndgame.NEUTRON_STAR_WAND.get()));
        p.setShiftKeyDown(true);
        use(p);
        AbstractContainerMenu menu = p.containerMenu;
        menu.setCarried(new ItemStack(Items.NETHER_STAR));
        menu.clicked(64, 0, ClickType.PICKUP, p);
        assertNull(wand.getTag());
        ItemStack singularity = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("ae2", "quantum_entangled_singularity")));
        singularity.getOrCreateTag().putLong("freq", 42L);
        menu.setCarried(singularity);
        menu.clicked(64, 0, ClickType.PICKUP, p);
        CompoundTag link = wand.getTag().getCompound("MeEntangledSingularity");
        assertEquals("ae2:quantum_entangled_singularity", link.getString("id"));
        assertEquals(1, link.getByte("Count"));
        assertEquals(42L, link.getCompound("tag").getLong("freq"));
        menu.clicked(64, 0, ClickType.PICKUP, p);
        assertNull(wand.getTag());

        // A shift-click on a pair (slot 65 is inventory slot 9) links one; the other stays and becomes no filter.
        singularity.setCount(2);
        p.getInventory().items.set(9, singularity);
        menu.clicked(65, 0, ClickType.QUICK_MOVE, p);
        assertEquals(1, wand.getTag().getCompound("MeEntangledSingularity").getByte("Count"));
        assertEquals(1, p.getInventory().items.get(9).getCount());
        assertTrue(PortableItemVoiderItem.getFilter(wand, 0).isEmpty());
    }

    /**
     * The voider acts from inventory slot 5, not the hand. Voiding the 64 matching fire charges
     * costs 12,000 (100,000 → 88,000), and nothing reaches slot 0.
     */
    @Test
    void voiderInTheInventoryDestroysMatchingPickupsForEnergy() {
        ServerPlayer p = Game.player();
        ItemStack voider = charged(NeoTechEndgame.PORTABLE_ITEM_VOIDER.get(), 100_000);
        PortableItemVoiderItem.setFilters(voider, List.of(new ItemStack(Items.FIRE_CHARGE)));
        p.getInventory().items.set(5, voider);
        ItemEntity drop = new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), new ItemStack(Items.FIRE_CHARGE, 64));
        p.level().addFreshEntity(drop);
        Game.tick(p, 1);
        assertTrue(drop.isRemoved());
        assertEquals(88_000L, EndgameEnergy.getStored(voider));
        assertTrue(p.getInventory().items.get(0).isEmpty());

        // An unfiltered item costs nothing; a filtered one without the energy is picked up as usual.
        p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), new ItemStack(Items.NETHER_STAR)));
        Game.tick(p, 1);
        assertTrue(p.getInventory().items.get(0).is(Items.NETHER_STAR));
        assertEquals(88_000L, EndgameEnergy.getStored(voider));
        // 5000 is below the 12,000 the same stack cost above. The fire charges are therefore
        // picked up into slot 1, and no energy is taken.
        EndgameEnergy.setStored(voider, 5000);
        p.level().addFreshEntity(new ItemEntity(p.level(), p.getX(), p.getY(), p.getZ(), new ItemStack(Items.FIRE_CHARGE, 64)));
        Game.tick(p, 1);
        assertEquals(64, p.getInventory().items.get(1).getCount());
        assertEquals(5000L, EndgameEnergy.getStored(voider));
    }

    /**
     * Four pieces lift max health to 32, 12 above the player's base of 20, and the boots multiply
     * movement speed by 1.45. Removing the boots drops health to 29, so they supply 3 of the 12,
     * and restores the original speed. A tick is needed after each change before the values apply.
     */
    @Test
    void paradoxPiecesAddHealthAndTheBootsSpeedWhenWorn() {
        ServerPlayer p = Game.player();
        double speed = p.getAttributeValue(Attributes.MOVEMENT_SPEED);
        p.setItemSlot(EquipmentSlot.HEAD, new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get()));
        p.setItemSlot(EquipmentSlot.CHEST, new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get()));
        p.setItemSlot(EquipmentSlot.LEGS, new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get()));
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_BOOTS.get()));
        Game.tick(p, 1);
        assertEquals(32.0F, p.getMaxHealth());
        assertEquals(speed * 1.45, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
        p.setItemSlot(EquipmentSlot.FEET, ItemStack.EMPTY);
        Game.tick(p, 1);
        assertEquals(29.0F, p.getMaxHealth());
        assertEquals(speed, p.getAttributeValue(Attributes.MOVEMENT_SPEED), 1.0E-9);
    }

    /**
     * tickCount is set just below a multiple of 20 before each tick. At 20,000 the helmet grants
     * no water breathing and is not charged, while the uncharged boots still give jump boost
     * amplifier 4. At 100,000 the helmet grants water breathing and night vision for 26,000
     * (100,000 → 74,000). Sneak-use with the helmet in hand turns night vision off and removes the
     * effect at once.
     */
    @Test
    void paradoxHelmetAndBootsGrantEffectsEveryTwentyTicks() {
        ServerPlayer p = Game.player();
        ItemStack helmet = charged(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get(), 20_000);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.setItemSlot(EquipmentSlot.FEET, new ItemStack(NeoTechEndgame.PARADOX_QUANTUM_BOOTS.get()));
        p.tickCount = 19;
        Game.tick(p, 1);
        assertFalse(p.hasEffect(MobEffects.WATER_BREATHING));
        assertEquals(20_000L, EndgameEnergy.getStored(helmet));
        assertEquals(4, p.getActiveEffects().stream().filter(e -> e.getEffect() == MobEffects.JUMP).findFirst().orElseThrow().getAmplifier());

        EndgameEnergy.setStored(helmet, 100_000);
        p.tickCount = 39;
        Game.tick(p, 1);
        assertTrue(p.hasEffect(MobEffects.WATER_BREATHING));
        assertTrue(p.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals(74_000L, EndgameEnergy.getStored(helmet));

        p.setItemInHand(InteractionHand.MAIN_HAND, helmet);
        p.setShiftKeyDown(true);
        use(p);
        assertFalse(p.hasEffect(MobEffects.NIGHT_VISION));
        assertEquals("message.neotechendgame.paradox_quantum.night_vision_disabled", bar(p).getKey());
    }

    /**
     * Poison, weakness and 5 seconds of fire are all cleared in one tick for 120,000 (200,000 →
     * 80,000). The following tick finds nothing to clear and charges nothing.
     */
    @Test
    void paradoxHelmetFirewallClearsHarmfulEffectsAndFire() {
        ServerPlayer p = Game.player();
        ItemStack helmet = charged(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get(), 200_000);
        p.setItemSlot(EquipmentSlot.HEAD, helmet);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 200, 0, false, true));
        p.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 200, 0, false, true));
        p.setSecondsOnFire(5);
        p.tickCount = 6;
        Game.tick(p, 1);
        assertTrue(p.getActiveEffects().isEmpty());
        assertFalse(p.isOnFire());
        assertEquals(80_000L, EndgameEnergy.getStored(helmet));
        Game.tick(p, 1);
        assertEquals(80_000L, EndgameEnergy.getStored(helmet));
    }

    /**
     * 5000 is not enough to grant flight. At 100,000 flight is granted with flying speed 0.145,
     * and nothing is charged while the player is not flying. One tick of flying costs 9000
     * (100,000 → 91,000). Sneak-use with the chestplate in hand returns the speed to the default
     * 0.05 on the next tick. Taking the chestplate off removes both mayfly and flying and deletes
     * the NeoTechEndgameParadoxFlight persistent flag.
     */
    @Test
    void paradoxChestplateGrantsPaidFlightAndTakesItBack() {
        ServerPlayer p = Game.player();
        ItemStack chest = charged(NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get(), 5000);
        p.setItemSlot(EquipmentSlot.CHEST, chest);
        Game.tick(p, 1);
        assertFalse(p.getAbilities().mayfly);

        EndgameEnergy.setStored(chest, 100_000);
        Game.tick(p, 1);
        assertTrue(p.getAbilities().mayfly);
        assertEquals(0.145F, p.getAbilities().getFlyingSpeed());
        assertEquals(100_000L, EndgameEnergy.getStored(chest));
        p.getAbilities().flying = true;
        Game.tick(p, 1);
        assertEquals(91_000L, EndgameEnergy.getStored(chest));

        p.setItemInHand(InteractionHand.MAIN_HAND, chest);
        p.setShiftKeyDown(true);
        use(p);
        Game.tick(p, 1);
        assertEquals(0.05F, p.getAbilities().getFlyingSpeed());

        p.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
        Game.tick(p, 1);
        assertFalse(p.getAbilities().mayfly);
        assertFalse(p.getAbilities().flying);
        assertFalse(p.getPersistentData().contains("NeoTechEndgameParadoxFlight"));
    }

    /**
     * The pulse fires on the tick after tickCount 9. The zombie at x 2.5 loses 9 (20 → 11) and is
     * thrown along +X, the cow behind the player is spared, and the pulse costs 32,000 (100,000 →
     * 68,000). After button 2 in the targeting menu the mask reads 3, and the next pulse hits the
     * cow for the same 9 (10 → 1). After the sneak-use and the tick from 29, the leggings hold
     * 36,000, 32,000 below the 68,000 left after the first pulse.
     */
    @Test
    void paradoxLeggingsPulseHitsTheTargetedGroups() {
        ServerPlayer p = shooter();
        ItemStack legs = charged(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get(), 100_000);
        p.setItemSlot(EquipmentSlot.LEGS, legs);
        Zombie zombie = mob(p, EntityType.ZOMBIE, 2.5, 0.5, 20);
        Mob cow = mob(p, EntityType.COW, -1.5, 0.5, 10);
        p.tickCount = 9;
        Game.tick(p, 1);
        assertEquals(11.0F, zombie.getHealth());
        assertTrue(zombie.getDeltaMovement().x > 0.9);
        assertEquals(10.0F, cow.getHealth());
        assertEquals(68_000L, EndgameEnergy.getStored(legs));

        // The plain use opens the targeting menu; button 2 adds friendly mobs.
        hold(p, legs);
        use(p);
        assertTrue(p.containerMenu.clickMenuButton(p, 2));
        assertEquals(3, legs.getTag().getInt("ForcefieldTargetMask"));
        p.tickCount = 19;
        Game.tick(p, 1);
        assertEquals(1.0F, cow.getHealth());

        p.setShiftKeyDown(true);
        use(p);
        p.tickCount = 29;
        Game.tick(p, 1);
        assertEquals(36_000L, EndgameEnergy.getStored(legs));
    }

    /**
     * With all four pieces charged, a 5-damage hit is cancelled: hurt returns false, health stays
     * 20 and each piece pays 80,000 (100,000 → 20,000). With the helmet at 50,000, below 80,000,
     * the hit lands (20 → 15) and the other pieces keep their full 100,000.
     */
    @Test
    void paradoxFullSetDeflectsHitsAtEightyThousandAPiece() {
        ServerPlayer p = Game.player();
        List<ItemStack> set = List.of(charged(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get(), 100_000),
                charged(NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get(), 100_000),
                charged(NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get(), 100_000), charged(NeoTechEndgame.PARADOX_QUANTUM_BOOTS.get(), 100_000));
        List<EquipmentSlot> slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
        for (int i = 0; i < 4; i++) {
            p.setItemSlot(slots.get(i), set.get(i));
        }
        Zombie zombie = mob(p, EntityType.ZOMBIE, 3, 3, 20);
        assertFalse(p.hurt(p.damageSources().mobAttack(zombie), 5));
        assertEquals(20.0F, p.getHealth());
        set.forEach(piece -> assertEquals(20_000L, EndgameEnergy.getStored(piece)));

        set.forEach(piece -> EndgameEnergy.setStored(piece, 100_000));
        EndgameEnergy.setStored(set.get(0), 50_000);
        assertTrue(p.hurt(p.damageSources().mobAttack(zombie), 5));
        assertEquals(15.0F, p.getHealth());
        assertEquals(100_000L, EndgameEnergy.getStored(set.get(1)));
    }

    /**
     * SwarmMode steps 0 → 1 → 2 and back to 0, with mode 2 being knockback, and returning to 0
     * removes the tag. A stored SwarmTargeting of 1 reads as mask 6. Button 2 in the menu clears
     * the 2 bit (6 → 4), writes the result as TargetMask and drops SwarmTargeting.
     */
    @Test
    void prismaticSwarmCyclesModesAndKeepsItsTargetMask() {
        ServerPlayer p = Game.player();
        ItemStack swarm = hold(p, new ItemStack(NeoTechEndgame.PRISMATIC_SWARM.get()));
        p.setShiftKeyDown(true);
        use(p);
        assertEquals(1, swarm.getTag().getInt("SwarmMode"));
        use(p);
        assertEquals("tooltip.neotechendgame.prismatic_swarm.mode.knockback", argKey(p));
        use(p);
        assertNull(swarm.getTag());

        p.setShiftKeyDown(false);
        swarm.getOrCreateTag().putInt("SwarmTargeting", 1);
        assertEquals(6, PrismaticSwarmItem.targetMask(swarm));
        use(p);
        assertTrue(p.containerMenu.clickMenuButton(p, 2));
        assertEquals(4, swarm.getTag().getInt("TargetMask"));
        assertFalse(swarm.getTag().contains("SwarmTargeting"));
    }

    /**
     * Worn through Game.wear, the swarm fires nothing and spends nothing on 50,000. At 1,000,000,
     * two ticks launch one shard for 95,000 (→ 905,000). Two ticks later the zombie has lost 7 (20
     * → 13).
     */
    @Test
    void prismaticSwarmInACurioSlotFiresShardsAtAVisibleEnemy() {
        ServerPlayer p = shooter();
        ItemStack swarm = charged(NeoTechEndgame.PRISMATIC_SWARM.get(), 50_000);
        Game.wear(p, swarm);
        Zombie zombie = mob(p, EntityType.ZOMBIE, 5.5, 0.5, 20);
        Game.tick(p, 2);
        assertEquals(50_000L, EndgameEnergy.getStored(swarm));

        EndgameEnergy.setStored(swarm, 1_000_000);
        Game.tick(p, 2);
        assertEquals(1, shards(p).size());
        assertEquals(905_000L, EndgameEnergy.getStored(swarm));
        Game.tick(p, 2);
        assertEquals(13.0F, zombie.getHealth());

        // A wall between them hides the zombie.
        Zombie hidden = mob(p, EntityType.ZOMBIE, -5.5, 0.5, 20);
        // The visible zombie is discarded so only the one behind the dirt at (-3, 65, 0) remains.
        // Six ticks leave it unhurt and the energy unchanged.
        zombie.discard();
        p.level().setBlock(new BlockPos(-3, 65, 0), Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
        long before = EndgameEnergy.getStored(swarm);
        Game.tick(p, 6);
        assertEquals(20.0F, hidden.getHealth());
        assertEquals(before, EndgameEnergy.getStored(swarm));
    }

    /**
     * Every shard entity currently in the level, used to count launches.
     */
    static List<Entity> shards(ServerPlayer p) {
        return p.level().getAllEntities().stream().filter(e -> e instanceof PrismaticShardEntity).toList();
    }

    /**
     * The shard starts at (1, 65, 0.5) moving along (1, 0, 1), off the target's line. Within eight
     * ticks it still reaches the locked target at x 10.5, taking 7 (200 → 193), and passes the
     * zombie at x 5.5 without hurting it. The hit removes the shard.
     */
    @Test
    void prismaticShardSteersToItsLockedTargetAndPassesOthers() {
        ServerPlayer p = shooter();
        Zombie between = mob(p, EntityType.ZOMBIE, 5.5, 0.5, 200);
        Zombie target = mob(p, EntityType.ZOMBIE, 10.5, 0.5, 200);
        Vec3 start = new Vec3(1, 65, 0.5);
        PrismaticShardEntity shard = new PrismaticShardEntity(p.level(), p, target, start, new Vec3(1, 0, 1), 0, 7, 0.06, 0.02, 3.35);
        p.level().addFreshEntity(shard);
        Game.tick(p, 8);
        assertEquals(193.0F, target.getHealth());
        assertEquals(200.0F, between.getHealth());
        assertTrue(shard.isRemoved());

        // With its target gone the shard flies on and fades after 90 ticks.
        shard = new PrismaticShardEntity(p.level(), p, target, start, new Vec3(0, 0, 1), 0, 7, 0.06, 0.02, 3.35);
        p.level().addFreshEntity(shard);
        target.discard();
        Game.tick(p, 90);
        assertFalse(shard.isRemoved());
        Game.tick(p, 1);
        assertTrue(shard.isRemoved());
    }
}
