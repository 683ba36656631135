/*
 * Accessors for a living entity's attack strength ticker, last hurt amount and hurt sound,
 * implemented on LivingEntity by LivingEntityHurtMixin.
 */
package ac.epsilon.fabric.bridge;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;

import org.jspecify.annotations.Nullable;

public interface LivingEntityHooks {
    int epsilon$getAttackStrengthTicker();

    void epsilon$setAttackStrengthTicker(int ticker);

    float epsilon$lastHurt();

    @Nullable SoundEvent epsilon$getHurtSound(DamageSource damageSource);
}
