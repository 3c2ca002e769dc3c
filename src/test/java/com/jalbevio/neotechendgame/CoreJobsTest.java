/*
 * Tests the mod's core gameplay in a running game: the creative tab, item energy, armour and gear
 * rewrites, per-player tick isolation, respawn copying, tooltips, bullion piles, EMC storage, the
 * absorption band, anchor commands, vitality cores, targeting masks, enchanting and quest repair.
 * Each test gets its world and players from the Game and Start helpers, changes one feature's
 * inputs and asserts on the world, NBT, messages or attribute modifiers that result. The private
 * helpers place mobs beside the player, preset stored energy, strip item names off tooltips and
 * build or read the messages the mod sends.
 */
package com.jalbevio.neotechendgame;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;

import dev.ftb.mods.ftbquests.quest.Chapter;
import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.technici4n.grandpower.api.ILongEnergyStorage;

import loader.Start;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import org.junit.jupiter.api.Test;

class CoreJobsTest {
    /**
     * Ids of the attribute modifiers the mod puts on MAX_ABSORPTION and MAX_HEALTH; tests look
     * them up to tell whether the band's capacity or the vitality bonus is in force.
     */
    private static final UUID BAND_CAPACITY = UUID.fromString("89d86dfa-1e56-4df2-a249-9028337e327f");
    private static final UUID VITALITY = UUID.fromString("da42f870-7635-44a4-a514-0b88a444dc95");

    private static Cow cow(ServerPlayer player) {
        return spawn(player, new Cow(EntityType.COW, player.level()));
    }

    /**
     * Puts the mob two blocks along +x from the player at the same height, close enough for hits,
     * and adds it to the player's level; the same instance is returned so callers can keep working
     * on it.
     */
    private static <T extends Mob> T spawn(ServerPlayer player, T mob) {
        mob.setPos(player.getX() + 2, player.getY(), player.getZ());
        player.level().addFreshEntity(mob);
        return mob;
    }

    /**
     * Writes the energy through EndgameEnergy before the stack is used, so equipping or holding it
     * starts from a known charge.
     */
    private static ItemStack charged(Item item, long energy) {
        ItemStack stack = new ItemStack(item);
        EndgameEnergy.setStored(stack, energy);
        return stack;
    }

    // The lines hovering shows below the name.
    private static List<Component> tooltip(Item item) {
        // The null player and NORMAL flag give the plain tooltip; the returned subList is a view
        // over this list, and callers only read it.
        List<Component> lines = item.getDefaultInstance().getTooltipLines(null, TooltipFlag.NORMAL);
        return lines.subList(1, lines.size());
    }

    private static TextColor nameColor(Item item) {
        // Returns null when the name has no colour of its own, which the stabilized matter core
        // check expects.
        return item.getName(item.getDefaultInstance()).getStyle().getColor();
    }

    /**
     * The true flag marks an action-bar message, the form in which the mod's warnings and notices
     * are compared.
     */
    private static ServerPlayer.SentMessage actionBar(String key, Object... args) {
        return new ServerPlayer.SentMessage(Component.translatable(key, args), true);
    }

    private static ServerPlayer.SentMessage lastMessage(ServerPlayer player) {
        // Fails with an index error when the player has received no message yet.
        return player.messages.get(player.messages.size() - 1);
    }

    @Test
    void creativeTabShowsEveryItemButTheWhiteHotHeartWithChargedBatteries() {
        Game.boot();
        CreativeModeTab tab = BuiltInRegistries.CREATIVE_MODE_TAB.get(new ResourceLocation(NeoTechEndgame.MOD_ID, "endgame"));
        // buildContents fills the list that getDisplayItems returns; without it the counts below
        // would be checked against an unfilled tab.
        tab.buildContents(new CreativeModeTab.ItemDisplayParameters(false));
        List<ItemStack> shown = tab.getDisplayItems();
        Set<Item> distinct = shown.stream().map(ItemStack::getItem).collect(Collectors.toSet());
        // 62 stacks but 57 distinct items means five items are shown more than once, among them
        // the charged batteries checked at 45 and 53.
        assertEquals(62, shown.size());
        assertEquals(57, distinct.size());
        assertFalse(distinct.contains(NeoTechEndgame.WHITE_HOT_HEART_OF_A_STAR.get()));
        assertNull(shown.get(44).getTag());
        assertTrue(shown.get(45).is(NeoTechEndgame.STAINLESS_RESERVOIR_CELL.get()));
        assertEquals(16_000_000L, shown.get(45).getTag().getLong("energy"));
        assertTrue(shown.get(53).is(NeoTechEndgame.PHASE_ARRAY_BATTERY.get()));
        assertEquals(96_000_000_000L, shown.get(53).getTag().getLong("energy"));
        assertTrue(tab.getIconItem().is(NeoTechEndgame.STABILIZED_MATTER_CORE.get()));
    }

