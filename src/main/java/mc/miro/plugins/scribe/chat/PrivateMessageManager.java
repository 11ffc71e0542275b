package mc.miro.plugins.scribe.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import mc.miro.plugins.scribe.ScribePlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Remembers who each player last talked with in private, for /reply. MsgCommand sends the
 * messages.
 */
public class PrivateMessageManager {

    // Player to the partner they last messaged or heard from. A null partner has left.
    private final Map<UUID, UUID> replyPartners = new HashMap<>();

    public PrivateMessageManager(ScribePlugin plugin) {
        // Nothing here reads the plugin; the constructor matches the other managers.
    }

    public void setReplyPartners(Player sender, Player target) {
        replyPartners.put(sender.getUniqueId(), target.getUniqueId());
        replyPartners.put(target.getUniqueId(), sender.getUniqueId());
    }

    public boolean hasReplyPartner(Player player) {
        return replyPartners.containsKey(player.getUniqueId());
    }

    /**
     * Returns null when the partner has left or is offline.
     */
    public Player getReplyPartner(Player player) {
        UUID partner = replyPartners.get(player.getUniqueId());
        return partner == null ? null : Bukkit.getPlayer(partner);
    }

    public void cleanupPlayer(UUID playerId) {
        replyPartners.remove(playerId);
        // Entries naming the player are kept without the UUID, so /reply says the player is not
        // found, and does not reach them after they join again.
        replyPartners.replaceAll((id, partner) -> playerId.equals(partner) ? null : partner);
    }
}
