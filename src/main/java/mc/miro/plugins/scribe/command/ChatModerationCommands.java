/*
 * Runs four server-wide chat controls from one executor: a broadcast, wiping chat windows,
 * toggling a global mute and setting a slow-mode delay. Mute and delay live in the moderation
 * manager. This class only flips or sets them and then announces the change through tellEveryone,
 * so players and the console both see who did it. A command name that matches none of the four
 * returns false, which makes Bukkit show the usage from the plugin description.
 */
package mc.miro.plugins.scribe.command;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * One executor serves broadcast, clearchat, mutechat and slowchat, dispatched on
 * command.getName(), so aliases take the same path as the main name.
 */
public class ChatModerationCommands implements CommandExecutor {
  
  // Enough empty lines to push a full chat window off screen
  private static final int CLEAR_LINES = 100;
  
  private final ScribePlugin plugin;
  
  public ChatModerationCommands(ScribePlugin plugin) {
    this.plugin = plugin;
  }
  
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    // Lowercased before comparing, so the four literals below must stay lowercase.
    String cmdName = command.getName().toLowerCase();
    
    if (cmdName.equals("broadcast")) {
      if (args.length == 0) {
        plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <message>");
        return true;
      }
      // The words are joined again with single spaces, e.g. ["Server", "restart"] becomes "Server
      // restart".
      tellEveryone("broadcast-format", "message", String.join(" ", args));
      return true;
    } else if (cmdName.equals("clearchat")) {
      for (Player p : Bukkit.getOnlinePlayers()) {
        // Players with the bypass keep their chat history, but they still get the chat-cleared
        // notice from tellEveryone below.
        if (!p.hasPermission("scribe.bypass.clearchat")) {
          for (int i = 0; i < CLEAR_LINES; i++) {
            p.sendMessage(Component.empty());
          }
        }
      }
      tellEveryone("chat-cleared", "player", sender.getName());
      return true;
    } else if (cmdName.equals("mutechat")) {
      // Reads the current state and writes its opposite, so running the command a second time
      // switches the mute back.
      boolean muted = !plugin.getModerationManager().isChatMuted();
      plugin.getModerationManager().setChatMuted(muted);
      tellEveryone(muted ? "chat-muted-on" : "chat-muted-off", "player", sender.getName());
      return true;
    } else if (cmdName.equals("slowchat")) {
      if (args.length == 0) {
        plugin.getMessageManager().sendMessage(sender, "invalid-usage", "usage", "/" + label + " <seconds|off>");
        return true;
      }
      int seconds;
      try {
        // "off" becomes 0, the same as typing 0. "5" gives 5, and "abc" lands in the catch and
        // becomes -1.
        seconds = args[0].equalsIgnoreCase("off") ? 0 : Integer.parseInt(args[0]);
      } catch (NumberFormatException e) {
        seconds = -1;
      }
      // A negative delay is refused like a word
      if (seconds < 0) {
        plugin.getMessageManager().sendMessage(sender, "invalid-number");
        return true;
      }
      // The value is stored as given. Zero picks the slowchat-off announcement below, and anything
      // higher picks the variant that shows the seconds.
      plugin.getModerationManager().setChatDelay(seconds);
      if (seconds == 0) {
        tellEveryone("slowchat-off", "player", sender.getName());
      } else {
        tellEveryone("slowchat-set", "player", sender.getName(), "seconds", String.valueOf(seconds));
      }
      return true;
    }
    
    // Reached only for a command name that none of the branches above handle.
    return false;
  }
  
  /** Sends a message to every online player and the console. */
  private void tellEveryone(String key, String... replacements) {
    // The replacements are passed on unchanged as name and value pairs, such as "player" followed
    // by the sender's name.
    for (Player p : Bukkit.getOnlinePlayers()) {
      plugin.getMessageManager().sendMessage(p, key, replacements);
    }
    plugin.getMessageManager().sendMessage(Bukkit.getConsoleSender(), key, replacements);
  }
}
