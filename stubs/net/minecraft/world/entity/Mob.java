// Stand-in for the game's Mob. The stand-in runs no AI goals, leads or targeting.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation();

    protected Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_21523_() {
        return false;
    }

    public PathNavigation m_21573_() {
        return navigation;
    }

    public boolean m_21525_() {
        return false;
    }

    public LivingEntity m_5448_() {
        return null;
    }

    /** The game's base interaction; the kinds' own interactions (milking, stew) are not rebuilt. */
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }
}
