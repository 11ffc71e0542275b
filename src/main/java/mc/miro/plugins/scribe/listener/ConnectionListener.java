/*
 * Rewrites or hides join and quit broadcasts using configured MiniMessage formats. When a player
 * leaves, it also clears that player's state in the channel, moderation and private-message
 * managers. Both handlers follow the same steps: a disabled switch or an empty format sets the
 * message to null, which suppresses it. Otherwise the brace placeholders become tags, which are
 * parsed with the player's resolvers.
 */
package mc.miro.plugins.scribe.listener;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.util.PlaceholderUtil;

import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class ConnectionListener implements Listener {

    private final ScribePlugin plugin;

    public ConnectionListener(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        if (!plugin.getConfigManager().isSystemJoinEnabled()) {
            event.joinMessage(null);
            return;
        }

        String format = plugin.getConfigManager().getSystemJoinFormat();
        // hasPlayedBefore is false only on a first join. The first-join format replaces the normal
        // one only then and only when it is enabled, and an empty first-join format hides the
        // message.
        if (!event.getPlayer().hasPlayedBefore() && plugin.getConfigManager().isSystemFirstJoinEnabled()) {
            format = plugin.getConfigManager().getSystemFirstJoinFormat();
        }

        if (format == null || format.isEmpty()) {
            event.joinMessage(null);
            return;
        }

        // Preprocess format
        format = format.replace("{player}", "<player>")
                .replace("{display_name}", "<display_name>")
                .replace("{world}", "<world>");

        // The brace placeholders were turned into MiniMessage tags so parseRaw can fill them from
        // these resolvers. A format like "{player} joined" is parsed as "<player> joined".
        TagResolver[] resolvers = PlaceholderUtil.getPlayerResolvers(plugin,
                event.getPlayer());

        event.joinMessage(plugin.getMessageManager().parseRaw(format, resolvers));
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        // Cleanup
        plugin.getChannelManager().clear(event.getPlayer());
        // Cleanup runs before the quit-message switch, so player state is dropped even when quit
        // messages are disabled or empty.
        plugin.getModerationManager().cleanupPlayer(event.getPlayer().getUniqueId());
        plugin.getPrivateMessageManager().cleanupPlayer(event.getPlayer().getUniqueId());

        if (!plugin.getConfigManager().isSystemQuitEnabled()) {
            event.quitMessage(null);
            return;
        }

        String format = plugin.getConfigManager().getSystemQuitFormat();
        if (format == null || format.isEmpty()) {
            event.quitMessage(null);
            return;
        }

        // Preprocess format
        format = format.replace("{player}", "<player>")
                .replace("{display_name}", "<display_name>")
                .replace("{world}", "<world>");

        TagResolver[] resolvers = PlaceholderUtil.getPlayerResolvers(plugin,
                event.getPlayer());

        event.quitMessage(plugin.getMessageManager().parseRaw(format, resolvers));
    }
}
