/*
 * Replaces the death broadcast with a configured MiniMessage format, or hides it when death
 * messages are disabled or the format is empty. The game's own death message is bound as a
 * component to the <message> tag, so the configured text wraps it with its formatting intact.
 */
package mc.miro.plugins.scribe.listener;

import java.util.ArrayList;
import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.util.PlaceholderUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;

public class DeathListener implements Listener {

    private final ScribePlugin plugin;

    public DeathListener(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if (!plugin.getConfigManager().isSystemDeathEnabled()) {
            event.deathMessage(null);
            return;
        }

        String format = plugin.getConfigManager().getSystemDeathFormat();
        if (format == null || format.isEmpty()) {
            event.deathMessage(null);
            return;
        }

        // Preprocess format
        format = format.replace("{player}", "<player>")
                .replace("{display_name}", "<display_name>")
                .replace("{world}", "<world>")
                .replace("{message}", "<message>")
                .replace("{death_message}", "<message>");

        // Both {message} and {death_message} map to <message>. When the event carries no death
        // message, a plain "<name> died." component is used instead so the tag still resolves.
        Component originalMessage = event.deathMessage();
        if (originalMessage == null) {
            // Fallback if no message
            originalMessage = Component.text(event.getEntity().getName() + " died.");
        }

        // List.of over the resolver array gives an immutable list, so it is copied into an
        // ArrayList before the message placeholder is appended.
        List<TagResolver> resolvers = new ArrayList<>(
                List.of(
                        PlaceholderUtil.getPlayerResolvers(plugin, event.getEntity())));
        resolvers.add(Placeholder.component("message", originalMessage));

        event.deathMessage(plugin.getMessageManager().parseRaw(format, resolvers.toArray(new TagResolver[0])));
    }
}
