/*
 * Game tests that spawn a dense flock of chickens in a real server level and check how
 * FlockController makes some of them dormant and wakes them again. Each test builds a Fixture,
 * which records and rewrites the blocks at one spot, spawns the chickens there and usually runs a
 * first scan. The test then drives the controller directly through scan, onLivingTick, onAttack
 * and onJoin, or through the chicken's own tick. It checks visibility, team membership, timers,
 * dropped items and the live population. Closing the fixture in try-with-resources hands each
 * chicken to FlockController.restore, removes the chickens and their item drops, and writes back
 * the recorded blocks. The two scoreboard tests undo their own team changes in finally blocks.
 */
package com.elvovel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Behavioral regression tests which run in a real server level. Each method is
 * registered with the Minecraft test framework using Forge's Java annotation.
 */
@GameTestHolder("elvovel")
@PrefixGameTestTemplate(false)
public final class FlockGameTests {

    /**
     * Name of the compound in a chicken's persistent data that holds the dormancy record; the save
     * test finds it under ForgeData with a "Dormant" boolean, and the recovery test writes
     * "OriginalInvisible" into it.
     */
    private static final String STATE_KEY = "ElvoVel";

    /* ---------- scanning and emergence ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void denseFlockKeepsRealPopulationAndTwelveVisible(GameTestHelper helper) {
        // The one-argument fixture spawns 32 chickens and scans at once, so the split between
        // dormant and active chickens is already decided here.
        try (Fixture flock = new Fixture(helper)) {
            helper.m_246336_(flock.chickens.size() == 32, "The fixture must contain 32 chickens");
            helper.m_246336_(flock.realPopulation() == 32,
                    "Optimization must retain all real chickens for farm population queries");

            // Of the 32 chickens, 20 must be dormant, which leaves 12 active; this count is the
            // same one the slab and foreign-team tests expect.
            helper.m_246336_(
                    flock.chickens.stream().filter(FlockController::dormant).count() == 20L,
                    "The default flock must leave 12 active chickens and make 20 dormant");

            // Any non-dormant chicken serves as the viewpoint for the push filter below;
            // orElseThrow would fail the test if the scan made every chicken dormant.
            Chicken active = flock.chickens.stream()
                    .filter(c -> !FlockController.dormant(c))
                    .findFirst()
                    .orElseThrow();

            // Hidden state must match dormancy exactly, in both directions, so an active chicken
            // that was hidden fails just as a visible dormant one does.
            for (Chicken chicken : flock.chickens) {
                boolean sleeping = FlockController.dormant(chicken);
                helper.m_246336_(chicken.m_20145_() == sleeping,
                        "Only dormant chickens should be hidden");
                // The m_21525_ flag must stay false for every chicken, dormant or not, because the
                // fixture never sets it.
                helper.m_277053_(chicken.m_21525_(),
                        "Optimization must not change the original NoAI flag");
                if (sleeping) {
                    // A dormant chicken must sit in some team whose collision rule is NEVER, and
                    // the EntitySelector predicate built for the active chicken must reject it, so
                    // active neighbours neither push nor cram against sleepers.
                    helper.m_246336_(chicken.m_5647_() != null
                                    && chicken.m_5647_().m_7156_()
                                    == Team.CollisionRule.NEVER,
                            "Dormant chickens must be excluded from active neighbors' collision lists");
                    helper.m_277053_(EntitySelector.m_20421_(active).test(chicken),
                            "An active chicken must not include dormant chickens in pushing/cramming");
                }
            }
            helper.m_177412_();
        }
    }

    /* ---------- production ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void dormantChickenLaysRealEggAndResetsVanillaTimer(GameTestHelper helper) {
        // Drives one dormant tick through onLivingTick with the egg timer about to expire,
        // checking that a canceled tick still yields output.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // With the timer at 1, this tick is the one that lays; the fixture's usual 9000 would
            // produce no egg here.
            chicken.f_28231_ = 1;
            int before = flock.eggs();

            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);

            helper.m_246336_(event.isCanceled(),
                    "Dormant chickens should bypass the expensive living tick");
            // eggs() sums stack sizes near the flock, so exactly one new egg item is expected,
            // with nothing spawned elsewhere.
            helper.m_246336_(flock.eggs() == before + 1,
                    "The skipped tick must produce a real egg ItemEntity at the chicken's location");
            // After laying, the timer must be reset into 6000..11999, so the half-open check
            // rejects 12000 and anything left at 0 or 1.
            helper.m_246336_(chicken.f_28231_ >= 6000 && chicken.f_28231_ < 12000,
                    "The laying cooldown must use the vanilla 6000..11999 tick range");
            helper.m_246336_(FlockController.dormant(chicken),
                    "Laying an egg should not wake the chicken");
            helper.m_246336_(flock.realPopulation() == 32,
                    "Production must not remove any chicken");
            helper.m_177412_();
        }
    }

    /**
     * Runs the chicken's real tick, m_8119_, instead of calling flock.controller, so the result
     * depends on whichever handler receives the living-tick event from the game.
     */
    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void actualVanillaTickUsesRegisteredDormantHandler(GameTestHelper helper) {
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // Seed a breeding cooldown, a one-tick egg timer and a non-zero
            // velocity, then run the real vanilla tick through the event bus.
            chicken.m_146762_(40);
            chicken.f_28231_ = 1;
            // A velocity of (0.2, 0.0, 0.1) would move the chicken within one ordinary tick, so an
            // unchanged position shows the tick was cut short.
            chicken.m_20334_(0.2, 0.0, 0.1);
            Vec3 originalPosition = chicken.m_20182_();
            int before = flock.eggs();

            chicken.m_8119_();

            helper.m_246336_(FlockController.dormant(chicken) && chicken.m_20145_(),
                    "The real vanilla tick must keep an eligible dormant chicken hidden");
            helper.m_246336_(chicken.m_20182_().equals(originalPosition),
                    "The registered handler must cancel movement despite a seeded non-zero velocity");
            // The cooldown starts at 40; 39 means one advance only, and a second advance on top of
            // the handler's would leave 38.
            helper.m_246336_(chicken.m_146764_() == 39,
                    "The event bus must advance cooldown exactly once, without also running vanilla AI");
            helper.m_246336_(flock.eggs() == before + 1
                            && chicken.f_28231_ >= 6000 && chicken.f_28231_ < 12000,
                    "The registered tick handler must produce one actual egg and a vanilla-range cooldown");
            helper.m_177412_();
        }
    }

    /**
     * A breeding cooldown alone must not wake the chicken; a dormant tick advances both timers by
     * exactly one.
     */
    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void dormantBreedingCooldownStillAdvances(GameTestHelper helper) {
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            chicken.m_146762_(40); // adult breeding cooldown
            // A timer of 50 is far from laying, so the expected result is simply 49 with no egg.
            chicken.f_28231_ = 50;
            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);

            helper.m_246336_(event.isCanceled(),
                    "An ordinary adult breeding cooldown can remain dormant");
            helper.m_246336_(chicken.m_146764_() == 39,
                    "Breeding cooldown must progress by one vanilla tick");
            helper.m_246336_(chicken.f_28231_ == 49,
                    "Adult production must continue during breeding cooldown");
            helper.m_177412_();
        }
    }

    /* ---------- compatibility with other Forge mods ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void anotherModsCanceledTickDoesNotGenerateExtraOutput(GameTestHelper helper) {
        // Another handler has already canceled this tick, so the controller must do nothing with
        // it. Example: a cooldown of 40 and an egg timer of 1 stay 40 and 1, and no egg appears,
        // although timer 1 lays an egg in the uncanceled case.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            chicken.m_146762_(40);
            chicken.f_28231_ = 1;
            int before = flock.eggs();

            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            // Canceling before the controller sees the event stands in for another Forge listener
            // that ran earlier.
            event.setCanceled(true);
            flock.controller.onLivingTick(event);

            helper.m_246336_(chicken.m_146764_() == 40
                            && chicken.f_28231_ == 1
                            && flock.eggs() == before,
                    "Another mod's canceled living tick must retain its original production semantics");
            helper.m_177412_();
        }
    }

    /* ---------- directly interacting farmers ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void directFeedingWakesChickenForVanillaBreeding(GameTestHelper helper) {
        // Setting the value read back by m_27601_/m_27591_ to 600 makes the chicken count as fed
        // directly, and the tick must go ahead uncanceled.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            chicken.m_27601_(600);
            int eggTimer = chicken.f_28231_;

            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);

            helper.m_277053_(event.isCanceled(),
                    "A chicken fed directly by a worker must resume vanilla AI");
            assertRestored(helper, chicken);
            // Waking hands the chicken back to the ordinary tick, so neither 600 nor the egg timer
            // may change in the handler itself; otherwise the following normal tick would advance
            // them a second time.
            helper.m_246336_(chicken.m_27591_() == 600 && chicken.f_28231_ == eggTimer,
                    "Wake handling must not double-advance timers before the ordinary vanilla tick");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void attackedChickenWakesAndStaysProtected(GameTestHelper helper) {
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // The attack uses a damage source taken from the level's m_269111_ registry access and
            // an amount of 1.0.
            flock.controller.onAttack(new LivingAttackEvent(chicken,
                    flock.level.m_269111_().m_269264_(), 1.0F));
            assertRestored(helper, chicken);

            // A fresh scan right after the attack must leave this chicken awake, so wake
            // protection has to outlast the next scan.
            flock.controller.scan(flock.level);
            helper.m_277053_(FlockController.dormant(chicken),
                    "The next flock scan must honor the recently attacked chicken's wake protection");
            helper.m_246336_(flock.realPopulation() == 32,
                    "Waking must preserve the actual flock population");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void injuryAllowsOrdinaryHealthAndDeathUpdates(GameTestHelper helper) {
        // A non-zero f_20916_ of 5 must keep the tick uncanceled, so the ordinary health and death
        // updates keep running for this chicken.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            chicken.f_20916_ = 5;
            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);

            helper.m_277053_(event.isCanceled(),
                    "An injured chicken must not freeze its health timers");
            assertRestored(helper, chicken);
            helper.m_177412_();
        }
    }

    /* ---------- recovery and save data ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void savedDormancyRecoversVisibilityAndCollisionOnLoad(GameTestHelper helper) {
        // Checks that dormancy survives an entity save and load, and that joining the level
        // afterwards undoes it.
        try (Fixture flock = new Fixture(helper)) {
            Chicken original = flock.dormantChicken();
            original.m_146762_(40);
            // 4321 and a cooldown of 40 are arbitrary values that the fixture never sets, so
            // matching them after loading proves the data came from the save.
            original.f_28231_ = 4321;

            // Saving goes through the entity's own m_20240_, so the record must reach ForgeData by
            // the ordinary save path rather than through the controller.
            CompoundTag saved = original.m_20240_(new CompoundTag());
            helper.m_246336_(saved.m_128469_("ForgeData").m_128469_(STATE_KEY).m_128471_("Dormant"),
                    "Vanilla entity saving must persist the mod's recovery record through ForgeData");

            // A new chicken from the factory starts with default state, so anything matching after
            // m_20258_ can only come from the saved tag.
            Chicken loaded = EntityType.f_20555_.m_20615_(flock.level);
            helper.m_246336_(loaded != null,
                    "The vanilla chicken factory must create a chicken");
            loaded.m_20258_(saved);
            helper.m_246336_(FlockController.dormant(loaded),
                    "The vanilla entity load must restore the mod's dormancy recovery record");
            helper.m_246336_(loaded.m_20148_().equals(original.m_20148_())
                            && loaded.f_28231_ == 4321
                            && loaded.m_146764_() == 40,
                    "Save/load must retain the real chicken identity and production timers");

            // The join event's third argument is true, which marks an entity loaded from disk;
            // recovery must clear the marker, show the chicken again and take it out of the team.
            flock.controller.onJoin(new EntityJoinLevelEvent(loaded, flock.level, true));
            assertRestored(helper, loaded);
            // The whole STATE_KEY compound must be gone, not just its Dormant flag.
            helper.m_277053_(loaded.getPersistentData().m_128441_(STATE_KEY),
                    "Loaded chickens must not retain an obsolete dormancy recovery marker");
            helper.m_177412_();
        }
    }

    /**
     * Recovery must bring back the visibility recorded before dormancy instead of making every
     * chicken visible.
     */
    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void recoveryPreservesOriginalInvisibility(GameTestHelper helper) {
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // The flag is written into the chicken's existing dormancy record before the join
            // event is replayed.
            chicken.getPersistentData().m_128469_(STATE_KEY)
                    .m_128379_("OriginalInvisible", true);

            flock.controller.onJoin(new EntityJoinLevelEvent(
                    chicken, flock.level, true));

            helper.m_246336_(chicken.m_20145_(),
                    "Recovery must preserve a recorded original invisible state");
            helper.m_277053_(FlockController.dormant(chicken),
                    "Recovery must remove the optimization marker");
            helper.m_246336_(chicken.m_5647_() == null,
                    "Recovery must remove the mod's collision team");
            helper.m_177412_();
        }
    }

    /* ---------- environment and team safeguards ---------- */

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void newHazardImmediatelyRestoresOrdinaryTick(GameTestHelper helper) {
        // Changing the floor under a dormant chicken must wake it on its very next tick, without
        // waiting for a scan.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // The floor is swapped for Blocks.f_50450_; the fixture's close writes the original
            // floor back afterwards.
            flock.level.m_7731_(flock.position.m_7495_(), Blocks.f_50450_.m_49966_(), 3);

            LivingEvent.LivingTickEvent event = new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);

            helper.m_277053_(event.isCanceled(),
                    "A changed hazardous floor must restore environmental updates");
            assertRestored(helper, chicken);
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void reservedTeamWithForeignOwnershipIsNeverMutated(GameTestHelper helper) {
        // The scoreboard is shared by the whole server, so this test only adds or changes things
        // it can undo in the finally block.
        ServerScoreboard scoreboard =
                helper.m_177100_().m_7654_().m_129896_();
        // Reuses an existing team named "elvovel_dm" if there is one; created records whether this
        // test made it, which decides between deleting it and restoring it at the end.
        PlayerTeam team = scoreboard.m_83489_("elvovel_dm");
        boolean created = team == null;
        if (created) {
            team = scoreboard.m_83492_("elvovel_dm");
        }
        // Label and collision rule are saved so an existing team can be put back exactly as it was
        // found.
        Component originalDisplayName = team.m_83364_();
        Team.CollisionRule originalCollision = team.m_7156_();

        String foreignMember = "foreign_fixture_member";
        try {
            // Ownership must not be inferred from the team name alone.
            helper.m_246336_(team.m_6809_().isEmpty(),
                    "Ownership fixtures must never modify an occupied shared team");
            scoreboard.m_6546_(foreignMember, team);
            // Two rounds use different labels and opposite collision rules, NEVER and then ALWAYS,
            // so refusal cannot hinge on one label or one rule; the foreign member alone must stop
            // the controller from using the team.
            for (int i = 0; i < 2; i++) {
                Component foreignLabel = Component.m_237113_(i == 0
                        ? "Another mod owns this team"
                        : "Chicken Flocks dormant animals");
                Team.CollisionRule foreignCollision = i == 0
                        ? Team.CollisionRule.NEVER
                        : Team.CollisionRule.ALWAYS;
                team.m_83353_(foreignLabel);
                team.m_83344_(foreignCollision);

                // Each round builds a new fixture that scans at once, so the controller meets the
                // foreign settings fresh and a round's chickens are cleaned up before the settings
                // change.
                try (Fixture flock = new Fixture(helper)) {
                    helper.m_246336_(flock.realPopulation() == 32,
                            "A team conflict must preserve every chicken");
                    helper.m_246336_(flock.chickens.stream()
                                    .noneMatch(FlockController::dormant),
                            "A reserved team owned by someone else must prevent optimization safely");
                    helper.m_246336_(flock.chickens.stream().noneMatch(Entity::m_20145_),
                            "A team ownership conflict must not leave invisible chickens");
                    // The team must be the same object, with the same label and rule, and its
                    // members must be exactly the one foreign entry with no chicken added.
                    helper.m_246336_(scoreboard.m_83489_("elvovel_dm") == team
                                    && team.m_83364_().equals(foreignLabel)
                                    && team.m_7156_() == foreignCollision
                                    && Set.copyOf(team.m_6809_()).equals(Set.of(foreignMember)),
                            "The foreign team's object, label, collision rule, and members must remain unchanged");
                }
            }

            helper.m_177412_();
        } finally {
            // Restore only this test's temporary fixture state.
            if (team.m_6809_().contains(foreignMember)) {
                scoreboard.m_6519_(foreignMember, team);
            }
            if (created) {
                scoreboard.m_83475_(team);
            } else {
                team.m_83353_(originalDisplayName);
                team.m_83344_(originalCollision);
            }
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void existingChickenTeamRemainsUntouched(GameTestHelper helper) {
        // Covers a chicken that already belongs to an unrelated team before the first scan.
        ServerScoreboard scoreboard =
                helper.m_177100_().m_7654_().m_129896_();
        // A random eight-character suffix gives the team a name that no other team on the shared
        // scoreboard is likely to have.
        String teamName = "cf_test_"
                + UUID.randomUUID().toString().substring(0, 8);
        PlayerTeam foreign = scoreboard.m_83492_(teamName);
        foreign.m_83353_(Component.m_237113_("Existing farm team"));
        foreign.m_83344_(Team.CollisionRule.ALWAYS);

        // The fixture does not scan at once, so the team assignment below happens before the
        // controller ever looks at the flock. It spawns 33 chickens: the excluded one plus 32
        // eligible ones.
        try (Fixture flock = new Fixture(helper, false, 33)) {
            Chicken protectedChicken = flock.chickens.get(0);
            scoreboard.m_6546_(protectedChicken.m_6302_(), foreign);

            flock.controller.scan(flock.level);
            helper.m_246336_(protectedChicken.m_5647_() == foreign
                            && !protectedChicken.m_20145_()
                            && !FlockController.dormant(protectedChicken),
                    "A chicken already assigned to another team must remain visible and in that exact team");
            // With the one team-bound chicken left out, the 32 eligible chickens still give the
            // usual 20 dormant.
            helper.m_246336_(flock.chickens.stream()
                            .filter(FlockController::dormant)
                            .count() == 20L,
                    "Other eligible chickens must still be optimized when one chicken belongs to a foreign team");

            // An attack on the team-bound chicken runs the wake path for a chicken that was never
            // dormant, which must leave its team's membership, label and rule as they were.
            flock.controller.onAttack(new LivingAttackEvent(protectedChicken,
                    flock.level.m_269111_().m_269264_(), 1.0F));
            helper.m_246336_(protectedChicken.m_5647_() == foreign
                            && foreign.m_7156_() == Team.CollisionRule.ALWAYS
                            && foreign.m_83364_().getString()
                            .equals("Existing farm team"),
                    "Wake handling must not alter a pre-existing team's membership or settings");
            helper.m_246336_(flock.realPopulation() == 33,
                    "Team exclusions must not change the actual population");
            helper.m_177412_();
        } finally {
            scoreboard.m_83475_(foreign);
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void removedFloorWakesChickenDespiteStaleOnGroundFlag(GameTestHelper helper) {
        // The floor is cleared while the chicken still reports being on the ground, so waking must
        // depend on the blocks themselves and not on that flag.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // The floor becomes Blocks.f_50016_, the same state the fixture gives the two blocks
            // above it.
            flock.level.m_7731_(flock.position.m_7495_(), Blocks.f_50016_.m_49966_(), 3);
            helper.m_246336_(chicken.m_20096_(),
                    "This test requires the old grounded flag to remain set");

            LivingEvent.LivingTickEvent event =
                    new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);
            helper.m_277053_(event.isCanceled(),
                    "Removing the floor must resume gravity immediately");
            assertRestored(helper, chicken);
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void bottomSlabSupportsDormantFlockWithoutEmbedding(GameTestHelper helper) {
        // The fixture does not scan at once, so the slab and the new positions are in place before
        // the first scan.
        try (Fixture flock = new Fixture(helper, false, 32)) {
            flock.level.m_7731_(flock.position.m_7495_(), Blocks.f_50404_.m_49966_()
                    .m_61124_(SlabBlock.f_56353_, SlabType.BOTTOM), 3);
            for (Chicken chicken : flock.chickens) {
                // A bottom slab fills the lower half of the floor block. With the flock's block at
                // height Y, its top surface is at Y-1+0.5 = Y-0.5, which is where every chicken is
                // placed.
                chicken.m_7678_(flock.position.m_123341_() + 0.5,
                        flock.position.m_123342_() - 0.5,
                        flock.position.m_123343_() + 0.5, 0.0F, 0.0F);
                // The ground flag is set by hand to match the new resting height before the scan.
                chicken.m_6853_(true);
            }

            flock.controller.scan(flock.level);
            helper.m_246336_(flock.chickens.stream()
                            .filter(FlockController::dormant)
                            .count() == 20L,
                    "A safe bottom slab's actual top surface must support the usual dormant population");

            // One dormant chicken on the slab must also pass the per-tick check and stay asleep.
            Chicken chicken = flock.dormantChicken();
            LivingEvent.LivingTickEvent event =
                    new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);
            helper.m_246336_(event.isCanceled(),
                    "A chicken resting above a slab must remain safely dormant");
            helper.m_246336_(flock.realPopulation() == 32,
                    "Slab support must retain every real chicken");
            helper.m_177412_();
        }
    }

    /**
     * A chicken whose center block stays dry but whose body overlaps a
     * neighboring water block must wake.
     */
    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void adjacentWaterOverlappingBodyWakesChicken(GameTestHelper helper) {
        // Checks that a hazard touching only the edge of the body is noticed, not just one at the
        // chicken's center block.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            // At x+0.95 the center still rounds down to the fixture's block, yet the box reaches
            // past x+1 for any half-width over 0.05, into the neighboring block.
            chicken.m_7678_(flock.position.m_123341_() + 0.95,
                    flock.position.m_123342_(),
                    flock.position.m_123343_() + 0.5, 0.0F, 0.0F);
            chicken.m_6853_(true);
            // setExtraBlock records the neighbor's old state first, so close() can put it back.
            flock.setExtraBlock(flock.position.m_122029_(), Blocks.f_49990_.m_49966_());
            // The center block must have an empty fluid state, so only the overlap can explain a
            // wake.
            helper.m_246336_(chicken.m_20183_().equals(flock.position)
                            && flock.level.m_6425_(chicken.m_20183_()).m_76178_(),
                    "The chicken's center block must stay dry while its body overlaps the neighboring water");
            helper.m_246336_(chicken.m_20191_().f_82291_ > flock.position.m_123341_() + 1.0,
                    "The test chicken must actually overlap the adjacent block");

            LivingEvent.LivingTickEvent event =
                    new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);
            helper.m_277053_(event.isCanceled(),
                    "Water touching any part of the body must resume fluid updates");
            assertRestored(helper, chicken);
            helper.m_177412_();
        }
    }

    /* ---------- helpers ---------- */

    private static void assertRestored(GameTestHelper helper, Chicken chicken) {
        // Used after every wake: no dormancy marker, not hidden, and no team. The hidden check
        // only holds for chickens that were visible before going dormant, as all fixture chickens
        // are.
        helper.m_277053_(FlockController.dormant(chicken),
                "A woken chicken must have no dormant marker");
        helper.m_277053_(chicken.m_20145_(),
                "A previously visible chicken must become visible again");
        helper.m_246336_(chicken.m_5647_() == null,
                "A woken chicken must leave the mod's collision team");
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void removedCollisionMembershipWakesChicken(GameTestHelper helper) {
        // Waking must also follow when something outside the controller takes a dormant chicken
        // out of its collision team.
        try (Fixture flock = new Fixture(helper)) {
            Chicken chicken = flock.dormantChicken();
            ServerScoreboard scoreboard =
                    flock.level.m_7654_().m_129896_();
            // The chicken's current team is looked up by its scoreboard name through m_83500_, and
            // the chicken is removed from that team directly on the scoreboard.
            scoreboard.m_6519_(chicken.m_6302_(),
                    scoreboard.m_83500_(chicken.m_6302_()));

            LivingEvent.LivingTickEvent event =
                    new LivingEvent.LivingTickEvent(chicken);
            flock.controller.onLivingTick(event);
            helper.m_277053_(event.isCanceled(),
                    "A dormant chicken must wake if its collision protection is removed");
            assertRestored(helper, chicken);
            helper.m_177412_();
        }
    }

    /* ---------- disposable world fixture ---------- */

    private static final class Fixture implements AutoCloseable {
        /**
         * Each fixture has its own controller, so direct calls in a test only touch this flock's
         * state through it.
         */
        final FlockController controller = new FlockController();
        final ServerLevel level;
        final BlockPos position;
        /**
         * Chickens are kept in spawn order, which makes dormantChicken return the same one across
         * runs with the same scan result.
         */
        final List<Chicken> chickens = new ArrayList<>();
        /**
         * The states of the floor, feet and head blocks are captured before they are overwritten,
         * and close() writes them back.
         */
        final BlockState originalFloor;
        final BlockState originalFeet;
        final BlockState originalHead;
        /**
         * Keeps the first original state of each extra block in insertion order, so close() can
         * restore them.
         */
        final Map<BlockPos, BlockState> extraBlocks = new LinkedHashMap<>();

        /**
         * The default fixture holds 32 chickens and is scanned straight away, which is the flock
         * most tests start from.
         */
        Fixture(GameTestHelper helper) {
            this(helper, true, 32);
        }

        Fixture(GameTestHelper helper, boolean scanImmediately, int chickenCount) {
            this.level = helper.m_177100_();
            // Every spot is taken relative to the test structure at (2, 2, 2), so blocks and
            // chickens stay inside the test's own area.
            this.position = helper.m_177449_(new BlockPos(2, 2, 2));
            this.originalFloor = level.m_8055_(position.m_7495_());
            this.originalFeet = level.m_8055_(position);
            this.originalHead = level.m_8055_(position.m_7494_());

            // A solid, safe floor with clear space above it.
            level.m_7731_(position.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
            level.m_7731_(position, Blocks.f_50016_.m_49966_(), 3);
            level.m_7731_(position.m_7494_(), Blocks.f_50016_.m_49966_(), 3);

            // All chickens share one block center, which builds the dense flock the scan works on.
            for (int i = 0; i < chickenCount; i++) {
                Chicken chicken = EntityType.f_20555_.m_20615_(level);
                if (chicken == null) {
                    throw new IllegalStateException("Vanilla chicken factory returned null");
                }
                // The breeding cooldown starts at 0, so tests that need one set it themselves.
                chicken.m_146762_(0);
                chicken.f_28231_ = 9_000; // not already laying on the first tick
                // Centering on +0.5 keeps each chicken's body within the one block column above
                // the floor.
                chicken.m_7678_(position.m_123341_() + 0.5,
                        position.m_123342_(),
                        position.m_123343_() + 0.5, 0.0F, 0.0F);
                chicken.m_6853_(true);
                level.m_7967_(chicken);
                chickens.add(chicken);
            }
            // Tests that change blocks, teams or positions first pass false and call scan
            // themselves afterwards.
            if (scanImmediately) {
                controller.scan(level);
            }
        }

        void setExtraBlock(BlockPos pos, BlockState state) {
            // putIfAbsent keeps only the very first old state, so setting the same spot twice
            // still restores what was there before the fixture touched it.
            extraBlocks.putIfAbsent(pos, level.m_8055_(pos));
            level.m_7731_(pos, state, 3);
        }

        /**
         * Returns the first dormant chicken in spawn order and fails with a clear error when the
         * scan left none dormant.
         */
        Chicken dormantChicken() {
            return chickens.stream()
                    .filter(FlockController::dormant)
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("The default flock was not optimized"));
        }

        AABB bounds() {
            // One box around the flock's block is used both for counting and for cleanup, so drops
            // and chickens must stay inside it to be seen.
            return new AABB(position).m_82400_(1.0);
        }

        int realPopulation() {
            // Counts only chickens that pass m_6084_, so a chicken removed from the level no
            // longer counts towards the population.
            return level.m_6443_(Chicken.class, bounds(), LivingEntity::m_6084_)
                    .size();
        }

        int eggs() {
            // Adds up stack sizes rather than item entities, so a stack of two counts as two eggs.
            return level.m_6443_(ItemEntity.class, bounds(),
                            item -> item.m_32055_().m_150930_(Items.f_42521_))
                    .stream()
                    .mapToInt(item -> item.m_32055_().m_41613_())
                    .sum();
        }

        @Override
        public void close() {
            // Each chicken goes through FlockController.restore before it is removed, so the
            // controller's dormancy changes are undone while the entity is still present.
            for (Chicken chicken : chickens) {
                FlockController.restore(chicken);
                chicken.m_146870_();
            }
            // Egg items in the bounds are removed so that later tests start their egg count from
            // the fixture's own drops only.
            level.m_6443_(ItemEntity.class, bounds(),
                            item -> item.m_32055_().m_150930_(Items.f_42521_))
                    .forEach(Entity::m_146870_);

            // The three recorded blocks are written back first and the extra blocks last, in the
            // order they were first changed.
            level.m_7731_(position.m_7495_(), originalFloor, 3);
            level.m_7731_(position, originalFeet, 3);
            level.m_7731_(position.m_7494_(), originalHead, 3);
            extraBlocks.forEach((pos, state) ->
                    level.m_7731_(pos, state, 3));
        }
    }

    /**
     * All tests are static methods, so the class is never instantiated.
     */
    private FlockGameTests() {
    }
}
