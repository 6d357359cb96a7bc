// Stand-in for the game's Scoreboard: teams by name, and each member's one team.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.Map;

public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new HashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) {
        return teams.get(name);
    }

    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) {
            throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        }
        PlayerTeam team = new PlayerTeam(name);
        // The game also runs its team-added hook here; this stub does not.
        teams.put(name, team);
        return team;
    }

    public void m_83475_(PlayerTeam team) {
        teams.remove(team.m_5758_());
        // The game also runs its team-removed hook after this; this stub does not.
        team.m_6809_().forEach(teamsByPlayer::remove);
    }

    public boolean m_6546_(String member, PlayerTeam team) {
        PlayerTeam old = m_83500_(member);
        if (old != null) {
            m_6519_(member, old);
        }
        teamsByPlayer.put(member, team);
        return team.m_6809_().add(member);
    }

    public void m_6519_(String member, PlayerTeam team) {
        if (m_83500_(member) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '"
                    + team.m_5758_() + "'.");
        }
        teamsByPlayer.remove(member);
        team.m_6809_().remove(member);
    }

    public PlayerTeam m_83500_(String member) {
        return teamsByPlayer.get(member);
    }
}
