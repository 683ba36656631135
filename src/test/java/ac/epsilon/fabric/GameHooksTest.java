/*
 * Checks that each game hook fires from the call it is attached to: server ticks, joining and
 * leaving the player list, custom clicks, fishing reels and releasing an item in use. Each test
 * installs a hook that records into the seen list, then asserts on exactly what was recorded, in
 * order. The hooks are static fields of FabricHooks, so clearHooks nulls each one these tests set
 * after every test, which keeps one test's hook from firing in the next.
 */
package ac.epsilon.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.epsilon.fabric.bridge.FabricHooks;
import ac.epsilon.fabric.bridge.ServerCommonPacketListenerHooks;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.nbt.Tag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.ServerboundCustomClickActionPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

// The game hooks, driven through the stand-in game's own calls under the stand-in loader.
class GameHooksTest {
    /**
     * JUnit builds a new instance for every test by default, so each test gets its own level and
     * seen list.
     */
    private final ServerLevel level = new ServerLevel();
    private final List<Object> seen = new ArrayList<>();

    @AfterEach
    void clearHooks() {
        FabricHooks.serverTick = null;
        FabricHooks.playerJoin = null;
        FabricHooks.playerDisconnect = null;
        FabricHooks.customClick = null;
        FabricHooks.fishingReel = null;
        FabricHooks.consumeStopUse = null;
    }

    @Test
    void listenerExposesItsConnection() {
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        // The cast holds only because the mixin makes the listener implement
        // ServerCommonPacketListenerHooks; assertSame checks that the very connection passed in
        // comes back.
        assertSame(connection, ((ServerCommonPacketListenerHooks) new ServerCommonPacketListenerImpl(connection)).epsilon$connection());
    }

    @Test
    void serverTickFiresOnceEachTick() {
        MinecraftServer server = new MinecraftServer();
        FabricHooks.serverTick = seen::add;
        server.tickServer(() -> true);
        server.tickServer(() -> true);
        // Two ticks must give the server twice, so the hook fires once per tick.
        assertEquals(List.of(server, server), seen);
    }

    @Test
    void joinAndDisconnectFireAsThePlayerListChanges() {
        PlayerList players = new PlayerList(level);
        ServerPlayer player = new ServerPlayer(level);
        FabricHooks.playerJoin = seen::add;
        FabricHooks.playerDisconnect = seen::add;
        players.placeNewPlayer(new Connection(PacketFlow.SERVERBOUND), player);
        players.remove(player);
        // Join records the player object and disconnect records its UUID, so the expected list
        // mixes the two in call order.
        assertEquals(List.of(player, player.getUUID()), seen);
    }

    @Test
    void customClickFiresOnlyForTheGameListener() {
        ServerPlayer player = new ServerPlayer(level);
        Connection connection = new Connection(PacketFlow.SERVERBOUND);
        new PlayerList(level).placeNewPlayer(connection, player);
        Identifier id = new Identifier("epsilon", "confirm");
        Optional<Tag> payload = Optional.of(new Tag() { });
        FabricHooks.customClick = (clicker, clickId, clickPayload) -> seen.add(List.of(clicker, clickId, clickPayload));
        player.connection.handleCustomClickAction(new ServerboundCustomClickActionPacket(id, payload));
        // This plain common listener is not a ServerGamePacketListenerImpl, so its click must add
        // nothing; only the click through player.connection is expected.
        new ServerCommonPacketListenerImpl(connection).handleCustomClickAction(new ServerboundCustomClickActionPacket(id, payload));
        assertEquals(List.of(List.of(player, id, payload)), seen);
    }

    @Test
    void fishingReelFiresWithTheHookAndThePulledEntity() {
        ServerPlayer caught = new ServerPlayer(level);
        FishingHook hook = new FishingHook(level, caught);
        FabricHooks.fishingReel = (fishingHook, entity) -> seen.add(List.of(fishingHook, entity));
        hook.retrieve();
        assertEquals(List.of(List.of(hook, caught)), seen);
    }

    @Test
    void stopUseIsConsumedOnlyWhenTheHookSaysTrue() {
        ServerPlayer player = new ServerPlayer(level);
        player.startUsingItem(new ItemStack("minecraft:bow"));
        // ArrayList.add returns true, so this hook answers true and the first release is consumed:
        // the item stays in use.
        FabricHooks.consumeStopUse = uuid -> seen.add(uuid);
        player.releaseUsingItem();
        assertTrue(player.isUsingItem());
        assertEquals(List.of(player.getUUID()), seen);
        FabricHooks.consumeStopUse = uuid -> false;
        player.releaseUsingItem();
        assertFalse(player.isUsingItem());
        // Use restarts before the hook is cleared, so the check below shows that a null hook, not
        // the previous release, ends it.
        player.startUsingItem(new ItemStack("minecraft:bow"));
        FabricHooks.consumeStopUse = null;
        player.releaseUsingItem();
        assertFalse(player.isUsingItem());
    }
}
