/*
 * Sends chat lines from joined players and checks who receives them and how they are formatted:
 * local chat by distance and world with a leading "!" going global, markup and [item]/[pos]
 * variables each gated by their own permission, and mentions that need permission and alert only
 * listeners in range.
 */
package mc.miro.plugins.scribe.chat;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class ChatTest extends ServerTestBase {

    @Test
    void localReachesRadiusInSameWorldAndBangGoesGlobal() {
        start();
        // Steve speaks from 0 64 0. Alex is exactly 100 blocks away and hears him, while Bob at
        // 100 64 1 is about 100.005 blocks away and does not, so the local radius edge is
        // inclusive.
        run("join Steve", "join Alex", "join Bob", "perm Steve scribe.bypass.cooldown",
                "tp Alex world 100 64 0", "tp Bob world 100 64 1");
        List<String> out = run("chat Steve hello near");
        heard(out, "Alex", "&7[L]&r &fSteve&r &7»&r &7hello near");
        notHeard(out, "Bob", "hello");
        // "Nobody is close enough" appears only when no one else heard the message.
        notHeard(out, "Steve", "Nobody");
        // A different world shuts Alex out even though the coordinates are close to Steve's.
        out = run("tp Alex world_nether 0 64 0", "chat Steve anyone");
        notHeard(out, "Alex", "anyone");
        heard(out, "Steve", "Nobody is close enough to hear you.");
        // The leading "!" is stripped and the line goes out with the global prefix to every
        // player.
        out = run("chat Steve !to all");
        heard(out, "Alex", "&7[G]&r &fSteve&r &7»&r &fto all");
        heard(out, "Bob", "»&r &fto all");
    }

    @Test
    void colorsMiniMessageAndVariablesNeedTheirPermissions() {
        start();
        run("join Steve", "perm Steve scribe.bypass.cooldown", "hold Steve DIAMOND 3");
        // Without permissions, colour codes, MiniMessage tags and variables all stay literal text.
        heard(run("chat Steve <red>a &c&cb [item] [pos]"), "Steve", "»&r &7<red>a &c&cb [item] [pos]");
        run("perm Steve scribe.color");
        heard(run("chat Steve &c&cb <red>a"), "Steve", "»&r &cb <red>a");
        // Colour permission is revoked here, so the variables below expand while "<red>" stays
        // literal.
        run("perm Steve scribe.color false", "perm Steve scribe.variable.item", "perm Steve scribe.variable.pos");
        // [item] shows the held stack as its translation key with the count, and [pos] shows
        // Steve's block position.
        heard(run("chat Steve <red>c [item] [pos]"), "Steve",
                "»&r &7<red>c [item.minecraft.diamond x3] [X: 0, Y: 64, Z: 0]");
        run("perm Steve scribe.minimessage");
        heard(run("chat Steve <red>d"), "Steve", "»&r &cd");
    }

    @Test
    void mentionNeedsPermissionAndNotifiesOnlyPlayersInRange() {
        start();
        run("join Steve", "join Alex", "join Al", "join Bob", "perm Steve scribe.bypass.cooldown", "tp Bob world 101 64 0");
        // Without scribe.mention, a name after "@" triggers no sound for anyone.
        assertLacks(run("chat Steve hi @alex"), "sound]");
        run("perm Steve scribe.mention");
        List<String> out = run("chat Steve yo @ALEX @bob");
        // "@ALEX" resolves to Alex regardless of case and is highlighted. Al gets no sound, so a
        // name must match in full, not by prefix, and Bob, 101 blocks away, gets neither the line
        // nor an alert.
        heard(out, "Alex", "»&r &7yo &d&l@Alex&7 &d&l@Bob");
        assertHas(out, "[Alex sound] ENTITY_EXPERIENCE_ORB_PICKUP");
        assertHas(out, "[Alex actionbar] &dSteve mentioned you!");
        assertLacks(out, "[Al sound]");
        assertLacks(out, "[Bob");
    }
}
