/*
 * Checks the mixins as applied. First it checks that the mixin config lists exactly the classes in
 * the mixin package and that each listed one merged into a target. It then covers the accessors,
 * the channel init and compression hooks on Netty channels, the hurt multiplier, the pre-attack
 * hook, and the critical and sweep flags of an attack. clearHooks resets the static hooks these
 * tests set, and player() adds each new player to the shared level.
 */
package ac.epsilon.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ac.epsilon.fabric.bridge.ClientBrandHooks;
import ac.epsilon.fabric.bridge.CommandSourceStackHooks;
import ac.epsilon.fabric.bridge.ConnectionHooks;
import ac.epsilon.fabric.bridge.FabricHooks;
import ac.epsilon.fabric.bridge.LivingEntityHooks;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.DefaultEventLoopGroup;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.channel.local.LocalAddress;
import io.netty.channel.local.LocalChannel;
import io.netty.channel.local.LocalServerChannel;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;

import org.geysermc.geyser.network.java.LocalServerChannelWrapper;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

// Runs under the stand-in loader, so every call below goes through the mixins as they are applied.
class MixinHooksTest {
    private final ServerLevel level = new ServerLevel();

    @AfterEach
    void clearHooks() {
        FabricHooks.hurtServer = null;
        FabricHooks.preAttack = null;
        FabricHooks.hasMitigations = false;
        FabricHooks.channelInit = null;
        FabricHooks.compressionChanged = null;
    }

    private ServerPlayer player() {
        ServerPlayer player = new ServerPlayer(level);
        level.addFreshEntity(player);
        return player;
    }

    @Test
    void everyListedMixinAppliesToItsTarget() throws Exception {
        JsonObject mod = JsonParser.parseReader(resource("fabric.mod.json")).getAsJsonObject();
        // fabric.mod.json names the mixin config files; only the first is read, and each of its
        // mixins entries is prefixed with its package to give a full class name.
        JsonObject config = JsonParser.parseReader(resource(mod.getAsJsonArray("mixins").get(0).getAsString())).getAsJsonObject();
        Set<String> listed = new HashSet<>();
        config.getAsJsonArray("mixins").forEach(name -> listed.add(config.get("package").getAsString() + "." + name.getAsString()));
        // Every mixin class in the package is listed; the files are only named, never loaded.
        Set<String> inPackage = new HashSet<>();
        // The mixin package must be a directory on the class path, since a jar URL cannot be
        // turned into a File.
        for (String file : new File(ClassLoader.getSystemResource("ac/epsilon/fabric/mixin").toURI()).list()) {
            inPackage.add("ac.epsilon.fabric.mixin." + file.replace(".class", ""));
        }
        // Comparing the sets catches a mixin class missing from the config as well as a config
        // entry with no class.
        assertEquals(inPackage, listed);
        Set<String> applied = new HashSet<>();
        for (Class<?> target : List.of(CommandSourceStack.class, Commands.class, Connection.class, LivingEntity.class, Player.class,
                FishingHook.class, MinecraftServer.class, PlayerList.class, ServerCommonPacketListenerImpl.class)) {
            for (Method method : target.getDeclaredMethods()) {
                // Mixin marks each method it merges into a target with @MixinMerged, whose mixin()
                // names the mixin class it came from.
                MixinMerged merged = method.getAnnotation(MixinMerged.class);
                if (merged != null) {
                    applied.add(merged.mixin());
                }
            }
        }
        // A listed mixin none of whose methods merged into these targets is absent from applied,
        // so the sets differ.
        assertEquals(listed, applied);
    }

    private static Reader resource(String name) {
        // getSystemResourceAsStream gives null for a name not on the class path, and the
        // InputStreamReader constructor then throws NullPointerException.
        return new InputStreamReader(ClassLoader.getSystemResourceAsStream(name), StandardCharsets.UTF_8);
    }

