/*
 * Periodically removes old projectiles from every loaded level on the server and keeps counts from
 * the latest scan for other code to read. On each qualifying end-of-tick event, the tick handler
 * runs scan on each level and sums the results into one Snapshot. Each scan counts every live
 * projectile by type, skips protected or young ones, and measures the rest against the nearest
 * player before handing the decision to ProjectilePolicy. Matching projectiles are collected first
 * and discarded afterwards. The static snapshot is shared by all instances and cleared when the
 * server stops.
 */
package com.elvovel;

import com.elvovel.logic.ProjectilePolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Removes stale projectiles and tracks cleanup measurements. */
public final class ProjectileController {

  /** Measurements from the most recent projectile scan. */
  public record Snapshot(
      int lastScanned,
      int lastRemoved,
      long totalRemoved,
      Map<String, Integer> lastScannedByType) {}

  /** Per-world scan result before it is merged into the shared snapshot. */
  record ScanResult(int scanned, int removed, Map<String, Integer> byType) {}

  /**
   * Replaced as a whole after each scan rather than mutated, so a reader never sees counts from
   * two different scans mixed together.
   */
  private static Snapshot snapshot = new Snapshot(0, 0, 0L, Map.of());

  public static Snapshot snapshot() {
    return snapshot;
  }

  /**
   * All three conditions must hold, and both the tick handler and scan check them.
   */
  private static boolean enabled() {
    return FlockConfig.ENABLED.get()
        && ProjectileConfig.ENABLED.get()
        && !FlockController.isPausedForSession();
  }

  @SubscribeEvent
  public void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END || !enabled()) {
      return;
    }
    // A scan runs only when the server's m_129921_ counter is an exact multiple of
    // SCAN_INTERVAL_TICKS; for example, with an interval of 100, only counter values 0, 100, 200
    // and so on reach the scan.
    if (event.getServer().m_129921_()
        % ProjectileConfig.SCAN_INTERVAL_TICKS.get() != 0) {
      return;
    }

    int scanned = 0;
    int removed = 0;
    Map<String, Integer> byType = new HashMap<>();
    for (ServerLevel level : event.getServer().m_129785_()) {
      ScanResult result = scan(level);
      scanned += result.scanned();
      removed += result.removed();
      // Summing per-type counts lets the same type id from several levels add up; 3 arrows in one
      // level and 2 in another give "arrow" = 5.
      result.byType().forEach((type, count) -> byType.merge(type, count, Integer::sum));
    }
    // totalRemoved carries over from the previous snapshot and keeps growing until onServerStopped
    // resets it.
    snapshot = new Snapshot(scanned, removed, snapshot.totalRemoved() + removed, Map.copyOf(byType));
  }

  /** Scans and removes in separate phases so iteration never mutates the entity map. */
  @SuppressWarnings("deprecation")
  ScanResult scan(ServerLevel level) {
    // Checked again here because scan can also be called directly, as the game tests do, without
    // going through the tick handler.
    if (!enabled()) {
      return new ScanResult(0, 0, Map.of());
    }
    int ageLimit = ProjectileConfig.MAX_AGE_TICKS.get();
    double distance = ProjectileConfig.MINIMUM_PLAYER_DISTANCE.get();
    // Entries that m_135820_ maps to null are dropped, and the rest are turned back into strings
    // so they compare equal to the form typeId produces.
    Set<String> excluded =
        ProjectileConfig.PROTECTED_TYPES.get().stream()
            .map(ResourceLocation::m_135820_)
            .filter(Objects::nonNull)
            .map(ResourceLocation::toString)
            .collect(Collectors.toUnmodifiableSet());
    Map<String, Integer> byType = new HashMap<>();
    List<Projectile> candidates = new ArrayList<>();
    int scanned = 0;

    for (Entity entity : level.m_8583_()) {
      if (!(entity instanceof Projectile projectile) || projectile.m_213877_()) {
        continue;
      }
      scanned++;
      // Counted before the protection and age checks, so byType covers every live projectile,
      // including ones that are never candidates.
      byType.merge(typeId(projectile), 1, Integer::sum);
      // Protected and young projectiles leave early, so the player-distance loop runs only for
      // projectiles that could actually be removed.
      if (protectedProjectile(projectile, excluded) || projectile.f_19797_ < ageLimit) {
        continue;
      }

      // With no players in the level this stays positive infinity, which shouldRemove receives as
      // "no player nearby".
      double nearestDistanceSquared = Double.POSITIVE_INFINITY;
      for (ServerPlayer player : level.m_6907_()) {
        nearestDistanceSquared =
            Math.min(nearestDistanceSquared, projectile.m_20280_(player));
      }
      if (shouldRemove(projectile, nearestDistanceSquared, ageLimit, distance, excluded)) {
        candidates.add(projectile);
      }
    }
    // Removal happens only after the loop over m_8583_ has finished.
    for (Projectile projectile : candidates) {
      projectile.m_146870_();
    }
    return new ScanResult(scanned, candidates.size(), Map.copyOf(byType));
  }

  /** Applies lifetime, protection, player-distance, and exclusion policy. */
  static boolean shouldRemove(
      Projectile projectile,
      double nearestPlayerDistanceSquared,
      int maximumAgeTicks,
      double minimumPlayerDistance,
      Set<String> excludedTypes) {
    // protectedProjectile is evaluated again here so direct callers, such as the tests, get the
    // full protection rules without going through scan.
    return ProjectilePolicy.shouldRemove(
        projectile.f_19797_,
        protectedProjectile(projectile, excludedTypes),
        nearestPlayerDistanceSquared,
        maximumAgeTicks,
        minimumPlayerDistance);
  }

  /** Preserves entities with semantic gameplay, cooperative, presentation, or freeze state. */
  @SuppressWarnings("deprecation")
  static boolean protectedProjectile(Projectile projectile, Set<String> excludedTypes) {
    // Any removed, unnamed-state, ridden, frozen (canUpdate false) or non-finite-position
    // projectile counts as protected, so cleanup never touches entities in an unusual or
    // externally controlled state.
    if (projectile.m_213877_()
        || !projectile.m_6084_()
        || projectile.m_8077_()
        || !projectile.canUpdate()
        || projectile.m_20159_()
        || projectile.m_20160_()
        || !Double.isFinite(projectile.m_20185_())
        || !Double.isFinite(projectile.m_20186_())
        || !Double.isFinite(projectile.m_20189_())) {
      return true;
    }
    // Hard preservation overrides administrator registry edits.
    if (projectile instanceof ThrownTrident
        || projectile instanceof FishingHook
        || projectile instanceof ThrownEnderpearl) {
      return true;
    }
    // Recoverable ammunition remains as an item-like resource.
    if (projectile instanceof AbstractArrow arrow
        && arrow.f_36705_ != AbstractArrow.Pickup.DISALLOWED) {
      return true;
    }
    // Checked last, so the configured exclusions can only add protection on top of the checks
    // above and can never remove it.
    return excludedTypes.contains(typeId(projectile));
  }

  private static String typeId(Projectile projectile) {
    return BuiltInRegistries.f_256780_
        .m_7981_(projectile.m_6095_())
        .toString();
  }

  @SubscribeEvent
  public void onServerStopped(ServerStoppedEvent event) {
    snapshot = new Snapshot(0, 0, 0L, Map.of());
  }
}
