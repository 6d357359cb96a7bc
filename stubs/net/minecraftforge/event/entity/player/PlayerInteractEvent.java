// Stand-in for Forge's PlayerInteractEvent: a player using a hand on an entity.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;

public class PlayerInteractEvent extends LivingEvent {
    private final Entity target;

    public PlayerInteractEvent(Player player, Entity target) {
        super(player);
        this.target = target;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    public Entity getTarget() {
        return target;
    }

    /**
     * Both subclasses here ignore the hand, and EntityInteractSpecific ignores its local position
     * too; Forge keeps them for getHand and getLocalPos.
     */
    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, target);
        }
    }

    public static class EntityInteractSpecific extends PlayerInteractEvent {
        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target, Vec3 localPos) {
            super(player, target);
        }
    }
}
