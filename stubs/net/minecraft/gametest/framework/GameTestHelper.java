// Stand-in for the game's GameTestHelper: a test's level, its origin, its checks and its success.
package net.minecraft.gametest.framework;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class GameTestHelper {
    private final ServerLevel level;
    private final BlockPos origin;
    private boolean succeeded;

    public GameTestHelper(ServerLevel level, BlockPos origin) {
        this.level = level;
        this.origin = origin;
    }

    public ServerLevel m_177100_() {
        return level;
    }

    public BlockPos m_177449_(BlockPos relative) {
        // This stub only adds the origin, while the game also applies the test structure's
        // rotation.
        return origin.m_7918_(relative.m_123341_(), relative.m_123342_(), relative.m_123343_());
    }

    public void m_246336_(boolean condition, String message) {
        if (!condition) {
            throw new GameTestAssertException(message);
        }
    }

    public void m_277053_(boolean condition, String message) {
        m_246336_(!condition, message);
    }

    public void m_177412_() {
        succeeded = true;
    }

    public boolean succeeded() {
        return succeeded;
    }

    /** A player that is not added to the level. */
    public Player m_246554_() {
        return EntityType.PLAYER.m_20615_(level);
    }
}
