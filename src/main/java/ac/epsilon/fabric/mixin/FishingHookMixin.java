/*
 * At the head of pullEntity, before any vanilla pull code runs, the mixin hands the fishing hook
 * and the pulled entity to the reel hook; while that hook is null the pull is left untouched.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.FishingHook;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/// Fires the fishing reel hook when a fishing hook pulls an entity in.
@Mixin(FishingHook.class)
public abstract class FishingHookMixin {
    @Inject(method = "pullEntity", at = @At("HEAD"))
    private void epsilon$onPullEntity(Entity entity, CallbackInfo ci) {
        FabricHooks.FishingReelHook hook = FabricHooks.fishingReel;
        if (hook != null) {
            hook.onFishingReel((FishingHook) (Object) this, entity);
        }
    }
}
