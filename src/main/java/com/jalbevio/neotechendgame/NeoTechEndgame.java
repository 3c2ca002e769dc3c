/*
 * Declares and registers all of the mod's blocks, items, entity types, mob effect, block entity
 * types, menus and creative tab through deferred registers, then connects game events to the item
 * and helper classes that carry the actual behaviour. The constructor attaches every register and
 * the capability and payload listeners to the mod bus, and attaches the combat, pickup, attribute,
 * tooltip, tick, logout and clone listeners to the game bus. Holders declared here only resolve
 * after their registry event has fired, so suppliers that call get() on another holder depend on
 * the platform registering blocks before items and block entity types. The event handlers mostly
 * fix the order in which helpers run and decide when an event stops or is cancelled. The only
 * mutable state is the per-player set that switches off a failing swarm tick until logout.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.api.energy.EnergyApi;

import com.mojang.logging.LogUtils;

import dev.technici4n.grandpower.api.ILongEnergyStorage;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.event.ItemAttributeModifierEvent;
import net.neoforged.neoforge.event.TickEvent;
import net.neoforged.neoforge.event.entity.living.LivingAttackEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingHurtEvent;
import net.neoforged.neoforge.event.entity.player.EntityItemPickupEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlerEvent;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

import org.slf4j.Logger;

/**
 * The loader finds this class by the id in the annotation and builds it once, passing the mod
 * event bus to the constructor.
 */
