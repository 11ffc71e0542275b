// Stand-in for the Paper API (not the real Paper): a player driven by console lines; what it receives is printed.
package standin.server;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;

public class StandInPlayer implements Player {
    private final StandInServer host;
    private final String name;
    private final UUID id;
    private final Map<String, Boolean> permissions = new HashMap<>();
    private final SimpleInventory.OfPlayer inventory = new SimpleInventory.OfPlayer();
    boolean online;
    boolean playedBefore;
    boolean op;
    Location location;
    Menu menu;

    StandInPlayer(StandInServer host, String name, UUID id, Location location) {
        this.host = host;
        this.name = name;
        this.id = id;
        this.location = location;
    }

    /** Grants (true) or revokes (false) a node; an explicit node wins over op, as in Bukkit. */
    void setPermission(String node, boolean value) {
        permissions.put(node.toLowerCase(Locale.ROOT), value);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return id;
    }

    @Override
    public boolean hasPermission(String node) {
        Boolean value = permissions.get(node.toLowerCase(Locale.ROOT));
        return value != null ? value : op;
    }

    @Override
    public boolean isOp() {
        return op;
    }

    @Override
    public boolean isOnline() {
        return online;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Component displayName() {
        return Component.text(name);
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public SimpleInventory.OfPlayer getInventory() {
        return inventory;
    }

    // Like Paper, a player who is offline receives nothing.
    @Override
    public void sendMessage(Component message) {
        if (online) host.print("[" + name + "] " + StandInServer.text(message));
    }

    @Override
    public void sendMessage(String message) {
        if (online) host.print("[" + name + "] " + message.replace('§', '&'));
    }

    @Override
    public void sendActionBar(Component message) {
        if (online) host.print("[" + name + " actionbar] " + StandInServer.text(message));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        if (online) host.print("[" + name + " sound] " + sound);
    }

    /** Prints the title and each filled slot as "  SLOT: MATERIAL NAME". */
    @Override
    public InventoryView openInventory(Inventory inventory) {
        if (!online) return null;
        menu = new Menu(this, inventory);
        host.print("[" + name + " menu] " + StandInServer.text(menu.title()));
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item != null) host.print("  " + slot + ": " + StandInServer.describe(item));
        }
        return menu;
    }

    @Override
    public void closeInventory() {
        if (menu == null) return;
        menu = null;
        host.print("[" + name + " menu] closed");
    }

    record Menu(HumanEntity getPlayer, Inventory getTopInventory) implements InventoryView {
        @Override
        public Component title() {
            return getTopInventory instanceof SimpleInventory inventory && inventory.title() != null
                    ? inventory.title() : Component.text("Chest");
        }
    }
}
