// Stand-in for the game's EntitySelector predicates.
package net.minecraft.world.entity;

import java.util.function.Predicate;

import net.minecraft.world.scores.Team;

public final class EntitySelector {
    private EntitySelector() {
    }

    /** The entities that the entity may push: none across a team whose collision rule is NEVER. */
    public static Predicate<Entity> m_20421_(Entity entity) {
        return other -> other != entity && rule(entity) != Team.CollisionRule.NEVER
                && rule(other) != Team.CollisionRule.NEVER;
    }

    private static Team.CollisionRule rule(Entity entity) {
        Team team = entity.m_5647_();
        return team == null ? Team.CollisionRule.ALWAYS : team.m_7156_();
    }
}
