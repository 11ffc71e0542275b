// Stand-in for PlaceholderAPI (not the real PlaceholderAPI): knows only a few player placeholders.
package me.clip.placeholderapi;

import org.bukkit.entity.Player;

public final class PlaceholderAPI {

    private PlaceholderAPI() {
    }

    /**
     * Replaces %player_name%, %player_world% and %player_uuid% from the player. Any other
     * placeholder stays as it is, as PlaceholderAPI leaves placeholders it does not know.
     */
    public static String setPlaceholders(Player player, String text) {
        return text
                .replace("%player_name%", player.getName())
                .replace("%player_world%", player.getWorld().getName())
                .replace("%player_uuid%", player.getUniqueId().toString());
    }
}
