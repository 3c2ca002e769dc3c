// Stand-in for Minecraft's ClientPacketListener: the client's connection; its presence means "connected".
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
}
