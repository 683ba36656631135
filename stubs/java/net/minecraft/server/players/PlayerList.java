// Stand-in for Minecraft's PlayerList: the players on the server, placed into and removed from the level.
package net.minecraft.server.players;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

public class PlayerList {
    private final ServerLevel level;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(ServerLevel level) {
        this.level = level;
    }

    /**
     * Only links, lists and adds the player; vanilla also loads its data and sends join packets.
     */
    public void placeNewPlayer(Connection connection, ServerPlayer player) {
        player.connection = new ServerGamePacketListenerImpl(connection, player);
        players.add(player);
        level.addFreshEntity(player);
    }

    public void remove(ServerPlayer player) {
        level.getEntities().remove(player);
        players.remove(player);
    }
}
