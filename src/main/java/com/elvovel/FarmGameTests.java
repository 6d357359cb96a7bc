/*
 * Runs game tests that spawn animals in a prepared area, run one FlockController scan, and then
 * check the result through world queries and FlockController.dormant. The checks cover whether
 * every animal still exists, whether a fixed number per type becomes dormant, and whether vanilla
 * interactions still behave on a dormant animal. Each test opens a Fixture in try-with-resources.
 * The constructor records and replaces the surrounding blocks, add spawns the animals at one
 * point, and the test calls scan on the fixture's own controller. close then restores and discards
 * every tracked animal, discards dropped items and writes the original blocks back. Shared checks
 * live in assertPopulation, assertCounts and assertProtected.
 */
package com.elvovel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Team;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/// Game tests that run the flock optimizer against real vanilla farm animals.
@GameTestHolder("elvovel")
@PrefixGameTestTemplate(false)
public final class FarmGameTests {
    /**
     * The five types iterated by the cooldown test; they are the same five each single-type
     * population test below passes to assertPopulation.
     */
    private static final List<EntityType<? extends Animal>> FARM_TYPES = List.of(
            EntityType.f_20557_,
            EntityType.f_20510_,
            EntityType.f_20520_,
            EntityType.f_20504_,
            EntityType.f_20517_);

