/*
 * Client-to-server message naming which stored manifold binding to open, encoded as the hand enum
 * followed by a varint index. The handler runs its work through the context's work handler. It
 * acts only when the sender's open container is a manifold menu for the same hand and that hand
 * holds a manifold tether item. It then closes the menu and passes the raw index to the item's
 * openSelected, which does the range check.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record QuantumManifoldSelectPayload(InteractionHand hand, int index) implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "quantum_manifold_select");

    public QuantumManifoldSelectPayload(FriendlyByteBuf buffer) {
        // Fields are read in the same order write puts them: hand first, then index.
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

    public static void handle(QuantumManifoldSelectPayload payload, PlayPayloadContext context) {
        context.workHandler().execute(() -> {
            // If any check fails, the packet is ignored without a message.
            if (context.player().orElse(null) instanceof ServerPlayer player
                    && player.containerMenu instanceof QuantumManifoldMenu menu
                    && menu.hand() == payload.hand()) {
                ItemStack stack = player.getItemInHand(payload.hand());
                if (stack.getItem() instanceof QuantumManifoldTetherItem manifold) {
                    player.closeContainer();
                    manifold.openSelected(player, stack, payload.hand(), payload.index());
                }
            }
        });
    }
}
