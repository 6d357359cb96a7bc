// Stand-in for the game's LivingEntity: health, damage, held item and the living tick.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.List;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;

public abstract class LivingEntity extends Entity {
    public int f_20916_;
    private float health = 10.0F;
    private ItemStack mainHand;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_8097_() {
    }

    public boolean m_6162_() {
        return false;
    }

    /** The stand-in applies no effects. */
    public Collection<?> m_21220_() {
        return List.of();
    }

    @Override
    public boolean m_6084_() {
        return super.m_6084_() && health > 0;
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) {
            mainHand = stack;
        }
    }

    public ItemStack m_21205_() {
        return mainHand;
    }

    /** Posts the attack event; unless it is cancelled, deals the damage, and lethal damage kills. */
    public boolean m_6469_(DamageSource source, float amount) {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        health -= amount;
        f_20916_ = 10;
        if (health <= 0) {
            MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source));
            m_146870_();
        }
        return true;
    }

    /** Posts the living tick event, and stops there when a handler cancels it. */
    @Override
    public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) {
            return;
        }
        Vec3 motion = m_20184_();
        if (motion.m_82556_() != 0 && m_9236_().m_45756_(this, m_20191_().m_82386_(motion.x(), motion.y(), motion.z()))) {
            m_146884_(new Vec3(m_20185_() + motion.x(), m_20186_() + motion.y(), m_20189_() + motion.z()));
        }
        // Ground friction halves the motion, and the game drops components below 0.003.
        m_20334_(slow(motion.x()), slow(motion.y()), slow(motion.z()));
        m_6853_(!m_9236_().m_45756_(this, m_20191_().m_82386_(0, -0.05, 0)));
        aiStep();
    }

    private static double slow(double speed) {
        return Math.abs(speed / 2) < 0.003 ? 0 : speed / 2;
    }

    protected void aiStep() {
        if (f_20916_ > 0) {
            f_20916_--;
        }
    }
}
