package com.dradevik.customdeaths;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.plugin.java.JavaPlugin;

public class CustomDeaths extends JavaPlugin implements Listener {
    
    private Map<String, List<String>> deathMessages = new HashMap<>();
    private boolean usePrefix;
    private String prefix;
    private boolean broadcastToConsole;
    private boolean useRandomMessages;
    private Random random = new Random();
    
    // Patterns to match different death types
    private static final Pattern PVP_PATTERN = Pattern.compile("(\\w+) was slain by (.+)");
    private static final Pattern PVP_WEAPON_PATTERN = Pattern.compile("(\\w+) was slain by (.+?) using (.+)");
    private static final Pattern SHOT_PATTERN = Pattern.compile("(\\w+) was shot by (.+)");
    private static final Pattern SHOT_WEAPON_PATTERN = Pattern.compile("(\\w+) was shot by (.+?) using (.+)");
    
    @Override
    public void onEnable() {
        // Save default config if it doesn't exist
        saveDefaultConfig();
        
        // Load the configuration
        loadConfig();
        
        // Register the events
        getServer().getPluginManager().registerEvents(this, this);
        
        // Register command
        getCommand("customdeaths").setExecutor(new CommandHandler(this));
        
        // Plugin enabled message
        getLogger().info(ChatColor.GREEN + "CustomDeaths has been enabled!");
    }
    
    @Override
    public void onDisable() {
        // Plugin disabled message
        getLogger().info(ChatColor.RED + "CustomDeaths has been disabled!");
    }
    
    public void loadConfig() {
        // Reload config file
        reloadConfig();
        
        // Clear existing messages
        deathMessages.clear();
        
        // Load settings
        usePrefix = getConfig().getBoolean("settings.use-prefix", true);
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.prefix", "&c[CustomDeaths] "));
        broadcastToConsole = getConfig().getBoolean("settings.broadcast-to-console", true);
        useRandomMessages = getConfig().getBoolean("settings.use-random-messages", true);
        
        // Load messages for each cause
        for (String key : getConfig().getConfigurationSection("death-messages").getKeys(false)) {
            // getStringList gives an empty list for a key that is not a list;
            // getCustomDeathMessage skips empty lists.
            deathMessages.put(key, getConfig().getStringList("death-messages." + key));
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        String originalMessage = event.getDeathMessage();
        
        // The message is already null when another handler has suppressed it; nothing is sent
        // then.
        if (originalMessage == null) {
            return;
        }
        
        DeathInfo deathInfo = analyzeDeathMessage(player, originalMessage);
        String customMessage = getCustomDeathMessage(deathInfo);
        
        if (customMessage != null) {
            // Cancel the default death message
            event.setDeathMessage(null);
            
            // Fill in placeholders and add the prefix if enabled
            String formattedMessage = formatMessage(customMessage, deathInfo);
            
            // Send the message to all players
            for (Player p : Bukkit.getOnlinePlayers()) {
                // Sent to each player rather than broadcast, so the console receives it only
                // through the broadcastToConsole check below.
                p.sendMessage(formattedMessage);
            }
            
            // Log to console if enabled
            if (broadcastToConsole) {
                Bukkit.getConsoleSender().sendMessage(formattedMessage);
            }
        }
    }
    
    private DeathInfo analyzeDeathMessage(Player victim, String originalMessage) {
        DeathInfo info = new DeathInfo();
        info.victim = victim;
        info.originalMessage = originalMessage;
        
        // Check for PvP death with weapon
        Matcher matcher = PVP_WEAPON_PATTERN.matcher(originalMessage);
        // Checked before PVP_PATTERN because its greedy (.+) would also accept the "using ..." form,
        // take "Alex using Iron Sword" as the killer and leave weapon null. Example: "Steve was
        // slain by Alex using Iron Sword" gives killer "Alex" and weapon "Iron Sword".
        if (matcher.find()) {
            // The lazy group 2 ends the killer at the first " using ", so it may hold several words.
            info.killer = matcher.group(2);
            info.weapon = matcher.group(3);
            info.cause = causeFromKillerName(info.killer);
            return info;
        }
        
        // Check for PvP death without weapon info
        matcher = PVP_PATTERN.matcher(originalMessage);
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.cause = causeFromKillerName(info.killer);
            return info;
        }
        
        // Check for arrow death with weapon
        matcher = SHOT_WEAPON_PATTERN.matcher(originalMessage);
        // Same ordering rule as the slain patterns: the weapon form must be tried before
        // SHOT_PATTERN.
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.weapon = matcher.group(3);
            info.cause = "arrow";
            return info;
        }
        
