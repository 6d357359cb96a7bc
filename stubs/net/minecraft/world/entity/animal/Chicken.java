// Stand-in for the game's Chicken: an adult lays an egg when its timer runs out.
package net.minecraft.world.entity.animal;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

public class Chicken extends Animal {
    public int f_28231_;

    public Chicken(EntityType<? extends Chicken> type, Level level) {
        super(type, level);
        f_28231_ = m_217043_().m_188503_(6000) + 6000;
    }

    /** The stand-in spawns no jockeys. */
    public boolean m_28264_() {
        return false;
    }

    @Override
    protected void aiStep() {
        super.aiStep();
        // The game's chicken also slows a downward fall off the ground to 0.6 of its speed; this
        // stub does not.
        if (m_6084_() && !m_6162_() && !m_28264_() && --f_28231_ <= 0) {
            m_5496_(SoundEvents.f_11752_, 1.0F, (m_217043_().m_188501_() - m_217043_().m_188501_()) * 0.2F + 1.0F);
            m_19983_(new ItemStack(Items.f_42521_));
            m_146850_(GameEvent.f_157810_);
            f_28231_ = m_217043_().m_188503_(6000) + 6000;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.put("EggLayTime", f_28231_);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        f_28231_ = tag.m_128451_("EggLayTime");
    }
}
