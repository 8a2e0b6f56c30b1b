// Stand-in for Bukkit's EntitiesLoadEvent, fired when a chunk's entities are loaded.
package org.bukkit.event.world;

import java.util.List;

import org.bukkit.entity.Entity;

public class EntitiesLoadEvent {

    private final List<Entity> entities;

    public EntitiesLoadEvent(List<Entity> entities) {
        this.entities = entities;
    }

    public List<Entity> getEntities() {
        return entities;
    }
}
