/*
 * Runs the mod's commands through the server's dispatcher under both root names and checks each
 * return value and reply text. Status returns the dormant count, restore wakes every sleeper and
 * pauses the session until resume, and a low permission level or malformed input is refused.
 */
package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import org.junit.jupiter.api.Test;

/** Job 7 through the loaded mod and the stand-in server's dispatcher. */
class CommandTest extends OnServer {
    /**
     * Holds every reply in order, so replies.get(n) is the reply to the nth command of a test;
     * JUnit makes a new instance for each test, so each one starts empty.
     */
    private final List<String> replies = new ArrayList<>();

    /**
     * Returns the dispatcher's result, which the refused commands below show as 0.
     */
    private int run(int permission, String command) {
        return server.getCommands().performCommand(new CommandSourceStack(server, permission, replies::add), command);
    }

    @Test
    void statusRestoreAndResumeThroughBothNames() {
        List<Chicken> flock = Host.add(server, EntityType.f_20555_, 40, 0.5, 0.5);
        Host.ticks(server, 100);
        assertEquals(28, run(2, "elvovel status"));
        assertEquals("Visual Optimizer: 40 loaded supported animals, 28 dormant, 12 active. Optimization enabled. "
                + "Projectiles: 0 in the last scan, 0 stale projectiles cleared this session. Cleanup enabled.", replies.get(0));
        assertEquals(28, run(2, "visualoptimizer restore"));
        assertTrue(replies.get(1).startsWith("Restored 28 loaded animals."));
        assertEquals(0, Host.dormant(flock));
        Host.ticks(server, 100);
        assertEquals(0, run(2, "visualoptimizer status"));
        assertTrue(replies.get(2).contains("Optimization disabled.") && replies.get(2).endsWith("Cleanup disabled."));
        assertEquals(1, run(2, "elvovel resume"));
        assertEquals("Visual Optimizer resumed.", replies.get(3));
        Host.ticks(server, 100);
        assertEquals(28, Host.dormant(flock));
    }

    @Test
    void lowPermissionAndUnknownCommandsAreRefused() {
        // Level 1 gets the same reply as a command that doesn't exist, while level 2 is accepted
        // above.
        assertEquals(0, run(1, "visualoptimizer status"));
        assertEquals(0, run(1, "elvovel status"));
        assertEquals(0, run(2, "visualoptimizer nothing"));
        assertEquals(0, run(2, "elvovel"));
        assertEquals(List.of("Unknown command", "Unknown command", "Incorrect argument for command",
                "Unknown or incomplete command"), replies);
    }
}
