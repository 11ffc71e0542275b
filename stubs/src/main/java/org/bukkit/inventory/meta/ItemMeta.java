// Stand-in for the Paper API (not the real Paper): an item's name, lore and persistent data.
package org.bukkit.inventory.meta;

import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.persistence.PersistentDataContainer;

public interface ItemMeta {
    boolean hasDisplayName();

    Component displayName();

    void displayName(Component displayName);

    void lore(List<? extends Component> lore);

    PersistentDataContainer getPersistentDataContainer();
}
