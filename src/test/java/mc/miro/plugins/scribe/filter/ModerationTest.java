/*
 * Checks the chat checks in turn: cooldown, duplicates, caps, links and IP addresses, word filter
 * and mention limit, each either blocking a line or rewriting it, and then that each bypass
 * permission lets the original text through unchanged.
 */
package mc.miro.plugins.scribe.filter;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class ModerationTest extends ServerTestBase {

    @Test
    void checksBlockOrEditAndEachBypassPasses() {
        start();
        run("join Steve");
        List<String> out = run("chat Steve first", "chat Steve second");
        // The second line comes at once, so the wait left is between 2 and 4 seconds and is shown
        // to one decimal.
        heardLike(out, "Steve", "Please wait &f[23]\\.\\d&c seconds before chatting again\\.");
        notHeard(out, "Steve", "&7second");
        run("perm Steve scribe.bypass.cooldown");
        // "THIRD" repeats "third" regardless of case; the capitalised line is lowered, the link
        // and the IP address are blocked, the bad word is masked, and four mentions exceed the
        // limit.
        out = run("chat Steve third", "chat Steve THIRD", "chat Steve SHOUTING NOW", "chat Steve see example.com",
                "chat Steve at 10.0.0.1", "chat Steve oh badword", "chat Steve @a @b @c @d");
        heard(out, "Steve", "Please do not repeat the same message.");
        heard(out, "Steve", "»&r &7shouting now");
        heard(out, "Steve", "Links are not allowed in chat.");
        heard(out, "Steve", "»&r &7oh *******");
        heard(out, "Steve", "Too many mentions in one message.");
        // None of the blocked or changed texts reach Steve in their original form.
        for (String text : List.of("THIRD", "example", "10.0.0.1", "badword", "@d")) {
            notHeard(out, "Steve", text);
        }
        for (String check : List.of("filter", "caps", "links", "mentions")) {
            run("perm Steve scribe.bypass." + check);
        }
        // The first line repeats "shouting now", so it also passes the duplicate check.
        String[] lines = {"SHOUTING NOW", "see example.com at 10.0.0.1", "oh badword", "@a @b @c @d"};
        for (String text : lines) {
            heard(run("chat Steve " + text), "Steve", "»&r &7" + text);
        }
    }
}
