/*
 * Checks how the collision hazard cache wakes dormant chickens: when a block under or at their
 * place changes, when one is moved, and when a neighbouring chunk isn't loaded. It also checks the
 * counts the cache keeps and the diagnostics line it prints every 200 ticks.
 */
package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Jobs 9 and 10 through the loaded mod and the stand-in server's ticks. */
class HazardTest extends OnServer {

    @Test
    void dormantChickensWakeOnTheTickTheirPlaceTurnsUnsafe() {
        List<Chicken> magma = Host.add(server, EntityType.f_20555_, 40, 8.5, 8.5);
        List<Chicken> air = Host.add(server, EntityType.f_20555_, 40, -8.5, 8.5);
        List<Chicken> water = Host.add(server, EntityType.f_20555_, 40, 8.5, -8.5);
        List<Chicken> moved = Host.add(server, EntityType.f_20555_, 40, -8.5, -8.5);
        Host.ticks(server, 150);
        for (List<Chicken> flock : List.of(magma, air, water, moved)) {
            assertEquals(28, Host.dormant(flock));
        }
        // The flocks stand at y 0, so two changed blocks lie under the first two flocks and the
        // third lies in the third flock's own block.
        level.m_7731_(new BlockPos(8, -1, 8), Blocks.f_50450_.m_49966_(), 3);
        level.m_7731_(new BlockPos(-9, -1, 8), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(new BlockPos(8, 0, -9), Blocks.f_49990_.m_49966_(), 3);
        Chicken pushed = moved.stream().filter(FlockController::dormant).findFirst().orElseThrow();
        // Giving one chicken a nonzero m_20334_ wakes only that one, and its 27 flockmates keep
        // sleeping.
        pushed.m_20334_(0.1, 0, 0);
        Host.ticks(server, 1);
        assertEquals(0, Host.dormant(magma) + Host.dormant(air) + Host.dormant(water));
        assertEquals(27, Host.dormant(moved));
        assertTrue(!FlockController.dormant(pushed) && !pushed.m_20145_());
    }

    @Test
    void diagnosticsLineEvery200TicksCoversItsWindowOnly() {
        Host.add(server, EntityType.f_20555_, 40, 0.5, 0.5);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The buffer autoflushes, and System.err is restored in finally so later tests print
        // normally.
        System.setErr(new PrintStream(log, true));
        try {
            Host.ticks(server, 199);
            assertEquals("", log.toString());
            Host.ticks(server, 201);
        } finally {
            System.setErr(err);
        }
        // 28 dormant chickens from tick 101: a full check every fifth tick and hits between, plus
        // one hit each in the scans at ticks 200 and 300, which run after that tick's line.
        List<String> lines = log.toString().lines().toList();
        assertEquals(2, lines.size());
        // 2240 is 80 in-between hits and 560 is 20 full checks for each of 28 chickens over ticks
        // 101 to 200. The second window's 4536 is 160 × 28 plus 28 from each of the two scans.
        assertTrue(lines.get(0).contains("[Perf][VisualCache] version=1.1.5 serverTick=200 windowTicks=200 hits=2240 "
                + "fullChecks=560 bypasses=40 "), lines.get(0));
        assertTrue(lines.get(1).contains("[Perf][VisualCache] version=1.1.5 serverTick=400 windowTicks=200 hits=4536 "
                + "fullChecks=1120 bypasses=24 "), lines.get(1));
    }

    @Test
    void safeResultsAreReusedUntilTheyExpireOrTheConfigChangesAndAMissingChunkWakes() {
        Host.add(server, EntityType.f_20555_, 40, 0.5, 0.5);
        List<Chicken> edge = Host.add(server, EntityType.f_20555_, 40, -31.75, 0.5);
        Host.ticks(server, 100);
        assertEquals(28, Host.dormant(edge));
        // On tick 101 the edge sleepers, beside a chunk that isn't loaded, all wake, while the 28
        // in the middle make their first full check.
        Host.ticks(server, 1);
        // The chickens by the unloaded chunk woke; the others made their first full check.
        assertEquals(0, Host.dormant(edge));
        CollisionHazardCache.Diagnostics first = CollisionHazardCache.peekDiagnostics();
        assertEquals(28, first.wakeMissingChunk());
        assertEquals(28, first.fullChecks());
        // Ticks 102 to 105 reuse the stored safe results, giving 4 × 28 hits and no new full
        // checks.
        Host.ticks(server, 4);
        assertEquals(4 * 28, CollisionHazardCache.peekDiagnostics().hits());
        assertEquals(28, CollisionHazardCache.peekDiagnostics().fullChecks());
        // The stored results expire on tick 106, so all 28 are checked again as expiry refreshes.
        Host.ticks(server, 1);
        assertEquals(28, CollisionHazardCache.peekDiagnostics().refreshExpiry());
        // A config change, here wakeSeconds, drops the stored results, and the next tick refreshes
        // all 28 instead of counting hits.
        Host.config("elvovel-common.toml", "wakeSeconds = 31\n");
        Host.ticks(server, 1);
        assertEquals(28, CollisionHazardCache.peekDiagnostics().refreshConfig());
        assertEquals(4 * 28, CollisionHazardCache.peekDiagnostics().hits());
    }
}
