/*
 * Checks the chat-colour menu: opening it lists colour items by slot, clicking a colour stores it
 * and closes the menu so later chat uses it, the clear item removes it, and the console gets a
 * reply instead of a menu.
 */
package mc.miro.plugins.scribe.command;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class ChatColorCommandTest extends ServerTestBase {

    @Test
    void menuSetsAndClearsChatColor() {
        start();
        // An operator's chat goes through MiniMessage, where a stored '&' code used to stay text.
        run("join Steve", "join Alex", "op Steve");
        List<String> menu = run("chat Steve /chatcolor");
        assertHas(menu, "[Steve menu] Select Chat Color");
        // Menu lines read as slot, material, then display name.
        assertHas(menu, "12: RED_WOOL &cRed");
        assertHas(menu, "17: BARRIER");
        List<String> click = run("click Steve 12");
        assertHas(click, "color has been set");
        assertHas(click, "[Steve menu] closed");
        heard(run("chat Steve hello"), "Alex", "»&r &chello");
        run("chat Steve /chatcolor");
        assertHas(run("click Steve 17"), "color has been cleared");
        // After the clear, the chat shows no colour code.
        assertLacks(run("chat Steve bye"), "&cbye");
    }

    @Test
    void consoleCannotOpenMenu() {
        start();
        // The console gets some reply but no menu line.
        List<String> out = run("/chatcolor");
        assertHas(out, "[console] ");
        assertLacks(out, "menu]");
    }
}
