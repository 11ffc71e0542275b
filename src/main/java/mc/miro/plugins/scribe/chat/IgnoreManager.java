package mc.miro.plugins.scribe.chat;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.YamlConfig;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;

/**
 * Keeps who ignores whom, in memory from load() to save(). player-settings.yml stores it as
 * ignores.<ignorer uuid>.<ignored uuid>: <name>, so names can be listed and removed while the
 * ignored player is offline.
 */
public class IgnoreManager {

    private final ScribePlugin plugin;
    // Ignorer to the ignored players and their names at the time they were ignored.
    private final Map<UUID, Map<UUID, String>> ignores = new HashMap<>();

    public IgnoreManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        ignores.clear();
        ConfigurationSection section = plugin.getConfigManager().getPlayerSettingsConfig().getConfig().getConfigurationSection("ignores");
        if (section == null) return;
        for (String ignorer : section.getKeys(false)) {
            ConfigurationSection ignored = section.getConfigurationSection(ignorer);
            if (ignored == null) continue;
            for (String id : ignored.getKeys(false)) {
                try {
                    ignores.computeIfAbsent(UUID.fromString(ignorer), k -> new LinkedHashMap<>())
                            .put(UUID.fromString(id), ignored.getString(id, id));
                } catch (IllegalArgumentException e) {
                    plugin.getLogger().warning("Skipping invalid ignore entry ignores." + ignorer + "." + id);
                }
            }
        }
    }

    /**
     * Replaces only the ignores section, so other player settings stay, and a reload of the file
     * since load() loses nothing.
     */
    public void save() {
        YamlConfig file = plugin.getConfigManager().getPlayerSettingsConfig();
        file.getConfig().set("ignores", null);
        ignores.forEach((ignorer, ignored) -> ignored.forEach((id, name) ->
                file.getConfig().set("ignores." + ignorer + "." + id, name)));
        file.save();
    }

    public boolean isIgnoring(Player ignorer, Player sender) {
        Map<UUID, String> ignored = ignores.get(ignorer.getUniqueId());
        return ignored != null && ignored.containsKey(sender.getUniqueId());
    }

    /**
     * Returns false if the target was ignored already.
     */
    public boolean ignore(Player ignorer, Player target) {
        return ignores.computeIfAbsent(ignorer.getUniqueId(), k -> new LinkedHashMap<>())
                .putIfAbsent(target.getUniqueId(), target.getName()) == null;
    }

    /**
     * Matches the stored name, ignoring case. Returns false if no ignored player has that name.
     */
    public boolean unignore(Player ignorer, String name) {
        Map<UUID, String> ignored = ignores.get(ignorer.getUniqueId());
        return ignored != null && ignored.values().removeIf(name::equalsIgnoreCase);
    }

    public Collection<String> getIgnoredNames(Player ignorer) {
        return ignores.getOrDefault(ignorer.getUniqueId(), Map.of()).values();
    }
}
