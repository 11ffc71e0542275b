/*
 * Turns message keys and raw templates into Adventure components that can be sent to command
 * senders, using either legacy ampersand color codes or MiniMessage tags. load() must run first:
 * it copies the bundled language files out, reads the chosen language with bundled-language and
 * English defaults beneath it, and builds the branding color maps and the prefix strings that
 * every later parse reads. getMessage and parseRaw look at each template, send it down the
 * MiniMessage path or the legacy path, and expand {prefix}, {plugin} and the branding color tokens
 * along the way. stripFormatting removes all of this markup, and parseRaw falls back on it when
 * MiniMessage rejects a text.
 */
package mc.miro.plugins.scribe.message;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import mc.miro.plugins.scribe.ScribePlugin;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;
import net.kyori.adventure.text.minimessage.tag.resolver.TagResolver;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Manager for localized messages and custom strings with legacy color codes or MiniMessage tags.
 */
public class MessageManager {

    private final ScribePlugin plugin;
    private final MiniMessage miniMessage;
    private final LegacyComponentSerializer legacySerializer;

    /**
     * Bundled languages that ensureLanguageFiles copies into the data folder when no copy exists
     * yet.
     */
    private static final List<String> LANGUAGES = List.of("en", "pl", "es", "de", "fr", "ru", "zh", "ja");
    /**
     * Placeholder names shared by two steps: escapeLiteralArgumentTags makes <name> literal when
     * no resolvers are given, and normalizePlaceholders turns {name} into <name> when resolvers
     * are given.
     */
    private static final List<String> LITERAL_ARGUMENT_TAGS = List.of(
            "usage", "player", "target", "channel", "time", "seconds", "command", "description",
            "key", "value", "version", "sender", "receiver", "message", "nickname", "display_name",
            "world", "max", "action", "result", "tag", "color", "name", "death_message", "mention"
    );
    /**
     * Matches the opening and closing forms of the branding names, the named colors and the
     * decorations, ignoring case, so that stripFormatting can delete them.
     */
    private static final Pattern FORMATTING_TAG_PATTERN = Pattern.compile(
            "(?i)</?(primary|text|highlight|secondary|accent|muted|success|warning|error|"
                    + "black|dark_blue|dark_green|dark_aqua|dark_red|dark_purple|gold|gray|grey|dark_gray|dark_grey|"
                    + "blue|green|aqua|red|yellow|white|light_purple|"
                    + "bold|b|italic|i|underlined|u|strikethrough|st|obfuscated|obf|rainbow|reset)>"
    );
    /**
     * Matches tags that take arguments after a colon, for example "<click:run_command:/spawn>", up
     * to the first '>'.
     */
    private static final Pattern PARAMETERIZED_TAG_PATTERN = Pattern.compile(
            "(?i)</?(hover|click|gradient|transition|font|insertion|lang|keybind|"
                    + "selector|score|nbt)(:[^>]*)?>"
    );
    private static final Pattern HEX_TAG_PATTERN = Pattern.compile("(?i)</?#[0-9a-f]{6}>");
    /**
     * Matches a legacy code with either '&' or '§' followed by a color, format or hex-marker
     * character, for example "&a" or "§l".
     */
    private static final Pattern LEGACY_CODE_PATTERN = Pattern.compile("(?i)[&§][0-9a-fk-orx]");

    private YamlConfiguration langConfig;
    private YamlConfiguration defaultLangConfig;

    /**
     * Maps "<primary>" and "</primary>" style tags to standard MiniMessage color tags; load()
     * rebuilds it from the branding settings.
     */
    private final Map<String, String> miniColorTags = new HashMap<>();
    /**
     * Maps "{primary}" style tokens to the configured legacy codes; load() rebuilds it, and
     * applyMiniTokens and stripFormatting also read its keys.
     */
    private final Map<String, String> legacyColorTokens = new HashMap<>();

    private String prefixString;
    private String prefixMiniString;

    public MessageManager(ScribePlugin plugin) {
        this.plugin = plugin;
        this.miniMessage = MiniMessage.miniMessage();
        this.legacySerializer = LegacyComponentSerializer.legacyAmpersand();
    }