    @Test
    void accessorMixinsExposeBrandSourceAndLivingEntityState() {
        ClientBrandHooks brand = (ClientBrandHooks) new Connection(PacketFlow.SERVERBOUND);
        assertNull(brand.epsilon$clientBrand());
        brand.epsilon$setClientBrand("vanilla");
        assertEquals("vanilla", brand.epsilon$clientBrand());

        CommandSource source = message -> { };
        assertSame(source, ((CommandSourceStackHooks) new CommandSourceStack(source)).epsilon$source());

        ServerPlayer player = player();
        LivingEntityHooks hooks = (LivingEntityHooks) player;
        hooks.epsilon$setAttackStrengthTicker(5);
        assertEquals(5, hooks.epsilon$getAttackStrengthTicker());
        assertEquals(1.0F, player.getAttackStrengthScale(0.0F));
        DamageSource damage = new DamageSource(DamageTypes.PLAYER_ATTACK, null);
        // No hurt hook is set here, so the 3.0 damage reaches the game unscaled and comes back as
        // the last hurt amount.
        player.hurtServer(level, damage, 3.0F);
        assertEquals(3.0F, hooks.epsilon$lastHurt());
        // getHurtSound is protected in LivingEntity, so the test reaches it through the accessor.
        assertEquals(new Identifier("minecraft", "entity.generic.hurt"), hooks.epsilon$getHurtSound(damage).location());
    }

    @Test
    void channelInitFiresOnlyForInterceptedConnections() throws Exception {
        List<Channel> seen = new ArrayList<>();
        FabricHooks.channelInit = seen::add;
        // EmbeddedChannel registers its handlers in its constructor, so by the assert the hook has
        // had its chance to fire for both connections; only the serverbound one must be recorded.
        EmbeddedChannel serverbound = new EmbeddedChannel(new Connection(PacketFlow.SERVERBOUND));
        new EmbeddedChannel(new Connection(PacketFlow.CLIENTBOUND));
        assertEquals(List.of(serverbound), seen);

        seen.clear();
        // A connection accepted by a plain LocalServerChannel must record nothing, while one
        // accepted by a LocalServerChannelWrapper must record that connection's own channel.
        acceptMemoryConnection(LocalServerChannel.class);
        assertTrue(seen.isEmpty());
        List<Connection> geyser = acceptMemoryConnection(LocalServerChannelWrapper.class);
        assertEquals(List.of(((ConnectionHooks) geyser.get(0)).epsilon$channel()), seen);
    }

    // Accepts one local connection on a server channel of the given class, and waits until its events have run.
    private static List<Connection> acceptMemoryConnection(Class<? extends LocalServerChannel> serverChannel) throws Exception {
        List<Connection> accepted = new ArrayList<>();
        DefaultEventLoopGroup group = new DefaultEventLoopGroup(1);
        LocalAddress address = new LocalAddress(serverChannel.getSimpleName());
        // Each accepted child gets a new serverbound Connection as its last pipeline handler;
        // keeping it in accepted lets the caller reach its channel.
        new ServerBootstrap().group(group).channel(serverChannel).childHandler(new ChannelInitializer<>() {
            @Override
            protected void initChannel(Channel channel) {
                Connection connection = new Connection(PacketFlow.SERVERBOUND);
                accepted.add(connection);
                channel.pipeline().addLast(connection);
            }
        }).bind(address).sync();
        new Bootstrap().group(group).channel(LocalChannel.class).handler(new ChannelInboundHandlerAdapter()).connect(address).sync();
        // Even with a quiet period of zero, shutdownGracefully still runs the tasks already
        // queued, within the 5 second timeout, and sync waits for termination, so the child's
        // events have run before the list is returned.
        group.shutdownGracefully(0, 5, java.util.concurrent.TimeUnit.SECONDS).sync();
        return accepted;
    }

    @Test
    void compressionChangedFiresAfterEverySetupForServerboundOnly() {
        List<Channel> seen = new ArrayList<>();
        FabricHooks.compressionChanged = seen::add;
        Connection serverbound = new Connection(PacketFlow.SERVERBOUND);
        EmbeddedChannel channel = new EmbeddedChannel(serverbound);
        Connection clientbound = new Connection(PacketFlow.CLIENTBOUND);
        new EmbeddedChannel(clientbound);
        serverbound.setupCompression(256, false);
        // Each of the two serverbound setups adds one entry, the same embedded channel, and the
        // clientbound setup adds none, even though it too has a channel.
        serverbound.setupCompression(512, false);
        clientbound.setupCompression(256, false);
        assertEquals(List.of(channel, channel), seen);
    }

