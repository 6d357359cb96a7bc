// Stand-in for the game's Entity: identity, position, box, motion, flags and saved data.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.PlayerTeam;

public abstract class Entity {
    public boolean f_19794_;
    public int f_19797_;
    private final EntityType<?> type;
    private final Level level;
    private final RandomSource random = new RandomSource();
    private UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0, 0, 0);
    private AABB box;
    private Vec3 deltaMovement = new Vec3(0, 0, 0);
    private boolean invisible;
    private boolean onGround;
    private boolean removed;
    private boolean canUpdate = true;
    private Component customName;
    private CompoundTag persistentData;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_7678_(0, 0, 0, 0, 0);
        m_8097_();
    }

    protected abstract void m_8097_();

    public Level m_9236_() {
        return level;
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public UUID m_20148_() {
        return uuid;
    }

    public String m_6302_() {
        return uuid.toString();
    }

    public PlayerTeam m_5647_() {
        return level.m_7654_().m_129896_().m_83500_(m_6302_());
    }

    public BlockPos m_20183_() {
        return new BlockPos(Mth.m_14107_(position.x()), Mth.m_14107_(position.y()), Mth.m_14107_(position.z()));
    }

    public Vec3 m_20182_() {
        return position;
    }

    public double m_20185_() {
        return position.x();
    }

    public double m_20186_() {
        return position.y();
    }

    public double m_20189_() {
        return position.z();
    }

    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146884_(new Vec3(x, y, z));
    }

    public void m_146884_(Vec3 pos) {
        position = pos;
        double half = type.width() / 2.0;
        box = new AABB(pos.x() - half, pos.y(), pos.z() - half, pos.x() + half, pos.y() + type.height(), pos.z() + half);
    }

    public AABB m_20191_() {
        return box;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        m_20256_(new Vec3(x, y, z));
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public boolean m_20096_() {
        return onGround;
    }

    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_6084_() {
        return !removed;
    }

    public boolean m_213877_() {
        return removed;
    }

    public void m_146870_() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(Component name) {
        customName = name;
    }

    /** No stand-in kind mounts another. */
    public boolean m_20159_() {
        return false;
    }

    /**
     * Always false here; the game's is true while any passenger rides it.
     */
    public boolean m_20160_() {
        return false;
    }

    /** The stand-in sets nothing on fire. */
    public boolean m_6060_() {
        return false;
    }

    public boolean canUpdate() {
        return canUpdate;
    }

    public void canUpdate(boolean value) {
        canUpdate = value;
    }

    public double m_20280_(Entity other) {
        double dx = m_20185_() - other.m_20185_();
        double dy = m_20186_() - other.m_20186_();
        double dz = m_20189_() - other.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    public RandomSource m_217043_() {
        return random;
    }

    public CompoundTag getPersistentData() {
        if (persistentData == null) {
            persistentData = new CompoundTag();
        }
        return persistentData;
    }

    /** The level counts tickCount before it calls tick(). */
    public void m_8119_() {
    }

    /**
     * Here the item gets no pickup delay, and only count 0 returns null, where the game's also
     * refuses negative counts and air.
     */
    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41613_() == 0) {
            return null;
        }
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack);
        level.m_7967_(item);
        return item;
    }

    /** No game event listeners (sculk sensors) and no listening clients are in the stand-in. */
    public void m_146850_(GameEvent event) {
    }

    /**
     * Plays nothing; the game's plays the sound unless the entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    /**
     * Stores the UUID, position and motion as raw objects rather than the game's int array and
     * double lists, and omits rotation, fall distance, fire and air.
     */
    public CompoundTag m_20240_(CompoundTag tag) {
        tag.put("UUID", uuid);
        tag.put("Pos", position);
        tag.put("Motion", deltaMovement);
        tag.m_128379_("Invisible", invisible);
        tag.m_128379_("OnGround", onGround);
        if (persistentData != null) {
            tag.m_128365_("ForgeData", persistentData.copy());
        }
        addAdditionalSaveData(tag);
        return tag;
    }

    public void m_20258_(CompoundTag tag) {
        uuid = (UUID) tag.get("UUID");
        m_146884_((Vec3) tag.get("Pos"));
        deltaMovement = (Vec3) tag.get("Motion");
        invisible = tag.m_128471_("Invisible");
        onGround = tag.m_128471_("OnGround");
        persistentData = tag.m_128441_("ForgeData") ? tag.m_128469_("ForgeData").copy() : null;
        readAdditionalSaveData(tag);
    }

    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
