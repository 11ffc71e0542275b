/*
 * Takes over player chat by cancelling each chat event and re-handling it on the main server
 * thread, where the message passes through channel choice, moderation, mention detection,
 * formatting and delivery. handleChat is the pipeline and the private helpers each serve one step
 * of it. findMentionedPlayers and formatMentions share mentionPattern, so the names that are
 * detected are the ones highlighted. Recipients are picked from online players by channel
 * permission, local radius and ignore lists, the console receives every rendered line, and mention
 * sounds reach only mentioned players who were recipients.
 */
package mc.miro.plugins.scribe.chat;

import io.papermc.paper.event.player.AsyncChatEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.ConfigManager;
import mc.miro.plugins.scribe.filter.ModerationManager;
import mc.miro.plugins.scribe.filter.ModerationResult;
import mc.miro.plugins.scribe.message.MessageManager;
import mc.miro.plugins.scribe.util.PlaceholderUtil;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.Placeholder;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

public class ChatListener implements Listener {

    private final ScribePlugin plugin;

    public ChatListener(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * HIGHEST priority with ignoreCancelled lets other listeners act first; a chat event they
     * cancelled never reaches this pipeline.
     */
    @EventHandler(priority = EventPriority.HIGHEST, ignoreCancelled = true)
    public void onChat(AsyncChatEvent event) {
        UUID playerId = event.getPlayer().getUniqueId();
        // The UUID and plain text are captured before cancelling so the scheduled task needs
        // nothing further from the event.
        String rawMessage = PlainTextComponentSerializer.plainText().serialize(event.message());

        // Cancelling stops the server's own broadcast; handleChat sends the formatted line
        // instead.
        event.setCancelled(true);

        if (Bukkit.isPrimaryThread()) {
            Player player = Bukkit.getPlayer(playerId);
            if (player != null && player.isOnline()) {
                handleChat(player, rawMessage);
            }
            return;
        }

        // Off the main thread the work is deferred to a scheduled main-thread task, and the player
        // is looked up again by UUID because they may have logged off in the meantime.
        Bukkit.getScheduler().runTask(plugin, () -> {
            Player currentPlayer = Bukkit.getPlayer(playerId);
            if (currentPlayer != null && currentPlayer.isOnline()) {
                handleChat(currentPlayer, rawMessage);
            }
        });
    }

    private void handleChat(Player player, String rawMessage) {
        ConfigManager config = plugin.getConfigManager();
        MessageManager msg = plugin.getMessageManager();
        ModerationManager mod = plugin.getModerationManager();

        // 1. Determine Channel
        String activeChannel = plugin.getChannelManager().getActiveChannel(player);
        boolean isGlobal = activeChannel.equalsIgnoreCase("global");

        // Intercept global channel prefix
        String globalPrefix = config.getGlobalPrefix();
        // The prefix moves a message into global from any other channel, staff and admin included;
        // with prefix "!", "!hello all" sent in local becomes "hello all" in global.
        if (!isGlobal && globalPrefix != null && !globalPrefix.isEmpty() && rawMessage.startsWith(globalPrefix)) {
            isGlobal = true;
            activeChannel = "global";
            rawMessage = rawMessage.substring(globalPrefix.length()).trim();
        }

        // Check if feature is globally enabled/disabled for this channel in config
        if (isGlobal && !config.isGlobalEnabled()) {
            msg.sendMessage(player, "feature-disabled");
            return;
        }
        // Only the local channel has this switch; staff and admin channels pass regardless.
        if (!isGlobal && activeChannel.equalsIgnoreCase("local") && !config.isLocalEnabled()) {
            msg.sendMessage(player, "feature-disabled");
            return;
        }

        // 2. Apply Anti-Spam Filters
        ModerationResult modResult = mod.checkMessage(player, rawMessage);

        // The modified text is taken before the block check. Block results carry no text, so
        // blocked-message logs show the text as typed.
        if (!modResult.isBlocked()) rawMessage = modResult.getModifiedMessage();

        if (modResult.isBlocked()) {
            // Log if config says so
            if (plugin.getConfigManager().isLogBlocked()) {
                plugin.getLogManager().log("Blocked", player.getName(), rawMessage + " (" + modResult.getReason().name() + ")");
            }

            // Notify player
            switch (modResult.getReason()) {
                // The remaining cooldown is shown to one decimal place, so 3.14 seconds becomes
                // "3.1".
                case COOLDOWN -> msg.sendMessage(player, "chat-cooldown", "time", 
                        String.format("%.1f", modResult.getRemainingCooldown()));
                case DUPLICATE -> msg.sendMessage(player, "chat-duplicate");
                case CAPS -> msg.sendMessage(player, "chat-caps");
                case FILTERED -> msg.sendMessage(player, "chat-filtered");
                case LINKS -> msg.sendMessage(player, "chat-links");
                case SPAM -> msg.sendMessage(player, "chat-spam");
                case MUTE -> msg.sendMessage(player, "chat-muted");
                // Any other reason blocks the message without telling the player.
                default -> {
                }
            }

            return;
        }

        // Non-blocking actions let the message through: "warn" also warns the player and "log"
        // writes it to the server log, and only messages that got this far are recorded with the
        // moderation manager.
        if (modResult.getAction().equals("warn")) {
            msg.sendMessage(player, "chat-warned");
        } else if (modResult.getAction().equals("log")) {
            plugin.getLogger().info("[Scribe Filter] " + player.getName() + " triggered " + modResult.getReason() + ": " + rawMessage);
        }

        // Record message with the moderation manager
        mod.recordMessage(player, rawMessage);

        // 3. Process Mentions
        List<Player> mentionedPlayers = findMentionedPlayers(player, config, rawMessage);
        // [item] and [pos] become tags in step 4, so they need MiniMessage parsing as mentions do
        boolean hasTags = !mentionedPlayers.isEmpty()
                || (player.hasPermission("scribe.variable.item") && rawMessage.contains("[item]"))
                || (player.hasPermission("scribe.variable.pos") && rawMessage.contains("[pos]"));
        if (hasTags && !player.hasPermission("scribe.minimessage")) {
            // Mentions force MiniMessage parsing; keep the player's own text from injecting tags
            rawMessage = MiniMessage.miniMessage().escapeTags(rawMessage);
        }
        // Each mention is replaced by the mention format with {mention} filled in; this runs after
        // escaping, so the format's own tags stay live.
        rawMessage = formatMentions(rawMessage, mentionedPlayers, config);

        // 3.5. Apply Custom Chat Color
        String customColor = plugin.getConfigManager().getPlayerSettingsConfig().getConfig().getString("chatcolors." + player.getUniqueId());
        // "none" means no custom color. Any other value is an '&' color code that colors the
        // message component in step 5, whichever parser buildMessageComponent picks.

        // 4. Apply Custom Variables
        if (player.hasPermission("scribe.variable.item")) {
            // Without the permission the bracketed text stays literal.
            rawMessage = rawMessage.replace("[item]", "<item>");
        }
        if (player.hasPermission("scribe.variable.pos")) {
            rawMessage = rawMessage.replace("[pos]", "<pos>");
        }

        // 5. Parse Message Component
        Component messageComponent = buildMessageComponent(player, rawMessage, hasTags);
        if (customColor != null && !customColor.equals("none")) {
            messageComponent = LegacyComponentSerializer.legacyAmpersand().deserialize(customColor).append(messageComponent);
        }

        // 6. Resolve Format (Channeling & LuckPerms Group)
        String formatString = resolveFormat(player, activeChannel, isGlobal, config);

        // Parse time
        String timeString = new SimpleDateFormat(plugin.getConfigManager().getMainConfig().getConfig().getString("settings.time-format", "HH:mm:ss")).format(new Date());

        // 7. Resolve Placeholder Resolvers
        TagResolver[] playerResolvers = PlaceholderUtil.getPlayerResolvers(plugin, player);
        // The message is inserted as a finished component, so the format string does not parse its
        // text a second time.
        List<TagResolver> finalResolvers = new ArrayList<>(List.of(playerResolvers));
        finalResolvers.add(Placeholder.component("message", messageComponent));
        finalResolvers.add(Placeholder.unparsed("time", timeString));

        // 8. Compile Formatted Component
        Component rendered = render(player, formatString, timeString, finalResolvers);

        // Log Chat
        if (plugin.getConfigManager().isLogChat()) {
            // The log gets the plain text of the parsed message, so formatting that was parsed
            // does not appear in the log line.
            plugin.getLogManager().log(activeChannel, player.getName(), PlainTextComponentSerializer.plainText().serialize(messageComponent));
        }

        // 9. Send to Intended Recipients
        List<Player> recipients = resolveRecipients(player, activeChannel, isGlobal, config);

        for (Player recipient : recipients) {

            recipient.sendMessage(rendered);
        }

        // The console receives every line, staff and admin channel messages included.
        Bukkit.getConsoleSender().sendMessage(rendered);

        // The sender alone counts as one recipient in local chat
        if (!isGlobal && activeChannel.equalsIgnoreCase("local") && recipients.size() <= 1) {
            msg.sendMessage(player, "no-nobody-heard");
        }

        // 10. Send Mention Sounds and Action Bars
        notifyMentions(player, mentionedPlayers, recipients, config);
    }

    private List<Player> findMentionedPlayers(Player sender, ConfigManager config, String rawMessage) {
        List<Player> mentionedPlayers = new ArrayList<>();
        // With mentions off or without scribe.mention nobody is mentioned, so mentions alone never
        // force MiniMessage parsing.
        if (!config.isMentionsEnabled() || !sender.hasPermission("scribe.mention")) {
            return mentionedPlayers;
        }

        String symbol = config.getMentionSymbol();
        String lowerMessage = rawMessage.toLowerCase();

        // Every online player is tested, the sender included, and a nickname is tried only when
        // the real name did not match.
        for (Player target : Bukkit.getOnlinePlayers()) {
            String mentionToken = symbol + target.getName();
            String plainNick = plainNickname(target);
            String nickToken = plainNick != null ? symbol + plainNick : null;
            boolean matched = mentionPattern(mentionToken.toLowerCase()).matcher(lowerMessage).find();
            // A nickname whose plain text is empty, such as one made only of tags, would leave
            // just the symbol; it is skipped so a bare symbol does not count as a mention.
            if (!matched && nickToken != null && !nickToken.equals(symbol)) {
                matched = mentionPattern(nickToken.toLowerCase()).matcher(lowerMessage).find();
            }
            if (matched) {
                mentionedPlayers.add(target);
            }
        }

        return mentionedPlayers;
    }

    private String formatMentions(String rawMessage, List<Player> mentionedPlayers, ConfigManager config) {
        String formatted = rawMessage;
        String symbol = config.getMentionSymbol();
        for (Player target : mentionedPlayers) {
            String mentionToken = symbol + target.getName();
            // The pattern is case-insensitive, so "@steve" is rewritten inside the format using
            // the token's real casing, "@Steve"; quoteReplacement keeps any $ or \ in the format
            // literal.
            formatted = mentionPattern(mentionToken).matcher(formatted).replaceAll(
                    Matcher.quoteReplacement(config.getMentionFormat().replace("{mention}", mentionToken)));
            String plainNick = plainNickname(target);
            if (plainNick != null) {
                String nickToken = symbol + plainNick;
                formatted = mentionPattern(nickToken).matcher(formatted).replaceAll(
                        Matcher.quoteReplacement(config.getMentionFormat().replace("{mention}", nickToken)));
            }
        }
        return formatted;
    }

    /**
     * A case-insensitive token that matches only where no name character follows it, so @Steve is
     * not found in @Stevenson. Finding and formatting mentions both use it, so they agree.
     */
    private static Pattern mentionPattern(String token) {
        // Pattern.quote makes symbol characters such as '.' literal, and punctuation may still
        // follow a name, so "@Steve," matches.
        return Pattern.compile("(?i)" + Pattern.quote(token) + "(?!\\w)");
    }

    private Component buildMessageComponent(Player player, String rawMessage, boolean hasMentionFormatting) {
        // Three tiers: MiniMessage for scribe.minimessage or when mentions or variables need tags,
        // '&' legacy codes for scribe.color, otherwise literal text.
        if (player.hasPermission("scribe.minimessage") || hasMentionFormatting) {
            return plugin.getMessageManager().parseRaw(rawMessage, PlaceholderUtil.getPlayerResolvers(plugin, player));
        } else if (player.hasPermission("scribe.color")) {
            return LegacyComponentSerializer.legacyAmpersand().deserialize(rawMessage);
        }
        return Component.text(rawMessage);
    }

    private String resolveFormat(Player player, String activeChannel, boolean isGlobal, ConfigManager config) {
        String formatString = isGlobal ? config.getFormatGlobal() : config.getFormatLocal();

        // Group priority is walked in config order, and the first group the player belongs to that
        // has a non-empty format wins; with priority [admin, vip] and a player only in vip, the
        // vip format is used.
        if (config.isGroupFormatsEnabled() && plugin.getLuckPermsHook() != null && plugin.getLuckPermsHook().isHooked()) {
            Collection<String> userGroups = plugin.getLuckPermsHook().getGroups(player);
            for (String group : config.getGroupPriority()) {
                if (userGroups.contains(group)) {
                    String groupFormat = config.getGroupFormat(group);
                    if (groupFormat != null && !groupFormat.isEmpty()) {
                        formatString = groupFormat;
                        break;
                    }
                }
            }
        }

        // Staff and admin channels use their own formats, overriding any group format and getting
        // no [G] or [L] tag.
        if (activeChannel.equalsIgnoreCase("staff")) return config.getFormatStaff();
        if (activeChannel.equalsIgnoreCase("admin")) return config.getFormatAdmin();

        return (isGlobal ? "<muted>[G]</muted> " : "<muted>[L]</muted> ") + formatString;
    }

    private Component render(Player player, String formatString, String timeString,
                             List<TagResolver> finalResolvers) {
        // Brace placeholders become MiniMessage tags, then <time> and <player> are swapped for
        // literal text; {player} therefore ends up as the name itself, which depends on the
        // {player} replacement running first.
        String finalFormat = formatString
                .replace("{prefix}", "<prefix>")
                .replace("{display_name}", "<display_name>")
                .replace("{suffix}", "<suffix>")
                .replace("{player}", "<player>")
                .replace("{world}", "<world>")
                .replace("{message}", "<message>")
                .replace("{channel}", "<channel>")
                .replace("{nickname}", "<nickname>")
                .replace("{tag}", "<tag>")
                .replace("<time>", timeString)
                .replace("<player>", player.getName());

        return plugin.getMessageManager().parseRaw(finalFormat, finalResolvers.toArray(new TagResolver[0]));
    }

    private List<Player> resolveRecipients(Player sender, String activeChannel, boolean isGlobal, ConfigManager config) {
        List<Player> recipients = new ArrayList<>();
        for (Player candidate : Bukkit.getOnlinePlayers()) {
            // Being ignored is bypassed when the sender has scribe.admin.
            if (plugin.getIgnoreManager().isIgnoring(candidate, sender) && !sender.hasPermission("scribe.admin")) {
                continue;
            }

            if (activeChannel.equalsIgnoreCase("admin")) {
                if (candidate.hasPermission("scribe.adminchat") || candidate.hasPermission("scribe.admin")) {
                    recipients.add(candidate);
                }
            } else if (activeChannel.equalsIgnoreCase("staff")) {
                if (candidate.hasPermission("scribe.staffchat") || candidate.hasPermission("scribe.staff")) {
                    recipients.add(candidate);
                }
            } else if (isGlobal) {
                recipients.add(candidate);
            } else {
                // Range check applies only when the local radius is positive
                if (config.getLocalRadius() > 0) {
                    if (candidate.getWorld().equals(sender.getWorld())) {
                        // Squared distances avoid a square root; with radius 50, a player 40
                        // blocks away (1600 ≤ 2500) hears the message and one 60 blocks away
                        // (3600) does not, while players in other worlds are skipped before this
                        // check.
                        if (candidate.getLocation().distanceSquared(sender.getLocation()) <= config.getLocalRadius() * config.getLocalRadius()) {
                            recipients.add(candidate);
                        }
                    }
                } else {
                    // A radius of zero or less lets local chat reach every online player in any
                    // world.
                    recipients.add(candidate);
                }
            }
        }
        return recipients;
    }

    private void notifyMentions(Player sender, List<Player> mentionedPlayers, List<Player> recipients, ConfigManager config) {
        for (Player mentioned : mentionedPlayers) {
            // Mentioned players who did not receive the line, being out of range or ignoring the
            // sender, get no sound or action bar.
            if (!recipients.contains(mentioned)) continue;
            if (config.getMentionSound() != null && !config.getMentionSound().isEmpty()) {
                try {
                    // The configured name must match a Sound constant; an unknown name throws, is
                    // ignored, and the action bar below is still sent.
                    mentioned.playSound(mentioned.getLocation(), Sound.valueOf(config.getMentionSound()), 1f, 1f);
                } catch (IllegalArgumentException ignored) {
                }
            }
            if (config.isMentionActionbarEnabled()) {
                // When getMessage returns null no action bar is sent.
                Component actionbar = plugin.getMessageManager().getMessage("mention-actionbar", "player", sender.getName());
                if (actionbar != null) {
                    mentioned.sendActionBar(actionbar);
                }
            }
        }
    }

    /**
     * Nicknames are stored as MiniMessage text and matched by their plain rendering; a parse
     * failure yields null, so only the real name can match.
     */
    private String plainNickname(Player player) {
        if (plugin.getNicknameManager() == null) {
            return null;
        }
        String nickname = plugin.getNicknameManager().getNickname(player);
        if (nickname == null) {
            return null;
        }
        try {
            return PlainTextComponentSerializer.plainText().serialize(MiniMessage.miniMessage().deserialize(nickname));
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
