/*
 * Decides whether a dormant chicken faces a collision hazard, reusing earlier safe results when
 * nothing relevant has changed and otherwise delegating to
 * FlockController.collisionHazardUncached. hazard first sends non-chickens, non-dormant chickens,
 * non-server levels and oversized boxes to the uncached check. For other chickens it keeps one
 * Entry in a weak-keyed map holding the exact bounds, a config snapshot, weak chunk references and
 * the block states of the box plus a one-block shell. Block collisions are re-queried when that
 * snapshot differs or the last full check is CHECK_INTERVAL ticks old, while entity overlaps keep
 * their own timestamps per support and body query. Every unsafe outcome goes through wake, which
 * drops the entry, so after a call returns true no entry remains for that chicken; report logs and
 * resets the static counters every 200 ticks.
 */
package com.elvovel;

import com.mojang.logging.LogUtils;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.event.TickEvent;

final class CollisionHazardCache {
    // Caches collision checks for dormant chickens; a safe result is trusted for
    // at most CHECK_INTERVAL ticks unless terrain, chunks, bounds or config change.
    static final int CHECK_INTERVAL = 5;
    /**
     * Cap on tracked chickens; when an insert finds the map at this size, one existing entry is
     * evicted first.
     */
    private static final int MAX_ENTRIES = 8192;
    /**
     * Largest block count (box plus shell) that is cached; for example a span of 1 by 2 by 1
     * blocks gives 3 × 4 × 3 = 36 states, while anything over 512 takes the uncached path.
     */
    private static final int MAX_BLOCKS = 512;
    /**
     * Weak keys let entries disappear once a chicken is no longer referenced elsewhere; every
     * bypass and every wake also removes the chicken's key explicitly.
     */
    private static final Map<Animal, Entry> SAFE = new WeakHashMap<>();
    /**
     * The counters feed Diagnostics, but entityQueries is also compared before and after the
     * collision queries to tell whether an entity lookup ran.
     */
    private static long hits;
    private static long scans;
    private static long bypasses;
    private static long changes;
    private static long unsafeResults;
    private static long terrainReads;
    private static long refreshCold;
    private static long refreshWorld;
    private static long refreshBounds;
    private static long refreshConfig;
    private static long refreshChunks;
    private static long refreshTerrain;
    private static long refreshClock;
    private static long refreshExpiry;
    private static long changedWorld;
    private static long changedBounds;
    private static long changedConfig;
    private static long changedChunks;
    private static long changedTerrain;
    private static long wakeMotion;
    private static long wakeBorder;
    private static long wakeMissingChunk;
    private static long wakeTerrain;
    private static long wakeCollision;
    private static long bypassOtherAnimal;
    private static long bypassActiveChicken;
    private static long bypassNonServer;
    private static long bypassOversized;
    private static long controllerWakes;
    private static long restoreCalls;
    private static long restoreRemovals;
    private static long forgetCalls;
    private static long forgetRemovals;
    private static long evictions;
    private static long refreshEntityExpiry;
    private static long blockChecks;
    private static long blockQueries;
    private static long entityQueries;
    private static long entityCacheHits;
    private static long bodyEntityQueries;
    private static long supportEntityQueries;

    private CollisionHazardCache() {}

