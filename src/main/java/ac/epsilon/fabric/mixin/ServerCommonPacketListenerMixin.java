/*
 * Gives the server's shared packet listener an accessor for its Connection and a hook at the head
 * of custom click handling. epsilon$connection returns the shadowed field, so code holding any
 * listener can reach its connection through ServerCommonPacketListenerHooks. For a game listener,
 * a click passes its player, packet id and optional payload to FabricHooks.customClick. The
 * injection never cancels, so the vanilla handler still runs after it.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;
import ac.epsilon.fabric.bridge.ServerCommonPacketListenerHooks;

import net.minecraft.network.Connection;
import net.minecraft.network.protocol.common.ServerboundCustomClickActionPacket;
import net.minecraft.server.network.ServerCommonPacketListenerImpl;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Exposes the listener's `Connection` and fires the custom click hook for playing clients.
@Mixin(ServerCommonPacketListenerImpl.class)
public abstract class ServerCommonPacketListenerMixin implements ServerCommonPacketListenerHooks {
    @Shadow
    @Final
    protected Connection connection;

    @Override
    public Connection epsilon$connection() {
        return connection;
    }

    /**
     * Only the game listener has a player, so clicks sent in other phases fire no hook.
     */
    @Inject(method = "handleCustomClickAction", at = @At("HEAD"))
    private void epsilon$onCustomClick(ServerboundCustomClickActionPacket packet, CallbackInfo ci) {
        if (!((Object) this instanceof ServerGamePacketListenerImpl game)) {
            return;
        }

        // Read once into a local, so the null check and the call see the same hook.
        FabricHooks.CustomClickHook hook = FabricHooks.customClick;
        if (hook != null) {
            hook.onCustomClick(game.player, packet.id(), packet.payload());
        }
    }
}
