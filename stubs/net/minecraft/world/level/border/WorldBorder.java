// Stand-in for the game's WorldBorder, of the game's default size around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class WorldBorder {
    private static final double HALF = 29_999_984.0;
    private static final double FAR = Double.MAX_VALUE / 4;

    public boolean m_61935_(AABB box) {
        return box.f_82291_ > -HALF && box.f_82288_ < HALF && box.f_82293_ > -HALF && box.f_82290_ < HALF;
    }

    /** Whether the box lies inside the border and within twice its own size of it. */
    public boolean m_187566_(Entity entity, AABB box) {
        double size = Math.max(Math.max(box.f_82291_ - box.f_82288_, box.f_82293_ - box.f_82290_), 1.0);
        double distance = Math.min(Math.min(HALF - box.f_82291_, box.f_82288_ + HALF),
                Math.min(HALF - box.f_82293_, box.f_82290_ + HALF));
        return distance >= 0 && distance < size * 2;
    }

    /** The space outside the border. */
    public VoxelShape m_61946_() {
        return Shapes.boxes(new AABB(-FAR, -FAR, -FAR, -HALF, FAR, FAR), new AABB(HALF, -FAR, -FAR, FAR, FAR, FAR),
                new AABB(-FAR, -FAR, -FAR, FAR, FAR, -HALF), new AABB(-FAR, -FAR, HALF, FAR, FAR, FAR));
    }
}
