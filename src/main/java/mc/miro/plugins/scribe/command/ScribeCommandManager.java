/*
 * Registers commands at runtime directly in the server's command map, not through the plugin
 * description. Each command's enabled flag, aliases, description, usage and permission come from
 * its section in the commands config. The command map is fetched once, by reflection, in the
 * constructor. If that fetch fails, the map stays null and every later registration is logged and
 * skipped.
 */
package mc.miro.plugins.scribe.command;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandMap;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.plugin.Plugin;

public class ScribeCommandManager {

    private final ScribePlugin plugin;
    private CommandMap commandMap;

    public ScribeCommandManager(ScribePlugin plugin) {
        this.plugin = plugin;
        try {
            // getDeclaredField searches only the server's runtime class, not its superclasses, so
            // the field must be declared on that class itself.
            Field commandMapField = Bukkit.getServer().getClass().getDeclaredField("commandMap");
            commandMapField.setAccessible(true);
            commandMap = (CommandMap) commandMapField.get(Bukkit.getServer());
        } catch (Exception e) {
            plugin.getLogger().severe("Failed to get command map!");
            e.printStackTrace();
        }
    }

    public void registerCommand(String name, CommandExecutor executor) {
        String path = "commands." + name;
        // A command is registered unless commands.<name>.enabled is explicitly false; a disabled
        // one is never added, so the server does not know it.
        if (!plugin.getConfigManager().getCommandsConfig().getConfig().getBoolean(path + ".enabled", true)) return;

        List<String> aliases = plugin.getConfigManager().getCommandsConfig().getConfig().getStringList(path + ".aliases");
        String description = plugin.getConfigManager().getCommandsConfig().getConfig().getString(path + ".description", "");
        String usage = plugin.getConfigManager().getCommandsConfig().getConfig().getString(path + ".usage", "/" + name);
        // The permission defaults to "scribe.<name>"; a blank permission leaves the command without
        // one.
        String permission = plugin.getConfigManager().getCommandsConfig().getConfig().getString(path + ".permission", "scribe." + name);

        try {
            if (commandMap == null) {
                plugin.getLogger().severe("Failed to register command " + name + ": command map is unavailable.");
                return;
            }

            // PluginCommand's (String, Plugin) constructor is not public, so it is opened by
            // reflection to build a command this plugin owns.
            Constructor<PluginCommand> constructor = PluginCommand.class.getDeclaredConstructor(String.class, Plugin.class);
            constructor.setAccessible(true);
            PluginCommand command = constructor.newInstance(name, plugin);

            command.setAliases(aliases);
            // Description and usage are stored after passing through the message manager's
            // stripFormatting.
            command.setDescription(plugin.getMessageManager().stripFormatting(description));
            command.setUsage(plugin.getMessageManager().stripFormatting(usage));
            if (permission != null && !permission.isBlank()) command.setPermission(permission);

            command.setExecutor(executor);
            // An executor that also implements TabCompleter is wired in as the completer as well,
            // so one object serves both roles.
            if (executor instanceof TabCompleter) {
                command.setTabCompleter((TabCompleter) executor);
            }

            // The lowercased plugin name is the fallback prefix, so the command is also reachable
            // as "<plugin>:<name>" when another plugin claims the bare name.
            commandMap.register(plugin.getName().toLowerCase(), command);

        } catch (Exception e) {
            // Any reflective or registration failure is logged, and only this command is skipped.
            plugin.getLogger().severe("Failed to register command " + name);
            e.printStackTrace();
        }
    }
}
