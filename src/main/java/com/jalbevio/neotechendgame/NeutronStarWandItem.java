/*
 * Implements a gold-named, energy-charged wand item. Sneak-use opens a voider filter menu on the
 * server. A normal use on the server spends SHOT_COST energy, launches a NeutronStarOrbEntity
 * along the look direction and starts a cooldown. Mined items handed to collectMinedEntity or
 * giveMinedStack are dropped if the voider filter matches them. Otherwise they go first into any
 * AE2 quantum bridge network matching the frequency of the entangled singularity stored in the
 * wand's tag, then into the player's inventory, and whatever is left is dropped. The wand's NBT
 * also holds a mining-disabled flag, and both tag entries are removed rather than stored as
 * defaults.
 */
package com.jalbevio.neotechendgame;

import appeng.api.config.Actionable;
import appeng.api.features.Locatables;
import appeng.api.networking.IGridNode;
import appeng.api.networking.security.IActionHost;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.blockentity.qnb.QuantumBridgeBlockEntity;
import appeng.me.cluster.implementations.QuantumCluster;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class NeutronStarWandItem extends Item {
    /**
     * Key of the compound holding the saved singularity stack; getEntangledSingularity rejects
     * anything AE2 does not accept as an entangled singularity.
     */
    private static final String ME_SINGULARITY_TAG = "MeEntangledSingularity";
    /**
     * Stored only as true; an absent key means mining is on, see isMiningEnabled.
     */
    private static final String MINING_DISABLED_TAG = "MiningDisabled";
    /**
     * Energy taken per shot through EndgameEnergy and also shown in the tooltip.
     */
    private static final long SHOT_COST = 200_000_000L;

    /**
     * Cooldown after each shot, 1.2 seconds at 20 ticks per second.
     */
    private static final int COOLDOWN_TICKS = 24;

    public NeutronStarWandItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        // Copies the name before styling so the gold colour goes on a new component instead of
        // changing the one the superclass returns.
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack wand = player.getItemInHand(hand);

        // Sneaking opens the voider menu instead of firing; the hand and wand go both to the
        // server-side menu and to writeOpeningData, which fills the buffer sent with the open
        // request.
        if (player.isShiftKeyDown()) {
            if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
                serverPlayer.openMenu(
                        new SimpleMenuProvider(
                                (containerId, inventory, wandPlayer) -> new PortableItemVoiderMenu(containerId, inventory, hand, wand),
                                Component.translatable("menu.neotechendgame.portable_item_voider")
                        ),
                        buffer -> PortableItemVoiderMenu.writeOpeningData(buffer, hand, wand)
                );
            }

            // sidedSuccess reports success on the client and consume on the server, so both sides
            // end the use here without firing.
            return InteractionResultHolder.sidedSuccess(wand, level.isClientSide);
        }

        // On the client nothing is fired; success is returned so the use still counts there while
        // the server does the work.
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.success(wand);
        }

        // The cost is charged before anything spawns; if tryUseAndWarn refuses it, the use fails
        // with no orb and no cooldown.
        if (!EndgameEnergy.tryUseAndWarn(wand, player, SHOT_COST)) {
            return InteractionResultHolder.fail(wand);
        }

        // The orb starts 0.8 blocks ahead of the eyes and 0.12 lower, and moves 2.25 blocks per
        // tick along the normalized look vector; the 1.0 argument is the partial tick.
        Vec3 direction = player.getViewVector(1.0F).normalize();
        Vec3 start = player.getEyePosition()
                .add(direction.scale(0.8D))
                .add(0.0D, -0.12D, 0.0D);

        NeutronStarOrbEntity orb = new NeutronStarOrbEntity(
                serverLevel,
                player,
                start,
                direction.scale(2.25D),
                wand
        );
        serverLevel.addFreshEntity(orb);
        // The cooldown is keyed by this item, so it applies to every wand of this type the player
        // holds.
        player.getCooldowns().addCooldown(this, COOLDOWN_TICKS);
        serverLevel.playSound(null, player.blockPosition(), SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1.5F, 1.8F);

        return InteractionResultHolder.consume(wand);
    }

    /**
     * Takes over the stack of an item entity and always removes the entity, even when its stack is
     * empty or gets voided by giveMinedStack.
     */
    static void collectMinedEntity(ServerPlayer player, ItemStack wand, ItemEntity itemEntity) {
        ItemStack mined = itemEntity.getItem();
        if (mined.isEmpty()) {
            itemEntity.discard();
            return;
        }

        giveMinedStack(player, wand, mined);
        itemEntity.discard();
    }

    static void giveMinedStack(ServerPlayer player, ItemStack wand, ItemStack mined) {
        // Stacks matched by the voider filter stop here and never reach the network, the inventory
        // or the world.
        if (mined.isEmpty() || PortableItemVoiderItem.shouldVoid(wand, mined)) {
            return;
        }

        // Works on a copy so the caller's stack is untouched, and each step shrinks this copy in
        // place. For 64 items where the network accepts 40, inventory add takes what fits of the
        // other 24 and the rest is dropped at the player.
        ItemStack remaining = mined.copy();
        insertIntoEntangledNetwork(player, wand, remaining);
        player.getInventory().add(remaining);
        if (!remaining.isEmpty()) {
            player.drop(remaining, false);
        }
    }

    /**
     * Returns the stored singularity only while AE2 still accepts it as an entangled singularity,
     * otherwise EMPTY, so callers test isEmpty rather than null.
     */
    static ItemStack getEntangledSingularity(ItemStack wand) {
        CompoundTag tag = wand.getTag();
        if (tag == null || !tag.contains(ME_SINGULARITY_TAG, Tag.TAG_COMPOUND)) {
            return ItemStack.EMPTY;
        }

        ItemStack singularity = ItemStack.of(tag.getCompound(ME_SINGULARITY_TAG));
        return QuantumBridgeBlockEntity.isValidEntangledSingularity(singularity)
                ? singularity
                : ItemStack.EMPTY;
    }

    /**
     * An empty stack unlinks the wand, and the tag is dropped once it is empty so an unlinked wand
     * carries no leftover NBT. A non-empty stack is saved as a copy with count one.
     */
    static void setEntangledSingularity(ItemStack wand, ItemStack singularity) {
        if (singularity.isEmpty()) {
            CompoundTag tag = wand.getTag();
            if (tag != null) {
                tag.remove(ME_SINGULARITY_TAG);
                if (tag.isEmpty()) {
                    wand.setTag(null);
                }
            }
            return;
        }

        ItemStack copy = singularity.copy();
        copy.setCount(1);
        wand.getOrCreateTag().put(ME_SINGULARITY_TAG, copy.save(new CompoundTag()));
    }

    /**
     * Mining counts as on unless the flag is present and true, so a wand with no tag mines.
     */
    static boolean isMiningEnabled(ItemStack wand) {
        CompoundTag tag = wand.getTag();
        return tag == null || !tag.getBoolean(MINING_DISABLED_TAG);
    }

    /**
     * Writes the flag only to disable; enabling removes it and clears a tag left empty, the same
     * way setEntangledSingularity unlinks.
     */
    static void setMiningEnabled(ItemStack wand, boolean enabled) {
        if (!enabled) {
            wand.getOrCreateTag().putBoolean(MINING_DISABLED_TAG, true);
            return;
        }

        CompoundTag tag = wand.getTag();
        if (tag != null) {
            tag.remove(MINING_DISABLED_TAG);
            if (tag.isEmpty()) {
                wand.setTag(null);
            }
        }
    }

    /**
     * Inserts as much of remaining as the linked networks take, shrinking it in place. It returns
     * without change when the wand has no singularity with a long freq entry or the stack has no
     * item key.
     */
    private static void insertIntoEntangledNetwork(ServerPlayer player, ItemStack wand, ItemStack remaining) {
        ItemStack singularity = getEntangledSingularity(wand);
        CompoundTag singularityTag = singularity.getTag();
        if (singularityTag == null || !singularityTag.contains("freq", Tag.TAG_LONG)) {
            return;
        }

        long frequency = singularityTag.getLong("freq");
        AEItemKey key = AEItemKey.of(remaining);
        if (key == null) {
            return;
        }

        // Bridges are tried in the order findEntangledBridges returns them, stopping once the
        // stack is used up.
        for (QuantumCluster cluster : findEntangledBridges(player, frequency)) {
            if (remaining.isEmpty()) {
                return;
            }

            QuantumBridgeBlockEntity center = cluster.getCenter();
            IGridNode node = cluster.getActionableNode();
            // A bridge whose center is gone or unformed, or whose node has no grid, is passed
            // over.
            if (center == null || !center.isFormed() || node == null || node.getGrid() == null) {
                continue;
            }

            try {
                // MODULATE performs the insert for real, with the player as action source and the
                // cluster as the acting machine.
                long inserted = node.getGrid().getStorageService().getInventory().insert(
                        key,
                        remaining.getCount(),
                        Actionable.MODULATE,
                        IActionSource.ofPlayer(player, cluster)
                );
                if (inserted > 0L) {
                    // The insert count is capped at the stack size before the int cast, so the
                    // shrink never takes more than the stack holds.
                    remaining.shrink((int) Math.min(remaining.getCount(), inserted));
                }
            } catch (RuntimeException ignored) {
                // A failing bridge is skipped; the next candidate is tried.
            }
        }
    }

    /**
     * Collects bridge clusters for the frequency from every server level, querying both the
     * frequency and its negation, then adds matching hosts found by scanning the registry
     * directly. With frequency 42, each level is asked for keys -42 and 42. Long.MIN_VALUE negates
     * to itself, so it gets a single key. addBridgeCandidate keeps the list free of duplicates
     * across levels, keys and the scan.
     */
    @SuppressWarnings("unchecked")
    private static List<QuantumCluster> findEntangledBridges(ServerPlayer player, long frequency) {
        List<QuantumCluster> candidates = new ArrayList<>();
        long[] lookupKeys = frequency == Long.MIN_VALUE
                ? new long[] { frequency }
                : new long[] { -frequency, frequency };

        for (ServerLevel level : player.server.getAllLevels()) {
            for (long lookupKey : lookupKeys) {
                addBridgeCandidate(
                        candidates,
                        frequency,
                        Locatables.quantumNetworkBridges().get(level, lookupKey)
                );
            }
        }

        addRegisteredBridgeCandidates(candidates, frequency);
        return candidates;
    }

    /**
     * Accepts a host only if it is a QuantumCluster not already listed whose center's frequency
     * matches; a null host fails the instanceof test.
     */
    private static void addBridgeCandidate(List<QuantumCluster> candidates, long frequency, @Nullable IActionHost host) {
        if (!(host instanceof QuantumCluster cluster) || candidates.contains(cluster)) {
            return;
        }

        QuantumBridgeBlockEntity center = cluster.getCenter();
        if (center == null || !frequenciesMatch(frequency, center.getQEFrequency())) {
            return;
        }

        candidates.add(cluster);
    }

    /**
     * Reads the private objects field of the quantum bridge locatable registry by reflection and
     * offers every IActionHost value in its map as a candidate. If that field holds something
     * other than a Map, nothing is added.
     */
    @SuppressWarnings("unchecked")
    private static void addRegisteredBridgeCandidates(List<QuantumCluster> candidates, long frequency) {
        try {
            Field objectsField = Locatables.quantumNetworkBridges().getClass().getDeclaredField("objects");
            objectsField.setAccessible(true);
            Object objects = objectsField.get(Locatables.quantumNetworkBridges());
            if (!(objects instanceof Map<?, ?> map)) {
                return;
            }

            for (Object host : map.values()) {
                if (host instanceof IActionHost actionHost) {
                    addBridgeCandidate(candidates, frequency, actionHost);
                }
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
            // Reflection fallback; on failure the candidates found so far are kept.
        }
    }

    /**
     * Matches the same frequency or its negation; the guard skips Long.MIN_VALUE, whose negation
     * overflows to itself, so only the first test applies to it.
     */
    private static boolean frequenciesMatch(long wandFrequency, long bridgeFrequency) {
        return wandFrequency == bridgeFrequency
                || (wandFrequency != Long.MIN_VALUE && -wandFrequency == bridgeFrequency);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The energy bar is shown at every charge level, including full.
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

    /**
     * Lists description, cost, filters used out of FILTER_SLOTS, mining and void-all state, ME
     * link state with its raw frequency when present, then charge and controls.
     */
    @Override
    public void appendHoverText(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand")
                .withStyle(ChatFormatting.AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand.blast")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand.stats")
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand.cost", EndgameEnergy.format(SHOT_COST))
                .withStyle(ChatFormatting.DARK_AQUA));
        tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.neutron_star_wand.filters",
                PortableItemVoiderItem.getFilters(stack).size(),
                PortableItemVoiderItem.FILTER_SLOTS
        ).withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand.routing")
                .withStyle(ChatFormatting.GRAY));
        tooltipComponents.add(Component.translatable(isMiningEnabled(stack)
                        ? "tooltip.neotechendgame.neutron_star_wand.mining.enabled"
                        : "tooltip.neotechendgame.neutron_star_wand.mining.disabled")
                .withStyle(isMiningEnabled(stack) ? ChatFormatting.AQUA : ChatFormatting.YELLOW));
        tooltipComponents.add(Component.translatable(PortableItemVoiderItem.isVoidAllEnabled(stack)
                        ? "tooltip.neotechendgame.neutron_star_wand.void_all.enabled"
                        : "tooltip.neotechendgame.neutron_star_wand.void_all.disabled")
                .withStyle(PortableItemVoiderItem.isVoidAllEnabled(stack) ? ChatFormatting.RED : ChatFormatting.GRAY));

        ItemStack singularity = getEntangledSingularity(stack);
        tooltipComponents.add(Component.translatable(singularity.isEmpty()
                        ? "tooltip.neotechendgame.neutron_star_wand.me_link.empty"
                        : "tooltip.neotechendgame.neutron_star_wand.me_link.linked")
                .withStyle(singularity.isEmpty() ? ChatFormatting.GRAY : ChatFormatting.AQUA));

        CompoundTag singularityTag = singularity.getTag();
        // The frequency line is plain text rather than translated and appears only when the linked
        // singularity has a long freq entry.
        if (singularityTag != null && singularityTag.contains("freq", Tag.TAG_LONG)) {
            tooltipComponents.add(Component.literal("ME Link Frequency: " + singularityTag.getLong("freq"))
                    .withStyle(ChatFormatting.DARK_AQUA));
        }

        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.neutron_star_wand.controls")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }
}
