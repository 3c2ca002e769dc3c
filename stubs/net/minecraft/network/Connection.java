// Stand-in for Minecraft's Connection: only named as a parameter type; the stand-in's network is a loopback.
package net.minecraft.network;

public class Connection {
}
