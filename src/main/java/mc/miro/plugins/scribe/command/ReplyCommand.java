/*
 * Answers the last private-message partner by looking them up in the private message manager. It
 * passes the whole argument list to MsgCommand.send, so ignores, spying, logging and partner
 * updates follow the same rules as /msg.
 */
package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.chat.PrivateMessageManager;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /reply, which sends to the player the sender last messaged or heard from.
 */
public class ReplyCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public ReplyCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }
        if (args.length == 0) {
            plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <message>");
            return true;
        }

        PrivateMessageManager pm = plugin.getPrivateMessageManager();
        // Refused only when the player has no entry at all. An entry whose partner was cleared by
        // cleanupPlayer passes here and is caught by the null check below.
        if (!pm.hasReplyPartner(player)) {
            plugin.getMessageManager().sendMessage(sender, "reply-no-target");
            return true;
        }
        Player target = pm.getReplyPartner(player);
        if (target == null) {
            // The partner has left, or is no longer online under the stored UUID.
            plugin.getMessageManager().sendMessage(sender, "player-not-found");
            return true;
        }

        // Every argument is message text, because the target comes from the stored partner rather
        // than from a typed name.
        MsgCommand.send(plugin, player, target, String.join(" ", args));
        return true;
    }
}
