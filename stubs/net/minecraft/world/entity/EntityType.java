// Stand-in for the game's EntityType: a registered kind with its size and factory.
package net.minecraft.world.entity;

import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.MushroomCow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.entity.projectile.Snowball;
import net.minecraft.world.entity.projectile.ThrownEnderpearl;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.level.Level;

public final class EntityType<T extends Entity> {
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    public static final EntityType<Chicken> f_20555_ = register("chicken", Chicken::new, 0.4F, 0.7F);
    public static final EntityType<Cow> f_20557_ = register("cow", Cow::new, 0.9F, 1.4F);
    public static final EntityType<Pig> f_20510_ = register("pig", Pig::new, 0.9F, 0.9F);
    public static final EntityType<Sheep> f_20520_ = register("sheep", Sheep::new, 0.9F, 1.3F);
    public static final EntityType<MushroomCow> f_20504_ = register("mooshroom", MushroomCow::new, 0.9F, 1.4F);
    public static final EntityType<Rabbit> f_20517_ = register("rabbit", Rabbit::new, 0.4F, 0.5F);
    public static final EntityType<Snowball> f_20477_ = register("snowball", Snowball::new, 0.25F, 0.25F);
    public static final EntityType<Arrow> f_20548_ = register("arrow", Arrow::new, 0.5F, 0.5F);
    public static final EntityType<ThrownTrident> f_20487_ = register("trident", ThrownTrident::new, 0.5F, 0.5F);
    public static final EntityType<ThrownEnderpearl> f_20484_ =
            register("ender_pearl", ThrownEnderpearl::new, 0.25F, 0.25F);
    public static final EntityType<FishingHook> f_20533_ = register("fishing_bobber", FishingHook::new, 0.25F, 0.25F);
    public static final EntityType<ItemEntity> ITEM = register("item", ItemEntity::new, 0.25F, 0.25F);
    /**
     * The game's player kind has no factory, so creating one gives null; here it builds a
     * ServerPlayer.
     */
    public static final EntityType<ServerPlayer> PLAYER = register("player", ServerPlayer::new, 0.6F, 1.8F);

    private final EntityFactory<T> factory;
    private final float width;
    private final float height;

    private EntityType(EntityFactory<T> factory, float width, float height) {
        this.factory = factory;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory, float w, float h) {
        return BuiltInRegistries.f_256780_.register(id, new EntityType<>(factory, w, h));
    }

    /** The kind registered under the id. */
    public static Optional<EntityType<?>> m_20632_(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        return Optional.ofNullable(key == null ? null : BuiltInRegistries.f_256780_.get(key));
    }

    /** A new entity of this kind, not yet added to the level. */
    public T m_20615_(Level level) {
        // The game's checks the level's enabled features first and gives null for a disabled kind;
        // this stub always builds.
        return factory.create(this, level);
    }

    public float width() {
        return width;
    }

    public float height() {
        return height;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this));
    }
}
