// Stand-in for the Paper API (not the real Paper): a world, known by its name.
package org.bukkit;

public interface World {
    String getName();
}
