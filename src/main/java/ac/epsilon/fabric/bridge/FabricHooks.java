package ac.epsilon.fabric.bridge;

import io.netty.channel.Channel;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.jspecify.annotations.Nullable;

/// Static hook registry bridging Fabric-only callbacks and Epsilon's internal subsystems.
///
/// Every hook is pluggable via static volatile
/// fields so the platform can install them at runtime. Missing hooks short-circuit to the vanilla code path.
public final class FabricHooks {
    /**
     * primaryTargetId is the entity id passed to Player.attack. critical is cleared after the
     * first critical hit, and sweep is true only inside doSweepAttack. A non-null damageType lets
     * hurt events with a matching type holder count as part of this attack.
     */
    public record AttackContext(UUID attackerId, int primaryTargetId, boolean critical, boolean sweep, @Nullable Holder<DamageType> damageType) {
    }

    /// ThreadLocal set by [PlayerAttackMixin] for the duration of a single player attack on the server thread.
    /// Tells the server-side `hurtServer` hook which attack (if any) is currently in flight so the damage
    /// evaluator can correctly determine critical/sweep state.
    public static final ThreadLocal<AttackContext> CURRENT_ATTACK = new ThreadLocal<>();

    public static volatile Predicate<UUID> consumeStopUse;

    @FunctionalInterface
    public interface PreAttackHook {
        void onPreAttack(UUID attackerId, int targetId);
    }

    /**
     * Runs for every server-side Player.attack before the attack context is published, even when
     * hasMitigations is false.
     */
    public static volatile PreAttackHook preAttack;

    @FunctionalInterface
    public interface FishingReelHook {
        void onFishingReel(FishingHook hook, Entity caught);
    }

    public static volatile FishingReelHook fishingReel;

    @FunctionalInterface
    public interface HurtHook {
        float evaluateDamage(ServerLevel world, LivingEntity victim, DamageSource source, float amount, boolean isCritical, boolean isSweep);
    }

    /**
     * The result is a damage multiplier. A negative value cancels the hurt, exactly 1 leaves the
     * damage untouched, and any other value multiplies it. For example, 10 damage with 0.5 becomes
     * 5, and 0 gives zero damage without cancelling.
     */
    public static volatile HurtHook hurtServer;

    /// When false, the attack context is not recorded and the server-side [#hurtServer] hook sees no crit/sweep
    /// information.
    public static volatile boolean hasMitigations;

    @FunctionalInterface
    public interface CustomClickHook {
        void onCustomClick(ServerPlayer player, Identifier id, Optional<Tag> payload);
    }

    public static volatile CustomClickHook customClick;

    @FunctionalInterface
    public interface CommandExecutor {
        boolean execute(CommandSourceStack sourceStack, String[] args);
    }

    public static volatile CommandExecutor commandExecutor;

    @FunctionalInterface
    public interface CommandSuggester {
        List<String> suggest(CommandSourceStack sourceStack, String[] args);
    }

    public static volatile CommandSuggester commandSuggester;

    public static volatile Predicate<CommandSourceStack> canUseRoot;

    public static volatile Consumer<MinecraftServer> serverTick;

    public static volatile Consumer<ServerPlayer> playerJoin;

    public static volatile Consumer<UUID> playerDisconnect;

    /// Fired on channelActive for serverbound connections that pass the connection interception filter.
    public static volatile Consumer<Channel> channelInit;

    /// Fired after Connection.setupCompression for serverbound connections that pass the connection interception
    /// filter.
    public static volatile Consumer<Channel> compressionChanged;

    /**
     * Not instantiable; all state is static.
     */
    private FabricHooks() {
    }
}