    @Test
    void itemEnergyCapsArtifactInputAndRefusesStackedBatteries() {
        ServerPlayer player = Game.player();
        ItemStack lance = new ItemStack(NeoTechEndgame.PHASE_LANCE.get());
        ILongEnergyStorage storage = lance.getCapability(ILongEnergyStorage.ITEM);
        // Offering Long.MAX_VALUE shows the lance takes only its capacity of 32,000,000, and the
        // zero extract shows it gives none back.
        assertEquals(32_000_000L, storage.receive(Long.MAX_VALUE, false));
        assertEquals(32_000_000L, lance.getTag().getLong("energy"));
        assertEquals(0L, storage.extract(1, false));

        ItemStack battery = new ItemStack(NeoTechEndgame.TITANIUM_FLUX_BATTERY.get());
        // The battery fills to 256,000,000 of the 1,000,000,000 offered.
        assertEquals(256_000_000L, battery.getCapability(ILongEnergyStorage.ITEM).receive(1_000_000_000L, false));
        battery.setCount(2);
        // With a count of 2 the stack accepts no energy and reports none stored, so charge cannot
        // be shared out across a stack.
        assertEquals(0L, battery.getCapability(ILongEnergyStorage.ITEM).receive(1_000_000_000L, false));
        assertEquals(0L, EndgameEnergy.getStored(battery));

        ItemStack band = charged(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get(), 250_000_000L);
        // Bar width and colour follow stored energy: 250,000,000 gives a width of 3, and at
        // 500,000,000 the red channel, bits 16 to 23 of the RGB value, is 109.
        assertEquals(3, band.getItem().getBarWidth(band));
        EndgameEnergy.setStored(band, 500_000_000L);
        assertEquals(109, band.getItem().getBarColor(band) >> 16);

        ItemStack empty = new ItemStack(NeoTechEndgame.PHASE_LANCE.get());
        // A failed use on an empty lance creates no tag on the stack and warns on the action bar
        // with the cost grouped as "%,d" formats it in the default locale.
        assertFalse(EndgameEnergy.tryUseAndWarn(empty, player, 1_500_000L));
        assertNull(empty.getTag());
        assertEquals(actionBar("message.neotechendgame.energy.low", String.format("%,d", 1_500_000L)), lastMessage(player));
        // With instabuild set the same use succeeds even though the lance holds nothing.
        player.getAbilities().instabuild = true;
        assertTrue(EndgameEnergy.tryUseAndWarn(empty, player, 1_500_000L));
    }

    @Test
    void paradoxArmourScalesPlayerHitsInsteadOfCancellingThem() {
        ServerPlayer player = Game.player();
        // A second player is needed so the damage source is a player attack from someone other
        // than the wearer.
        ServerPlayer attacker = new ServerPlayer(player.getServer(), (ServerLevel) player.level(),
                new GameProfile(UUID.randomUUID(), "Attacker"));
        List<Item> set = List.of(NeoTechEndgame.PARADOX_QUANTUM_HELMET.get(), NeoTechEndgame.PARADOX_QUANTUM_CHESTPLATE.get(),
                NeoTechEndgame.PARADOX_QUANTUM_LEGGINGS.get(), NeoTechEndgame.PARADOX_QUANTUM_BOOTS.get());
        List<EquipmentSlot> slots = List.of(EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET);
        for (int piece = 0; piece < 4; piece++) {
            player.setItemSlot(slots.get(piece), charged(set.get(piece), 1_000_000_000L));
        }
        float health = player.getHealth();
        // hurt still returns true, so the hit is taken rather than cancelled; 20 damage costs only
        // 11 health.
        assertTrue(player.hurt(player.damageSources().playerAttack(attacker), 20));
        assertEquals(health - 11, player.getHealth(), 1.0E-4);
        // Each of the four pieces pays 80,000 energy for the hit: 1,000,000,000 - 999,920,000.
        slots.forEach(slot -> assertEquals(999_920_000L, EndgameEnergy.getStored(player.getItemBySlot(slot))));
    }