    /**
     * The five tests from here down differ only in the entity type they hand to assertPopulation,
     * so a change to the shared check affects all of them.
     */
    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void cowHerdKeepsEveryRealAnimal(final GameTestHelper helper) {
        assertPopulation(helper, EntityType.f_20557_);
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void pigHerdKeepsEveryRealAnimal(final GameTestHelper helper) {
        assertPopulation(helper, EntityType.f_20510_);
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void sheepFlockKeepsEveryRealAnimal(final GameTestHelper helper) {
        assertPopulation(helper, EntityType.f_20520_);
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void mooshroomHerdKeepsEveryRealAnimal(final GameTestHelper helper) {
        assertPopulation(helper, EntityType.f_20504_);
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void rabbitColonyKeepsEveryRealAnimal(final GameTestHelper helper) {
        assertPopulation(helper, EntityType.f_20517_);
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void mixedSpeciesHaveIndependentVisibleCaps(final GameTestHelper helper) {
        // Two types share one fixture and one scan, so their counts must come out independently:
        // each type ends with 32 in the world and 20 dormant, not 20 across both.
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20557_, 32);
            farm.add(EntityType.f_20510_, 32);
            farm.controller.scan(farm.level);

            assertCounts(helper, farm, EntityType.f_20557_, 32, 20);
            assertCounts(helper, farm, EntityType.f_20510_, 32, 20);
            // realPopulation matches any Animal in bounds, so 64 is the sum of both 32-animal
            // groups.
            helper.m_246336_(farm.realPopulation() == 64,
                    "A mixed herd must retain all 64 real animals for worker and vanilla queries");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void externallyFrozenCowIsExcludedWithoutChangingItsState(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20557_, 32);
            // Index 0 is the first animal spawned, because animals keeps insertion order;
            // canUpdate(false) is set on it before the scan so the controller sees it already
            // frozen.
            final Animal frozen = farm.animals.get(0);
            frozen.canUpdate(false);
            farm.controller.scan(farm.level);

            helper.m_246336_(farm.realPopulation() == 32,
                    "An externally frozen cow must remain a real member of the herd");
            // With one of the 32 frozen, the check requires that the scan made no animal in the
            // fixture dormant at all.
            helper.m_246336_(farm.animals.stream().noneMatch(FlockController::dormant),
                    "Only 31 cows may count as eligible, below the default 32-animal optimization threshold");
            helper.m_277053_(frozen.canUpdate() || frozen.m_20145_() || FlockController.dormant(frozen),
                    "Optimization must preserve another system's frozen flag and original visible state");
            // m_5647_ is the same accessor assertPopulation expects to be non-null, with collision
            // rule NEVER, on dormant animals; here it must stay null.
            helper.m_246336_(frozen.m_5647_() == null,
                    "An externally frozen cow must not acquire the mod's collision team");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void registeredFarmTickAdvancesCooldownWithoutMovement(final GameTestHelper helper) {
        // Each type gets its own Fixture that closes at the end of the iteration, so blocks,
        // animals and items are reset before the next type spawns.
        for (final EntityType<? extends Animal> type : FARM_TYPES) {
            try (Fixture farm = new Fixture(helper)) {
                farm.add(type, 32);
                farm.controller.scan(farm.level);
                final Animal animal = farm.dormant(type);
                // Worked case: the value set to 40 here is read back through m_146764_ after
                // exactly one m_8119_ call and must be 39. A second call or none would fail the
                // check.
                animal.m_146762_(40);
                // A non-zero value is set through m_20334_ before the tick, so an unchanged
                // m_20182_ afterward shows the tick did not apply it.
                animal.m_20334_(0.2D, 0.0D, 0.1D);
                final Vec3 position = animal.m_20182_();

                animal.m_8119_();

                helper.m_246336_(FlockController.dormant(animal) && animal.m_20145_(),
                        type + " must use the registered dormant tick handler");
                helper.m_246336_(animal.m_146764_() == 39 && animal.m_20182_().equals(position),
                        type + " must advance breeding cooldown once while bypassing AI movement");
                helper.m_246336_(farm.realPopulation() == 32,
                        type + " tick handling must retain the herd");
            }
        }
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void shearedDormantSheepWakesAndCanRegrowWool(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20520_, 32);
            farm.controller.scan(farm.level);
            final Sheep sheep = (Sheep) farm.dormant(EntityType.f_20520_);
            sheep.m_29855_(DyeColor.BLUE);
            // Item totals are taken before shearing so that only the items the shear adds are
            // compared.
            final int woolBefore = farm.items(Items.f_41934_);

            sheep.m_5851_(SoundSource.PLAYERS);
            helper.m_246336_(sheep.m_29875_() && farm.items(Items.f_41934_) > woolBefore,
                    "Shearing must produce real wool from the dormant animal's original color");
            // One m_8119_ call after shearing is what the following dormancy and visibility checks
            // observe.
            sheep.m_8119_();
            helper.m_277053_(FlockController.dormant(sheep),
                    "A newly sheared sheep must resume full ticks so EatBlockGoal can regrow wool");
            helper.m_277053_(sheep.m_20145_(),
                    "The sheared sheep must be visible while regrowing wool");
            // m_8035_ is invoked directly rather than waiting for ticks, and the colour must still
            // be the BLUE set before shearing.
            sheep.m_8035_();
            helper.m_246336_(sheep.m_6220_() && sheep.m_29874_() == DyeColor.BLUE,
                    "The vanilla grass-eating callback must restore shearable wool without changing color");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void productionAndRidingProtectedAnimalsStayActive(final GameTestHelper helper) {
        // Each lambda changes only the first spawned animal, and it does so before the scan inside
        // assertProtected. The three cases use a sheep, a pig and a rabbit set to
        // Rabbit.Variant.EVIL.
        assertProtected(helper, EntityType.f_20520_, animal -> ((Sheep) animal).m_29878_(true));
        assertProtected(helper, EntityType.f_20510_, animal -> ((Pig) animal).m_5853_(SoundSource.NEUTRAL));
        assertProtected(helper, EntityType.f_20517_, animal -> ((Rabbit) animal).m_28464_(
                Rabbit.Variant.EVIL));
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void dormantCowStillProducesVanillaMilk(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20557_, 32);
            farm.controller.scan(farm.level);
            final Cow cow = (Cow) farm.dormant(EntityType.f_20557_);
            // The player comes from the helper and is not added to farm.animals, so close neither
            // restores nor discards it.
            final Player player = helper.m_246554_();
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42446_));

            // The cow is picked only after the scan, so the interaction runs on an animal
            // FlockController already reports dormant.
            helper.m_246336_(cow.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_(),
                    "The actual vanilla milking interaction must remain available on a retained cow");
            // The item in the player's main hand after the interaction must match Items.f_42455_,
            // replacing the stack set two lines above.
            helper.m_246336_(player.m_21205_().m_150930_(Items.f_42455_),
                    "Milking must create a real milk bucket without synthetic production substitutes");
            helper.m_246336_(farm.realPopulation() == 32,
                    "Milking must preserve the actual herd");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void brownMooshroomRetainsVariantAndSuspiciousStew(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20504_, 32);
            farm.controller.scan(farm.level);
            final MushroomCow cow = (MushroomCow) farm.dormant(EntityType.f_20504_);
            // The variant is set after the scan, so the check below shows that a dormant animal
            // keeps a variant changed while it is dormant.
            cow.m_28464_(MushroomCow.MushroomType.BROWN);
            final Player player = helper.m_246554_();
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_41939_));

            helper.m_246336_(cow.m_6071_(player, InteractionHand.MAIN_HAND).m_19077_(),
                    "A brown mooshroom must accept its ordinary flower interaction");
            // Snapshotting the NBT with m_20240_ before and after one m_8119_ call lets the test
            // compare the "EffectDuration" int directly, without any accessor for it.
            final CompoundTag before = cow.m_20240_(new CompoundTag());
            helper.m_246336_(before.m_128451_("EffectDuration") > 0,
                    "The flower interaction must establish actual vanilla suspicious-stew state");
            cow.m_8119_();
            final CompoundTag after = cow.m_20240_(new CompoundTag());
            helper.m_246336_(cow.m_28554_() == MushroomCow.MushroomType.BROWN
                            && after.m_128451_("EffectDuration")
                            == before.m_128451_("EffectDuration"),
                    "Dormancy must preserve brown variant and the stored next-stew effect");

            // A second interaction with a different held item must turn the stored effect into an
            // item matching Items.f_42718_ in the same hand.
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42399_));
            cow.m_6071_(player, InteractionHand.MAIN_HAND);
            helper.m_246336_(player.m_21205_().m_150930_(Items.f_42718_),
                    "The preserved flower effect must produce actual suspicious stew when milked with a bowl");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void mooshroomShearingStillTransformsIntoVisibleCow(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20504_, 32);
            farm.controller.scan(farm.level);
            final MushroomCow original = (MushroomCow) farm.dormant(EntityType.f_20504_);
            original.m_28464_(MushroomCow.MushroomType.BROWN);
            // The baseline is needed because the check below demands exactly 5 more matching
            // items: for example, 0 before must become 5, not 6 or 4.
            final int mushroomsBefore = farm.items(Items.f_41952_);

            original.m_5851_(SoundSource.PLAYERS);

            helper.m_246336_(original.m_213877_()
                            && farm.items(Items.f_41952_) == mushroomsBefore + 5,
                    "Vanilla shearing must retain its five mushrooms and original-entity conversion semantics");
            // The search is by exact type and liveness within the fixture bounds, so only an
            // animal created by the conversion can match.
            final List<Cow> cows = farm.level.m_6443_(Cow.class, farm.bounds(),
                    cow -> cow.m_6095_() == EntityType.f_20557_ && cow.m_6084_());
            helper.m_246336_(cows.size() == 1, "Shearing must create one real ordinary cow");
            final Cow replacement = cows.get(0);
            // Appending the replacement means close also restores and discards it, and later
            // checks on it use the same FlockController state.
            farm.animals.add(replacement);
            helper.m_277053_(replacement.m_20145_() || FlockController.dormant(replacement),
                    "The replacement cow must not inherit the removed mooshroom's temporary invisible state");
            // The count of 32 includes the replacement, since realPopulation queries the world and
            // not the animals list.
            helper.m_246336_(farm.realPopulation() == 32,
                    "Mooshroom conversion must preserve the real herd count");
            helper.m_177412_();
        }
    }

    @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
    public static void dormantAnimalStillTakesNormalDamageAndDropsLoot(final GameTestHelper helper) {
        try (Fixture farm = new Fixture(helper)) {
            farm.add(EntityType.f_20557_, 32);
            farm.controller.scan(farm.level);
            final Cow cow = (Cow) farm.dormant(EntityType.f_20557_);
            final int beefBefore = farm.items(Items.f_42579_);

            // The 1000.0F amount is passed with a source taken from the level's m_269111_
            // registry. The call's return value must be true for the first check.
            helper.m_246336_(cow.m_6469_(farm.level.m_269111_().m_269264_(), 1000.0F),
                    "An ordinary damage source must still reach the real animal");
            helper.m_277053_(cow.m_6084_() || FlockController.dormant(cow) || cow.m_20145_(),
                    "Lethal damage must wake and kill the animal instead of freezing its death state");
            // Beef is counted before and after, so only items dropped by this cow's death raise
            // the total.
            helper.m_246336_(farm.items(Items.f_42579_) > beefBefore,
                    "Vanilla death must produce actual beef loot from the retained cow");
            helper.m_177412_();
        }
    }

    private static void assertPopulation(final GameTestHelper helper,
            final EntityType<? extends Animal> type) {
        try (Fixture farm = new Fixture(helper)) {
            // 32 animals are spawned into one cell at one point, the same count the frozen-cow
            // test needs all of to be eligible.
            farm.add(type, 32);
            farm.controller.scan(farm.level);
            assertCounts(helper, farm, type, 32, 20);
            for (final Animal animal : farm.animals) {
                // Dormancy is read once per animal and reused, so both the visibility comparison
                // and the team check use the same answer.
                final boolean sleeping = FlockController.dormant(animal);
                helper.m_246336_(animal.m_20145_() == sleeping,
                        type + " visibility must follow dormancy");
                helper.m_277053_(animal.m_21525_(),
                        type + " must retain its original NoAI flag");
                // Only dormant animals must carry a team with CollisionRule.NEVER; active ones are
                // not checked for a team at all.
                if (sleeping) {
                    helper.m_246336_(animal.m_5647_() != null
                                    && animal.m_5647_().m_7156_()
                                    == Team.CollisionRule.NEVER,
                            type + " dormant animals must avoid active-neighbor pushing and cramming");
                }
            }
            helper.m_177412_();
        }
    }

    /**
     * total counts living animals of this type within the fixture's bounds. sleeping counts only
     * the fixture's own animals that FlockController reports as dormant.
     */
    private static void assertCounts(final GameTestHelper helper, final Fixture farm,
            final EntityType<? extends Animal> type, final int total, final int sleeping) {
        // Counts world entities, not the fixture's list, so an animal of this type that add did
        // not create still raises total.
        helper.m_246336_(farm.level.m_6443_(Animal.class, farm.bounds(),
                        animal -> animal.m_6084_() && animal.m_6095_() == type).size() == total,
                type + " must retain every real entity in world population queries");
        helper.m_246336_(farm.animals.stream().filter(animal -> animal.m_6095_() == type)
                        .filter(FlockController::dormant).count() == sleeping,
                type + " must retain the expected per-species visible population");
    }

    private static void assertProtected(final GameTestHelper helper,
            final EntityType<? extends Animal> type, final Consumer<Animal> protect) {
        try (Fixture farm = new Fixture(helper)) {
            // 33 are spawned so that, once the first is protected, 32 others remain, the same
            // count each population test uses. Exactly 20 of the 33 must still end up dormant.
            farm.add(type, 33);
            final Animal protectedAnimal = farm.animals.get(0);
            // Protection is applied before the scan, so the controller decides eligibility with
            // the protected state already in place.
            protect.accept(protectedAnimal);
            farm.controller.scan(farm.level);
            helper.m_277053_(FlockController.dormant(protectedAnimal) || protectedAnimal.m_20145_(),
                    type + " must keep its production/riding/combat-protected animal active");
            assertCounts(helper, farm, type, 33, 20);
        }
    }

    /// Clears a 3x3 area on a stone floor around the test origin, spawns animals there and
    /// removes them, dropped items and block changes again on close.
    private static final class Fixture implements AutoCloseable {
        /**
         * Each fixture builds its own controller, while dormant and restore are static
         * FlockController calls shared by all fixtures.
         */
        final FlockController controller = new FlockController();
        final ServerLevel level;
        final BlockPos position;
        /**
         * Spawn order is kept, so index 0 is always the first animal add created. Tests may append
         * further animals, such as the mooshroom conversion's replacement.
         */
        final List<Animal> animals = new ArrayList<>();
        /**
         * LinkedHashMap keeps the order blocks were first changed, and close writes them back in
         * that order.
         */
        final Map<BlockPos, BlockState> originalBlocks =
                new LinkedHashMap<>();

        Fixture(final GameTestHelper helper) {
            level = helper.m_177100_();
            position = helper.m_177449_(new BlockPos(3, 3, 3));
            // Each of the 9 columns around position gets one block one below it and three from
            // position upward, so 36 block states are recorded.
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    change(position.m_7918_(dx, -1, dz), Blocks.f_50069_.m_49966_());
                    for (int dy = 0; dy < 3; dy++) {
                        change(position.m_7918_(dx, dy, dz), Blocks.f_50016_.m_49966_());
                    }
                }
            }
        }

        void add(final EntityType<? extends Animal> type, final int count) {
            for (int i = 0; i < count; i++) {
                // The factory may return null, and that case stops the fixture with an
                // IllegalStateException naming the type.
                final Animal animal = type.m_20615_(level);
                if (animal == null) {
                    throw new IllegalStateException("Factory returned null for " + type);
                }
                animal.m_146762_(0);
                // Every animal is placed at the centre of the block at position with zero
                // rotation. The whole group therefore stands in one cell, and the per-cell cap
                // applies to all of them together.
                animal.m_7678_(position.m_123341_() + 0.5D, position.m_123342_(),
                        position.m_123343_() + 0.5D, 0.0F, 0.0F);
                animal.m_6853_(true);
                level.m_7967_(animal);
                animals.add(animal);
            }
        }

        Animal dormant(final EntityType<? extends Animal> type) {
            // The first dormant animal of the type in spawn order is returned. With none dormant,
            // an IllegalStateException is thrown, which ends the test before its assertions run.
            return animals.stream()
                    .filter(animal -> animal.m_6095_() == type && FlockController.dormant(animal))
                    .findFirst()
                    .orElseThrow(() -> new IllegalStateException("No dormant animal for " + type));
        }

        AABB bounds() {
            // The box starts from the single block at position and is passed through m_82400_ with
            // 2.0. World queries for population, items and cleanup all share this one region.
            return new AABB(position).m_82400_(2.0D);
        }

        int realPopulation() {
            return level.m_6443_(Animal.class, bounds(), LivingEntity::m_6084_)
                    .size();
        }

        /**
         * Sums the value m_41613_ returns for each matching ItemEntity's stack in bounds, so the
         * result counts items rather than entities; with no match it is 0.
         */
        int items(final Item item) {
            return level.m_6443_(ItemEntity.class, bounds(),
                    entity -> entity.m_32055_().m_150930_(item)).stream()
                    .mapToInt(entity -> entity.m_32055_().m_41613_()).sum();
        }

        private void change(final BlockPos pos,
                final BlockState state) {
            // putIfAbsent keeps the first state seen, so a position changed twice is still
            // restored to its state from before the fixture.
            originalBlocks.putIfAbsent(pos, level.m_8055_(pos));
            level.m_7731_(pos, state, 3);
        }

        @Override
        public void close() {
            // restore runs on every tracked animal before it is discarded, including replacements
            // that tests appended.
            for (final Animal animal : animals) {
                FlockController.restore(animal);
                animal.m_146870_();
            }
            // Any ItemEntity in bounds is discarded, including drops that did not come from the
            // test's animals.
            level.m_6443_(ItemEntity.class, bounds(), entity -> true).forEach(Entity::m_146870_);
            originalBlocks.forEach((pos, state) -> level.m_7731_(pos, state, 3));
        }
    }

    private FarmGameTests() {
    }
}
