package mc.miro.plugins.scribe.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import mc.miro.plugins.scribe.ScribePlugin;

/**
 * Appends one line per call to logs/chat.log in the plugin's data folder while logging.enabled is
 * on. Callers check their own log-* switches. The file is opened on first use and flushed after
 * every line.
 */
public class LogManager {

    private final ScribePlugin plugin;
    private BufferedWriter writer;
    // Only the first write failure is reported, so a broken file does not flood the server log.
    private boolean failureReported;

    public LogManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    public void log(String channel, String sender, String message) {
        if (!plugin.getConfigManager().isLoggingEnabled()) return;

        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // {message} is filled last, so placeholders typed in a message stay as typed.
        String line = plugin.getConfigManager().getLogFormat()
                .replace("{time}", time)
                .replace("{channel}", channel)
                .replace("{sender}", sender)
                .replace("{message}", message);

        try {
            if (writer == null) {
                File file = new File(plugin.getDataFolder(), "logs/chat.log");
                file.getParentFile().mkdirs();
                writer = new BufferedWriter(new FileWriter(file, StandardCharsets.UTF_8, true));
            }
            writer.write(line);
            writer.newLine();
            writer.flush();
        } catch (IOException e) {
            if (!failureReported) {
                plugin.getLogger().warning("Could not write chat log: " + e.getMessage());
                failureReported = true;
            }
            // Dropped, so the next line tries to open the file again.
            shutdown();
        }
    }

    public void shutdown() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException ignored) {
        }
        writer = null;
    }
}
