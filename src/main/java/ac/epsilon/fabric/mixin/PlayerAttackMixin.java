/*
 * Around each server-side player attack, fires FabricHooks.preAttack. When hurtServer is installed
 * and hasMitigations is true, it then records in CURRENT_ATTACK the attacker, the primary target
 * id, whether the hit qualifies as critical, and the weapon's damage type while the vanilla attack
 * runs. A sweep attack nested inside marks that context as a sweep for its duration. Both wrappers
 * restore the earlier ThreadLocal value in finally blocks, so nested or failing attacks leave the
 * outer context intact and no context outlives its call.
 */
package ac.epsilon.fabric.mixin;

import ac.epsilon.fabric.bridge.FabricHooks;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/// Wraps Player.attack and Player.doSweepAttack on the server to publish per-attack context into FabricHooks.CURRENT_ATTACK for the server-side hurtServer
/// hook.
///
/// The hurtServer hook only receives the LivingEntity, DamageSource and the in-flight float, so we stash the attack
/// context for the duration of the original call and let the hook consult it.
@Mixin(Player.class)
public abstract class PlayerAttackMixin {
    @Shadow
    public abstract float getAttackStrengthScale(float partialTicks);

    @Shadow
    public abstract ItemStack getWeaponItem();

    /**
     * Shadow stubs of private methods; Mixin links calls to the target class's methods, so these
     * bodies never run.
     */
    @Shadow
    private boolean canCriticalAttack(Entity target) {
        throw new AssertionError();
    }

    @Shadow
    private DamageSource createAttackSource(ItemStack weapon) {
        throw new AssertionError();
    }

    @WrapMethod(method = "attack")
    private void epsilon$wrapAttack(Entity target, Operation<Void> original) {
        // Players that are not a ServerPlayer run the vanilla attack with no hooks and no context.
        if (!((Object) this instanceof ServerPlayer player)) {
            original.call(target);
            return;
        }

        // preAttack fires even when no context is recorded afterwards.
        FabricHooks.PreAttackHook hook = FabricHooks.preAttack;
        if (hook != null) {
            hook.onPreAttack(player.getUUID(), target.getId());
        }

        if (FabricHooks.hurtServer == null || !FabricHooks.hasMitigations) {
            original.call(target);
            return;
        }

        FabricHooks.AttackContext previous = FabricHooks.CURRENT_ATTACK.get();
        // Critical requires an attack strength scale above 0.9 at partial tick 0.5 as well as
        // canCriticalAttack; for example, a scale of 0.85 records critical as false.
        boolean strong = getAttackStrengthScale(0.5F) > 0.9F;
        // Builds an attack damage source only to read its type holder, so LivingEntityHurtMixin
        // can match weapon damage types other than the player attack type.
        Holder<DamageType> damageType = createAttackSource(getWeaponItem()).typeHolder();
        // Anchor the context to the primary target so the hurtServer hook can recognise this attack.
        FabricHooks.CURRENT_ATTACK.set(new FabricHooks.AttackContext(player.getUUID(), target.getId(), strong && canCriticalAttack(target), false, damageType));
        try {
            original.call(target);
        } finally {
            // Removing the entry rather than setting null leaves no entry on a thread that had no
            // outer attack.
            if (previous == null) {
                FabricHooks.CURRENT_ATTACK.remove();
            } else {
                FabricHooks.CURRENT_ATTACK.set(previous);
            }
        }
    }

    @WrapMethod(method = "doSweepAttack")
    private void epsilon$wrapSweepAttack(Entity primaryTarget, float baseDamage, DamageSource source, float scale, Operation<Void> original) {
        // Unlike attack, this wrapper does not require hurtServer to be installed.
        if (!((Object) this instanceof ServerPlayer player) || !FabricHooks.hasMitigations) {
            original.call(primaryTarget, baseDamage, source, scale);
            return;
        }
        FabricHooks.AttackContext current = FabricHooks.CURRENT_ATTACK.get();
        // Only an in-flight non-sweep context from the same player is marked; otherwise the sweep
        // runs with the context unchanged.
        boolean set = current != null && current.attackerId().equals(player.getUUID()) && !current.sweep();
        if (set) {
            // The sweep's own damage source type replaces the weapon type, so sweep hits match in
            // LivingEntityHurtMixin.
            FabricHooks.CURRENT_ATTACK.set(new FabricHooks.AttackContext(current.attackerId(), current.primaryTargetId(), current.critical(), true, source.typeHolder()));
        }
        try {
            original.call(primaryTarget, baseDamage, source, scale);
        } finally {
            if (set) {
                // Restores the non-sweep context, so hits after the sweep in the same attack are
                // not treated as sweeps.
                FabricHooks.CURRENT_ATTACK.set(current);
            }
        }
    }
}
