// Stand-in for the Paper API (not the real Paper): the console; it has every permission and its messages print as [console].
package standin.server;

import net.kyori.adventure.text.Component;

import org.bukkit.command.ConsoleCommandSender;

public class ConsoleSender implements ConsoleCommandSender {
    private final StandInServer host;

    ConsoleSender(StandInServer host) {
        this.host = host;
    }

    @Override
    public String getName() {
        return "CONSOLE";
    }

    @Override
    public boolean hasPermission(String name) {
        return true;
    }

    @Override
    public boolean isOp() {
        return true;
    }

    @Override
    public void sendMessage(Component message) {
        host.print("[console] " + StandInServer.text(message));
    }

    @Override
    public void sendMessage(String message) {
        host.print("[console] " + message.replace('§', '&'));
    }
}
