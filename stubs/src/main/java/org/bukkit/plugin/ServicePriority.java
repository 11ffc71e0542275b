// Stand-in for the Paper API (not the real Paper): which of several providers of a service wins.
package org.bukkit.plugin;

public enum ServicePriority {
    Lowest, Low, Normal, High, Highest
}
