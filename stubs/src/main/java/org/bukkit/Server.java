// Stand-in for the Paper API (not the real Paper): the server, as the plugin sees it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    String getName();

    Collection<? extends Player> getOnlinePlayers();

    /** The online player with exactly this name, ignoring case; null if none. */
    Player getPlayer(String name);

    Player getPlayer(UUID id);

    ConsoleCommandSender getConsoleSender();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ServicesManager getServicesManager();

    boolean isPrimaryThread();

    Inventory createInventory(InventoryHolder owner, int size, Component title);
}
