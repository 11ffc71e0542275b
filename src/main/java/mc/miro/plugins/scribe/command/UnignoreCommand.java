/*
 * Removes an ignore by the name the player types, which the ignore manager matches against the
 * stored names regardless of case. Consoles and a missing name are refused before any lookup.
 */
package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /unignore, by the name stored when the player was ignored, so it works while they are
 * offline.
 */
public class UnignoreCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public UnignoreCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }
        if (args.length == 0) {
            plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <player>");
            return true;
        }

        // If two stored entries share that name, both are removed, because the manager removes
        // every match.
        if (plugin.getIgnoreManager().unignore(player, args[0])) {
            // The reply echoes the name as typed, so a stored "Alex" removed with "alex" is
            // confirmed as "alex".
            plugin.getMessageManager().sendMessage(sender, "ignore-removed", "player", args[0]);
        } else {
            plugin.getMessageManager().sendMessage(sender, "ignore-not-ignored", "player", args[0]);
        }
        return true;
    }
}
