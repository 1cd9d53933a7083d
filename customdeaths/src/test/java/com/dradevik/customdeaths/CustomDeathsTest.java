/*
 * Runs the built plug-in from target/classes inside the test Server and drives it with console
 * lines: join adds a player, death fires a death event, as runs a command for a player, and any
 * other line is a console command. Every message that a player or the console receives lands in
 * out, and run clears out first, so each call returns only what its own lines sent. start writes
 * config.yml before loading, because the default is only copied when no file exists, so a test's
 * YAML is what enable reads.
 */
package com.dradevik.customdeaths;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

// Loads the built plug-in into the stand-in server and runs it through console lines.
class CustomDeathsTest {
    // Each cause's text names the cause, the killer and the weapon.
    private static final String RULES = "settings: {use-prefix: false, broadcast-to-console: false}\n"
        + "death-messages:\n" + String.join("", List.of("pvp", "arrow", "fall", "lava", "drowning", "fire",
            "explosion", "zombie", "skeleton", "spider", "creeper", "enderman", "witch", "generic").stream()
            .map(cause -> "  " + cause + ": ['" + cause + " %killer% %weapon%']\n").toList());

    /**
     * A fresh folder for each test serves as the server root, so the plug-in's data folder is
     * folder/plugins/CustomDeaths, the path writeConfig writes to.
     */
    @TempDir
    Path folder;
    /**
     * run returns this same list rather than a copy, so a later run empties any list an earlier
     * call returned.
     */
    private final List<String> out = new ArrayList<>();
    private Server server;

    // Starts the server with config.yml already written, when yaml is not null.
    private void start(String yaml, String... lines) throws Exception {
        if (yaml != null) {
            writeConfig(yaml);
        }
        server = new Server(folder, out::add);
        // The path is relative to the working directory, so the compiled classes, plugin.yml and
        // config.yml must already be built there.
        server.load(Path.of("target/classes"));
        run(lines);
    }

    private void writeConfig(String yaml) throws Exception {
        Files.createDirectories(folder.resolve("plugins/CustomDeaths"));
        Files.writeString(folder.resolve("plugins/CustomDeaths/config.yml"), yaml);
    }

    // Runs console lines and gives what they sent.
    private List<String> run(String... lines) {
        out.clear();
        for (String line : lines) {
            server.run(line);
        }
        return out;
    }

    // With RULES and Steve alone online: what Steve hears of his death.
    private String die(String message) {
        // get(0) is Steve's line because with RULES the console gets nothing and he is the only
        // player; for example "to Steve: arrow Skeleton Bow" gives "arrow Skeleton Bow".
        return run("death Steve " + message).get(0).substring("to Steve: ".length());
    }

    @Test
    void enableWritesTheDefaultConfigAndRegistersTheCommand() throws Exception {
        start(null);
        // With no YAML given, the data folder's config.yml must equal the jar's file exactly.
        assertEquals(Files.readString(Path.of("target/classes/config.yml")),
            Files.readString(folder.resolve("plugins/CustomDeaths/config.yml")));
        assertEquals("console: \u00a76CustomDeaths 1.0", run("customdeaths").get(0));
    }

    @Test
    void deathSendsTheFilledMessageToEveryoneInsteadOfTheGames() throws Exception {
        // No settings are given, so the prefix and the console copy stay on; the expected text
        // shows the prefix and &e turned into §e.
        start("death-messages: {pvp: ['&e%player% by %killer% with %weapon% in %world%']}", "join Steve", "join Alex");
        String text = "\u00a7c[CustomDeaths] \u00a7eSteve by Alex with Iron Sword in world";
        // Players get the line in join order, then the console.
        assertEquals(List.of("to Steve: " + text, "to Alex: " + text, "console: " + text),
            run("death Steve Steve was slain by Alex using Iron Sword"));
    }

    @Test
    void reloadNeedsThePermissionAndReplacesEveryCause() throws Exception {
        // Alex joins as op and so holds the permission; Steve holds none.
        start("settings: {use-prefix: false}\ndeath-messages: {pvp: [old], fall: [fell]}", "join Steve", "join Alex op");
        // The file changes on disk, but the plug-in keeps the old rules until a reload succeeds.
        writeConfig("settings: {use-prefix: false}\ndeath-messages: {pvp: [new], generic: [died]}");
        assertEquals(List.of("to Steve: \u00a7cYou don't have permission to use this command!"),
            run("as Steve customdeaths reload"));
        // The denied reload left "old" in effect.
        assertEquals("to Steve: old", run("death Steve Steve was slain by Alex").get(0));
        assertEquals(List.of("to Alex: \u00a7aCustomDeaths configuration reloaded!"), run("as Alex customdeaths reload"));
        assertEquals("to Steve: new", run("death Steve Steve was slain by Alex").get(0));
        // The new file has no fall entry and the old one is gone, so a fall death gets the generic
        // text.
        assertEquals("to Steve: died", run("death Steve Steve fell from a high place").get(0));
    }

