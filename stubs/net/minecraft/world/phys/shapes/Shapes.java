// Stand-in for the game's Shapes factory and shape joins.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class Shapes {
    public static final VoxelShape EMPTY = new VoxelShape(List.of());

    private Shapes() {
    }

    public static VoxelShape m_83064_(AABB box) {
        return new VoxelShape(List.of(box));
    }

    public static VoxelShape boxes(AABB... boxes) {
        return new VoxelShape(List.of(boxes));
    }

    /** Whether op of the two shapes holds anywhere. The stand-in's shapes join with AND only. */
    public static boolean m_83157_(VoxelShape a, VoxelShape b, BooleanOp op) {
        if (op != BooleanOp.f_82689_) {
            throw new UnsupportedOperationException("the stand-in joins shapes with AND only");
        }
        return b.boxes.stream().anyMatch(a::intersects);
    }
}
