/*
 * A handheld replicator that keeps two values in its stack NBT: a stored UU matter amount and an
 * imprinted target item id. Right-clicking in the air first tries to load matter from the item in
 * the other hand. If nothing loads, sneaking imprints the other-hand item as the target, and
 * otherwise PocketReplicatorMenu opens. Clicking a block drains UU matter fluid from that block's
 * fluid handler. replicate spends REPLICATION_COST matter plus energy through EndgameEnergy to
 * hand out one copy of the target. Matter loading from containers goes through three routes in
 * order: a modern_industrialization ContainerItem, Mekanism fluid attachments, then a generic item
 * fluid handler.
 */
package com.jalbevio.neotechendgame;

import aztech.modern_industrialization.items.ContainerItem;
import aztech.modern_industrialization.thirdparty.fabrictransfer.api.fluid.FluidVariant;

import java.util.List;
import java.util.Locale;
import java.util.Set;

import mekanism.api.Action;
import mekanism.api.AutomationType;
import mekanism.api.fluid.IExtendedFluidTank;
import mekanism.common.attachments.containers.ContainerType;
import mekanism.common.capabilities.Capabilities;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidUtil;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.IFluidHandlerItem;

import org.jetbrains.annotations.Nullable;

public final class PocketReplicatorItem extends Item {
    private static final String TARGET_TAG = "ReplicatedItem";
    private static final String MATTER_TAG = "StoredUuMatter";
    /**
     * Stored as the target when the other hand is empty, so an explicit air imprint can be told
     * apart from no imprint at all.
     */
    private static final ResourceLocation AIR_ID = BuiltInRegistries.ITEM.getKey(Items.AIR);
    private static final ResourceLocation UU_MATTER_ID = new ResourceLocation("modern_industrialization", "uu_matter");
    /**
     * Upper bound for stored matter; setMatter clamps to it, and every loading path asks for at
     * most capacity minus current matter.
     */
    static final int MATTER_CAPACITY = 256_000;
    /**
     * Matter spent per copy, so a full tank of 256,000 pays for 2,560 copies.
     */
    private static final int REPLICATION_COST = 100;
    private static final long ENERGY_COST = 250_000L;

    /**
     * Matched as substrings of the lowercased id path only, so for example any id whose path
     * contains spawn_egg or creative is refused regardless of namespace.
     */
    private static final Set<String> DENIED_PATH_TERMS = Set.of(
            "creative",
            "command_block",
            "structure_block",
            "jigsaw",
            "barrier",
            "spawn_egg",
            "replicator"
    );

    public PocketReplicatorItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack replicator = player.getItemInHand(hand);
        // The client only reports success; loading, imprinting and menu opening all happen on the
        // server.
        if (level.isClientSide) {
            return InteractionResultHolder.success(replicator);
        }

        InteractionHand referenceHand = hand == InteractionHand.MAIN_HAND ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        ItemStack reference = player.getItemInHand(referenceHand);

        // Loading is checked before the sneak check, so sneaking with a UU matter container in the
        // other hand loads matter rather than imprinting that container.
        FuelResult referenceFuel = fuelFromContainer(replicator, reference);
        if (referenceFuel.loaded() > 0) {
            // fuelFromContainer works on a copy, so the drained container must be written back
            // into the hand explicitly.
            player.setItemInHand(referenceHand, referenceFuel.container());
            player.displayClientMessage(Component.translatable(
                    "message.neotechendgame.pocket_replicator.loaded",
                    getMatter(replicator),
                    MATTER_CAPACITY
            ), true);
            return InteractionResultHolder.consume(replicator);
        }

        if (player.isShiftKeyDown()) {
            imprint(replicator, reference, player);
            return InteractionResultHolder.consume(replicator);
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The hand enum is written to the open buffer so the menu on the other side can be
            // built for the same hand.
            serverPlayer.openMenu(
                    new SimpleMenuProvider(
                            (containerId, inventory, menuPlayer) -> new PocketReplicatorMenu(containerId, inventory, hand, replicator),
                            Component.translatable("menu.neotechendgame.pocket_replicator")
                    ),
                    buffer -> buffer.writeEnum(hand)
            );
        }

