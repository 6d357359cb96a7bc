// Stand-in for the game's PathNavigation; the stand-in runs no pathfinding, so there is no path to stop.
package net.minecraft.world.entity.ai.navigation;

public class PathNavigation {
    public void m_26573_() {
    }
}
