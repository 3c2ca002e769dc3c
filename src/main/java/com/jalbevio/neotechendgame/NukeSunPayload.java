/*
 * Network payload that starts one fireball effect at a position with a duration and maximum
 * radius. On the physical client its handler adds the fireball, and `begin` floors the duration to
 * 60 and clamps the radius to 6..48.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.DistExecutor;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record NukeSunPayload(double x, double y, double z, int durationTicks, float maxRadius) implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "nuke_sun");

    /**
     * The field order here must match `write`: three doubles, a variable-length duration, then a
     * float radius.
     */
    public NukeSunPayload(FriendlyByteBuf buffer) {
        this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarInt(), buffer.readFloat());
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeVarInt(durationTicks);
        buffer.writeFloat(maxRadius);
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    /**
     * Queued on the context's work handler and run only on the physical client, so a dedicated
     * server never touches the client effect.
     */
    public static void handle(NukeSunPayload payload, PlayPayloadContext context) {
        context.workHandler().execute(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NukeSunClient.begin(payload.x, payload.y, payload.z, payload.durationTicks, payload.maxRadius)));
    }
}
