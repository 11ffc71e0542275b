// Stand-in for the Paper API (not the real Paper): a player's own items.
package org.bukkit.inventory;

public interface PlayerInventory extends Inventory {
    /** An AIR stack when the hand is empty, never null. */
    ItemStack getItemInMainHand();

    void setItemInMainHand(ItemStack item);
}
