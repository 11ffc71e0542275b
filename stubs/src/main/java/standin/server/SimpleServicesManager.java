// Stand-in for the Paper API (not the real Paper): service providers by service class and priority.
package standin.server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;

public class SimpleServicesManager implements ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new HashMap<>();

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> list = providers.computeIfAbsent(service, key -> new ArrayList<>());
        list.add(new RegisteredServiceProvider<>(provider, plugin, priority));
        list.sort(Comparator.comparing((RegisteredServiceProvider<?> registered) -> registered.getPriority()).reversed());
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> list = providers.getOrDefault(service, List.of());
        return list.isEmpty() ? null : (RegisteredServiceProvider<T>) list.get(0);
    }

    /** Drops the plugin's providers, as Bukkit does when it disables a plugin. */
    void unregisterAll(Plugin plugin) {
        providers.values().forEach(list -> list.removeIf(registered -> registered.getPlugin() == plugin));
    }
}