        return InteractionResultHolder.consume(replicator);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        Player player = context.getPlayer();
        // Sneaking passes here, so a sneak-click on a block falls through to imprinting instead of
        // draining.
        if (player == null || player.isShiftKeyDown() || context.getLevel().isClientSide) {
            return InteractionResult.PASS;
        }
        // Runs before the clicked block's own interaction, so a UU matter tank is drained rather
        // than having its screen opened.
        return loadMatterFromBlock(stack, context, player);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        Level level = context.getLevel();
        if (player == null || player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        ItemStack replicator = context.getItemInHand();
        if (level.isClientSide) {
            // The client reports success only where the block holds UU matter to load. Elsewhere
            // it passes, so the item's own use follows.
            IFluidHandler handler = FluidUtil.getFluidHandler(level, context.getClickedPos(), context.getClickedFace()).orElse(null);
            return handler != null && UU_MATTER_ID.equals(BuiltInRegistries.FLUID.getKey(handler.drain(
                    MATTER_CAPACITY - getMatter(replicator), IFluidHandler.FluidAction.SIMULATE).getFluid()))
                    ? InteractionResult.SUCCESS : InteractionResult.PASS;
        }

        return loadMatterFromBlock(replicator, context, player);
    }

    private InteractionResult loadMatterFromBlock(ItemStack replicator, UseOnContext context, Player player) {
        // Room is capacity minus stored; for example, 255,950 stored leaves 50 to drain.
        int loaded = drainMatterFromBlock(
                replicator,
                context.getLevel(),
                context.getClickedPos(),
                context.getClickedFace(),
                MATTER_CAPACITY - getMatter(replicator)
        );
        if (loaded <= 0) {
            // PASS when nothing loaded lets normal block and item use continue.
            return InteractionResult.PASS;
        }

        player.displayClientMessage(Component.translatable(
                "message.neotechendgame.pocket_replicator.loaded",
                getMatter(replicator),
                MATTER_CAPACITY
        ), true);
        return InteractionResult.CONSUME;
    }

    private void imprint(ItemStack replicator, ItemStack reference, Player player) {
        if (reference.isEmpty()) {
            // Records air as the target, which replicate accepts and charges for without giving
            // any item.
            replicator.getOrCreateTag().putString(TARGET_TAG, AIR_ID.toString());
            player.displayClientMessage(Component.translatable(
                    "message.neotechendgame.pocket_replicator.imprinted",
                    Component.translatable("tooltip.neotechendgame.pocket_replicator.air")
            ), true);
            return;
        }

        ResourceLocation id = BuiltInRegistries.ITEM.getKey(reference.getItem());
        // Refusal leaves any earlier target in place.
        if (!canImprint(reference, id)) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.pocket_replicator.rejected"), true);
            return;
        }

