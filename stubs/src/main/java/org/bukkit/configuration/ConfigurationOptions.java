// Stand-in for the Bukkit API (not the real Bukkit): options of a configuration.
package org.bukkit.configuration;

public class ConfigurationOptions {
    private boolean copyDefaults;

    /** True makes save write the default keys the configuration lacks. */
    public boolean copyDefaults() {
        return copyDefaults;
    }

    public ConfigurationOptions copyDefaults(boolean value) {
        copyDefaults = value;
        return this;
    }
}
