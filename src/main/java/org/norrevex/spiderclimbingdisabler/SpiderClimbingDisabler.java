package org.norrevex.spiderclimbingdisabler;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.CaveSpider;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Spider;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class SpiderClimbingDisabler extends JavaPlugin {

    private boolean disableSpider;
    private boolean disableCaveSpider;

    /** Handle for the per-tick climbing-flag reset task. */
    private BukkitTask climbingResetTask;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists, so the reloadConfig in
        // loadConfigValues has a file to read.
        saveDefaultConfig();
        loadConfigValues();

        // The listener is registered before the sweep of loaded entities, so spiders that appear
        // afterwards are also handled.
        Bukkit.getPluginManager().registerEvents(new SpiderListener(this), this);

        // Register /scd command executor + tab completer.
        final PluginCommand command = Objects.requireNonNull(getCommand("scd"),
                "Command 'scd' is not registered in plugin.yml");
        final ScdCommand executor = new ScdCommand(this);
        command.setExecutor(executor);
        command.setTabCompleter(executor);

        // Swap navigation on spiders already loaded into worlds.
        applyToAllLoadedEntities();

        // Every tick, clear the climbing flag on affected spiders.
        climbingResetTask = Bukkit.getScheduler().runTaskTimer(this,
                this::tickClearClimbing, 1L, 1L);

        getLogger().info("Enabled. spider=" + disableSpider + ", cave_spider=" + disableCaveSpider);
    }

    @Override
    public void onDisable() {
        if (climbingResetTask != null) {
            // Nulled so a repeated onDisable does nothing.
            climbingResetTask.cancel();
            climbingResetTask = null;
        }
    }

    /**
     * Reloads config.yml values and applies them in-memory. Public so the
     * command handler can trigger a config reload.
     */
    public void loadConfigValues() {
        reloadConfig();
        // Missing keys default to true, meaning climbing is disabled.
        disableSpider = getConfig().getBoolean("disable-spider-climbing", true);
        disableCaveSpider = getConfig().getBoolean("disable-cave-spider-climbing", true);
        getLogger().info("[SCD] Loaded config: spider=" + disableSpider
                + ", cave_spider=" + disableCaveSpider);
    }

    /** Walks every loaded entity and routes per handleEntity. */
    public void applyToAllLoadedEntities() {
        for (final World world : Bukkit.getWorlds()) {
            for (final Entity entity : world.getEntities()) {
                handleEntity(entity);
            }
        }
    }

    /**
     * Per-entity dispatch, also used by SpiderListener.
     *
     * CaveSpider: navigation replacement (disableCaveSpider gate).
     * Plain Spider: navigation replacement (disableSpider gate).
     */
    public void handleEntity(final Entity entity) {
        // CaveSpider must be tested first because it extends Spider. In the other order, cave
        // spiders would fall under the disableSpider gate.
        if (entity instanceof CaveSpider caveSpider) {
            if (disableCaveSpider) {
                NavigationPatcher.replaceWithGroundNavigation(caveSpider, getLogger());
            } else {
                NavigationPatcher.restoreNavigation(caveSpider, getLogger());
            }
        } else if (entity instanceof Spider spider) {
            if (disableSpider) {
                NavigationPatcher.replaceWithGroundNavigation(spider, getLogger());
            } else {
                NavigationPatcher.restoreNavigation(spider, getLogger());
            }
        }
    }

    /**
     * Forces the climbing flag off every tick on each spider type whose
     * climbing is disabled.
     */
    private void tickClearClimbing() {
        // Skips the scan of every entity in every world on ticks when neither type is disabled.
        if (!disableSpider && !disableCaveSpider) return;
        for (final World world : Bukkit.getWorlds()) {
            for (final Entity entity : world.getEntities()) {
                if (entity instanceof CaveSpider cs) {
                    if (disableCaveSpider) {
                        NavigationPatcher.clearClimbingFlag(cs);
                    }
                } else if (entity instanceof Spider s) {
                    if (disableSpider) {
                        NavigationPatcher.clearClimbingFlag(s);
                    }
                }
            }
        }
    }

    public boolean isDisableSpider() {
        return disableSpider;
    }

    public boolean isDisableCaveSpider() {
        return disableCaveSpider;
    }

    /**
     * Toggles the spider climbing flag and persists to config.yml.
     *
     * @param value true = disable climbing, false = re-enable
     */
    public void setDisableSpider(final boolean value) {
        // The in-memory flag is set before saving, so the change takes effect even if the save
        // fails, until the next reload re-reads the file.
        this.disableSpider = value;
        getConfig().set("disable-spider-climbing", value);
        persistConfig("disable-spider-climbing=" + value);
    }

    /**
     * Toggles the cave_spider climbing flag and persists to config.yml.
     *
     * @param value true = disable climbing, false = re-enable
     */
    public void setDisableCaveSpider(final boolean value) {
        this.disableCaveSpider = value;
        getConfig().set("disable-cave-spider-climbing", value);
        persistConfig("disable-cave-spider-climbing=" + value);
    }

    private void persistConfig(final String change) {
        final File target = new File(getDataFolder(), "config.yml");
        try {
            // A failed mkdirs is only logged. The save is still attempted, and if it fails the
            // IOException branch reports it.
            if (!getDataFolder().exists() && !getDataFolder().mkdirs()) {
                getLogger().warning("[SCD] Could not create data folder: " + getDataFolder());
            }
            getConfig().save(target);
            getLogger().info("[SCD] Saved " + change + " -> " + target.getAbsolutePath());
        } catch (IOException ex) {
            getLogger().log(Level.SEVERE,
                    "[SCD] Failed to save config to " + target.getAbsolutePath(), ex);
        }
    }
}
