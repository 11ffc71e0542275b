/*
 * Checks private messaging: a message reaches sender, target and a spy, /r answers the last
 * partner, refused messages (unknown target, self, empty text, ignoring target) reach no other
 * player, and an admin gets past an ignore.
 */
package mc.miro.plugins.scribe.chat;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class PrivateMessageTest extends ServerTestBase {

    /** The lines that player NAME received. */
    static List<String> to(String name, List<String> out) {
        return out.stream().filter(line -> line.startsWith("[" + name + "] ")).toList();
    }

    private void startWithPlayers() {
        start();
        // Spy has only scribe.spy, so every line Spy gets comes from spying.
        run("join Steve", "join Alex", "join Spy", "perm Steve scribe.msg", "perm Steve scribe.reply",
                "perm Alex scribe.msg", "perm Alex scribe.reply", "perm Alex scribe.ignore", "perm Spy scribe.spy");
    }

    @Test
    void messageReachesTargetAndSpyAndReplyGoesBack() {
        startWithPlayers();
        List<String> out = run("chat Steve /msg Alex hi there");
        assertHas(to("Steve", out), "hi there");
        assertHas(to("Alex", out), "Steve");
        assertHas(to("Alex", out), "hi there");
        assertHas(to("Spy", out), "hi there");
        // /r, like /reply, goes back to Steve as Alex's last partner.
        assertHas(to("Steve", run("chat Alex /r hello back")), "hello back");
    }

    @Test
    void refusedMessagesReachNobody() {
        startWithPlayers();
        // Unknown target, self as target, and a message with no text.
        List<String> out = run("chat Steve /msg Nobody x", "chat Steve /msg Steve x", "chat Steve /msg Alex");
        assertLacks(out, "[Alex]");
        assertLacks(out, "[Spy]");
        assertHas(out, "Player not found");
        assertHas(out, "cannot message yourself");
        run("chat Alex /ignore Steve");
        out = run("chat Steve /msg Alex hi");
        assertHas(out, "is ignoring you");
        assertLacks(out, "[Alex]");
        run("perm Steve scribe.admin");
        // scribe.admin gets past Alex's ignore, and the text arrives as "<red>x", not parsed as a
        // tag.
        assertHas(to("Alex", run("chat Steve /msg Alex <red>x")), "<red>x");
    }

    @Test
    void replyNeedsAPartnerWhoIsStillOnline() {
        startWithPlayers();
        assertHas(run("chat Steve /reply x"), "nobody to reply to");
        // Alex quits and joins again before the reply.
        run("chat Steve /msg Alex hi", "quit Alex", "join Alex");
        List<String> out = run("chat Steve /reply still there");
        // Alex is online again, yet the reply fails, so the stored partner does not carry across a
        // rejoin.
        assertHas(out, "Player not found");
        assertLacks(out, "[Alex]");
    }
}
