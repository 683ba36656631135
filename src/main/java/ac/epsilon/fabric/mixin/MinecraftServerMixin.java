/*
 * Once each tickServer call reaches its tail, the server itself is passed to the tick hook; with
 * no hook set the tick runs unchanged.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Fires the server tick hook at the end of each server tick.
@Mixin(MinecraftServer.class)
public abstract class MinecraftServerMixin {
    @Inject(method = "tickServer", at = @At("TAIL"))
    private void epsilon$onTickServer(CallbackInfo ci) {
        // Reading the field once into a local keeps the null check and the call on the same hook.
        Consumer<MinecraftServer> hook = FabricHooks.serverTick;
        if (hook != null) {
            hook.accept((MinecraftServer) (Object) this);
        }
    }
}
