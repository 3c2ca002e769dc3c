// Stand-in for Minecraft's CustomPacketPayload: a mod payload that writes itself and names its id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface CustomPacketPayload {
    void write(FriendlyByteBuf buffer);

    ResourceLocation id();
}
