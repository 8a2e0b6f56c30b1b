// Stand-in for Bukkit's Bukkit class (no registry here serves the Bukkit API).
package org.bukkit;

import java.util.List;

import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    private static Server server;

    private Bukkit() {
    }

    public static void setServer(Server server) {
        // Unlike Bukkit, which refuses a second server, this replaces it.
        Bukkit.server = server;
    }

    public static PluginManager getPluginManager() {
        return server.getPluginManager();
    }

    public static BukkitScheduler getScheduler() {
        return server.getScheduler();
    }

    public static List<World> getWorlds() {
        return server.getWorlds();
    }
}