        replicator.getOrCreateTag().putString(TARGET_TAG, id.toString());
        player.displayClientMessage(Component.translatable(
                "message.neotechendgame.pocket_replicator.imprinted",
                reference.getHoverName()
        ), true);
    }

    void replicate(ItemStack replicator, Player player) {
        // Checks run in order: target, matter, energy, and matter is deducted only after
        // tryUseAndWarn returns true, so a failed energy check leaves matter untouched.
        if (!hasTarget(replicator)) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.pocket_replicator.no_target"), true);
            return;
        }

        ItemStack result = getTarget(replicator);
        // A stored id that no longer resolves to an item reads back as empty and is treated like
        // no target, unless the id is air itself.
        if (result.isEmpty() && !isAirTarget(replicator)) {
            player.displayClientMessage(Component.translatable("message.neotechendgame.pocket_replicator.no_target"), true);
            return;
        }

        int stored = getMatter(replicator);
        if (stored < REPLICATION_COST) {
            player.displayClientMessage(Component.translatable(
                    "message.neotechendgame.pocket_replicator.no_matter",
                    REPLICATION_COST
            ), true);
            return;
        }

        if (!EndgameEnergy.tryUseAndWarn(replicator, player, ENERGY_COST)) {
            return;
        }

        setMatter(replicator, stored - REPLICATION_COST);
        Component name = getTargetName(replicator, result);
        // If the inventory cannot take the copy, it is dropped at the player instead of being
        // lost.
        if (!result.isEmpty() && !player.getInventory().add(result)) {
            player.drop(result, false);
        }

        player.displayClientMessage(Component.translatable(
                "message.neotechendgame.pocket_replicator.replicated",
                name,
                getMatter(replicator)
        ), true);
    }

    private boolean canImprint(ItemStack reference, ResourceLocation id) {
        // Rejects stacks that carry NBT, damaged stacks and other replicators. It also rejects any
        // non-air item whose key comes back as the registry's default key, which means the item is
        // not registered.
        if (reference.hasTag() || reference.isDamaged() || reference.getItem() == this || (id.equals(BuiltInRegistries.ITEM.getDefaultKey()) && reference.getItem() != Items.AIR)) {
            return false;
        }

        String path = id.getPath().toLowerCase(Locale.ROOT);
        return DENIED_PATH_TERMS.stream().noneMatch(path::contains);
    }

    private ItemStack getTarget(ItemStack replicator) {
        CompoundTag tag = replicator.getTag();
        if (tag == null || !tag.contains(TARGET_TAG, Tag.TAG_STRING)) {
            return ItemStack.EMPTY;
        }

        ResourceLocation id = ResourceLocation.tryParse(tag.getString(TARGET_TAG));
        if (id == null) {
            return ItemStack.EMPTY;
        }

        var item = BuiltInRegistries.ITEM.get(id);
        // Missing ids come back from the defaulted item registry as air, so both air and unknown
        // ids yield an empty stack.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    private Component getTargetName(ItemStack replicator, ItemStack target) {
        if (!target.isEmpty()) {
            return target.getHoverName();
        }
        // An empty target is named as air only for a real air imprint; any other empty target
        // shows the empty label.
        return Component.translatable(isAirTarget(replicator) ? "tooltip.neotechendgame.pocket_replicator.air" : "tooltip.neotechendgame.pocket_replicator.empty");
    }

    private boolean hasTarget(ItemStack replicator) {
        CompoundTag tag = replicator.getTag();
        return tag != null && tag.contains(TARGET_TAG, Tag.TAG_STRING);
    }

    private boolean isAirTarget(ItemStack replicator) {
        CompoundTag tag = replicator.getTag();
        if (tag == null || !tag.contains(TARGET_TAG, Tag.TAG_STRING)) {
            return false;
        }
        ResourceLocation id = ResourceLocation.tryParse(tag.getString(TARGET_TAG));
        return AIR_ID.equals(id);
    }

    /**
     * Simulates the drain first so a block holding a different fluid is never touched; matter is
     * only added after the executed drain succeeds.
     */
    private int drainMatterFromBlock(ItemStack replicator, Level level, BlockPos pos, Direction face, int room) {
        if (room <= 0) {
            return 0;
        }

        IFluidHandler handler = FluidUtil.getFluidHandler(level, pos, face).orElse(null);
        if (handler == null) {
            return 0;
        }

        FluidStack drained = handler.drain(room, IFluidHandler.FluidAction.SIMULATE);
        ResourceLocation fluidId = BuiltInRegistries.FLUID.getKey(drained.getFluid());
        if (drained.isEmpty() || !UU_MATTER_ID.equals(fluidId)) {
            return 0;
        }

        // Executes with the exact simulated stack, so the amount taken matches what the handler
        // agreed to give.
        FluidStack loaded = handler.drain(drained, IFluidHandler.FluidAction.EXECUTE);
        if (loaded.isEmpty()) {
            return 0;
        }

        // room was computed from capacity, so the sum cannot pass MATTER_CAPACITY, and setMatter
        // would clamp it anyway.
        setMatter(replicator, getMatter(replicator) + loaded.getAmount());
        return loaded.getAmount();
    }

    private void clearTarget(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        if (tag == null) {
            return;
        }

        tag.remove(TARGET_TAG);
        // Dropping an emptied compound lets the stack match a fresh, untagged replicator.
        if (tag.isEmpty()) {
            stack.setTag(null);
        }
    }

    /**
     * Loads matter from a held container and returns the container to put back in the hand along
     * with the amount loaded. Only single items are accepted because draining one item of a stack
     * would empty every item in it. For example, with 250,000 stored the room is 6,000, so a
     * container holding 10,000 gives up 6,000.
     */
    static FuelResult fuelFromContainer(ItemStack replicator, ItemStack container) {
        int room = MATTER_CAPACITY - getMatter(replicator);
        if (room <= 0 || container.isEmpty() || container.getCount() != 1) {
            return new FuelResult(container, 0);
        }

        // Attempts run on a copy, so the original stays intact whenever nothing loads.
        ItemStack working = container.copy();
        FuelResult nativeResult = fuelFromMiContainer(replicator, working, room);
        // A non-null result means that route claimed the item, even with nothing loaded, and later
        // routes are skipped.
        if (nativeResult != null) {
            return nativeResult;
        }

        nativeResult = fuelFromMekanismContainer(replicator, working, room);
        if (nativeResult != null) {
            return nativeResult;
        }

        IFluidHandlerItem handler = findItemFluidHandler(working);
        if (handler == null) {
            return new FuelResult(container, 0);
        }

        FluidStack request = FluidStack.EMPTY;
        // Takes the first tank holding UU matter and caps the request at the remaining room.
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack contents = handler.getFluidInTank(tank);
            if (!contents.isEmpty() && UU_MATTER_ID.equals(BuiltInRegistries.FLUID.getKey(contents.getFluid()))) {
                request = contents.copy();
                request.setAmount(Math.min(room, contents.getAmount()));
                break;
            }
        }

        if (request.isEmpty()) {
            return new FuelResult(container, 0);
        }

        FluidStack simulated = handler.drain(request, IFluidHandler.FluidAction.SIMULATE);
        if (simulated.isEmpty() || !UU_MATTER_ID.equals(BuiltInRegistries.FLUID.getKey(simulated.getFluid()))) {
            return new FuelResult(container, 0);
        }

        FluidStack drained = handler.drain(simulated, IFluidHandler.FluidAction.EXECUTE);
        if (drained.isEmpty()) {
            return new FuelResult(container, 0);
        }

        setMatter(replicator, getMatter(replicator) + drained.getAmount());
        // Uses the handler's container because draining may change which item the handler holds; a
        // copy is handed back.
        return new FuelResult(handler.getContainer().copy(), drained.getAmount());
    }

    @Nullable
    private static FuelResult fuelFromMiContainer(ItemStack replicator, ItemStack working, int room) {
        // Null only when the item is not a ContainerItem holding a fluid; any other fluid gives a
        // zero result that blocks the remaining routes.
        if (!(working.getItem() instanceof ContainerItem<?> container)
                || !(container.getResource(working) instanceof FluidVariant resource)) {
            return null;
        }

        if (!UU_MATTER_ID.equals(BuiltInRegistries.FLUID.getKey(resource.getFluid()))) {
            return new FuelResult(working, 0);
        }

        @SuppressWarnings("unchecked")
        ContainerItem<FluidVariant> fluidContainer = (ContainerItem<FluidVariant>) container;
        long stored = fluidContainer.getAmount(working);
        // The long amount is narrowed to int, then capped by room; with 1,000,000 stored and room
        // 6,000, loaded is 6,000.
        int loaded = (int) Math.min(room, Math.min(Integer.MAX_VALUE, stored));
        if (loaded <= 0) {
            return new FuelResult(working, 0);
        }

        // A stored amount of Long.MAX_VALUE is left unchanged, so such a container is never
        // depleted.
        if (stored != Long.MAX_VALUE) {
            fluidContainer.setAmount(working, stored - loaded);
        }
        setMatter(replicator, getMatter(replicator) + loaded);
        return new FuelResult(working, loaded);
    }

    @Nullable
    private static FuelResult fuelFromMekanismContainer(ItemStack replicator, ItemStack working, int room) {
        // Null only when the item has no Mekanism fluid containers; otherwise a result is returned
        // even when nothing was extracted.
        if (!ContainerType.FLUID.supports(working)) {
            return null;
        }

        for (IExtendedFluidTank tank : ContainerType.FLUID.getAttachmentContainersIfPresent(working)) {
            FluidStack contents = tank.getFluid();
            if (contents.isEmpty() || !UU_MATTER_ID.equals(BuiltInRegistries.FLUID.getKey(contents.getFluid()))) {
                continue;
            }

            // Only one tank is drained per call: the first tank that yields UU matter ends the
            // loop.
            FluidStack extracted = tank.extract(Math.min(room, contents.getAmount()), Action.EXECUTE, AutomationType.MANUAL);
            if (extracted.isEmpty()) {
                continue;
            }

            setMatter(replicator, getMatter(replicator) + extracted.getAmount());
            return new FuelResult(working, extracted.getAmount());
        }

        return new FuelResult(working, 0);
    }

    static boolean isFuelContainer(ItemStack stack) {
        // Tests a single-count copy, so a larger stack is still recognized here even though
        // fuelFromContainer refuses stacks with more than one item.
        if (stack.isEmpty()) {
            return false;
        }
        ItemStack single = stack.copy();
        single.setCount(1);
        return (single.getItem() instanceof ContainerItem<?> container && container.getResource(single) instanceof FluidVariant)
                || ContainerType.FLUID.supports(single)
                || findItemFluidHandler(single) != null;
    }

    @Nullable
    private static IFluidHandlerItem findItemFluidHandler(ItemStack stack) {
        // Wraps a modern_industrialization fluid container first, then asks Mekanism's item
        // capability, then falls back to NeoForge's FluidUtil lookup.
        if (stack.getItem() instanceof ContainerItem<?> container
                && container.getResource(stack) instanceof FluidVariant) {
            @SuppressWarnings("unchecked")
            ContainerItem<FluidVariant> fluidContainer = (ContainerItem<FluidVariant>) container;
            return new ContainerItem.FluidHandler(stack, fluidContainer);
        }
        IFluidHandlerItem handler = Capabilities.FLUID.getCapability(stack);
        if (handler != null) {
            return handler;
        }
        return FluidUtil.getFluidHandler(stack).orElse(null);
    }

    static int getMatter(ItemStack stack) {
        CompoundTag tag = stack.getTag();
        // A missing tag or missing key both read as zero matter.
        return tag == null ? 0 : tag.getInt(MATTER_TAG);
    }

    static void setMatter(ItemStack stack, int matter) {
        // Zero or negative amounts remove the key and any emptied compound; amounts above capacity
        // are clamped, so 255,990 plus 50 stores 256,000.
        if (matter <= 0) {
            CompoundTag tag = stack.getTag();
            if (tag != null) {
                tag.remove(MATTER_TAG);
                if (tag.isEmpty()) {
                    stack.setTag(null);
                }
            }
            return;
        }

        stack.getOrCreateTag().putInt(MATTER_TAG, Math.min(MATTER_CAPACITY, matter));
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // The glint shows once a target is imprinted or any matter is stored.
        return hasTarget(stack) || getMatter(stack) > 0 || super.isFoil(stack);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // The bar is always shown, with its width and color taken from the stack's energy through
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
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.pocket_replicator").withStyle(ChatFormatting.LIGHT_PURPLE));
        ItemStack target = getTarget(stack);
        // Presence of the target key decides the line shown, so an air imprint is shown as a
        // target named air rather than as empty.
        if (!hasTarget(stack)) {
            tooltipComponents.add(Component.translatable("tooltip.neotechendgame.pocket_replicator.empty").withStyle(ChatFormatting.GRAY));
        } else {
            tooltipComponents.add(Component.translatable(
                    "tooltip.neotechendgame.pocket_replicator.target",
                    getTargetName(stack, target)
            ).withStyle(ChatFormatting.AQUA));
        }
        tooltipComponents.add(Component.translatable(
                "tooltip.neotechendgame.pocket_replicator.matter",
                getMatter(stack),
                MATTER_CAPACITY
        ).withStyle(ChatFormatting.LIGHT_PURPLE));
        EndgameEnergy.appendChargeTooltip(stack, tooltipComponents);
        tooltipComponents.add(Component.translatable("tooltip.neotechendgame.pocket_replicator.controls").withStyle(ChatFormatting.DARK_PURPLE));
    }

    /**
     * container is what should end up in the hand; loaded is the matter added, where zero means
     * nothing was taken.
     */
    record FuelResult(ItemStack container, int loaded) {
    }
}
