// Stand-in for the game's VoxelShape: a shape made of boxes.
package net.minecraft.world.phys.shapes;

import java.util.List;

import net.minecraft.world.phys.AABB;

public final class VoxelShape {
    final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    /**
     * A flat box still counts as a shape here; the game's Shapes turns a flat box into the empty
     * shape.
     */
    public boolean m_83281_() {
        return boxes.isEmpty();
    }

    public VoxelShape move(double dx, double dy, double dz) {
        return new VoxelShape(boxes.stream().map(box -> box.m_82386_(dx, dy, dz)).toList());
    }

    public boolean intersects(AABB box) {
        return boxes.stream().anyMatch(box::intersects);
    }
}
