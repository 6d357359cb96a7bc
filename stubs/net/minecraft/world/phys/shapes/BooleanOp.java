// Stand-in for the game's BooleanOp.
package net.minecraft.world.phys.shapes;

public interface BooleanOp {
    BooleanOp f_82689_ = (a, b) -> a && b;

    boolean apply(boolean a, boolean b);
}
