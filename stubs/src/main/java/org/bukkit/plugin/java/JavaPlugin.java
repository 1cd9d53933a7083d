// A stand-in for the server's API: not the real server.
package org.bukkit.plugin.java;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin {
    private Server server;
    private PluginDescriptionFile description;
    private URLClassLoader loader;
    private Path dataFolder;
    private Logger logger;
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private ConfigurationSection config;

    // Loads a plug-in from its jar or classes folder, with its data folder under pluginsFolder,
    // and enables it.
    public static JavaPlugin load(Server server, Path location, Path pluginsFolder)
            throws IOException, ReflectiveOperationException {
        URLClassLoader loader = new URLClassLoader(new URL[] {location.toUri().toURL()}, JavaPlugin.class.getClassLoader());
        PluginDescriptionFile description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new PluginDescriptionFile(in);
        }
        String name = description.getString("name", null);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass(description.getString("main", null))
                .getDeclaredConstructor().newInstance();
        plugin.server = server;
        plugin.description = description;
        plugin.loader = loader;
        plugin.dataFolder = pluginsFolder.resolve(name);
        plugin.logger = Logger.getLogger(name);
        // A plugin.yml with no commands section fails here, while Bukkit loads such plug-ins.
        for (String command : description.getConfigurationSection("commands").getKeys(false)) {
            String usage = description.getString("commands." + command + ".usage", "/" + command);
            plugin.commands.put(command, new PluginCommand(command, usage));
        }
        plugin.onEnable();
        return plugin;
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    // Copies the jar's config.yml into the data folder when none is there.
    public void saveDefaultConfig() {
        Path file = dataFolder.resolve("config.yml");
        if (Files.exists(file)) {
            return;
        }
        try (InputStream in = loader.findResource("config.yml").openStream()) {
            Files.createDirectories(dataFolder);
            Files.copy(in, file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * A missing config.yml throws here, and the jar's config.yml never becomes the defaults,
     * whereas in Bukkit reloadConfig falls back to those defaults for absent keys.
     */
    public void reloadConfig() {
        try (InputStream in = Files.newInputStream(dataFolder.resolve("config.yml"))) {
            config = new ConfigurationSection(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public ConfigurationSection getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public Server getServer() {
        return server;
    }

    // The command that plugin.yml declares under this name, else null.
    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public Logger getLogger() {
        return logger;
    }

    public PluginDescriptionFile getDescription() {
        return description;
    }
}
