/*
 * Handles /scd for senders holding scd.admin by turning its arguments into changes to the plugin's
 * two climbing flags. A toggle calls the plugin's setters, which also save config.yml, and then
 * reapplies the flags to every loaded spider. A reload re-reads config.yml and reapplies it the
 * same way. Tab completion suggests actions for the first word and targets for the second, but
 * only after wcenable or wcdisable.
 */
package org.norrevex.spiderclimbingdisabler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

/**
 * {@code /scd} command handler.
 *
 * Subcommands:
 * <pre>
 *   /scd reload
 *   /scd wcenable  spider | cave_spider | all
 *   /scd wcdisable spider | cave_spider | all
 * </pre>
 *
 *   wc      = wall-climbing
 *   enable  = re-enable climbing (disableX = false)
 *   disable = disable climbing   (disableX = true)
 *
 * Tab completion is positional and permission-gated.
 */
public final class ScdCommand implements CommandExecutor, TabCompleter {

    /**
     * The list order is the order of suggestions, and suggestions are matched by prefix: typing
     * "wc" offers wcenable and then wcdisable.
     */
    private static final List<String> ACTIONS = Arrays.asList("reload", "wcenable", "wcdisable");
    private static final List<String> TARGETS = Arrays.asList("spider", "cave_spider", "all");

    private final SpiderClimbingDisabler plugin;

    public ScdCommand(SpiderClimbingDisabler plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(final CommandSender sender, final Command command,
                             final String label, final String[] args) {
        // The permission is checked before any argument is read. Every path returns true, so
        // Bukkit never adds the plugin.yml usage text to these messages.
        if (!sender.hasPermission("scd.admin")) {
            sender.sendMessage("§cYou don't have permission to use this command.");
            return true;
        }
        if (args.length == 0) {
            sendUsage(sender);
            return true;
        }
        // Lowercasing with Locale.ROOT lets "RELOAD" match on a server in any default locale.
        final String action = args[0].toLowerCase(Locale.ROOT);
        switch (action) {
            case "reload" -> handleReload(sender);
            case "wcenable", "wcdisable" -> handleToggle(sender, action, args);
            default -> sendUsage(sender);
        }
        return true;
    }

    private void handleReload(final CommandSender sender) {
        // The config is reloaded first so that the entity pass below uses the new flags rather
        // than the old ones.
        plugin.loadConfigValues();
        plugin.applyToAllLoadedEntities();
        sender.sendMessage("§a[SCD] Configuration reloaded.");
        sender.sendMessage("§a  spider wall-climbing disabled: §f" + plugin.isDisableSpider());
        sender.sendMessage("§a  cave_spider wall-climbing disabled: §f" + plugin.isDisableCaveSpider());
    }

    private void handleToggle(final CommandSender sender, final String action, final String[] args) {
        if (args.length < 2) {
            sender.sendMessage("§cUsage: /scd " + action + " <spider|cave_spider|all>");
            return;
        }
        // Only wcenable and wcdisable reach this method, so wcenable gives false here.
        final boolean disableFlag = action.equals("wcdisable");
        final String target = args[1].toLowerCase(Locale.ROOT);

        // Each setter saves config.yml right away, so "all" writes the file twice.
        switch (target) {
            case "spider" -> plugin.setDisableSpider(disableFlag);
            case "cave_spider" -> plugin.setDisableCaveSpider(disableFlag);
            case "all" -> {
                plugin.setDisableSpider(disableFlag);
                plugin.setDisableCaveSpider(disableFlag);
            }
            // Returning here skips both the entity pass and the success message, so no setting
            // changes.
            default -> {
                sender.sendMessage("§cUnknown target: " + args[1]
                        + " (expected spider | cave_spider | all)");
                return;
            }
        }
        // Spiders that are already loaded switch navigation now, not only ones handled later by
        // the listener.
        plugin.applyToAllLoadedEntities();
        sender.sendMessage("§a[SCD] Wall-climbing "
                + (disableFlag ? "disabled" : "enabled")
                + " for " + target + ". Saved to config.yml.");
    }

    private void sendUsage(final CommandSender sender) {
        sender.sendMessage("§e/scd reload");
        sender.sendMessage("§e/scd wcenable <spider|cave_spider|all>");
        sender.sendMessage("§e/scd wcdisable <spider|cave_spider|all>");
    }

    @Override
    public List<String> onTabComplete(final CommandSender sender, final Command command,
                                      final String label, final String[] args) {
        final List<String> result = new ArrayList<>();
        if (!sender.hasPermission("scd.admin")) {
            return result;
        }
        // An empty first word gives the prefix "", which matches all three actions.
        if (args.length == 1) {
            final String prefix = args[0].toLowerCase(Locale.ROOT);
            for (String a : ACTIONS) {
                if (a.startsWith(prefix)) {
                    result.add(a);
                }
            }
        } else if (args.length == 2) {
            final String action = args[0].toLowerCase(Locale.ROOT);
            // The action is lowercased so "WCENABLE" still offers targets; reload and unknown
            // actions get no second-word suggestions.
            if (action.equals("wcenable") || action.equals("wcdisable")) {
                final String prefix = args[1].toLowerCase(Locale.ROOT);
                for (String t : TARGETS) {
                    if (t.startsWith(prefix)) {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }
}