    @Test
    void hurtMultiplierCancelsKeepsOrScalesDamage() {
        ServerPlayer victim = player();
        DamageSource source = new DamageSource(DamageTypes.PLAYER_ATTACK, null);
        // A one-element array lets the lambda read a multiplier that the test changes between
        // hits.
        float[] multiplier = {-1.0F};
        FabricHooks.hurtServer = (world, entity, damage, amount, critical, sweep) -> multiplier[0];
        // A multiplier of -1 cancels the hit: hurtServer returns false and health stays at the
        // starting 20.
        assertFalse(victim.hurtServer(level, source, 4.0F));
        assertEquals(20.0F, victim.getHealth());
        multiplier[0] = 1.0F;
        // A multiplier of 1 keeps the damage: 20 - 4 = 16.
        assertTrue(victim.hurtServer(level, source, 4.0F));
        assertEquals(16.0F, victim.getHealth());
        // A multiplier of 0 still counts as a hit, so hurtServer returns true, yet health stays at
        // 16.
        multiplier[0] = 0.0F;
        assertTrue(victim.hurtServer(level, source, 4.0F));
        assertEquals(16.0F, victim.getHealth());
        // A multiplier of 0.5 halves the hit: 4 × 0.5 = 2, and 16 - 2 = 14.
        multiplier[0] = 0.5F;
        assertTrue(victim.hurtServer(level, source, 4.0F));
        assertEquals(14.0F, victim.getHealth());
    }

    @Test
    void preAttackFiresEvenWithoutMitigations() {
        ServerPlayer attacker = player();
        ServerPlayer target = player();
        List<String> seen = new ArrayList<>();
        FabricHooks.preAttack = (attackerId, targetId) -> seen.add(attackerId + "->" + targetId);
        attacker.attack(target);
        // The attacker is recorded by UUID and the target by entity id, so the expected string
        // joins the two forms; the attack still lands, dropping health below 20.
        assertEquals(List.of(attacker.getUUID() + "->" + target.getId()), seen);
        assertTrue(target.getHealth() < 20.0F);
    }

    private record Hit(ServerPlayer victim, boolean critical, boolean sweep) {
    }

    @Test
    void attackContextFlagsOnlyTheFirstCriticalHitOfThePrimaryTargetAndSweeps() {
        ServerPlayer attacker = player();
        ServerPlayer other = player();
        ServerPlayer primary = player();
        ServerPlayer bystander = player();
        List<Hit> hits = new ArrayList<>();
        // With mitigations on, the hurt hook's critical and sweep flags come from the attack in
        // flight, tracked through FabricHooks.CURRENT_ATTACK, which must be empty again after each
        // attack.
        FabricHooks.hasMitigations = true;
        FabricHooks.hurtServer = (world, victim, source, amount, critical, sweep) -> {
            hits.add(new Hit((ServerPlayer) victim, critical, sweep));
            // The size check limits the nested hits to the first call; each nested hurt calls this
            // hook again, and without the check those calls would keep nesting.
            if (hits.size() == 1 && victim == primary) {
                // A second hit of the same attack, and a hit by another player, while the attack is in flight.
                victim.hurtServer(world, source, 1.0F);
                victim.hurtServer(world, new DamageSource(DamageTypes.PLAYER_ATTACK, other), 1.0F);
            }
            return 1.0F;
        };
        ((LivingEntityHooks) attacker).epsilon$setAttackStrengthTicker(100);
        // A full attack strength ticker and a fall distance above zero set up a critical hit.
        attacker.fallDistance = 1.0;
        attacker.attack(primary);
        // Only the primary's first hit is critical; the second hit of the same attack and the
        // other player's hit get neither flag.
        assertEquals(List.of(new Hit(primary, true, false), new Hit(primary, false, false), new Hit(primary, false, false)), hits);
        assertNull(FabricHooks.CURRENT_ATTACK.get());

        hits.clear();
        ((LivingEntityHooks) attacker).epsilon$setAttackStrengthTicker(100);
        attacker.fallDistance = 0.0;
        attacker.setItemInHand(new ItemStack("minecraft:iron_sword"));
        attacker.attack(bystander);
        // The direct hit on the bystander carries neither flag; every later hit is a sweep on
        // another player and is never critical.
        assertEquals(new Hit(bystander, false, false), hits.get(0));
        assertTrue(hits.subList(1, hits.size()).stream().allMatch(hit -> hit.sweep() && !hit.critical() && hit.victim() != bystander));
        assertEquals(Set.of(other, primary), hits.subList(1, hits.size()).stream().map(Hit::victim).collect(Collectors.toSet()));
        assertNull(FabricHooks.CURRENT_ATTACK.get());
    }
}
