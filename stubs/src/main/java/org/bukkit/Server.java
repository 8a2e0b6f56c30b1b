// Stand-in for Bukkit's Server interface: the members Bukkit and JavaPlugin call.
package org.bukkit;

import java.util.List;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    List<World> getWorlds();

    Logger getLogger();

    PluginCommand getPluginCommand(String name);
}
