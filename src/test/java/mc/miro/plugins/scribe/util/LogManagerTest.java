/*
 * Runs a fixed script of local, global and staff chat, a blocked link, a private message and
 * commands with logging on. It then reads chat.log under the test server's folder. The script
 * checks that each kind of entry appears, its format, and how the command filter mode changes the
 * command entry. A second test turns logging off and expects the file never to be created.
 */
package mc.miro.plugins.scribe.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class LogManagerTest extends ServerTestBase {

    /**
     * Steve gets the cooldown bypass so the rapid series of messages is not held back. He also
     * gets the staff chat and msg permissions, so those lines reach the log rather than being
     * refused.
     */
    private static final String[] CHAT = {"join Steve", "join Alex", "perm Steve scribe.bypass.cooldown",
            "perm Steve scribe.staffchat", "perm Steve scribe.msg", "chat Steve hello", "chat Steve !everyone",
            "chat Steve /staffchat secret", "chat Steve see http://example.com", "chat Steve /msg Alex psst",
            "chat Steve /plugins"};

    private File log() {
        return new File(dir, "plugins/Scribe/logs/chat.log");
    }

    @Test
    void logsEachKindOnceInFormat() throws Exception {
        start();
        set("config.yml", "logging.enabled", true);
        set("config.yml", "command-filter.mode", "blacklist");
        set("config.yml", "command-filter.commands", List.of("/plugins"));
        run("/scribe reload");
        run(CHAT);
        List<String> lines = Files.readAllLines(log().toPath());
        // The leading ! sends the message to global and is left out of the logged text, and the
        // blocked link is logged with its reason in brackets.
        for (String part : List.of("[local] Steve: hello", "[global] Steve: everyone", "[Staff] Steve: secret",
                "[Blocked] Steve: see http://example.com (LINKS)", "[Command] Steve: /staffchat secret",
                "[BlockedCmd] Steve: /plugins")) {
            assertHas(lines, part);
        }
        // Each entry starts with a bracketed timestamp of the form year-month-day
        // hour:minute:second, then the channel, the sender and the text.
        assertTrue(lines.get(0).matches("\\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d] \\[local] Steve: hello"), lines.get(0));
        // One command line and one private message line
        assertTrue(lines.stream().filter(l -> l.contains("psst")).count() == 2, lines.toString());
        set("config.yml", "command-filter.mode", "disabled");
        // With the filter disabled, the same /plugins is logged as an ordinary command instead of
        // a blocked one.
        run("/scribe reload", "chat Steve /plugins");
        assertHas(Files.readAllLines(log().toPath()), "[Command] Steve: /plugins");
    }

    @Test
    void writesNothingWhenDisabled() {
        start();
        set("config.yml", "logging.enabled", false);
        run("/scribe reload");
        run(CHAT);
        // The log file must be absent, not just empty.
        assertFalse(log().exists());
    }
}