    /**
     * Returns false if the language file cannot be read. In that case the method returns before
     * the branding maps and prefix strings are rebuilt, so they keep whatever values they had
     * before.
     */
    public boolean load() {
        FileConfiguration config = plugin.getConfigManager().getMainConfig().getConfig();
        String lang = config.getString("settings.language", "en");

        // Copies every bundled language first, so the existence check below only matters for a
        // language that is not in LANGUAGES.
        ensureLanguageFiles();

        File langFile = new File(plugin.getDataFolder(), "messages/" + lang + ".yml");

        // Final safety: if specific language is missing, try saving it once more
        if (!langFile.exists()) {
            File parent = langFile.getParentFile();
            if (parent != null) parent.mkdirs();

            if (plugin.getResource("messages/" + lang + ".yml") != null) {
                plugin.saveResource("messages/" + lang + ".yml", false);
            } else {
                plugin.getLogger().warning("Language '" + lang + "' not found. Falling back to en.");
                lang = "en";
                langFile = new File(plugin.getDataFolder(), "messages/en.yml");
                // If en.yml is missing on disk and not bundled either, the load below throws and
                // the catch block handles it.
                if (!langFile.exists() && plugin.getResource("messages/en.yml") != null) {
                    plugin.saveResource("messages/en.yml", false);
                }
            }
        }

        try {
            YamlConfiguration loaded = new YamlConfiguration();
            loaded.load(langFile);
            
            // 1. Set English defaults as the base
            InputStream enConfigStream = plugin.getResource("messages/en.yml");
            if (enConfigStream != null) {
                YamlConfiguration enDefaults = YamlConfiguration.loadConfiguration(new InputStreamReader(enConfigStream, StandardCharsets.UTF_8));
                this.defaultLangConfig = enDefaults;
                
                // 2. Set current language defaults, falling back to English
                InputStream defConfigStream = plugin.getResource("messages/" + lang + ".yml");
                if (defConfigStream != null) {
                    YamlConfiguration langDefaults = YamlConfiguration.loadConfiguration(new InputStreamReader(defConfigStream, StandardCharsets.UTF_8));
                    // Builds the fallback chain: a key missing from the file falls back to the
                    // bundled file for the same language, and then to the bundled English file.
                    langDefaults.setDefaults(enDefaults);
                    this.defaultLangConfig = langDefaults;
                    loaded.setDefaults(langDefaults);
                } else {
                    loaded.setDefaults(enDefaults);
                }
                
                // With copyDefaults on, saving writes every missing key back into the file on
                // disk, so new keys appear in the server owner's copy.
                loaded.options().copyDefaults(true);
                loaded.save(langFile);
            }
            this.langConfig = loaded;
        } catch (Exception e) {
            plugin.getLogger().severe("Could not load messages/" + lang + ".yml: " + e.getMessage());
            // Ensure we have SOMETHING to avoid NPEs
            if (this.langConfig == null) {
                this.langConfig = new YamlConfiguration();
            }
            return false;
        }

        String primary = config.getString("branding.primary", "&d");
        String text = config.getString("branding.text", "&7");
        String highlight = config.getString("branding.highlight", "&f");
        String success = config.getString("branding.success", "&a");
        String warning = config.getString("branding.warning", "&e");
        String error = config.getString("branding.error", "&c");

        // 1. Legacy color tokens for the old {tag} syntax
        legacyColorTokens.clear();
        legacyColorTokens.put("{primary}", primary);
        legacyColorTokens.put("{text}", text);
        legacyColorTokens.put("{highlight}", highlight);
        legacyColorTokens.put("{success}", success);
        legacyColorTokens.put("{warning}", warning);
        legacyColorTokens.put("{error}", error);
        legacyColorTokens.put("{secondary}", text);
        legacyColorTokens.put("{accent}", highlight);
        legacyColorTokens.put("{muted}", text);

        // 2. MiniMessage color tokens for the new <tag> syntax
        miniColorTags.clear();
        putMiniTag("primary", primary, "light_purple");
        putMiniTag("text", text, "gray");
        putMiniTag("highlight", highlight, "white");
        putMiniTag("success", success, "green");
        putMiniTag("warning", warning, "yellow");
        putMiniTag("error", error, "red");
        putMiniTag("secondary", text, "gray");
        putMiniTag("accent", highlight, "white");
        putMiniTag("muted", text, "gray");

        // Both prefix forms are built only after both maps are filled, because each token function
        // reads the maps. With the default settings and a plugin named Scribe, the MiniMessage
        // form is "<light_purple>[Scribe] <gray>".
        String rawPrefix = config.getString("branding.prefix", "{primary}[{plugin}] {text}");
        String pluginPrefix = rawPrefix.replace("{plugin}", plugin.getName());
        this.prefixString = applyLegacyTokens(pluginPrefix);
        this.prefixMiniString = applyMiniTokens(pluginPrefix);

        return true;
    }

