/*
 * Runs Main.run with console text and an empty temporary config directory, then compares what it
 * prints and the config files it writes. The README's example must print exactly the README's
 * output, and out-of-range or invalid values must be corrected in the written files.
 */
package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 1 and 2 through the stand-in server's start, as the README gives it. */
class StartTest {
    /**
     * A new directory for each test, so every start begins without config files.
     */
    @TempDir
    Path config;

    @AfterAll
    static void defaults() {
        Host.defaults();
    }

    private List<String> start(String console) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Main.run(config, new BufferedReader(new StringReader(console)), new PrintStream(out, true));
        return out.toString().lines().toList();
    }

    /**
     * Returns the text after the first occurrence of start, up to the next occurrence of end after
     * it.
     */
    private static String between(String text, String start, String end) {
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from));
    }

    @Test
    void readmeExamplePrintsWhatTheReadmeSaysAndWritesTheDefaultConfigs() throws IOException {
        String readme = Files.readString(Path.of("README.md"));
        // The heredoc body in the README is the console input, and the first text block is the
        // expected output, line for line.
        List<String> printed = start(between(readme, "<<'EOF'\n", "\nEOF\n"));
        assertEquals(between(readme, "```text\n", "```").lines().toList(), printed);
        assertTrue(Files.readString(config.resolve("elvovel-common.toml")).contains(
                "#Visible adult chickens per 16x16 horizontal, 8-block-high cell. Protected chickens always remain active.\n"
                + "#Range: 1 ~ 128\nvisibleChickensPerCell = 12\n"));
        assertTrue(Files.readString(config.resolve("elvovel-projectiles.toml")).contains(
                "protectedTypes = [\"minecraft:trident\", \"minecraft:fishing_bobber\", \"minecraft:ender_pearl\"]"));
    }

    @Test
    void configFilesSetTheValuesAndInvalidOnesAreCorrected() throws IOException {
        // A value of 20 visible chickens is in range and applies, while 4097 for the minimum flock
        // is out of range and is rewritten as 32.
        Files.writeString(config.resolve("elvovel-common.toml"), "visibleChickensPerCell = 20\nminimumFlockSize = 4097\n");
        // A refused entry resets the whole list, so the snowballs are no longer excluded.
        Files.writeString(config.resolve("elvovel-projectiles.toml"),
                "protectedTypes = [\"minecraft:snowball\", \"Bad Id!\"]\nscanIntervalTicks = 25\n");
        // Only the status command prints, and 40 chickens with 20 visible leave 20 dormant. By
        // tick 2425 the three snowballs passed 2400 ticks and an earlier scan cleared them, so the
        // last scan counts 0 and the session total is 3.
        List<String> printed = start("summon minecraft:chicken 0.5 0 0.5 40\nsummon minecraft:snowball 9.5 0 9.5 3\n"
                + "tick 2425\nvisualoptimizer status\n");
        assertEquals(List.of("Visual Optimizer: 40 loaded supported animals, 20 dormant, 20 active. Optimization enabled. "
                + "Projectiles: 0 in the last scan, 3 stale projectiles cleared this session. Cleanup enabled."), printed);
        assertTrue(Files.readString(config.resolve("elvovel-common.toml")).contains("minimumFlockSize = 32"));
        assertTrue(Files.readString(config.resolve("elvovel-projectiles.toml")).contains(
                "protectedTypes = [\"minecraft:trident\", \"minecraft:fishing_bobber\", \"minecraft:ender_pearl\"]"));
    }
}
