// Stand-in for the game's BlockState: a block with its property values, one shared instance each.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.VoxelShape;

public record BlockState(Block block, Map<Object, Object> values) {
    public boolean m_60713_(Block other) {
        return block == other;
    }

    public FluidState m_60819_() {
        return block.fluidState(this);
    }

    /**
     * Unlike the game, a value outside the property's allowed values is not rejected here; the
     * game throws IllegalArgumentException for it.
     */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + block);
        }
        Map<Object, Object> changed = new HashMap<>(values);
        changed.put(property, value);
        return block.state(changed);
    }

    public VoxelShape collisionShape() {
        return block.collisionShape(this);
    }

    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
