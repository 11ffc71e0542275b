package mc.miro.plugins.scribe.integration;

import java.util.Collection;

import mc.miro.plugins.scribe.ScribePlugin;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Reads prefixes, suffixes and groups from LuckPerms. The getters may only be called while
 * hooked.
 */
public class LuckPermsHook {

    private final ScribePlugin plugin;
    private LuckPerms luckPerms;

    public LuckPermsHook(ScribePlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * LuckPerms hands its API to other plugins as a Bukkit service. Calling this again fetches it
     * anew.
     */
    public void hook() {
        luckPerms = null;
        if (!Bukkit.getPluginManager().isPluginEnabled("LuckPerms")) {
            plugin.getLogger().info("LuckPerms not found, prefixes, suffixes and group formats are off.");
            return;
        }
        RegisteredServiceProvider<LuckPerms> provider = Bukkit.getServicesManager().getRegistration(LuckPerms.class);
        if (provider == null) {
            plugin.getLogger().warning("LuckPerms is enabled but offers no API, prefixes, suffixes and group formats are off.");
            return;
        }
        luckPerms = provider.getProvider();
        plugin.getLogger().info("Hooked into LuckPerms.");
    }

    public void unhook() {
        luckPerms = null;
    }

    public boolean isHooked() {
        return luckPerms != null;
    }

    public String getPrefix(Player player) {
        String prefix = luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getPrefix();
        return prefix != null ? prefix : "";
    }

    public String getSuffix(Player player) {
        String suffix = luckPerms.getPlayerAdapter(Player.class).getMetaData(player).getSuffix();
        return suffix != null ? suffix : "";
    }

    /**
     * Names of every group the player is in, directly or through inheritance, e.g. "default".
     */
    public Collection<String> getGroups(Player player) {
        User user = luckPerms.getPlayerAdapter(Player.class).getUser(player);
        return user.getInheritedGroups(user.getQueryOptions()).stream().map(Group::getName).toList();
    }
}
