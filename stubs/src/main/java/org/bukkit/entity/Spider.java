// Stand-in for Bukkit's Spider interface.
package org.bukkit.entity;

public interface Spider extends Entity {
}
