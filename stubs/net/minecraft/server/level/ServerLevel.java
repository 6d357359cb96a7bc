// Stand-in for the game's ServerLevel: a level of the server that ticks its entities.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel(MinecraftServer server) {
        super(server);
    }

    public Iterable<Entity> m_8583_() {
        return List.copyOf(entities);
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public List<ServerPlayer> m_6907_() {
        return entities.stream().filter(ServerPlayer.class::isInstance).map(ServerPlayer.class::cast).toList();
    }

    /** Advances the clock and ticks every entity that isn't removed or frozen by another mod. */
    public void tick() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.m_213877_() && entity.canUpdate()) {
                entity.f_19797_++;
                entity.m_8119_();
            }
        }
    }
}
