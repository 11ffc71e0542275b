/*
 * Drives the announcement timer through config edits and simulated time: with a 10-second interval
 * the messages cycle Alpha, Beta, Alpha; a reload restarts the cycle from the first message; and
 * turning the feature off stops it.
 */
package mc.miro.plugins.scribe.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class AnnouncementTest extends ServerTestBase {

    @Test
    void announcesInOrderWrapsRestartsOnReloadAndStopsWhenOff() {
        start();
        set("config.yml", "announcements.enabled", true);
        set("config.yml", "announcements.interval-seconds", 10);
        set("config.yml", "announcements.messages", List.of("Alpha", "Beta"));
        // Alex holds the mute permission, so each expected output contains only Steve's line.
        run("join Steve", "join Alex", "perm Alex scribe.mute-announcements", "/scribe reload");
        List<String> alpha = List.of("[Steve] &9[Announce]&rAlpha");
        // Nothing within 5 seconds, then Alpha by 15 seconds, so the first tick lands after the
        // first interval, not at once.
        assertEquals(List.of(), run("wait 5"));
        assertEquals(alpha, run("wait 10"));
        assertEquals(List.of("[Steve] &9[Announce]&rBeta"), run("wait 10"));
        assertEquals(alpha, run("wait 10"));
        // Restarted: no tick of the old timer, then the first message again.
        run("/scribe reload");
        // After the reload the old timer's next tick would fall in this window; the empty output
        // shows it was cancelled.
        assertEquals(List.of(), run("wait 5"));
        assertEquals(alpha, run("wait 10"));
        set("config.yml", "announcements.enabled", false);
        run("/scribe reload");
        assertEquals(List.of(), run("wait 30"));
    }
}
