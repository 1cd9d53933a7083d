/*
 * Replaces the server's player death messages with configured templates. On each death the vanilla
 * message is matched against the slain-by and shot-by regexes or scanned for keywords to get a
 * cause key, a killer and a weapon. The cause picks a template list from the map filled by
 * loadConfig, falling back to the "generic" list. The chosen template gets colours, placeholders
 * and the prefix, and is then sent to every online player and, if enabled, the console. The
 * command handler can re-run loadConfig at any time, so the settings fields may change between
 * deaths.
 */
package com.dradevik.customdeaths;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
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

/**
 * CustomDeaths - Plugin principal para personalizar mensajes de muerte en Minecraft
 */
public class CustomDeaths extends JavaPlugin implements Listener {
    
    // Configuración
    private Map<String, List<String>> deathMessages = new HashMap<>();
    /**
     * These settings and the message map are rewritten only by loadConfig, so a reload takes
     * effect from the next death.
     */
    private boolean usePrefix;
    private String prefix;
    private boolean broadcastToConsole;
    private boolean useRandomMessages;
    
    // Utilidades
    private Random random = new Random();
    
    // Expresiones regulares para analizar mensajes de muerte
    private static final Pattern PVP_PATTERN = Pattern.compile("(\\w+) was slain by (.+)");
    /**
     * Group 1 is a single word (the victim), group 2 is the shortest killer text before " using ",
     * and group 3 is the rest (the weapon).
     */
    private static final Pattern PVP_WEAPON_PATTERN = Pattern.compile("(\\w+) was slain by (.+?) using (.+)");
    private static final Pattern SHOT_PATTERN = Pattern.compile("(\\w+) was shot by (.+)");
    private static final Pattern SHOT_WEAPON_PATTERN = Pattern.compile("(\\w+) was shot by (.+?) using (.+)");
    
    @Override
    public void onEnable() {
        // Cargar configuración
        saveDefaultConfig();
        // Must run before events are registered so the message map is filled before the first
        // death is handled.
        loadConfig();
        
        // Registrar eventos
        getServer().getPluginManager().registerEvents(this, this);
        
        // Registrar comandos
        getCommand("customdeaths").setExecutor(new CommandHandler(this));
        
        getLogger().info(ChatColor.GREEN + "CustomDeaths has been enabled!");
    }
    
    @Override
    public void onDisable() {
        getLogger().info(ChatColor.RED + "CustomDeaths has been disabled!");
    }
    
    /**
     * Runs on enable and on /customdeaths reload; reloadConfig rereads the file from disk first,
     * so edits are picked up without a restart.
     */
    public void loadConfig() {
        reloadConfig();
        // Cleared so that cause keys removed from the file do not keep their old messages after a
        // reload.
        deathMessages.clear();
        
        // Cargar valores de configuración
        usePrefix = getConfig().getBoolean("settings.use-prefix", true);
        // Colour codes written with '&' are translated once here, which is why formatMessage adds
        // the prefix without translating it again.
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("settings.prefix", "&c[CustomDeaths] "));
        broadcastToConsole = getConfig().getBoolean("settings.broadcast-to-console", true);
        useRandomMessages = getConfig().getBoolean("settings.use-random-messages", true);
        
