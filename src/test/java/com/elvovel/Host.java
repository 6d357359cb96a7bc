/*
 * Loads the mod once per JVM in its static initializer, before any server exists. Tests then use
 * it to start servers, rewrite or reset config files and reload every registered config, tick a
 * server a set number of times, spawn entities and count dormant animals.
 */
package com.elvovel;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

/** Loads the mod once, as the stand-in server's start does, and drives stand-in servers for the tests. */
final class Host {
    /**
     * Temporary directory the mod's configs load from; config() writes files here and defaults()
     * deletes them.
     */
    static final Path CONFIG;

    static {
        // Any first call such as start() runs this block, so the mod is loaded before the first
        // server is built. An IOException here leaves the class unusable.
        try {
            CONFIG = Files.createTempDirectory("elvovel-config");
            Main.loadMods(CONFIG);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Host() {
    }

    /** A new server, started after the mod has loaded. */
    static MinecraftServer start() {
        return new MinecraftServer();
    }

    /** Writes the config file and has the host load every config again, as on a file change. */
    static void config(String file, String toml) {
        try {
            Files.writeString(CONFIG.resolve(file), toml);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Replaces the whole file, then reloads every registered config from CONFIG, not only the
        // one written.
        ModLoadingContext.get().getConfigs().forEach(config -> config.load(CONFIG));
    }

    static void defaults() {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            try {
                // Deleting the file before loading makes each config start again with no saved
                // values.
                Files.deleteIfExists(CONFIG.resolve(config.getFileName()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            config.load(CONFIG);
        }
    }

    static void ticks(MinecraftServer server, int count) {
        for (int i = 0; i < count; i++) {
            server.tickServer();
        }
    }

    static <T extends Entity> T add(MinecraftServer server, T entity, double x, double y, double z) {
        entity.m_7678_(x, y, z, 0, 0);
        server.m_129783_().m_7967_(entity);
        return entity;
    }

    /**
     * All entities go to the same x and z at y 0, so they share one flock cell.
     */
    static <T extends Entity> List<T> add(MinecraftServer server, EntityType<T> type, int count, double x, double z) {
        List<T> added = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            added.add(add(server, type.m_20615_(server.m_129783_()), x, 0, z));
        }
        return added;
    }

    /**
     * Counts by the mod's dormant record through FlockController.dormant, not by m_20145_.
     */
    static long dormant(Collection<? extends Animal> animals) {
        return animals.stream().filter(FlockController::dormant).count();
    }

    static long dormant(ServerLevel level) {
        List<Animal> animals = new ArrayList<>();
        // Collects every Animal from the level's m_8583_ before counting.
        level.m_8583_().forEach(entity -> {
            if (entity instanceof Animal animal) {
                animals.add(animal);
            }
        });
        return dormant(animals);
    }
}
