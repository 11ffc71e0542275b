// Stand-in for the LuckPerms plugin (not the real LuckPerms): groups, prefix and suffix per player, set with the console line lp.
package standin.luckperms;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.cacheddata.CachedMetaData;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.platform.PlayerAdapter;
import net.luckperms.api.query.QueryOptions;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.ServicePriority;

import standin.server.StandInServer;

/**
 * Registers a plugin named LuckPerms and, as LuckPerms does on Paper, its API as a Bukkit
 * service. The API object answers only the calls of Scribe's LuckPermsHook:
 * getPlayerAdapter(Player.class), then getMetaData(player).getPrefix() / getSuffix() and
 * getUser(player).getInheritedGroups(user.getQueryOptions()) with Group.getName(). Any other call
 * throws UnsupportedOperationException.
 */
public final class LuckPermsStandIn {

    /** Data by lowercase player name, so it can be set before the player joins. */
    private final Map<String, PlayerData> players = new HashMap<>();

    private static final class PlayerData {
        // Like LuckPerms, every player is in group default; lp NAME group adds to it.
        final Set<String> groups = new LinkedHashSet<>(List.of("default"));
        String prefix;
        String suffix;
    }

    private LuckPermsStandIn() {
    }

    public static void install(StandInServer server) {
        LuckPermsStandIn standIn = new LuckPermsStandIn();
        Plugin plugin = server.addPlugin("LuckPerms");
        Bukkit.getServicesManager().register(LuckPerms.class, standIn.api(), plugin, ServicePriority.Normal);
        server.addConsoleCommand("lp", args -> server.print(standIn.command(args)));
    }

    /** lp NAME group GROUP | lp NAME prefix TEXT | lp NAME suffix TEXT; returns the line to print. */
    private String command(String[] args) {
        if (args.length < 3) {
            return "Usage: lp NAME group GROUP|prefix TEXT|suffix TEXT";
        }
        String name = args[0];
        String value = String.join(" ", List.of(args).subList(2, args.length));
        PlayerData data = data(name);
        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "group" -> {
                // LuckPerms stores group names in lowercase.
                String group = value.toLowerCase(Locale.ROOT);
                data.groups.add(group);
                return "[LuckPerms] " + name + " is now in group " + group;
            }
            case "prefix" -> {
                data.prefix = value;
                return "[LuckPerms] " + name + " now has prefix " + value;
            }
            case "suffix" -> {
                data.suffix = value;
                return "[LuckPerms] " + name + " now has suffix " + value;
            }
            default -> {
                return "Usage: lp NAME group GROUP|prefix TEXT|suffix TEXT";
            }
        }
    }

    private PlayerData data(String name) {
        return players.computeIfAbsent(name.toLowerCase(Locale.ROOT), key -> new PlayerData());
    }

    private LuckPerms api() {
        PlayerAdapter<?> adapter = proxy(PlayerAdapter.class, Map.of(
                "getUser", args -> user(data(((Player) args[0]).getName())),
                "getMetaData", args -> metaData(data(((Player) args[0]).getName()))));
        return proxy(LuckPerms.class, Map.of("getPlayerAdapter", args -> adapter));
    }

    private User user(PlayerData data) {
        QueryOptions queryOptions = proxy(QueryOptions.class, Map.of());
        return proxy(User.class, Map.of(
                "getQueryOptions", args -> queryOptions,
                "getInheritedGroups", args -> data.groups.stream().map(LuckPermsStandIn::group).toList()));
    }

    private static Group group(String name) {
        return proxy(Group.class, Map.of("getName", args -> name));
    }

    /** Prefix and suffix are read when asked, null when unset as in LuckPerms. */
    private static CachedMetaData metaData(PlayerData data) {
        return proxy(CachedMetaData.class, Map.of(
                "getPrefix", args -> data.prefix,
                "getSuffix", args -> data.suffix));
    }

    /** An object of the interface answering the named methods; any other call throws. */
    private static <T> T proxy(Class<T> type, Map<String, Function<Object[], Object>> answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> self == args[0];
                    case "hashCode" -> System.identityHashCode(self);
                    default -> "stand-in " + type.getSimpleName();
                };
            }
            Function<Object[], Object> answer = answers.get(method.getName());
            if (answer == null) {
                throw new UnsupportedOperationException("LuckPerms stand-in does not answer " + type.getSimpleName() + "." + method.getName());
            }
            return answer.apply(args);
        }));
    }
}
