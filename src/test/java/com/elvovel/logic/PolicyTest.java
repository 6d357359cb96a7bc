/*
 * Tests the flock and projectile rules without a server. They check which flock members sleep, how
 * a dormant chicken's egg timer and age advance over ticks, when a projectile is old and far
 * enough to remove, and which arguments each rule rejects.
 */
package com.elvovel.logic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

class PolicyTest {
    /**
     * Builds count eligible members with random ids, either all protected or none.
     */
    private static List<FlockPolicy.Member> members(int count, boolean protectedActive) {
        return IntStream.range(0, count)
                .mapToObj(i -> new FlockPolicy.Member(UUID.randomUUID(), true, protectedActive)).toList();
    }

    @Test
    void defaultFormKeepsTheTwelveLowestIdsOfAThirtyTwoFlockVisible() {
        // 32 members reach the default minimum flock, and the 12 visible ones are the lowest in
        // UUID order; 31 members fall short, so none sleep.
        List<FlockPolicy.Member> flock = members(32, false);
        Set<UUID> dormant = FlockPolicy.dormantIds(flock);
        Set<UUID> expected = flock.stream().map(FlockPolicy.Member::id).sorted().skip(12).collect(Collectors.toSet());
        assertEquals(expected, dormant);
        assertEquals(Set.of(), FlockPolicy.dormantIds(flock.subList(0, 31)));
    }

    @Test
    void protectedMembersTakeVisibleSlotsAndIneligibleOnesDontCount() {
        List<FlockPolicy.Member> flock = new ArrayList<>(members(5, true));
        List<FlockPolicy.Member> optional = members(10, false);
        flock.addAll(optional);
        flock.add(new FlockPolicy.Member(UUID.randomUUID(), false, false));
        // Here 15 is the minimum flock and 8 the visible slots: 15 eligible members meet it, and
        // the 5 protected ones fill 5 of the 8 slots.
        Set<UUID> dormant = FlockPolicy.dormantIds(flock, 15, 8);
        // 5 protected leave 3 slots, so the 7 highest of the 10 optional ids sleep.
        assertEquals(optional.stream().map(FlockPolicy.Member::id).sorted(Comparator.reverseOrder()).limit(7)
                .collect(Collectors.toSet()), dormant);
        // The ineligible member doesn't count toward the threshold.
        assertEquals(Set.of(), FlockPolicy.dormantIds(flock, 16, 8));
        // With no visible slots all 10 optional members sleep, and the 5 protected ones still
        // don't.
        assertEquals(10, FlockPolicy.dormantIds(flock, 15, 0).size());
    }

    @Test
    void dormantIdsChecksItsArguments() {
        UUID id = UUID.randomUUID();
        List<FlockPolicy.Member> twins = List.of(new FlockPolicy.Member(id, true, false),
                new FlockPolicy.Member(id, false, false));
        // A repeated id is refused even when one copy is ineligible, as are a minimum below 1 and
        // a negative visible count.
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.dormantIds(twins, 5, 1));
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.dormantIds(List.of(), 0, 1));
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.dormantIds(List.of(), 1, -1));
        assertThrows(NullPointerException.class, () -> FlockPolicy.dormantIds(null));
        assertThrows(NullPointerException.class, () -> new FlockPolicy.Member(null, true, false));
    }

    @Test
    void eggClockLaysEveryDueEggAndKeepsTheRemainder() {
        // Arguments are timer, elapsed ticks and delay roll. A timer of 100 over 7000 ticks lays
        // at 100, rolls 6000, lays again at 6100 and keeps 6000 − 900 = 5100. A timer of 0 with 1
        // tick lays and keeps 11999 − 1.
        assertEquals(new FlockPolicy.EggClock(2, 5100), FlockPolicy.EggClock.advance(100, 7000, () -> 6000));
        assertEquals(new FlockPolicy.EggClock(0, 0), FlockPolicy.EggClock.advance(0, 0, () -> 6000));
        assertEquals(new FlockPolicy.EggClock(1, 11998), FlockPolicy.EggClock.advance(0, 1, () -> 11999));
        assertEquals(new FlockPolicy.EggClock(0, 49), FlockPolicy.EggClock.advance(50, 1, () -> 6000));
    }

    @Test
    void eggClockChecksItsArguments() {
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.EggClock.advance(-1, 1, () -> 6000));
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.EggClock.advance(1, -1, () -> 6000));
        // The roll must lie from 6000 to 11999.
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.EggClock.advance(1, 1, () -> 5999));
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.EggClock.advance(1, 1, () -> 12000));
        assertThrows(NullPointerException.class, () -> FlockPolicy.EggClock.advance(1, 1, null));
    }

    @Test
    void ageMovesTowardZeroWithoutOvershooting() {
        // Age steps toward zero and stops there from either side, and the int limits give 0
        // without overflow.
        assertEquals(-23999, FlockPolicy.advanceAge(-24000, 1));
        assertEquals(0, FlockPolicy.advanceAge(-5, 10));
        assertEquals(39, FlockPolicy.advanceAge(40, 1));
        assertEquals(0, FlockPolicy.advanceAge(Integer.MAX_VALUE, Integer.MAX_VALUE));
        assertEquals(0, FlockPolicy.advanceAge(Integer.MIN_VALUE + 1, Integer.MAX_VALUE));
        assertThrows(IllegalArgumentException.class, () -> FlockPolicy.advanceAge(5, -1));
    }

    @Test
    void projectilesGoAtTheInclusiveAgeAndDistanceLimits() {
        // 16384 is 128 squared, so both the age limit and the distance limit are inclusive, and a
        // protected projectile stays even at infinite distance.
        assertTrue(ProjectilePolicy.shouldRemove(2400, false, 16384.0, 2400, 128.0));
        assertFalse(ProjectilePolicy.shouldRemove(2399, false, 16384.0, 2400, 128.0));
        assertFalse(ProjectilePolicy.shouldRemove(2400, false, 16383.9, 2400, 128.0));
        assertFalse(ProjectilePolicy.shouldRemove(9999, true, Double.POSITIVE_INFINITY, 2400, 128.0));
    }

    @Test
    void shouldRemoveChecksItsArgumentsEvenForProtectedProjectiles() {
        // A bad minimum distance throws even for a protected projectile; 1e200 squared is beyond
        // the double range and is refused along with infinity.
        for (double distance : new double[] {-1.0, Double.NaN, Double.POSITIVE_INFINITY, 1e200}) {
            assertThrows(IllegalArgumentException.class,
                    () -> ProjectilePolicy.shouldRemove(1, true, 0.0, 2400, distance));
        }
        assertThrows(IllegalArgumentException.class, () -> ProjectilePolicy.shouldRemove(1, true, 0.0, 0, 128.0));
    }
}
