// Stand-in for the game's Animal: a breeding mob whose in-love time counts down.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public abstract class Animal extends AgeableMob {
    private int inLove;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    public int m_27591_() {
        return inLove;
    }

    public void m_27601_(int ticks) {
        inLove = ticks;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        // A non-zero age does not clear the in-love time here, as the game's does.
        if (inLove > 0) {
            inLove--;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("InLove", inLove);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        inLove = tag.m_128451_("InLove");
    }
}
