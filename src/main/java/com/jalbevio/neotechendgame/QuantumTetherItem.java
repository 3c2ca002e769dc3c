/*
 * Stores a bound block location (dimension, packed position and display name) in the item's NBT
 * when sneak-used on a block, and on a normal use opens that block's interface remotely, across
 * dimensions, after charging REMOTE_OPEN_COST energy. Each open attempt first holds the target
 * chunk loaded with a per-player region ticket (RemoteTicket). Ownership of that ticket passes to
 * a wrapping menu for MachineBlockEntity, phase array controllers and TileEntityEnergizer, or to a
 * static per-player session for blocks in the ae2 namespace. Every failure path releases it.
 * Session entries are cleaned up only when tickNativeRemoteMenu or releaseNativeRemoteMenu is
 * called, or when a newer session replaces them.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.machines.MachineBlockEntity;
import aztech.modern_industrialization.machines.gui.MachineMenuServer;

import com.mojang.logging.LogUtils;

import de.ellpeck.actuallyadditions.mod.tile.TileEntityEnergizer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public final class QuantumTetherItem extends Item {
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NBT keys for the binding. hasBinding requires the dimension as a string and the position as
     * a long. The name is written alongside them but is not checked.
     */
    private static final String DIMENSION_TAG = "TetherDimension";
    private static final String POSITION_TAG = "TetherPos";
    private static final String NAME_TAG = "TetherName";
    /**
     * Energy taken from the stack per open. It is charged only after every availability, interface
     * and lock check has passed, and before any menu is opened.
     */
    private static final long REMOTE_OPEN_COST = 400_000L;

    /**
     * Distance argument for the region ticket. retain and release pass this same value, so the
     * removal matches the ticket that was added.
     */
    private static final int REMOTE_MENU_TICKET_DISTANCE = 3;
    /**
     * Ticket type keyed by the opening player's UUID. Tickets from different players on one chunk
     * are therefore distinct entries.
     */
    private static final TicketType<UUID> REMOTE_MENU_TICKET = TicketType.create(
            "neotech_quantum_tether_menu",
            UUID::compareTo);

    /**
     * At most one native (ae2) remote session per player UUID. An entry holds the id of the menu
     * the block opened and the ticket keeping its chunk loaded. It is shared by every instance of
     * this item.
     */
    private static final Map<UUID, NativeRemoteSession> NATIVE_REMOTE_SESSIONS = new HashMap<>();

    public QuantumTetherItem(Properties properties) {
        super(properties);
    }

    /**
     * Runs before the clicked block's own interaction. A non-sneaking use on any block therefore
     * opens the bound target instead of the clicked block. Sneaking returns PASS so useOn can
     * perform the bind.
     */
    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        if (context.isSecondaryUseActive()) {
            return InteractionResult.PASS;
        }

        Level level = context.getLevel();
        // The client only reports SUCCESS. All binding, charging and menu work happens in the
        // server branch.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }
        return openBinding(level, context.getPlayer(), stack, context.getHand());
    }

    /**
     * A sneaking use on a block binds the tether to that block. A non-sneaking use repeats the
     * onItemUseFirst path.
     */
    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        ItemStack stack = context.getItemInHand();
        if (!context.isSecondaryUseActive()) {
            return openBinding(level, context.getPlayer(), stack, context.getHand());
        }

        BlockPos pos = context.getClickedPos();
        // The block's name is resolved to a plain string now and stored. Later tooltips show that
        // text and do not look the block up again.
        Component name = level.getBlockState(pos).getBlock().getName();

        // Overwrites any previous binding. getOrCreateTag means a fresh stack gains a tag here.
        CompoundTag tag = stack.getOrCreateTag();
        tag.putString(DIMENSION_TAG, level.dimension().location().toString());
        tag.putLong(POSITION_TAG, pos.asLong());
        tag.putString(NAME_TAG, name.getString());

        Player player = context.getPlayer();
        if (player != null) {
            player.displayClientMessage(
                    Component.translatable(
                            "message.neotechendgame.quantum_tether.bound",
                            name,
                            formatPos(pos),
                            level.dimension().location().toString()),
                    true);
        }

        // With a server player the ping also sends long-range particles straight to that player.
        // Otherwise only the local particles and sound play.
        if (player instanceof ServerPlayer serverPlayer) {
            ping((ServerLevel) level, pos, serverPlayer);
        } else {
            ping((ServerLevel) level, pos);
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide) {
            return InteractionResultHolder.success(stack);
        }

        if (player.isShiftKeyDown()) {
            clearBinding(stack);
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.cleared"), true);
            return InteractionResultHolder.consume(stack);
        }

        CompoundTag tag = stack.getTag();
        if (!hasBinding(tag)) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unbound"), true);
            return InteractionResultHolder.consume(stack);
        }

        InteractionResult result = openBinding(level, player, stack, hand);
        return new InteractionResultHolder<>(result, stack);
    }

    /**
     * Main open routine. In order, it resolves the target level, retains a chunk ticket, and
     * requires a block entity. It then checks whether the block has a supported interface or is
     * within direct reach, applies the phase array lock and charges energy. Finally it tries each
     * remote opener, and falls back to a plain block use when the player is close enough. Every
     * early return after retaining releases the ticket. A successful opener leaves it owned by the
     * opened menu or session. The method returns CONSUME for every outcome once the player, level
     * and dimension are valid.
     */
    InteractionResult openBinding(Level level, @Nullable Player player, ItemStack stack, InteractionHand hand, RemoteBinding binding) {
        if (player == null) {
            return InteractionResult.PASS;
        }

        if (!(level instanceof ServerLevel originLevel)) {
            return InteractionResult.FAIL;
        }

        if (!(player instanceof ServerPlayer serverPlayer)) {
            return InteractionResult.FAIL;
        }

        // getLevel yields null for a dimension key the server does not have, for example one whose
        // dimension was removed after binding.
        ServerLevel targetLevel = originLevel.getServer().getLevel(ResourceKey.create(Registries.DIMENSION, binding.dimensionId()));
        BlockPos pos = binding.pos();
        if (targetLevel == null || !targetLevel.isInWorldBounds(pos)) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unavailable"), true);
            return InteractionResult.CONSUME;
        }

        RemoteTicket remoteTicket = null;
        try {
            // retain loads the chunk under the ticket. It returns null, with nothing held, when
            // the chunk could not be made available.
            remoteTicket = RemoteTicket.retain(targetLevel, pos, serverPlayer);
            if (remoteTicket == null) {
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unavailable"), true);
                return InteractionResult.CONSUME;
            }

            BlockEntity blockEntity = targetLevel.getBlockEntity(pos);
            if (blockEntity == null) {
                remoteTicket.release();
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unavailable"), true);
                return InteractionResult.CONSUME;
            }

            BlockState state = targetLevel.getBlockState(pos);
            // Supported remote interfaces: the three block entity types with dedicated openers,
            // plus any block registered under the ae2 namespace.
            boolean canOpenRemote = blockEntity instanceof MachineBlockEntity
                    || blockEntity instanceof PhaseArrayControllerBlockEntity
                    || blockEntity instanceof TileEntityEnergizer
                    || isAe2RemoteTarget(state);
            // Direct use is only an alternative when the player is in the same level within 8
            // blocks. Without either route the attempt is rejected before any energy is spent.
            boolean canUseDirectly = canUseDirectly(targetLevel, pos, serverPlayer);
            if (!canOpenRemote && !canUseDirectly) {
                remoteTicket.release();
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.no_interface"), true);
                return InteractionResult.CONSUME;
            }

            // The lock check runs before charging, so a locked controller costs nothing. An empty
            // stack is passed as the held item.
            if (blockEntity instanceof PhaseArrayControllerBlockEntity controller
                    && !controller.canOpen(serverPlayer, ItemStack.EMPTY)) {
                remoteTicket.release();
                player.displayClientMessage(Component.translatable("message.neotechendgame.phase_array.locked"), true);
                return InteractionResult.CONSUME;
            }

            // No message is sent here when charging fails; only the ticket is released.
            if (!EndgameEnergy.tryUseAndWarn(stack, player, REMOTE_OPEN_COST)) {
                remoteTicket.release();
                return InteractionResult.CONSUME;
            }

            // Each opener releases the ticket itself when openMenu yields no id, and then returns
            // false. Control falls through to the remaining checks and to the release below.
            // RemoteTicket.release is idempotent, so the second call does nothing.
            if (blockEntity instanceof MachineBlockEntity machine && openRemoteMiMachine(targetLevel, pos, serverPlayer, machine, remoteTicket)) {
                ping(targetLevel, pos, serverPlayer);
                return InteractionResult.CONSUME;
            }

            if (blockEntity instanceof PhaseArrayControllerBlockEntity controller && openRemotePhaseArray(targetLevel, pos, serverPlayer, controller, remoteTicket)) {
                ping(targetLevel, pos, serverPlayer);
                return InteractionResult.CONSUME;
            }

            if (blockEntity instanceof TileEntityEnergizer energizer && openRemoteEnergizer(targetLevel, pos, serverPlayer, energizer, remoteTicket)) {
                ping(targetLevel, pos, serverPlayer);
                return InteractionResult.CONSUME;
            }

            // The ae2 route only succeeds when the player is in the target level, because the
            // client chunk has to be primed first.
            if (isAe2RemoteTarget(state) && openNativeRemoteUse(targetLevel, pos, serverPlayer, hand, remoteTicket)) {
                ping(targetLevel, pos, serverPlayer);
                return InteractionResult.CONSUME;
            }

            // The direct-use fallback runs without a ticket. It is reached only when no remote
            // opener succeeded, and works only if the player is within reach.
            remoteTicket.release();
            if (!canUseDirectly) {
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.no_interface"), true);
                return InteractionResult.CONSUME;
            }

            // Synthetic hit on the block's centre from the top face, because there is no real ray
            // trace for a remote target.
            BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
            InteractionResult result = state.use(targetLevel, player, hand, hit);
            if (!result.consumesAction()) {
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.no_interface"), true);
                return InteractionResult.CONSUME;
            }

            ping(targetLevel, pos, serverPlayer);
            return InteractionResult.CONSUME;
        } catch (LinkageError | RuntimeException exception) {
            if (remoteTicket != null) {
                remoteTicket.release();
            }
            LOGGER.warn("Quantum Tether failed to open remote interface at {} in {} for {}.", pos, targetLevel.dimension().location(), serverPlayer.getGameProfile().getName(), exception);
            player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unavailable"), true);
            return InteractionResult.CONSUME;
        }
    }

    /**
     * Reads the binding from NBT. An incomplete binding messages the player; an unparsable
     * dimension string returns FAIL silently. The stored name travels in RemoteBinding but plays
     * no part in opening.
     */
    private InteractionResult openBinding(Level level, @Nullable Player player, ItemStack stack, InteractionHand hand) {
        CompoundTag tag = stack.getTag();
        if (!hasBinding(tag)) {
            if (player != null) {
                player.displayClientMessage(Component.translatable("message.neotechendgame.quantum_tether.unbound"), true);
            }
            return InteractionResult.CONSUME;
        }

        ResourceLocation dimensionId = ResourceLocation.tryParse(tag.getString(DIMENSION_TAG));
        if (dimensionId == null) {
            return InteractionResult.FAIL;
        }

        return openBinding(level, player, stack, hand, new RemoteBinding(
                dimensionId,
                BlockPos.of(tag.getLong(POSITION_TAG)),
                tag.getString(NAME_TAG)));
    }

    /**
     * Opens the machine's own server menu through a subclass that keeps the ticket. The subclass
     * releases the ticket when the menu closes and validates it in place of the usual reach check.
     * The machine's screen-opening data is written as extra data, exactly as for a normal open.
     */
    private boolean openRemoteMiMachine(ServerLevel targetLevel, BlockPos pos, ServerPlayer serverPlayer, MachineBlockEntity machine, RemoteTicket remoteTicket) {
        MenuProvider remoteProvider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return compactRemoteTitle(machine.getDisplayName());
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                return new RemoteMachineMenu(containerId, inventory, machine, pos, remoteTicket);
            }
        };

        // An empty id means no menu was created, so nothing will ever call removed to release the
        // ticket; it is released here instead.
        OptionalInt menuId = serverPlayer.openMenu(remoteProvider, machine::writeScreenOpeningData);
        if (menuId.isEmpty()) {
            remoteTicket.release();
        }
        return menuId.isPresent();
    }

    /**
     * Shortens the machine title for the remote screen by plain substring replacement on the
     * resolved text. For example, "Highly Advanced Superconductor Input Hatch" becomes "Adv. SC
     * Input". Anything still longer than 24 characters is cut to its first 21 characters plus
     * "...", so a 30-character title ends as 24 characters.
     */
    private Component compactRemoteTitle(Component title) {
        String text = title.getString()
                .replace("Highly Advanced", "Adv.")
                .replace("Superconductor", "SC")
                .replace("Input Hatch", "Input")
                .replace("Output Hatch", "Output")
                .replace("Hatch", "")
                .trim();
        if (text.length() > 24) {
            text = text.substring(0, 21).trim() + "...";
        }
        return Component.literal(text);
    }

    /**
     * Opens a RemotePhaseArrayMenu backed by the controller's own menu data. The block position is
     * the only extra data sent to the client.
     */
    private boolean openRemotePhaseArray(ServerLevel targetLevel, BlockPos pos, ServerPlayer serverPlayer, PhaseArrayControllerBlockEntity controller, RemoteTicket remoteTicket) {
        MenuProvider remoteProvider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return controller.getDisplayName();
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                return new RemotePhaseArrayMenu(containerId, inventory, targetLevel, pos, controller.menuData(), remoteTicket);
            }
        };

        OptionalInt menuId = serverPlayer.openMenu(remoteProvider, buffer -> buffer.writeBlockPos(pos));
        if (menuId.isEmpty()) {
            remoteTicket.release();
        }
        return menuId.isPresent();
    }

    /**
     * Opens a RemoteEnergizerMenu for the energizer. The extra data sent to the client is a single
     * true boolean.
     */
    private boolean openRemoteEnergizer(ServerLevel targetLevel, BlockPos pos, ServerPlayer serverPlayer, TileEntityEnergizer energizer, RemoteTicket remoteTicket) {
        MenuProvider remoteProvider = new MenuProvider() {
            @Override
            public Component getDisplayName() {
                return energizer.getDisplayName();
            }

            @Nullable
            @Override
            public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player menuPlayer) {
                return new RemoteEnergizerMenu(containerId, inventory, targetLevel, pos, energizer, remoteTicket);
            }
        };

        OptionalInt menuId = serverPlayer.openMenu(remoteProvider, buffer -> buffer.writeBoolean(true));
        if (menuId.isEmpty()) {
            remoteTicket.release();
        }
        return menuId.isPresent();
    }

    /**
     * Opens an ae2 block through its own use handler. Success requires the use to consume the
     * action and the player's open menu to change. On false the ticket is not released here; the
     * caller's release after the opener chain handles it.
     */
    private boolean openNativeRemoteUse(ServerLevel targetLevel, BlockPos pos, ServerPlayer serverPlayer, InteractionHand hand, RemoteTicket remoteTicket) {
        if (!primeNativeRemoteClientChunk(targetLevel, pos, serverPlayer)) {
            return false;
        }

        // The previous menu reference is compared afterwards to detect whether the use actually
        // opened a new container.
        AbstractContainerMenu previousMenu = serverPlayer.containerMenu;
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        InteractionResult result = targetLevel.getBlockState(pos).use(targetLevel, serverPlayer, hand, hit);
        if (!result.consumesAction() || serverPlayer.containerMenu == previousMenu) {
            return false;
        }

        // The new menu's container id is recorded with the ticket. tickNativeRemoteMenu releases
        // the ticket once the player's open container id no longer matches it.
        keepNativeRemoteTicket(serverPlayer, serverPlayer.containerMenu, remoteTicket);
        return true;
    }

    // Sends the target chunk and block entity to the client so the native screen can resolve them.
    private boolean primeNativeRemoteClientChunk(ServerLevel targetLevel, BlockPos pos, ServerPlayer serverPlayer) {
        // Chunk packets go to the player's current level only, so a cross-dimension ae2 open stops
        // here.
        if (serverPlayer.level() != targetLevel) {
            return false;
        }

        LevelChunk chunk = targetLevel.getChunkAt(pos);
        serverPlayer.connection.send(new ClientboundLevelChunkWithLightPacket(
                chunk,
                targetLevel.getLightEngine(),
                null,
                null));

        BlockEntity blockEntity = targetLevel.getBlockEntity(pos);
        if (blockEntity != null) {
            Packet<ClientGamePacketListener> packet = blockEntity.getUpdatePacket();
            if (packet != null) {
                serverPlayer.connection.send(packet);
            }
        }
        return true;
    }

    /**
     * True for any block whose registry id is in the "ae2" namespace.
     */
    private boolean isAe2RemoteTarget(BlockState state) {
        ResourceLocation blockId = BuiltInRegistries.BLOCK.getKey(state.getBlock());
        return "ae2".equals(blockId.getNamespace());
    }

    private boolean canUseDirectly(ServerLevel targetLevel, BlockPos pos, ServerPlayer player) {
        // 64.0 is 8 blocks squared. A player 6 blocks from the block centre gives 36 and
        // qualifies; one 9 blocks away gives 81 and does not.
        return player.level() == targetLevel && player.distanceToSqr(Vec3.atCenterOf(pos)) <= 64.0D;
    }

    /**
     * Machine menu whose validity depends on the ticket rather than the player's distance. It
     * stays open while the ticket is held and the exact same machine instance still sits at the
     * position.
     */
    private static final class RemoteMachineMenu extends MachineMenuServer {
        private final MachineBlockEntity machine;
        private final BlockPos pos;
        private final RemoteTicket remoteTicket;

        private RemoteMachineMenu(int containerId, Inventory inventory, MachineBlockEntity machine, BlockPos pos, RemoteTicket remoteTicket) {
            super(containerId, inventory, machine, machine.guiParams);
            this.machine = machine;
            this.pos = pos;
            this.remoteTicket = remoteTicket;
        }

        @Override
        public boolean stillValid(Player remotePlayer) {
            return remoteTicket.isRetained()
                    && !machine.isRemoved()
                    && remoteTicket.level.getBlockEntity(pos) == machine;
        }

        @Override
        public void removed(Player player) {
            try {
                super.removed(player);
            } finally {
                remoteTicket.release();
            }
        }
    }

    /**
     * Phase array menu with the same ticket-based validity. It only checks that some controller is
     * still at the position, not that it is the same instance.
     */
    private static final class RemotePhaseArrayMenu extends PhaseArrayMenu {
        private final ServerLevel targetLevel;
        private final BlockPos pos;
        private final RemoteTicket remoteTicket;

        private RemotePhaseArrayMenu(int containerId, Inventory inventory, ServerLevel targetLevel, BlockPos pos, ContainerData data, RemoteTicket remoteTicket) {
            super(containerId, inventory, targetLevel.dimension(), pos, data);
            this.targetLevel = targetLevel;
            this.pos = pos;
            this.remoteTicket = remoteTicket;
        }

        @Override
        public boolean stillValid(Player player) {
            return remoteTicket.isRetained()
                    && targetLevel.getBlockEntity(pos) instanceof PhaseArrayControllerBlockEntity;
        }

        @Override
        public void removed(Player player) {
            try {
                super.removed(player);
            } finally {
                remoteTicket.release();
            }
        }
    }

    /**
     * Ends a native session once the player's open container id differs from the recorded one, for
     * example after closing the ae2 screen or opening another menu. The entry is removed and its
     * ticket released. It does nothing for non-server players or players without a session.
     */
    static void tickNativeRemoteMenu(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        NativeRemoteSession session = NATIVE_REMOTE_SESSIONS.get(serverPlayer.getUUID());
        if (session == null || serverPlayer.containerMenu.containerId == session.containerId()) {
            return;
        }

        NATIVE_REMOTE_SESSIONS.remove(serverPlayer.getUUID());
        session.remoteTicket().release();
    }

    /**
     * Drops the player's native session unconditionally and releases its ticket, whatever menu is
     * open.
     */
    static void releaseNativeRemoteMenu(Player player) {
        if (!(player instanceof ServerPlayer serverPlayer)) {
            return;
        }

        NativeRemoteSession session = NATIVE_REMOTE_SESSIONS.remove(serverPlayer.getUUID());
        if (session != null) {
            session.remoteTicket().release();
        }
    }

    /**
     * Stores the new session. If the player already had one, the old session's ticket is released
     * so each player holds at most one native-session ticket.
     */
    private void keepNativeRemoteTicket(ServerPlayer serverPlayer, AbstractContainerMenu openedMenu, RemoteTicket remoteTicket) {
        NativeRemoteSession previous = NATIVE_REMOTE_SESSIONS.put(
                serverPlayer.getUUID(),
                new NativeRemoteSession(openedMenu.containerId, remoteTicket));
        if (previous != null) {
            previous.remoteTicket().release();
        }
    }

    private record NativeRemoteSession(int containerId, RemoteTicket remoteTicket) {
    }

    /**
     * Holds one region ticket on the chunk containing the target. The released flag makes release
     * idempotent, and isRetained reports false from the first release onward.
     */
    static final class RemoteTicket {
        private final ServerLevel level;
        private final ChunkPos chunkPos;
        private final UUID ticketOwner;
        private boolean released;

        private RemoteTicket(ServerLevel level, ChunkPos chunkPos, UUID ticketOwner) {
            this.level = level;
            this.chunkPos = chunkPos;
            this.ticketOwner = ticketOwner;
        }

        @Nullable
        private static RemoteTicket retain(ServerLevel level, BlockPos pos, ServerPlayer owner) {
            RemoteTicket ticket = new RemoteTicket(level, new ChunkPos(pos), owner.getUUID());
            ticket.retain();
            try {
                level.getChunkAt(pos);
                if (level.getChunkSource().getChunkNow(ticket.chunkPos.x, ticket.chunkPos.z) != null) {
                    return ticket;
                }
                ticket.release();
                return null;
            } catch (RuntimeException exception) {
                ticket.release();
                return null;
            }
        }

        boolean isRetained() {
            return !released;
        }

        /**
         * True while the ticket is held and the block entity at the position is the given
         * instance.
         */
        boolean holds(BlockPos pos, BlockEntity blockEntity) {
            return isRetained() && level.getBlockEntity(pos) == blockEntity;
        }

        /**
         * addRegionTicket and removeRegionTicket receive identical type, chunk, distance, owner
         * and flag, so the removal matches this addition.
         */
        private void retain() {
            level.getChunkSource().addRegionTicket(REMOTE_MENU_TICKET, chunkPos, REMOTE_MENU_TICKET_DISTANCE, ticketOwner, true);
        }

        /**
         * The flag is set only after the ticket removal, so a throwing removal leaves the ticket
         * marked as retained.
         */
        void release() {
            if (released) {
                return;
            }

            level.getChunkSource().removeRegionTicket(REMOTE_MENU_TICKET, chunkPos, REMOTE_MENU_TICKET_DISTANCE, ticketOwner, true);
            released = true;
        }
    }

    /**
     * Plays the binding/open feedback: 18 END_ROD particles spread around the top centre of the
     * block, and a beacon sound sent to everyone nearby, since the player argument is null.
     */
    private void ping(ServerLevel level, BlockPos pos) {
        level.sendParticles(
                ParticleTypes.END_ROD,
                pos.getX() + 0.5D, pos.getY() + 1.05D, pos.getZ() + 0.5D,
                18,
                0.35D, 0.45D, 0.35D,
                0.02D);
        level.playSound(
                null,
                pos,
                SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS,
                0.55F,
                1.65F);
    }

    /**
     * Adds a second burst sent only to the opener with the long-distance flag, so they see it from
     * further away. It is skipped when the opener is in another level.
     */
    private void ping(ServerLevel level, BlockPos pos, ServerPlayer opener) {
        ping(level, pos);
        if (opener.level() == level) {
            level.sendParticles(
                    opener,
                    ParticleTypes.END_ROD,
                    true,
                    pos.getX() + 0.5D, pos.getY() + 1.05D, pos.getZ() + 0.5D,
                    18,
                    0.35D, 0.45D, 0.35D,
                    0.02D);
        }
    }

    private boolean hasBinding(@Nullable CompoundTag tag) {
        // Both the dimension string and the position long must be present with the right tag
        // types. A tag holding only a name counts as unbound.
        return tag != null && tag.contains(DIMENSION_TAG, Tag.TAG_STRING) && tag.contains(POSITION_TAG, Tag.TAG_LONG);
    }

    private void clearBinding(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag == null) {
            return;
        }

        tag.remove(DIMENSION_TAG);
        tag.remove(POSITION_TAG);
        tag.remove(NAME_TAG);
        // When the binding was the only NBT content, the now-empty tag is dropped, leaving the
        // stack with no tag at all.
        if (tag.isEmpty()) {
            stack.setTag(null);
        }
    }

    /**
     * Comma-separated coordinates; for example, x=10, y=64, z=-3 gives "10, 64, -3".
     */
    static String formatPos(BlockPos pos) {
        return pos.getX() + ", " + pos.getY() + ", " + pos.getZ();
    }

    /**
     * A parsed binding: target dimension, block position and the display name stored at bind time.
     */
    record RemoteBinding(ResourceLocation dimensionId, BlockPos pos, String name) {
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Bound tethers always show the enchantment glint.
        return hasBinding(stack.getTag()) || super.isFoil(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The energy bar is shown even at full charge. Its width and colour come from
        // EndgameEnergy.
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
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_tether").withStyle(ChatFormatting.LIGHT_PURPLE));
        CompoundTag tag = stack.getTag();
        if (hasBinding(tag)) {
            BlockPos pos = BlockPos.of(tag.getLong(POSITION_TAG));
            tooltipComponents.add(Component.translatable(
                            "tooltip.neotechendgame.quantum_tether.bound",
                            tag.getString(NAME_TAG))
                    .withStyle(ChatFormatting.AQUA));
            tooltipComponents.add(Component.literal(formatPos(pos) + " @ " + ResourceLocation.tryParse(tag.getString(DIMENSION_TAG)))
                    .withStyle(ChatFormatting.GRAY));
        } else {
            tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_tether.unbound").withStyle(ChatFormatting.GRAY));
        }
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_tether.clear").withStyle(ChatFormatting.DARK_PURPLE));
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.quantum_tether.bind").withStyle(ChatFormatting.DARK_PURPLE));
    }
}
