// Stand-in for the Paper API (not the real Paper): a player died; the server sends the death message after.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerDeathEvent extends Event {
    private final Player player;
    private Component deathMessage;

    public PlayerDeathEvent(Player player, Component deathMessage) {
        this.player = player;
        this.deathMessage = deathMessage;
    }

    public Player getEntity() {
        return player;
    }

    public Component deathMessage() {
        return deathMessage;
    }

    /** Null sends no message. */
    public void deathMessage(Component deathMessage) {
        this.deathMessage = deathMessage;
    }
}
