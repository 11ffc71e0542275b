/*
 * Checks the ignore commands and their saved state: an ignored player's chat stops reaching the
 * ignorer through a reload and a full restart, an admin's chat gets through anyway, unignoring
 * restores delivery and stays restored after a restart, and bad requests get their own replies.
 */
package mc.miro.plugins.scribe.chat;

import static mc.miro.plugins.scribe.chat.PrivateMessageTest.to;

import java.io.File;
import java.nio.file.Files;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class IgnoreTest extends ServerTestBase {

    private void startWithPlayers() {
        start();
        for (String name : new String[] {"Steve", "Alex", "Bob"}) {
            run("join " + name, "perm " + name + " scribe.ignore", "perm " + name + " scribe.unignore",
                    "perm " + name + " scribe.ignorelist", "perm " + name + " scribe.bypass.cooldown");
        }
    }

    @Test
    void ignoreHoldsThroughReloadAndRestartUntilUnignored() throws Exception {
        startWithPlayers();
        run("chat Alex /ignore Steve");
        // to() keeps only Alex's lines, so Steve's own echo of "one" does not count.
        assertLacks(to("Alex", run("chat Steve one")), "one");
        assertHas(to("Alex", run("chat Alex /ignorelist")), "Steve");
        // Other settings in the same file must survive the ignores being saved.
        set("data/player-settings.yml", "keep", "yes");
        run("/scribe reload");
        assertLacks(to("Alex", run("chat Steve two")), "two");
        server.stop();
        // The file is read after stop, once any final save has happened.
        assertHas(Files.readAllLines(new File(dir, "plugins/Scribe/data/player-settings.yml").toPath()), "keep");

        startWithPlayers();
        var out = run("chat Steve three");
        assertLacks(to("Alex", out), "three");
        assertHas(to("Bob", out), "three");
        // scribe.admin lets Steve's chat reach Alex despite the ignore.
        run("perm Steve scribe.admin");
        assertHas(to("Alex", run("chat Steve four")), "four");
        // The unignore is issued while Steve is offline, so it works by name.
        run("perm Steve scribe.admin false", "quit Steve", "chat Alex /unignore Steve", "join Steve",
                "perm Steve scribe.bypass.cooldown");
        assertHas(to("Alex", run("chat Steve five")), "five");
        server.stop();
        // A fresh server after the unignore proves the removal was saved as well.
        startWithPlayers();
        assertHas(to("Alex", run("chat Steve six")), "six");
    }

    @Test
    void ignoreRefusesSelfUnknownAndRepeats() {
        startWithPlayers();
        assertHas(run("chat Alex /ignore Alex"), "cannot ignore yourself");
        assertHas(run("chat Alex /ignorelist"), "not ignoring anyone");
        assertHas(run("chat Alex /unignore Steve"), "not ignoring");
        run("chat Alex /ignore Steve");
        assertHas(run("chat Alex /ignore Steve"), "already ignoring");
        // "Nobody" never joined, so the name resolves to no player.
        assertHas(run("chat Alex /ignore Nobody"), "Player not found");
    }
}