    /**
     * Copies each bundled language file that is missing, without overwriting any copy that already
     * exists. If the messages folder cannot be created, it skips copying all of the files.
     */
    private void ensureLanguageFiles() {
        File messagesDir = new File(plugin.getDataFolder(), "messages");
        if (!messagesDir.exists() && !messagesDir.mkdirs()) {
            plugin.getLogger().warning("Could not create messages directory.");
            return;
        }

        for (String language : LANGUAGES) {
            String resourcePath = "messages/" + language + ".yml";
            File target = new File(plugin.getDataFolder(), resourcePath);
            if (target.exists()) {
                continue;
            }

            try (InputStream resource = plugin.getResource(resourcePath)) {
                if (resource != null) {
                    plugin.saveResource(resourcePath, false);
                }
            } catch (Exception e) {
                plugin.getLogger().warning("Could not save " + resourcePath + ": " + e.getMessage());
            }
        }
    }

    /**
     * Checks the main config first, so a key set there overrides the language files. Because
     * langConfig has defaults attached, getString already falls back through the bundled files. If
     * the key is found nowhere, the path itself is returned, so a missing "chat.muted" shows up as
     * the text "chat.muted".
     */
    public String getRaw(String path) {
        if (plugin.getConfigManager().getMainConfig().getConfig().contains(path)) {
            return plugin.getConfigManager().getMainConfig().getConfig().getString(path);
        }
        String value = langConfig != null ? langConfig.getString(path) : null;
        if (value != null) return value;
        return defaultLangConfig != null ? defaultLangConfig.getString(path, path) : path;
    }

    /**
     * Follows the same lookup order as getRaw(path), but returns def instead of the path when the
     * key is found nowhere.
     */
    public String getRaw(String path, String def) {
        if (plugin.getConfigManager().getMainConfig().getConfig().contains(path)) {
            return plugin.getConfigManager().getMainConfig().getConfig().getString(path);
        }
        String value = langConfig != null ? langConfig.getString(path) : null;
        if (value != null) return value;
        return defaultLangConfig != null ? defaultLangConfig.getString(path, def) : def;
    }

    /**
     * Decides which path to use before the replacements are made, so a value that contains tags
     * cannot switch the message into MiniMessage mode. Returns null for an empty template, and
     * sendMessage then sends nothing.
     */
    public Component getMessage(String path, String... replacements) {
        String template = getRaw(path);
        if (template == null || template.isEmpty()) return null;
        boolean mini = looksLikeMiniMessage(template);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            // Replacements come in name/value pairs, and an odd trailing element is ignored.
            // In a MiniMessage template values are escaped, so text such as a player message
            // cannot open MiniMessage tags, e.g. "a<b" becomes "a\<b".
            template = template.replace("{" + replacements[i] + "}", mini ? escapeMiniMessage(replacements[i + 1]) : replacements[i + 1]);
        }
        
