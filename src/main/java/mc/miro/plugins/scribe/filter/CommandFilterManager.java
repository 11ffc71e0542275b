/*
 * Screens every player command before other listeners see it. It cancels a command by a configured
 * blacklist or whitelist of command labels, and it logs commands that run or are blocked. The
 * mode, the list, the block message and the logging switches are read from the config manager on
 * each event, so a config change applies to the next command.
 */
package mc.miro.plugins.scribe.filter;

import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;

public class CommandFilterManager implements Listener {

    private final ScribePlugin plugin;

    public CommandFilterManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LOWEST priority makes this run before other handlers. ignoreCancelled skips commands another
     * listener has already cancelled, so those are neither filtered nor logged.
     */
    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void onCommandPreprocess(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        if (player.hasPermission("scribe.bypass.command-filter"))
            return;

        String mode = plugin.getConfigManager().getCommandFilterMode().toLowerCase();
        // With filtering and logging both off there is nothing to do. With filtering off but
        // logging on, the code below still runs, block stays false and the command is only logged.
        // Any mode other than blacklist or whitelist behaves like disabled.
        if (mode.equals("disabled") && !plugin.getConfigManager().isLogCommands())
            return;

        String commandRaw = event.getMessage();
        String[] args = commandRaw.split(" ");
        String commandLabel = args[0].toLowerCase(); // e.g. "/pl"

        List<String> commands = plugin.getConfigManager().getCommandFilterCommands();

        // This is an exact lookup against the lowercased label, leading slash included. A list
        // entry such as "/PL" or "pl" never matches "/pl".
        boolean matched = commands.contains(commandLabel);
        boolean block = false;

        if (mode.equals("blacklist")) {
            if (matched)
                block = true;
        } else if (mode.equals("whitelist")) {
            if (!matched)
                block = true;
        }

        if (block) {
            event.setCancelled(true);

            // Send block message if configured
            String blockMsg = plugin.getConfigManager().getCommandFilterMessage();
            if (blockMsg != null && !blockMsg.isEmpty()) {
                plugin.getMessageManager().sendRawMessage(player, blockMsg);
            }

            // Blocked commands are logged only when both general command logging and
            // blocked-command logging are on.
            if (plugin.getConfigManager().isLogCommands() && plugin.getConfigManager().isLogBlocked()) {
                plugin.getLogManager().log("BlockedCmd", player.getName(), event.getMessage());
            }
        } else {
            // Log command execution if enabled (and not blocked)
            if (plugin.getConfigManager().isLogCommands()) {
                plugin.getLogManager().log("Command", player.getName(), event.getMessage());
            }
        }
    }
}
