/*
 * Starts the plugin with both optional hooks and checks that each listed command name reaches a
 * handler, using an unregistered name as the control that draws the server's unknown-command
 * reply.
 */
package mc.miro.plugins.scribe;

import java.util.List;

import org.junit.jupiter.api.Test;

class ScribePluginTest extends ServerTestBase {

    @Test
    void enablesAndEveryRegisteredCommandIsDispatchedByName() {
        start();
        assertHas(server.output(), "Enabled v1.0.0");
        for (String name : List.of("scribe", "staffchat", "adminchat", "channel", "nick", "tags", "chatcolor", "msg",
                "reply", "ignore", "unignore", "ignorelist", "me", "do", "try_cmd", "roll", "coinflip", "broadcast",
                "clearchat", "mutechat", "slowchat")) {
            // A registered command may answer with usage or permission text, so the check is only
            // that the unknown-command reply is absent.
            assertLacks(run("/" + name), "Unknown command");
        }
        assertHas(run("/nosuchcommand"), "Unknown command");
    }
}
