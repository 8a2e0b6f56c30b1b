// Stand-in for Bukkit's YamlConfiguration; the YAML itself is SnakeYAML's.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {

    private static Yaml yaml() {
        final DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(options);
    }

    /** A missing or unreadable file gives an empty configuration, as in Bukkit. */
    public static YamlConfiguration loadConfiguration(File file) {
        final YamlConfiguration config = new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            final Map<String, Object> loaded = yaml().load(reader);
            if (loaded != null) {
                config.values.putAll(loaded);
            }
        } catch (IOException ignored) {
            // Left empty.
        }
        return config;
    }

    @Override
    public String saveToString() {
        return yaml().dump(values);
    }
}
