// Stand-in for the copy of Simple-YAML bundled in the maker's library com.evvalia.plugins (outside code): only the members this project calls.
package com.evvalia.plugins.resources.org.simpleyaml.configuration.file;

import com.evvalia.plugins.resources.org.simpleyaml.configuration.ConfigurationSection;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

/** A YAML file read into a section tree, and written back by {@link #save(File)}. */
public class YamlConfiguration extends ConfigurationSection {

    public static YamlConfiguration loadConfiguration(File file) throws IOException {
        YamlConfiguration config = new YamlConfiguration();
        if (file.exists()) {
            try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                Object root = new Yaml().load(reader);
                if (root instanceof Map) {
                    for (Map.Entry<?, ?> entry : ((Map<?, ?>) root).entrySet()) {
                        config.values.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
                    }
                }
            }
        }
        return config;
    }

    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            ((Map<?, ?>) value).forEach((k, v) -> map.put(String.valueOf(k), copy(v)));
            return map;
        }
        return value;
    }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        try (Writer writer = Files.newBufferedWriter(file.toPath(), StandardCharsets.UTF_8)) {
            new Yaml(options).dump(values, writer);
        }
    }
}