        // Cargar mensajes de muerte
        for (String key : getConfig().getConfigurationSection("death-messages").getKeys(false)) {
            // Only direct child keys of death-messages are read, so each key is a cause name such
            // as "zombie" or "generic".
            deathMessages.put(key, getConfig().getStringList("death-messages." + key));
        }
    }
    
    @EventHandler
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        // A null message means another plugin or the game already hid it, so nothing is broadcast.
        String originalMessage = event.getDeathMessage();
        
        // Si no hay mensaje de muerte, no hacer nada
        if (originalMessage == null) return;
        
        // Buscar causa de muerte
        DeathInfo deathInfo = analyzeDeathMessage(player, originalMessage);
        
        // Obtener mensaje personalizado
        String customMessage = getCustomDeathMessage(deathInfo);
        
        // Null means neither the cause list nor the generic list had a template, and the vanilla
        // message is left untouched.
        if (customMessage != null) {
            // Remover el mensaje original
            event.setDeathMessage(null);
            
            // Reemplazar variables en el mensaje
            String formattedMessage = formatMessage(customMessage, deathInfo);
            
            // Transmitir mensaje
            for (Player p : Bukkit.getOnlinePlayers()) {
                // The vanilla broadcast was cleared above, so this loop is the only way players
                // see the message.
                p.sendMessage(formattedMessage);
            }
            
            // Transmitir a consola si está habilitado
            if (broadcastToConsole) {
                Bukkit.getConsoleSender().sendMessage(formattedMessage);
            }
        }
    }
    
    /**
     * The order matters: the weapon patterns run before their plain forms, because the greedy
     * killer group in the plain pattern would swallow " using X". For "Steve was slain by Zombie
     * using Iron Sword" the result is killer "Zombie", weapon "Iron Sword" and cause "zombie".
     */
    private DeathInfo analyzeDeathMessage(Player victim, String originalMessage) {
        DeathInfo info = new DeathInfo();
        info.victim = victim;
        info.originalMessage = originalMessage;
        
        // Verificar si fue asesinado por un jugador o una criatura
        Matcher matcher = PVP_WEAPON_PATTERN.matcher(originalMessage);
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.weapon = matcher.group(3);
            info.cause = causeFromKillerName(info.killer);
            return info;
        }
        
        // No weapon was named, so info.weapon stays null and formatMessage later writes "their
        // fists".
        matcher = PVP_PATTERN.matcher(originalMessage);
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.cause = causeFromKillerName(info.killer);
            return info;
        }
        
        // Verificar si fue por flecha
        matcher = SHOT_WEAPON_PATTERN.matcher(originalMessage);
        // Shot deaths always get the "arrow" cause whoever the shooter was, so a skeleton kill
        // does not map to "skeleton" here.
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.weapon = matcher.group(3);
            info.cause = "arrow";
            return info;
        }
        
        matcher = SHOT_PATTERN.matcher(originalMessage);
        if (matcher.find()) {
            info.killer = matcher.group(2);
            info.cause = "arrow";
            return info;
        }
        
        // Intentar extraer información genérica
        info.cause = determineDeathCause(originalMessage);
        
        return info;
    }
    
    /**
     * The cause's list is tried first and then the "generic" list. A key that is present but has
     * an empty list falls through to generic the same way a missing key does.
     */
    private String getCustomDeathMessage(DeathInfo deathInfo) {
        // Verificar si tenemos mensajes para esta causa de muerte
        String cause = deathInfo.cause;
        
        if (cause != null && deathMessages.containsKey(cause)) {
            List<String> messages = deathMessages.get(cause);
            if (!messages.isEmpty()) {
                if (useRandomMessages) {
                    // nextInt(size) gives an index from 0 to size-1, so every template in the list
                    // can be chosen with equal chance.
                    return messages.get(random.nextInt(messages.size()));
                } else {
                    return messages.get(0);
                }
            }
        }
        
        // Si no hay mensaje para esta causa, usar mensaje genérico
        if (deathMessages.containsKey("generic")) {
            // determineDeathCause can return "generic" itself, and in that case this repeats the
            // lookup above on the same list.
            List<String> genericMessages = deathMessages.get("generic");
            if (!genericMessages.isEmpty()) {
                if (useRandomMessages) {
                    return genericMessages.get(random.nextInt(genericMessages.size()));
                } else {
                    return genericMessages.get(0);
                }
            }
        }
        
        // Si no hay mensaje genérico, usar el original
        return null;
    }
    
    /**
     * Maps variant mob names to a shared cause key, so "husk" and "drowned" both use the "zombie"
     * messages.
     */
    private static final Map<String, String> MOB_CAUSE_BY_NAME = new HashMap<>();
    /**
     * These mobs keep their own normalized name as the cause key, so config keys for them must be
     * written in lowercase with spaces, for example "piglin brute".
     */
    private static final Set<String> OTHER_KNOWN_MOBS;
    static {
        MOB_CAUSE_BY_NAME.put("zombie", "zombie");
        MOB_CAUSE_BY_NAME.put("husk", "zombie");
        MOB_CAUSE_BY_NAME.put("drowned", "zombie");
        MOB_CAUSE_BY_NAME.put("zombie villager", "zombie");
        MOB_CAUSE_BY_NAME.put("skeleton", "skeleton");
        MOB_CAUSE_BY_NAME.put("stray", "skeleton");
        MOB_CAUSE_BY_NAME.put("wither skeleton", "skeleton");
        MOB_CAUSE_BY_NAME.put("bogged", "skeleton");
        MOB_CAUSE_BY_NAME.put("spider", "spider");
        MOB_CAUSE_BY_NAME.put("cave spider", "spider");
        MOB_CAUSE_BY_NAME.put("creeper", "creeper");
        MOB_CAUSE_BY_NAME.put("enderman", "enderman");
        OTHER_KNOWN_MOBS = new HashSet<>(Arrays.asList(
            "witch", "pillager", "vindicator", "evoker", "illusioner", "vex", "ravager",
            "piglin", "piglin brute", "zombified piglin", "hoglin", "zoglin",
            "blaze", "ghast", "magma cube", "slime", "silverfish", "endermite",
            "guardian", "elder guardian", "shulker", "phantom", "warden", "breeze",
            "iron golem", "snow golem", "polar bear",
            "wolf", "fox", "bee", "llama", "trader llama", "panda", "goat", "dolphin",
            "wither", "ender dragon", "shulker bullet"
        ));
    }

    /**
     * A null name or a killer that is not a listed mob counts as "pvp". For example
     * "Wither_Skeleton" normalizes to "wither skeleton" and then maps to "skeleton".
     */
    private String causeFromKillerName(String killerName) {
        if (killerName == null) return "pvp";
        // Lowercasing and turning underscores into spaces lets both display names and enum-style
        // names match the table keys.
        String normalized = killerName.toLowerCase().replace('_', ' ').trim();
        if (MOB_CAUSE_BY_NAME.containsKey(normalized)) {
            return MOB_CAUSE_BY_NAME.get(normalized);
        }
        if (OTHER_KNOWN_MOBS.contains(normalized)) {
            return normalized;
        }
        return "pvp";
    }

    /**
     * Used only when no regex matched. The checks run in order and the first keyword found wins,
     * so "shot" beats "fell" in the same message.
     */
    private String determineDeathCause(String originalMessage) {
        if (originalMessage.contains("shot") || originalMessage.contains("arrow")) {
            return "arrow";
        }
        
        if (originalMessage.contains("fell")) {
            return "fall";
        }
        
        if (originalMessage.contains("lava")) {
            return "lava";
        }
        
        if (originalMessage.contains("drowned")) {
            return "drowning";
        }
        
        if (originalMessage.contains("fire") || originalMessage.contains("flames") || originalMessage.contains("burned")) {
            return "fire";
        }
        
        if (originalMessage.contains("blew up") || originalMessage.contains("blown up") || originalMessage.contains("explosion")) {
            return "explosion";
        }
        
        // Reached by "killed" wording or slain lines that the regexes did not parse; it looks for
        // mob names as plain substrings, and any other killer counts as "pvp".
        if (originalMessage.contains("slain") || originalMessage.contains("killed")) {
            if (originalMessage.contains("zombie")) return "zombie";
            if (originalMessage.contains("skeleton")) return "skeleton";
            if (originalMessage.contains("spider")) return "spider";
            if (originalMessage.contains("creeper")) return "creeper";
            if (originalMessage.contains("enderman")) return "enderman";
            return "pvp";
        }
        
        // Any text with none of the keywords gets the "generic" key, which getCustomDeathMessage
        // also uses as its fallback list.
        return "generic";
    }
    
    /**
     * Colours are translated before the placeholders are filled, so '&' codes inside player,
     * world, killer or weapon names are left as plain text.
     */
    private String formatMessage(String message, DeathInfo deathInfo) {
        // Aplicar formato de color
        message = ChatColor.translateAlternateColorCodes('&', message);
        
        // Reemplazar variables
        message = message.replace("%player%", deathInfo.victim.getName());
        message = message.replace("%world%", deathInfo.victim.getWorld().getName());
        
        // Killer and weapon are null for keyword-based causes such as falls or lava, so those
        // templates show "Unknown" and "their fists".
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
        
        // Añadir prefijo si está habilitado
        if (usePrefix) {
            // The prefix is added last, so placeholders written inside the prefix are not
            // replaced.
            message = prefix + message;
        }
        
        return message;
    }
    
    // Clase para almacenar información sobre la muerte
    private static class DeathInfo {
        /**
         * Holds one death's parsed data, built by analyzeDeathMessage and read by the message
         * lookup and the formatter.
         */
        Player victim;
        String killer;
        String weapon;
        String cause;
        String originalMessage;
    }
    
    // Clase para manejar comandos
    public class CommandHandler implements CommandExecutor {
        /**
         * The command is handled through an explicitly passed plugin, even though the inner class
         * could reach the outer instance itself.
         */
        private final CustomDeaths plugin;
        
        public CommandHandler(CustomDeaths plugin) {
            this.plugin = plugin;
        }
        
        @Override
        public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
            if (cmd.getName().equalsIgnoreCase("customdeaths")) {
                // Only the first argument is checked; any other argument, or none, falls through
                // to the version and usage text.
                if (args.length > 0 && args[0].equalsIgnoreCase("reload")) {
                    if (sender.hasPermission("customdeaths.reload")) {
                        plugin.loadConfig();
                        sender.sendMessage(ChatColor.GREEN + "CustomDeaths configuration reloaded!");
                        return true;
                    } else {
                        sender.sendMessage(ChatColor.RED + "You don't have permission to use this command!");
                        return true;
                    }
                }
                
                // Returning true for every /customdeaths use means the server never prints its own
                // usage string for it.
                sender.sendMessage(ChatColor.GOLD + "CustomDeaths " + plugin.getDescription().getVersion());
                sender.sendMessage(ChatColor.YELLOW + "Use /customdeaths reload to reload the configuration.");
                return true;
            }
            
            // Reached only if this executor is set on a command with a different name.
            return false;
        }
    }
}
