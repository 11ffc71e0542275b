/*
 * Shows a player the names they have ignored, as stored when each ignore was added, or a message
 * that the list is empty. Consoles are refused because the list is kept per player.
 */
package mc.miro.plugins.scribe.command;

import java.util.Collection;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /ignorelist, which names the players the sender ignores.
 */
public class IgnoreListCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public IgnoreListCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }

        // The names come in the order they were added and may differ from a player's current name.
        // They are joined with a comma and a space, e.g. "Alex, Steve".
        Collection<String> names = plugin.getIgnoreManager().getIgnoredNames(player);
        if (names.isEmpty()) {
            plugin.getMessageManager().sendMessage(sender, "ignore-list-empty");
        } else {
            plugin.getMessageManager().sendMessage(sender, "ignore-list", "players", String.join(", ", names));
        }
        return true;
    }
}