    @Test
    void miQuantumGearGetsFiniteStatsInItsOwnSlotAndTheSwordCannotKillStrike() {
        ServerPlayer player = Game.player();
        ResourceLocation miId = new ResourceLocation("modern_industrialization", "test_bonus");
        // Registers the test attribute only when absent, since registering the same id twice in
        // one run would fail.
        Attribute miAttribute = BuiltInRegistries.ATTRIBUTE.containsKey(miId) ? BuiltInRegistries.ATTRIBUTE.get(miId)
                : Registry.register(BuiltInRegistries.ATTRIBUTE, miId, new Attribute("attribute.name.test_bonus", 0, 0, 100));
        Multimap<Attribute, AttributeModifier> original = LinkedHashMultimap.create();
        original.put(Attributes.ARMOR, new AttributeModifier(UUID.randomUUID(), "huge", 1000, AttributeModifier.Operation.ADDITION));
        original.put(miAttribute, new AttributeModifier(UUID.randomUUID(), "mi", 5, AttributeModifier.Operation.ADDITION));
        ItemStack helmet = new ItemStack(BuiltInRegistries.ITEM.get(new ResourceLocation("modern_industrialization", "quantum_helmet")));
        // Posting the event for the helmet's own slot replaces the modifiers: the 1000 armour and
        // the MI attribute go, and toMap would throw if any attribute came back twice.
        Map<Attribute, Double> head = NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(helmet, EquipmentSlot.HEAD, original))
                .getModifiers().entries().stream().collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().getAmount()));
        assertEquals(Map.of(Attributes.ARMOR, 10.5, Attributes.ARMOR_TOUGHNESS, 7.0), head);
        // In another slot the event leaves the modifiers as they were, so the rewrite is tied to
        // the item's own slot.
        assertEquals(original, NeoForge.EVENT_BUS.post(new ItemAttributeModifierEvent(helmet, EquipmentSlot.CHEST, original)).getModifiers());

        // MI's own attribute block and the blank line before it go; the mod's line is appended.
        Item sword = BuiltInRegistries.ITEM.get(new ResourceLocation("modern_industrialization", "quantum_sword"));
        // Only the name and the mod's purple line remain in the sword's tooltip; the helmet below
        // is checked the same way.
        assertEquals(List.of(new ItemStack(sword).getHoverName(), Component.translatable("tooltip.neotechendgame.mi_quantum_sword")
                .withStyle(ChatFormatting.LIGHT_PURPLE)), new ItemStack(sword).getTooltipLines(player, TooltipFlag.NORMAL));
        assertEquals(List.of(helmet.getHoverName(), Component.translatable("tooltip.neotechendgame.mi_quantum_armor")
                .withStyle(ChatFormatting.LIGHT_PURPLE)), helmet.getTooltipLines(player, TooltipFlag.NORMAL));

        // The sword's 12 lands; MI's kill strike that follows is cancelled.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(sword));
        // One tick lets the player pick up the main-hand change before the attack.
        Game.tick(player, 1);
        Cow cow = cow(player);
        player.attack(cow);
        // The cow is still alive at 8 health, so no finishing strike followed the sword's hit.
        assertEquals(8.0F, cow.getHealth());
    }

    @Test
    void aThrowingSwarmTickIsSkippedUntilLogoutWhileTheOtherTicksRun() {
        ServerPlayer player = Game.player();
        // A one-element array lets the anonymous cow count calls while the captured reference
        // stays effectively final.
        int[] calls = {0};
        spawn(player, new Cow(EntityType.COW, player.level()) {
            @Override
            public boolean isPickable() {
                // Only the first lookup throws; later calls answer that the cow cannot be picked.
                if (calls[0]++ == 0) {
                    throw new IllegalStateException("swarm target lookup fails");
                }
                return false;
            }
        });
        Game.wear(player, new ItemStack(NeoTechEndgame.PRISMATIC_SWARM.get()));
        player.getPersistentData().putInt("NeoTechStellarVitalityCores", 1);
        // tickCount is set so the tick that follows is the 40th, the one on which the swarm looked
        // up the cow here.
        player.tickCount = 39;
        Game.tick(player, 1);
        assertEquals(1, calls[0]);
        // The lookup ran and threw once, yet max health is 22, that is 20 plus 2 for the one
        // recorded core, so the vitality tick still ran.
        assertEquals(22.0F, player.getMaxHealth());
        Game.tick(player, 4);
        // Four more ticks call the lookup no further: the swarm tick that threw stays skipped for
        // this player.
        assertEquals(1, calls[0]);
        player.getServer().getPlayerList().remove(player);
        ServerPlayer back = Start.join(player.getServer(), (ServerLevel) player.level(), "Player");
        Game.wear(back, new ItemStack(NeoTechEndgame.PRISMATIC_SWARM.get()));
        Game.tick(back, 2);
        // After logging out and back in the swarm runs again and reaches the cow, raising the
        // count to 2.
        assertEquals(2, calls[0]);
    }

    @Test
    void aCloneCopiesHomesAndVitalityAndDropsBandAbsorption() {
        ServerPlayer original = Game.player();
        Game.wear(original, charged(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get(), 1_000_000_000L));
        // The band turns 10 damage dealt into 2.2 absorption.
        cow(original).hurt(original.damageSources().playerAttack(original), 10);
        assertEquals(2.2F, original.getAbsorptionAmount(), 1.0E-4);
        CompoundTag homes = new CompoundTag();
        homes.put("base", new CompoundTag());
        homes.put("mine", new CompoundTag());
        CompoundTag persisted = new CompoundTag();
        persisted.put("NeoTechEndgameHomes", homes);
        original.getPersistentData().put("PlayerPersisted", persisted);
        original.getPersistentData().putInt("NeoTechStellarVitalityCores", 3);

        // The false flag asks for the respawn after death, not the return from the End.
        ServerPlayer clone = original.getServer().getPlayerList().respawn(original, false);
        CompoundTag copied = clone.getPersistentData().getCompound("PlayerPersisted").getCompound("NeoTechEndgameHomes");
        assertEquals(homes, copied);
        // Equal but not the same tag: the clone holds its own copy of the homes.
        assertNotSame(homes, copied);
        assertEquals(3, clone.getPersistentData().getInt("NeoTechStellarVitalityCores"));
        // Three cores give a +6 max-health modifier, 2 per core, matching 22 for one core
        // elsewhere.
        assertEquals(6.0, clone.getAttribute(Attributes.MAX_HEALTH).getModifier(VITALITY).getAmount());
        assertEquals(0.0F, original.getAbsorptionAmount());
        // Cloning strips the band's absorption and capacity modifier from the player left behind.
        assertNull(original.getAttribute(Attributes.MAX_ABSORPTION).getModifier(BAND_CAPACITY));
    }

    @Test
    void describedItemsTintTheirNamesAndStyleTheirLinesInOrder() {
        Game.boot();
        Item noetic = NeoTechEndgame.NOETIC_STELLAR_MATTER.get();
        // A gold name with a purple line and then a gray origin line, in that order.
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), nameColor(noetic));
        assertEquals(List.of(Component.translatable("tooltip.neotechendgame.noetic_stellar_matter").withStyle(ChatFormatting.LIGHT_PURPLE),
                Component.translatable("tooltip.neotechendgame.noetic_stellar_matter.origin").withStyle(ChatFormatting.GRAY)), tooltip(noetic));
        assertNull(nameColor(NeoTechEndgame.STABILIZED_MATTER_CORE.get()));

        Item laser = NeoTechEndgame.INTEGRATED_LASER_ARRAY.get();
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.AQUA), nameColor(laser));
        // Expected layout: gray description, a blank line, a white ingredients heading, then the
        // ingredients in aqua italics.
        assertEquals(List.of(Component.translatable("tooltip.neotechendgame.integrated_laser_array").withStyle(ChatFormatting.GRAY),
                Component.empty(), Component.translatable("tooltip.neotechendgame.ingredients").withStyle(ChatFormatting.WHITE),
                Component.translatable("tooltip.neotechendgame.integrated_laser_array.ingredients").withStyle(ChatFormatting.AQUA, ChatFormatting.ITALIC)),
                tooltip(laser));

        Item controller = NeoTechEndgame.PHASE_ARRAY_CONTROLLER_ITEM.get();
        assertEquals(TextColor.fromLegacyFormat(ChatFormatting.GOLD), nameColor(controller));
        // Only the colours of the five lines are compared, not their text.
        List<TextColor> colours = tooltip(controller).stream().map(line -> line.getStyle().getColor()).toList();
        assertEquals(List.of(ChatFormatting.LIGHT_PURPLE, ChatFormatting.GRAY, ChatFormatting.GRAY, ChatFormatting.GRAY, ChatFormatting.GRAY)
                .stream().map(TextColor::fromLegacyFormat).toList(), colours);
    }

    @Test
    void matterBullionStacksUpToSixBarsUnlessSneaking() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        BlockPos pos = new BlockPos(0, 64, 0);
        // Flag 3 updates neighbours and sends the change to clients.
        level.setBlock(pos, NeoTechEndgame.MATTER_BULLION_BLOCK.get().defaultBlockState(), 3);
        ItemStack bars = new ItemStack(NeoTechEndgame.MATTER_BULLION.get(), 64);
        player.setItemInHand(InteractionHand.MAIN_HAND, bars);
        // The loop holds the same pos object six times and a new one from above(), so the
        // reference test clicked != pos makes only the last click sneak.
        for (BlockPos clicked : List.of(pos, pos, pos, pos, pos, pos, pos.above())) {
            player.setShiftKeyDown(clicked != pos);
            player.gameMode.useItemOn(player, level, bars, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(clicked), Direction.UP, clicked, false));
        }
        // Seven clicks spend seven bars, 64 to 57: a full pile of six sends the next bar to the
        // block above, and the sneaking click on that block starts a new pile over it.
        assertEquals(6, level.getBlockState(pos).getValue(MatterBullionBlock.BARS));
        assertEquals(1, level.getBlockState(pos.above()).getValue(MatterBullionBlock.BARS));
        assertEquals(1, level.getBlockState(pos.above(2)).getValue(MatterBullionBlock.BARS));
        assertEquals(57, bars.getCount());
    }

    @Test
    void emcReservoirKeepsItsEmcFromItemToBlockAndBack() {
        ServerPlayer player = Game.player();
        Level level = player.level();
        EmcReservoirBlockItem core = (EmcReservoirBlockItem) NeoTechEndgame.AETERNAL_RESERVE_CORE_ITEM.get();
        ItemStack full = new ItemStack(core);
        // The core takes 8,589,934,592 of the 1e10 offered; a simulated extract of 1000 changes
        // nothing and a negative request returns 0.
        assertEquals(8.589934592E9, core.receiveEmc(full, 1.0E10, false));
        assertEquals(1000.0, core.extractEmc(full, 1000, true));
        assertEquals(0.0, core.extractEmc(full, -5, false));
        assertEquals(8.589934592E9, full.getTag().getDouble("emc"));

        ItemStack stack = new ItemStack(core);
        // Stored EMC lives in the stack's "emc" tag; 1000 is set here so the block round trip can
        // be traced.
        stack.getOrCreateTag().putDouble("emc", 1000);
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockPos pos = new BlockPos(0, 64, 0);
        // Placing the item carries its 1000 EMC into the block entity, which saves it under the
        // same "emc" key.
        player.gameMode.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false));
        EmcReservoirBlockEntity reservoir = (EmcReservoirBlockEntity) level.getBlockEntity(pos);
        assertEquals(1000.0, reservoir.getStoredEmc());
        CompoundTag saved = new CompoundTag();
        reservoir.saveAdditional(saved);
        assertEquals(1000.0, saved.getDouble("emc"));

        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.DIAMOND_PICKAXE));
        // Breaking the block with a pickaxe drops exactly one core item that still holds the 1000.
        assertTrue(player.gameMode.destroyBlock(pos));
        // inflate(1) widens the box a block each way so a drop that has moved slightly is still
        // found.
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(pos).inflate(1));
        assertEquals(1, drops.size());
        assertTrue(drops.get(0).getItem().is(core));
        assertEquals(1000.0, core.getStoredEmc(drops.get(0).getItem()));
    }

    @Test
    void absorptionBandTurnsDamageDealtIntoCappedExpiringAbsorption() {
        ServerPlayer player = Game.player();
        DamageSource hit = player.damageSources().playerAttack(player);
        ItemStack band = new ItemStack(NeoTechEndgame.ABSORPTION_COEFFICIENT_BAND.get());
        Game.wear(player, band);
        // An uncharged band gives no absorption and adds no capacity modifier.
        cow(player).hurt(hit, 10);
        assertEquals(0.0F, player.getAbsorptionAmount());
        assertNull(player.getAttribute(Attributes.MAX_ABSORPTION).getModifier(BAND_CAPACITY));

        EndgameEnergy.setStored(band, 1_000_000_000L);
        cow(player).hurt(hit, 10);
        assertEquals(2.2F, player.getAbsorptionAmount(), 1.0E-4);
        // The 2.2 absorption from a 10-damage hit costs 220,000 energy: 1,000,000,000 -
        // 999,780,000.
        assertEquals(999_780_000L, EndgameEnergy.getStored(band));
        assertNotNull(player.getAttribute(Attributes.MAX_ABSORPTION).getModifier(BAND_CAPACITY));
        // A hit the wearer deals itself eats the absorption and gives nothing back; then 22, and 2 more up to the cap.
        player.hurt(hit, 3);
        assertEquals(0.0F, player.getAbsorptionAmount());
        cow(player).hurt(hit, 100);
        assertEquals(22.0F, player.getAbsorptionAmount(), 1.0E-4);
        // 22 plus another 22 is held to the cap of 24.
        cow(player).hurt(hit, 100);
        assertEquals(24.0F, player.getAbsorptionAmount(), 1.0E-4);

        // The absorption lasts 300 ticks after the last gain: still 24 after 300, and on the 301st
        // it is gone together with the capacity modifier.
        Game.tick(player, 300);
        assertEquals(24.0F, player.getAbsorptionAmount(), 1.0E-4);
        Game.tick(player, 1);
        assertEquals(0.0F, player.getAbsorptionAmount());
        assertNull(player.getAttribute(Attributes.MAX_ABSORPTION).getModifier(BAND_CAPACITY));

        // Leaving the game drops the band's absorption and its capacity.
        cow(player).hurt(hit, 100);
        // Removing the player from the list stands for leaving the game.
        player.getServer().getPlayerList().remove(player);
        assertEquals(0.0F, player.getAbsorptionAmount());
        assertNull(player.getAttribute(Attributes.MAX_ABSORPTION).getModifier(BAND_CAPACITY));
    }

    @Test
    void anchorCommandsNeedTheAmuletAValidNameAndEnergy() throws Exception {
        CommandDispatcher<CommandSourceStack> dispatcher = Game.boot().dispatcher();
        ServerPlayer player = Game.player();
        CommandSourceStack source = new CommandSourceStack(player);
        String amuletKey = "message.neotechendgame.aeternal_anchor_amulet.";
        // Without the amulet the command returns 0, fails with the required message and writes no
        // persisted data.
        assertEquals(0, dispatcher.execute("anchor set base", source));
        assertEquals(Component.translatable(amuletKey + "required"), source.getFailures().get(0));
        assertFalse(player.getPersistentData().contains("PlayerPersisted"));

        ItemStack amulet = charged(NeoTechEndgame.AETERNAL_ANCHOR_AMULET.get(), 20_000_000L);
        Game.wear(player, amulet);
        player.setPos(10.5, 64, 10.5);
        // The name is stored lower-cased, "Base" becoming "base", with the dimension recorded, and
        // setting a home costs 2,000,000: 20,000,000 to 18,000,000.
        assertEquals(1, dispatcher.execute("anchor set Base", source));
        assertEquals(Component.translatable(amuletKey + "set", "base"), source.getSuccesses().get(0));
        CompoundTag homes = player.getPersistentData().getCompound("PlayerPersisted").getCompound("NeoTechEndgameHomes");
        assertEquals("minecraft:overworld", homes.getCompound("base").getString("Dimension"));
        assertEquals(18_000_000L, EndgameEnergy.getStored(amulet));
        // A name with a dot is refused before any energy is charged.
        assertEquals(0, dispatcher.execute("anchor set a.b", source));
        assertEquals(Component.translatable(amuletKey + "invalid_name"), source.getFailures().get(1));
        assertEquals(18_000_000L, EndgameEnergy.getStored(amulet));

        player.setPos(100, 70, 100);
        // Going home moves the player to the saved spot for 10,000,000: 18,000,000 to 8,000,000.
        assertEquals(1, dispatcher.execute("anchor go base", source));
        assertEquals(new Vec3(10.5, 64, 10.5), player.position());
        assertEquals(8_000_000L, EndgameEnergy.getStored(amulet));
        player.setPos(100, 70, 100);
        // With 8,000,000 left, the "home" form needs 10,000,000, so it fails with the low-energy
        // message and the player stays put.
        assertEquals(0, dispatcher.execute("anchor home base", source));
        assertEquals(Component.translatable("message.neotechendgame.energy.low", String.format("%,d", 10_000_000L)), source.getFailures().get(2));
        assertEquals(new Vec3(100, 70, 100), player.position());

        EndgameEnergy.setStored(amulet, 1_000_000_000L);
        // sethome acts like set; with base these make five homes.
        for (String name : List.of("h1", "h2", "h3", "h4")) {
            assertEquals(1, dispatcher.execute("anchor sethome " + name, source));
        }
        // A sixth name is refused, with 5 and 5 in the message, but overwriting h1 still succeeds
        // at the limit.
        assertEquals(0, dispatcher.execute("anchor set h5", source));
        assertEquals(Component.translatable(amuletKey + "too_many", 5, 5), source.getFailures().get(3));
        assertEquals(1, dispatcher.execute("anchor set h1", source));
        assertEquals(1, dispatcher.execute("anchor del h4", source));
        // list returns the number of homes, 4 after deleting h4, and names them in the order
        // shown.
        assertEquals(4, dispatcher.execute("anchor list", source));
        assertEquals(Component.translatable(amuletKey + "list", "base, h1, h2, h3"), source.getSuccesses().get(source.getSuccesses().size() - 1));
    }

    @Test
    void stellarVitalityCoreRaisesMaxHealthUpToThirteenUses() {
        ServerPlayer player = Game.player();
        ItemStack cores = new ItemStack(NeoTechEndgame.STELLAR_VITALITY_CORE.get(), 2);
        player.setItemInHand(InteractionHand.MAIN_HAND, cores);
        // One use raises max health to 22, fills health to match, consumes one core and reports 1
        // of 13.
        player.gameMode.useItem(player, player.level(), cores, InteractionHand.MAIN_HAND);
        assertEquals(22.0F, player.getMaxHealth());
        assertEquals(22.0F, player.getHealth());
        assertEquals(1, cores.getCount());
        assertEquals(1, player.getPersistentData().getInt("NeoTechStellarVitalityCores"));
        assertEquals(actionBar("message.neotechendgame.stellar_vitality_core.used", 1, 13), lastMessage(player));

        // At 13 recorded uses the next use is refused: the core is not consumed and the count does
        // not change.
        player.getPersistentData().putInt("NeoTechStellarVitalityCores", 13);
        player.gameMode.useItem(player, player.level(), cores, InteractionHand.MAIN_HAND);
        assertEquals(1, cores.getCount());
        assertEquals(13, player.getPersistentData().getInt("NeoTechStellarVitalityCores"));
        assertEquals(actionBar("message.neotechendgame.stellar_vitality_core.max", 13), lastMessage(player));
    }

    @Test
    void targetingGroupsSortTargetsByMaskAndRefuseTheOwner() {
        ServerPlayer player = Game.player();
        Cow cow = new Cow(EntityType.COW, player.level());
        Zombie zombie = new Zombie(EntityType.ZOMBIE, player.level());
        assertTrue(TargetingGroups.allowsTarget(player, zombie, TargetingGroups.ENEMY_MOBS));
        assertFalse(TargetingGroups.allowsTarget(player, cow, TargetingGroups.ENEMY_MOBS));
        assertTrue(TargetingGroups.allowsTarget(player, cow, TargetingGroups.FRIENDLY_MOBS));
        // The owner is refused even with the ALL mask.
        assertFalse(TargetingGroups.allowsTarget(player, player, TargetingGroups.ALL));
        cow.getAttribute(Attributes.MAX_HEALTH).setBaseValue(240);
        // Raising the cow's max health to 240 makes it count as an enemy.
        assertTrue(TargetingGroups.allowsTarget(player, cow, TargetingGroups.ENEMY_MOBS));
        zombie.setHealth(0);
        // A dead mob is refused under any mask.
        assertFalse(TargetingGroups.allowsTarget(player, zombie, TargetingGroups.ALL));

        String prefix = "menu.neotechendgame.phase_array.target.";
        assertEquals(Component.translatable(prefix + "enemies").getString() + " + " + Component.translatable(prefix + "players").getString(),
                TargetingGroups.displayName(TargetingGroups.sanitize(13)).getString());
        assertEquals(Component.translatable("tooltip.neotechendgame.targeting.none"), TargetingGroups.displayName(8));
    }

    @Test
    void anchorAmuletTakesDurabilityButNotWeaponEnchantments() {
        Game.boot();
        ItemStack amulet = new ItemStack(NeoTechEndgame.AETERNAL_ANCHOR_AMULET.get());
        // The anonymous subclasses give enchantments of a category only: durability enchantments
        // are accepted, weapon ones refused.
        assertTrue(amulet.getItem().canApplyAtEnchantingTable(amulet, new Enchantment(EnchantmentCategory.BREAKABLE) { }));
        assertFalse(amulet.getItem().canApplyAtEnchantingTable(amulet, new Enchantment(EnchantmentCategory.WEAPON) { }));
    }

    @Test
    void loginRepairsFullQuestTasksOfTheModChapterOnly() {
        ServerPlayer player = Game.player();
        TeamData team = TeamData.get(player);
        Quest first = new Quest(1);
        Quest second = new Quest(2);
        Task firstTask = new Task(11, 5);
        Task secondTask = new Task(12, 3);
        first.getTasksAsList().add(firstTask);
        second.getTasksAsList().add(secondTask);
        // The second quest depends on the first, and both tasks are given full progress without
        // being marked complete.
        second.getDependencies().add(first);
        team.setProgress(firstTask, 5);
        team.setProgress(secondTask, 3);
        Chapter stray = new Chapter(42);
        stray.getQuests().addAll(List.of(first, second));
        Chapter ours = new Chapter(Long.parseUnsignedLong("6A11073424F2A78F", 16));
        // The mod's chapter lists the quests in reverse order; both still end up complete, so that
        // order does not block the repair.
        ours.getQuests().addAll(List.of(second, first));
        TeamData.FILE.getChapters().add(stray);
        try {
            // With only the chapter with id 42 in the file, a tick repairs nothing.
            Game.tick(player, 1);
            assertFalse(team.isCompleted(firstTask));
            TeamData.FILE.getChapters().add(ours);
            player.getServer().getPlayerList().remove(player);
            ServerPlayer back = Start.join(player.getServer(), (ServerLevel) player.level(), "Player");
            // Joining alone does not repair; the first tick after the join does.
            assertFalse(team.isCompleted(firstTask));
            Game.tick(back, 1);
            assertTrue(team.isCompleted(firstTask));
            assertTrue(team.isCompleted(secondTask));
        } finally {
            // TeamData.FILE is shared, so both chapters are removed even when an assertion fails.
            TeamData.FILE.getChapters().removeAll(List.of(stray, ours));
        }
    }
}
