/*
 * Item that stores up to ten block bindings in the stack's NBT, each made of a name, a dimension
 * id and a packed position, and that routes uses either to binding or to the manifold menu.
 * Sneak-using on a block binds it: a dimension and position already in the list is renamed in
 * place, and a new one is refused once the list is full. Other uses open the menu, seeded from the
 * held stack. Menu actions return through openSelected and removeBinding; both reread the list and
 * check the index. openSelected passes the entry to the quantum tether item's openBinding as a
 * RemoteBinding, and removeBinding rewrites the list without the entry. entries and saveEntries
 * decode and encode the shared NBT format, which the tooltip and glint also read.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class QuantumManifoldTetherItem extends Item {
    private static final String BINDINGS_TAG = "ManifoldBindings";
    private static final String DIMENSION_TAG = "Dimension";
    private static final String POSITION_TAG = "Pos";
    private static final String NAME_TAG = "Name";
    /**
     * Caps both how many bindings can be added and how many entries() decodes.
     */
    private static final int MAX_BINDINGS = 10;

    public QuantumManifoldTetherItem(Properties properties) {
        super(properties);
    }

    @Override
    public Component getName(ItemStack stack) {
        return super.getName(stack).copy().withStyle(ChatFormatting.GOLD);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // Sneaking passes here so the click falls through to useOn, which binds the block;
        // otherwise the menu opens before the block handles the click.
        if (context.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }
        Level level = context.getLevel();
        // The client only reports success; the menu is opened on the server side.
        return level.isClientSide
                ? InteractionResult.SUCCESS
                : this.openSelectionMenu(context.getPlayer(), context.getHand(), stack);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        // A non-sneaking click opens the menu, while a sneaking click falls through to binding the
        // clicked block.
        if (!context.isSecondaryUseActive()) {
            return this.openSelectionMenu(context.getPlayer(), context.getHand(), stack);
        }

        // The cast holds because the client side has already returned above.
        this.bindBlock(stack, (ServerLevel) level, context.getClickedPos(), context.getPlayer());
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            this.openSelectionMenu(serverPlayer, hand, stack);
        }
        // sidedSuccess yields SUCCESS on the client and CONSUME on the server, and the menu is
        // opened only on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    InteractionResult openSelectionMenu(@Nullable Player player, InteractionHand hand, ItemStack stack) {
        if (player instanceof ServerPlayer serverPlayer) {
            Component title = Component.translatable("menu.neotechendgame.quantum_manifold_tether");
            // The server menu is built around the live stack, and the same hand and stack are
            // written into the opening buffer so the client-side menu can rebuild the entry list
            // the screen lays out.
            serverPlayer.openMenu(new SimpleMenuProvider((containerId, inventory, menuPlayer) ->
                    new QuantumManifoldMenu(containerId, inventory, hand, stack), title),
                    buffer -> QuantumManifoldMenu.writeOpeningData(buffer, hand, stack));
            return InteractionResult.CONSUME;
        }
        return InteractionResult.PASS;
    }

    private void bindBlock(ItemStack stack, ServerLevel level, BlockPos pos, @Nullable Player player) {
        // The stored name is the block's display name, resolved to a plain string on the server at
        // bind time.
        Component blockName = level.getBlockState(pos).getBlock().getName();
        this.addBinding(stack, level, pos, blockName.getString(), player);
        level.playSound(null, pos, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 0.6F, 1.9F);
        if (player instanceof ServerPlayer serverPlayer) {
            // With a server player, this overload sends the particles to that one player with the
            // distance limit overridden; without one, they go to nearby viewers in the level.
            level.sendParticles(serverPlayer, ParticleTypes.END_ROD, true, pos.getX() + 0.5D, pos.getY() + 1.05D,
                    pos.getZ() + 0.5D, 24, 0.35D, 0.45D, 0.35D, 0.02D);
        } else {
            level.sendParticles(ParticleTypes.END_ROD, pos.getX() + 0.5D, pos.getY() + 1.05D, pos.getZ() + 0.5D, 24, 0.35D,
                    0.45D, 0.35D, 0.02D);
        }
    }

    private void addBinding(ItemStack stack, ServerLevel level, BlockPos pos, String name, @Nullable Player player) {
        // entries() returns an immutable list, so it is copied before being edited.
        List<QuantumManifoldMenu.Entry> entries = new ArrayList<>(entries(stack));
        ResourceLocation dimension = level.dimension().location();
        for (int index = 0; index < entries.size(); index++) {
            QuantumManifoldMenu.Entry entry = entries.get(index);
            // A binding with the same dimension and position is replaced in place with the new
            // name, so rebinding never hits the cap; even with 10 entries, a rebind succeeds.
            if (entry.dimension().equals(dimension) && entry.pos().equals(pos)) {
                entries.set(index, new QuantumManifoldMenu.Entry(name, dimension, pos));
                saveEntries(stack, entries);
                markChanged(player);
                message(player, "message.neotechendgame.quantum_manifold_tether.rebound", name, entries.size(), MAX_BINDINGS);
                return;
            }
        }

        // The capacity check runs only after the rebind scan has found no match.
        if (entries.size() >= MAX_BINDINGS) {
            message(player, "message.neotechendgame.quantum_manifold_tether.full", MAX_BINDINGS);
            return;
        }

        entries.add(new QuantumManifoldMenu.Entry(name, dimension, pos));
        saveEntries(stack, entries);
        markChanged(player);
        message(player, "message.neotechendgame.quantum_manifold_tether.bound", name, entries.size(), MAX_BINDINGS);
    }

    private static void markChanged(@Nullable Player player) {
        if (player != null) {
            player.getInventory().setChanged();
        }
    }

    InteractionResult openSelected(ServerPlayer player, ItemStack stack, InteractionHand hand, int index) {
        List<QuantumManifoldMenu.Entry> entries = entries(stack);
        // The index comes from a client packet, so it is checked against the list reread from the
        // stack; an out-of-range value shows the empty message and still consumes the action.
        if (index < 0 || index >= entries.size()) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_manifold_tether.empty"), true);
            return InteractionResult.CONSUME;
        }
        QuantumManifoldMenu.Entry entry = entries.get(index);
        QuantumTetherItem.RemoteBinding binding = new QuantumTetherItem.RemoteBinding(entry.dimension(), entry.pos(), entry.name());
        // Opening the binding is left to the single quantum tether item's openBinding, which
        // receives this manifold's stack and hand.
        return NeoTechEndgame.QUANTUM_TETHER.get().openBinding(player.level(), player, stack, hand, binding);
    }

    boolean removeBinding(ServerPlayer player, ItemStack stack, int index) {
        List<QuantumManifoldMenu.Entry> entries = new ArrayList<>(entries(stack));
        if (index < 0 || index >= entries.size()) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_manifold_tether.empty"), true);
            return false;
        }
        // Later entries shift down by one index, and the shortened list is written back whole.
        QuantumManifoldMenu.Entry removed = entries.remove(index);
        saveEntries(stack, entries);
        markChanged(player);
        player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_manifold_tether.removed", removed.name()), true);
        return true;
    }

    static List<QuantumManifoldMenu.Entry> entries(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A stack with no tag or no bindings list yields an empty immutable list.
        if (tag == null || !tag.contains(BINDINGS_TAG, Tag.TAG_LIST)) {
            return List.of();
        }
        // Asking for compound elements gives an empty list if the stored list holds another
        // element type.
        ListTag list = tag.getList(BINDINGS_TAG, Tag.TAG_COMPOUND);
        List<QuantumManifoldMenu.Entry> entries = new ArrayList<>();
        // Entries with an unparsable dimension or no position are skipped; at most MAX_BINDINGS are read.
        for (int index = 0; index < list.size() && entries.size() < MAX_BINDINGS; index++) {
            CompoundTag binding = list.getCompound(index);
            ResourceLocation dimension = ResourceLocation.tryParse(binding.getString(DIMENSION_TAG));
            if (dimension != null && binding.contains(POSITION_TAG, Tag.TAG_LONG)) {
                entries.add(new QuantumManifoldMenu.Entry(binding.getString(NAME_TAG), dimension, BlockPos.of(binding.getLong(POSITION_TAG))));
            }
        }
        // Callers get an unmodifiable copy, which is why the edit paths wrap it in a new
        // ArrayList.
        return List.copyOf(entries);
    }

    private static void saveEntries(ItemStack stack, List<QuantumManifoldMenu.Entry> entries) {
        ListTag list = new ListTag();
        for (QuantumManifoldMenu.Entry entry : entries) {
            CompoundTag binding = new CompoundTag();
            binding.putString(NAME_TAG, entry.name());
            binding.putString(DIMENSION_TAG, entry.dimension().toString());
            // The position is packed into a single long with asLong, and entries() unpacks it with
            // BlockPos.of.
            binding.putLong(POSITION_TAG, entry.pos().asLong());
            list.add(binding);
        }
        // The whole list is replaced on every save, so the stored order always matches the order
        // of the list passed in.
        stack.getOrCreateTag().put(BINDINGS_TAG, list);
    }

    private static void message(@Nullable Player player, String key, Object... args) {
        if (player != null) {
            player.displayClientMessage(Component.translatable(key, args), true);
        }
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The enchantment glint shows whenever at least one binding decodes.
        return !entries(stack).isEmpty() || super.isFoil(stack);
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
        List<QuantumManifoldMenu.Entry> entries = entries(stack);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_manifold_tether").withStyle(ChatFormatting.LIGHT_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_manifold_tether.bindings", entries.size(), MAX_BINDINGS).withStyle(ChatFormatting.AQUA));
        // Only the first four bindings are listed; for example, 7 entries show 4 lines followed by
        // a "more" line with a count of 3.
        for (int index = 0; index < Math.min(4, entries.size()); index++) {
            QuantumManifoldMenu.Entry entry = entries.get(index);
            tooltipComponents.add(Component.literal(entry.name() + " - " + QuantumTetherItem.formatPos(entry.pos())).withStyle(ChatFormatting.GRAY));
        }
        if (entries.size() > 4) {
            tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_manifold_tether.more", entries.size() - 4).withStyle(ChatFormatting.DARK_GRAY));
        }
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_manifold_tether.controls").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
