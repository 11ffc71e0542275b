/*
 * Handles the plugin's admin command and its subcommands help, reload, status and version. Each
 * subcommand needs its own permission or scribe.admin. All output goes out as message keys through
 * the message manager, with any values passed as named placeholders. Tab completion offers the
 * same four subcommands, filtered by the same permission pairs, so a sender is only offered what
 * they may run.
 */
package mc.miro.plugins.scribe.command;

import java.util.ArrayList;
import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;

public class ScribeCommand implements CommandExecutor, TabCompleter {

    private final ScribePlugin plugin;

    public ScribeCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // No argument at all is treated like "help", so "/scribe" alone prints the help list.
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            if (!sender.hasPermission("scribe.help") && !sender.hasPermission("scribe.admin")) {
                plugin.getMessageManager().sendMessage(sender, "no-permission");
                return true;
            }

            // Each help line is its own message key, sent in this fixed order.
            plugin.getMessageManager().sendMessage(sender, "help-header");
            plugin.getMessageManager().sendMessage(sender, "help-help");
            plugin.getMessageManager().sendMessage(sender, "help-reload");
            plugin.getMessageManager().sendMessage(sender, "help-status");
            plugin.getMessageManager().sendMessage(sender, "help-version");
            plugin.getMessageManager().sendMessage(sender, "help-channel");
            plugin.getMessageManager().sendMessage(sender, "help-msg");
            plugin.getMessageManager().sendMessage(sender, "help-reply");
            plugin.getMessageManager().sendMessage(sender, "help-nick");
            plugin.getMessageManager().sendMessage(sender, "help-ignore");
            return true;
        }

        if (args[0].equalsIgnoreCase("reload")) {
            if (!sender.hasPermission("scribe.reload") && !sender.hasPermission("scribe.admin")) {
                plugin.getMessageManager().sendMessage(sender, "no-permission");
                return true;
            }
            // plugin.reload() reports success as a boolean, and the sender is told which outcome
            // happened.
            if (plugin.reload()) {
                plugin.getMessageManager().sendMessage(sender, "reload-success");
            } else {
                plugin.getMessageManager().sendMessage(sender, "reload-failed");
            }
            return true;
        }

        if (args[0].equalsIgnoreCase("status")) {
            if (!sender.hasPermission("scribe.status") && !sender.hasPermission("scribe.admin")) {
                plugin.getMessageManager().sendMessage(sender, "no-permission");
                return true;
            }

            plugin.getMessageManager().sendMessage(sender, "status-header");
            plugin.getMessageManager().sendMessage(sender, "status-version", "version", plugin.getPluginMeta().getVersion());
            plugin.getMessageManager().sendMessage(sender, "status-platform");
            // The language and debug values are read straight from the main config, falling back
            // to "en" and false when unset.
            plugin.getMessageManager().sendMessage(sender, "status-language", "language", plugin.getConfigManager().getMainConfig().getConfig().getString("settings.language", "en"));
            plugin.getMessageManager().sendMessage(sender, "status-debug", "debug", String.valueOf(plugin.getConfigManager().getMainConfig().getConfig().getBoolean("settings.debug", false)));
            
            List<String> integrations = new ArrayList<>();
            // Integrations are listed by whether those two plugins are enabled at this moment; an
            // empty list is shown as "None".
            if (plugin.getServer().getPluginManager().isPluginEnabled("LuckPerms")) integrations.add("LuckPerms");
            if (plugin.getServer().getPluginManager().isPluginEnabled("PlaceholderAPI")) integrations.add("PlaceholderAPI");
            plugin.getMessageManager().sendMessage(sender, "status-integrations", "integrations", integrations.isEmpty() ? "None" : String.join(", ", integrations));
            
            plugin.getMessageManager().sendMessage(sender, "status-channel", "channel", plugin.getConfigManager().getDefaultChannel());
            return true;
        }

        if (args[0].equalsIgnoreCase("version")) {
            if (!sender.hasPermission("scribe.version") && !sender.hasPermission("scribe.admin")) {
                plugin.getMessageManager().sendMessage(sender, "no-permission");
                return true;
            }
            plugin.getMessageManager().sendMessage(sender, "version-line", "version", plugin.getPluginMeta().getVersion());
            return true;
        }

        // Any other first argument, such as "/scribe foo", gets the unknown-command message and
        // still returns true, so Bukkit adds no usage text.
        plugin.getMessageManager().sendMessage(sender, "unknown-command", "command", "scribe");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        List<String> completions = new ArrayList<>();
        if (args.length == 1) {
            // The prefix test runs on the subcommand name, so an empty argument matches all four
            // and "re" leaves only reload, subject to permissions.
            String p = args[0].toLowerCase();
            if ("help".startsWith(p) && (sender.hasPermission("scribe.help") || sender.hasPermission("scribe.admin"))) completions.add("help");
            if ("reload".startsWith(p) && (sender.hasPermission("scribe.reload") || sender.hasPermission("scribe.admin"))) completions.add("reload");
            if ("status".startsWith(p) && (sender.hasPermission("scribe.status") || sender.hasPermission("scribe.admin"))) completions.add("status");
            if ("version".startsWith(p) && (sender.hasPermission("scribe.version") || sender.hasPermission("scribe.admin"))) completions.add("version");
        }
        return completions;
    }
}
