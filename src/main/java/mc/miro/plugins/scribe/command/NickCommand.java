/*
 * Sets or clears chat nicknames through the nickname manager. The sender can change their own
 * nickname, or, with scribe.nick.others, the nickname of a named online player. Every branch
 * answers through the message manager and returns true, so Bukkit never shows its own usage text.
 * A new nickname passes three checks in order before it is stored: its MiniMessage must parse, its
 * plain text must fit the configured length and pattern, and a player sender needs an extra
 * permission to use tags.
 */
package mc.miro.plugins.scribe.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NickCommand implements CommandExecutor, TabCompleter {
  
  private final ScribePlugin plugin;
  
  public NickCommand(ScribePlugin plugin) {
    this.plugin = plugin;
  }
  
  @Override
  public boolean onCommand(
    @NotNull CommandSender sender,
    @NotNull Command command,
    @NotNull String label,
    @NotNull String[] args
  ) {
    // The feature switch is checked before any argument handling, so with nicknames off even a
    // reset is refused.
    if (!plugin.getConfigManager().isNicknamesEnabled()) {
      plugin.getMessageManager().sendMessage(sender, "feature-disabled");
      return true;
    }
    
    if (args.length == 0) {
      plugin.getMessageManager()
        .sendMessage(sender, "invalid-usage", "usage", "/nick <nickname> | /nick reset");
      // Staff get an extra usage line for the form that names another player.
      if (sender.hasPermission("scribe.nick.others")) {
        plugin.getMessageManager().sendMessage(sender, "nick-staff-usage");
      }
      return true;
    }
    
    if (args[0].equalsIgnoreCase("reset")) {
      // Without the others permission a second argument is ignored, so "/nick reset Steve" from a
      // regular player resets the sender's own nickname.
      if (args.length > 1 && sender.hasPermission("scribe.nick.others")) {
        // Reset other
        Player target = Bukkit.getPlayer(args[1]);
        // Bukkit.getPlayer only finds online players, so an offline name ends here.
        if (target == null) {
          plugin.getMessageManager().sendMessage(sender, "player-not-found");
          return true;
        }
        plugin.getNicknameManager().removeNickname(target);
        plugin.getMessageManager().sendMessage(sender, "nick-reset-other", "player", target.getName());
        plugin.getMessageManager().sendMessage(target, "nick-reset-by-admin");
        return true;
      } else {
        if (sender instanceof Player player) {
          if (!player.hasPermission("scribe.nick.reset")) {
            plugin.getMessageManager().sendMessage(player, "no-permission");
            return true;
          }
          plugin.getNicknameManager().removeNickname(player);
          plugin.getMessageManager().sendMessage(player, "nick-reset-self");
          return true;
        } else {
          plugin.getMessageManager().sendMessage(sender, "command-player-only");
          return true;
        }
      }
    }
    
    Player targetPlayer;
    String nickname;
    
    // The first argument counts as a player name only when there are at least two arguments and
    // the sender has the others permission. From staff, "/nick Steve Cool Guy" gives Steve the
    // nickname "Cool Guy". From anyone else, the sender's own nickname becomes "Steve Cool Guy".
    if (args.length > 1 && sender.hasPermission("scribe.nick.others")) {
      targetPlayer = Bukkit.getPlayer(args[0]);
      if (targetPlayer == null) {
        plugin.getMessageManager().sendMessage(sender, "player-not-found");
        return true;
      }
      nickname = String.join(" ", Arrays.copyOfRange(args, 1, args.length));
    } else if (sender instanceof Player) {
      targetPlayer = (Player) sender;
      if (!targetPlayer.hasPermission("scribe.nick")) {
        plugin.getMessageManager().sendMessage(targetPlayer, "no-permission");
        return true;
      }
      nickname = String.join(" ", args);
    } else {
      plugin.getMessageManager().sendMessage(sender, "command-player-only");
      return true;
    }
    
    // Validate before applying
    String plainNick;
    // Length and pattern are judged on the text a player sees, so "<red>Bob</red>" renders to
    // "Bob" and counts as three characters. A parse failure is reported as an invalid nickname
    // instead of being thrown.
    try {
      plainNick = PlainTextComponentSerializer.plainText()
        .serialize(MiniMessage.miniMessage().deserialize(nickname));
    } catch (RuntimeException e) {
      plugin.getMessageManager().sendMessage(sender, "nick-invalid");
      return true;
    }
    
    if (plainNick.length() > plugin.getConfigManager().getNickMaxLength()) {
      plugin.getMessageManager().sendMessage(
        sender,
        "nick-too-long",
        "max",
        String.valueOf(plugin.getConfigManager().getNickMaxLength())
      );
      return true;
    }
    
    String regex = plugin.getConfigManager().getNickAllowedRegex();
    // String.matches needs the whole plain text to match the configured pattern, not just part of
    // it.
    if (!plainNick.matches(regex)) {
      plugin.getMessageManager().sendMessage(sender, "nick-invalid");
      return true;
    }
    
    // Check permission for MiniMessage in nicknames
    if ((nickname.contains("<") || nickname.contains(">"))
      && (sender instanceof Player p)
      && !p.hasPermission("scribe.nick.minimessage")) {
      // Reached when the raw text holds any angle bracket and the sender is a player without
      // scribe.nick.minimessage. The sender's permission is checked, not the target's, and console
      // senders skip this check.
      plugin.getMessageManager().sendMessage(sender, "nick-no-minimessage");
      return true;
    }
    
    // Apply
    plugin.getNicknameManager().setNickname(targetPlayer, nickname);
    // The raw text, tags included, is what gets stored and echoed back. A staff member who names
    // themselves in the two-argument form still gets the self message.
    if (sender.equals(targetPlayer)) {
      plugin.getMessageManager().sendMessage(sender, "nick-set-self", "nickname", nickname);
    } else {
      plugin.getMessageManager().sendMessage(
        sender,
        "nick-set-other",
        "player",
        targetPlayer.getName(),
        "nickname",
        nickname
      );
      plugin.getMessageManager().sendMessage(targetPlayer, "nick-set-by-admin", "nickname", nickname);
    }
    
    return true;
  }
  
  @Override
  public @Nullable List<String> onTabComplete(
    @NotNull CommandSender sender,
    @NotNull Command command,
    @NotNull String alias,
    @NotNull String[] args
  ) {
    // Suggestions are offered only for the first argument: "reset", plus online player names for
    // staff.
    if (args.length == 1) {
      List<String> completions = new ArrayList<>();
      completions.add("reset");
      if (sender.hasPermission("scribe.nick.others")) {
        Bukkit.getOnlinePlayers().forEach(p -> completions.add(p.getName()));
      }
      // Filtering is a case-insensitive prefix match on what has been typed, so an empty first
      // argument keeps every suggestion.
      return completions.stream()
        .filter(c -> c.toLowerCase().startsWith(args[0].toLowerCase()))
        .collect(Collectors.toList());
    }
    // An empty list, unlike null, stops Bukkit from falling back to suggesting player names for
    // later arguments.
    return List.of();
  }
}
