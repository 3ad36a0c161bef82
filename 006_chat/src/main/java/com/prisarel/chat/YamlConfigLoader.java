package com.prisarel.chat;

import com.google.common.base.Charsets;
import org.yaml.snakeyaml.Yaml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.Generated;

/**
 * Codificação YAML para {@link ConfigSection}.
 */
public class YamlConfigLoader extends DataFormat {

    // Uma instância de Yaml por thread
    private final ThreadLocal<Yaml> yamlHolder = new YamlThreadLocal(this);

    @Generated
    YamlConfigLoader() {}

    @Override
    public ConfigSection fromString(String data) {
        return parseString(data, null);
    }

    @Override
    public ConfigSection parseString(String data, ConfigSection defaults) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = yamlHolder.get().loadAs(data, LinkedHashMap.class);
        if (map == null) {
            map = new LinkedHashMap<>();
        }

        return new ConfigSection(map, defaults);
    }

    @Override
    public ConfigSection readReaderWithDefault(Reader reader, ConfigSection defaults) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = yamlHolder.get().loadAs(reader, LinkedHashMap.class);
        if (map == null) {
            map = new LinkedHashMap<>();
        }

        return new ConfigSection(map, defaults);
    }

    @Override
    public ConfigSection readReader(Reader reader) {
        return readReaderWithDefault(reader, null);
    }

    @Override
    public ConfigSection readStreamWithDefault(InputStream stream, ConfigSection defaults) {
        @SuppressWarnings("unchecked")
        Map<String, Object> map = yamlHolder.get().loadAs(stream, LinkedHashMap.class);
        if (map == null) {
            map = new LinkedHashMap<>();
        }

        return new ConfigSection(map, defaults);
    }

    @Override
    public ConfigSection readStream(InputStream stream) {
        return readStreamWithDefault(stream, null);
    }

    @Override
    public ConfigSection loadFileOnly(File file) throws IOException {
        return loadFile(file, null);
    }

    @Override
    public ConfigSection loadFile(File file, ConfigSection defaults) throws IOException {
        try (FileInputStream stream = new FileInputStream(file)) {
            return readStreamWithDefault(stream, defaults);
        }
    }

    @Override
    public void saveFile(ConfigSection section, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8)) {
            writeTo(section, writer);
        }
    }

    @Override
    public void writeTo(ConfigSection section, Writer writer) {
        yamlHolder.get().dump(section.innerMap, writer);
    }
}
