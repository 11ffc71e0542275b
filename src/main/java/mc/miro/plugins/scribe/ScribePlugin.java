/*
 * Boots the chat plugin: it loads configuration and messages, builds every manager, registers the
 * event listeners and commands, and saves or stops the stateful parts on disable. Each manager and
 * listener receives this plugin and reaches the others through the getters below. A getter
 * therefore returns null until onEnable has assigned its field, and construction order matters for
 * any constructor that reads another manager. reload re-reads config and messages, then re-applies
 * the LuckPerms choice and restarts announcements; the other managers are built once per enable.
 */
package mc.miro.plugins.scribe;

import mc.miro.plugins.scribe.chat.AnnouncementManager;
import mc.miro.plugins.scribe.chat.ChannelManager;
import mc.miro.plugins.scribe.chat.ChatListener;
import mc.miro.plugins.scribe.chat.IgnoreManager;
import mc.miro.plugins.scribe.chat.NicknameManager;
import mc.miro.plugins.scribe.chat.PrivateMessageManager;
import mc.miro.plugins.scribe.command.AdminChatCommand;
import mc.miro.plugins.scribe.command.ChannelCommand;
import mc.miro.plugins.scribe.command.ChatColorCommand;
import mc.miro.plugins.scribe.command.ChatModerationCommands;
import mc.miro.plugins.scribe.command.IgnoreCommand;
import mc.miro.plugins.scribe.command.IgnoreListCommand;
import mc.miro.plugins.scribe.command.MsgCommand;
import mc.miro.plugins.scribe.command.NickCommand;
import mc.miro.plugins.scribe.command.ReplyCommand;
import mc.miro.plugins.scribe.command.RoleplayCommands;
import mc.miro.plugins.scribe.command.ScribeCommand;
import mc.miro.plugins.scribe.command.ScribeCommandManager;
import mc.miro.plugins.scribe.command.StaffChatCommand;
import mc.miro.plugins.scribe.command.TagsCommand;
import mc.miro.plugins.scribe.command.UnignoreCommand;
import mc.miro.plugins.scribe.config.ConfigManager;
import mc.miro.plugins.scribe.filter.CommandFilterManager;
import mc.miro.plugins.scribe.filter.ModerationManager;
import mc.miro.plugins.scribe.integration.LuckPermsHook;
import mc.miro.plugins.scribe.listener.ConnectionListener;
import mc.miro.plugins.scribe.listener.DeathListener;
import mc.miro.plugins.scribe.listener.InventoryListener;
import mc.miro.plugins.scribe.message.MessageManager;
import mc.miro.plugins.scribe.util.LogManager;

import org.bukkit.plugin.java.JavaPlugin;

public class ScribePlugin extends JavaPlugin {
    /**
     * Every field below is assigned once in onEnable, and reload works on the same instances
     * rather than replacing them.
     */
    private ConfigManager configManager;
    private MessageManager messageManager;
    private LuckPermsHook luckPermsHook;
    private ModerationManager moderationManager;
    private PrivateMessageManager privateMessageManager;
    private IgnoreManager ignoreManager;
    private ChannelManager channelManager;
    private NicknameManager nicknameManager;
    private LogManager logManager;
    private CommandFilterManager commandFilterManager;
    private AnnouncementManager announcementManager;
    private ScribeCommandManager commandManager;

