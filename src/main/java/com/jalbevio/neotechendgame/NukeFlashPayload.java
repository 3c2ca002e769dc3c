/*
 * Carries a flash intensity and duration as the nuke_flash payload and, when handled on the
 * client, starts the flash through NukeFlashClient.begin.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.DistExecutor;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record NukeFlashPayload(float intensity, int durationTicks) implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "nuke_flash");

    /**
     * Reads a float and then a VarInt, the same order write uses, so changing one side without the
     * other misaligns the fields.
     */
    public NukeFlashPayload(FriendlyByteBuf buffer) {
        this(buffer.readFloat(), buffer.readVarInt());
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeFloat(intensity);
        buffer.writeVarInt(durationTicks);
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    public static void handle(NukeFlashPayload payload, PlayPayloadContext context) {
        // The double-nested supplier keeps NukeFlashClient from being referenced unless running on
        // the client dist.
        context.workHandler().execute(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
                () -> NukeFlashClient.begin(payload.intensity(), payload.durationTicks())));
    }
}
