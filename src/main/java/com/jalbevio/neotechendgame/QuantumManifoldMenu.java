/*
 * Holds the bound-destination list of a quantum manifold tether as a menu with no slots. The
 * server builds it from the held stack's entries, and writeOpeningData sends the hand and entries
 * to the client, where readOpeningData rebuilds them and takes the stack from the same hand. The
 * entries are fixed when the menu opens.
 */
package com.jalbevio.neotechendgame;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

public final class QuantumManifoldMenu extends AbstractContainerMenu {
	private final InteractionHand hand;
	private final ItemStack tetherStack;
	private final List<Entry> entries;

	public QuantumManifoldMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
		this(containerId, inventory, readOpeningData(buffer));
	}

	public QuantumManifoldMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack tetherStack) {
		this(containerId, inventory, hand, tetherStack, QuantumManifoldTetherItem.entries(tetherStack));
	}

	private QuantumManifoldMenu(int containerId, Inventory inventory, InteractionHand hand, ItemStack tetherStack, List<Entry> entries) {
		super(NeoTechEndgame.QUANTUM_MANIFOLD_MENU.get(), containerId);
		this.hand = hand;
		this.tetherStack = tetherStack;
		this.entries = entries;
	}

	private QuantumManifoldMenu(int containerId, Inventory inventory, OpeningData data) {
		this(containerId, inventory, data.hand(), inventory.player.getItemInHand(data.hand()), data.entries());
	}

	/**
	 * Write order (hand, count byte, then name, dimension and position per entry) must match
	 * readOpeningData and readEntries exactly. Names are capped at 64 characters on both sides.
	 */
	static void writeOpeningData(FriendlyByteBuf buffer, InteractionHand hand, ItemStack stack) {
		buffer.writeEnum(hand);
		List<Entry> entries = QuantumManifoldTetherItem.entries(stack);
		buffer.writeByte(entries.size());
		for (Entry entry : entries) {
			buffer.writeUtf(entry.name(), 64);
			buffer.writeResourceLocation(entry.dimension());
			buffer.writeBlockPos(entry.pos());
		}
	}

	private static OpeningData readOpeningData(FriendlyByteBuf buffer) {
		return new OpeningData(buffer.readEnum(InteractionHand.class), readEntries(buffer));
	}

	private static List<Entry> readEntries(FriendlyByteBuf buffer) {
		// Read unsigned, so counts from 128 to 255 come back positive instead of negative.
		int count = Byte.toUnsignedInt(buffer.readByte());
		ArrayList<Entry> entries = new ArrayList<>();
		for (int index = 0; index < count; index++) {
			entries.add(new Entry(buffer.readUtf(64), buffer.readResourceLocation(), buffer.readBlockPos()));
		}
		// The copy is unmodifiable, so the client-side list cannot be changed after the menu
		// opens.
		return List.copyOf(entries);
	}

	public InteractionHand hand() {
		return this.hand;
	}

	public List<Entry> entries() {
		return this.entries;
	}

	@Override
	public boolean stillValid(Player player) {
		ItemStack heldStack = player.getItemInHand(this.hand);
		return !heldStack.isEmpty() && heldStack.getItem() instanceof QuantumManifoldTetherItem;
	}

	@Override
	public ItemStack quickMoveStack(Player player, int index) {
		return ItemStack.EMPTY;
	}

	record Entry(String name, ResourceLocation dimension, BlockPos pos) {
	}

	private record OpeningData(InteractionHand hand, List<Entry> entries) {
	}
}
