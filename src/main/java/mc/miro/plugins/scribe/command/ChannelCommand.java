/*
 * Lets a player choose which channel their later chat goes to, after checking that the name is one
 * of four known channels and that the player may use it. Any refusal sends one message and
 * returns, so the active channel stays as it was.
 */
package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /channel NAME, which sets the channel ChatListener sends the player's chat to.
 */
public class ChannelCommand implements CommandExecutor {
  
  /**
   * Used only as text in the unknown-channel reply. The switch below decides what is accepted, so
   * adding a channel means changing both.
   */
  private static final String CHANNELS = "global, local, staff, admin";
  
  private final ScribePlugin plugin;
  
  public ChannelCommand(ScribePlugin plugin) {
    this.plugin = plugin;
  }
  
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // A console has no active channel to set, so only players get past this point.
    if (!(sender instanceof Player player)) {
      plugin.getMessageManager().sendMessage(sender, "command-player-only");
      return true;
    }
    
    if (args.length == 0) {
      plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <channel>");
      return true;
    }
    
    // Lowercased so "Staff" or "STAFF" matches the cases and builds the same permission node. The
    // unknown-channel reply still echoes args[0] as typed.
    String channel = args[0].toLowerCase();
    // Arrow cases do not fall through. A check that passes leaves the switch and reaches
    // setActiveChannel, while every refusal returns before it.
    switch (channel) {
      case "global", "local" -> {
        // The same switches ChatListener checks
        boolean enabled = channel.equals("global")
          ? plugin.getConfigManager().isGlobalEnabled()
          : plugin.getConfigManager().isLocalEnabled();
        if (!enabled) {
          plugin.getMessageManager().sendMessage(sender, "feature-disabled");
          return true;
        }
      }
      case "staff", "admin" -> {
        // The permissions /staffchat and /adminchat need
        if (!player.hasPermission("scribe." + channel + "chat")) {
          plugin.getMessageManager().sendMessage(sender, "no-permission");
          return true;
        }
      }
      default -> {
        plugin.getMessageManager().sendMessage(sender, "channel-unknown", "channel", args[0], "channels", CHANNELS);
        return true;
      }
    }
    
    plugin.getChannelManager().setActiveChannel(player, channel);
    plugin.getMessageManager().sendMessage(sender, "channel-switched", "channel", channel);
    return true;
  }
}
