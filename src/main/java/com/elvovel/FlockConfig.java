/*
 * Builds the ForgeConfigSpec for the flock optimizer in a static initializer that assigns each
 * setting handle in turn and builds SPEC last. Defaults for the two visible caps and the minimum
 * flock size come from FlockPolicy. Scan interval and wake time use defaults of 100 ticks and 30
 * seconds.
 */
package com.elvovel;

import com.elvovel.logic.FlockPolicy;

import net.minecraftforge.common.ForgeConfigSpec;

/// Server settings for the flock optimizer.
public final class FlockConfig {
    /**
     * Assigned only after all seven values are defined, so SPEC contains every one of them.
     */
    public static final ForgeConfigSpec SPEC;
    public static final ForgeConfigSpec.BooleanValue ENABLED;
    public static final ForgeConfigSpec.IntValue VISIBLE_PER_CELL;
    public static final ForgeConfigSpec.IntValue MINIMUM_FLOCK;
    public static final ForgeConfigSpec.IntValue SCAN_INTERVAL;
    public static final ForgeConfigSpec.IntValue WAKE_SECONDS;
    public static final ForgeConfigSpec.BooleanValue OTHER_ANIMALS;
    public static final ForgeConfigSpec.IntValue OTHER_VISIBLE_PER_CELL;

    static {
        final ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        ENABLED = builder
                .comment("Disable to restore dormant animals and pause projectile cleanup. "
                        + "Restore before removing the mod.")
                .define("enabled", true);
        // The range 1 to 128 means the chicken cap can never be set to zero.
        VISIBLE_PER_CELL = builder
                .comment("Visible adult chickens per 16x16 horizontal, 8-block-high cell. "
                        + "Protected chickens always remain active.")
                .defineInRange("visibleChickensPerCell", FlockPolicy.DEFAULT_VISIBLE_CAP, 1, 128);
        OTHER_ANIMALS = builder
                .comment("Also optimize ordinary cows, pigs, unsheared sheep, mooshrooms "
                        + "and rabbits. Production-dependent special animals remain active.")
                .define("optimizeOtherFarmAnimals", true);
        // Shares the default and the 1 to 128 range with the chicken cap, but applies separately
        // to each species.
        OTHER_VISIBLE_PER_CELL = builder
                .comment("Visible eligible adults per species per cell for the other "
                        + "supported farm animals. Species have separate caps.")
                .defineInRange("visibleAnimalsPerSpeciesPerCell", FlockPolicy.DEFAULT_VISIBLE_CAP, 1, 128);
        // The lower bound of 2 stops a single animal from forming a flock, and the upper bound is
        // 4096.
        MINIMUM_FLOCK = builder
                .comment("Eligible adult population before a local cell is optimized.")
                .defineInRange("minimumFlockSize", FlockPolicy.DEFAULT_THRESHOLD, 2, 4096);
        // Worked range: 20 ticks is one second and 1200 ticks is one minute at 20 TPS.
        SCAN_INTERVAL = builder
                .comment("Ticks between loaded-animal scans. 100 ticks is five seconds at 20 TPS.")
                .defineInRange("scanIntervalTicks", 100, 20, 1200);
        // Stored in seconds from 5 to 300, unlike the scan interval, which is stored in ticks.
        WAKE_SECONDS = builder
                .comment("Time to keep attacked or interacted-with animals active.")
                .defineInRange("wakeSeconds", 30, 5, 300);
        SPEC = builder.build();
    }

    private FlockConfig() {
    }
}
