/*
 * Checks the join, first-join, quit and death lines another player hears, and that each one can be
 * switched off in formats.yml with a reload.
 */
package mc.miro.plugins.scribe.listener;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class SystemMessagesTest extends ServerTestBase {

    @Test
    void joinFirstJoinQuitAndDeathUseSystemFormats() {
        start();
        // Alex joins first so he hears everything; Steve's first join uses the first-join format,
        // and his join after quitting uses the normal join format.
        List<String> out = run("join Alex", "join Steve", "quit Steve", "join Steve", "kill Steve");
        heard(out, "Alex", "&aWelcome &dSteve&a to the server for the first time!");
        heard(out, "Alex", "&dSteve&7 left the server.");
        heard(out, "Alex", "&7Welcome &dSteve&7 to the server!");
        heard(out, "Alex", "&7Steve died");
        // No line may contain Minecraft's own wording such as "the game".
        assertLacks(out, "the game");
    }

    @Test
    void eachMessageSwitchedOffByItsFlag() {
        start();
        for (String flag : List.of("join.first-join", "quit", "death")) {
            set("formats.yml", "system." + flag + ".enabled", false);
        }
        run("/scribe reload", "join Alex");
        List<String> out = run("join Steve", "quit Steve", "kill Alex");
        // With first-join off, Steve's first join falls back to the normal join line instead of
        // going silent.
        heard(out, "Alex", "&7Welcome &dSteve&7 to the server!");
        for (String text : List.of("first time", "left", "died")) {
            notHeard(out, "Alex", text);
        }
        set("formats.yml", "system.join.enabled", false);
        run("/scribe reload");
        // Once join is off as well, Bob's first join sends Alex nothing at all.
        notHeard(run("join Bob"), "Alex", "Bob");
    }
}
