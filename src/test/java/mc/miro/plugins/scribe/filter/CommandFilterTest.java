/*
 * Checks the command filter in each mode set through config and reload: blacklist blocks /pl
 * regardless of case and lets /foo through, whitelist does the opposite, disabled blocks nothing,
 * and the bypass permission passes a blacklisted command.
 */
package mc.miro.plugins.scribe.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class CommandFilterTest extends ServerTestBase {

    @Test
    void blacklistWhitelistDisabledAndBypass() {
        start();
        set("config.yml", "command-filter.message", "<red>No way");
        run("join Steve");
        mode("blacklist");
        assertEquals(List.of(true, false), List.of(blocked("/PL x"), blocked("/foo")));
        mode("whitelist");
        assertEquals(List.of(false, true), List.of(blocked("/pl"), blocked("/foo")));
        mode("disabled");
        assertEquals(false, blocked("/pl"));
        mode("blacklist");
        run("perm Steve scribe.bypass.command-filter");
        assertEquals(false, blocked("/pl"));
    }

    private void mode(String mode) {
        set("config.yml", "command-filter.mode", mode);
        run("/scribe reload");
    }

    /** A blocked command gets the filter message, any other reaches the server (unknown here). */
    private boolean blocked(String command) {
        String out = run("chat Steve " + command).toString();
        // Each command ends exactly one way: blocked with the filter message, or passed on to the
        // server, which does not know it.
        assertEquals(out.contains("[Steve] &cNo way"), !out.contains("[Steve] Unknown command"), out);
        return out.contains("No way");
    }
}
