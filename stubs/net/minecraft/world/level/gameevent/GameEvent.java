// Stand-in for the game's GameEvent.
package net.minecraft.world.level.gameevent;

public record GameEvent(String id) {
    public static final GameEvent f_157810_ = new GameEvent("minecraft:entity_place");
}
