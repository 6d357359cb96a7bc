// Stand-in for the game's SoundEvents.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent f_11752_ = new SoundEvent("minecraft:entity.chicken.egg");

    private SoundEvents() {
    }
}
