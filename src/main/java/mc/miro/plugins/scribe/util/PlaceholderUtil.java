/*
 * Builds the MiniMessage tag resolvers that stand for one player's details in chat formats.
 * getPlayerResolvers collects name, world, LuckPerms prefix and suffix, channel, nickname, server,
 * chosen tag, optional PlaceholderAPI lookups and permission-gated item and position tags into an
 * array. Text coming from hooks, config or PlaceholderAPI goes through parseLegacyOrMiniMessage,
 * which turns either legacy colour codes or MiniMessage markup into a component.
 */
package mc.miro.plugins.scribe.util;

import java.util.ArrayList;
import java.util.List;

import mc.miro.plugins.scribe.ScribePlugin;

import me.clip.placeholderapi.PlaceholderAPI;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.Tag;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class PlaceholderUtil {

    public static TagResolver[] getPlayerResolvers(ScribePlugin plugin, Player player) {
        List<TagResolver> resolvers = new ArrayList<>();

        // Basic placeholders
        resolvers.add(Placeholder.unparsed("player", player.getName()));
        resolvers.add(Placeholder.component("display_name", player.displayName()));
        resolvers.add(Placeholder.unparsed("world", player.getWorld().getName()));
        
        // LuckPerms
        String prefix = "";
        String suffix = "";
        // Both the config switch and a live hook are needed; otherwise prefix and suffix stay
        // empty, and the parser turns empty text into an empty component, so the tags still
        // resolve to nothing.
        if (plugin.getConfigManager().isUseLuckPerms() && plugin.getLuckPermsHook().isHooked()) {
            prefix = plugin.getLuckPermsHook().getPrefix(player);
            suffix = plugin.getLuckPermsHook().getSuffix(player);
        }
        resolvers.add(Placeholder.component("prefix", parseLegacyOrMiniMessage(prefix)));
        resolvers.add(Placeholder.component("suffix", parseLegacyOrMiniMessage(suffix)));
        resolvers.add(Placeholder.component("luckperms_prefix", parseLegacyOrMiniMessage(prefix)));
        resolvers.add(Placeholder.component("luckperms_suffix", parseLegacyOrMiniMessage(suffix)));

        // Channels
        String channel = plugin.getChannelManager() != null ? plugin.getChannelManager().getActiveChannel(player) : "local";
        resolvers.add(Placeholder.unparsed("channel", channel));

        // Nicknames
        String nickname = plugin.getNicknameManager() != null ? plugin.getNicknameManager().getNickname(player) : null;
        // With no nickname, the nickname tag falls back to the plain account name, so formats
        // using it still show something.
        if (nickname != null) {
            Component nickComp = parseLegacyOrMiniMessage(nickname);
            resolvers.add(Placeholder.component("nickname", nickComp));
            // Override display_name if they have a nickname
            resolvers.add(Placeholder.component("display_name", nickComp));
        } else {
            resolvers.add(Placeholder.unparsed("nickname", player.getName()));
        }

        // Server Name
        resolvers.add(Placeholder.unparsed("server", Bukkit.getServer().getName()));

        // Tags
        String tagId = plugin.getConfigManager().getPlayerSettingsConfig().getConfig().getString("tags." + player.getUniqueId());
        String tagFormat = "";
        if (tagId != null && !tagId.equals("none")) {
            // The id then selects the format under the tags config, defaulting to empty when that
            // entry has no format.
            tagFormat = plugin.getConfigManager().getTagsConfig().getConfig().getString("tags." + tagId + ".format", "");
        }
        resolvers.add(Placeholder.component("tag", parseLegacyOrMiniMessage(tagFormat)));

        // PlaceholderAPI integration via arguments: <papi:key>
        if (plugin.getConfigManager().isUsePlaceholderApi() && Bukkit.getPluginManager().isPluginEnabled("PlaceholderAPI")) {
            resolvers.add(TagResolver.resolver("papi", (argumentQueue, context) -> {
                // A bare papi tag without an argument makes popOr fail with this message instead
                // of returning a value.
                String key = argumentQueue.popOr("The papi tag requires an argument").value();
                // Format key into PAPI placeholder - %<key>%
                String fullKey = "%" + key + "%";
                String parsed = PlaceholderAPI.setPlaceholders(player, fullKey);
                // PAPI output may use legacy or MiniMessage formatting
                return Tag.inserting(parseLegacyOrMiniMessage(parsed));
            }));
        }

        // Advanced tags
        if (player.hasPermission("scribe.variable.item")) {
            ItemStack inHand = player.getInventory().getItemInMainHand();
            Component itemComp;
            if (inHand.getType() != Material.AIR) {
                // The count suffix appears only for stacks above one; a stack of 16 gives " x16",
                // so the text reads "[name x16]", while a single item gives "[name]".
                String amount = inHand.getAmount() > 1 ? " x" + inHand.getAmount() : "";
                Component itemName;
                var meta = inHand.getItemMeta();
                // A custom display name wins; otherwise a translatable key lets each client show
                // the name in its own language.
                if (meta != null && meta.hasDisplayName()) {
                    itemName = meta.displayName();
                } else {
                    itemName = Component.translatable(inHand.translationKey());
                }
                // The hover event lets viewers inspect the held item.
                itemComp = Component.text("[").append(itemName).append(Component.text(amount + "]")).hoverEvent(inHand.asHoverEvent());
            } else {
                itemComp = Component.text("[Air]");
            }
            resolvers.add(Placeholder.component("item", itemComp));
        }

        if (player.hasPermission("scribe.variable.pos")) {
            // Block coordinates are whole numbers, giving for example "[X: 12, Y: 64, Z: -30]".
            String pos = String.format("[X: %d, Y: %d, Z: %d]",
                player.getLocation().getBlockX(),
                player.getLocation().getBlockY(),
                player.getLocation().getBlockZ());
            resolvers.add(Placeholder.unparsed("pos", pos));
        }

        return resolvers.toArray(new TagResolver[0]);
    }

    private static Component parseLegacyOrMiniMessage(String input) {
        // Null and empty input both become an empty component rather than text.
        if (input == null || input.isEmpty()) return Component.empty();
        
        // If it looks like legacy formatting, use LegacyComponentSerializer
        if (input.contains("&") || input.contains("§")) {
            // Section signs are rewritten to ampersands so one ampersand serializer handles both
            // legacy styles.
            return LegacyComponentSerializer.legacyAmpersand().deserialize(input.replace("§", "&"));
        }
        
        // Otherwise use MiniMessage
        try {
            return MiniMessage.miniMessage().deserialize(input);
        } catch (RuntimeException e) {
            // Fallback if it fails to parse MiniMessage (e.g. invalid tags)
            return Component.text(input);
        }
    }
}
