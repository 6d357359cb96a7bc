// Stand-in for the game's AgeableMob: an age that a tick moves one step toward 0.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends Mob {
    private int age;

    protected AgeableMob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public int m_146764_() {
        return age;
    }

    public void m_146762_(int age) {
        this.age = age;
    }

    @Override
    public boolean m_6162_() {
        return age < 0;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        age -= Integer.signum(age);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        // Only Age is written; the game's AgeableMob also writes ForcedAge.
        tag.put("Age", age);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        age = tag.m_128451_("Age");
    }
}
