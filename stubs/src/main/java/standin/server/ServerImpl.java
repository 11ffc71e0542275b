// Stand-in for the Paper API (not the real Paper): what Bukkit.getServer() returns; ScribeCommandManager reads its commandMap field.
package standin.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public class ServerImpl implements Server {
    // Plugins read this field by its name through reflection, as they do on Paper.
    final SimpleCommandMap commandMap = new SimpleCommandMap();
    final SimplePluginManager pluginManager = new SimplePluginManager();
    final SimpleScheduler scheduler = new SimpleScheduler();
    final SimpleServicesManager servicesManager = new SimpleServicesManager();
    final ConsoleSender console;
    /** Everyone who ever joined or was named by op/perm, by lower-case name. */
    final Map<String, StandInPlayer> players = new HashMap<>();
    /** Online players in the order they joined. */
    final List<StandInPlayer> online = new ArrayList<>();
    private final Map<String, World> worlds = new HashMap<>();
    volatile Thread mainThread = Thread.currentThread();

    ServerImpl(StandInServer host) {
        this.console = new ConsoleSender(host);
    }

    /** The world of that name, made when first named. */
    World world(String name) {
        return worlds.computeIfAbsent(name, key -> new NamedWorld(key));
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return List.copyOf(online);
    }

    @Override
    public Player getPlayer(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.online ? player : null;
    }

    @Override
    public Player getPlayer(UUID id) {
        for (StandInPlayer player : online) {
            if (player.getUniqueId().equals(id)) return player;
        }
        return null;
    }

    @Override
    public ConsoleSender getConsoleSender() {
        return console;
    }

    @Override
    public SimplePluginManager getPluginManager() {
        return pluginManager;
    }

    @Override
    public SimpleScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public SimpleServicesManager getServicesManager() {
        return servicesManager;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == mainThread;
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new SimpleInventory(size, title);
    }

    private record NamedWorld(String getName) implements World {
    }
}
