/*
 * Checks the moderation commands run by console or an operator: broadcast reaches every player and
 * the console, mutechat and slowchat hold back ordinary players, and clearchat floods only players
 * without the bypass. Mod is an operator and passes the blocks that stop Steve.
 */
package mc.miro.plugins.scribe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatModerationCommandsTest extends ServerTestBase {

    @BeforeEach
    void players() {
        start();
        run("join Steve", "join Mod", "op Mod");
    }

    @Test
    void broadcastReachesPlayersAndConsole() {
        List<String> out = run("/broadcast Server restarts soon");
        // Steve, Mod and the console
        assertEquals(3, out.stream().filter(l -> l.contains("Server restarts soon")).count());
        assertHas(run("/broadcast"), "/broadcast <message>");
    }

    @Test
    void muteChatBlocksAllButBypass() {
        // Each /mutechat toggles, so the second call below lifts the mute.
        run("chat Mod /mutechat");
        assertHas(run("chat Steve hi"), "Chat is muted.");
        assertHas(run("chat Mod still here"), "still here");
        run("chat Mod /mutechat");
        assertHas(run("chat Steve free"), "free");
    }

    @Test
    void slowChatDelaysAndLifts() {
        set("config.yml", "moderation.cooldown.enabled", false);
        run("/scribe reload", "chat Steve one", "/slowchat 30");
        assertHas(run("chat Steve two"), "Please wait");
        run("/slowchat off");
        assertHas(run("chat Steve three"), "three");
        assertHas(run("/slowchat soon"), "Please give a number");
        // Text and negative numbers are both refused with the same prompt.
        assertHas(run("/slowchat -5"), "Please give a number");
    }

    @Test
    void clearChatSkipsBypass() {
        List<String> out = run("/clearchat");
        // Trimming turns an empty line for Steve into "[Steve]"; exactly 100 are sent to him and
        // none to Mod, who bypasses.
        assertEquals(100, out.stream().filter(l -> l.trim().equals("[Steve]")).count());
        assertEquals(0, out.stream().filter(l -> l.trim().equals("[Mod]")).count());
        assertHas(out, "cleared");
    }
}
