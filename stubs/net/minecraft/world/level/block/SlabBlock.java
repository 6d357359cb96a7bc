// Stand-in for the game's SlabBlock: the lower half, the upper half or the whole block.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final Property<SlabType> f_56353_ = new Property<>("type");

    public SlabBlock() {
        // The game's slab also has a waterlogged property; here only type exists, so a slab never
        // holds water.
        super(true, false, Map.of(f_56353_, SlabType.BOTTOM));
    }

    @Override
    public VoxelShape collisionShape(BlockState state) {
        return switch ((SlabType) state.values().get(f_56353_)) {
            case BOTTOM -> Shapes.m_83064_(new AABB(0, 0, 0, 1, 0.5, 1));
            case TOP -> Shapes.m_83064_(new AABB(0, 0.5, 0, 1, 1, 1));
            case DOUBLE -> super.collisionShape(state);
        };
    }
}
