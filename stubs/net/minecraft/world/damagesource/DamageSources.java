// Stand-in for the game's DamageSources.
package net.minecraft.world.damagesource;

public final class DamageSources {
    private final DamageSource generic = new DamageSource("generic");

    public DamageSource m_269264_() {
        return generic;
    }
}
