// A stand-in for the server's API: not the real server.
package org.bukkit.plugin;

import java.io.InputStream;

import org.bukkit.configuration.ConfigurationSection;

// A plug-in's plugin.yml.
public class PluginDescriptionFile extends ConfigurationSection {
    public PluginDescriptionFile(InputStream yaml) {
        super(yaml);
    }

    public String getVersion() {
        return getString("version", null);
    }
}
