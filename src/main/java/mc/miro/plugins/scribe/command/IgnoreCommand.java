/*
 * Adds an online player to the sender's ignore list. Consoles, a missing name, unknown or offline
 * targets and the sender themself are refused first. The ignore manager's result picks between the
 * added and already-ignored replies, so repeating the command changes nothing.
 */
package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ignore: the sender stops receiving the target's chat and private messages.
 */
public class IgnoreCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public IgnoreCommand(ScribePlugin plugin) {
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

        // Only online players can be ignored; their name is kept for /unignore and /ignorelist.
        Player target = Bukkit.getPlayer(args[0]);
        // A null result covers both unknown names and players who are offline.
        if (target == null) {
            plugin.getMessageManager().sendMessage(sender, "player-not-found");
            return true;
        }
        // Checked before ignore() is called, so a player never ends up in their own ignore list.
        if (target.equals(player)) {
            plugin.getMessageManager().sendMessage(sender, "ignore-self");
            return true;
        }

        if (plugin.getIgnoreManager().ignore(player, target)) {
            // Uses target.getName() rather than args[0], so the reply shows the name the server
            // resolved, not the text the player typed.
            plugin.getMessageManager().sendMessage(sender, "ignore-added", "player", target.getName());
        } else {
            plugin.getMessageManager().sendMessage(sender, "ignore-already", "player", target.getName());
        }
        return true;
    }
}
