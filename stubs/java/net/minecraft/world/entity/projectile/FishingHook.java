// Stand-in for Minecraft's FishingHook.
package net.minecraft.world.entity.projectile;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

public class FishingHook extends Entity {
    public FishingHook(ServerLevel level) {
        super(level);
    }
}
