/*
 * Checks configuration handling: /scribe answers by permission, a reload picks up new values but
 * keeps the old ones when the file cannot be parsed, invalid values are logged and replaced by
 * defaults, and the first start writes every data file while later starts keep edits. Distances
 * rely on Steve talking from 0 64 0.
 */
package mc.miro.plugins.scribe.config;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class ConfigTest extends ServerTestBase {

    /**
     * told and notTold match a player's own lines by plain text.
     */
    private static void told(List<String> out, String who, String part) {
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[" + who + "] ") && l.contains(part)), out.toString());
    }

    private static void notTold(List<String> out, String who, String part) {
        assertTrue(out.stream().noneMatch(l -> l.startsWith("[" + who + "] ") && l.contains(part)), out.toString());
    }

    private List<String> chat(String text) {
        return run("chat Steve " + text);
    }

    // Steve talks at 0 64 0, Alex listens 50 blocks away.
    private void players() {
        run("join Steve", "join Alex", "perm Steve scribe.bypass.cooldown", "tp Alex world 50 64 0");
    }

    @Test
    void scribeCommandAnswersByPermission() {
        start();
        // A bare /scribe shows help that includes the reload form.
        told(run("/scribe"), "console", "/scribe reload");
        List<String> status = run("/scribe status");
        told(status, "console", "1.0.0");
        // start() enables both hooks, so status names both.
        told(status, "console", "LuckPerms, PlaceholderAPI");
        told(status, "console", "local");
        told(run("/scribe version"), "console", "1.0.0");
        told(run("/scribe foo"), "console", "Unknown subcommand");

        run("join Steve");
        // Without permission, each form, including the bare command, is refused.
        for (String sub : new String[] {"", " help", " status", " version", " reload"}) {
            told(run("chat Steve /scribe" + sub), "Steve", "permission");
        }
        // scribe.version opens only version; status needs scribe.admin.
        run("perm Steve scribe.version");
        told(run("chat Steve /scribe version"), "Steve", "1.0.0");
        run("perm Steve scribe.admin");
        told(run("chat Steve /scribe status"), "Steve", "Default channel");
    }

    @Test
    void reloadTakesNewValuesAndKeepsOldOnBrokenFile() throws Exception {
        start();
        players();
        told(chat("one"), "Alex", "one");

        set("config.yml", "channels.local.radius", 10);
        told(run("/scribe reload"), "console", "reloaded");
        List<String> near = chat("two");
        notTold(near, "Alex", "two");
        told(near, "Steve", "Nobody");

        File config = new File(dir, "plugins/Scribe/config.yml");
        String good = Files.readString(config.toPath());
        // Unparsable YAML makes the reload fail and name the file, and the radius of 10 stays, so
        // Alex still misses "three".
        Files.writeString(config.toPath(), "channels: [local\n  radius: :\n");
        List<String> broken = run("/scribe reload");
        told(broken, "console", "Reload failed");
        assertHas(broken, "config.yml");
        notTold(chat("three"), "Alex", "three");

        // The saved text is edited back with radius 60, which covers Alex at 50.
        Files.writeString(config.toPath(), good.replace("radius: 10", "radius: 60"));
        told(run("/scribe reload"), "console", "reloaded");
        told(chat("four"), "Alex", "four");
    }

    @Test
    void invalidValuesAreLoggedAndDefaultsUsed() {
        start();
        assertLacks(server.output(), "Invalid value");
        // The values are written while the server is stopped so the next start reads them.
        server.stop();
        set("config.yml", "channels.local.radius", -5);
        set("config.yml", "moderation.links.action", "explode");
        set("config.yml", "settings.language", "xx");
        start();
        List<String> log = server.output();
        assertHas(log, "Invalid value at channels.local.radius: expected positive integer, got -5. Using default: 100.");
        assertHas(log, "Invalid value at moderation.links.action");
        assertHas(log, "Invalid value at settings.language");

        // Alex at 50 hears and Bob at 150 does not, which fits the default radius of 100 that
        // replaced -5.
        players();
        run("join Bob", "tp Bob world 150 64 0");
        List<String> out = chat("hello");
        told(out, "Alex", "hello");
        notTold(out, "Bob", "hello");
        // The unknown link action still draws the "Links" reply.
        told(chat("see example.com"), "Steve", "Links");
        // The bad language falls back to en.
        told(run("/scribe status"), "console", "Language: &fen");
    }

    @Test
    void firstStartWritesFilesAndLaterStartsKeepEdits() {
        start();
        File data = new File(dir, "plugins/Scribe");
        // A first start writes each of these files under plugins/Scribe.
        for (String name : new String[] {"config.yml", "formats.yml", "commands.yml", "data/tags.yml",
                "data/nicknames.yml", "data/player-settings.yml", "messages/en.yml"}) {
            assertTrue(new File(data, name).isFile(), name);
        }
        server.stop();
        set("formats.yml", "system.join.first-join.format", "<primary>Hi {player}!</primary>");
        set("config.yml", "channels.default-channel", "global");
        start();
        // A new server sees Steve for the first time, so the edited first-join format is used.
        told(run("join Steve"), "Steve", "Hi Steve!");
        told(run("/scribe status"), "console", "global");
    }
}
