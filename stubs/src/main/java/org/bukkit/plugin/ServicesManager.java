// Stand-in for the Paper API (not the real Paper): services that plugins offer each other.
package org.bukkit.plugin;

public interface ServicesManager {
    <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority);

    /** The provider with the highest priority, or null if none. */
    <T> RegisteredServiceProvider<T> getRegistration(Class<T> service);
}
