// Stand-in for Forge's ModConfig: one registered spec, its TOML file, and the host's loading of it.
package net.minecraftforge.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.FileNotFoundAction;
import com.electronwill.nightconfig.core.io.ParsingMode;
import com.electronwill.nightconfig.core.io.WritingMode;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.common.ForgeConfigSpec;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ModConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger(ModConfig.class);

    private final ForgeConfigSpec spec;
    private final String modId;
    private final String fileName;

    /**
     * The type argument is ignored in this stub, unlike Forge's ModConfig, which stores it and
     * returns it from getType.
     */
    public ModConfig(Type type, ForgeConfigSpec spec, String modId, String fileName) {
        this.spec = spec;
        this.modId = modId;
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    // Reads configDir/fileName (written with defaults when missing), resets invalid values,
    // rewriting the file if any were reset, and loads the values into the spec.
    public void load(Path configDir) {
        Path file = configDir.resolve(fileName);
        CommentedConfig config = TomlFormat.newConfig(LinkedHashMap::new);
        try {
            Files.createDirectories(configDir);
            boolean existed = Files.exists(file);
            if (existed) {
                TomlFormat.instance().createParser()
                        .parse(file, config, ParsingMode.REPLACE, FileNotFoundAction.THROW_ERROR);
            }
            List<String> corrected = spec.correctAndAccept(config);
            if (existed) {
                for (String key : corrected) {
                    LOGGER.warn("Reset invalid config value {} in {} ({}) to its default",
                            key, fileName, modId);
                }
            }
            if (!existed || !corrected.isEmpty()) {
                TomlFormat.instance().createWriter().write(config, file, WritingMode.REPLACE);
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load config " + file, e);
        }
    }

    public enum Type {
        COMMON, CLIENT, SERVER
    }
}
