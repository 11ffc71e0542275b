/*
 * Broadcasts the configured announcement messages in rotation on a repeating server-thread timer,
 * to every online player without the mute-announcements permission. The constructor starts the
 * timer, stop cancels it by its stored id, and reload restarts it from the first message with
 * settings read again.
 */
package mc.miro.plugins.scribe.chat;

import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.Bukkit;

public class AnnouncementManager {

    private final ScribePlugin plugin;
    /**
     * -1 means no timer is scheduled; stop checks it so it only cancels a real task.
     */
    private int taskId = -1;
    private int currentIndex = 0;

    public AnnouncementManager(ScribePlugin plugin) {
        this.plugin = plugin;
        start();
    }

    public void start() {
        if (!plugin.getConfigManager().isAnnouncementsEnabled()) {
            return;
        }

        List<String> messages = plugin.getConfigManager().getAnnouncementsMessages();
        if (messages == null || messages.isEmpty()) {
            return;
        }

        // The configured seconds are clamped to at least 10 and converted at 20 ticks per second,
        // so 5 gives 200 ticks and 30 gives 600.
        int intervalTicks = Math.max(10, plugin.getConfigManager().getAnnouncementsInterval()) * 20;

        // The first broadcast comes after one interval, then one every interval.
        taskId = plugin.getServer().getScheduler().runTaskTimer(plugin, () -> {
            if (messages.isEmpty()) return;

            String prefix = plugin.getConfigManager().getAnnouncementsPrefix();
            // The list is the one read when start ran; reload calls start again to read it anew.
            String msg = messages.get(currentIndex);

            Bukkit.getOnlinePlayers().forEach(p -> {
                if (!p.hasPermission("scribe.mute-announcements")) {
                    plugin.getMessageManager().sendRawMessage(p, prefix + msg);
                }
            });

            // The index wraps after the last message, so three messages play in the order 0, 1, 2,
            // 0.
            currentIndex++;
            if (currentIndex >= messages.size()) {
                currentIndex = 0;
            }
        }, intervalTicks, intervalTicks).getTaskId();
    }

    public void stop() {
        if (taskId != -1) {
            plugin.getServer().getScheduler().cancelTask(taskId);
            taskId = -1;
        }
    }

    public void reload() {
        stop();
        currentIndex = 0;
        start();
    }
}
