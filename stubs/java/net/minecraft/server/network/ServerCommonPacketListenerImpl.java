// Stand-in for Minecraft's ServerCommonPacketListenerImpl: the packet handling shared by a connection's listeners.
package net.minecraft.server.network;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomClickActionPacket;

public class ServerCommonPacketListenerImpl {
    protected final Connection connection;

    public ServerCommonPacketListenerImpl(Connection connection) {
        this.connection = connection;
    }

    // Vanilla hands the action to the server's dialog handlers; the stand-in has none.
    public void handleCustomClickAction(ServerboundCustomClickActionPacket packet) {
    }
}