        // Check for arrow death without weapon info
        matcher = SHOT_PATTERN.matcher(originalMessage);
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.cause = "arrow";
            return info;
        }
        
        // Check for other death causes
        info.cause = determineDeathCause(originalMessage);
        return info;
    }
    
    private String getCustomDeathMessage(DeathInfo deathInfo) {
        String cause = deathInfo.cause;
        
        // Pick a message for this cause if available
        if (cause != null && deathMessages.containsKey(cause)) {
            List<String> messages = deathMessages.get(cause);
            if (!messages.isEmpty()) {
                if (useRandomMessages) {
                    // The list is known to be non-empty here; nextInt(0) would throw.
                    return messages.get(random.nextInt(messages.size()));
                } else {
                    return messages.get(0);
                }
            }
        }
        
        // No messages for this cause, use generic
        if (deathMessages.containsKey("generic")) {
            List<String> genericMessages = deathMessages.get("generic");
            if (!genericMessages.isEmpty()) {
                if (useRandomMessages) {
                    return genericMessages.get(random.nextInt(genericMessages.size()));
                } else {
                    return genericMessages.get(0);
                }
            }
        }
        
        // Null means no custom text, so the caller leaves the original death message untouched.
        return null;
    }
    
    private String causeFromKillerName(String killerName) {
        // A killer whose name holds one of these mobs, in any case, is that mob; any other gives pvp.
        String name = killerName.toLowerCase();
        for (String mob : new String[] {"zombie", "skeleton", "spider", "creeper", "enderman"}) {
            if (name.contains(mob)) return mob;
        }
        return "pvp";
    }
    
    private String determineDeathCause(String originalMessage) {
        // The first substring that matches wins, so the order of these checks decides the cause.
        // contains() is case-sensitive, so only lowercase occurrences count.
        if (originalMessage.contains("shot") || originalMessage.contains("arrow")) {
            return "arrow";
        } else if (originalMessage.contains("fell")) {
            return "fall";
        } else if (originalMessage.contains("lava")) {
            return "lava";
        } else if (originalMessage.contains("drowned")) {
            return "drowning";
        } else if (originalMessage.contains("fire") || originalMessage.contains("flames") || originalMessage.contains("burned")) {
            return "fire";
        } else if (originalMessage.contains("blew up") || originalMessage.contains("blown up") || originalMessage.contains("explosion")) {
            return "explosion";
        } else if (originalMessage.contains("slain") || originalMessage.contains("killed")) {
            // Try to determine if it's a mob or PvP
            if (originalMessage.contains("zombie")) return "zombie";
            if (originalMessage.contains("skeleton")) return "skeleton";
            if (originalMessage.contains("spider")) return "spider";
            if (originalMessage.contains("creeper")) return "creeper";
            if (originalMessage.contains("enderman")) return "enderman";
            
            // If we can't determine the mob, it might be PvP
            return "pvp";
        } else {
            return "generic";
        }
    }
    
    private String formatMessage(String message, DeathInfo deathInfo) {
        // Replace color codes
        message = ChatColor.translateAlternateColorCodes('&', message);
        
        // Replace placeholders
        message = message.replace("%player%", deathInfo.victim.getName());
        message = message.replace("%world%", deathInfo.victim.getWorld().getName());
        
        // A killer and weapon are set only when one of the slain/shot patterns matched.
        if (deathInfo.killer != null) {
            message = message.replace("%killer%", deathInfo.killer);
        } else {
            message = message.replace("%killer%", "Unknown");
        }
        
        if (deathInfo.weapon != null) {
            message = message.replace("%weapon%", deathInfo.weapon);
        } else {
            message = message.replace("%weapon%", "their fists");
        }
        
        // Add prefix if enabled
        if (usePrefix) {
            // The prefix had its color codes translated when the config was loaded.
            message = prefix + message;
        }
        
        return message;
    }
    
    /**
     * killer and weapon stay null unless a pattern supplied them; formatMessage substitutes
     * defaults.
     */
    private static class DeathInfo {
        Player victim;
        String killer;
        String weapon;
        String cause;
        String originalMessage;
    }
    
    public class CommandHandler implements CommandExecutor {
        private final CustomDeaths plugin;
        
        public CommandHandler(CustomDeaths plugin) {
            this.plugin = plugin;
        }
        
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (cmd.getName().equalsIgnoreCase("customdeaths")) {
                // Any argument other than reload, or none at all, shows the version and usage.
                if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("customdeaths.reload")) {
                        plugin.loadConfig();
                        sender.sendMessage(ChatColor.GREEN + "CustomDeaths configuration reloaded!");
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                        return true;
                    }
                } else {
                    sender.sendMessage(ChatColor.GOLD + "CustomDeaths " + plugin.getDescription().getVersion());
                    sender.sendMessage(ChatColor.YELLOW + "Use /customdeaths reload to reload the configuration.");
                    return true;
                }
            }
            // Returning false makes Bukkit print the command's usage text.
            return false;
        }
    }
}
