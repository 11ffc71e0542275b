/*
 * Checks roleplay commands (/me, /do, /try, /roll, /coinflip): each result is shown to listeners
 * in local range in the same world, random outcomes stay in their ranges, and bad input or console
 * use gets an error.
 */
package mc.miro.plugins.scribe.command;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class RoleplayTest extends ServerTestBase {

    @Test
    void actionsReachLocalRadiusInSameWorldOnly() {
        start();
        // Alex is 100 blocks from Steve and hears; Bob at 101 and Carl in the nether do not.
        run("join Steve", "join Alex", "join Bob", "join Carl", "op Steve",
                "tp Alex world 0 64 100", "tp Bob world 0 64 101", "tp Carl world_nether 0 64 0");
        List<String> out = run("chat Steve /me waves", "chat Steve /do it rains", "chat Steve /try jump",
                "chat Steve /roll", "chat Steve /roll 6", "chat Steve /coinflip");
        heard(out, "Alex", "&f* Steve waves");
        heard(out, "Alex", "&7* it rains (Steve)");
        heardLike(out, "Alex", "\\* Steve tries to jump: &.(success|failure)$");
        // With no argument the roll range is 1 to 100; the pattern accepts exactly 1 through 100.
        heardLike(out, "Alex", "\\* Steve rolls &d([1-9]\\d?|100)&f \\(1-100\\)$");
        heardLike(out, "Alex", "\\* Steve rolls &d[1-6]&f \\(1-6\\)$");
        heardLike(out, "Alex", "\\* Steve flips a coin: &d(heads|tails)$");
        assertLacks(out, "[Bob");
        assertLacks(out, "[Carl");
    }

    @Test
    void badArgumentsAndConsoleGetErrors() {
        start();
        run("join Steve", "op Steve");
        heard(run("chat Steve /me"), "Steve", "Usage: &f/me <action>");
        heard(run("chat Steve /roll 0"), "Steve", "Please give a number greater than zero.");
        assertHas(run("/me hi"), "[console] &d[Scribe] &cOnly players can use this command.");
    }
}
