/*
 * Checks nicknames from chat commands and tab completion: a player's own nickname, staff setting
 * and resetting nicknames of others, validation of length, characters and formatting, the config
 * switch that turns the feature off, and persistence across reload and restart. The private
 * helpers join Steve and Alex and grant permissions, so each must follow start().
 */
package mc.miro.plugins.scribe.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class NicknameTest extends ServerTestBase {

    private void players(String... steveNodes) {
        run("join Steve", "join Alex", "perm Steve scribe.bypass.cooldown", "perm Alex scribe.bypass.cooldown",
                "perm Alex scribe.mention");
        for (String node : steveNodes) run("perm Steve " + node);
    }

    /**
     * Same as heard but uses plain contains, and the failure message is the whole output.
     */
    private static void told(List<String> out, String who, String part) {
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[" + who + "] ") && l.contains(part)), out.toString());
    }

    @Test
    void selfNickShowsInChatAndMentionsUntilReset() {
        start();
        players("scribe.nick", "scribe.nick.reset");
        told(run("chat Steve /nick Foxy"), "Steve", "Foxy");
        told(run("chat Steve hi"), "Alex", "Foxy");
        // Alex's mention of the nickname, in lower case, alerts Steve, so mentions resolve through
        // nicknames regardless of case.
        assertHas(run("chat Alex hey @foxy"), "[Steve sound] ENTITY_EXPERIENCE_ORB_PICKUP");
        told(run("chat Steve /nick reset"), "Steve", "reset");
        assertLacks(run("chat Steve ho"), "Foxy");
    }

    @Test
    void staffSetsAndResetsOthersAndGetsTabNames() {
        start();
        players("scribe.nick", "scribe.nick.others");
        // The two-argument form sets another player's nickname and informs both of them.
        List<String> set = run("chat Steve /nick Alex Red_Fox");
        told(set, "Steve", "Red_Fox");
        told(set, "Alex", "Red_Fox");
        told(run("chat Alex hi"), "Steve", "Red_Fox");
        // The reset form takes the target after "reset"; Steve's confirmation names Alex.
        List<String> reset = run("chat Steve /nick reset Alex");
        told(reset, "Steve", "Alex");
        told(reset, "Alex", "reset");
        assertLacks(run("chat Alex ho"), "Red_Fox");
        told(run("chat Steve /nick Nobody Fox"), "Steve", "not found");
        // The trailing space asks for the first argument; with scribe.nick.others Steve is offered
        // player names.
        assertHas(run("tab Steve /nick "), "Alex");
        run("perm Alex scribe.nick");
        // Alex, with only scribe.nick, gets "reset" for the prefix "r" and no player names.
        assertHas(run("tab Alex /nick r"), "[Alex tab] reset");
        assertLacks(run("tab Alex /nick "), "Steve");
    }

    @Test
    void rejectsBadNicknamesAndHonoursSwitches() {
        start();
        players("scribe.nick");
        // A bare /nick answers with usage text that mentions the reset form.
        told(run("chat Steve /nick"), "Steve", "/nick reset");
        // Seventeen letters are refused; the reply states the limit of 16.
        told(run("chat Steve /nick ABCDEFGHIJKLMNOPQ"), "Steve", "at most 16");
        told(run("chat Steve /nick Fo-x"), "Steve", "not allowed");
        told(run("chat Steve /nick <red>Fox"), "Steve", "formatting");
        // With scribe.nick.minimessage the tag is accepted and shows as a colour code in chat.
        run("perm Steve scribe.nick.minimessage", "chat Steve /nick <red>Fox");
        told(run("chat Steve hi"), "Alex", "&cFox");
        set("config.yml", "nicknames.enabled", false);
        run("/scribe reload");
        // Once nicknames are disabled, the command no longer confirms the new name.
        assertLacks(run("chat Steve /nick Wolf"), "Wolf");
    }

    /**
     * The new server forgets granted permissions, so players join again and get them back.
     */
    private void restart() {
        server.stop();
        start();
        players("scribe.nick", "scribe.nick.others");
    }

    @Test
    void nicknamesSurviveReloadAndRestartAndResetsStick() {
        start();
        players("scribe.nick", "scribe.nick.others");
        run("chat Steve /nick Foxy", "chat Steve /nick Alex Red_Fox", "/scribe reload");
        told(run("chat Steve hi"), "Alex", "Foxy");
        restart();
        told(run("chat Alex hi"), "Steve", "Red_Fox");
        run("chat Steve /nick reset Alex");
        restart();
        // After the restart Steve still has Foxy, but Alex's reset stuck, so a reset is saved like
        // a set.
        told(run("chat Steve ho"), "Alex", "Foxy");
        assertLacks(run("chat Alex ho"), "Red_Fox");
    }
}
