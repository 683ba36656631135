package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Lets the stop use hook consume a server player's release of the item in use.
@Mixin(LivingEntity.class)
public abstract class LivingEntityReleaseMixin {
    /**
     * A true answer cancels the vanilla release; false or no hook lets it run.
     */
    @Inject(method = "releaseUsingItem", at = @At("HEAD"), cancellable = true)
    private void epsilon$onReleaseUsingItem(CallbackInfo ci) {
        if (!((Object) this instanceof ServerPlayer player)) {
            return;
        }

        Predicate<UUID> hook = FabricHooks.consumeStopUse;
        if (hook != null && hook.test(player.getUUID())) {
            ci.cancel();
        }
    }
}
