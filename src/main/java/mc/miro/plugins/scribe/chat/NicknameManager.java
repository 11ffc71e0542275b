package mc.miro.plugins.scribe.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Keeps nicknames in memory between load() and save(). They are stored in data/nicknames.yml as
 * nicknames.<uuid>, as the raw text the player typed (MiniMessage allowed).
 */
public class NicknameManager {

    private final ScribePlugin plugin;
    private final Map<UUID, String> nicknames = new HashMap<>();

    public NicknameManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    public void load() {
        nicknames.clear();
        ConfigurationSection section = plugin.getConfigManager().getNicknamesConfig().getConfig()
                .getConfigurationSection("nicknames");
        if (section == null) return;
        for (String key : section.getKeys(false)) {
            try {
                nicknames.put(UUID.fromString(key), section.getString(key));
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Skipping nickname with invalid UUID: " + key);
            }
        }
    }

    /**
     * The section is rewritten from memory, so removed nicknames disappear from the file. The file
     * may have been reloaded from disk by /scribe reload in the meantime; memory wins.
     */
    public void save() {
        YamlConfiguration config = plugin.getConfigManager().getNicknamesConfig().getConfig();
        config.set("nicknames", null);
        for (Map.Entry<UUID, String> entry : nicknames.entrySet()) {
            config.set("nicknames." + entry.getKey(), entry.getValue());
        }
        plugin.getConfigManager().getNicknamesConfig().save();
    }

    /**
     * Returns null when the player has no nickname.
     */
    public String getNickname(Player player) {
        return nicknames.get(player.getUniqueId());
    }

    public void setNickname(Player player, String nickname) {
        nicknames.put(player.getUniqueId(), nickname);
    }

    public void removeNickname(Player player) {
        nicknames.remove(player.getUniqueId());
    }
}
