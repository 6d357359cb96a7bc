// Stand-in for the game's Block: its states, collision shape and fluid.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block {
    private static final VoxelShape CUBE = Shapes.m_83064_(new AABB(0, 0, 0, 1, 1, 1));
    private final boolean solid;
    private final boolean fluid;
    /** One shared instance per set of property values. */
    private final Map<Map<Object, Object>, BlockState> states = new HashMap<>();
    private final BlockState defaultState;

    public Block(boolean solid, boolean fluid, Map<Object, Object> defaultValues) {
        this.solid = solid;
        this.fluid = fluid;
        this.defaultState = state(defaultValues);
    }

    public BlockState m_49966_() {
        return defaultState;
    }

    public BlockState state(Map<Object, Object> values) {
        return states.computeIfAbsent(Map.copyOf(values), copy -> new BlockState(this, copy));
    }

    /** The shape within the unit block at the origin. */
    public VoxelShape collisionShape(BlockState state) {
        return solid ? CUBE : Shapes.EMPTY;
    }

    public FluidState fluidState(BlockState state) {
        return fluid ? FluidState.SOURCE : FluidState.EMPTY;
    }
}
