package mc.miro.plugins.scribe.command;

import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Opens an 18-slot menu of the 16 chat colors. Each item carries its '&' color code under the
 * "color_id" data key, which ChatListener later puts before the player's messages. Slot 17 holds
 * the clear button, whose value is "none". InventoryListener handles the clicks.
 */
public class ChatColorCommand implements CommandExecutor {

    private record ColorOption(String code, String name, Material material) {
    }

    // In color code order. Wool has no second aqua and chat has no brown, so some wools only
    // roughly match; the item name shows the real color.
    private static final List<ColorOption> COLORS = List.of(
            new ColorOption("&0", "Black", Material.BLACK_WOOL),
            new ColorOption("&1", "Dark Blue", Material.PURPLE_WOOL),
            new ColorOption("&2", "Dark Green", Material.GREEN_WOOL),
            new ColorOption("&3", "Dark Aqua", Material.CYAN_WOOL),
            new ColorOption("&4", "Dark Red", Material.BROWN_WOOL),
            new ColorOption("&5", "Dark Purple", Material.MAGENTA_WOOL),
            new ColorOption("&6", "Gold", Material.ORANGE_WOOL),
            new ColorOption("&7", "Gray", Material.LIGHT_GRAY_WOOL),
            new ColorOption("&8", "Dark Gray", Material.GRAY_WOOL),
            new ColorOption("&9", "Blue", Material.BLUE_WOOL),
            new ColorOption("&a", "Green", Material.LIME_WOOL),
            new ColorOption("&b", "Aqua", Material.LIGHT_BLUE_WOOL),
            new ColorOption("&c", "Red", Material.RED_WOOL),
            new ColorOption("&d", "Light Purple", Material.PINK_WOOL),
            new ColorOption("&e", "Yellow", Material.YELLOW_WOOL),
            new ColorOption("&f", "White", Material.WHITE_WOOL)
    );

    private final ScribePlugin plugin;

    public ChatColorCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("scribe.chatcolor")) {
            plugin.getMessageManager().sendMessage(player, "no-permission");
            return true;
        }

        // The title must match the one InventoryListener checks.
        Inventory inv = Bukkit.createInventory(null, 18, Component.text("Select Chat Color"));
        NamespacedKey key = new NamespacedKey(plugin, "color_id");

        int slot = 0;
        for (ColorOption color : COLORS) {
            ItemStack item = new ItemStack(color.material());
            ItemMeta meta = item.getItemMeta();
            // Plain text with a '&' code is read as a legacy color by parseRaw.
            meta.displayName(plugin.getMessageManager().parseRaw(color.code() + color.name()));
            meta.getPersistentDataContainer().set(key, PersistentDataType.STRING, color.code());
            item.setItemMeta(meta);
            inv.setItem(slot++, item);
        }

        ItemStack clearItem = new ItemStack(Material.BARRIER);
        ItemMeta clearMeta = clearItem.getItemMeta();
        clearMeta.displayName(plugin.getMessageManager().parseRaw("<error>Clear Color</error>"));
        clearMeta.getPersistentDataContainer().set(key, PersistentDataType.STRING, "none");
        clearItem.setItemMeta(clearMeta);
        inv.setItem(17, clearItem);

        player.openInventory(inv);
        return true;
    }
}
