/*
 * Delivers private messages between two online players. onCommand checks the sender, the arguments
 * and the target, then hands the text to the static send, which ReplyCommand also calls. send
 * stops at an ignore, builds the resolvers once, and shows the message to the sender, the target
 * and every other spy. It then records both players as reply partners and logs the message when
 * private logging is on. Partners are set only after a delivery, so a blocked message leaves
 * /reply pointing where it did before.
 */
package mc.miro.plugins.scribe.command;

import java.util.Arrays;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.ConfigManager;
import mc.miro.plugins.scribe.message.MessageManager;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /msg and holds the sending path that /reply uses too.
 */
public class MsgCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public MsgCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }
        // Needs a name plus at least one word, so "/msg Alex" on its own is refused.
        if (args.length < 2) {
            plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <player> <message>");
            return true;
        }

        // A null result covers both unknown names and players who are offline.
        Player target = Bukkit.getPlayer(args[0]);
        if (target == null) {
            plugin.getMessageManager().sendMessage(sender, "player-not-found");
            return true;
        }
        if (target.equals(player)) {
            plugin.getMessageManager().sendMessage(sender, "msg-self");
            return true;
        }

        // The words after the name are joined again with single spaces, e.g. ["Alex", "hi",
        // "there"] sends "hi there".
        send(plugin, player, target, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
        return true;
    }

    /**
     * Sends one private message and makes the two players each other's reply partner. A target
     * who ignores the sender gets nothing unless the sender has scribe.admin, as in chat.
     */
    static void send(ScribePlugin plugin, Player sender, Player target, String rawMessage) {
        MessageManager msg = plugin.getMessageManager();
        ConfigManager config = plugin.getConfigManager();
        // The check is made from the target's side: what matters is whether the target ignores the
        // sender, not the other way round.
        if (plugin.getIgnoreManager().isIgnoring(target, sender) && !sender.hasPermission("scribe.admin")) {
            // The sender is told that the message was blocked, and the method returns before any
            // format is sent or any partner is recorded.
            msg.sendMessage(sender, "msg-ignored", "player", target.getName());
            return;
        }

        // The message goes in as a component, so its text cannot change the format around it.
        TagResolver[] resolvers = {
            Placeholder.unparsed("sender", sender.getName()),
            Placeholder.unparsed("receiver", target.getName()),
            Placeholder.component("message", StaffChatCommand.parseMessage(plugin, sender, rawMessage))
        };
        // The same resolvers serve all three formats, so the message is parsed once and every
        // viewer sees identical text.
        msg.sendRawMessage(sender, config.getFormatMsgSent(), resolvers);
        msg.sendRawMessage(target, config.getFormatMsgReceived(), resolvers);
        for (Player spy : Bukkit.getOnlinePlayers()) {
            // The sender and the target are skipped because they already got their own copy, so a
            // spy never receives a message twice.
            if (spy.hasPermission("scribe.spy") && !spy.equals(sender) && !spy.equals(target)) {
                msg.sendRawMessage(spy, config.getFormatMsgSpy(), resolvers);
            }
        }

        plugin.getPrivateMessageManager().setReplyPartners(sender, target);
        if (config.isLogPrivate()) {
            // The typed text is logged as is, not the formatted result.
            plugin.getLogManager().log("Private", sender.getName(), "to " + target.getName() + ": " + rawMessage);
        }
    }
}
