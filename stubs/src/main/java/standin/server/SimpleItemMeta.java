// Stand-in for the Paper API (not the real Paper): item meta kept in fields and a SimpleDataContainer.
package standin.server;

import java.util.ArrayList;
import java.util.List;

import net.kyori.adventure.text.Component;

import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

import standin.persistence.SimpleDataContainer;

public class SimpleItemMeta implements ItemMeta {
    private Component displayName;
    private List<Component> lore = List.of();
    private final SimpleDataContainer data = new SimpleDataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public void lore(List<? extends Component> lore) {
        this.lore = lore == null ? List.of() : new ArrayList<>(lore);
    }

    @Override
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }
}
