// Stand-in for Minecraft's FishingHook: reeling in pulls the hooked entity.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class FishingHook extends Entity {
    private final Entity hookedIn;

    public FishingHook(ServerLevel level, Entity hookedIn) {
        super(level);
        this.hookedIn = hookedIn;
    }

    public void retrieve() {
        if (hookedIn != null) {
            pullEntity(hookedIn);
        }
    }

    // Vanilla moves the entity toward the owner; the stand-in has no motion.
    protected void pullEntity(Entity entity) {
    }
}
