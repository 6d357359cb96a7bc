/*
 * In-engine game tests for the projectile cleanup rules. Some tests run the full scan against
 * spawned entities. Others call ProjectileController.shouldRemove directly with fixed inputs:
 * infinite player distance, a 2400-tick limit, a distance of 128.0, and usually no exclusions.
 */
package com.elvovel;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/** In-engine projectile lifecycle checks. */
@GameTestHolder("elvovel")
@PrefixGameTestTemplate(false)
public final class ProjectileGameTests {

  @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
  public static void scanReclaimsStaleThrowableAndKeepsFreshPhysics(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    Snowball old = spawnSnowball(helper);
    Snowball fresh = spawnSnowball(helper);
    // The two ages sit one tick apart. Against a 2400-tick limit, the fresh one fails the f_19797_
    // < ageLimit check in scan and is skipped before any distance or policy check.
    old.f_19797_ = 2400;
    fresh.f_19797_ = 2399;
    Vec3 velocity = new Vec3(0.3, 0.2, 0.1);
    fresh.m_20256_(velocity);
    // Velocity and position are captured before the scan so the test can verify afterwards that
    // inspecting a kept projectile changes neither of them.
    Vec3 position = fresh.m_20182_();

    try {
      new ProjectileController().scan(level);
      helper.m_246336_(old.m_213877_(), "An old unprotected projectile with no nearby players must be reclaimed");
      helper.m_277053_(fresh.m_213877_(), "A fresh projectile must remain");
      helper.m_246336_(
          fresh.canUpdate()
              && fresh.m_20184_().equals(velocity)
              && fresh.m_20182_().equals(position),
          "Cleanup must not freeze or modify fresh projectile motion");
      helper.m_177412_();
    } finally {
      old.m_146870_();
      fresh.m_146870_();
    }
  }

  @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
  public static void recoverableArrowsAndNamedProjectilesArePreserved(GameTestHelper helper) {
    ServerLevel level = helper.m_177100_();
    // This arrow is never added to the level. The test therefore exercises shouldRemove alone and
    // never scan's entity iteration.
    Arrow arrow = EntityType.f_20548_.m_20615_(level);
    helper.m_246336_(arrow != null, "Arrow must be constructible");
    arrow.f_19797_ = 2400;

    // The same arrow is cycled through every pickup state. Only DISALLOWED should let age and
    // distance decide the outcome; the other states hit the recoverable-ammunition check in
    // protectedProjectile.
    arrow.f_36705_ = AbstractArrow.Pickup.ALLOWED;
    helper.m_277053_(distantCleanup(arrow), "Recoverable arrows must remain");
    arrow.f_36705_ = AbstractArrow.Pickup.CREATIVE_ONLY;
    helper.m_277053_(distantCleanup(arrow), "Creative-only pickup permission must also be preserved");
    arrow.f_36705_ = AbstractArrow.Pickup.DISALLOWED;
    helper.m_246336_(distantCleanup(arrow), "Old non-recoverable arrows can be reclaimed");
    // The arrow stays DISALLOWED, so giving it a custom name is the only change, and that alone
    // must switch the result back to retained.
    arrow.m_6593_(Component.m_237113_("Keep this projectile"));
    helper.m_277053_(distantCleanup(arrow), "Named projectiles must remain");
    arrow.m_146870_();
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
  public static void tridentsPearlsAndFishingHooksAlwaysRemain(GameTestHelper helper) {
    for (EntityType<? extends Projectile> type :
        List.of(EntityType.f_20487_, EntityType.f_20484_, EntityType.f_20533_)) {
      Projectile projectile = type.m_20615_(helper.m_177100_());
      helper.m_246336_(projectile != null, "Protected projectile must be constructible");
      projectile.f_19797_ = 2400;
      helper.m_277053_(
          distantCleanup(projectile),
          "Hard-protected projectile must remain even with no registry exclusions");
      projectile.m_146870_();
    }
    helper.m_177412_();
  }

  @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
  public static void registryExclusionsNearbyPlayersAndExternalFreezingAreRespected(
      GameTestHelper helper) {
    Snowball projectile = spawnSnowball(helper);
    projectile.f_19797_ = 2400;
    try {
      // The snowball's own type id is excluded. Every other input would lead to removal, so the
      // exclusion is the only thing that keeps it.
      helper.m_277053_(
          ProjectileController.shouldRemove(
              projectile,
              Double.POSITIVE_INFINITY,
              2400,
              128.0,
              Set.of("minecraft:snowball")),
          "An administrator's registry exclusion must prevent cleanup");
      helper.m_277053_(
          ProjectileController.shouldRemove(projectile, 16_129.0, 2400, 128.0, Set.of()),
          "An old projectile near a player must remain");

      // The projectile is frozen through canUpdate(false). The next two assertions check that
      // cleanup keeps it and does not unfreeze it while inspecting it.
      projectile.canUpdate(false);
      helper.m_277053_(distantCleanup(projectile), "Another mod's frozen projectile must remain");
      helper.m_277053_(projectile.canUpdate(), "Inspection must not resume an externally frozen entity");
      helper.m_177412_();
    } finally {
      projectile.m_146870_();
    }
  }

  @GameTest(m_177046_ = "empty", templateNamespace = "elvovel", m_177042_ = 20)
  public static void arbitraryProjectileSubclassParticipatesInCleanup(GameTestHelper helper) {
    // The projectile is built with the snowball entity type, but its class is neither a Snowball
    // nor one of the hard-protected classes. This shows that scan picks it up through the
    // Projectile instanceof check alone.
    CustomProjectile projectile = new CustomProjectile(helper.m_177100_());
    projectile.m_146884_(Vec3.m_82512_(helper.m_177449_(BlockPos.f_121853_)));
    projectile.f_19797_ = 2400;
    helper.m_177100_().m_7967_(projectile);
    try {
      new ProjectileController().scan(helper.m_177100_());
      helper.m_246336_(
          projectile.m_213877_(),
          "Cleanup must cover Projectile subclasses outside vanilla's concrete types");
      helper.m_177412_();
    } finally {
      projectile.m_146870_();
    }
  }

  /**
   * Stands for an old projectile with no players in its level and no configured exclusions, so any
   * retention comes from protectedProjectile.
   */
  private static boolean distantCleanup(Projectile projectile) {
    return ProjectileController.shouldRemove(
        projectile, Double.POSITIVE_INFINITY, 2400, 128.0, Set.of());
  }

  private static Snowball spawnSnowball(GameTestHelper helper) {
    Snowball projectile = EntityType.f_20477_.m_20615_(helper.m_177100_());
    helper.m_246336_(projectile != null, "Snowball must be constructible");
    projectile.m_146884_(Vec3.m_82512_(helper.m_177449_(BlockPos.f_121853_)));
    // The snowball is added to the level so that scan, which walks the level's entities, can find
    // it.
    helper.m_177100_().m_7967_(projectile);
    return projectile;
  }

  private static final class CustomProjectile extends Projectile {
    private CustomProjectile(ServerLevel level) {
      super(EntityType.f_20477_, level);
    }

    @Override
    protected void m_8097_() {}
  }
}
