/*
 * Runs the local roleplay commands me, do, try_cmd, roll and coinflip, choosing the branch by the
 * command's registered name. Each branch builds tag resolvers from the player's own placeholders
 * plus its own values and a formatted time. It then reads a format from the formats config and
 * sends the rendered line to every online player in the same world within the configured local
 * radius. The sender is among the recipients whenever the radius is not negative. If the format is
 * missing from the config, nothing is sent. Only players can use these commands.
 */
package mc.miro.plugins.scribe.command;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.util.PlaceholderUtil;

import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class RoleplayCommands implements CommandExecutor {
  
  private final ScribePlugin plugin;
  
  public RoleplayCommands(ScribePlugin plugin) {
    this.plugin = plugin;
  }
  
  @Override
  public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
    if (!(sender instanceof Player p)) {
      plugin.getMessageManager().sendMessage(sender, "command-player-only");
      return true;
    }
    
    // The registered name is used rather than the typed label, so aliases reach the same branch;
    // lowercasing lets the comparisons below match.
    String cmdName = command.getName().toLowerCase();
    String timeFormat = plugin.getConfig().getString("settings.time-format", "HH:mm:ss");
    // The time text is made once per command, so every recipient sees the same timestamp.
    String timeString = new SimpleDateFormat(timeFormat).format(new Date());
    
    TagResolver[] playerResolvers = PlaceholderUtil.getPlayerResolvers(plugin, p);
    
    // me, do and try_cmd share one path; their format key is "roleplay." plus the command name,
    // and try_cmd's key is replaced below.
    if (cmdName.equals("me") || cmdName.equals("do") || cmdName.equals("try_cmd")) {
      if (args.length == 0) {
        plugin.getMessageManager().sendMessage(
          sender,
          "invalid-usage",
          "usage",
          "/" + label + " <action>"
        );
        return true;
      }
      
      String action = String.join(" ", args);
      List<TagResolver> resolvers = new ArrayList<>(List.of(playerResolvers));
      resolvers.add(Placeholder.unparsed("action", action));
      resolvers.add(Placeholder.unparsed("time", timeString));
      
      String formatPath = "roleplay." + cmdName;
      
      
      if (cmdName.equals("try_cmd")) {
        // Math.random() is below 1, so only values above 0.5 count as success, roughly half of
        // tries. The outcome selects roleplay.try_cmd.success or roleplay.try_cmd.failure.
        boolean success = Math.random() > 0.5;
        formatPath = "roleplay.try_cmd." + (success ? "success" : "failure");
      }
      
      String format = plugin.getConfigManager().getFormatsConfig().getConfig().getString(formatPath);
      // {display_name} and {action} become tags filled by the resolvers, while <player> is swapped
      // for the account name before parsing.
      if (format != null) {
        // The action text is passed as an unparsed placeholder, so it cannot inject tags
        String finalFormat = format
          .replace("{display_name}", "<display_name>")
          .replace("{action}", "<action>")
          .replace("<player>", p.getName());
        
        int radius = plugin.getConfigManager().getLocalRadius();
        Bukkit.getOnlinePlayers().forEach(player -> {
          // The world check must come first, because Bukkit's Location.distance throws when the
          // two locations are in different worlds.
          if (player.getWorld().equals(p.getWorld()) && player.getLocation().distance(p.getLocation()) <= radius) {
            plugin.getMessageManager().sendRawMessage(
              player,
              finalFormat,
              resolvers.toArray(new TagResolver[0])
            );
          }
        });
      }
      
      return true;
    } else if (cmdName.equals("roll")) {
      // The bound defaults to 100, and a non-numeric argument leaves it there: "/roll abc" rolls 1
      // to 100, while "/roll 6" rolls 1 to 6.
      int max = 100;
      if (args.length > 0) {
        try {
          max = Integer.parseInt(args[0]);
        } catch (NumberFormatException ignored) { }
      }
      
      // Random.nextInt needs a positive bound
      if (max <= 0) {
        plugin.getMessageManager().sendMessage(sender, "invalid-number");
        return true;
      }
      
      // nextInt(max) yields 0 to max−1, and the +1 shifts the result to 1 to max; a fresh Random
      // is built for each roll.
      int result = new Random().nextInt(max) + 1;
      List<TagResolver> resolvers = new ArrayList<>(List.of(playerResolvers));
      resolvers.add(Placeholder.unparsed("result", String.valueOf(result)));
      resolvers.add(Placeholder.unparsed("max", String.valueOf(max)));
      resolvers.add(Placeholder.unparsed("time", timeString));
      
      String format = plugin.getConfigManager().getFormatsConfig().getConfig().getString("roleplay.roll");
      if (format != null) {
        // Besides {display_name}, the {result} and {max} placeholders become tags resolved from
        // the numbers above.
        String finalFormat = format
          .replace("{display_name}", "<display_name>")
          .replace("{result}", "<result>")
          .replace("{max}", "<max>")
          .replace("<player>", p.getName());
        
        int radius = plugin.getConfigManager().getLocalRadius();
        Bukkit.getOnlinePlayers().forEach(player -> {
          if (player.getWorld().equals(p.getWorld()) && player.getLocation().distance(p.getLocation()) <= radius) {
            plugin.getMessageManager().sendRawMessage(
              player,
              finalFormat,
              resolvers.toArray(new TagResolver[0])
            );
          }
        });
      }
      return true;
    } else if (cmdName.equals("coinflip")) {
      // Heads when the random value is above 0.5; the outcome chooses roleplay.coinflip.heads or
      // roleplay.coinflip.tails, and only the time is added to the player resolvers.
      boolean heads = Math.random() > 0.5;
      String formatPath = "roleplay.coinflip." + (heads ? "heads" : "tails");
      
      List<TagResolver> resolvers = new ArrayList<>(List.of(playerResolvers));
      resolvers.add(Placeholder.unparsed("time", timeString));
      
      String format = plugin.getConfigManager().getFormatsConfig().getConfig().getString(formatPath);
      if (format != null) {
        String finalFormat = format
          .replace("{display_name}", "<display_name>")
          .replace("<player>", p.getName());
        
        int radius = plugin.getConfigManager().getLocalRadius();
        Bukkit.getOnlinePlayers().forEach(player -> {
          if (player.getWorld().equals(p.getWorld()) && player.getLocation().distance(p.getLocation()) <= radius) {
            plugin.getMessageManager().sendRawMessage(
              player,
              finalFormat,
              resolvers.toArray(new TagResolver[0])
            );
          }
        });
      }
      return true;
    }
    
    // A command name that matches no branch returns false, which makes Bukkit show the command's
    // usage.
    return false;
  }
}
