// Stand-in for the Paper API (not the real Paper): the server's commands by name, alias and prefix:name.
package org.bukkit.command;

import java.util.List;

public interface CommandMap {
    /** Registers the name and aliases, and each also as fallbackPrefix:label; false if the name was taken. */
    boolean register(String fallbackPrefix, Command command);

    /** Runs the command line (without the slash); false if no such command. */
    boolean dispatch(CommandSender sender, String commandLine);

    Command getCommand(String name);

    /** Completions for a command line (without the slash); null if no such command. */
    List<String> tabComplete(CommandSender sender, String commandLine);
}
