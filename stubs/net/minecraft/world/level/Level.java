// Stand-in for the game's Level: blocks in loaded chunks, the entities in it, its clock and border.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public abstract class Level {
    /**
     * Fixed at false, so the level always acts server side.
     */
    public final boolean f_46443_ = false;
    protected final MinecraftServer server;
    protected final ServerChunkCache chunkSource = new ServerChunkCache();
    protected final List<Entity> entities = new ArrayList<>();
    protected long gameTime;
    private final WorldBorder border = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();

    protected Level(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_46467_() {
        return gameTime;
    }

    public WorldBorder m_6857_() {
        return border;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }

    private LevelChunk chunk(BlockPos pos) {
        return chunkSource.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    public boolean m_46805_(BlockPos pos) {
        return chunk(pos) != null;
    }

    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = chunk(pos);
        // An unloaded chunk gives a fixed block's default state here; the game's Level loads the
        // chunk.
        return chunk == null ? Blocks.f_50016_.m_49966_() : chunk.m_8055_(pos);
    }

    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /**
     * The flags are ignored, so no neighbour or client updates follow.
     */
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunk(pos);
        if (chunk == null) {
            return false;
        }
        chunk.setBlockState(pos, state);
        return true;
    }

    /** The collision shapes of the blocks that overlap the box, placed at their positions. */
    public Iterable<VoxelShape> m_186434_(Entity entity, AABB box) {
        List<VoxelShape> shapes = new ArrayList<>();
        for (BlockPos pos : BlockPos.m_121976_(Mth.m_14107_(box.f_82288_), Mth.m_14107_(box.f_82289_),
                Mth.m_14107_(box.f_82290_), Mth.m_14107_(box.f_82291_), Mth.m_14107_(box.f_82292_),
                Mth.m_14107_(box.f_82293_))) {
            VoxelShape shape = m_8055_(pos).collisionShape().move(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (shape.intersects(box)) {
                shapes.add(shape);
            }
        }
        return shapes;
    }

    /** Shapes of collidable entities (boats, shulkers) in the box; the stand-in has no such kind. */
    public List<VoxelShape> m_183134_(Entity entity, AABB box) {
        return List.of();
    }

    public boolean m_45756_(Entity entity, AABB box) {
        // The world border is not checked here, unlike the game's.
        return !m_186434_(entity, box).iterator().hasNext() && m_183134_(entity, box).isEmpty();
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        return entities.stream().filter(type::isInstance).map(type::cast)
                .filter(e -> e.m_20191_().intersects(box) && filter.test(e)).toList();
    }

    /** Adds the entity unless a handler of its join event cancels it. */
    public boolean m_7967_(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this, false))) {
            return false;
        }
        // Unlike the game's, an entity whose UUID is already present is still added.
        entities.add(entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }
}
