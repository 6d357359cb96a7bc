// Stand-in for the game's ServerPlayer: a player in a server level, with no connection.
package net.minecraft.server.level;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ServerPlayer extends Player {
    public ServerPlayer(EntityType<? extends ServerPlayer> type, Level level) {
        super(type, level);
    }
}
