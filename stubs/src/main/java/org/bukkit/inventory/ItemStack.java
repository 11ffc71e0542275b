// Stand-in for the Paper API (not the real Paper): a stack of items with its meta.
package org.bukkit.inventory;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.kyori.adventure.key.Key;
import net.kyori.adventure.text.event.HoverEvent;
import net.kyori.adventure.text.event.HoverEventSource;

import org.bukkit.Material;
import org.bukkit.inventory.meta.ItemMeta;

import standin.server.SimpleItemMeta;

public class ItemStack implements HoverEventSource<HoverEvent.ShowItem> {
    private final Material type;
    private final int amount;
    private ItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    /**
     * Null for AIR. A stack without meta gives a new one that counts only after setItemMeta; unlike
     * Bukkit, a stack's meta once set is handed out itself, not as a copy.
     */
    public ItemMeta getItemMeta() {
        if (type == Material.AIR) return null;
        return meta != null ? meta : new SimpleItemMeta();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        this.meta = itemMeta;
        return true;
    }

    /** For example item.minecraft.diamond_sword. */
    public String translationKey() {
        return type.translationKey();
    }

    @Override
    public HoverEvent<HoverEvent.ShowItem> asHoverEvent(UnaryOperator<HoverEvent.ShowItem> op) {
        return HoverEvent.showItem(op.apply(HoverEvent.ShowItem.showItem(Key.key(type.name().toLowerCase(Locale.ROOT)), amount)));
    }
}
