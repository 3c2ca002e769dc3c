/*
 * Carries a client request to remove the binding at a given index from the tether in a given hand,
 * encoded as the hand enum followed by a VarInt index.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record QuantumManifoldRemovePayload(InteractionHand hand, int index) implements CustomPacketPayload {
	public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "quantum_manifold_remove");

	public QuantumManifoldRemovePayload(FriendlyByteBuf buffer) {
		this(buffer.readEnum(InteractionHand.class), buffer.readVarInt());
	}

	@Override
	public void write(FriendlyByteBuf buffer) {
		buffer.writeEnum(this.hand);
		buffer.writeVarInt(this.index);
	}

	@Override
	public ResourceLocation id() {
		return ID;
	}

	/**
	 * Runs on the work handler and is ignored unless the sender is a server player whose open menu
	 * is a QuantumManifoldMenu for the same hand. Checking the index is left to removeBinding;
	 * after a successful removal the menu is closed and reopened so the client receives the
	 * updated entry list.
	 */
	public static void handle(QuantumManifoldRemovePayload payload, PlayPayloadContext context) {
		context.workHandler().execute(() -> {
			if (!(context.player().orElse(null) instanceof ServerPlayer player)
					|| !(player.containerMenu instanceof QuantumManifoldMenu menu)
					|| menu.hand() != payload.hand()) {
				return;
			}

			ItemStack stack = player.getItemInHand(payload.hand());
			if (stack.getItem() instanceof QuantumManifoldTetherItem tether && tether.removeBinding(player, stack, payload.index())) {
				player.closeContainer();
				tether.openSelectionMenu(player, payload.hand(), stack);
			}
		});
	}
}
