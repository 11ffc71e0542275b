/*
 * Loads six YAML files through YamlConfig and exposes typed getters that read the main and formats
 * files with hard-coded defaults. The first load constructs each YamlConfig; later calls reload
 * the same objects in place. load reports whether every file loaded, then checks selected
 * main-config values. Invalid ones are logged and replaced in the loaded configuration, so getters
 * afterwards return the defaults. The getters dereference the fields without null checks, so load
 * must run before any of them.
 */
package mc.miro.plugins.scribe.config;

import java.util.List;
import java.util.Set;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.configuration.file.YamlConfiguration;

public class ConfigManager {

    private final ScribePlugin plugin;
    /**
     * Codes accepted for settings.language; matching is case-sensitive, so "EN" is replaced by
     * "en".
     */
    private static final Set<String> SUPPORTED_LANGUAGES =
            Set.of("en", "pl", "es", "de", "fr", "ru", "zh", "ja");
    /**
     * Allowed moderation actions, compared against the lowercased config value.
     */
    private static final Set<String> MODERATION_ACTIONS =
            Set.of("block", "warn", "log", "replace");

    /**
     * All six fields stay null until load first runs.
     */
    private YamlConfig mainConfig;
    private YamlConfig formatsConfig;
    private YamlConfig commandsConfig;
    private YamlConfig nicknamesConfig;
    private YamlConfig tagsConfig;
    private YamlConfig playerSettingsConfig;

