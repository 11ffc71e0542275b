// Stand-in for the Paper API (not the real Paper): whoever runs a command; Components come from Audience.
package org.bukkit.command;

import net.kyori.adventure.audience.Audience;

public interface CommandSender extends Audience {
    String getName();

    boolean hasPermission(String name);

    boolean isOp();

    /** Legacy text, with § or & colour codes. */
    void sendMessage(String message);
}
