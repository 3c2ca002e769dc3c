/*
 * Network payload that tells a client to start a mushroom-cloud effect at a position, with a
 * duration in ticks, a maximum radius and a maximum height. The buffer constructor reads fields in
 * exactly the order write writes them: three doubles, a varint and two floats. Changing either
 * side alone breaks decoding.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.DistExecutor;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record NukeCloudPayload(double x, double y, double z, int durationTicks, float maxRadius, float maxHeight)
        implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "nuke_cloud");

    public NukeCloudPayload(FriendlyByteBuf buffer) {
        this(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readVarInt(),
                buffer.readFloat(),
                buffer.readFloat()
        );
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeVarInt(durationTicks);
        buffer.writeFloat(maxRadius);
        buffer.writeFloat(maxHeight);
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    public static void handle(NukeCloudPayload payload, PlayPayloadContext context) {
        // The work runs on the context's work handler and only on the client distribution; the
        // nested supplier keeps the client class from being referenced on a dedicated server.
        context.workHandler().execute(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NukeMushroomCloudClient.begin(
                        payload.x(),
                        payload.y(),
                        payload.z(),
                        payload.durationTicks(),
                        payload.maxRadius(),
                        payload.maxHeight()
                )
        ));
    }
}
