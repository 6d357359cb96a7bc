package com.elvovel;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/** Runs the first commit's game tests on the stand-in, each on a fresh server with the mod loaded. */
class GameTestsOnStandInTest {
    /**
     * Those that check vanilla gameplay the stand-in doesn't rebuild (shearing drops, milking,
     * stew, loot, mooshroom conversion), and one that seeds motion on a dormant chicken, which
     * the hazard cache wakes by design (job 9).
     */
    private static final Set<String> REAL_GAME_ONLY = Set.of(
            "shearedDormantSheepWakesAndCanRegrowWool", "dormantCowStillProducesVanillaMilk",
            "brownMooshroomRetainsVariantAndSuspiciousStew", "mooshroomShearingStillTransformsIntoVisibleCow",
            "dormantAnimalStillTakesNormalDamageAndDropsLoot", "actualVanillaTickUsesRegisteredDormantHandler");

    @TestFactory
    Stream<DynamicTest> gameTests() {
        return Stream.of(FlockGameTests.class, FarmGameTests.class, ProjectileGameTests.class)
                .flatMap(holder -> Arrays.stream(holder.getMethods()))
                .filter(method -> method.isAnnotationPresent(GameTest.class) && !REAL_GAME_ONLY.contains(method.getName()))
                .map(method -> DynamicTest.dynamicTest(method.getName(), () -> run(method)));
    }

    private static void run(Method method) throws Exception {
        Host.defaults();
        MinecraftServer server = Host.start();
        try {
            GameTestHelper helper = new GameTestHelper(server.m_129783_(), new BlockPos(0, 0, 0));
            method.invoke(null, helper);
            assertTrue(helper.succeeded(), method.getName() + " did not succeed");
        } finally {
            server.stopServer();
        }
    }
}
