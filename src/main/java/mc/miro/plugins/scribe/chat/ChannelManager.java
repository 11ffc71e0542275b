/*
 * Remembers which chat channel each player chose, keyed by UUID, and falls back to the configured
 * default channel for anyone without a stored choice.
 */
package mc.miro.plugins.scribe.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.entity.Player;

public class ChannelManager {

    private final ScribePlugin plugin;
    
    // Tracking active channel per player
    private final Map<UUID, String> activeChannels = new HashMap<>();

    public ChannelManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    public String getActiveChannel(Player player) {
        // The default is read on every call, so after a config reload it applies to all players
        // with no stored choice.
        return activeChannels.getOrDefault(player.getUniqueId(), plugin.getConfigManager().getDefaultChannel());
    }

    public void setActiveChannel(Player player, String channelName) {
        // Stored lower-cased while the default is returned as configured, which is why channel
        // names are compared with equalsIgnoreCase.
        activeChannels.put(player.getUniqueId(), channelName.toLowerCase());
    }

    public void clear(Player player) {
        activeChannels.remove(player.getUniqueId());
    }
}
