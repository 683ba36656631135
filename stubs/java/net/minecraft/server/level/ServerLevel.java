// Stand-in for Minecraft's ServerLevel: the entities in it, ticked with the server.
package net.minecraft.server.level;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.entity.Entity;

public class ServerLevel {
    private final List<Entity> entities = new CopyOnWriteArrayList<>();

    public boolean addFreshEntity(Entity entity) {
        return entities.add(entity);
    }

    public List<Entity> getEntities() {
        return entities;
    }

    public void tick() {
        entities.forEach(Entity::tick);
    }
}