    @Test
    void infoGivesTheVersionAndUsage() throws Exception {
        start(null, "join Steve");
        List<String> info = List.of("to Steve: \u00a76CustomDeaths 1.0",
            "to Steve: \u00a7eUse /customdeaths reload to reload the configuration.");
        assertEquals(info, run("as Steve customdeaths"));
        // An argument other than reload gives the same two lines.
        assertEquals(info, run("as Steve customdeaths other"));
    }

    @Test
    void settingsTurnOffThePrefixTheConsoleAndTheRandomChoice() throws Exception {
        start("settings: {use-prefix: false, broadcast-to-console: false, use-random-messages: false}\n"
            + "death-messages: {generic: [first, second]}", "join Steve");
        // Twenty runs all give "first", the first entry, with random choice off.
        for (int i = 0; i < 20; i++) {
            assertEquals(List.of("to Steve: first"), run("death Steve Steve died"));
        }
    }

    @Test
    void killerNamesGiveTheirCause() throws Exception {
        start(RULES, "join Steve");
        // "Wither Skeleton" gives the skeleton cause and "Bow" after "using" is the weapon.
        assertEquals("skeleton Wither Skeleton Bow", die("Steve was slain by Wither Skeleton using Bow"));
        assertEquals("skeleton Wither_Skeleton their fists", die("Steve was slain by Wither_Skeleton"));
        assertEquals("witch Witch their fists", die("Steve was slain by Witch"));
        // Blaze has no cause of its own and ends up generic, while a name such as Alex gives pvp.
        assertEquals("generic Blaze their fists", die("Steve was slain by Blaze"));
        assertEquals("pvp Alex their fists", die("Steve was slain by Alex"));
    }

    @Test
    void shotByGivesArrowAndMissingPartsTheirFallbacks() throws Exception {
        start(RULES, "join Steve");
        assertEquals("arrow Skeleton Bow", die("Steve was shot by Skeleton using Bow"));
        assertEquals("arrow Alex their fists", die("Steve was shot by Alex"));
        // With no killer named, %killer% becomes "Unknown".
        assertEquals("fall Unknown their fists", die("Steve fell from a high place"));
    }

    @Test
    void wordsOfTheMessageGiveTheCauseAndTheFirstMatchWins() throws Exception {
        start(RULES, "join Steve");
        Map<String, String> causes = Map.ofEntries(Map.entry("Steve was hit by an arrow", "arrow"),
            Map.entry("Steve was shot", "arrow"), Map.entry("Steve fell into lava", "fall"),
            Map.entry("Steve tried to swim in lava", "lava"), Map.entry("Steve drowned", "drowning"),
            Map.entry("Steve walked into fire", "fire"), Map.entry("Steve went up in flames", "fire"),
            Map.entry("Steve burned to death", "fire"), Map.entry("Steve blew up", "explosion"),
            Map.entry("Steve was blown up by Creeper", "explosion"),
            Map.entry("Steve was killed by an explosion", "explosion"),
            Map.entry("Steve was killed by a zombie", "zombie"), Map.entry("Steve was killed by a skeleton", "skeleton"),
            Map.entry("Steve was killed by a spider", "spider"), Map.entry("Steve was killed by a creeper", "creeper"),
            Map.entry("Steve was killed by an enderman", "enderman"), Map.entry("Steve was killed by magic", "pvp"),
            Map.entry("Steve died", "generic"));
        // Map.ofEntries has no fixed order, so each message is checked on its own and passed as
        // the failure text; "fell into lava" giving fall shows that fall is matched before lava.
        causes.forEach((message, cause) -> assertEquals(cause + " Unknown their fists", die(message), message));
    }

    @Test
    void deathsWithoutATextToUseAreLeftAlone() throws Exception {
        start("death-messages: {pvp: [slain]}", "join Steve");
        // A death with no text sends nothing at all.
        assertTrue(run("death Steve").isEmpty());
        // No rule covers a fall here and there is no generic entry, so the game's own text goes
        // out unchanged, to Steve and to the console.
        assertEquals(List.of("to Steve: Steve fell", "console: Steve fell"), run("death Steve Steve fell"));
    }
}
