// A stand-in for the server's API: not the real server.
package org.bukkit.command;

import java.util.function.Consumer;

// The console: it holds every permission and prints what it receives as "console: TEXT".
public class ConsoleCommandSender implements CommandSender {
    private final Consumer<String> out;

    public ConsoleCommandSender(Consumer<String> out) {
        this.out = out;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("console: " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return true;
    }
}
