// Stand-in for Bukkit's EntityType: the two types the stand-in server spawns.
package org.bukkit.entity;

public enum EntityType {
    SPIDER,
    CAVE_SPIDER
}
