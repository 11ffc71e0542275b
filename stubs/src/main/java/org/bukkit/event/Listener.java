// Stand-in for the Paper API (not the real Paper): marks a class holding @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
