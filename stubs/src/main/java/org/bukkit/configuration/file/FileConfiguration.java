// Stand-in for Bukkit's FileConfiguration: top-level keys only.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class FileConfiguration {

    protected final Map<String, Object> values = new LinkedHashMap<>();

    public boolean getBoolean(String path, boolean def) {
        return values.get(path) instanceof Boolean value ? value : def;
    }

    /**
     * Dotted paths stay one flat key here; Bukkit nests them in sections.
     */
    public void set(String path, Object value) {
        values.put(path, value);
    }

    public void save(File file) throws IOException {
        Files.writeString(file.toPath(), saveToString());
    }

    public abstract String saveToString();
}
