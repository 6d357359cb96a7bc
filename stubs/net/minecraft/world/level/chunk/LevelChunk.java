// Stand-in for the game's LevelChunk: the block states of one 16x16 column, air where unset.
package net.minecraft.world.level.chunk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunk {
    private final Map<BlockPos, BlockState> states = new HashMap<>();

    public BlockState m_8055_(BlockPos pos) {
        return states.getOrDefault(pos, Blocks.f_50016_.m_49966_());
    }

    public void setBlockState(BlockPos pos, BlockState state) {
        states.put(new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()), state);
    }
}
