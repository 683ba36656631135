/*
 * Reports players to the join and disconnect hooks as the player list admits and removes them: the
 * join hook gets the ServerPlayer itself, the disconnect hook only its UUID. Both injections run
 * at the method tail, and each skips its call while its hook is null.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import com.llamalad7.mixinextras.sugar.Local;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Fires the join hook once a player is placed into the player list, and the disconnect hook once it is removed.
@Mixin(PlayerList.class)
public abstract class PlayerListMixin {
    @Inject(method = "placeNewPlayer", at = @At("TAIL"))
    private void epsilon$onPlaceNewPlayer(CallbackInfo ci, @Local(argsOnly = true) ServerPlayer player) {
        Consumer<ServerPlayer> hook = FabricHooks.playerJoin;
        if (hook != null) {
            hook.accept(player);
        }
    }

    @Inject(method = "remove", at = @At("TAIL"))
    private void epsilon$onRemove(ServerPlayer player, CallbackInfo ci) {
        Consumer<UUID> hook = FabricHooks.playerDisconnect;
        if (hook != null) {
            hook.accept(player.getUUID());
        }
    }
}