        // On the MiniMessage path parseRaw gets no resolvers, so any <player>-style tags still
        // left in the template are escaped and shown as plain text.
        return mini ? parseRaw(template) : parseLegacyMessage(template);
    }

    public void sendMessage(CommandSender sender, String path, String... replacements) {
        Component msg = getMessage(path, replacements);
        if (msg == null) return;
        sender.sendMessage(msg);
    }

    /**
     * Text with no MiniMessage markers and no resolvers is handed to the legacy parser whole.
     * Passing any resolver at all forces the MiniMessage path.
     */
    public Component parseRaw(String text, TagResolver... resolvers) {
        if (text == null || text.isEmpty()) return Component.empty();
        if (!looksLikeMiniMessage(text, resolvers)) {
            return parseLegacyMessage(text);
        }

        boolean hasResolvers = hasResolvers(resolvers);
        
        // Prefix and plugin name are optional tokens for normal localized messages.
        text = text.replace("{prefix}", prefixMiniString);
        text = text.replace("{plugin}", plugin.getName());

        // Replace color tokens with MiniMessage tags.
        text = applyMiniTokens(text);
        if (hasResolvers) {
            // With resolvers present, "{player}" becomes "<player>" so a resolver can fill it. For
            // example, "Hi {player}" together with a player resolver becomes "Hi <player>", and
            // the resolver supplies the value.
            text = normalizePlaceholders(text);
        } else {
            // Without resolvers, argument tags like <player> are escaped so they stay literal text.
            text = escapeLiteralArgumentTags(text);
        }

        try {
            return miniMessage.deserialize(text, TagResolver.resolver(resolvers));
        } catch (RuntimeException e) {
            plugin.getLogger().warning("Invalid MiniMessage text: " + e.getMessage());
            // Fallback for invalid markup: all tags and codes are stripped and the rest is read as
            // legacy text, so the receiver gets plain text rather than an error.
            return legacySerializer.deserialize(stripFormatting(text));
        }
    }

    public void sendRawMessage(CommandSender sender, String template, TagResolver... resolvers) {
        if (template == null || template.isEmpty()) return;
        sender.sendMessage(parseRaw(template, resolvers));
    }

    public Component getPrefix() {
        // Goes through parseRaw, because "{prefix}" is a MiniMessage marker; the prefix is
        // therefore built from prefixMiniString.
        return parseRaw("{prefix}");
    }

    /**
     * Produces plain text. {prefix} is deleted outright, the plugin name is kept, and branding
     * tokens, known tags, hex tags and legacy codes are removed. For example, "<red>Hi</red>
     * &lthere" becomes "Hi there". Tag names that are not in the patterns, such as <player>, stay
     * in the output.
     */
    public String stripFormatting(String input) {
        if (input == null || input.isEmpty()) return "";
        
        String output = input;
        // Handle prefix
        output = output.replace("{prefix}", "");
        output = output.replace("{plugin}", plugin.getName());

        // Handle legacy color tokens (e.g. {primary})
        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            // Strips the braces from "{primary}" to get "primary", so the closing form
            // "{/primary}" can be removed as well.
            String tokenName = entry.getKey().substring(1, entry.getKey().length() - 1);
            output = output.replace(entry.getKey(), "");
            output = output.replace("{/" + tokenName + "}", "");
        }

        // Handle MiniMessage preset tags and common standard tags.
        output = FORMATTING_TAG_PATTERN.matcher(output).replaceAll("");
        output = PARAMETERIZED_TAG_PATTERN.matcher(output).replaceAll("");
        output = HEX_TAG_PATTERN.matcher(output).replaceAll("");

        // Handle legacy codes just in case
        output = LEGACY_CODE_PATTERN.matcher(output).replaceAll("");
        
        return output;
    }

    /**
     * Runs in the same order as the MiniMessage path: prefix first, then plugin name, then tokens.
     * The tokens inside prefixString were replaced during load(), so the prefix keeps its colors.
     */
    private Component parseLegacyMessage(String text) {
        text = text.replace("{prefix}", prefixString);
        text = text.replace("{plugin}", plugin.getName());
        text = applyLegacyTokens(text);
        return legacySerializer.deserialize(text);
    }

    private String applyLegacyTokens(String input) {
        String output = input;
        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }
        return output;
    }

    /**
     * Accepts both "<primary>" and "{primary}"/"{/primary}". With the default "&d",
     * "{primary}Hi{/primary}" becomes "<light_purple>Hi</light_purple>".
     */
    private String applyMiniTokens(String input) {
        String output = input;

        // Preferred syntax: <primary>, </highlight>, etc.
        for (Map.Entry<String, String> entry : miniColorTags.entrySet()) {
            output = output.replace(entry.getKey(), entry.getValue());
        }

        // Also support the {primary}, {/highlight} token syntax.
        for (Map.Entry<String, String> entry : legacyColorTokens.entrySet()) {
            String tokenName = entry.getKey().substring(1, entry.getKey().length() - 1);
            // The legacy token value is converted again here, falling back to gray. This fallback
            // is used for the {…} forms even where the <…> form uses the named fallback.
            output = output.replace(entry.getKey(), "<" + toMiniColorName(entry.getValue(), "gray") + ">");
            output = output.replace("{/" + tokenName + "}", "</" + toMiniColorName(entry.getValue(), "gray") + ">");
        }

        return output;
    }

    private void putMiniTag(String name, String configuredColor, String fallback) {
        String color = toMiniColorName(configuredColor, fallback);
        miniColorTags.put("<" + name + ">", "<" + color + ">");
        miniColorTags.put("</" + name + ">", "</" + color + ">");
    }

    /**
     * Converts a configured color to a MiniMessage name. "#ff8800" is returned as is, "&d" becomes
     * "light_purple", a value that does not start with '&', such as "red", is returned trimmed,
     * and blank values or codes that are not colors, such as "&l", give the fallback.
     */
    private String toMiniColorName(String configuredColor, String fallback) {
        if (configuredColor == null || configuredColor.isBlank()) return fallback;

        String color = configuredColor.trim();
        if (color.matches("#[0-9a-fA-F]{6}")) return color;
        if (color.length() < 2 || color.charAt(0) != '&') return color;

        return switch (Character.toLowerCase(color.charAt(1))) {
            case '0' -> "black";
            case '1' -> "dark_blue";
            case '2' -> "dark_green";
            case '3' -> "dark_aqua";
            case '4' -> "dark_red";
            case '5' -> "dark_purple";
            case '6' -> "gold";
            case '7' -> "gray";
            case '8' -> "dark_gray";
            case '9' -> "blue";
            case 'a' -> "green";
            case 'b' -> "aqua";
            case 'c' -> "red";
            case 'd' -> "light_purple";
            case 'e' -> "yellow";
            case 'f' -> "white";
            default -> fallback;
        };
    }

    /**
     * The check ignores case, using a fixed list of markers. A template that contains only legacy
     * codes and placeholders, such as "&aHi {player}", is not matched, so it is read as legacy
     * text.
     */
    private boolean looksLikeMiniMessage(String input, TagResolver... resolvers) {
        if (resolvers != null && resolvers.length > 0) {
            return true;
        }
        String lower = input.toLowerCase(Locale.ROOT);
        String[] tokenMarkers = {
                "{prefix}", "{primary}", "{text}", "{highlight}", "{secondary}", "{accent}", "{muted}",
                "{success}", "{warning}", "{error}"
        };
        for (String marker : tokenMarkers) {
            if (lower.contains(marker)) {
                return true;
            }
        }

        String[] markers = {
                "<hover:", "<click:", "<primary>", "</primary>", "<text>", "</text>", "<highlight>", "</highlight>",
                "<secondary>", "</secondary>", "<accent>", "</accent>", "<success>", "</success>",
                "<warning>", "</warning>", "<error>", "</error>", "<muted>", "</muted>",
                "<white>", "</white>", "<gray>", "</gray>", "<grey>", "</grey>", "<red>", "</red>", "<green>", "</green>",
                "<blue>", "</blue>", "<yellow>", "</yellow>", "<gold>", "</gold>", "<aqua>", "</aqua>",
                "<light_purple>", "</light_purple>", "<dark_purple>", "</dark_purple>", "<bold>", "</bold>",
                "<b>", "</b>", "<italic>", "</italic>", "<i>", "</i>", "<underlined>", "</underlined>",
                "<u>", "</u>", "<strikethrough>", "</strikethrough>", "<rainbow>", "</rainbow>",
                "<gradient:", "<#"
        };
        for (String marker : markers) {
            if (lower.contains(marker)) {
                return true;
            }
        }
        return false;
    }

    private boolean hasResolvers(TagResolver... resolvers) {
        return resolvers != null && resolvers.length > 0;
    }

    /**
     * Backslashes are doubled first, so the backslashes added for '<' are not doubled again. For
     * example, "a\b<c" becomes "a\\b\<c".
     */
    private String escapeMiniMessage(String input) {
        if (input == null || input.isEmpty()) return "";
        return input
                .replace("\\", "\\\\")
                .replace("<", "\\<");
    }

    private String escapeLiteralArgumentTags(String input) {
        String output = input;
        for (String name : LITERAL_ARGUMENT_TAGS) {
            // The lookbehind skips tags that are already escaped, so "<player>" becomes
            // "\<player>" and "\<player>" stays unchanged. In the replacement string the doubled
            // backslashes produce one literal backslash.
            output = output.replaceAll("(?<!\\\\)<" + Pattern.quote(name) + ">", "\\\\<" + name + ">");
        }
        return output;
    }

    /**
     * Only the names in LITERAL_ARGUMENT_TAGS are converted; any other {name} is left as literal
     * text.
     */
    private String normalizePlaceholders(String input) {
        String output = input;
        for (String name : LITERAL_ARGUMENT_TAGS) {
            output = output.replace("{" + name + "}", "<" + name + ">");
        }
        return output;
    }
}
