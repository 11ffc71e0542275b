/*
 * Runs a chat message through a fixed chain of checks and returns a ModerationResult that says
 * whether to block, warn, log, replace or allow it. The checks run in this order: runtime mute,
 * cooldown, duplicate, mention spam, links, caps, blocked words. The first check whose action is
 * not "replace" returns at once and skips the rest, while "replace" rewrites the text and passes
 * it on to the next check. Each player's last message time and text live in two UUID-keyed maps
 * that only recordMessage writes and cleanupPlayer clears. The runtime mute and delay are plain
 * fields set from outside.
 */
package mc.miro.plugins.scribe.filter;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mc.miro.plugins.scribe.ScribePlugin;
import mc.miro.plugins.scribe.config.ConfigManager;

import org.bukkit.entity.Player;

public class ModerationManager {

    private final ScribePlugin plugin;
    /**
     * checkMessage only reads these maps. A message that is checked but never passed to
     * recordMessage does not start a cooldown and is not compared as the previous message.
     */
    private final Map<UUID, Long> lastMessageTime = new HashMap<>();
    private final Map<UUID, String> lastMessageContent = new HashMap<>();

    // Regex patterns
    private static final Pattern LINK_PATTERN = Pattern.compile(
            "(?i)\\b(?:https?://)?(?:(?:[a-z0-9-]+\\.)+(?:com|net|org|edu|gov|mil|biz|info|mobi|name|aero|jobs|museum|[a-z]{2}))\\b");
    private static final Pattern IP_PATTERN = Pattern.compile("\\b(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\\b");

    private boolean chatMuted = false;
    /**
     * Runtime delay in seconds set by setChatDelay. Any value above zero overrides the configured
     * cooldown; zero or below falls back to it.
     */
    private int chatDelaySeconds = 0;

    public ModerationManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    public ModerationResult checkMessage(Player player, String message) {
        ConfigManager config = plugin.getConfigManager();
        String currentMessage = message;

        // Check Runtime Mute
        if (chatMuted && !player.hasPermission("scribe.bypass.mutechat")) {
            return ModerationResult.block(ModerationResult.Reason.MUTE, 0);
        }

        // Cooldown Check
        if (!player.hasPermission("scribe.bypass.cooldown")) {
            long currentTime = System.currentTimeMillis();
            // A player with no recorded message gets 0, so the elapsed time is the full current
            // epoch in milliseconds and a first message clears the cooldown.
            long lastTime = lastMessageTime.getOrDefault(player.getUniqueId(), 0L);
            long cooldown = 0;

            if (chatDelaySeconds > 0) {
                cooldown = chatDelaySeconds * 1000L;
            } else if (config.isModCooldownEnabled()) {
                // The configured cooldown may be fractional; 1.5 seconds becomes 1500 ms once the
                // cast truncates.
                cooldown = (long) (config.getModCooldownSeconds() * 1000);
            }

            if (cooldown > 0 && (currentTime - lastTime) < cooldown) {
                // Example: with a 3 s delay and the last message 1200 ms ago, 1200 < 3000, so the
                // check trips and remaining is (3000 - 1200) / 1000 = 1.8 seconds. Only a block
                // result carries this value back.
                double remaining = (cooldown - (currentTime - lastTime)) / 1000.0;
                return buildResult(config.getModCooldownAction(), currentMessage, ModerationResult.Reason.COOLDOWN,
                        remaining);
            }
        }

        // Anti-Duplicate Spam
        if (config.isModAntiDuplicateEnabled() && !player.hasPermission("scribe.bypass.filter")) {
            String lastMsg = lastMessageContent.get(player.getUniqueId());
            // Compares the incoming text, not yet rewritten at this point, with the last recorded
            // message, ignoring case. "Hi" sent after "hi" counts as a duplicate.
            if (lastMsg != null && lastMsg.equalsIgnoreCase(currentMessage)) {
                return buildResult(config.getModAntiDuplicateAction(), currentMessage, ModerationResult.Reason.DUPLICATE,
                        0);
            }
        }

        // Mentions Spam
        if (config.isModMentionsSpamEnabled() && !player.hasPermission("scribe.bypass.mentions")) {
            int mentionCount = countMentions(currentMessage, config.getMentionSymbol());
            // Only a count above the limit triggers the action; a count equal to the maximum is
            // allowed.
            if (mentionCount > config.getMaxMentions()) {
                return buildResult(config.getModMentionsSpamAction(), currentMessage, ModerationResult.Reason.SPAM, 0);
            }
        }

        // Link Filter
        if (config.isModLinksEnabled() && !player.hasPermission("scribe.bypass.links")) {
            Matcher matcher = LINK_PATTERN.matcher(currentMessage);
            Matcher ipMatcher = IP_PATTERN.matcher(currentMessage);

            if (matcher.find() || ipMatcher.find()) {
                String action = config.getModLinksAction();
                // Any action other than replace, warn and log included, ends the chain here.
                // Replace falls through and the rewritten text keeps being checked.
                if (!action.equalsIgnoreCase("replace")) {
                    return buildResult(action, currentMessage, ModerationResult.Reason.LINKS, 0);
                }
                // Replace logic
                currentMessage = currentMessage.replaceAll(LINK_PATTERN.pattern(), "***")
                        .replaceAll(IP_PATTERN.pattern(), "***");
            }
        }

        // Anti-Caps
        if (config.isModAntiCapsEnabled() && !player.hasPermission("scribe.bypass.caps")) {
            if (currentMessage.length() >= config.getModAntiCapsMinLength()) {
                int upperCase = 0;
                for (char c : currentMessage.toCharArray()) {
                    if (Character.isUpperCase(c))
                        upperCase++;
                }
                // The share of uppercase characters over the whole length, spaces and punctuation
                // included, truncated to an int. "HELLO world" has 5 of 11 characters upper, which
                // gives 45. The length gate above counts any "***" left by link masking.
                int percentage = (int) (((double) upperCase / currentMessage.length()) * 100);

                if (percentage >= config.getModAntiCapsPercentage()) {
                    String action = config.getModAntiCapsAction();
                    if (!action.equalsIgnoreCase("replace")) {
                        return buildResult(action, currentMessage, ModerationResult.Reason.CAPS, 0);
                    }
                    // The caps replace action lowercases the entire message.
                    currentMessage = currentMessage.toLowerCase();
                }
            }
        }

        // Word Filter
        if (config.isModFilterEnabled() && !player.hasPermission("scribe.bypass.filter")) {
            String action = config.getModFilterAction();
            boolean hit = false;
            String lowerMsg = currentMessage.toLowerCase();

            for (String word : config.getModBlockedWords()) {
                // A plain substring match that ignores case, so a blocked word also hits inside
                // longer words.
                if (lowerMsg.contains(word.toLowerCase())) {
                    hit = true;
                    if (action.equalsIgnoreCase("replace")) {
                        String stars = "*".repeat(word.length());
                        // Pattern.quote keeps regex characters in the word literal, and (?i)
                        // replaces every casing. The word "bad" turns "BADly" into "***ly".
                        currentMessage = currentMessage.replaceAll("(?i)" + Pattern.quote(word),
                                stars);
                        lowerMsg = currentMessage.toLowerCase(); // Update lower msg for next checks
                    }
                }
            }

            // With a non-replace action the loop only notes a hit, and the text goes into the
            // result unmodified.
            if (hit) {
                if (!action.equalsIgnoreCase("replace")) {
                    return buildResult(action, currentMessage, ModerationResult.Reason.FILTERED, 0);
                }
            }
        }

        // Any rewrite along the chain yields a replace result tagged NONE, so the result does not
        // say which check changed the text.
        if (!currentMessage.equals(message)) {
            return ModerationResult.replace(currentMessage, ModerationResult.Reason.NONE);
        }

        return ModerationResult.allowed(currentMessage);
    }

