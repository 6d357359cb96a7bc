// Stand-in for the game's MushroomCow: a cow with a mushroom variant.
package net.minecraft.world.entity.animal;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MushroomCow extends Cow {
    public enum MushroomType {
        RED, BROWN
    }

    private MushroomType variant = MushroomType.RED;

    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) {
        super(type, level);
    }

    public MushroomType m_28554_() {
        return variant;
    }

    public void m_28464_(MushroomType variant) {
        this.variant = variant;
    }

    /** Shearing turns a mooshroom into a cow in the game; the stand-in does not rebuild it. */
    public void m_5851_(SoundSource source) {
        throw new UnsupportedOperationException("the stand-in does not rebuild mooshroom shearing");
    }
}
