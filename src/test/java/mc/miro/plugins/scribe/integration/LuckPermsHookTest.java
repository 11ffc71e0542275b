/*
 * Tests how chat lines are built when LuckPerms and PlaceholderAPI are present, absent, or
 * switched off in config. The formats helper writes the local and staff channel formats, group
 * formats with the priority admin then vip, and group formats switched on. It then reloads, joins
 * Steve with the cooldown bypass, and runs the test's own lines. Every test calls start before
 * formats, because formats already runs commands on the server. Assertions look at the lines that
 * run returns, and one test also reads the server's own output.
 */
package mc.miro.plugins.scribe.integration;

import java.util.List;

import mc.miro.plugins.scribe.ServerTestBase;

import org.junit.jupiter.api.Test;

class LuckPermsHookTest extends ServerTestBase {

    /** Local format with prefix and suffix, and a format for group vip, then a reload. */
    private void formats(String... lines) {
        set("formats.yml", "channels.local", "{prefix} <player>{suffix}: <message>");
        set("formats.yml", "channels.staff", "staff <player>: <message>");
        set("formats.yml", "groups.enabled", true);
        set("formats.yml", "groups.priority", List.of("admin", "vip"));
        set("formats.yml", "groups.formats.vip", "vip <prefix><player>: <message>");
        // Steve gets the cooldown bypass because the group test sends several chat lines from him
        // one after another.
        run("/scribe reload", "join Steve", "perm Steve scribe.bypass.cooldown");
        run(lines);
    }

    @Test
    void prefixAndSuffixShowInChatAndStatusListsBothPlugins() {
        start();
        formats("lp Steve prefix &6[VIP]", "lp Steve suffix &7*");
        // With prefix &6[VIP] and suffix &7*, the local format gives &6[VIP]&r Steve&7*&r: hi, so
        // the test expects a reset after each coloured piece.
        assertHas(run("chat Steve hi"), "&6[VIP]&r Steve&7*&r: hi");
        assertHas(run("/scribe status"), "LuckPerms, PlaceholderAPI");
    }

    @Test
    void groupFormatsFollowPriorityButNotInStaffChannel() {
        start();
        // Steve's group is set as VIP, but the format key is vip, and the test still expects the
        // vip format.
        formats("lp Steve group VIP", "join Alex", "perm Steve scribe.staffchat", "perm Steve scribe.channel");
        assertHas(run("chat Steve hi"), "vip Steve: hi");
        List<String> alex = run("chat Alex hi");
        // Alex has no group, so he gets the base local format with no vip text.
        assertHas(alex, "Alex: hi");
        assertLacks(alex, "vip");
        run("chat Steve /channel staff");
        // In the staff channel the staff format is used, not Steve's vip group format.
        assertHas(run("chat Steve hey"), "staff Steve: hey");
    }

    @Test
    void withoutLuckPermsChatUsesBaseFormatsAndStatusSaysNone() {
        // Without either plugin, status is expected to say None, the server log to say LuckPerms
        // not found, and no group format to apply even though groups are enabled.
        start(false, false);
        formats();
        List<String> out = run("chat Steve hi", "/scribe status");
        assertHas(out, "Steve: hi");
        assertLacks(out, "vip");
        assertHas(out, "None");
        assertHas(server.output(), "LuckPerms not found");
    }

    @Test
    void switchingLuckPermsOffAndOnWithReload() {
        start();
        formats("lp Steve prefix [VIP]", "lp Steve group vip");
        set("config.yml", "integrations.luckperms", false);
        // With the integration off after a reload, both the prefix and the group format disappear.
        run("/scribe reload");
        List<String> off = run("chat Steve hi");
        assertHas(off, "Steve: hi");
        assertLacks(off, "VIP");
        set("config.yml", "integrations.luckperms", true);
        assertHas(run("/scribe reload"), "Hooked into LuckPerms");
        // Turned back on, the vip format inserts the prefix before the name, giving vip
        // [VIP]Steve: hey.
        assertHas(run("chat Steve hey"), "vip [VIP]Steve: hey");
    }

    @Test
    void papiTagResolvesOnlyWithPlaceholderApi() {
        start();
        set("formats.yml", "channels.local", "<papi:player_world> <player>: <message>");
        run("/scribe reload", "join Steve", "perm Steve scribe.minimessage");
        // With PlaceholderAPI, the tag resolves both in the format and, given scribe.minimessage,
        // in the message, where the expected world name is world.
        assertHas(run("chat Steve I am <papi:player_name>"), "world Steve: I am Steve");
        server.stop();
        // This restarts the server without PlaceholderAPI, so the same tag must no longer turn
        // into the player's name.
        start(true, false);
        run("join Steve", "perm Steve scribe.minimessage");
        List<String> out = run("chat Steve I am <papi:player_name>");
        assertHas(out, "Steve: I am");
        assertLacks(out, "I am Steve");
    }
}
