/*
 * Loads and saves configuration as JSON through Gson, so that each way in (stream, reader, file or
 * string) ends in a ConfigSection that wraps a key-ordered map plus an optional fallback section.
 * Streams and files are read as UTF-8 and turned into a Reader before Gson parses them. Writing
 * turns the section's map back into pretty-printed JSON, and saving to a file goes through the
 * same writer path.
 */
package com.prisarel.chat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.common.base.Charsets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access=AccessLevel.PACKAGE)
public class GsonConfigSerializer extends DataFormat {

    /**
     * Null values are written out rather than dropped, so keys with no value survive a save;
     * ConfigSection values nested in the map are written by ChatSerializer, which gets this
     * serializer.
     */
    private final Gson gson = new GsonBuilder().serializeNulls().setPrettyPrinting().registerTypeAdapter(ConfigSection.class, new ChatSerializer(this)).create();

    @Override
    public ConfigSection readStream(InputStream stream) {
        return readStream(stream, null);
    }

    @Override
    public ConfigSection readStream(InputStream stream, ConfigSection defaultSection) {
        return read(new InputStreamReader(stream, Charsets.UTF_8), defaultSection);
    }

    @Override
    public ConfigSection readReader(Reader reader) {
        return read(reader, null);
    }

    @Override
    public ConfigSection read(Reader reader, ConfigSection defaultSection) {
        // Parsing into a LinkedHashMap keeps keys in file order, so a later save writes them back
        // in the same order.
        Map<String, Object> map = gson.fromJson(reader, LinkedHashMap.class);
        // Gson gives null when there is no JSON value to read, and an empty map keeps the result
        // usable.
        if (map == null)    {
            map = new LinkedHashMap<>();
        }
        return new ConfigSection(map, defaultSection);
    }

    @Override
    public ConfigSection loadFileOnly(File file) throws IOException {
        return loadFile(file, null);
    }

    @Override
    public ConfigSection loadFile(File file, ConfigSection defaultSection) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            return readStream(fileInputStream, defaultSection);
        }
    }

    @Override
    public ConfigSection fromString(String text) {
        return fromString(text, null);
    }

    @Override
    public ConfigSection fromString(String text, ConfigSection defaultSection) {
        // Same parse as read, fed with a String instead of a Reader.
        Map<String, Object> map = gson.fromJson(text, LinkedHashMap.class);
        if (map == null)    {
            map = new LinkedHashMap<>();
        }
        return new ConfigSection(map, defaultSection);
    }

    @Override
    public void writeTo(ConfigSection configSection, Writer writer) {
        // Only the section's data map is written, so the fallback section passed in at load time
        // never reaches the output.
        gson.toJson(configSection.data, writer);
    }

    @Override
    public void saveFile(ConfigSection section, File file) throws IOException {
        // Try-with-resources closes the writer even if serializing fails, and closing flushes the
        // buffered UTF-8 output to disk.
        try (Writer fileWriter = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8)) {
            writeTo(section, fileWriter);
        }
    }
}
