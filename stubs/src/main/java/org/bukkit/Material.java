// Stand-in for the Bukkit API (not the real Bukkit): the item and block types the plugin names.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, BARRIER, NAME_TAG, PAPER, BOOK, DIAMOND, DIAMOND_SWORD, STONE, GOLD_INGOT, EMERALD,
    WHITE_WOOL, ORANGE_WOOL, MAGENTA_WOOL, LIGHT_BLUE_WOOL, YELLOW_WOOL, LIME_WOOL, PINK_WOOL,
    GRAY_WOOL, LIGHT_GRAY_WOOL, CYAN_WOOL, PURPLE_WOOL, BLUE_WOOL, BROWN_WOOL, GREEN_WOOL,
    RED_WOOL, BLACK_WOOL;

    /** Case-insensitive, with or without `minecraft:`, spaces as underscores; null when unknown. */
    public static Material matchMaterial(String name) {
        if (name == null) return null;
        String filtered = name.trim();
        if (filtered.regionMatches(true, 0, "minecraft:", 0, 10)) filtered = filtered.substring(10);
        filtered = filtered.toUpperCase(Locale.ROOT).replaceAll("\\s+", "_");
        for (Material material : values()) {
            if (material.name().equals(filtered)) return material;
        }
        return null;
    }

    /** The client's translation key, e.g. `item.minecraft.diamond_sword` or `block.minecraft.stone`. */
    public String translationKey() {
        boolean block = this == AIR || this == BARRIER || this == STONE || name().endsWith("_WOOL");
        return (block ? "block" : "item") + ".minecraft." + name().toLowerCase(Locale.ROOT);
    }
}
