// Stand-in for the game's FluidState: empty, or a fluid source.
package net.minecraft.world.level.material;

public record FluidState(boolean m_76178_) {
    public static final FluidState EMPTY = new FluidState(true);
    public static final FluidState SOURCE = new FluidState(false);
}
