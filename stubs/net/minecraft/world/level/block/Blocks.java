// Stand-in for the game's Blocks, registered under their ids.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;

public final class Blocks {
    public static final Block f_50016_ = register("air", false, false);
    public static final Block f_50069_ = register("stone", true, false);
    public static final Block f_49990_ = register("water", false, true);
    public static final Block f_50404_ = BuiltInRegistries.BLOCK.register("stone_slab", new SlabBlock());
    public static final Block f_50083_ = register("fire", false, false);
    public static final Block f_50084_ = register("soul_fire", false, false);
    /**
     * The cactus collides here as a full cube and powder snow never does; in the game the cactus
     * box is inset by 1/16 on its sides and top, and powder snow's collision depends on the
     * entity.
     */
    public static final Block f_50128_ = register("cactus", true, false);
    public static final Block f_50685_ = register("sweet_berry_bush", false, false);
    public static final Block f_152499_ = register("powder_snow", false, false);
    public static final Block f_50450_ = register("magma_block", true, false);
    public static final Block f_50683_ = register("campfire", true, false);
    public static final Block f_50684_ = register("soul_campfire", true, false);
    public static final Block f_50070_ = register("wither_rose", false, false);
    public static final Block f_50142_ = register("nether_portal", false, false);
    public static final Block f_50257_ = register("end_portal", false, false);
    public static final Block f_50446_ = register("end_gateway", false, false);

    private Blocks() {
    }

    private static Block register(String id, boolean solid, boolean fluid) {
        return BuiltInRegistries.BLOCK.register(id, new Block(solid, fluid, Map.of()));
    }
}