    @Override
    public void onEnable() {
        // Config loads first because AnnouncementManager's constructor reads announcement settings
        // through getConfigManager, and the LuckPerms decision below reads isUseLuckPerms.
        configManager = new ConfigManager(this);
        // A failed load does not stop enabling; it only logs a warning, and the same holds for
        // messages below.
        if (!configManager.load()) {
            getLogger().warning("One or more configuration files failed to load. Defaults or last known good values are being used.");
        }
        
        messageManager = new MessageManager(this);
        if (!messageManager.load()) {
            getLogger().warning("Messages failed to load. Some user-facing messages may fall back to keys.");
        }
        
        ignoreManager = new IgnoreManager(this);
        // Ignore and nickname data are loaded here and saved again in onDisable; reload leaves
        // both untouched.
        ignoreManager.load();
        
        privateMessageManager = new PrivateMessageManager(this);
        moderationManager = new ModerationManager(this);
        channelManager = new ChannelManager(this);
        nicknameManager = new NicknameManager(this);
        nicknameManager.load();
        logManager = new LogManager(this);
        commandFilterManager = new CommandFilterManager(this);
        // Constructing the AnnouncementManager starts its repeating broadcast immediately when
        // announcements are enabled, so it has to come after the config load.
        announcementManager = new AnnouncementManager(this);
        
        // The hook object always exists so reload can hook or unhook it later; it is hooked here
        // only when the config asks for LuckPerms.
        luckPermsHook = new LuckPermsHook(this);
        if (configManager.isUseLuckPerms()) {
            luckPermsHook.hook();
        }

        getServer().getPluginManager().registerEvents(new ChatListener(this), this);
        getServer().getPluginManager().registerEvents(new ConnectionListener(this), this);
        getServer().getPluginManager().registerEvents(new DeathListener(this), this);
        getServer().getPluginManager().registerEvents(new InventoryListener(this), this);
        // The command filter is itself registered as a listener, so the instance returned by
        // getCommandFilterManager is also the one receiving events.
        getServer().getPluginManager().registerEvents(commandFilterManager, this);

        commandManager = new ScribeCommandManager(this);
        commandManager.registerCommand("scribe", new ScribeCommand(this));
        commandManager.registerCommand("staffchat", new StaffChatCommand(this));
        commandManager.registerCommand("adminchat", new AdminChatCommand(this));
        commandManager.registerCommand("channel", new ChannelCommand(this));
        commandManager.registerCommand("nick", new NickCommand(this));
        commandManager.registerCommand("tags", new TagsCommand(this));
        commandManager.registerCommand("chatcolor", new ChatColorCommand(this));
        commandManager.registerCommand("msg", new MsgCommand(this));
        commandManager.registerCommand("reply", new ReplyCommand(this));
        commandManager.registerCommand("ignore", new IgnoreCommand(this));
        commandManager.registerCommand("unignore", new UnignoreCommand(this));
        commandManager.registerCommand("ignorelist", new IgnoreListCommand(this));
        // One RoleplayCommands instance is registered under five names, so any state it keeps is
        // shared by all of them.
        RoleplayCommands rpCommands = new RoleplayCommands(this);
        commandManager.registerCommand("me", rpCommands);
        commandManager.registerCommand("do", rpCommands);
        commandManager.registerCommand("try_cmd", rpCommands);
        commandManager.registerCommand("roll", rpCommands);
        commandManager.registerCommand("coinflip", rpCommands);
        
        // One moderation-commands instance likewise serves the four chat-control commands.
        ChatModerationCommands modCommands = new ChatModerationCommands(this);
        commandManager.registerCommand("broadcast", modCommands);
        commandManager.registerCommand("clearchat", modCommands);
        commandManager.registerCommand("mutechat", modCommands);
        commandManager.registerCommand("slowchat", modCommands);

        getLogger().info("Enabled v" + getDescription().getVersion());
    }

    @Override
    public void onDisable() {
        // Cancelling every task this plugin scheduled also stops the announcement timer;
        // announcementManager.stop() below then only resets its stored task id.
        getServer().getScheduler().cancelTasks(this);
        
        // The null checks cover fields that onEnable never reached, since every field starts as
        // null.
        if (ignoreManager != null) {
            ignoreManager.save();
        }
        if (nicknameManager != null) {
            nicknameManager.save();
        }
        if (logManager != null) {
            logManager.shutdown();
        }
        if (announcementManager != null) {
            announcementManager.stop();
        }
        getLogger().info("Disabled");
    }

    /**
     * Returns false at the first load that fails and skips the steps after it, so the hook state
     * and announcement schedule stay as they were; a bad messages file returns false after new
     * config values were already loaded.
     */
    public boolean reload() {
        if (!configManager.load()) {
            return false;
        }
        if (!messageManager.load()) {
            return false;
        }
        
        // A changed config flag takes effect here: true hooks and false unhooks, whatever state
        // the hook was in before.
        if (configManager.isUseLuckPerms()) {
            luckPermsHook.hook();
        } else {
            luckPermsHook.unhook();
        }
        
        // Restarts announcements so a changed interval, message list or enabled flag applies,
        // beginning again from the first message.
        announcementManager.reload();
        return true;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public MessageManager getMessageManager() {
        return messageManager;
    }

    public LuckPermsHook getLuckPermsHook() {
        return luckPermsHook;
    }

    public ModerationManager getModerationManager() {
        return moderationManager;
    }

    public PrivateMessageManager getPrivateMessageManager() {
        return privateMessageManager;
    }

    public IgnoreManager getIgnoreManager() {
        return ignoreManager;
    }

    public ChannelManager getChannelManager() {
        return channelManager;
    }

    public NicknameManager getNicknameManager() {
        return nicknameManager;
    }

    public LogManager getLogManager() {
        return logManager;
    }

    public CommandFilterManager getCommandFilterManager() {
        return commandFilterManager;
    }

    public AnnouncementManager getAnnouncementManager() {
        return announcementManager;
    }

    public ScribeCommandManager getCommandManager() {
        return commandManager;
    }
}
