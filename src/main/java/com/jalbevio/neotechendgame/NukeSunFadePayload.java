/*
 * Network payload carrying a position and a fade length in ticks. On the physical client its
 * handler asks the fireball effect to fade every fireball spawned within 48 blocks of that
 * position.
 */
package com.jalbevio.neotechendgame;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.DistExecutor;
import net.neoforged.neoforge.network.handling.PlayPayloadContext;

public record NukeSunFadePayload(double x, double y, double z, int fadeTicks) implements CustomPacketPayload {
    public static final ResourceLocation ID = new ResourceLocation("neotechendgame", "nuke_sun_fade");

    /**
     * Reads the fields in the same order `write` emits them; the tick count is a variable-length
     * int.
     */
    public NukeSunFadePayload(FriendlyByteBuf buffer) {
        this(buffer.readDouble(), buffer.readDouble(), buffer.readDouble(), buffer.readVarInt());
    }

    @Override
    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(x);
        buffer.writeDouble(y);
        buffer.writeDouble(z);
        buffer.writeVarInt(fadeTicks);
    }

    @Override
    public ResourceLocation id() {
        return ID;
    }

    /**
     * Queued on the context's work handler, then run only on the physical client; the fade length
     * is floored to 840 inside `fadeNear`.
     */
    public static void handle(NukeSunFadePayload payload, PlayPayloadContext context) {
        context.workHandler().execute(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                NukeSunClient.fadeNear(payload.x, payload.y, payload.z, payload.fadeTicks)));
    }
}
