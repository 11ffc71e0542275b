/*
 * Handles the tags command by building a six-row chest menu from the "tags" section of the tags
 * data file and opening it for the player. Console senders, and players without scribe.tags, get a
 * message and no menu. Each tag the player may use becomes an item named and described from its
 * config entry. The item's persistent data holds the tag's config key under the plugin's tag_id
 * key. A barrier in the last slot carries "none" under the same key.
 */
package mc.miro.plugins.scribe.command;

import java.util.ArrayList;
import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.Component;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataType;

/**
 * Command executor for the tag picker; it only builds and opens the menu.
 */
public class TagsCommand implements CommandExecutor {

    private final ScribePlugin plugin;

    public TagsCommand(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Every branch returns true, so Bukkit never prints the command's usage text.
        if (!(sender instanceof Player)) {
            plugin.getMessageManager().sendMessage(sender, "command-player-only");
            return true;
        }

        Player player = (Player) sender;
        if (!player.hasPermission("scribe.tags")) {
            plugin.getMessageManager().sendMessage(player, "no-permission");
            return true;
        }

        // 54 slots with a null holder; slot 53 is kept for the clear button.
        Inventory inv = Bukkit.createInventory(null, 54, Component.text("Select a Tag"));
        // Null when the tags file has no "tags" section, in which case the menu holds only the
        // clear button.
        ConfigurationSection tags = plugin.getConfigManager().getTagsConfig().getConfig().getConfigurationSection("tags");

        if (tags != null) {
            int slot = 0;
            for (String key : tags.getKeys(false)) {
                // Stops before slot 53, so at most 53 tags (slots 0 to 52) are shown and the clear
                // button is never overwritten.
                if (slot >= 53) break;

                // Without an explicit permission, a tag keyed "vip" needs scribe.tag.vip.
                String permission = tags.getString(key + ".permission", "scribe.tag." + key);
                // Skipped tags do not advance slot, so visible tags fill the menu without gaps.
                if (!player.hasPermission(permission)) continue;

                String format = tags.getString(key + ".format", key);
                String name = tags.getString(key + ".name", key);
                String materialStr = tags.getString(key + ".material", "NAME_TAG");
                
                // matchMaterial returns null for an unknown name, and the item then falls back to
                // a name tag.
                Material mat = Material.matchMaterial(materialStr);
                if (mat == null) mat = Material.NAME_TAG;

                ItemStack item = new ItemStack(mat);
                ItemMeta meta = item.getItemMeta();
                meta.displayName(plugin.getMessageManager().parseRaw(name));
                
                List<Component> lore = new ArrayList<>();
                lore.add(Component.empty());
                lore.add(plugin.getMessageManager().parseRaw("<gray>Format: </gray>" + format));
                lore.add(Component.empty());
                lore.add(plugin.getMessageManager().parseRaw("<primary>Click to select this tag!</primary>"));
                meta.lore(lore);

                // Stores the config key rather than the display name, so the key identifies the
                // tag.
                meta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tag_id"), PersistentDataType.STRING, key);
                item.setItemMeta(meta);

                inv.setItem(slot++, item);
            }
        }

        ItemStack clearItem = new ItemStack(Material.BARRIER);
        ItemMeta clearMeta = clearItem.getItemMeta();
        clearMeta.displayName(plugin.getMessageManager().parseRaw("<error>Clear Tag</error>"));
        clearMeta.getPersistentDataContainer().set(new NamespacedKey(plugin, "tag_id"), PersistentDataType.STRING, "none");
        clearItem.setItemMeta(clearMeta);
        // Always placed, even when no tags are listed.
        inv.setItem(53, clearItem);

        player.openInventory(inv);
        return true;
    }
}
