/*
 * Passes each entity that spawns, and each entity in a chunk whose entities load, to the plug-in's
 * handleEntity, one call per entity. No type check happens here, so any entity type reaches
 * handleEntity, and an empty load event makes no call.
 */
package org.norrevex.spiderclimbingdisabler;

import org.bukkit.entity.Entity;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.world.EntitiesLoadEvent;

/**
 * Routes spiders that spawn, or are loaded with their chunk, after enable
 * through {@link SpiderClimbingDisabler#handleEntity}.
 */
public final class SpiderListener implements Listener {

    private final SpiderClimbingDisabler plugin;

    public SpiderListener(SpiderClimbingDisabler plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onEntitySpawn(final EntitySpawnEvent event) {
        plugin.handleEntity(event.getEntity());
    }

    @EventHandler
    public void onEntitiesLoad(final EntitiesLoadEvent event) {
        for (final Entity entity : event.getEntities()) {
            plugin.handleEntity(entity);
        }
    }
}
