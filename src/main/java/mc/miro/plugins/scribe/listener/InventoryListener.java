/*
 * Handles clicks in the tag and chat-color selection menus, recognising each menu only by its
 * plain-text title. Clicking an item that carries an id in its persistent data stores that id for
 * the player under "tags.<uuid>" or "chatcolors.<uuid>" in the player settings config. The id
 * "none" removes the entry instead. The file is then saved, a confirmation is sent and the menu
 * closes.
 */
package mc.miro.plugins.scribe.listener;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;

public class InventoryListener implements Listener {

    private final ScribePlugin plugin;

    public InventoryListener(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        // Only players have settings to store; clicks by other entities are ignored.
        if (!(event.getWhoClicked() instanceof Player player))
            return;

        // Identify the GUI by its plain-text title
        if (event.getView().title() == null)
            return;
        // Serialising to plain text drops colors and styling, so a menu is matched by its visible
        // words alone. Any other inventory with the same title text is treated as this menu.
        String title = PlainTextComponentSerializer.plainText()
                .serialize(event.getView().title());

        if (title.equals("Select a Tag")) {
            // Cancelling before the item checks stops every click in the menu, empty slots
            // included, from moving items in or out.
            event.setCancelled(true);

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
                return;

            PersistentDataContainer pdc = event.getCurrentItem().getItemMeta()
                    .getPersistentDataContainer();
            // The key is namespaced to this plugin and must match the key written onto the menu
            // items. A click on an item without it is cancelled and the menu stays open.
            NamespacedKey key = new NamespacedKey(plugin, "tag_id");

            if (pdc.has(key, PersistentDataType.STRING)) {
                String tagId = pdc.get(key, PersistentDataType.STRING);

                // The reserved id "none" clears the choice; setting the path to null removes it
                // from the config rather than storing a value.
                if (tagId.equals("none")) {
                    plugin.getConfigManager().getPlayerSettingsConfig().getConfig()
                            .set("tags." + player.getUniqueId(), null);
                    plugin.getMessageManager().sendMessage(player, "tag-cleared");
                } else {
                    plugin.getConfigManager().getPlayerSettingsConfig().getConfig()
                            .set("tags." + player.getUniqueId(), tagId);
                    plugin.getMessageManager().sendMessage(player, "tag-set");
                }
                // Saving after each selection persists the change; the config object already holds
                // the new value before this call.
                plugin.getConfigManager().getPlayerSettingsConfig().save();
                player.closeInventory();
            }
        } else if (title.equals("Select Chat Color")) {
            event.setCancelled(true);

            if (event.getCurrentItem() == null || event.getCurrentItem().getType() == Material.AIR)
                return;

            PersistentDataContainer pdc = event.getCurrentItem().getItemMeta()
                    .getPersistentDataContainer();
            // Same flow as the tag menu, but with the color_id key, the chatcolors path and the
            // chat-color messages.
            NamespacedKey key = new NamespacedKey(plugin, "color_id");

            if (pdc.has(key, PersistentDataType.STRING)) {
                String colorId = pdc.get(key, PersistentDataType.STRING);

                if (colorId.equals("none")) {
                    plugin.getConfigManager().getPlayerSettingsConfig().getConfig()
                            .set("chatcolors." + player.getUniqueId(), null);
                    plugin.getMessageManager().sendMessage(player, "chatcolor-cleared");
                } else {
                    plugin.getConfigManager().getPlayerSettingsConfig().getConfig()
                            .set("chatcolors." + player.getUniqueId(), colorId);
                    plugin.getMessageManager().sendMessage(player, "chatcolor-set-gui");
                }
                plugin.getConfigManager().getPlayerSettingsConfig().save();
                player.closeInventory();
            }
        }
    }
}
