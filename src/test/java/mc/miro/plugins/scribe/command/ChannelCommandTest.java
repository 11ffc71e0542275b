/*
 * Checks channel switching and the staff and admin chat commands by recording which of Steve, Alex
 * and Root (an operator) receive a line. Each test starts with all three at the same spot, Steve
 * holding channel, staffchat and cooldown-bypass permissions and Alex only channel.
 */
package mc.miro.plugins.scribe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChannelCommandTest extends ServerTestBase {

    @BeforeEach
    void players() {
        start();
        run("join Steve", "join Alex", "join Root", "op Root",
                "perm Steve scribe.channel", "perm Steve scribe.staffchat", "perm Steve scribe.bypass.cooldown",
                "perm Alex scribe.channel");
    }

    /** Who of Steve, Alex, Root received a line containing text. */
    static String got(List<String> out, String text) {
        // Names are added in the fixed order Steve, Alex, Root and separated by single spaces, so
        // a test compares against one string; with no receivers the result is empty.
        StringBuilder who = new StringBuilder();
        for (String name : List.of("Steve", "Alex", "Root")) {
            if (out.stream().anyMatch(l -> l.startsWith("[" + name + "]") && l.contains(text))) who.append(name).append(' ');
        }
        return who.toString().trim();
    }

    @Test
    void staffChannelReachesStaffOnly() {
        run("chat Steve /channel staff");
        // Alex lacks the staff permission and is left out.
        assertEquals("Steve Root", got(run("chat Steve hello"), "hello"));
    }

    @Test
    void refusedChannelsKeepLocal() {
        assertHas(run("chat Alex /channel admin"), "You do not have permission to do that.");
        List<String> out = run("chat Steve /channel nowhere");
        assertHas(out, "global, local, staff, admin");
        // Both refusals keep Steve's channel local, and with everyone at spawn all three hear him.
        assertEquals("Steve Alex Root", got(run("chat Steve hello"), "hello"));
        assertHas(run("chat Steve /channel"), "/channel <channel>");
        // The console has no channel to switch.
        assertHas(run("/channel staff"), "Only players");
        set("config.yml", "channels.global.enabled", false);
        run("/scribe reload");
        // A channel disabled in config is refused even with permission.
        assertHas(run("chat Steve /channel global"), "This feature is disabled.");
    }

    @Test
    void globalReachesOtherWorlds() {
        run("tp Alex world_nether 0 64 0");
        // Alex in the nether is beyond local chat.
        assertEquals("Steve Root", got(run("chat Steve near"), "near"));
        run("chat Steve /channel global");
        assertEquals("Steve Alex Root", got(run("chat Steve far"), "far"));
    }

    @Test
    void adminChatReachesAdminsOnly() {
        // Console and Root both send admin chat; Steve, without admin permission, receives neither
        // line.
        List<String> out = run("/adminchat hi", "chat Root /adminchat yo");
        assertEquals("Root", got(out, "hi"));
        assertEquals("Root", got(out, "yo"));
        assertHas(out, "[console] ");
        assertEquals("Steve Root", got(run("/staffchat hey"), "hey"));
        // Staff chat sent by a player is also shown on the console.
        heard(run("chat Steve /staffchat ho"), "console", "ho");
    }
}