    /**
     * Returns true when the chicken must be treated as hazarded. Checks run roughly cheapest first
     * (type, dormancy, motion vector, level type, border, size, chunks, terrain, then block and
     * entity queries), so each early return skips the costlier work after it.
     */
    static boolean hazard(Animal animal) {
        if (!(animal instanceof Chicken)) {
            SAFE.remove(animal);
            bypasses++;
            bypassOtherAnimal++;
            return FlockController.collisionHazardUncached(animal);
        }
        if (!FlockController.dormant(animal)) {
            SAFE.remove(animal);
            bypasses++;
            bypassActiveChicken++;
            return FlockController.collisionHazardUncached(animal);
        }
        // A nonzero m_82556_ of the m_20184_ vector wakes at once, before the cache is consulted.
        if (animal.m_20184_().m_82556_() != 0D) { wakeMotion++; return wake(animal); }

        Level level = animal.m_9236_();
        AABB box = animal.m_20191_();
        // Outside a server level the uncached collision check is used.
        if (!(level instanceof ServerLevel serverLevel)) {
            SAFE.remove(animal);
            bypasses++;
            bypassNonServer++;
            return FlockController.collisionHazardUncached(animal);
        }
        // A box failing the border's m_61935_ test wakes before any chunk or terrain is read.
        if (!level.m_6857_().m_61935_(box)) { wakeBorder++; return wake(animal); }

        int minX = Mth.m_14107_(box.f_82288_);
        int maxX = Mth.m_14107_(box.f_82291_ - 1.0E-7D);
        int minY = Mth.m_14107_(box.f_82289_ - 0.05D);
        int maxY = Mth.m_14107_(box.f_82292_ - 1.0E-7D);
        int minZ = Mth.m_14107_(box.f_82290_);
        int maxZ = Mth.m_14107_(box.f_82293_ - 1.0E-7D);
        // Each axis counts its block span plus one shell block per side, hence max − min + 3; the
        // casts to long come before the subtraction so large spans cannot overflow int. Example:
        // minX = maxX = 10 gives 3 blocks on X.
        long volume = ((long) maxX - minX + 3L) * ((long) maxY - minY + 3L) * ((long) maxZ - minZ + 3L);
        // A product above MAX_BLOCKS or below 1 skips caching, so the states array stays bounded
        // and non-empty.
        if (volume < 1 || volume > MAX_BLOCKS) {
            SAFE.remove(animal);
            bypasses++;
            bypassOversized++;
            return FlockController.collisionHazardUncached(animal);
        }

        Entry cached = SAFE.get(animal);
        boolean created = cached == null;
        // cached.level.get() returns null once the old level has been collected, which also counts
        // as a level change.
        boolean levelChanged = !created && cached.level.get() != level;
        boolean boundsChanged = !created && !cached.bounds.equals(box);
        if (levelChanged) changedWorld++;
        if (boundsChanged) changedBounds++;
        // An entry is reused only for the same level and exactly equal
        // bounds. Any box movement builds a new entry, and its null states and chunks force a full
        // check.
        boolean reused = !created && !levelChanged && !boundsChanged;
        Entry entry = reused
                ? cached
                : new Entry(level, box, minX, maxX, minY, maxY, minZ, maxZ, (int) volume);
        if (!reused) {
            if (cached != null) changes++;
            // Evicts whichever key the WeakHashMap iterator yields first; that map keeps no
            // insertion or access order, so the victim is arbitrary rather than the oldest.
            if (SAFE.size() >= MAX_ENTRIES) {
                SAFE.remove(SAFE.keySet().iterator().next());
                evictions++;
            }
            SAFE.put(animal, entry);
        }
        // Config is compared only for reused entries; new or replaced entries capture it at once,
        // and a changed config both forces a full check and clears entity results.
        boolean configChanged = reused && !entry.sameConfig();
        if (configChanged) changedConfig++;
        boolean clean = reused && !configChanged;
        // Any entry that is not clean re-snapshots the seven config values so the next call
        // compares against the current settings.
        if (!clean) entry.captureConfig();

        boolean chunksChanged = false;
        boolean terrainChanged = false;
        int chunkIndex = 0;
        // Chunks are visited cz-outer, cx-inner, the same row-major layout the slot formula in the
        // terrain loop relies on.
        for (int cz = entry.firstChunkZ; cz <= entry.lastChunkZ; cz++) {
            for (int cx = entry.firstChunkX; cx <= entry.lastChunkX; cx++) {
                LevelChunk chunk = serverLevel.m_7726_().m_7131_(cx, cz);
                // A null chunk means the area cannot be inspected, so the chicken wakes instead of
                // relying on stored states.
                if (chunk == null) { wakeMissingChunk++; return wake(animal); }
                WeakReference<LevelChunk> chunkRef = entry.chunks[chunkIndex];
                // Compared by identity: a chunk that was reloaded is a different object at the
                // same coordinates, which makes the entry unclean and later clears its entity
                // results.
                if (chunkRef == null || chunkRef.get() != chunk) {
                    clean = false;
                    if (reused && !chunksChanged) {
                        changedChunks++;
                        chunksChanged = true;
                    }
                    entry.chunks[chunkIndex] = new WeakReference<>(chunk);
                }
                chunkIndex++;
            }
        }

        int index = 0;
        // Walks the box plus its shell in z, y, x order, so index lines up with the states array
        // filled in that same order, whose length equals volume.
        for (int z = minZ - 1; z <= maxZ + 1; z++) {
            for (int y = minY - 1; y <= maxY + 1; y++) {
                for (int x = minX - 1; x <= maxX + 1; x++) {
                    // The arithmetic shift gives the chunk coordinate and floors negatives (x = -1
                    // is chunk -1, x = 16 is chunk 1). Example: firstChunkX = -1, chunkColumns =
                    // 2, x = 3 in the first chunk row gives slot 0 × 2 + 0 − (−1) = 1.
                    int slot = ((z >> 4) - entry.firstChunkZ) * entry.chunkColumns + (x >> 4) - entry.firstChunkX;
                    LevelChunk chunk = entry.chunks[slot].get();
                    if (chunk == null) { wakeMissingChunk++; return wake(animal); }
                    BlockState state = chunk.m_8055_(entry.position.m_122178_(x, y, z));
                    terrainReads++;
                    // Only changed states reach the dangerous test: a new entry starts with
                    // all-null states and tests every inner block, while a reused entry tests only
                    // blocks that differ from the last call.
                    if (entry.states[index] != state) {
                        clean = false;
                        entry.states[index] = state;
                        if (reused && !terrainChanged) {
                            changedTerrain++;
                            terrainChanged = true;
                        }
                        // Including the one-block shell makes gates, scaffolding, and similar
                        // future-entry shapes take the exact collision path without needing
                        // to guess which property or block-entity change may alter a shape.
                        if (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ
                                && dangerous(state)) {
                            wakeTerrain++;
                            // Returning mid-scan leaves states and chunks partly updated, which is
                            // harmless because wake discards the entry.
                            return wake(animal);
                        }
                    }
                    index++;
                }
            }
        }

        long now = level.m_46467_();
        // A now earlier than any stored timestamp means the level clock went backwards; that drops
        // entity results, and fresh then fails, forcing a full check.
        boolean clockExpired = now < entry.checkedAt
                || entry.support.entityKnown && now < entry.support.entityCheckedAt
                || entry.body.entityKnown && now < entry.body.entityCheckedAt;
        // Example: checkedAt = 100 is fresh at now = 104 and stale at 105, so an unchanged safe
        // entry re-queries blocks every CHECK_INTERVAL ticks. A new entry starts with safe false,
        // so its first call always does a full check.
        boolean fullCheck = !clean || !entry.safe || !fresh(now, entry.checkedAt);
        // Replaced entries were counted at insertion and brand-new ones are not counted, so this
        // adds only reused entries that turned unclean.
        if (reused && !clean) changes++;
        // A terrain change alone keeps entity results; it forces block re-queries, and collision
        // drops an entity result only when that query's block collision vanished.
        if (configChanged || chunksChanged || clockExpired) {
            entry.support.entityKnown = false;
            entry.body.entityKnown = false;
        }

        // Exactly one refresh reason is counted per full check, taken in the priority order of the
        // chain.
        if (fullCheck) {
            scans++;
            blockChecks++;
            if (created) refreshCold++;
            else if (levelChanged) refreshWorld++;
            else if (boundsChanged) refreshBounds++;
            else if (configChanged) refreshConfig++;
            else if (chunksChanged) refreshChunks++;
            else if (terrainChanged) refreshTerrain++;
            else if (clockExpired) refreshClock++;
            else refreshExpiry++;
        }

        // Snapshot used to detect whether either query had to rerun its entity lookup.
        long beforeEntityQueries = entityQueries;
        // Safe only while something supports the chicken and nothing overlaps its body.
        boolean collision = !collision(serverLevel, animal, entry.support, now, fullCheck, false)
                || collision(serverLevel, animal, entry.body, now, fullCheck, true);
        // An entity-only refresh counts as a scan as well, so fullChecks in Diagnostics includes
        // these alongside real block checks.
        if (!fullCheck && entityQueries != beforeEntityQueries) {
            scans++;
            if (clockExpired) refreshClock++;
            else refreshEntityExpiry++;
        }
        if (collision) { wakeCollision++; return wake(animal); }
        // A hit means neither blocks nor entities were queried again.
        if (!fullCheck && entityQueries == beforeEntityQueries) hits++;
        entry.safe = true;
        // Only full checks advance checkedAt; entity results carry their own timestamps, so block
        // and entity data expire independently.
        if (fullCheck) entry.checkedAt = now;
        return false;
    }

