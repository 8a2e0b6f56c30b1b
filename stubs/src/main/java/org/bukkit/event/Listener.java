// Stand-in for Bukkit's Listener interface.
package org.bukkit.event;

public interface Listener {
}
