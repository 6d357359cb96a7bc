// Stand-in for the game's Sheep: its wool colour and whether it is sheared; no wool drops.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.Level;

public class Sheep extends Animal {
    private boolean sheared;
    private DyeColor color = DyeColor.WHITE;

    public Sheep(EntityType<? extends Sheep> type, Level level) {
        super(type, level);
    }

    public boolean m_29875_() {
        return sheared;
    }

    public void m_29878_(boolean sheared) {
        this.sheared = sheared;
    }

    public DyeColor m_29874_() {
        return color;
    }

    public void m_29855_(DyeColor color) {
        this.color = color;
    }

    public void m_5851_(SoundSource source) {
        sheared = true;
    }

    /** Eating grass regrows the wool. */
    public void m_8035_() {
        sheared = false;
    }

    public boolean m_6220_() {
        return m_6084_() && !sheared && !m_6162_();
    }
}
