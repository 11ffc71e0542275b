/*
 * Sends a chat message to one permission-based channel, staff by default. The protected
 * constructor supplies the channel name, log label and format getter. The sender's text is parsed
 * as their permissions allow, optionally logged, then placed as a component into the channel
 * format along with sender placeholders and the current time. The rendered message goes to each
 * online player with the channel's send or receive permission, and to the console when the sender
 * is not a player or the console holds the send permission.
 */
package mc.miro.plugins.scribe.command;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.ConfigManager;
import mc.miro.plugins.scribe.util.PlaceholderUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class StaffChatCommand implements CommandExecutor {
  
  private final ScribePlugin plugin;
  private final String channel;
  private final String logLabel;
  /**
   * The format is read from the ConfigManager each time a message is sent, not stored once at
   * construction.
   */
  private final Function<ConfigManager, String> format;
  
  public StaffChatCommand(ScribePlugin plugin) {
    // The default channel "staff" gives the permissions scribe.staffchat to send and scribe.staff
    // to receive.
    this(plugin, "staff", "Staff", ConfigManager::getFormatStaff);
  }
  
  /**
   * The channel name gives the permissions: scribe.CHANNELchat to send and receive, or
   * scribe.CHANNEL to receive.
   */
  protected StaffChatCommand(ScribePlugin plugin, String channel, String logLabel, Function<ConfigManager, String> format) {
    this.plugin = plugin;
    this.channel = channel;
    this.logLabel = logLabel;
    this.format = format;
  }
  
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (!sender.hasPermission("scribe." + channel + "chat")) {
      plugin.getMessageManager().sendMessage(sender, "no-permission");
      return true;
    }
    
    if (args.length == 0) {
      plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <message>");
      return true;
    }
    
    String rawMessage = String.join(" ", args);
    
    // Log
    if (plugin.getConfigManager().isLogStaff()) {
      // The isLogStaff setting controls logging for whatever channel this instance serves, and the
      // raw text is logged before any parsing.
      plugin.getLogManager().log(logLabel, sender.getName(), rawMessage);
    }
    
    Component messageComponent = parseMessage(plugin, sender, rawMessage);
    
    // The time text is written straight into the format in place of <time> and also offered as a
    // time resolver. In the chain below, {player} becomes <player> first and every <player> is
    // then replaced by the sender's name. For example, "[{channel}] {player}: {message}" from
    // Steve becomes "[<channel>] Steve: <message>".
    String timeFormat = plugin.getConfig().getString("settings.time-format", "HH:mm:ss");
    String timeString = new SimpleDateFormat(timeFormat).format(new Date());
    
    // Convert legacy {placeholders} to MiniMessage tags
    String finalFormat = format.apply(plugin.getConfigManager())
      .replace("{prefix}", "<prefix>")
      .replace("{display_name}", "<display_name>")
      .replace("{suffix}", "<suffix>")
      .replace("{player}", "<player>")
      .replace("{world}", "<world>")
      .replace("{message}", "<message>")
      .replace("{channel}", "<channel>")
      .replace("{nickname}", "<nickname>")
      .replace("{tag}", "<tag>")
      .replace("<time>", timeString)
      .replace("<player>", sender.getName());
    
    // A non-player sender gets fixed values: "Console" for the names, "server" for the world, this
    // command's channel name, and empty prefixes and suffixes.
    TagResolver[] senderResolvers;
    if (sender instanceof Player p) {
      senderResolvers = PlaceholderUtil.getPlayerResolvers(plugin, p);
    } else {
      senderResolvers = new TagResolver[]{
        Placeholder.unparsed("player", "Console"),
        Placeholder.unparsed("display_name", "Console"),
        Placeholder.unparsed("nickname", "Console"),
        Placeholder.unparsed("world", "server"),
        Placeholder.unparsed("channel", channel),
        Placeholder.unparsed("prefix", ""),
        Placeholder.unparsed("suffix", ""),
        Placeholder.unparsed("luckperms_prefix", ""),
        Placeholder.unparsed("luckperms_suffix", "")
      };
    }
    
    List<TagResolver> finalResolvers = new ArrayList<>(List.of(senderResolvers));
    // The message goes in as a finished component, so tags in the format wrap it, but its own
    // styling is only what parseMessage allowed.
    finalResolvers.add(Placeholder.component("message", messageComponent));
    finalResolvers.add(Placeholder.unparsed("time", timeString));
    
    Component finalMessage = plugin.getMessageManager().parseRaw(finalFormat, finalResolvers.toArray(new TagResolver[0]));
    
    // Broadcast
    for (Player p : plugin.getServer().getOnlinePlayers()) {
      // Either permission lets a player receive, while only the chat permission lets them send.
      if (p.hasPermission("scribe." + channel + "chat") || p.hasPermission("scribe." + channel)) {
        p.sendMessage(finalMessage);
      }
    }
    
    // Console
    if (!(sender instanceof Player) || plugin.getServer().getConsoleSender().hasPermission("scribe." + channel + "chat")) {
      // Non-player senders always see their message echoed on the console, and a player's message
      // reaches it only if the console holds the chat permission.
      plugin.getServer().getConsoleSender().sendMessage(finalMessage);
    }
    
    return true;
  }
  
  /** Parses a sender's message text as their permissions allow. */
  static Component parseMessage(ScribePlugin plugin, CommandSender sender, String rawMessage) {
    // MiniMessage permission wins over colour permission, which allows only ampersand legacy
    // codes; without either, the text stays plain and tags show literally.
    try {
      // Format: Use MiniMessage if allowed, otherwise Legacy, otherwise Plain
      if (sender.hasPermission("scribe.minimessage")) {
        return MiniMessage.miniMessage().deserialize(rawMessage);
      } else if (sender.hasPermission("scribe.color")) {
        return LegacyComponentSerializer.legacyAmpersand().deserialize(rawMessage);
      } else {
        return Component.text(rawMessage);
      }
    } catch (RuntimeException e) {
      // On a parse failure a warning is logged and the text falls back to plain, so the message is
      // still delivered.
      plugin.getLogger().warning("Invalid MiniMessage from " + sender.getName() + ": " + e.getMessage());
      return Component.text(rawMessage);
    }
  }
}
