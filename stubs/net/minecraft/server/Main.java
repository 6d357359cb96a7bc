// Stand-in for the game's dedicated server entry point: loads the mods and their configs as Forge
// does, then runs console lines. It does the host's part and no more.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;

public final class Main {
    private static final Set<String> LOADED = new HashSet<>();

    private Main() {
    }

    public static void main(String[] args) throws IOException {
        // The server logs at INFO, whatever level the launching tool set for its own log.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        run(Path.of("config"), new BufferedReader(new InputStreamReader(System.in)), System.out);
    }

    /** Loads the mods, starts the server, and runs console lines until "stop" or the end of input. */
    public static void run(Path configDir, BufferedReader console, PrintStream out) throws IOException {
        loadMods(configDir);
        MinecraftServer server = new MinecraftServer();
        CommandSourceStack source = new CommandSourceStack(server, 4, out::println);
        for (String line = console.readLine(); line != null && !line.trim().equals("stop"); line = console.readLine()) {
            String[] words = line.trim().split(" +");
            try {
                // The summon and setblock lines are read here before the dispatcher, while the
                // game registers both as dispatcher commands; this summon also requires a position
                // and takes an optional count as its sixth word, which the game's summon has no
                // form for.
                switch (words[0]) {
                    case "" -> { }
                    case "summon" -> summon(server, words);
                    case "setblock" -> setBlock(server, words);
                    case "tick" -> {
                        for (int i = Integer.parseInt(words[1]); i > 0; i--) {
                            server.tickServer();
                        }
                    }
                    default -> server.getCommands().performCommand(source, line.trim());
                }
            } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                out.println("Invalid command: " + line.trim());
            }
        }
        server.stopServer();
    }

    private static void summon(MinecraftServer server, String[] words) {
        EntityType<?> type = EntityType.m_20632_(words[1])
                .orElseThrow(() -> new IllegalArgumentException(words[1]));
        int count = words.length > 5 ? Integer.parseInt(words[5]) : 1;
        for (int i = 0; i < count; i++) {
            Entity entity = type.m_20615_(server.m_129783_());
            entity.m_7678_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]), 0, 0);
            server.m_129783_().m_7967_(entity);
        }
    }

    private static void setBlock(MinecraftServer server, String[] words) {
        ResourceLocation id = ResourceLocation.m_135820_(words[4]);
        Block block = id == null ? null : BuiltInRegistries.BLOCK.get(id);
        if (block == null) {
            throw new IllegalArgumentException(words[4]);
        }
        server.m_129783_().m_7731_(new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]),
                Integer.parseInt(words[3])), block.m_49966_(), 3);
    }

    /**
     * Constructs, once, each @Mod class found beside a META-INF/mods.toml on the class path, then
     * loads every registered config from the directory.
     */
    public static void loadMods(Path configDir) throws IOException {
        for (URL url : Collections.list(Main.class.getClassLoader().getResources("META-INF/mods.toml"))) {
            for (Class<?> type : classesBeside(url)) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && LOADED.add(mod.value())) {
                    ModLoadingContext.get().setActiveMod(mod.value());
                    try {
                        type.getConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException("Cannot construct mod " + mod.value(), e);
                    }
                }
            }
        }
        // Every config loads from this one directory here, whereas Forge reads server configs from
        // the world's serverconfig folder.
        for (ModConfig config : ModLoadingContext.get().getConfigs()) {
            config.load(configDir);
        }
    }

    private static List<Class<?>> classesBeside(URL modsToml) throws IOException {
        String text = modsToml.toString();
        String rootText = text.substring(0, text.length() - "META-INF/mods.toml".length());
        try (FileSystem jar = rootText.startsWith("jar:")
                ? FileSystems.newFileSystem(Path.of(new URL(rootText.substring(4, rootText.length() - 2)).toURI()), Map.of())
                : null) {
            Path root = jar != null ? jar.getPath("/") : Path.of(new URL(rootText).toURI());
            try (Stream<Path> files = Files.walk(root)) {
                return files.map(path -> root.relativize(path).toString())
                        .filter(name -> name.endsWith(".class"))
                        .map(Main::load).toList();
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
    }

    private static Class<?> load(String classFile) {
        try {
            return Class.forName(classFile.replace('/', '.').replace(".class", ""), false, Main.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
