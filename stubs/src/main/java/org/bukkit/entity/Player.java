// Stand-in for the Paper API (not the real Paper): a player; sendActionBar comes from Audience.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;

import org.bukkit.Location;
import org.bukkit.Sound;

public interface Player extends HumanEntity {
    Component displayName();

    boolean isOnline();

    boolean hasPlayedBefore();

    void playSound(Location location, Sound sound, float volume, float pitch);
}
