// Stand-in for the Bukkit API (not the real Bukkit): the sounds the plugin plays.
package org.bukkit;

public enum Sound {
    ENTITY_EXPERIENCE_ORB_PICKUP, BLOCK_NOTE_BLOCK_PLING, UI_BUTTON_CLICK, ENTITY_PLAYER_LEVELUP
}