    /**
     * True when then lies within the last CHECK_INTERVAL ticks: now = then + 4 passes, then + 5
     * fails, and a then later than now fails.
     */
    private static boolean fresh(long now, long then) {
        return now >= then && now - then < CHECK_INTERVAL;
    }

    /**
     * Tests one query box in three stages (blocks, entities, world border) and stops at the first
     * that collides. Block results are recomputed only on a full check and otherwise reused from
     * the query; entity results are reused while fresh. body only selects which counter an entity
     * lookup increments.
     */
    private static boolean collision(ServerLevel level, Animal animal, Query query, long now,
            boolean fullCheck, boolean body) {
        // A block collision that disappears also invalidates the cached entity result.
        if (fullCheck) {
            boolean priorBlock = query.blockCollides;
            blockQueries++;
            query.blockCollides = false;
            // The first shape from m_186434_ that fails m_83281_ marks a block collision, and the
            // remaining shapes are not examined.
            for (VoxelShape shape : level.m_186434_(animal, query.bounds)) {
                if (!shape.m_83281_()) { query.blockCollides = true; break; }
            }
            if (priorBlock && !query.blockCollides) query.entityKnown = false;
        }
        if (query.blockCollides) return true;
        // An entity lookup reruns when the result is unknown or CHECK_INTERVAL ticks old,
        // regardless of the block timestamp.
        if (query.entityKnown && fresh(now, query.entityCheckedAt)) {
            entityCacheHits++;
        } else {
            entityQueries++;
            if (body) bodyEntityQueries++;
            else supportEntityQueries++;
            query.entityCollides = !level.m_183134_(animal, query.bounds).isEmpty();
            query.entityKnown = true;
            query.entityCheckedAt = now;
        }
        if (query.entityCollides) return true;
        WorldBorder border = level.m_6857_();
        return border.m_187566_(animal, query.bounds)
                && Shapes.m_83157_(border.m_61946_(),
                        Shapes.m_83064_(query.bounds), BooleanOp.f_82689_);
    }

