// Stand-in for the game's MinecraftServer: one overworld, a scoreboard, commands and the server tick.
package net.minecraft.server;

import java.util.List;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class MinecraftServer {
    /** Chunks -2..1 on both axes are loaded: blocks -32..31. */
    public static final int LOADED_CHUNK_RADIUS = 2;
    private final ServerScoreboard scoreboard = new ServerScoreboard();
    private final ServerLevel overworld = new ServerLevel(this);
    private final Commands commands;
    private int tickCount;

    /** Loads the chunks around 0,0 with a stone floor at y = -1, then registers the commands. */
    public MinecraftServer() {
        // Only these sixteen chunks are ever loaded here, unlike the game, which loads chunks
        // around players.
        for (int cx = -LOADED_CHUNK_RADIUS; cx < LOADED_CHUNK_RADIUS; cx++) {
            for (int cz = -LOADED_CHUNK_RADIUS; cz < LOADED_CHUNK_RADIUS; cz++) {
                overworld.m_7726_().load(cx, cz);
                for (int x = cx * 16; x < cx * 16 + 16; x++) {
                    for (int z = cz * 16; z < cz * 16 + 16; z++) {
                        overworld.m_7731_(new BlockPos(x, -1, z), Blocks.f_50069_.m_49966_(), 3);
                    }
                }
            }
        }
        commands = new Commands();
    }

    public ServerScoreboard m_129896_() {
        return scoreboard;
    }

    public int m_129921_() {
        return tickCount;
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.of(overworld);
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public Commands getCommands() {
        return commands;
    }

    public void tickServer() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        tickCount++;
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void stopServer() {
        // Unlike the game, this stub saves nothing between these two events.
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
    }
}
