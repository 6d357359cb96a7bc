// Stand-in for the game's Pig: a pig may wear a saddle.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Pig extends Animal {
    private boolean saddled;

    public Pig(EntityType<? extends Pig> type, Level level) {
        super(type, level);
    }

    public boolean m_6254_() {
        return saddled;
    }

    public void m_5853_(SoundSource source) {
        saddled = true;
    }
}
