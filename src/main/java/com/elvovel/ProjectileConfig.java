/*
 * Declares the Forge config spec for projectile cleanup: a switch, a minimum age, a player
 * distance, a scan interval and extra protected entity IDs, all built once in the static
 * initializer. The status command in FlockController reports cleanup as enabled only when this
 * ENABLED, FlockConfig.ENABLED and no session pause all hold.
 */
package com.elvovel;

import com.elvovel.logic.ProjectilePolicy;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

public final class ProjectileConfig {
	public static final ForgeConfigSpec SPEC;
	public static final ForgeConfigSpec.BooleanValue ENABLED;
	public static final ForgeConfigSpec.IntValue MAX_AGE_TICKS;
	public static final ForgeConfigSpec.DoubleValue MINIMUM_PLAYER_DISTANCE;
	public static final ForgeConfigSpec.IntValue SCAN_INTERVAL_TICKS;
	public static final ForgeConfigSpec.ConfigValue<List<? extends String>> PROTECTED_TYPES;

	static {
		// Entries appear in the built spec in the order they are defined here, and SPEC is built
		// only after all five.
		ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
		ENABLED = b.comment("Reclaim old projectiles only when every player in their dimension is far away. Does not pause projectile physics.")
				.define("enabled", true);
		// The lower bound of 200 stops an age threshold below ten seconds at 20 TPS.
		MAX_AGE_TICKS = b.comment("Minimum loaded tick age before cleanup. 2400 ticks is two minutes at 20 TPS; unloaded time does not count. Saving and reloading resets vanilla tickCount.")
				.defineInRange("maximumAgeTicks", ProjectilePolicy.DEFAULT_MAX_AGE_TICKS, 200, Integer.MAX_VALUE);
		MINIMUM_PLAYER_DISTANCE = b.comment("Minimum distance in blocks from every player in the projectile's dimension before cleanup. No online players in that dimension counts as distant.")
				.defineInRange("minimumPlayerDistance", ProjectilePolicy.DEFAULT_MINIMUM_PLAYER_DISTANCE, 16.0D, 4096.0D);
		// Accepted values run from 20 to 1200, that is one second to one minute at 20 TPS.
		SCAN_INTERVAL_TICKS = b.comment("Loaded-projectile scan interval. 100 ticks is five seconds at 20 TPS.")
				.defineInRange("scanIntervalTicks", 100, 20, 1200);
		// An empty list is allowed; each entry must be a String for which
		// ResourceLocation.m_135820_ returns non-null, or the value fails validation.
		PROTECTED_TYPES = b.comment("Additional entity registry IDs excluded from cleanup, including custom returning ammunition or long-lived projectiles. Named projectiles, all tridents, fishing hooks, ender pearls, externally frozen entities, and arrows with any pickup permission are always protected.")
				.defineListAllowEmpty("protectedTypes", List.of(
						"minecraft:trident",
						"minecraft:fishing_bobber",
						"minecraft:ender_pearl"
				), value -> value instanceof String id && ResourceLocation.m_135820_(id) != null);
		SPEC = b.build();
	}

	private ProjectileConfig() {
	}
}
