// Stand-in for the game's scoreboard Team.
package net.minecraft.world.scores;

import java.util.Collection;

public abstract class Team {
    /**
     * Unlike the game's enum, these constants carry no serialized name or id.
     */
    public enum CollisionRule {
        ALWAYS, NEVER, PUSH_OTHER_TEAMS, PUSH_OWN_TEAM
    }

    public abstract String m_5758_();

    public abstract CollisionRule m_7156_();

    public abstract Collection<String> m_6809_();
}
