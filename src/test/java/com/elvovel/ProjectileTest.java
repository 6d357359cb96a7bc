/*
 * Checks the projectile cleanup that runs on the scan at tick 100 and every 100 ticks after.
 * Projectiles aged 2400 ticks or more are discarded unless protected or near a player, and
 * ProjectileController.snapshot reports the last scan and the session total until the server
 * stops. Cleanup pauses while either config is disabled or the session was restored by command.
 */
package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Snowball;
import org.junit.jupiter.api.Test;

/** Job 8 through the loaded mod and the stand-in server's ticks. */
class ProjectileTest extends OnServer {

    /**
     * Every stale projectile spawns at 5.5, 0, 5.5.
     */
    private <T extends Entity> T stale(T projectile) {
        // 2399 loaded ticks now make 2499 on the scan at tick 100.
        projectile.f_19797_ = 2399;
        return Host.add(server, projectile, 5.5, 0, 5.5);
    }

    @Test
    void staleProjectilesFarFromPlayersAreClearedAndCounted() {
        List<Snowball> old = List.of(stale(EntityType.f_20477_.m_20615_(level)), stale(EntityType.f_20477_.m_20615_(level)));
        Snowball young = Host.add(server, EntityType.f_20477_.m_20615_(level), 5.5, 0, 5.5);
        Arrow arrow = stale(EntityType.f_20548_.m_20615_(level));
        Host.ticks(server, 99);
        // Before the scan at tick 100 the snapshot is all zeros.
        assertEquals(new ProjectileController.Snapshot(0, 0, 0L, Map.of()), ProjectileController.snapshot());
        Host.ticks(server, 1);
        assertTrue(old.stream().allMatch(Entity::m_213877_) && arrow.m_213877_());
        assertFalse(young.m_213877_());
        // That scan saw 4 projectiles, 3 snowballs and 1 arrow, and cleared 3, so far also the
        // session total.
        assertEquals(new ProjectileController.Snapshot(4, 3, 3L, Map.of("minecraft:snowball", 3, "minecraft:arrow", 1)),
                ProjectileController.snapshot());
        // Set to the limit, the young snowball goes on the scan at tick 200, raising the session
        // total to 4.
        young.f_19797_ = 2400;
        Host.ticks(server, 100);
        assertEquals(new ProjectileController.Snapshot(1, 1, 4L, Map.of("minecraft:snowball", 1)),
                ProjectileController.snapshot());
        server.stopServer();
        assertEquals(new ProjectileController.Snapshot(0, 0, 0L, Map.of()), ProjectileController.snapshot());
    }

    @Test
    void protectedProjectilesStay() {
        // This list replaces the default protected types with the snowball alone.
        Host.config("elvovel-projectiles.toml", "protectedTypes = [\"minecraft:snowball\"]\n");
        Arrow pickup = stale(EntityType.f_20548_.m_20615_(level));
        pickup.f_36705_ = AbstractArrow.Pickup.ALLOWED;
        // All six survive the scan at tick 100 but still count as scanned. Besides the snowball,
        // they are three other types, an arrow whose pickup is ALLOWED and one that overrides
        // m_20159_.
        List<Entity> kept = List.of(stale(EntityType.f_20487_.m_20615_(level)), stale(EntityType.f_20533_.m_20615_(level)),
                stale(EntityType.f_20484_.m_20615_(level)), stale(EntityType.f_20477_.m_20615_(level)), pickup,
                stale(new Arrow(EntityType.f_20548_, level) {
                    @Override public boolean m_20159_() { return true; } }));
        Host.ticks(server, 100);
        assertTrue(kept.stream().noneMatch(Entity::m_213877_));
        assertEquals(6, ProjectileController.snapshot().lastScanned());

        // A player in the level nearer than the minimum distance keeps an old arrow, not a farther one.
        Arrow near = stale(EntityType.f_20548_.m_20615_(level));
        Arrow far = EntityType.f_20548_.m_20615_(level);
        far.f_19797_ = 2399;
        Host.add(server, far, -25, 0, 5.5);
        // The player at x 132.5 is 127 blocks from near, under the 128 minimum, and 157.5 from
        // far, beyond it. Both arrows are 2499 ticks old at the scan on tick 200.
        Host.add(server, EntityType.PLAYER.m_20615_(level), 5.5 + 127, 0, 5.5);
        Host.ticks(server, 100);
        assertFalse(near.m_213877_());
        assertTrue(far.m_213877_());
    }

    @Test
    void cleanupPausesWhileEitherConfigIsDisabledOrTheSessionIsPaused() {
        // Each pause is tried on a fresh stale snowball, which survives 100 paused ticks. Then
        // defaults() and resume lift every pause, and the next scan removes it.
        for (Runnable pause : List.<Runnable>of(
                () -> Host.config("elvovel-common.toml", "enabled = false\n"),
                () -> Host.config("elvovel-projectiles.toml", "enabled = false\n"),
                () -> server.getCommands().performCommand(new CommandSourceStack(server, 4, reply -> { }),
                        "visualoptimizer restore"))) {
            Snowball snowball = stale(EntityType.f_20477_.m_20615_(level));
            pause.run();
            Host.ticks(server, 100);
            assertFalse(snowball.m_213877_());
            Host.defaults();
            server.getCommands().performCommand(new CommandSourceStack(server, 4, reply -> { }), "visualoptimizer resume");
            Host.ticks(server, 100);
            assertTrue(snowball.m_213877_());
        }
    }
}
