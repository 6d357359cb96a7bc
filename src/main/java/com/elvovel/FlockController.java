/*
 * Hides surplus farm animals on a logical server: each scan interval it buckets eligible animals
 * by species and coarse cell, asks FlockPolicy which ones to make dormant, and marks those with a
 * persistent ElvoVel tag and a dedicated no-collision scoreboard team. A dormant animal's own tick
 * handler then cancels its normal update and only advances its age and, for chickens, its egg
 * timer. Attacks, interactions, losing eligibility, death, joining a level, disabling, the restore
 * command and server stop all undo that state through restore. The wakeUntil deadlines keep a
 * just-woken animal awake for the configured seconds, and the static suspended flag pauses
 * everything until resume or server stop.
 */
package com.elvovel;

import com.elvovel.logic.FlockPolicy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.ServerScoreboard;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public final class FlockController {
	private static final String DATA_KEY = "ElvoVel";
	private static final String TEAM_NAME = "elvovel_dm";
	private static final String TEAM_LABEL = "Chicken Flocks dormant animals";
	/**
	 * Per-animal UUID to the game time before which scans must keep that animal visible; entries
	 * are pruned by onServerTick and removed on death.
	 */
	private final Map<UUID, Long> wakeUntil = new HashMap<>();
	/**
	 * Static so the command lambdas and static helpers share one pause for the whole server
	 * session; onStopped resets it.
	 */
	private static boolean suspended;

	/**
	 * Grouping key for scan; because the species is part of the key, every list built in scan
	 * holds one species only.
	 */
	private record Cell(EntityType<?> species, int x, int y, int z) {
		/**
		 * floorDiv buckets the x and z values into 16-wide cells and y into 8-high cells, rounding
		 * toward negative infinity, so 17 maps to 1 while -1 maps to -1 rather than 0.
		 */
		static Cell of(Animal animal) {
			return new Cell(animal.m_6095_(),
					Math.floorDiv(animal.m_20183_().m_123341_(), 16),
					Math.floorDiv(animal.m_20183_().m_123342_(), 8),
					Math.floorDiv(animal.m_20183_().m_123343_(), 16));
		}
	}

	/* Whether the animal carries this controller's dormant flag. */
	static boolean dormant(Animal animal) {
		// A leftover ElvoVel tag without a true Dormant flag still counts as awake.
		return animal.getPersistentData().m_128441_(DATA_KEY)
				&& animal.getPersistentData().m_128469_(DATA_KEY).m_128471_("Dormant");
	}

	/**
	 * Marks one animal dormant; it does nothing if the animal is already dormant, is not in a
	 * ServerLevel, or the team name is taken by a team ownedTeam rejects.
	 */
	private static void sleep(Animal animal) {
		if (dormant(animal)) {
			return;
		}
		if (!(animal.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		ServerScoreboard board = level.m_7654_().m_129896_();
		PlayerTeam team = board.m_83489_(TEAM_NAME);
		// The team is created lazily on first use with the label and NEVER collision rule that
		// ownedTeam later checks for.
		if (team == null) {
			team = board.m_83492_(TEAM_NAME);
			team.m_83353_(Component.m_237113_(TEAM_LABEL));
			team.m_83344_(Team.CollisionRule.NEVER);
		} else if (!ownedTeam(team)) {
			return;
		}
		board.m_6546_(animal.m_6302_(), team);
		// OriginalInvisible keeps the prior m_20145_ value so restore can write it back, since
		// m_6842_(true) below overwrites it.
		CompoundTag state = new CompoundTag();
		state.m_128379_("Dormant", true);
		state.m_128379_("OriginalInvisible", animal.m_20145_());
		animal.getPersistentData().m_128365_(DATA_KEY, state);
		animal.m_21573_().m_26573_();
		animal.m_20334_(0, 0, 0);
		animal.m_6842_(true);
	}

	/**
	 * Undoes sleep and is safe to call on any animal; without an ElvoVel tag it only notifies
	 * CollisionHazardCache and returns.
	 */
	static void restore(Animal animal) {
		CollisionHazardCache.restored(animal);
		// Tag presence, not the Dormant flag, decides whether to restore, so a leftover tag is
		// still cleared.
		if (!animal.getPersistentData().m_128441_(DATA_KEY)) {
			return;
		}
		CompoundTag state = animal.getPersistentData().m_128469_(DATA_KEY);
		animal.m_6842_(state.m_128471_("OriginalInvisible"));
		animal.getPersistentData().m_128473_(DATA_KEY);
		if (animal.m_9236_() instanceof ServerLevel level) {
			ServerScoreboard board = level.m_7654_().m_129896_();
			PlayerTeam team = board.m_83500_(animal.m_6302_());
			// The animal leaves its team only when that team passes ownedTeam, so a team assigned
			// by others is kept.
			if (ownedTeam(team)) {
				board.m_6519_(animal.m_6302_(), team);
			}
		}
	}

	/**
	 * Recognises the team sleep creates by matching TEAM_NAME, TEAM_LABEL and the NEVER collision
	 * rule together, and returns false for null.
	 */
	private static boolean ownedTeam(Team team) {
		return team instanceof PlayerTeam playerTeam
				&& TEAM_NAME.equals(team.m_5758_())
				&& TEAM_LABEL.equals(playerTeam.m_83364_().getString())
				&& team.m_7156_() == Team.CollisionRule.NEVER;
	}

	/**
	 * Restores the animal and sets its protection deadline; with WAKE_SECONDS at 30 and game time
	 * 1000 the deadline is 1000 + 600 = 1600.
	 */
	private void wake(Animal animal) {
		CollisionHazardCache.recordControllerWake();
		restore(animal);
		wakeUntil.put(animal.m_20148_(), animal.m_9236_().m_46467_() + FlockConfig.WAKE_SECONDS.get() * 20L);
	}

	/**
	 * A missing entry reads as 0, so an animal with no deadline is never protected.
	 */
	private boolean protectedActive(Animal animal) {
		return wakeUntil.getOrDefault(animal.m_20148_(), 0L) > animal.m_9236_().m_46467_();
	}

	/**
	 * The first type is always supported; the five others count only while OTHER_ANIMALS is on.
	 */
	static boolean supported(Animal animal) {
		EntityType<?> type = animal.m_6095_();
		return type == EntityType.f_20555_
				|| FlockConfig.OTHER_ANIMALS.get() && (type == EntityType.f_20557_ || type == EntityType.f_20510_
				|| type == EntityType.f_20520_ || type == EntityType.f_20504_ || type == EntityType.f_20517_);
	}

	/* Session-only hold set by /visualoptimizer restore and cleared by resume or server stop. */
	static boolean isPausedForSession() {
		return suspended;
	}

	/**
	 * Every listed condition must hold for an animal to be grouped; a dormant animal may pass the
	 * m_20145_ check and must sit on the owned team, while an awake one must have no team at all.
	 */
	private boolean eligible(Animal animal) {
		return supported(animal)
				&& animal.m_6084_()
				&& !animal.m_6162_()
				&& !animal.m_8077_()
				&& !(animal instanceof Chicken c && c.m_28264_())
				&& !(animal instanceof Sheep s && s.m_29875_())
				&& !(animal instanceof Pig p && p.m_6254_())
				&& !(animal instanceof Rabbit r && (r.m_28554_() == Rabbit.Variant.EVIL || r.m_5448_() != null || r.m_29735_(0.0F) > 0.0F))
				&& !animal.m_21523_()
				&& !animal.m_20159_()
				&& !animal.m_20160_()
				&& animal.m_27591_() <= 0
				&& animal.f_20916_ <= 0
				&& animal.canUpdate()
				&& animal.m_21220_().isEmpty()
				&& !animal.m_6060_()
				&& (dormant(animal) || !animal.m_20145_())
				&& animal.m_20096_()
				&& !animal.f_19794_
				&& (dormant(animal) ? ownedTeam(animal.m_5647_()) : animal.m_5647_() == null)
				&& !CollisionHazardCache.hazard(animal);
	}

	/**
	 * Returns true when the animal's surroundings disqualify it; callers reach it through
	 * collisionHazardUncached.
	 */
	private static boolean hazard(Animal animal) {
		Level level = animal.m_9236_();
		AABB box = animal.m_20191_();
		if (!level.m_6857_().m_61935_(box)) {
			return true;
		}
		// The range reaches 0.05 below the box so the block underfoot is examined, and trims
		// 1.0E-7 off the maxima so a box ending exactly on 65.0 stops at block 64 instead of
		// including 65.
		for (BlockPos pos : BlockPos.m_121976_(
				Mth.m_14107_(box.f_82288_),
				Mth.m_14107_(box.f_82289_ - 0.05D),
				Mth.m_14107_(box.f_82290_),
				Mth.m_14107_(box.f_82291_ - 1.0E-7D),
				Mth.m_14107_(box.f_82292_ - 1.0E-7D),
				Mth.m_14107_(box.f_82293_ - 1.0E-7D))) {
			if (!level.m_46805_(pos)) {
				return true;
			}
			BlockState state = level.m_8055_(pos);
			// Any block state matching the fluid test or one of the listed blocks marks a hazard.
			if (!state.m_60819_().m_76178_()
					|| state.m_60713_(Blocks.f_50083_) || state.m_60713_(Blocks.f_50084_)
					|| state.m_60713_(Blocks.f_50128_) || state.m_60713_(Blocks.f_50685_)
					|| state.m_60713_(Blocks.f_152499_) || state.m_60713_(Blocks.f_50450_)
					|| state.m_60713_(Blocks.f_50683_) || state.m_60713_(Blocks.f_50684_)
					|| state.m_60713_(Blocks.f_50070_) || state.m_60713_(Blocks.f_50142_)
					|| state.m_60713_(Blocks.f_50257_) || state.m_60713_(Blocks.f_50446_)) {
				return true;
			}
		}
		// Also a hazard when the check is true for the box moved 0.05 down, or false for the box
		// grown by 0.01.
		return level.m_45756_(animal, box.m_82386_(0.0D, -0.05D, 0.0D))
				|| !level.m_45756_(animal, box.m_82406_(0.01D));
	}

	@SubscribeEvent
	public void onServerTick(TickEvent.ServerTickEvent event) {
		// Reporting happens on every phase and every tick, before the interval filters below.
		CollisionHazardCache.report(event);
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		MinecraftServer server = event.getServer();
		// Runs only on ticks whose count is a multiple of SCAN_INTERVAL; with 20, ticks 0, 20, 40
		// and so on scan.
		if (server.m_129921_() % FlockConfig.SCAN_INTERVAL.get() != 0) {
			return;
		}
		// While disabled or paused, every interval sweeps all levels again, so animals that become
		// dormant-tagged later are still restored.
		if (!FlockConfig.ENABLED.get() || suspended) {
			restoreAll(server);
			return;
		}
		for (ServerLevel level : server.m_129785_()) {
			scan(level);
		}
		// Deadlines are compared with the game time of one level from m_129783_, and an entry ends
		// once that time reaches it.
		wakeUntil.entrySet().removeIf(entry -> server.m_129783_().m_46467_() >= entry.getValue());
	}

	/**
	 * Regroups the level from scratch each scan, so cell membership never carries over between
	 * scans.
	 */
	void scan(ServerLevel level) {
		Map<Cell, List<Animal>> cells = new HashMap<>();
		for (Entity entity : level.m_8583_()) {
			if (!(entity instanceof Animal animal)) {
				continue;
			}
			// Animals failing eligibility are restored here, so a dormant animal that stops
			// qualifying wakes within one interval.
			if (!eligible(animal)) {
				restore(animal);
				continue;
			}
			cells.computeIfAbsent(Cell.of(animal), ignored -> new ArrayList<>()).add(animal);
		}
		for (List<Animal> cell : cells.values()) {
			List<FlockPolicy.Member> members = cell.stream()
					.map(animal -> new FlockPolicy.Member(animal.m_20148_(), true, protectedActive(animal)))
					.toList();
			// Any member can stand for the cell, since all share one species, and the list is
			// never empty.
			int visibleTarget = cell.get(0).m_6095_() == EntityType.f_20555_
					? FlockConfig.VISIBLE_PER_CELL.get()
					: FlockConfig.OTHER_VISIBLE_PER_CELL.get();
			// Every animal in the cell is then set to match this result: members in the set sleep,
			// all others are restored.
			Set<UUID> dormant = FlockPolicy.dormantIds(members, FlockConfig.MINIMUM_FLOCK.get(), visibleTarget);
			for (Animal animal : cell) {
				if (dormant.contains(animal.m_20148_())) {
					sleep(animal);
				} else {
					restore(animal);
				}
			}
		}
	}

	/**
	 * LOWEST priority with receiveCanceled lets this handler see the tick after every other
	 * handler, including ones that already cancelled it.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
	public void onLivingTick(LivingEvent.LivingTickEvent event) {
		if (!(event.getEntity() instanceof Animal animal)) {
			return;
		}
		if (animal.m_9236_().f_46443_ || !dormant(animal)) {
			return;
		}
		// Restores immediately instead of waiting for the next scan to sweep.
		if (!FlockConfig.ENABLED.get() || suspended) {
			restore(animal);
			return;
		}
		// Waking here also renews the protection deadline, so a protected animal keeps extending
		// its own deadline while it stays dormant.
		if (!eligible(animal) || protectedActive(animal)) {
			wake(animal);
			return;
		}
		// When another handler already cancelled the tick, age and eggs are not advanced a second
		// time.
		if (event.isCanceled()) {
			return;
		}
		animal.m_146762_(FlockPolicy.advanceAge(animal.m_146764_(), 1));
		if (animal instanceof Chicken chicken) {
			advanceEgg(chicken);
		}
		/* Skip the dormant animal's normal update after advancing its age and egg timer by hand. */
		event.setCanceled(true);
	}

	private static void advanceEgg(Chicken chicken) {
		// A timer of 0 or below is due on this tick, as 1 is.
		FlockPolicy.EggClock clock = FlockPolicy.EggClock.advance(Math.max(1, chicken.f_28231_), 1, () -> {
			chicken.m_5496_(SoundEvents.f_11752_, 1.0F,
					(chicken.m_217043_().m_188501_() - chicken.m_217043_().m_188501_()) * 0.2F + 1.0F);
			// The callback runs for each egg laid and returns the next timer, from 6000 to 11999.
			return chicken.m_217043_().m_188503_(6000) + 6000;
		});
		chicken.f_28231_ = clock.nextTimer();
		// Eggs laid in one advance are spawned as a single stack of that count, followed by one
		// game event.
		if (clock.eggsLaid() > 0) {
			chicken.m_19983_(new ItemStack(Items.f_42521_, clock.eggsLaid()));
			chicken.m_146850_(GameEvent.f_157810_);
		}
	}

	/**
	 * Every animal entering a server level starts awake, so a tag left in saved data never
	 * persists; scans can put it back to sleep.
	 */
	@SubscribeEvent
	public void onJoin(EntityJoinLevelEvent event) {
		if (!event.getLevel().f_46443_ && event.getEntity() instanceof Animal animal) {
			restore(animal);
		}
	}

	/**
	 * HIGHEST priority wakes the animal before other handlers react to the attack.
	 */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onAttack(LivingAttackEvent event) {
		if (!event.getEntity().m_9236_().f_46443_ && event.getEntity() instanceof Animal animal && supported(animal)) {
			wake(animal);
		}
	}

	@SubscribeEvent
	public void onDeath(LivingDeathEvent event) {
		if (event.getEntity() instanceof Animal animal && !animal.m_9236_().f_46443_) {
			restore(animal);
			wakeUntil.remove(animal.m_20148_());
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onInteract(PlayerInteractEvent.EntityInteract event) {
		if (!event.getLevel().f_46443_ && event.getTarget() instanceof Animal animal && supported(animal)) {
			wake(animal);
		}
	}

	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
		if (!event.getLevel().f_46443_ && event.getTarget() instanceof Animal animal && supported(animal)) {
			wake(animal);
		}
	}

	/**
	 * Returns how many dormant animals were restored, which the restore command reports.
	 */
	private static int restoreAll(MinecraftServer server) {
		int count = 0;
		for (ServerLevel level : server.m_129785_()) {
			for (Entity entity : level.m_8583_()) {
				if (entity instanceof Animal animal && dormant(animal)) {
					restore(animal);
					count++;
				}
			}
		}
		return count;
	}

	@SubscribeEvent
	public void onCommands(RegisterCommandsEvent event) {
		var dispatcher = event.getDispatcher();
		// Both subcommands act on every loaded level and need the m_6761_(2) check to pass.
		var root = dispatcher.register(Commands.m_82127_("visualoptimizer")
				.requires(source -> source.m_6761_(2))
				.then(Commands.m_82127_("status").executes(context -> {
					int total = 0;
					int asleep = 0;
					for (ServerLevel level : context.getSource().m_81377_().m_129785_()) {
						for (Entity entity : level.m_8583_()) {
							if (entity instanceof Animal animal && supported(animal)) {
								total++;
								asleep += dormant(animal) ? 1 : 0;
							}
						}
					}
					ProjectileController.Snapshot projectiles = ProjectileController.snapshot();
					String message = "Visual Optimizer: " + total + " loaded supported animals, "
							+ asleep + " dormant, " + (total - asleep) + " active. Optimization "
							+ (FlockConfig.ENABLED.get() && !suspended ? "enabled" : "disabled")
							+ ". Projectiles: " + projectiles.lastScanned() + " in the last scan, "
							+ projectiles.totalRemoved() + " stale projectiles cleared this session. Cleanup "
							+ (FlockConfig.ENABLED.get() && ProjectileConfig.ENABLED.get() && !suspended
							? "enabled" : "disabled") + ".";
					context.getSource().m_288197_(() -> Component.m_237113_(message), false);
					// The command result is the dormant count.
					return asleep;
				}))
				.then(Commands.m_82127_("restore").executes(context -> {
					// The flag is set before the sweep so scans and tick handlers restore rather
					// than re-sleep animals afterwards.
					suspended = true;
					int restored = restoreAll(context.getSource().m_81377_());
					context.getSource().m_288197_(() -> Component.m_237113_(
							"Restored " + restored + " loaded animals. Optimization and projectile cleanup paused until /visualoptimizer resume or restart. Disable enabled in the config before uninstalling to restore unloaded chunks too."), true);
					return restored;
				}))
				.then(Commands.m_82127_("resume").executes(context -> {
					// Clearing the pause only lets the next scan make animals dormant again;
					// nothing is slept right away.
					suspended = false;
					context.getSource().m_288197_(() -> Component.m_237113_("Visual Optimizer resumed."), true);
					return 1;
				})));
		// elvovel is an alias that redirects to the same command tree under the same permission
		// check.
		dispatcher.register(Commands.m_82127_("elvovel").requires(source -> source.m_6761_(2)).redirect(root));
	}

	@SubscribeEvent
	public void onStopping(ServerStoppingEvent event) {
		/* Restore dormant animals so no dormant state is left in saved data. */
		restoreAll(event.getServer());
	}

	/**
	 * Resets session state so a later server in the same process starts with no deadlines, cache
	 * or pause.
	 */
	@SubscribeEvent
	public void onStopped(ServerStoppedEvent event) {
		CollisionHazardCache.clearAll();
		wakeUntil.clear();
		suspended = false;
	}

	/**
	 * Package-level entry to the private hazard check, bypassing any cached result.
	 */
	static boolean collisionHazardUncached(Animal animal) {
		return hazard(animal);
	}
}
