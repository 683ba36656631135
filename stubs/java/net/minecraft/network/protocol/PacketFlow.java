// Stand-in for Minecraft's PacketFlow: which side a connection receives for.
package net.minecraft.network.protocol;

public enum PacketFlow {
    SERVERBOUND,
    CLIENTBOUND
}
