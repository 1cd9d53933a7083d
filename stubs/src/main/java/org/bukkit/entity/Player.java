// A stand-in for the server's API: not the real server.
package org.bukkit.entity;

import java.util.function.Consumer;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

// An online player: an op holds every permission, any other player none.
public class Player implements CommandSender {
    private final String name;
    private final boolean op;
    private final World world;
    private final Consumer<String> out;

    public Player(String name, boolean op, World world, Consumer<String> out) {
        this.name = name;
        this.op = op;
        this.world = world;
        this.out = out;
    }

    public String getName() {
        return name;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public void sendMessage(String message) {
        out.accept("to " + name + ": " + message);
    }

    @Override
    public boolean hasPermission(String permission) {
        return op;
    }
}
