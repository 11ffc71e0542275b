// Stand-in for the Paper API (not the real Paper): commands by name, alias and prefix:name, ignoring case.
package standin.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;

public class SimpleCommandMap implements CommandMap {
    private final Map<String, Command> knownCommands = new LinkedHashMap<>();

    /** As in Bukkit, a name replaces an alias of another command, but an alias takes no label already used. */
    @Override
    public boolean register(String fallbackPrefix, Command command) {
        String prefix = fallbackPrefix.toLowerCase(Locale.ROOT).trim();
        String name = command.getName().toLowerCase(Locale.ROOT).trim();
        knownCommands.put(prefix + ":" + name, command);
        Command conflict = knownCommands.get(name);
        boolean registered = conflict == null || !conflict.getName().equalsIgnoreCase(name);
        if (registered) knownCommands.put(name, command);
        for (String alias : command.getAliases()) {
            String label = alias.toLowerCase(Locale.ROOT).trim();
            knownCommands.put(prefix + ":" + label, command);
            knownCommands.putIfAbsent(label, command);
        }
        return registered;
    }

    @Override
    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        String label = words[0].toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) return false;
        command.execute(sender, label, Arrays.copyOfRange(words, 1, words.length));
        return true;
    }

    @Override
    public Command getCommand(String name) {
        return knownCommands.get(name.toLowerCase(Locale.ROOT));
    }

    /** Without a space, the labels the sender may use that start with the text. */
    @Override
    public List<String> tabComplete(CommandSender sender, String commandLine) {
        int space = commandLine.indexOf(' ');
        if (space < 0) {
            List<String> labels = new ArrayList<>();
            String start = commandLine.toLowerCase(Locale.ROOT);
            knownCommands.forEach((label, command) -> {
                if (label.startsWith(start) && command.testPermissionSilent(sender)) labels.add(label);
            });
            labels.sort(null);
            return labels;
        }
        String label = commandLine.substring(0, space).toLowerCase(Locale.ROOT);
        Command command = getCommand(label);
        if (command == null) return null;
        if (!command.testPermissionSilent(sender)) return List.of();
        return command.tabComplete(sender, label, commandLine.substring(space + 1).split(" ", -1));
    }
}
