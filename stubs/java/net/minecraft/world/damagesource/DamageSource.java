// Stand-in for Minecraft's DamageSource: a damage type and the entity that dealt the damage.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;

    public DamageSource(ResourceKey<DamageType> type, Entity directEntity) {
        this.type = new Holder<>(type);
        this.directEntity = directEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.is(key);
    }

    public Holder<DamageType> typeHolder() {
        return type;
    }

    public Entity getDirectEntity() {
        return directEntity;
    }
}
