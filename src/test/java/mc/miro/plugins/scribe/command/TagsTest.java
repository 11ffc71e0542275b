/*
 * Checks the tag menu: it lists only the tags the player may use plus a clear item, a click saves
 * the chosen tag to the settings file and puts it before the name in chat, and the clear item
 * removes it.
 */
package mc.miro.plugins.scribe.command;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class TagsTest extends ServerTestBase {

    @Test
    void menuSetsTagShownInFormatAndClearItemRemovesIt() throws Exception {
        start();
        run("join Steve", "perm Steve scribe.tags", "perm Steve scribe.tag.builder",
                "perm Steve scribe.bypass.cooldown");
        // Only the builder tag is offered because Steve holds only its permission; clear sits in
        // slot 53.
        assertEquals(List.of("[Steve menu] Select a Tag", "  0: DIAMOND &bBuilder", "  53: BARRIER &cClear Tag"),
                run("chat Steve /tags"));
        // Cancelled clicks leave items in place ("took" would show a moved item).
        List<String> out = run("click Steve 0");
        assertEquals(List.of("[Steve] &d[Scribe] &aYour tag has been set.", "[Steve menu] closed"), out);
        File settings = new File(dir, "plugins/Scribe/data/player-settings.yml");
        // The saved file holds the tag's id, "builder".
        assertHas(Files.readAllLines(settings.toPath()), ": builder");
        heard(run("chat Steve hi"), "Steve", "[L]&r &b[Builder]&fSteve&r &7»&r &7hi");
        run("chat Steve /tags");
        out = run("click Steve 53", "chat Steve bye");
        assertHas(out, "[Steve menu] closed");
        // After the clear the name has no tag prefix.
        heard(out, "Steve", "[L]&r &fSteve&r &7»&r &7bye");
    }
}
