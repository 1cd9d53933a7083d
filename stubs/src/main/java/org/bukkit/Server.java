// A stand-in for a Bukkit server: not the game, just enough that a plug-in runs as a server runs
// it. Its main reads console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class Server {
    private final Path folder;
    private final Consumer<String> out;
    private final World world = new World("world");
    private final Map<String, Player> players = new LinkedHashMap<>();
    private final ConsoleCommandSender console;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    // Plug-ins keep their data under folder/plugins; each message that a player or the console
    // receives goes to out.
    public Server(Path folder, Consumer<String> out) {
        this.folder = folder;
        this.out = out;
        console = new ConsoleCommandSender(out);
        Bukkit.server = this;
    }

    // Usage: java -jar stubs.jar PLUGIN.jar..., then console lines on standard input.
    public static void main(String[] args) throws IOException, ReflectiveOperationException {
        PrintStream stdout = new PrintStream(System.out, true, StandardCharsets.UTF_8);
        Server server = new Server(Path.of(""), stdout::println);
        for (String location : args) {
            server.load(Path.of(location));
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("stop")) {
            server.run(line);
        }
        server.stop();
    }

    // Loads a plug-in from its jar or classes folder and enables it.
    public void load(Path location) throws IOException, ReflectiveOperationException {
        plugins.add(JavaPlugin.load(this, location, folder.resolve("plugins")));
    }

    // Runs one console line: "join NAME [op]", "death NAME [TEXT]", "as NAME COMMAND [ARGS]", or
    // else a command of the console's.
    public void run(String line) {
        String[] words = line.trim().split("\\s+", 3);
        switch (words[0]) {
            case "" -> { }
            case "join" -> players.put(words[1], new Player(words[1], words.length > 2 && words[2].equals("op"), world, out));
            case "death" -> death(players.get(words[1]), words.length > 2 ? words[2] : null);
            case "as" -> command(players.get(words[1]), words[2]);
            default -> command(console, line.trim());
        }
    }

    // Disables every plug-in.
    public void stop() {
        for (JavaPlugin plugin : plugins) {
            plugin.onDisable();
        }
    }

    private void death(Player player, String message) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, message);
        pluginManager.callEvent(event);
        // The death message that the listeners leave goes to everyone.
        if (event.getDeathMessage() != null) {
            for (Player online : players.values()) {
                online.sendMessage(event.getDeathMessage());
            }
            console.sendMessage(event.getDeathMessage());
        }
    }

    private void command(CommandSender sender, String text) {
        String[] words = text.split("\\s+");
        for (JavaPlugin plugin : plugins) {
            PluginCommand command = plugin.getCommand(words[0]);
            if (command != null) {
                command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
                return;
            }
        }
        sender.sendMessage("Unknown command: " + words[0]);
    }

    Collection<Player> getOnlinePlayers() {
        return players.values();
    }

    CommandSender getConsoleSender() {
        return console;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
