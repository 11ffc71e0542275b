// Stand-in for the Paper API (not the real Paper): a player left; the server sends the quit message after.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;

import org.bukkit.entity.Player;

public class PlayerQuitEvent extends PlayerEvent {
    private Component quitMessage;

    public PlayerQuitEvent(Player who, Component quitMessage) {
        super(who);
        this.quitMessage = quitMessage;
    }

    public Component quitMessage() {
        return quitMessage;
    }

    /** Null sends no message. */
    public void quitMessage(Component quitMessage) {
        this.quitMessage = quitMessage;
    }
}
