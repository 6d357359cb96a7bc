// Stand-in for the game's Rabbit: a variant, the killer bunny among them; the stand-in makes none jump.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Rabbit extends Animal {
    public enum Variant {
        BROWN, EVIL
    }

    private Variant variant = Variant.BROWN;

    public Rabbit(EntityType<? extends Rabbit> type, Level level) {
        super(type, level);
    }

    public Variant m_28554_() {
        return variant;
    }

    public void m_28464_(Variant variant) {
        this.variant = variant;
    }

    public float m_29735_(float partialTick) {
        return 0.0F;
    }
}
