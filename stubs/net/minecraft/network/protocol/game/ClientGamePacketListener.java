// Stand-in for Minecraft's ClientGamePacketListener: the client side of the game protocol, used as a type only.
package net.minecraft.network.protocol.game;

public interface ClientGamePacketListener {
}
