/*
 * Gives every plugin test a StandInServer rooted in its own temporary folder, a way to feed it
 * console lines and collect what they print, a way to edit the plugin's YAML files, and output
 * matchers. A line sent to a player starts with the name in brackets and a space, and heard,
 * notHeard and heardLike filter on that prefix, while assertHas and assertLacks search every line.
 * stopServer stops only the server last assigned to the field, so tests that restart call
 * server.stop() themselves before start().
 */
package mc.miro.plugins.scribe;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

import standin.server.StandInServer;

/**
 * Boots the stand-in server in a fresh folder, loads the plugin from target/classes as the server
 * loads a jar, and drives it with console lines.
 */
public abstract class ServerTestBase {

    /**
     * JUnit creates a new folder for each test and removes it afterwards, so plugin files written
     * by one test never reach another.
     */
    @TempDir
    protected File dir;
    protected StandInServer server;

    protected void start() {
        start(true, true);
    }

    protected void start(boolean luckPerms, boolean placeholderApi) {
        // The two flags choose whether the LuckPerms and PlaceholderAPI hooks are present;
        // target/classes holds the compiled plugin.
        server = StandInServer.start(dir, new File("target/classes"), luckPerms, placeholderApi);
    }

    protected List<String> run(String... lines) {
        return server.run(lines);
    }

    protected void set(String file, String path, Object value) {
        File target = new File(dir, "plugins/Scribe/" + file);
        try {
            YamlConfiguration config = new YamlConfiguration();
            // Loading the existing file first keeps every other key when the file is saved again,
            // and a missing file simply starts empty. A running server sees the edit only after a
            // reload or restart, which is why tests follow set with "/scribe reload" or start().
            if (target.exists()) config.load(target);
            config.set(path, value);
            config.save(target);
        } catch (Exception e) {
            // Load and save failures become unchecked so test methods need not declare them.
            throw new IllegalStateException(e);
        }
    }

    @AfterEach
    void stopServer() {
        // Null when a test never called start.
        if (server != null) server.stop();
    }

    protected static void assertHas(List<String> out, String part) {
        assertTrue(out.stream().anyMatch(line -> line.contains(part)), "no line has <" + part + "> in " + out);
    }

    protected static void assertLacks(List<String> out, String part) {
        assertTrue(out.stream().noneMatch(line -> line.contains(part)), "a line has <" + part + "> in " + out);
    }

    protected static void heard(List<String> out, String name, String part) {
        // Quoting makes text such as "[item]" match literally instead of as a character class.
        assertEquals(true, got(out, name, Pattern.quote(part)), name + " lacks <" + part + "> in " + out);
    }

    protected static void notHeard(List<String> out, String name, String part) {
        assertEquals(false, got(out, name, Pattern.quote(part)), name + " got <" + part + "> in " + out);
    }

    /** Like heard, with a regular expression found in the line. */
    protected static void heardLike(List<String> out, String name, String regex) {
        assertEquals(true, got(out, name, regex), name + " lacks /" + regex + "/ in " + out);
    }

    /** Whether a line that player NAME received matches. */
    private static boolean got(List<String> out, String name, String regex) {
        Pattern pattern = Pattern.compile(regex);
        // The "] " after the name keeps lines like "[Alex sound] ..." or "[Alex actionbar] ..."
        // out of Alex's matches; "console" works as a name too.
        return out.stream().anyMatch(l -> l.startsWith("[" + name + "] ") && pattern.matcher(l).find());
    }
}
