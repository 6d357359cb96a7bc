package com.elvovel.logic;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntSupplier;

/**
 * Platform-independent policy for deterministic dormancy and elapsed egg
 * production.
 *
 * <p>Member identifiers must be unique; candidates are ordered by UUID, so the
 * same inputs always produce the same dormant members. Egg production over a
 * long elapsed time is integrated by repeatedly sampling delays from the
 * allowed range.</p>
 */
public final class FlockPolicy {
  public static final int DEFAULT_THRESHOLD = 32;
  public static final int DEFAULT_VISIBLE_CAP = 12;
  public static final int MIN_EGG_DELAY = 6000;
  public static final int MAX_EGG_DELAY = 11999;

  private FlockPolicy() {
  }

  /**
   * Minimal input for one animal in a flock.
   */
  public record Member(UUID id, boolean eligible, boolean protectedActive) {
    public Member {
      Objects.requireNonNull(id, "id");
    }
  }

  public static Set<UUID> dormantIds(Collection<Member> members) {
    return dormantIds(members, DEFAULT_THRESHOLD, DEFAULT_VISIBLE_CAP);
  }

  /**
   * Selects unprotected eligible members to keep dormant once the flock reaches
   * the threshold. Protected members use visible slots first; the remaining
   * slots go to unprotected members in UUID order.
   */
  public static Set<UUID> dormantIds(Collection<Member> members, int threshold, int visibleCap) {
    Objects.requireNonNull(members, "members");
    if (threshold < 1) throw new IllegalArgumentException("threshold must be positive");
    if (visibleCap < 0) throw new IllegalArgumentException("visibleCap must not be negative");

    ArrayList<Member> optional = new ArrayList<>();
    HashSet<UUID> seen = new HashSet<>();
    int eligible = 0;
    int protectedCount = 0;
    for (Member member : members) {
      Objects.requireNonNull(member, "member");
      // Duplicates are rejected across all members, ineligible ones included, before the
      // eligibility check can skip them.
      if (!seen.add(member.id())) throw new IllegalArgumentException("duplicate member UUID: " + member.id());
      if (!member.eligible()) continue;
      eligible++;
      if (member.protectedActive()) protectedCount++;
      else optional.add(member);
    }
    // Below the threshold nothing is dormant, however many protected members there are.
    if (eligible < threshold) return Set.of();
    // UUID order makes the choice independent of input iteration order.
    optional.sort(Comparator.comparing(Member::id));

    // If protected members fill or exceed the cap, no unprotected member stays visible. With cap
    // 12 and 5 protected, the first 7 by UUID stay visible.
    int optionalSlots = Math.max(0, visibleCap - protectedCount);
    LinkedHashSet<UUID> dormant = new LinkedHashSet<>();
    for (int i = Math.min(optionalSlots, optional.size()); i < optional.size(); i++) {
      dormant.add(optional.get(i).id());
    }
    return Set.copyOf(dormant);
  }

  /**
   * Result of integrating egg delays and the timer over elapsed time.
   */
  public record EggClock(int eggsLaid, int nextTimer) {
    /**
     * Advances one animal while preserving its remaining timer.
     */
    public static EggClock advance(int timer, int elapsed, IntSupplier nextDelay) {
      if (timer < 0 || elapsed < 0) throw new IllegalArgumentException("timer and elapsed must not be negative");
      Objects.requireNonNull(nextDelay, "nextDelay");
      // Without this, a zero timer would lay an egg with no time passing.
      if (elapsed == 0) return new EggClock(0, timer);

      int eggs = 0;
      int remaining = elapsed;
      int currentTimer = timer;
      // The boundary is inclusive, so a zero timer lays at once. Each sampled delay is at least
      // 6000, so the loop ends. With timer 100, elapsed 7000 and delays of 6000: 2 eggs, next
      // timer 5100.
      while (remaining >= currentTimer) {
        remaining -= currentTimer;
        eggs++;
        int delay = nextDelay.getAsInt();
        if (delay < MIN_EGG_DELAY || delay > MAX_EGG_DELAY) {
          throw new IllegalArgumentException("egg delay must be between 6000 and 11999 ticks");
        }
        currentTimer = delay;
      }
      // This is always between 1 and the last delay or initial timer.
      return new EggClock(eggs, currentTimer - remaining);
    }
  }

  /**
   * Advances an age: negative ages move toward zero while positive ages
   * decrease toward zero.
   */
  public static int advanceAge(int age, int elapsed) {
    if (elapsed < 0) throw new IllegalArgumentException("elapsed must not be negative");
    // Long arithmetic keeps large elapsed values from overflowing before clamping at zero.
    if (age < 0) return (int) Math.min(0L, (long) age + elapsed);
    return (int) Math.max(0L, (long) age - elapsed);
  }
}
