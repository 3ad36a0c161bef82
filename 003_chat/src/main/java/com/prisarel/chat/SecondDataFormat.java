/*
 * Reads and writes ConfigSection data as UTF-8 JSON through one shared Gson instance. All read
 * paths end in readReaderInto or its string counterpart getOrAdd. Both parse a top-level JSON
 * object into an insertion-ordered map and wrap it together with the optional existing section.
 * Writes serialize the section's values map.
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

public class SecondDataFormat extends DataFormat {

    /**
     * Nulls are written out rather than dropped. The ConfigSection adapter is given a reference to
     * this format while this field is still being initialised.
     */
    private final Gson gson = new GsonBuilder()
            .serializeNulls()
            .setPrettyPrinting()
            .registerTypeAdapter(ConfigSection.class, new ElementWrapperSerializer(this))
            .create();

    SecondDataFormat() {}

    @Override
    public ConfigSection readReader(Reader reader) {
        return readReaderInto(reader, null);
    }

    @Override
    public ConfigSection readStream(InputStream stream) {
        return readStreamInto(stream, null);
    }

    @Override
    public ConfigSection readFile(File file) throws IOException {
        return readFileInto(file, null);
    }

    @Override
    public ConfigSection readReaderInto(Reader reader, ConfigSection existing) {
        // LinkedHashMap keeps the JSON key order. Gson returns null for empty input, so an empty
        // reader gives an empty section rather than a null map.
        Map map = (Map) gson.fromJson(reader, LinkedHashMap.class);
        if (map == null) map = new LinkedHashMap<>();
        return new ConfigSection(map, existing);
    }

    @Override
    public ConfigSection readStreamInto(InputStream stream, ConfigSection existing) {
        // Decoding is fixed to UTF-8 whatever the platform default is.
        return readReaderInto(new InputStreamReader(stream, Charsets.UTF_8), existing);
    }

    @Override
    public ConfigSection readFileInto(File file, ConfigSection existing) throws IOException {
        // try-with-resources closes the file even when parsing throws.
        try (FileInputStream inputStream = new FileInputStream(file)) {
            return readStreamInto(inputStream, existing);
        }
    }

    @Override
    public void writeTo(ConfigSection config, Writer writer) {
        gson.toJson(config.values, writer);
    }

    @Override
    public void writeFile(ConfigSection config, File file) throws IOException {
        // Closing the writer flushes the JSON. Output is always UTF-8.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8)) {
            writeTo(config, writer);
        }
    }

    @Override
    public ConfigSection parseString(String s) {
        return getOrAdd(s, null);
    }

    @Override
    public ConfigSection getOrAdd(String s, ConfigSection existing) {
        // Same parse as readReaderInto, but from a string. An empty string gives an empty map.
        Map map = (Map) gson.fromJson(s, LinkedHashMap.class);
        if (map == null) map = new LinkedHashMap<>();
        return new ConfigSection(map, existing);
    }
}
