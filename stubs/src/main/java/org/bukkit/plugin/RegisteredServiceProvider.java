// Stand-in for the Paper API (not the real Paper): a provider registered for a service.
package org.bukkit.plugin;

public class RegisteredServiceProvider<T> {
    private final T provider;
    private final Plugin plugin;
    private final ServicePriority priority;

    public RegisteredServiceProvider(T provider, Plugin plugin, ServicePriority priority) {
        this.provider = provider;
        this.plugin = plugin;
        this.priority = priority;
    }

    public T getProvider() {
        return provider;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public ServicePriority getPriority() {
        return priority;
    }
}
