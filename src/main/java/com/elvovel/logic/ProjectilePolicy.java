package com.elvovel.logic;

/**
 * Cleanup criteria for projectiles.
 *
 * <p>An unprotected projectile that has reached the maximum age and is at
 * least the minimum distance from the nearest player may be removed. Protected
 * projectiles are never removed.</p>
 */
public final class ProjectilePolicy {
  public static final int DEFAULT_MAX_AGE_TICKS = 2_400;
  public static final double DEFAULT_MINIMUM_PLAYER_DISTANCE = 128.0;

  private ProjectilePolicy() {
  }

  public static boolean shouldRemove(
      int loadedAgeTicks,
      boolean protectedProjectile,
      double nearestPlayerDistanceSquared,
      int maximumAgeTicks,
      double minimumPlayerDistance
  ) {
    // Arguments are validated even for protected projectiles.
    if (maximumAgeTicks <= 0 || !Double.isFinite(minimumPlayerDistance) || minimumPlayerDistance < 0.0) {
      throw new IllegalArgumentException(
          "Cleanup requires a positive age limit and a finite non-negative distance");
    }
    // The caller passes a squared distance, so squared values are compared, which avoids a square
    // root.
    double minimumDistanceSquared = minimumPlayerDistance * minimumPlayerDistance;
    // Squaring a large finite distance can overflow to infinity.
    if (!Double.isFinite(minimumDistanceSquared)) throw new IllegalArgumentException("Cleanup distance is too large");
    // Both limits are inclusive. At 128 blocks the bound is 16384.
    return !protectedProjectile
        && loadedAgeTicks >= maximumAgeTicks
        && nearestPlayerDistanceSquared >= minimumDistanceSquared;
  }
}
