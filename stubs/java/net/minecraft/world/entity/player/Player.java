// Stand-in for Minecraft's Player: an attack hurts its target by the attack strength scale, is critical when
// falling, and a strong sword hit that is not critical sweeps the other living entities of the level.
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public abstract class Player extends LivingEntity {
    private static final float ATTACK_DAMAGE = 4.0F;
    private static final float ATTACK_STRENGTH_DELAY = 5.0F;

    private ItemStack mainHand = ItemStack.EMPTY;

    protected Player(ServerLevel level) {
        super(level);
    }

    public void setItemInHand(ItemStack stack) {
        this.mainHand = stack;
    }

    public ItemStack getWeaponItem() {
        return mainHand;
    }

    public float getAttackStrengthScale(float partialTicks) {
        return Math.max(0.0F, Math.min(1.0F, (this.attackStrengthTicker + partialTicks) / ATTACK_STRENGTH_DELAY));
    }

    public void attack(Entity target) {
        if (!(target instanceof LivingEntity victim)) {
            return;
        }
        float scale = getAttackStrengthScale(0.5F);
        float damage = ATTACK_DAMAGE * (0.2F + scale * scale * 0.8F);
        this.attackStrengthTicker = 0;
        boolean strong = scale > 0.9F;
        boolean critical = strong && canCriticalAttack(target);
        if (critical) {
            damage *= 1.5F;
        }
        DamageSource source = createAttackSource(getWeaponItem());
        if (victim.hurtServer(level, source, damage) && strong && !critical && getWeaponItem().isSword()) {
            doSweepAttack(target, damage, source, scale);
        }
    }

    /**
     * Only checks falling; vanilla also requires not being on the ground, climbing, in water,
     * blind, riding or sprinting.
     */
    private boolean canCriticalAttack(Entity target) {
        return this.fallDistance > 0.0 && target instanceof LivingEntity;
    }

    // The stand-in's items have no damage source of their own.
    private DamageSource createAttackSource(ItemStack weapon) {
        return new DamageSource(DamageTypes.PLAYER_ATTACK, this);
    }

    /**
     * Hurts every other living entity of the level by 1, where vanilla sweeps only those near the
     * target.
     */
    private void doSweepAttack(Entity primaryTarget, float baseDamage, DamageSource source, float scale) {
        for (Entity entity : level.getEntities()) {
            if (entity != this && entity != primaryTarget && entity instanceof LivingEntity living) {
                living.hurtServer(level, source, 1.0F);
            }
        }
    }
}
