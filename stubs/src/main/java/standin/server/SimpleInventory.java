// Stand-in for the Paper API (not the real Paper): an inventory of numbered slots, a menu or a player's own.
package standin.server;

import net.kyori.adventure.text.Component;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;

public class SimpleInventory implements Inventory {
    private final ItemStack[] items;
    private final Component title;

    public SimpleInventory(int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Inventory size must be a multiple of 9 from 9 to 54, not " + size);
        }
        this.items = new ItemStack[size];
        this.title = title;
    }

    private SimpleInventory() {
        this.items = new ItemStack[41];
        this.title = null;
    }

    public Component title() {
        return title;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public ItemStack getItem(int index) {
        return items[index];
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.getType() == Material.AIR ? null : item;
    }

    /** A player's items; the main hand is slot 0, the selected hotbar slot. */
    static final class OfPlayer extends SimpleInventory implements PlayerInventory {
        @Override
        public ItemStack getItemInMainHand() {
            ItemStack item = getItem(0);
            return item == null ? new ItemStack(Material.AIR) : item;
        }

        @Override
        public void setItemInMainHand(ItemStack item) {
            setItem(0, item);
        }
    }
}