    private ModerationResult buildResult(String action, String message, ModerationResult.Reason reason,
            double remaining) {
        // Action names match ignoring case. "block" and any unknown name become a block carrying
        // the remaining cooldown; that includes "replace" for checks that do not handle it
        // themselves, such as cooldown or duplicate.
        switch (action.toLowerCase()) {
            case "warn":
                return ModerationResult.warn(message, reason);
            case "block":
                return ModerationResult.block(reason, remaining);
            case "log":
                return ModerationResult.log(message, reason);
            default:
                return ModerationResult.block(reason, remaining);
        }
    }

    private int countMentions(String message, String symbol) {
        int count = 0;
        int index = 0;
        // Counts non-overlapping occurrences by jumping past each match, so with the symbol "@@"
        // the text "@@@" counts once.
        while ((index = message.indexOf(symbol, index)) != -1) {
            count++;
            index += symbol.length();
        }
        return count;
    }

    /**
     * Stores the send time and text that the next checkMessage call uses for the cooldown and
     * duplicate checks.
     */
    public void recordMessage(Player player, String message) {
        UUID uuid = player.getUniqueId();
        lastMessageTime.put(uuid, System.currentTimeMillis());
        lastMessageContent.put(uuid, message);
    }

    // Runtime Controls
    public boolean isChatMuted() {
        return chatMuted;
    }

    public void setChatMuted(boolean muted) {
        this.chatMuted = muted;
    }

    public int getChatDelay() {
        return chatDelaySeconds;
    }

    public void setChatDelay(int seconds) {
        this.chatDelaySeconds = seconds;
    }

    /**
     * Drops a player's cooldown and duplicate state; without this the maps keep an entry for every
     * player who ever chatted.
     */
    public void cleanupPlayer(UUID uuid) {
        lastMessageTime.remove(uuid);
        lastMessageContent.remove(uuid);
    }
}
