/*
 * Gives other code the server-side Netty channel of a Connection and notifies FabricHooks when
 * that channel becomes active and when compression is set up. Both injections run at method return
 * and first pass the channel through epsilon$shouldIntercept. Only serverbound connections are
 * reported: every non-memory connection, plus in-memory ones whose parent channel's class name
 * equals EPSILON_GEYSER_DIRECT.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.ConnectionHooks;
import ac.epsilon.fabric.bridge.FabricHooks;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.function.Consumer;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Exposes the server-side Netty channel and fires hooks on channel active and compression changes.
@Mixin(value = Connection.class, priority = 2000)
public abstract class ConnectionPipelineMixin implements ConnectionHooks {
    /**
     * Compared by class name rather than by class reference, so the check needs no such class to
     * be loaded or present.
     */
    @Unique
    private static final String EPSILON_GEYSER_DIRECT = "org.geysermc.geyser.network.java.LocalServerChannelWrapper";

    @Shadow
    private Channel channel;

    @Shadow
    public abstract boolean isMemoryConnection();

    @Shadow
    public abstract PacketFlow getReceiving();

    @Override
    public Channel epsilon$channel() {
        return channel;
    }

    @Unique
    private boolean epsilon$shouldIntercept(Channel ch) {
        // A null channel or a connection not receiving serverbound packets is never reported.
        if (ch == null || getReceiving() != PacketFlow.SERVERBOUND) {
            return false;
        }
        // Non-memory connections are always intercepted; memory connections only when their parent channel is
        // Geyser's LocalServerChannelWrapper.
        if (!isMemoryConnection()) {
            return true;
        }
        Channel parent = ch.parent();
        return parent != null && EPSILON_GEYSER_DIRECT.equals(parent.getClass().getName());
    }

    @Inject(method = "channelActive", at = @At("RETURN"))
    private void epsilon$onChannelActive(ChannelHandlerContext context, CallbackInfo ci) {
        Channel ch = context.channel();
        if (!epsilon$shouldIntercept(ch)) {
            return;
        }

        // The volatile hook is read once into a local, so clearing it to null between the check
        // and the call cannot throw.
        Consumer<Channel> hook = FabricHooks.channelInit;
        if (hook != null) {
            hook.accept(ch);
        }
    }

    @Inject(method = "setupCompression", at = @At("RETURN"))
    private void epsilon$onSetupCompression(int threshold, boolean validateDecompressed, CallbackInfo ci) {
        // Uses the shadowed channel field rather than a context argument; if that field is null,
        // epsilon$shouldIntercept rejects it.
        if (!epsilon$shouldIntercept(channel)) {
            return;
        }

        Consumer<Channel> hook = FabricHooks.compressionChanged;
        if (hook != null) {
            hook.accept(channel);
        }
    }
}
