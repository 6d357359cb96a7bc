// Stand-in for the game's PlayerTeam: a named team with a label, a collision rule and members.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

public class PlayerTeam extends Team {
    private final String name;
    private final Set<String> players = new LinkedHashSet<>();
    private Component displayName;
    private CollisionRule collisionRule = CollisionRule.ALWAYS;

    public PlayerTeam(String name) {
        this.name = name;
        this.displayName = Component.m_237113_(name);
    }

    @Override
    public String m_5758_() {
        return name;
    }

    public Component m_83364_() {
        return displayName;
    }

    /**
     * Unlike the game, a null name is accepted, and neither setter here tells a scoreboard of the
     * change.
     */
    public void m_83353_(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public CollisionRule m_7156_() {
        return collisionRule;
    }

    public void m_83344_(CollisionRule rule) {
        collisionRule = rule;
    }

    @Override
    public Collection<String> m_6809_() {
        return players;
    }
}
