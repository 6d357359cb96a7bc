/*
 * Drives the loaded mod through server ticks and Forge events to check which animals it puts to
 * sleep, what a dormant animal still does, and each way one is woken. Flocks are spawned at one
 * point so they share a cell, and the first flock scan runs on the 100th tick, so most tests tick
 * 100 times before they assert. Dormancy is read through FlockController.dormant, and the visible
 * side through m_20145_ and the animal's team.
 */
package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import org.junit.jupiter.api.Test;

/** Jobs 3 to 6 through the loaded mod and the stand-in server's ticks and events. */
class FlockTest extends OnServer {

    /**
     * Forty chickens at one point keep 12 visible and put 28 to sleep on the first scan.
     */
    private List<Chicken> dormantFlock() {
        List<Chicken> flock = Host.add(server, EntityType.f_20555_, 40, 0.5, 0.5);
        Host.ticks(server, 100);
        assertEquals(28, Host.dormant(flock));
        return flock;
    }

    @Test
    void denseAndMixedFlocksSleepDownToTheirVisibleCounts() {
        List<Chicken> chickens = Host.add(server, EntityType.f_20555_, 40, 0.5, 0.5);
        // Cows and pigs share a cell but are counted per species: 33 cows keep 12 visible and 21
        // sleep, and 32 pigs keep 12 and 20 sleep.
        List<Cow> cows = Host.add(server, EntityType.f_20557_, 33, 20.5, 0.5);
        List<Pig> pigs = Host.add(server, EntityType.f_20510_, 32, 20.5, 0.5);
        // One tick short of the scan nothing is dormant, which pins the first scan to the 100th
        // tick.
        Host.ticks(server, 99);
        assertEquals(0, Host.dormant(chickens));
        Host.ticks(server, 1);
        assertEquals(28, Host.dormant(chickens));
        assertEquals(21, Host.dormant(cows));
        assertEquals(20, Host.dormant(pigs));
        // Every dormant chicken reports m_20145_ true and has a team whose m_7156_ is NEVER, while
        // every active one has no team.
        for (Chicken chicken : chickens) {
            boolean dormant = FlockController.dormant(chicken);
            assertEquals(dormant, chicken.m_20145_());
            assertEquals(dormant ? Team.CollisionRule.NEVER : null,
                    dormant ? chicken.m_5647_().m_7156_() : chicken.m_5647_());
        }
    }

    @Test
    void dormantTickStepsTheAgeAndLaysADueEggAsAnItem() {
        // Over two dormant ticks the age steps from 40 to 38, and the egg timer of 2 runs out, so
        // exactly one egg item appears beside the chicken and a new delay from 6000 to 11999 is
        // rolled. The chicken stays dormant and doesn't move.
        Chicken chicken = dormantFlock().stream().filter(FlockController::dormant).findFirst().orElseThrow();
        chicken.m_146762_(40);
        chicken.f_28231_ = 2;
        Vec3 position = chicken.m_20182_();
        Host.ticks(server, 2);
        assertEquals(38, chicken.m_146764_());
        assertTrue(chicken.f_28231_ >= 6000 && chicken.f_28231_ < 12000);
        List<ItemEntity> eggs = level.m_6443_(ItemEntity.class, chicken.m_20191_().m_82400_(0.5),
                item -> item.m_32055_().m_150930_(Items.f_42521_));
        assertEquals(1, eggs.size());
        assertTrue(FlockController.dormant(chicken));
        assertEquals(position, chicken.m_20182_());
    }

    @Test
    void anOverdueEggTimerLaysOnTheNextTickAndRollsAWholeDelay() {
        // m_188503_ returns 0 for any bound, the lowest roll, so the new delay is the shortest
        // one, 6000.
        RandomSource lowestRoll = new RandomSource() {
            @Override
            public int m_188503_(int bound) {
                return 0;
            }
        };
        List<Chicken> flock = new ArrayList<>();
        for (int i = 0; i < 40; i++) {
            flock.add(Host.add(server, new Chicken(EntityType.f_20555_, level) {
                @Override
                public RandomSource m_217043_() {
                    return lowestRoll;
                }
            }, 0.5, 0, 0.5));
        }
        Host.ticks(server, 100);
        Chicken chicken = flock.stream().filter(FlockController::dormant).findFirst().orElseThrow();
        // A timer already at 0 is overdue, and after one tick it must hold the whole 6000, with
        // none of it spent on the tick that laid.
        chicken.f_28231_ = 0;
        Host.ticks(server, 1);
        assertEquals(6000, chicken.f_28231_);
    }

