/*
 * Carries the edited wrench settings from the screen to the server. The wire format is hand, a
 * password of at most 64 characters, orientation, then pattern kind, and the buffer constructor
 * reads them in the same order write writes them. handle checks that the sender is a server player
 * whose open menu is the wrench config menu for the same hand. It then hands the values to that
 * menu's applyConfig, which also checks the stack.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record PhaseArrayWrenchConfigPayload(
    InteractionHand hand,
    String password,
    PhaseArrayStructure.Orientation orientation,
    PhaseArrayWrenchItem.PatternKind patternKind
) implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "phase_array_wrench_config");

    /**
     * readUtf(64) fails decoding for a longer string, matching the cap that write enforces.
     */
    public PhaseArrayWrenchConfigPayload(FriendlyByteBuf buffer) {
        this(
            buffer.readEnum(InteractionHand.class),
            buffer.readUtf(64),
            buffer.readEnum(PhaseArrayStructure.Orientation.class),
            buffer.readEnum(PhaseArrayWrenchItem.PatternKind.class)
        );
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeEnum(hand);
        // Truncates before encoding because writeUtf rejects strings over its limit; a
        // 70-character password sends only its first 64 characters.
        buffer.writeUtf(password.length() > 64 ? password.substring(0, 64) : password, 64);
        buffer.writeEnum(orientation);
        buffer.writeEnum(patternKind);
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    public static void handle(PhaseArrayWrenchConfigPayload payload, PlayPayloadContext context) {
        // Defers the work to the game thread, where reading containerMenu and editing the stack
        // happen alongside the rest of the game state.
        context.workHandler().execute(() -> {
            Player player = context.player().orElse(null);
            if (!(player instanceof ServerPlayer serverPlayer)) {
                return;
            }

            // Requires the matching open menu, so a payload sent after the menu closed, or naming
            // the other hand, changes nothing.
            if (!(serverPlayer.containerMenu instanceof PhaseArrayWrenchConfigMenu menu) || menu.hand() != payload.hand()) {
                return;
            }

            menu.applyConfig(serverPlayer, payload.password(), payload.orientation(), payload.patternKind());
        });
    }
}
