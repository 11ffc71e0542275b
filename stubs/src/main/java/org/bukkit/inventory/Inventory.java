// Stand-in for the Paper API (not the real Paper): numbered slots holding items.
package org.bukkit.inventory;

public interface Inventory {
    int getSize();

    /** Null for an empty slot. */
    ItemStack getItem(int index);

    void setItem(int index, ItemStack item);
}
