package mc.miro.plugins.scribe.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.configuration.file.YamlConfiguration;

/**
 * One YAML file in the plugin's data folder. A load that fails keeps the last good values.
 */
public class YamlConfig {

    private final ScribePlugin plugin;
    private final String fileName;
    private final File file;
    private YamlConfiguration config = new YamlConfiguration();
    private boolean lastReloadSuccessful;

    public YamlConfig(ScribePlugin plugin, String fileName) {
        this.plugin = plugin;
        this.fileName = fileName;
        this.file = new File(plugin.getDataFolder(), fileName);
        reload();
    }

    /**
     * Returns the configuration of the last successful load; a reload may replace it, so callers
     * fetch it again rather than keep it.
     */
    public YamlConfiguration getConfig() {
        return config;
    }

    /**
     * A missing file is first written from the bundled resource of the same name, or created
     * empty when there is none.
     */
    public void reload() {
        try {
            if (!file.exists()) create();
            YamlConfiguration loaded = new YamlConfiguration();
            loaded.load(file);
            config = loaded;
            lastReloadSuccessful = true;
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load " + fileName + ", keeping the last loaded values: " + e.getMessage());
            lastReloadSuccessful = false;
        }
    }

    private void create() throws IOException {
        try (InputStream resource = plugin.getResource(fileName)) {
            if (resource != null) {
                plugin.saveResource(fileName, false);
                return;
            }
        }
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    public boolean wasLastReloadSuccessful() {
        return lastReloadSuccessful;
    }

    public void save() {
        try {
            config.save(file);
        } catch (IOException e) {
            plugin.getLogger().severe("Could not save " + fileName + ": " + e.getMessage());
        }
    }
}