@Mod(NeoTechEndgame.MOD_ID)
public final class NeoTechEndgame {
    /**
     * Namespace for every register, the payload registrar and the creative tab; the translation
     * keys below spell the same text out by hand, so renaming this also means renaming those keys
     * and their language entries.
     */
    public static final String MOD_ID = "neotechendgame";

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Capacity handed to the reserve core's block item. It is a double, and the treasury capacity
     * below is exactly four times this value.
     */
    private static final double AETERNAL_RESERVE_EMC_CAPACITY = 8.589934592E09;
    /**
     * Capacity handed to the treasury singularity's block item; four times the reserve core value.
     */
    private static final double PARADOX_TREASURY_EMC_CAPACITY = 3.4359738368E10;
    /**
     * Each register only collects suppliers; nothing is built until register(modEventBus) runs in
     * the constructor, and calling get() on one of its holders before the matching registry event
     * has fired fails.
     */
    private static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks(MOD_ID);
    private static final DeferredRegister.Items ITEMS = DeferredRegister.createItems(MOD_ID);
    private static final DeferredRegister<EntityType<?>> ENTITIES = DeferredRegister.create(Registries.ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(Registries.MOB_EFFECT, MOD_ID);
    private static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MOD_ID);
    private static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MOD_ID);
    private static final DeferredRegister<CreativeModeTab> CREATIVE_TABS = DeferredRegister.create(Registries.CREATIVE_MODE_TAB, MOD_ID);
    // Players whose swarm tick threw; their tick is skipped until they log out.
    private final Set<UUID> failedPrismaticSwarmTicks = new HashSet<>();

    /**
     * strength takes mining hardness then blast resistance, so this casing needs 100 to mine and
     * resists 2400; requiresCorrectToolForDrops means mining it without the proper tool yields no
     * drop.
     */
    public static final DeferredBlock<Block> PHASE_ARRAY_CASING = BLOCKS.register("phase_array_casing",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(100.0F, 2400.0F)
                    .sound(SoundType.METAL)));

    /**
     * The light level lambda ignores the state it is given, so every state of the lens emits level
     * 9.
     */
    public static final DeferredBlock<Block> PHASE_ARRAY_LENS = BLOCKS.register("phase_array_lens",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(100.0F, 2400.0F)
                    .lightLevel(state -> 9)
                    .sound(SoundType.AMETHYST)));

    /**
     * Held with its concrete type so callers can reach PhaseArrayControllerBlock members without a
     * cast; the controller block entity type is built with this block as its only valid block.
     */
    public static final DeferredBlock<PhaseArrayControllerBlock> PHASE_ARRAY_CONTROLLER = BLOCKS.register("phase_array_controller",
            () -> new PhaseArrayControllerBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(100.0F, 2400.0F)
                    .sound(SoundType.NETHERITE_BLOCK)));

    /**
     * noLootTable means breaking this block drops nothing, whatever tool is used.
     */
    public static final DeferredBlock<PhaseArrayFormedPartBlock> PHASE_ARRAY_FORMED_PART = BLOCKS.register("phase_array_formed_part",
            () -> new PhaseArrayFormedPartBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(100.0F, 2400.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noLootTable()));

    /**
     * The holder is typed as plain Block although it builds a CoinBlock; noOcclusion stops it from
     * hiding the faces of neighbouring blocks, which a block with a non-full model needs.
     */
    public static final DeferredBlock<Block> EMC_SOVEREIGN_BLOCK = BLOCKS.register("emc_sovereign",
            () -> new CoinBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(8.0F, 80.0F)
                    .lightLevel(state -> 4)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * Placed form of the matter bullion item further down, which wraps this block.
     */
    public static final DeferredBlock<Block> MATTER_BULLION_BLOCK = BLOCKS.register("matter_bullion",
            () -> new MatterBullionBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(12.0F, 120.0F)
                    .lightLevel(state -> 5)
                    .sound(SoundType.METAL)
                    .noOcclusion()));

    /**
     * Plain Block with a constant light level of 6 and no occlusion; any special behaviour belongs
     * to other code.
     */
    public static final DeferredBlock<Block> KLEIN_LATTICE_CUBE = BLOCKS.register("klein_lattice_cube",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(18.0F, 240.0F)
                    .lightLevel(state -> 6)
                    .noOcclusion()
                    .sound(SoundType.AMETHYST)));

    /**
     * Both reservoir blocks build an EmcReservoirBlock and share the single reservoir block entity
     * type; they differ here only in hardness, blast resistance, light and sound, and in the
     * capacity their items pass on.
     */
    public static final DeferredBlock<Block> AETERNAL_RESERVE_CORE = BLOCKS.register("aeternal_reserve_core",
            () -> new EmcReservoirBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(28.0F, 480.0F)
                    .lightLevel(state -> 9)
                    .noOcclusion()
                    .sound(SoundType.METAL)));

    /**
     * Harder and brighter than the reserve core, and its item gets the larger capacity and a gold
     * colour.
     */
    public static final DeferredBlock<Block> PARADOX_TREASURY_SINGULARITY = BLOCKS.register("paradox_treasury_singularity",
            () -> new EmcReservoirBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(40.0F, 1200.0F)
                    .lightLevel(state -> 12)
                    .noOcclusion()
                    .sound(SoundType.NETHERITE_BLOCK)));

    /**
     * Same hardness and sound as the pedestal, but without a light level or noOcclusion.
     */
    public static final DeferredBlock<Block> STAR_INCUBATOR_CASING = BLOCKS.register("star_incubator_casing",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(80.0F, 2400.0F)
                    .sound(SoundType.NETHERITE_BLOCK)));

    /**
     * noOcclusion lets blocks behind the glass still be drawn through it.
     */
    public static final DeferredBlock<Block> NUCLEAR_HARDENED_GLASS = BLOCKS.register("nuclear_hardened_glass",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(65.0F, 2400.0F)
                    .sound(SoundType.GLASS)
                    .noOcclusion()));

    /**
     * Lit at a constant level 8 and non-occluding.
     */
    public static final DeferredBlock<Block> STAR_INCUBATOR_PEDESTAL = BLOCKS.register("star_incubator_pedestal",
            () -> new Block(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(80.0F, 2400.0F)
                    .lightLevel(state -> 8)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noOcclusion()));

    /**
     * Unlike the phase array part it does not call requiresCorrectToolForDrops, but noLootTable
     * still makes it drop nothing when broken.
     */
    public static final DeferredBlock<StarIncubatorFormedPartBlock> STAR_INCUBATOR_FORMED_PART = BLOCKS.register("star_incubator_formed_part",
            () -> new StarIncubatorFormedPartBlock(BlockBehaviour.Properties.of()
                    .strength(100.0F, 3600.0F)
                    .sound(SoundType.NETHERITE_BLOCK)
                    .noLootTable()));

    /**
     * Its block entity type further down lists this block as its only valid block.
     */
    public static final DeferredBlock<StarIncubatorControllerBlock> STAR_INCUBATOR_CONTROLLER = BLOCKS.register("star_incubator_controller",
            () -> new StarIncubatorControllerBlock(BlockBehaviour.Properties.of()
                    .requiresCorrectToolForDrops()
                    .strength(100.0F, 3600.0F)
                    .sound(SoundType.NETHERITE_BLOCK)));

    /**
     * The builder's block list decides which blocks may hold this entity; build(null) passes no
     * data-fixer type. Calling PHASE_ARRAY_CONTROLLER.get() inside the supplier works because
     * blocks are registered before block entity types.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<PhaseArrayControllerBlockEntity>> PHASE_ARRAY_CONTROLLER_ENTITY = BLOCK_ENTITIES.register("phase_array_controller",
            () -> BlockEntityType.Builder.of(PhaseArrayControllerBlockEntity::new, PHASE_ARRAY_CONTROLLER.get()).build(null));

    /**
     * One type serves both reservoir blocks, since each is listed as a valid block; placing either
     * one creates an EmcReservoirBlockEntity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<EmcReservoirBlockEntity>> EMC_RESERVOIR_ENTITY = BLOCK_ENTITIES.register("emc_reservoir",
            () -> BlockEntityType.Builder.of(EmcReservoirBlockEntity::new, AETERNAL_RESERVE_CORE.get(), PARADOX_TREASURY_SINGULARITY.get()).build(null));

    /**
     * Only the star incubator controller may hold this entity.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<StarIncubatorControllerBlockEntity>> STAR_INCUBATOR_CONTROLLER_ENTITY = BLOCK_ENTITIES.register("star_incubator_controller",
            () -> BlockEntityType.Builder.of(StarIncubatorControllerBlockEntity::new, STAR_INCUBATOR_CONTROLLER.get()).build(null));

    /**
     * sized gives width and height in blocks, clientTrackingRange is in chunks, and
     * updateInterval(1) sends movement to clients every tick; the string passed to build matches
     * the registry name.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PhaseRailgunBoltEntity>> PHASE_RAILGUN_BOLT = ENTITIES.register("phase_railgun_bolt",
            () -> EntityType.Builder.<PhaseRailgunBoltEntity>of(PhaseRailgunBoltEntity::new, MobCategory.MISC)
                    .sized(0.35F, 0.35F)
                    .clientTrackingRange(20)
                    .updateInterval(1)
                    .build("phase_railgun_bolt"));

    /**
     * Same settings as the railgun bolt, apart from a slightly smaller box and a wider tracking
     * range of 24 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PhaseArrayRoundEntity>> PHASE_ARRAY_ROUND = ENTITIES.register("phase_array_round",
            () -> EntityType.Builder.<PhaseArrayRoundEntity>of(PhaseArrayRoundEntity::new, MobCategory.MISC)
                    .sized(0.32F, 0.32F)
                    .clientTrackingRange(24)
                    .updateInterval(1)
                    .build("phase_array_round"));

    /**
     * Smallest hitbox of the projectiles here and the shortest tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrismaticShardEntity>> PRISMATIC_SHARD = ENTITIES.register("prismatic_shard",
            () -> EntityType.Builder.<PrismaticShardEntity>of(PrismaticShardEntity::new, MobCategory.MISC)
                    .sized(0.24F, 0.24F)
                    .clientTrackingRange(18)
                    .updateInterval(1)
                    .build("prismatic_shard"));

    /**
     * fireImmune keeps fire from harming it; the 0.98 box matches vanilla primed TNT, and
     * updateInterval(4) sends movement to clients only every fourth tick.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<PrimedMiExplosiveEntity>> PRIMED_MI_EXPLOSIVE = ENTITIES.register("primed_mi_explosive",
            () -> EntityType.Builder.<PrimedMiExplosiveEntity>of(PrimedMiExplosiveEntity::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.98F, 0.98F)
                    .clientTrackingRange(16)
                    .updateInterval(4)
                    .build("primed_mi_explosive"));

    /**
     * Fire immune and updated every tick, with a 24-chunk tracking range.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<NeutronStarOrbEntity>> NEUTRON_STAR_ORB = ENTITIES.register("neutron_star_orb",
            () -> EntityType.Builder.<NeutronStarOrbEntity>of(NeutronStarOrbEntity::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.72F, 0.72F)
                    .clientTrackingRange(24)
                    .updateInterval(1)
                    .build("neutron_star_orb"));

    /**
     * Tracking range 64 chunks, the widest here, so clients still get this entity from much
     * further away than the other ones.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<MicroBlackHoleEntity>> MICRO_BLACK_HOLE = ENTITIES.register("micro_black_hole",
            () -> EntityType.Builder.<MicroBlackHoleEntity>of(MicroBlackHoleEntity::new, MobCategory.MISC)
                    .fireImmune()
                    .sized(0.64F, 0.64F)
                    .clientTrackingRange(64)
                    .updateInterval(1)
                    .build("micro_black_hole"));

    /**
     * Thrown entity paired with the grenade item, which also hooks level ticks and damage events
     * from the constructor.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<EntropicDecayGrenadeEntity>> ENTROPIC_DECAY_GRENADE_ENTITY = ENTITIES.register("entropic_decay_grenade",
            () -> EntityType.Builder.<EntropicDecayGrenadeEntity>of(EntropicDecayGrenadeEntity::new, MobCategory.MISC)
                    .sized(0.28F, 0.28F)
                    .clientTrackingRange(18)
                    .updateInterval(1)
                    .build("entropic_decay_grenade"));

    /**
     * The effect is built through its no-argument constructor reference.
     */
    public static final DeferredHolder<MobEffect, EntropicDecayEffect> ENTROPIC_DECAY = MOB_EFFECTS.register("entropic_decay",
            EntropicDecayEffect::new);

    /**
     * IMenuTypeExtension.create takes a factory that also receives the buffer the server writes
     * when it opens the menu, so each menu here can read extra data on the client side.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<PhaseArrayMenu>> PHASE_ARRAY_MENU = MENUS.register("phase_array",
            () -> IMenuTypeExtension.create(PhaseArrayMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<ItemTargetingMenu>> ITEM_TARGETING_MENU = MENUS.register("item_targeting",
            () -> IMenuTypeExtension.create(ItemTargetingMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<RemoteEnergizerMenu>> REMOTE_ENERGIZER_MENU = MENUS.register("remote_energizer",
            () -> IMenuTypeExtension.create(RemoteEnergizerMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PortableItemVoiderMenu>> PORTABLE_ITEM_VOIDER_MENU = MENUS.register("portable_item_voider",
            () -> IMenuTypeExtension.create(PortableItemVoiderMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PocketReplicatorMenu>> POCKET_REPLICATOR_MENU = MENUS.register("pocket_replicator",
            () -> IMenuTypeExtension.create(PocketReplicatorMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<PhaseArrayWrenchConfigMenu>> PHASE_ARRAY_WRENCH_CONFIG_MENU = MENUS.register("phase_array_wrench_config",
            () -> IMenuTypeExtension.create(PhaseArrayWrenchConfigMenu::new));

    public static final DeferredHolder<MenuType<?>, MenuType<QuantumManifoldMenu>> QUANTUM_MANIFOLD_MENU = MENUS.register("quantum_manifold",
            () -> IMenuTypeExtension.create(QuantumManifoldMenu::new));

    /**
     * Each photonic component takes properties, a description key, an ingredients key and one or
     * more colours. The earlier, lower-rarity entries pass one colour and those from the laser
     * array on pass two; how the colours are used is up to PhotonicComponentItem.
     */
    public static final DeferredItem<Item> HIGH_PURITY_SILICON_DIOXIDE = ITEMS.register("high_purity_silicon_dioxide",
            () -> new PhotonicComponentItem(new Item.Properties(),
                    "tooltip.neotechendgame.high_purity_silicon_dioxide",
                    "tooltip.neotechendgame.high_purity_silicon_dioxide.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> SILICON_ON_INSULATOR_WAFER = ITEMS.register("silicon_on_insulator_wafer",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.UNCOMMON),
                    "tooltip.neotechendgame.silicon_on_insulator_wafer",
                    "tooltip.neotechendgame.silicon_on_insulator_wafer.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> OPTICAL_WAVEGUIDE_ARRAY = ITEMS.register("optical_waveguide_array",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.UNCOMMON),
                    "tooltip.neotechendgame.optical_waveguide_array",
                    "tooltip.neotechendgame.optical_waveguide_array.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> TINY_INDIUM_DUST = ITEMS.register("tiny_indium_dust",
            () -> new PhotonicComponentItem(new Item.Properties(),
                    "tooltip.neotechendgame.tiny_indium_dust",
                    "tooltip.neotechendgame.tiny_indium_dust.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> INDIUM_DUST = ITEMS.register("indium_dust",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.UNCOMMON),
                    "tooltip.neotechendgame.indium_dust",
                    "tooltip.neotechendgame.indium_dust.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> PHOSPHORUS_DUST = ITEMS.register("phosphorus_dust",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.UNCOMMON),
                    "tooltip.neotechendgame.phosphorus_dust",
                    "tooltip.neotechendgame.phosphorus_dust.ingredients",
                    ChatFormatting.BLUE));

    public static final DeferredItem<Item> INDIUM_PHOSPHIDE_CRYSTAL = ITEMS.register("indium_phosphide_crystal",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.indium_phosphide_crystal",
                    "tooltip.neotechendgame.indium_phosphide_crystal.ingredients",
                    ChatFormatting.AQUA));

    public static final DeferredItem<Item> INDIUM_PHOSPHIDE_WAFER = ITEMS.register("indium_phosphide_wafer",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.indium_phosphide_wafer",
                    "tooltip.neotechendgame.indium_phosphide_wafer.ingredients",
                    ChatFormatting.AQUA));

    /**
     * First entry with a second colour argument; the next three follow the same shape.
     */
    public static final DeferredItem<Item> INTEGRATED_LASER_ARRAY = ITEMS.register("integrated_laser_array",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.integrated_laser_array",
                    "tooltip.neotechendgame.integrated_laser_array.ingredients",
                    ChatFormatting.AQUA,
                    ChatFormatting.AQUA));

    public static final DeferredItem<Item> ELECTRO_OPTIC_MODULATOR = ITEMS.register("electro_optic_modulator",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.electro_optic_modulator",
                    "tooltip.neotechendgame.electro_optic_modulator.ingredients",
                    ChatFormatting.AQUA,
                    ChatFormatting.AQUA));

    public static final DeferredItem<Item> PHOTODETECTOR_ARRAY = ITEMS.register("photodetector_array",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.photodetector_array",
                    "tooltip.neotechendgame.photodetector_array.ingredients",
                    ChatFormatting.AQUA,
                    ChatFormatting.AQUA));

    public static final DeferredItem<Item> PHOTONIC_CIRCUIT_BOARD = ITEMS.register("photonic_circuit_board",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.EPIC),
                    "tooltip.neotechendgame.photonic_circuit_board",
                    "tooltip.neotechendgame.photonic_circuit_board.ingredients",
                    ChatFormatting.LIGHT_PURPLE,
                    ChatFormatting.LIGHT_PURPLE));

    /**
     * Only photonic component marked fireResistant, so a dropped stack survives fire and lava.
     */
    public static final DeferredItem<Item> PHOTONIC_CIRCUIT = ITEMS.register("photonic_circuit",
            () -> new PhotonicComponentItem(new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.photonic_circuit",
                    "tooltip.neotechendgame.photonic_circuit.ingredients",
                    ChatFormatting.GOLD,
                    ChatFormatting.GOLD));

    /**
     * DescribedItem has several constructor shapes: key then properties as here, properties then
     * keys, or properties, a colour, then keys as in the noetic matter entry.
     */
    public static final DeferredItem<Item> STABILIZED_MATTER_CORE = ITEMS.register("stabilized_matter_core",
            () -> new DescribedItem("tooltip.neotechendgame.stabilized_matter_core",
                    new Item.Properties().rarity(Rarity.RARE)));

    public static final DeferredItem<Item> LEAD_CONTAINMENT_MATRIX = ITEMS.register("lead_containment_matrix",
            () -> new DescribedItem("tooltip.neotechendgame.lead_containment_matrix",
                    new Item.Properties().rarity(Rarity.RARE).fireResistant()));

    /**
     * Single-stack tools; each of the energy items from here on is also passed to
     * EndgameEnergy.registerCapabilities, which attaches their energy capability.
     */
    public static final DeferredItem<PhaseLanceItem> PHASE_LANCE = ITEMS.register("phase_lance",
            () -> new PhaseLanceItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<PocketReplicatorItem> POCKET_REPLICATOR = ITEMS.register("pocket_replicator",
            () -> new PocketReplicatorItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<QuantumTetherItem> QUANTUM_TETHER = ITEMS.register("quantum_tether",
            () -> new QuantumTetherItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<PortableItemVoiderItem> PORTABLE_ITEM_VOIDER = ITEMS.register("portable_item_voider",
            () -> new PortableItemVoiderItem(new Item.Properties().stacksTo(1).rarity(Rarity.RARE).fireResistant()));

    /**
     * Each of the four armour pieces gets its own ParadoxQuantumArmorItem.Upgrade value; the
     * attack and damage handlers call ParadoxQuantumArmorItem.tryDeflectHit, and the player tick
     * calls tickArmor.
     */
    public static final DeferredItem<ParadoxQuantumArmorItem> PARADOX_QUANTUM_HELMET = ITEMS.register("paradox_quantum_helmet",
            () -> new ParadoxQuantumArmorItem(ArmorItem.Type.HELMET, ParadoxQuantumArmorItem.Upgrade.FIREWALL, new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<ParadoxQuantumArmorItem> PARADOX_QUANTUM_CHESTPLATE = ITEMS.register("paradox_quantum_chestplate",
            () -> new ParadoxQuantumArmorItem(ArmorItem.Type.CHESTPLATE, ParadoxQuantumArmorItem.Upgrade.UNTOUCHABLE_ENVELOPE, new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<ParadoxQuantumArmorItem> PARADOX_QUANTUM_LEGGINGS = ITEMS.register("paradox_quantum_leggings",
            () -> new ParadoxQuantumArmorItem(ArmorItem.Type.LEGGINGS, ParadoxQuantumArmorItem.Upgrade.FORCEFIELD, new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<ParadoxQuantumArmorItem> PARADOX_QUANTUM_BOOTS = ITEMS.register("paradox_quantum_boots",
            () -> new ParadoxQuantumArmorItem(ArmorItem.Type.BOOTS, ParadoxQuantumArmorItem.Upgrade.FLIGHT, new Item.Properties().rarity(Rarity.EPIC).fireResistant()));

    /**
     * Its per-tick behaviour runs through tickPrismaticSwarmSafely, which can switch it off for a
     * player until logout.
     */
    public static final DeferredItem<PrismaticSwarmItem> PRISMATIC_SWARM = ITEMS.register("prismatic_swarm",
            () -> new PrismaticSwarmItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    /**
     * Death respawns carry this item's homes to the new player through
     * AeternalAnchorHomes.copyHomes in onPlayerClone.
     */
    public static final DeferredItem<AeternalAnchorAmuletItem> AETERNAL_ANCHOR_AMULET = ITEMS.register("aeternal_anchor_amulet",
            () -> new AeternalAnchorAmuletItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Hooked at three damage stages: attack blocking, gear capture at hurt and protection at
     * damage, plus a per-tick protection update.
     */
    public static final DeferredItem<NukelaceItem> NUKELACE = ITEMS.register("nukelace",
            () -> new NukelaceItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * The star hearts stack to 16, and each takes properties first followed by its translation
     * keys.
     */
    public static final DeferredItem<Item> UNSTABLE_HEART_OF_A_STAR = ITEMS.register("unstable_heart_of_a_star",
            () -> new DescribedItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.unstable_heart_of_a_star",
                    "tooltip.neotechendgame.unstable_heart_of_a_star.fusion"));

    public static final DeferredItem<Item> WHITE_HOT_HEART_OF_A_STAR = ITEMS.register("white_hot_heart_of_a_star",
            () -> new DescribedItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.white_hot_heart_of_a_star"));

    public static final DeferredItem<Item> STABILIZED_HEART_OF_A_STAR = ITEMS.register("stabilized_heart_of_a_star",
            () -> new DescribedItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.stabilized_heart_of_a_star",
                    "tooltip.neotechendgame.stabilized_heart_of_a_star.density"));

    /**
     * Only heart entry passing a colour, gold, before its keys.
     */
    public static final DeferredItem<Item> NOETIC_STELLAR_MATTER = ITEMS.register("noetic_stellar_matter",
            () -> new DescribedItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant(),
                    ChatFormatting.GOLD,
                    "tooltip.neotechendgame.noetic_stellar_matter",
                    "tooltip.neotechendgame.noetic_stellar_matter.origin"));

    public static final DeferredItem<NeutronStarWandItem> NEUTRON_STAR_WAND = ITEMS.register("neutron_star_wand",
            () -> new NeutronStarWandItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<QuantumManifoldTetherItem> QUANTUM_MANIFOLD_TETHER = ITEMS.register("quantum_manifold_tether",
            () -> new QuantumManifoldTetherItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<TemporalFractureBladeItem> TEMPORAL_FRACTURE_BLADE = ITEMS.register("temporal_fracture_blade",
            () -> new TemporalFractureBladeItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<SingularityCannonItem> SINGULARITY_CANNON = ITEMS.register("singularity_cannon",
            () -> new SingularityCannonItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Stacks to 16 unlike the other tools; its class also hooks level ticks and damage events from
     * the constructor.
     */
    public static final DeferredItem<EntropicDecayGrenadeItem> ENTROPIC_DECAY_GRENADE = ITEMS.register("entropic_decay_grenade",
            () -> new EntropicDecayGrenadeItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Tracked per player: ticked each server tick, fed every hit a player deals, and cleared on
     * logout and on clone.
     */
    public static final DeferredItem<AbsorptionCoefficientBandItem> ABSORPTION_COEFFICIENT_BAND = ITEMS.register("absorption_coefficient_band",
            () -> new AbsorptionCoefficientBandItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * Ticked every server player tick and has its progress copied across clone events.
     */
    public static final DeferredItem<StellarVitalityCoreItem> STELLAR_VITALITY_CORE = ITEMS.register("stellar_vitality_core",
            () -> new StellarVitalityCoreItem(new Item.Properties().stacksTo(16).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<SingularityMaulItem> SINGULARITY_MAUL = ITEMS.register("singularity_maul",
            () -> new SingularityMaulItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<NullbladeItem> NULLBLADE = ITEMS.register("nullblade",
            () -> new NullbladeItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    public static final DeferredItem<PhaseArrayWrenchItem> PHASE_ARRAY_WRENCH = ITEMS.register("phase_array_wrench",
            () -> new PhaseArrayWrenchItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC)));

    public static final DeferredItem<PhaseRailgunItem> PHASE_RAILGUN = ITEMS.register("phase_railgun",
            () -> new PhaseRailgunItem(new Item.Properties().stacksTo(1).rarity(Rarity.EPIC).fireResistant()));

    /**
     * All five batteries stack to 64 and take one description key; each is also listed in the
     * capability registration and shown both empty and full in the creative tab.
     */
    public static final DeferredItem<PhaseArrayBatteryItem> STAINLESS_RESERVOIR_CELL = ITEMS.register("stainless_reservoir_cell",
            () -> new PhaseArrayBatteryItem(new Item.Properties().stacksTo(64).rarity(Rarity.RARE),
                    "tooltip.neotechendgame.stainless_reservoir_cell"));

    public static final DeferredItem<PhaseArrayBatteryItem> TITANIUM_FLUX_BATTERY = ITEMS.register("titanium_flux_battery",
            () -> new PhaseArrayBatteryItem(new Item.Properties().stacksTo(64).rarity(Rarity.RARE),
                    "tooltip.neotechendgame.titanium_flux_battery"));

    public static final DeferredItem<PhaseArrayBatteryItem> TUNGSTEN_GRAVITY_BATTERY = ITEMS.register("tungsten_gravity_battery",
            () -> new PhaseArrayBatteryItem(new Item.Properties().stacksTo(64).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.tungsten_gravity_battery"));

    public static final DeferredItem<PhaseArrayBatteryItem> IRIDIUM_STAR_BATTERY = ITEMS.register("iridium_star_battery",
            () -> new PhaseArrayBatteryItem(new Item.Properties().stacksTo(64).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.iridium_star_battery"));

    public static final DeferredItem<PhaseArrayBatteryItem> PHASE_ARRAY_BATTERY = ITEMS.register("phase_array_battery",
            () -> new PhaseArrayBatteryItem(new Item.Properties().stacksTo(64).rarity(Rarity.EPIC).fireResistant(),
                    "tooltip.neotechendgame.phase_array_battery"));

    /**
     * Each block item wraps the block of the same registry name; calling get() on the block inside
     * the supplier works because blocks are registered before items.
     */
    public static final DeferredItem<BlockItem> PHASE_ARRAY_CASING_ITEM = ITEMS.register("phase_array_casing",
            () -> new DescribedBlockItem(PHASE_ARRAY_CASING.get(),
                    new Item.Properties().rarity(Rarity.EPIC),
                    ChatFormatting.GOLD,
                    "tooltip.neotechendgame.phase_array_casing"));

    public static final DeferredItem<BlockItem> PHASE_ARRAY_LENS_ITEM = ITEMS.register("phase_array_lens",
            () -> new DescribedBlockItem(PHASE_ARRAY_LENS.get(),
                    new Item.Properties().rarity(Rarity.EPIC),
                    ChatFormatting.GOLD,
                    "tooltip.neotechendgame.phase_array_lens"));

    /**
     * Controller item carries a gold colour and five translation keys.
     */
    public static final DeferredItem<BlockItem> PHASE_ARRAY_CONTROLLER_ITEM = ITEMS.register("phase_array_controller",
            () -> new DescribedBlockItem(PHASE_ARRAY_CONTROLLER.get(),
                    new Item.Properties().rarity(Rarity.EPIC),
                    ChatFormatting.GOLD,
                    "tooltip.neotechendgame.phase_array_controller",
                    "tooltip.neotechendgame.phase_array_controller.energy",
                    "tooltip.neotechendgame.phase_array_controller.structure",
                    "tooltip.neotechendgame.phase_array_controller.modes",
                    "tooltip.neotechendgame.phase_array_controller.security"));

    /**
     * From here the block items take properties and keys with no colour.
     */
    public static final DeferredItem<BlockItem> STAR_INCUBATOR_CASING_ITEM = ITEMS.register("star_incubator_casing",
            () -> new DescribedBlockItem(STAR_INCUBATOR_CASING.get(),
                    new Item.Properties().rarity(Rarity.RARE).fireResistant(),
                    "tooltip.neotechendgame.star_incubator_casing"));

    public static final DeferredItem<BlockItem> NUCLEAR_HARDENED_GLASS_ITEM = ITEMS.register("nuclear_hardened_glass",
            () -> new DescribedBlockItem(NUCLEAR_HARDENED_GLASS.get(),
                    new Item.Properties().rarity(Rarity.RARE).fireResistant(),
                    "tooltip.neotechendgame.nuclear_hardened_glass"));

    public static final DeferredItem<BlockItem> STAR_INCUBATOR_PEDESTAL_ITEM = ITEMS.register("star_incubator_pedestal",
            () -> new DescribedBlockItem(STAR_INCUBATOR_PEDESTAL.get(),
                    new Item.Properties().rarity(Rarity.RARE).fireResistant(),
                    "tooltip.neotechendgame.star_incubator_pedestal"));

    public static final DeferredItem<BlockItem> STAR_INCUBATOR_CONTROLLER_ITEM = ITEMS.register("star_incubator_controller",
            () -> new DescribedBlockItem(STAR_INCUBATOR_CONTROLLER.get(),
                    new Item.Properties().rarity(Rarity.RARE).fireResistant(),
                    "tooltip.neotechendgame.star_incubator_controller",
                    "tooltip.neotechendgame.star_incubator_controller.structure",
                    "tooltip.neotechendgame.star_incubator_controller.process",
                    "tooltip.neotechendgame.star_incubator_controller.power"));

    /**
     * Currency item built as a DescribedItem with three translation keys, the last one shared with
     * no other entry.
     */
    public static final DeferredItem<Item> EMC_SOVEREIGN = ITEMS.register("emc_sovereign",
            () -> new DescribedItem(new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.emc_sovereign",
                    "tooltip.neotechendgame.emc_sovereign.value",
                    "tooltip.neotechendgame.emc.currency"));

    /**
     * The shared placeable key also appears on the klein cube and both reservoir items.
     */
    public static final DeferredItem<BlockItem> MATTER_BULLION = ITEMS.register("matter_bullion",
            () -> new DescribedBlockItem(MATTER_BULLION_BLOCK.get(),
                    new Item.Properties().rarity(Rarity.RARE),
                    "tooltip.neotechendgame.matter_bullion",
                    "tooltip.neotechendgame.matter_bullion.value",
                    "tooltip.neotechendgame.emc.placeable"));

    public static final DeferredItem<BlockItem> KLEIN_LATTICE_CUBE_ITEM = ITEMS.register("klein_lattice_cube",
            () -> new DescribedBlockItem(KLEIN_LATTICE_CUBE.get(),
                    new Item.Properties().rarity(Rarity.EPIC),
                    "tooltip.neotechendgame.klein_lattice_cube",
                    "tooltip.neotechendgame.klein_lattice_cube.value",
                    "tooltip.neotechendgame.emc.placeable"));

    /**
     * Passes the reserve capacity constant through to EmcReservoirBlockItem, along with three
     * translation keys.
     */
    public static final DeferredItem<BlockItem> AETERNAL_RESERVE_CORE_ITEM = ITEMS.register("aeternal_reserve_core",
            () -> new EmcReservoirBlockItem(AETERNAL_RESERVE_CORE.get(),
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
                    AETERNAL_RESERVE_EMC_CAPACITY,
                    "tooltip.neotechendgame.aeternal_reserve_core",
                    "tooltip.neotechendgame.aeternal_reserve_core.value",
                    "tooltip.neotechendgame.emc.placeable"));

    /**
     * Same shape as the reserve core item, with the larger capacity and a gold colour inserted
     * before the keys.
     */
    public static final DeferredItem<BlockItem> PARADOX_TREASURY_SINGULARITY_ITEM = ITEMS.register("paradox_treasury_singularity",
            () -> new EmcReservoirBlockItem(PARADOX_TREASURY_SINGULARITY.get(),
                    new Item.Properties().rarity(Rarity.EPIC).fireResistant(),
                    PARADOX_TREASURY_EMC_CAPACITY,
                    ChatFormatting.GOLD,
                    "tooltip.neotechendgame.paradox_treasury_singularity",
                    "tooltip.neotechendgame.paradox_treasury_singularity.value",
                    "tooltip.neotechendgame.emc.placeable"));

    /**
     * withTabsBefore places this tab after the combat tab, and the icon is a supplier so the item
     * is only looked up when the tab is drawn, after registration.
     */
    private static final DeferredHolder<CreativeModeTab, CreativeModeTab> ENDGAME_TAB = CREATIVE_TABS.register("endgame",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.neotechendgame.endgame"))
                    .withTabsBefore(CreativeModeTabs.COMBAT)
                    .icon(() -> STABILIZED_MATTER_CORE.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // Entries are shown in the order they are accepted, so this list sets the
                        // tab's layout.
                        output.accept(HIGH_PURITY_SILICON_DIOXIDE.get());
                        output.accept(SILICON_ON_INSULATOR_WAFER.get());
                        output.accept(OPTICAL_WAVEGUIDE_ARRAY.get());
                        output.accept(TINY_INDIUM_DUST.get());
                        output.accept(INDIUM_DUST.get());
                        output.accept(PHOSPHORUS_DUST.get());
                        output.accept(INDIUM_PHOSPHIDE_CRYSTAL.get());
                        output.accept(INDIUM_PHOSPHIDE_WAFER.get());
                        output.accept(INTEGRATED_LASER_ARRAY.get());
                        output.accept(ELECTRO_OPTIC_MODULATOR.get());
                        output.accept(PHOTODETECTOR_ARRAY.get());
                        output.accept(PHOTONIC_CIRCUIT_BOARD.get());
                        output.accept(PHOTONIC_CIRCUIT.get());
                        output.accept(STABILIZED_MATTER_CORE.get());
                        output.accept(LEAD_CONTAINMENT_MATRIX.get());
                        output.accept(PHASE_LANCE.get());
                        output.accept(POCKET_REPLICATOR.get());
                        output.accept(QUANTUM_TETHER.get());
                        output.accept(PORTABLE_ITEM_VOIDER.get());
                        output.accept(PARADOX_QUANTUM_HELMET.get());
                        output.accept(PARADOX_QUANTUM_CHESTPLATE.get());
                        output.accept(PARADOX_QUANTUM_LEGGINGS.get());
                        output.accept(PARADOX_QUANTUM_BOOTS.get());
                        output.accept(PRISMATIC_SWARM.get());
                        output.accept(AETERNAL_ANCHOR_AMULET.get());
                        output.accept(NUKELACE.get());
                        output.accept(UNSTABLE_HEART_OF_A_STAR.get());
                        output.accept(STABILIZED_HEART_OF_A_STAR.get());
                        output.accept(NOETIC_STELLAR_MATTER.get());
                        output.accept(NEUTRON_STAR_WAND.get());
                        output.accept(QUANTUM_MANIFOLD_TETHER.get());
                        output.accept(TEMPORAL_FRACTURE_BLADE.get());
                        output.accept(SINGULARITY_CANNON.get());
                        output.accept(ENTROPIC_DECAY_GRENADE.get());
                        output.accept(ABSORPTION_COEFFICIENT_BAND.get());
                        output.accept(STELLAR_VITALITY_CORE.get());
                        output.accept(SINGULARITY_MAUL.get());
                        output.accept(NULLBLADE.get());
                        output.accept(PHASE_RAILGUN.get());
                        output.accept(EMC_SOVEREIGN.get());
                        output.accept(MATTER_BULLION.get());
                        output.accept(KLEIN_LATTICE_CUBE_ITEM.get());
                        output.accept(AETERNAL_RESERVE_CORE_ITEM.get());
                        output.accept(PARADOX_TREASURY_SINGULARITY_ITEM.get());
                        // Each battery is added twice: the default empty stack, then a copy filled
                        // to its full capacity by chargedStack.
                        output.accept(STAINLESS_RESERVOIR_CELL.get());
                        output.accept(chargedStack(STAINLESS_RESERVOIR_CELL.get()));
                        output.accept(TITANIUM_FLUX_BATTERY.get());
                        output.accept(chargedStack(TITANIUM_FLUX_BATTERY.get()));
                        output.accept(TUNGSTEN_GRAVITY_BATTERY.get());
                        output.accept(chargedStack(TUNGSTEN_GRAVITY_BATTERY.get()));
                        output.accept(IRIDIUM_STAR_BATTERY.get());
                        output.accept(chargedStack(IRIDIUM_STAR_BATTERY.get()));
                        output.accept(PHASE_ARRAY_BATTERY.get());
                        // Same as chargedStack for the phase array battery.
                        output.accept(chargedBatteryStack());
                        output.accept(PHASE_ARRAY_WRENCH.get());
                        // Block items close the tab, phase array parts first and then the star
                        // incubator parts.
                        output.accept(PHASE_ARRAY_CASING_ITEM.get());
                        output.accept(PHASE_ARRAY_LENS_ITEM.get());
                        output.accept(PHASE_ARRAY_CONTROLLER_ITEM.get());
                        output.accept(STAR_INCUBATOR_CASING_ITEM.get());
                        output.accept(NUCLEAR_HARDENED_GLASS_ITEM.get());
                        output.accept(STAR_INCUBATOR_PEDESTAL_ITEM.get());
                        output.accept(STAR_INCUBATOR_CONTROLLER_ITEM.get());
                    })
                    .build());

    /**
     * Runs once at mod load, before any registry event, so every register is attached in time for
     * the platform to fill it.
     */
    public NeoTechEndgame(IEventBus modEventBus) {
        // Runs before any register is attached or any listener added.
        QuestChapterInstaller.install();
        // Attaching a register subscribes it to the registry events; its holders resolve only
        // after those events fire.
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        ENTITIES.register(modEventBus);
        MOB_EFFECTS.register(modEventBus);
        BLOCK_ENTITIES.register(modEventBus);
        MENUS.register(modEventBus);
        CREATIVE_TABS.register(modEventBus);
        // Capability and payload registration are mod-bus events, while everything from the next
        // line on listens on the game bus.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::registerPayloads);
        // Each listener's event type is taken from the handler's parameter, so the method
        // reference alone picks the event.
        NeoForge.EVENT_BUS.addListener(this::onLivingAttack);
        NeoForge.EVENT_BUS.addListener(this::onLivingHurt);
        NeoForge.EVENT_BUS.addListener(this::onLivingDamage);
        NeoForge.EVENT_BUS.addListener(this::onItemPickup);
        NeoForge.EVENT_BUS.addListener(this::onItemAttributes);
        NeoForge.EVENT_BUS.addListener(this::onItemTooltip);
        NeoForge.EVENT_BUS.addListener(this::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(this::onPlayerLogout);
        NeoForge.EVENT_BUS.addListener(this::onPlayerClone);
        // QuestProgressRepair::onPlayerLogin is only referenced when this branch runs, so the
        // login listener exists only when the mod with id ftbquests is loaded.
        if (ModList.get().isLoaded("ftbquests")) {
            NeoForge.EVENT_BUS.addListener(QuestProgressRepair::onPlayerLogin);
        }
        // Static helpers from other classes subscribe directly, with no wrapper in this class.
        NeoForge.EVENT_BUS.addListener(AeternalAnchorHomes::register);
        // The explosive retune hooks cover block interaction, placement, neighbour updates,
        // explosion detonation, level and player ticks, and server shutdown.
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onRightClickBlock);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onBlockPlace);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onNeighborNotify);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onExplosionDetonate);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onLevelTick);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onPlayerTick);
        NeoForge.EVENT_BUS.addListener(MIExplosiveRetune::onServerStopping);
        // Four independent level-tick hooks; their order here is the order the bus calls them.
        NeoForge.EVENT_BUS.addListener(MicroNukeEffects::onLevelTick);
        NeoForge.EVENT_BUS.addListener(NoeticStellarFusion::onLevelTick);
        NeoForge.EVENT_BUS.addListener(TemporalFractureBladeItem::onLevelTick);
        NeoForge.EVENT_BUS.addListener(EntropicDecayGrenadeItem::onLevelTick);
    }

    /**
     * Every provider lambda ignores the side, so each face of the controller exposes the same
     * storage object.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Forge-energy view of the controller, via the platform's block energy capability.
        event.registerBlockEntity(
                Capabilities.EnergyStorage.BLOCK,
                PHASE_ARRAY_CONTROLLER_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getFeStorage());
        // The Modern Industrialization sided capability and the long-energy capability below both
        // return getMiStorage, so both see one shared storage.
        event.registerBlockEntity(
                EnergyApi.SIDED,
                PHASE_ARRAY_CONTROLLER_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getMiStorage());
        event.registerBlockEntity(
                ILongEnergyStorage.BLOCK,
                PHASE_ARRAY_CONTROLLER_ENTITY.get(),
                (blockEntity, side) -> blockEntity.getMiStorage());
        // One call registers the item energy capability for the listed items; an energy item left
        // out of this list gets no registration from it.
        EndgameEnergy.registerCapabilities(event,
                PHASE_LANCE.get(), POCKET_REPLICATOR.get(), QUANTUM_TETHER.get(), PORTABLE_ITEM_VOIDER.get(),
                PARADOX_QUANTUM_HELMET.get(), PARADOX_QUANTUM_CHESTPLATE.get(), PARADOX_QUANTUM_LEGGINGS.get(), PARADOX_QUANTUM_BOOTS.get(),
                PRISMATIC_SWARM.get(), AETERNAL_ANCHOR_AMULET.get(), NUKELACE.get(), SINGULARITY_MAUL.get(), NULLBLADE.get(),
                PHASE_RAILGUN.get(), NEUTRON_STAR_WAND.get(), QUANTUM_MANIFOLD_TETHER.get(), TEMPORAL_FRACTURE_BLADE.get(),
                SINGULARITY_CANNON.get(), ABSORPTION_COEFFICIENT_BAND.get(),
                STAINLESS_RESERVOIR_CELL.get(), TITANIUM_FLUX_BATTERY.get(), TUNGSTEN_GRAVITY_BATTERY.get(), IRIDIUM_STAR_BATTERY.get(), PHASE_ARRAY_BATTERY.get());
    }

    /**
     * Each payload is decoded by its buffer constructor; the first three are handled only on the
     * server and the last four only on the client.
     */
    private void registerPayloads(RegisterPayloadHandlerEvent event) {
        event.registrar(MOD_ID)
                .play(PhaseArrayWrenchConfigPayload.ID,
                        buf -> new PhaseArrayWrenchConfigPayload(buf),
                        handler -> handler.server((payload, context) ->
                                PhaseArrayWrenchConfigPayload.handle(payload, context)))
                .play(QuantumManifoldSelectPayload.ID,
                        buf -> new QuantumManifoldSelectPayload(buf),
                        handler -> handler.server((payload, context) ->
                                QuantumManifoldSelectPayload.handle(payload, context)))
                .play(QuantumManifoldRemovePayload.ID,
                        buf -> new QuantumManifoldRemovePayload(buf),
                        handler -> handler.server((payload, context) ->
                                QuantumManifoldRemovePayload.handle(payload, context)))
                .play(NukeFlashPayload.ID,
                        buf -> new NukeFlashPayload(buf),
                        handler -> handler.client((payload, context) ->
                                NukeFlashPayload.handle(payload, context)))
                .play(NukeSunPayload.ID,
                        buf -> new NukeSunPayload(buf),
                        handler -> handler.client((payload, context) ->
                                NukeSunPayload.handle(payload, context)))
                .play(NukeSunFadePayload.ID,
                        buf -> new NukeSunFadePayload(buf),
                        handler -> handler.client((payload, context) ->
                                NukeSunFadePayload.handle(payload, context)))
                .play(NukeCloudPayload.ID,
                        buf -> new NukeCloudPayload(buf),
                        handler -> handler.client((payload, context) ->
                                NukeCloudPayload.handle(payload, context)));
    }

    /**
     * Used only by the creative tab for the full phase array battery.
     */
    private static ItemStack chargedBatteryStack() {
        return chargedStack(PHASE_ARRAY_BATTERY.get());
    }

    /**
     * Builds a stack of the item and fills it to whatever EndgameEnergy.capacity reports for that
     * stack.
     */
    private static ItemStack chargedStack(Item item) {
        ItemStack stack = item.getDefaultInstance();
        // Capacity is read from the stack and written back as its stored amount, so if capacity
        // reports N the stack holds N.
        EndgameEnergy.setStored(stack, EndgameEnergy.capacity(stack));
        return stack;
    }

    /**
     * Cancelling at this stage stops the whole hit, so hurt and damage handling never run for it.
     */
    private void onLivingAttack(LivingAttackEvent event) {
        // Checked before the player test, so this cancels qualifying strikes against any living
        // entity.
        if (MIQuantumBalance.isMiQuantumSwordKillStrike(event)) {
            event.setCanceled(true);
            return;
        }
        // Every later step only concerns players being attacked.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // When the Nukelace handles the attack nothing else here runs; any cancellation is left to
        // tryBlockAttack.
        if (NukelaceItem.tryBlockAttack(event)) {
            return;
        }
        // Hits from players and nuke shock damage skip the armour deflection at this stage; player
        // hits get their own deflection in onLivingDamage, and nuke shock is excluded there too.
        boolean nukeShock = MIExplosiveRetune.isNukeShockDamage(player);
        boolean playerSourced = event.getSource().getEntity() instanceof Player;
        // Short-circuit order matters: tryDeflectHit is only called once both exclusions pass, and
        // a deflect cancels the hit outright.
        if (!playerSourced && !nukeShock && ParadoxQuantumArmorItem.tryDeflectHit(player)) {
            event.setCanceled(true);
            return;
        }
        if (!player.isUsingItem()) {
            return;
        }
    }

    /**
     * This runs at the hurt stage, before onLivingDamage, so the Nukelace sees the gear before
     * damage is applied. Temporal Fracture queues here, before armour and effects reduce the
     * damage, since they reduce the release hit. It may cancel the event, and nothing else runs
     * once it has.
     */
    private void onLivingHurt(LivingHurtEvent event) {
        TemporalFractureBladeItem.onLivingHurt(event);
        if (event.isCanceled()) {
            return;
        }
        NukelaceItem.captureGearBeforeNukeDamage(event);
    }

    /**
     * Order matters. Each step below may end the handling for this event.
     */
    private void onLivingDamage(LivingDamageEvent event) {
        // Runs for every victim and every source, and nothing it does ends the handling below.
        EntropicDecayGrenadeItem.onLivingDamage(event);
        // Runs whatever the victim is, after the decay hook, so it sees whatever amount that hook
        // left.
        if (event.getSource().getEntity() instanceof Player attacker) {
            AbsorptionCoefficientBandItem.onDamageDealt(event, attacker);
        }
        // The remaining steps only apply to players taking damage.
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        // When the Nukelace protection handles the damage, armour deflection is skipped.
        if (NukelaceItem.applyDamageProtection(event, player)) {
            return;
        }
        // Nuke shock damage never reaches the armour deflection at this stage, matching
        // onLivingAttack.
        if (MIExplosiveRetune.isNukeShockDamage(player)) {
            return;
        }
        // tryDeflectHit only runs here when the attacker is a player; a deflect cuts the damage to
        // 55 percent instead of cancelling, so 20 becomes 11.
        if (event.getSource().getEntity() instanceof Player && ParadoxQuantumArmorItem.tryDeflectHit(player)) {
            event.setAmount(event.getAmount() * 0.55F);
            return;
        }
        // Reached by every non-player hit, and by a player hit the check above did not deflect; a
        // deflect here cancels the damage entirely.
        if (ParadoxQuantumArmorItem.tryDeflectHit(player)) {
            event.setCanceled(true);
            return;
        }
    }

    /**
     * Cancelling stops the normal pickup; what becomes of the item entity is left to
     * tryVoidPickup.
     */
    private void onItemPickup(EntityItemPickupEvent event) {
        if (PortableItemVoiderItem.tryVoidPickup(event.getEntity(), event.getItem())) {
            event.setCanceled(true);
        }
    }

    private void onItemAttributes(ItemAttributeModifierEvent event) {
        // Every attribute query for every stack passes through this one call.
        MIQuantumBalance.applyAttributes(event);
    }

    private void onItemTooltip(ItemTooltipEvent event) {
        // Balance lines are added before the explosive retune lines, which sets their order in the
        // tooltip.
        MIQuantumBalance.addTooltip(event);
        MIExplosiveRetune.addTooltip(event);
    }

    private void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // The tick event fires at start and end of each tick on both sides; this filter runs the
        // hooks once per tick per player, on the server only.
        if (event.phase == TickEvent.Phase.END && !event.player.level().isClientSide) {
            // Hooks run in this fixed order each tick; an exception from any of them except the
            // swarm stops the ones after it for that tick.
            ParadoxQuantumArmorItem.tickArmor(event.player);
            PhaseArrayBatteryItem.tickInventory(event.player);
            // Wrapped so a failure in the swarm cannot stop the hooks after it or propagate into
            // the server tick.
            tickPrismaticSwarmSafely(event.player);
            QuantumTetherItem.tickNativeRemoteMenu(event.player);
            NukelaceItem.tickProtection(event.player);
            AbsorptionCoefficientBandItem.tick(event.player);
            StellarVitalityCoreItem.tick(event.player);
        }
    }

    private void tickPrismaticSwarmSafely(Player player) {
        // A player whose swarm tick has failed is skipped until logout, so one broken tick does
        // not log an error every tick.
        if (failedPrismaticSwarmTicks.contains(player.getUUID())) {
            return;
        }
        try {
            PrismaticSwarmItem.tickEquipped(player);
        } catch (LinkageError | RuntimeException exception) {
            failedPrismaticSwarmTicks.add(player.getUUID());
            // The exception is passed as the final argument with no placeholder for it, so SLF4J
            // logs its stack trace.
            LOGGER.error("Prismatic Swarm tick failed for {}. Its equipped tick is disabled until logout so the player remains connected.",
                    player.getGameProfile().getName(),
                    exception);
        }
    }

    private void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Removing the entry means the next login tries the swarm tick again.
        failedPrismaticSwarmTicks.remove(event.getEntity().getUUID());
        // Per-player cleanup also runs for the tether's remote menu and the band's state on
        // logout.
        QuantumTetherItem.releaseNativeRemoteMenu(event.getEntity());
        AbsorptionCoefficientBandItem.clear(event.getEntity());
    }

    private void onPlayerClone(PlayerEvent.Clone event) {
        // Clone fires on respawn after death and when returning from the End; the band state of
        // the old player object is cleared, while the swarm-failure entry stays because the new
        // player keeps the same UUID.
        AbsorptionCoefficientBandItem.clear(event.getOriginal());
        // Homes are copied from the old player to the new one before the vitality progress is
        // copied, which takes the whole event.
        AeternalAnchorHomes.copyHomes(event.getOriginal(), event.getEntity());
        StellarVitalityCoreItem.copyProgress(event);
    }
}
