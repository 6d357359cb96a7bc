// Stand-in for the game's ServerChunkCache: the chunks that a level holds loaded.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final Map<Long, LevelChunk> chunks = new HashMap<>();

    private static long key(int cx, int cz) {
        return ((long) cx << 32) | (cz & 0xFFFFFFFFL);
    }

    /** The loaded chunk, or null. */
    public LevelChunk m_7131_(int cx, int cz) {
        return chunks.get(key(cx, cz));
    }

    public LevelChunk load(int cx, int cz) {
        return chunks.computeIfAbsent(key(cx, cz), k -> new LevelChunk());
    }
}
