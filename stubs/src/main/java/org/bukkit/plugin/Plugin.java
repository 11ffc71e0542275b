// Stand-in for the Paper API (not the real Paper): a loaded plugin.
package org.bukkit.plugin;

import java.util.logging.Logger;

import org.bukkit.Server;

public interface Plugin {
    String getName();

    boolean isEnabled();

    Server getServer();

    Logger getLogger();

    PluginDescriptionFile getDescription();
}