    @Test
    void attackedOrInteractedAnimalsWakeAndStayAwakeThroughTheNextScan() {
        List<Chicken> flock = dormantFlock();
        // Three sleepers are woken three ways: by damage through m_6469_, by an EntityInteract
        // event and by an EntityInteractSpecific event. Each one wakes at once, before any tick.
        List<Chicken> touched = flock.stream().filter(FlockController::dormant).limit(3).toList();
        Player player = Host.add(server, EntityType.PLAYER.m_20615_(level), 0.5, 0, 8.5);
        assertTrue(touched.get(0).m_6469_(level.m_269111_().m_269264_(), 1.0F));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, touched.get(1)));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND,
                touched.get(2), Vec3.m_82512_(touched.get(2).m_20183_())));
        for (Chicken chicken : touched) {
            assertFalse(FlockController.dormant(chicken) || chicken.m_20145_());
        }
        // At the next scan the three stay awake while 28 of the flock still sleep, so the scan put
        // other members to sleep in their place.
        Host.ticks(server, 100);
        assertEquals(0, Host.dormant(touched));
        assertEquals(28, Host.dormant(flock));
    }

    @Test
    void restorePathsClearTheDormantRecord() {
        List<Chicken> flock = dormantFlock();
        List<Chicken> dormant = flock.stream().filter(FlockController::dormant).toList();
        // Join: a dormant chicken saved and loaded again joins awake.
        CompoundTag saved = dormant.get(0).m_20240_(new CompoundTag());
        // The original is discarded and taken out of the list so later flock counts leave it out.
        dormant.get(0).m_146870_();
        flock.remove(dormant.get(0));
        Chicken loaded = EntityType.f_20555_.m_20615_(level);
        // Read back from the tag, the chicken still carries the dormant record until it joins the
        // level.
        loaded.m_20258_(saved);
        assertTrue(FlockController.dormant(loaded));
        level.m_7967_(loaded);
        assertFalse(FlockController.dormant(loaded) || loaded.m_20145_());
        assertNull(loaded.m_5647_());
        // Death restores the animal on its way out.
        assertTrue(dormant.get(1).m_6469_(level.m_269111_().m_269264_(), 1000.0F));
        assertTrue(dormant.get(1).m_213877_());
        assertFalse(FlockController.dormant(dormant.get(1)));
        assertNull(server.m_129896_().m_83500_(dormant.get(1).m_6302_()));
        // Disabled in the config: a dormant tick restores its animal, and the next scan tick restores
        // one whose tick another mod froze.
        dormant.get(2).canUpdate(false);
        Host.config("elvovel-common.toml", "enabled = false\n");
        // At this point 26 in the list are dormant, since one was removed and one died. One tick
        // restores the 25 that still tick, and the frozen one waits for the scan on tick 200.
        Host.ticks(server, 1);
        assertEquals(1, Host.dormant(flock));
        Host.ticks(server, 99);
        assertEquals(0, Host.dormant(flock));
        dormant.get(2).canUpdate(true);
        // Stopping: all loaded dormant animals are restored.
        Host.defaults();
        Host.ticks(server, 100);
        assertEquals(27, Host.dormant(level));
        // Stopping the server restores every dormant animal and leaves none with m_20145_ set or a
        // team.
        server.stopServer();
        assertEquals(0, Host.dormant(level));
        assertTrue(flock.stream().noneMatch(chicken -> chicken.m_20145_() || chicken.m_5647_() != null));
    }

    /** Cancels the living tick of one entity first, as another mod may. */
    public static final class Canceller {
        /**
         * Static so the test can aim the listener already on the bus at one chicken; while it is
         * null, no entity matches.
         */
        static LivingEntity target;

        /**
         * HIGHEST priority sets the cancel ahead of listeners registered at lower priorities.
         */
        @SubscribeEvent(priority = EventPriority.HIGHEST)
        public void onLivingTick(LivingEvent.LivingTickEvent event) {
            event.setCanceled(event.getEntity() == target);
        }
    }

    @Test
    void aTickAnotherModCancelledLeavesTimersAloneButStillWakes() {
        MinecraftForge.EVENT_BUS.register(new Canceller());
        Chicken chicken = dormantFlock().stream().filter(FlockController::dormant).findFirst().orElseThrow();
        chicken.m_146762_(40);
        int eggTimer = chicken.f_28231_;
        Canceller.target = chicken;
        try {
            Host.ticks(server, 3);
            assertEquals(40, chicken.m_146764_());
            assertEquals(eggTimer, chicken.f_28231_);
            assertTrue(FlockController.dormant(chicken));
            // While its ticks are cancelled, the age and egg timer don't move. Even so, after
            // m_27601_(600) the next tick wakes it, though that tick is cancelled too.
            chicken.m_27601_(600);
            Host.ticks(server, 1);
            assertFalse(FlockController.dormant(chicken) || chicken.m_20145_());
        } finally {
            // Reset even when an assertion fails, so the registered listener matches nothing
            // afterwards.
            Canceller.target = null;
        }
    }

    /**
     * With two animals a cell, a visible cap of 1 and a minimum flock of 2, one goes dormant only
     * when both are eligible: each cell pairs a plain animal with one that eligible() excludes.
     */
    @Test
    void excludedAnimalsNeitherSleepNorCountTowardTheFlock() {
        Host.config("elvovel-common.toml", "visibleChickensPerCell = 1\nvisibleAnimalsPerSpeciesPerCell = 1\n"
                + "minimumFlockSize = 2\n");
        // Each entry builds a chicken that one override or setting excludes. Map.ofEntries gives
        // no iteration order, so which kind lands in which cell can change between runs, and no
        // assertion depends on it.
        Map<String, BiFunction<EntityType<Chicken>, ServerLevel, Chicken>> chickens = Map.ofEntries(
                Map.entry("baby", (type, level) -> aged(new Chicken(type, level), -24000)),
                Map.entry("named", (type, level) -> named(new Chicken(type, level))),
                Map.entry("jockey", (type, level) -> new Chicken(type, level) {
                    @Override public boolean m_28264_() { return true; } }),
                Map.entry("leashed", (type, level) -> new Chicken(type, level) {
                    @Override public boolean m_21523_() { return true; } }),
                Map.entry("riding", (type, level) -> new Chicken(type, level) {
                    @Override public boolean m_20159_() { return true; } }),
                Map.entry("ridden", (type, level) -> new Chicken(type, level) {
                    @Override public boolean m_20160_() { return true; } }),
                Map.entry("effects", (type, level) -> new Chicken(type, level) {
                    @Override public Collection<?> m_21220_() { return List.of("regeneration"); } }),
                Map.entry("burning", (type, level) -> new Chicken(type, level) {
                    @Override public boolean m_6060_() { return true; } }),
                Map.entry("invisible", (type, level) -> invisible(new Chicken(type, level))),
                Map.entry("noPhysics", (type, level) -> noPhysics(new Chicken(type, level))));
        // Cells count up from 0: ten for the map entries, one for the airborne pair and two for
        // the rabbits.
        List<Animal> all = new ArrayList<>();
        int cell = 0;
        for (var entry : chickens.entrySet()) {
            all.add(Host.add(server, EntityType.f_20555_.m_20615_(level), cellX(cell), 0, cellZ(cell)));
            all.add(Host.add(server, entry.getValue().apply(EntityType.f_20555_, level), cellX(cell), 0, cellZ(cell)));
            cell++;
        }
        // Airborne: nothing under it.
        all.add(Host.add(server, EntityType.f_20555_.m_20615_(level), cellX(cell), 0, cellZ(cell)));
        all.add(Host.add(server, EntityType.f_20555_.m_20615_(level), cellX(cell), 4, cellZ(cell)));
        cell++;
        // Each anonymous rabbit overrides one method, m_5448_ or m_29735_, and shares a cell with
        // a plain rabbit.
        for (Rabbit rabbit : List.of(new Rabbit(EntityType.f_20517_, level) {
                    @Override public LivingEntity m_5448_() { return this; } },
                new Rabbit(EntityType.f_20517_, level) {
                    @Override public float m_29735_(float partialTick) { return 0.5F; } })) {
            all.add(Host.add(server, EntityType.f_20517_.m_20615_(level), cellX(cell), 0, cellZ(cell)));
            all.add(Host.add(server, rabbit, cellX(cell), 0, cellZ(cell)));
            cell++;
        }
        // In each of the 13 cells only one animal is eligible, below the minimum of 2, so nothing
        // sleeps.
        Host.ticks(server, 100);
        assertEquals(0, Host.dormant(all));
        // The same pairs of plain animals do sleep down to one a cell.
        Host.add(server, EntityType.f_20555_, 1, cellX(0), cellZ(0));
        Host.ticks(server, 100);
        assertEquals(1, Host.dormant(level));
    }

    /**
     * Four cells a row, 16 blocks apart from -32: cell 0 centres at -23.5, cell 3 at 24.5, and
     * cell 4 starts a new row.
     */
    private static double cellX(int cell) {
        return (cell % 4 - 2) * 16 + 8.5;
    }

    /**
     * The row comes from integer division by 4, so cells 0 to 3 share z -23.5 and cell 12 sits at
     * z 24.5.
     */
    private static double cellZ(int cell) {
        return (cell / 4 - 2) * 16 + 8.5;
    }

    private static Chicken aged(Chicken chicken, int age) {
        chicken.m_146762_(age);
        return chicken;
    }

    private static Chicken named(Chicken chicken) {
        chicken.m_6593_(Component.m_237113_("Henrietta"));
        return chicken;
    }

    private static Chicken invisible(Chicken chicken) {
        chicken.m_6842_(true);
        return chicken;
    }

    private static Chicken noPhysics(Chicken chicken) {
        chicken.f_19794_ = true;
        return chicken;
    }
}