    public ConfigManager(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Uses non-short-circuit &=, so a failing file does not stop the later files from loading. The
     * result is true only if all six report a successful last reload. Validation runs even when
     * some load failed.
     */
    public boolean load() {
        boolean ok = true;
        mainConfig = loadOrReload(mainConfig, "config.yml");
        ok &= mainConfig != null && mainConfig.wasLastReloadSuccessful();
        formatsConfig = loadOrReload(formatsConfig, "formats.yml");
        ok &= formatsConfig != null && formatsConfig.wasLastReloadSuccessful();
        commandsConfig = loadOrReload(commandsConfig, "commands.yml");
        ok &= commandsConfig != null && commandsConfig.wasLastReloadSuccessful();
        nicknamesConfig = loadOrReload(nicknamesConfig, "data/nicknames.yml");
        ok &= nicknamesConfig != null && nicknamesConfig.wasLastReloadSuccessful();
        tagsConfig = loadOrReload(tagsConfig, "data/tags.yml");
        ok &= tagsConfig != null && tagsConfig.wasLastReloadSuccessful();
        playerSettingsConfig = loadOrReload(playerSettingsConfig, "data/player-settings.yml");
        ok &= playerSettingsConfig != null && playerSettingsConfig.wasLastReloadSuccessful();
        // Runs after loading so the corrected values are in place before any getter reads them.
        validateMainConfig();
        return ok;
    }

    /**
     * Reloading in place keeps the same object, so references already returned by the getters see
     * the new contents.
     */
    private YamlConfig loadOrReload(YamlConfig current, String fileName) {
        if (current == null) return new YamlConfig(plugin, fileName);
        current.reload();
        return current;
    }

    public YamlConfig getMainConfig() { return mainConfig; }
    public YamlConfig getFormatsConfig() { return formatsConfig; }
    public YamlConfig getCommandsConfig() { return commandsConfig; }
    public YamlConfig getNicknamesConfig() { return nicknamesConfig; }
    public YamlConfig getTagsConfig() { return tagsConfig; }
    public YamlConfig getPlayerSettingsConfig() { return playerSettingsConfig; }

    // Helper methods to easily read common settings
    public String getDefaultChannel() {
        // Default channel name falls back to "local" when the key is absent.
        return mainConfig.getConfig().getString("channels.default-channel", "local");
    }

    public boolean isGlobalEnabled() {
        return mainConfig.getConfig().getBoolean("channels.global.enabled", true);
    }

    public String getGlobalPrefix() {
        return mainConfig.getConfig().getString("channels.global.prefix", "!");
    }

    public boolean isLocalEnabled() {
        return mainConfig.getConfig().getBoolean("channels.local.enabled", true);
    }

    public int getLocalRadius() {
        // Validated on load as a positive integer, so after load this is at least 1.
        return mainConfig.getConfig().getInt("channels.local.radius", 100);
    }

    public String getFormatGlobal() {
        // Fallback template used when formats.yml lacks the key; it embeds angle-bracket
        // placeholders such as <time>, <player>, <display_name> and <message>.
        return formatsConfig.getConfig().getString("channels.global", "<hover:show_text:'<secondary>Sent at: <primary><time></primary></secondary>'><prefix><click:suggest_command:'/msg <player> '><white><display_name></white></click><suffix> <muted>»</muted> <white><message></white></hover>");
    }

    public String getFormatLocal() {
        return formatsConfig.getConfig().getString("channels.local", "<hover:show_text:'<secondary>Sent at: <primary><time></primary></secondary>'><prefix><click:suggest_command:'/msg <player> '><white><display_name></white></click><suffix> <muted>»</muted> <secondary><message></secondary></hover>");
    }

    public String getFormatStaff() {
        // Unlike the global and local defaults, the staff and admin defaults contain no <suffix>
        // placeholder.
        return formatsConfig.getConfig().getString("channels.staff", "<hover:show_text:'<secondary>Sent at: <primary><time></primary></secondary>'><error>[Staff]</error> <prefix><click:suggest_command:'/msg <player> '><white><display_name></white></click> <muted>»</muted> <white><message></white></hover>");
    }

    public String getFormatAdmin() {
        return formatsConfig.getConfig().getString("channels.admin", "<hover:show_text:'<secondary>Sent at: <primary><time></primary></secondary>'><error>[Admin]</error> <prefix><click:suggest_command:'/msg <player> '><white><display_name></white></click> <muted>»</muted> <white><message></white></hover>");
    }
    
    // Group Formats
    public boolean isGroupFormatsEnabled() {
        return formatsConfig.getConfig().getBoolean("groups.enabled", false);
    }
    
    public List<String> getGroupPriority() {
        // Bukkit's getStringList returns an empty list when the path is missing.
        return formatsConfig.getConfig().getStringList("groups.priority");
    }
    
    public String getGroupFormat(String groupName) {
        // No default is given, so a group without an entry yields null.
        return formatsConfig.getConfig().getString("groups.formats." + groupName);
    }

    // System Messages
    public boolean isSystemJoinEnabled() {
        return formatsConfig.getConfig().getBoolean("system.join.enabled", true);
    }
    
    public String getSystemJoinFormat() {
        // System message defaults use curly-brace placeholders like {display_name}, unlike the
        // angle-bracket tags of the channel formats.
        return formatsConfig.getConfig().getString("system.join.format", "<secondary>Welcome <primary>{display_name}</primary> to the server!</secondary>");
    }
    
    public boolean isSystemFirstJoinEnabled() {
        return formatsConfig.getConfig().getBoolean("system.join.first-join.enabled", true);
    }
    
    public String getSystemFirstJoinFormat() {
        return formatsConfig.getConfig().getString("system.join.first-join.format", "<success>Welcome <primary>{display_name}</primary> to the server for the first time!</success>");
    }
    
    public boolean isSystemQuitEnabled() {
        return formatsConfig.getConfig().getBoolean("system.quit.enabled", true);
    }
    
    public String getSystemQuitFormat() {
        return formatsConfig.getConfig().getString("system.quit.format", "<secondary><primary>{display_name}</primary> left the server.</secondary>");
    }
    
    public boolean isSystemDeathEnabled() {
        return formatsConfig.getConfig().getBoolean("system.death.enabled", true);
    }
    
    public String getSystemDeathFormat() {
        return formatsConfig.getConfig().getString("system.death.format", "<muted>{death_message}</muted>");
    }

    // Nicknames
    public boolean isNicknamesEnabled() {
        return mainConfig.getConfig().getBoolean("nicknames.enabled", true);
    }
    
    public int getNickMaxLength() {
        return mainConfig.getConfig().getInt("nicknames.max-length", 16);
    }
    
    public String getNickAllowedRegex() {
        // Default allows only ASCII letters, digits and underscores, with at least one character.
        return mainConfig.getConfig().getString("nicknames.allowed-regex", "^[a-zA-Z0-9_]+$");
    }

    // Private Messages
    public String getFormatMsgSent() {
        return formatsConfig.getConfig().getString("private-messages.sent", "<muted>[<accent>me</accent> -> <primary><receiver></primary>] <white><message></white></muted>");
    }
    
    public String getFormatMsgReceived() {
        return formatsConfig.getConfig().getString("private-messages.received", "<muted>[<primary><sender></primary> -> <accent>me</accent>] <white><message></white></muted>");
    }
    
    public String getFormatMsgSpy() {
        return formatsConfig.getConfig().getString("private-messages.spy", "<muted>[Spy] [<sender> -> <receiver>] <message></muted>");
    }

    // Mentions
    public boolean isMentionsEnabled() {
        return mainConfig.getConfig().getBoolean("mentions.enabled", true);
    }
    
    public String getMentionSymbol() {
        return mainConfig.getConfig().getString("mentions.symbol", "@");
    }
    
    public String getMentionFormat() {
        return formatsConfig.getConfig().getString("mentions.format", "<primary><b>{mention}</b></primary>");
    }
    
    public String getMentionSound() {
        return mainConfig.getConfig().getString("mentions.sound", "ENTITY_EXPERIENCE_ORB_PICKUP");
    }
    
    public boolean isMentionTitleEnabled() {
        return mainConfig.getConfig().getBoolean("mentions.title-enabled", false);
    }
    
    public boolean isMentionActionbarEnabled() {
        return mainConfig.getConfig().getBoolean("mentions.actionbar-enabled", true);
    }
    
    public double getMentionCooldown() {
        // Read as a double; validated on load to be greater than zero.
        return mainConfig.getConfig().getDouble("mentions.cooldown-seconds", 5.0);
    }
    
    public int getMaxMentions() {
        return mainConfig.getConfig().getInt("mentions.max-mentions-per-message", 3);
    }

    // Moderation
    public boolean isModCooldownEnabled() { return mainConfig.getConfig().getBoolean("moderation.cooldown.enabled", true); }
    public double getModCooldownSeconds() { return mainConfig.getConfig().getDouble("moderation.cooldown.seconds", 3.0); }
    /**
     * Validated on load against MODERATION_ACTIONS, but a valid value keeps the case it was
     * written in.
     */
    public String getModCooldownAction() { return mainConfig.getConfig().getString("moderation.cooldown.action", "block"); }

    public boolean isModAntiDuplicateEnabled() { return mainConfig.getConfig().getBoolean("moderation.anti-duplicate.enabled", true); }
    public String getModAntiDuplicateAction() { return mainConfig.getConfig().getString("moderation.anti-duplicate.action", "block"); }

    public boolean isModAntiCapsEnabled() { return mainConfig.getConfig().getBoolean("moderation.anti-caps.enabled", true); }
    public int getModAntiCapsMinLength() { return mainConfig.getConfig().getInt("moderation.anti-caps.min-length", 5); }
    /**
     * Validated on load to lie from 1 to 100, with 50 used otherwise.
     */
    public int getModAntiCapsPercentage() { return mainConfig.getConfig().getInt("moderation.anti-caps.max-caps-percentage", 50); }
    public String getModAntiCapsAction() { return mainConfig.getConfig().getString("moderation.anti-caps.action", "replace"); }

    public boolean isModFilterEnabled() { return mainConfig.getConfig().getBoolean("moderation.filter.enabled", true); }
    public String getModFilterAction() { return mainConfig.getConfig().getString("moderation.filter.action", "replace"); }
    public List<String> getModBlockedWords() { return mainConfig.getConfig().getStringList("moderation.filter.blocked-words"); }

    public boolean isModLinksEnabled() { return mainConfig.getConfig().getBoolean("moderation.links.enabled", true); }
    public String getModLinksAction() { return mainConfig.getConfig().getString("moderation.links.action", "block"); }

    public boolean isModMentionsSpamEnabled() { return mainConfig.getConfig().getBoolean("moderation.mentions-spam.enabled", true); }
    public String getModMentionsSpamAction() { return mainConfig.getConfig().getString("moderation.mentions-spam.action", "block"); }

    /**
     * Neither the mode nor the command list is validated, so any string is returned as written.
     */
    public String getCommandFilterMode() { return mainConfig.getConfig().getString("command-filter.mode", "disabled"); }
    public String getCommandFilterMessage() { return mainConfig.getConfig().getString("command-filter.message", ""); }
    public List<String> getCommandFilterCommands() { return mainConfig.getConfig().getStringList("command-filter.commands"); }

    // Announcements
    public boolean isAnnouncementsEnabled() { return mainConfig.getConfig().getBoolean("announcements.enabled", false); }
    /**
     * Validated on load as a positive integer, falling back to 300.
     */
    public int getAnnouncementsInterval() { return mainConfig.getConfig().getInt("announcements.interval-seconds", 300); }
    public String getAnnouncementsPrefix() { return mainConfig.getConfig().getString("announcements.prefix", "<blue>[Announce]</blue>"); }
    public List<String> getAnnouncementsMessages() { return mainConfig.getConfig().getStringList("announcements.messages"); }

    // Logging
    public boolean isLoggingEnabled() { return mainConfig.getConfig().getBoolean("logging.enabled", false); }
    public boolean isLogChat() { return mainConfig.getConfig().getBoolean("logging.log-chat", true); }
    public boolean isLogCommands() { return mainConfig.getConfig().getBoolean("logging.log-commands", true); }
    public boolean isLogPrivate() { return mainConfig.getConfig().getBoolean("logging.log-private", true); }
    public boolean isLogStaff() { return mainConfig.getConfig().getBoolean("logging.log-staff", true); }
    public boolean isLogBlocked() { return mainConfig.getConfig().getBoolean("logging.log-blocked", true); }
    public String getLogFormat() { return mainConfig.getConfig().getString("logging.format", "[{time}] [{channel}] {sender}: {message}"); }

    // Integrations
    public boolean isUseLuckPerms() { return mainConfig.getConfig().getBoolean("integrations.luckperms", true); }
    public boolean isUsePlaceholderApi() { return mainConfig.getConfig().getBoolean("integrations.placeholderapi", true); }
    public boolean isUseMiniPlaceholders() { return mainConfig.getConfig().getBoolean("integrations.miniplaceholders", false); }

    /**
     * Checks only main-config keys; the formats and data files are not validated. Each check is
     * independent, so their order does not matter.
     */
    private void validateMainConfig() {
        if (mainConfig == null) return;
        var config = mainConfig.getConfig();

        validateLanguage(config, "settings.language", "en");
        validatePositiveInt(config, "channels.local.radius", 100);
        validatePositiveInt(config, "nicknames.max-length", 16);
        validatePositiveDouble(config, "mentions.cooldown-seconds", 5.0);
        validatePositiveInt(config, "mentions.max-mentions-per-message", 3);
        validatePositiveDouble(config, "moderation.cooldown.seconds", 3.0);
        validatePositiveInt(config, "moderation.anti-caps.min-length", 5);
        validatePercentage(config, "moderation.anti-caps.max-caps-percentage", 50);
        validateAction(config, "moderation.cooldown.action", "block");
        validateAction(config, "moderation.anti-duplicate.action", "block");
        validateAction(config, "moderation.anti-caps.action", "replace");
        validateAction(config, "moderation.filter.action", "replace");
        validateAction(config, "moderation.links.action", "block");
        validateAction(config, "moderation.mentions-spam.action", "block");
        validatePositiveInt(config, "announcements.interval-seconds", 300);
    }

    /**
     * A missing key yields the fallback "en", which passes without a warning.
     */
    private void validateLanguage(YamlConfiguration config, String path, String fallback) {
        String value = config.getString(path, fallback);
        if (!SUPPORTED_LANGUAGES.contains(value)) {
            useDefault(config, path, "supported language code", value, fallback);
        }
    }

    /**
     * A missing key gives null, which fails the Number check, so absent keys are warned about and
     * filled in. Examples: radius 0 fails getInt <= 0 and becomes 100. A string such as "abc"
     * fails the type check. 2.7 passes because getInt truncates it to 2, and it stays 2.7 in the
     * config.
     */
    private void validatePositiveInt(YamlConfiguration config, String path, int fallback) {
        Object value = config.get(path);
        if (!(value instanceof Number) || config.getInt(path) <= 0) {
            useDefault(config, path, "positive integer", value, fallback);
        }
    }

    /**
     * Example: 0.5 passes and is kept, while -1 or a missing key is logged and replaced with the
     * fallback.
     */
    private void validatePositiveDouble(YamlConfiguration config, String path, double fallback) {
        Object value = config.get(path);
        if (!(value instanceof Number) || config.getDouble(path) <= 0) {
            useDefault(config, path, "positive number", value, fallback);
        }
    }

    /**
     * Example: 150 or 0 is out of range and replaced by 50. A non-number fails the instanceof test
     * before the range matters.
     */
    private void validatePercentage(YamlConfiguration config, String path, int fallback) {
        Object value = config.get(path);
        int number = config.getInt(path);
        if (!(value instanceof Number) || number < 1 || number > 100) {
            useDefault(config, path, "integer from 1 to 100", value, fallback);
        }
    }

    /**
     * A missing key reads as the fallback and passes silently, unlike the numeric checks.
     */
    private void validateAction(YamlConfiguration config, String path, String fallback) {
        // Lowercasing only affects the comparison: "Block" passes and is left as "Block" in the
        // config.
        String value = config.getString(path, fallback).toLowerCase();
        if (!MODERATION_ACTIONS.contains(value)) {
            useDefault(config, path, "one of " + MODERATION_ACTIONS, value, fallback);
        }
    }

    /**
     * Takes Object values so one method serves strings, ints and doubles. The warning shows the
     * rejected value, e.g. "got null" for a missing key. The fallback then replaces it in the
     * loaded configuration.
     */
    private void useDefault(YamlConfiguration config, String path, String expected, Object actual, Object fallback) {
        plugin.getLogger().warning("Invalid value at " + path + ": expected " + expected + ", got " + actual + ". Using default: " + fallback + ".");
        config.set(path, fallback);
    }
}