    /**
     * Single exit for unsafe results: counts it, removes the entry so the next call starts cold,
     * and returns true.
     */
    private static boolean wake(Animal animal) {
        unsafeResults++;
        SAFE.remove(animal);
        return true;
    }

    /**
     * Inner-box blocks that trigger an immediate wake: a state whose m_60819_ result fails
     * m_76178_, or any of twelve listed blocks. Shell blocks never reach this test; a change there
     * only makes the entry unclean.
     */
    private static boolean dangerous(BlockState state) {
        return !state.m_60819_().m_76178_()
                || state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
                || state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50685_)
                || state.m_60713_(Blocks.f_152499_) || state.m_60713_(Blocks.f_50450_)
                || state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)
                || state.m_60713_(Blocks.f_50070_) || state.m_60713_(Blocks.f_50142_)
                || state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50446_);
    }

    /**
     * Both hooks drop the chicken's entry; the removal counter rises only if an entry existed.
     */
    static void forget(Animal animal) { forgetCalls++; if (SAFE.remove(animal) != null) forgetRemovals++; }
    static void restored(Animal animal) { restoreCalls++; if (SAFE.remove(animal) != null) restoreRemovals++; }
    /**
     * Only counts an event reported by the caller; the cache itself is untouched.
     */
    static void recordControllerWake() { controllerWakes++; }
    /**
     * Empties the cache and zeroes every counter.
     */
    static void clearAll() { SAFE.clear(); resetCounters(); }
    /**
     * Snapshot of all counters plus the current entry count; fullChecks, invalidations and unsafe
     * are filled from scans, changes and unsafeResults.
     */
    record Diagnostics(long hits, long fullChecks, long bypasses, long invalidations, long unsafe,
            long terrainReads, int entries, long refreshCold, long refreshWorld, long refreshBounds,
            long refreshConfig, long refreshChunks, long refreshTerrain, long refreshClock,
            long refreshExpiry, long changedWorld, long changedBounds, long changedConfig,
            long changedChunks, long changedTerrain, long wakeMotion, long wakeBorder,
            long wakeMissingChunk, long wakeTerrain, long wakeCollision, long bypassOtherAnimal,
            long bypassActiveChicken, long bypassNonServer, long bypassOversized,
            long controllerWakes, long restoreCalls, long restoreRemovals, long forgetCalls,
            long forgetRemovals, long evictions, long refreshEntityExpiry, long blockChecks,
            long blockQueries, long entityQueries, long entityCacheHits,
            long bodyEntityQueries, long supportEntityQueries) {}
    static Diagnostics peekDiagnostics() {
        return new Diagnostics(hits, scans, bypasses, changes, unsafeResults, terrainReads,
                SAFE.size(), refreshCold, refreshWorld, refreshBounds, refreshConfig,
                refreshChunks, refreshTerrain, refreshClock, refreshExpiry, changedWorld,
                changedBounds, changedConfig, changedChunks, changedTerrain, wakeMotion,
                wakeBorder, wakeMissingChunk, wakeTerrain, wakeCollision, bypassOtherAnimal,
                bypassActiveChicken, bypassNonServer, bypassOversized, controllerWakes,
                restoreCalls, restoreRemovals, forgetCalls, forgetRemovals, evictions,
                refreshEntityExpiry, blockChecks, blockQueries, entityQueries, entityCacheHits,
                bodyEntityQueries, supportEntityQueries);
    }
    /**
     * Reading then resetting means each snapshot covers only the calls since the previous take or
     * clearAll.
     */
    static Diagnostics takeDiagnostics() {
        Diagnostics diagnostics = peekDiagnostics();
        resetCounters();
        return diagnostics;
    }
    private static void resetCounters() {
        hits = scans = bypasses = changes = unsafeResults = terrainReads = 0L;
        refreshCold = refreshWorld = refreshBounds = refreshConfig = refreshChunks = 0L;
        refreshTerrain = refreshClock = refreshExpiry = 0L;
        changedWorld = changedBounds = changedConfig = changedChunks = changedTerrain = 0L;
        wakeMotion = wakeBorder = wakeMissingChunk = wakeTerrain = wakeCollision = 0L;
        bypassOtherAnimal = bypassActiveChicken = bypassNonServer = bypassOversized = 0L;
        controllerWakes = restoreCalls = restoreRemovals = forgetCalls = forgetRemovals = 0L;
        evictions = refreshEntityExpiry = 0L;
        blockChecks = blockQueries = entityQueries = entityCacheHits = 0L;
        bodyEntityQueries = supportEntityQueries = 0L;
    }

    /**
     * Acts at the END phase when the server's m_129921_ value is a multiple of 200, so each log
     * line covers one 200-tick window; the three TTL fields all report CHECK_INTERVAL.
     */
    static void report(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || event.getServer().m_129921_() % 200 != 0) return;
        Diagnostics d = takeDiagnostics();
        LogUtils.getLogger()
                .info("[Perf][VisualCache] version=1.1.5 serverTick={} windowTicks=200 hits={} fullChecks={} bypasses={} "
                        + "invalidations={} unsafe={} terrainReads={} entries={} ttlTicks={} blockTtlTicks={} entityTtlTicks={} "
                        + "refreshCold={} refreshWorld={} refreshBounds={} refreshConfig={} refreshChunks={} "
                        + "refreshTerrain={} refreshClock={} refreshExpiry={} changedWorld={} changedBounds={} "
                        + "changedConfig={} changedChunks={} changedTerrain={} "
                        + "wakeMotion={} wakeBorder={} wakeMissingChunk={} wakeTerrain={} wakeCollision={} "
                        + "bypassOtherAnimal={} bypassActiveChicken={} bypassNonServer={} bypassOversized={} "
                        + "controllerWakes={} restoreCalls={} restoreRemovals={} forgetCalls={} forgetRemovals={} "
                        + "evictions={} refreshEntityExpiry={} blockChecks={} blockQueries={} entityQueries={} "
                        + "entityCacheHits={} bodyEntityQueries={} supportEntityQueries={}",
                        event.getServer().m_129921_(), d.hits(), d.fullChecks(), d.bypasses(),
                        d.invalidations(), d.unsafe(), d.terrainReads(), d.entries(),
                        CHECK_INTERVAL, CHECK_INTERVAL, CHECK_INTERVAL,
                        d.refreshCold(), d.refreshWorld(),
                        d.refreshBounds(), d.refreshConfig(), d.refreshChunks(), d.refreshTerrain(),
                        d.refreshClock(), d.refreshExpiry(), d.changedWorld(),
                        d.changedBounds(), d.changedConfig(), d.changedChunks(), d.changedTerrain(),
                        d.wakeMotion(), d.wakeBorder(), d.wakeMissingChunk(), d.wakeTerrain(),
                        d.wakeCollision(), d.bypassOtherAnimal(), d.bypassActiveChicken(),
                        d.bypassNonServer(), d.bypassOversized(), d.controllerWakes(),
                        d.restoreCalls(), d.restoreRemovals(), d.forgetCalls(), d.forgetRemovals(),
                        d.evictions(), d.refreshEntityExpiry(), d.blockChecks(), d.blockQueries(),
                        d.entityQueries(), d.entityCacheHits(), d.bodyEntityQueries(),
                        d.supportEntityQueries());
    }

    /**
     * Cached result for one collision box; bounds is fixed, while collision rewrites the flags and
     * timestamp.
     */
    private static final class Query {
        final AABB bounds;
        /**
         * blockCollides holds the last full-check result; entityCollides and entityCheckedAt mean
         * something only while entityKnown is true.
         */
        boolean blockCollides;
        boolean entityKnown;
        boolean entityCollides;
        long entityCheckedAt;

        Query(AABB bounds) { this.bounds = bounds; }
    }

    /**
     * Cached state for one chicken at one exact box. states holds one slot per block of the box
     * plus shell, and chunks one slot per chunk that region touches, both in the orders hazard
     * walks.
     */
    private static final class Entry {
        final WeakReference<Level> level;
        final AABB bounds;
        final Query support;
        final Query body;
        final BlockState[] states;
        final WeakReference<LevelChunk>[] chunks;
        final BlockPos.MutableBlockPos position = new BlockPos.MutableBlockPos();
        final int firstChunkX;
        final int lastChunkX;
        final int firstChunkZ;
        final int lastChunkZ;
        final int chunkColumns;
        /**
         * Config snapshot, valid only after captureConfig; sameConfig compares it against the live
         * FlockConfig values.
         */
        boolean enabled;
        boolean otherAnimals;
        boolean safe;
        int visible;
        int otherVisible;
        int minimum;
        int interval;
        int wakeSeconds;
        long checkedAt;

        Entry(Level level, AABB bounds, int minX, int maxX, int minY, int maxY,
                int minZ, int maxZ, int volume) {
            this.level = new WeakReference<>(level);
            this.bounds = bounds;
            this.states = new BlockState[volume];
            // The support box is the body moved 0.05 down, inside the terrain span widened by the
            // same 0.05. The body box shrinks 0.01 each way and stays inside the one-block shell.
            this.support = new Query(bounds.m_82386_(0.0, -0.05, 0.0));
            this.body = new Query(bounds.m_82406_(0.01));
            // The chunk range covers shell blocks minX − 1 through maxX + 1. Example: minX = maxX
            // = 15 spans blocks 14 to 16, chunks 0 to 1, so chunkColumns = 2.
            this.firstChunkX = (minX - 1) >> 4;
            this.lastChunkX = (maxX + 1) >> 4;
            this.firstChunkZ = (minZ - 1) >> 4;
            this.lastChunkZ = (maxZ + 1) >> 4;
            this.chunkColumns = lastChunkX - firstChunkX + 1;
            // Slots stay null until hazard's chunk loop fills them, and a null slot counts as a
            // chunk change.
            this.chunks = new WeakReference[chunkColumns * (lastChunkZ - firstChunkZ + 1)];
        }

        /**
         * All seven values must match; any difference counts as a config change for a reused
         * entry.
         */
        boolean sameConfig() {
            return enabled == FlockConfig.ENABLED.get()
                    && otherAnimals == FlockConfig.OTHER_ANIMALS.get()
                    && visible == FlockConfig.VISIBLE_PER_CELL.get()
                    && otherVisible == FlockConfig.OTHER_VISIBLE_PER_CELL.get()
                    && minimum == FlockConfig.MINIMUM_FLOCK.get()
                    && interval == FlockConfig.SCAN_INTERVAL.get()
                    && wakeSeconds == FlockConfig.WAKE_SECONDS.get();
        }

        void captureConfig() {
            enabled = FlockConfig.ENABLED.get();
            otherAnimals = FlockConfig.OTHER_ANIMALS.get();
            visible = FlockConfig.VISIBLE_PER_CELL.get();
            otherVisible = FlockConfig.OTHER_VISIBLE_PER_CELL.get();
            minimum = FlockConfig.MINIMUM_FLOCK.get();
            interval = FlockConfig.SCAN_INTERVAL.get();
            wakeSeconds = FlockConfig.WAKE_SECONDS.get();
        }
    }
}
