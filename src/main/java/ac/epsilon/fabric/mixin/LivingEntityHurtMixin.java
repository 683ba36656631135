/*
 * Implements LivingEntityHooks on LivingEntity by exposing shadowed fields and the protected hurt
 * sound method. It also injects into hurtServer just before its isSleeping call so
 * FabricHooks.hurtServer can scale or cancel damage. The injection reads the context that
 * PlayerAttackMixin placed in CURRENT_ATTACK on the same thread, decides whether this hit is the
 * attacker's critical or sweep hit, and passes that to the hook. The damage argument is rewritten
 * through a LocalFloatRef, so later vanilla code sees the scaled amount.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;
import ac.epsilon.fabric.bridge.LivingEntityHooks;

import com.llamalad7.mixinextras.sugar.Local;
import com.llamalad7.mixinextras.sugar.ref.LocalFloatRef;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/// Exposes attack strength, last hurt amount and the hurt sound, and lets the server-side `hurtServer` hook scale
/// or cancel incoming damage using the attack context published by [PlayerAttackMixin].
@Mixin(LivingEntity.class)
public abstract class LivingEntityHurtMixin implements LivingEntityHooks {
    @Shadow
    protected int attackStrengthTicker;

    @Shadow
    protected float lastHurt;

    @Shadow
    protected abstract @Nullable SoundEvent getHurtSound(DamageSource damageSource);

    @Override
    public int epsilon$getAttackStrengthTicker() {
        return attackStrengthTicker;
    }

    @Override
    public void epsilon$setAttackStrengthTicker(int ticker) {
        this.attackStrengthTicker = ticker;
    }

    @Override
    public float epsilon$lastHurt() {
        return lastHurt;
    }

    @Override
    public @Nullable SoundEvent epsilon$getHurtSound(DamageSource damageSource) {
        return getHurtSound(damageSource);
    }

    @Inject(
            method = "hurtServer",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/LivingEntity;isSleeping()Z"),
            cancellable = true,
            order = 1500
    )
    // A negative result from the hook cancels the damage; any other value scales it.
    private void epsilon$hurtServer(ServerLevel level, DamageSource damageSource, float damage, CallbackInfoReturnable<Boolean> info, @Local(argsOnly = true) LocalFloatRef damageRef) {
        // With no hook installed, damage and the result of hurtServer are left untouched.
        FabricHooks.HurtHook hook = FabricHooks.hurtServer;
        if (hook == null) {
            return;
        }

        FabricHooks.AttackContext ctx = FabricHooks.CURRENT_ATTACK.get();
        // A context applies only to player attack damage, mace smash damage, or the exact damage
        // type recorded for the weapon. For example, fire damage taken while an attack is in
        // flight gets neither the critical nor the sweep flag.
        boolean hasContext = ctx != null && (
                damageSource.is(DamageTypes.PLAYER_ATTACK)
                        || damageSource.is(DamageTypes.MACE_SMASH)
                        || (ctx.damageType() != null && ctx.damageType().equals(damageSource.typeHolder()))
        );
        // The direct entity must be the recorded attacker, so another source's hit during the same
        // attack gets no flags.
        boolean attackingPlayer = hasContext
                && damageSource.getDirectEntity() instanceof ServerPlayer player
                && player.getUUID().equals(ctx.attackerId());
        // Sweep wins over critical: a sweep hit is never reported as critical, and a critical hit
        // must land on the primary target, matched by entity id.
        boolean isSweep = attackingPlayer && ctx.sweep();
        boolean isCritical = attackingPlayer && !isSweep
                && ctx.critical()
                && ((LivingEntity) (Object) this).getId() == ctx.primaryTargetId();

        if (isCritical) {
            // Only the first matching hit of the attack counts as critical.
            FabricHooks.CURRENT_ATTACK.set(new FabricHooks.AttackContext(
                    ctx.attackerId(), ctx.primaryTargetId(), false, ctx.sweep(), ctx.damageType()
            ));
        }

        // Passes the current value from the ref, which earlier injectors may already have changed,
        // rather than the original argument.
        float multiplier = hook.evaluateDamage(level, (LivingEntity) (Object) this, damageSource, damageRef.get(), isCritical, isSweep);
        // Setting the return value ends hurtServer early and reports that the entity was not hurt;
        // for example, a multiplier of -1 cancels the hit.
        if (multiplier < 0.0F) {
            info.setReturnValue(false);
            return;
        }

        // A multiplier of 1.0 skips the write. For example, 8.0 damage with a multiplier of 0.5
        // becomes 4.0, and a multiplier of 0 zeroes the damage without cancelling the hit.
        if (multiplier != 1.0F) {
            damageRef.set(damageRef.get() * multiplier);
        }
    }
}
