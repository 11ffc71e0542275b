// Stand-in for the Paper API (not the real Paper): the plugins and their event handlers.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    /** Registers the listener's @EventHandler methods. */
    void registerEvents(Listener listener, Plugin plugin);

    /** Calls the handlers by priority, LOWEST first, skipping ignoreCancelled ones once cancelled. */
    void callEvent(Event event);

    boolean isPluginEnabled(String name);

    Plugin getPlugin(String name);
}
