// Stand-in for Minecraft's LivingEntity: health that a hurt lowers, the attack strength ticker and the item in use.
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;

public abstract class LivingEntity extends Entity {
    private static final SoundEvent GENERIC_HURT = new SoundEvent(new Identifier("minecraft", "entity.generic.hurt"));

    protected int attackStrengthTicker;
    protected float lastHurt;
    private float health = 20.0F;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(ServerLevel level) {
        super(level);
    }

    @Override
    public void tick() {
        ++this.attackStrengthTicker;
    }

    /**
     * Only lowers health by the amount; vanilla also applies hurt invulnerability, armor and
     * absorption.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (this.health <= 0.0F) {
            return false;
        }
        // Vanilla wakes a sleeping entity here; nothing sleeps in the stand-in.
        this.isSleeping();
        this.lastHurt = amount;
        this.health -= amount;
        return true;
    }

    public boolean isSleeping() {
        return false;
    }

    public float getHealth() {
        return health;
    }

    public void startUsingItem(ItemStack stack) {
        this.useItem = stack;
    }

    public boolean isUsingItem() {
        return useItem != ItemStack.EMPTY;
    }

    public void releaseUsingItem() {
        this.useItem = ItemStack.EMPTY;
    }

    protected SoundEvent getHurtSound(DamageSource source) {
        return GENERIC_HURT;
    }
}
