// Stand-in for the Paper API (not the real Paper): a player joined; the server sends the join message after.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerJoinEvent extends PlayerEvent {
    private Component joinMessage;

    public PlayerJoinEvent(Player playerJoined, Component joinMessage) {
        super(playerJoined);
        this.joinMessage = joinMessage;
    }

    public Component joinMessage() {
        return joinMessage;
    }

    /** Null sends no message. */
    public void joinMessage(Component joinMessage) {
        this.joinMessage = joinMessage;
    }
}
