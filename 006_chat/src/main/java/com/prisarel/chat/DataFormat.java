/*
 * Abstract base for Configuration serializers, with a static registry keyed by concrete subclass.
 * The static initializer creates one XMLDataFormat and one GSONDataFormat, each in its own try, so
 * a NoClassDefFoundError while loading one leaves only that format out. getInstance returns the
 * shared instance, or null for a format that failed to load or was never registered. Subclasses
 * load, save and parse configurations from files, streams, readers and strings, several with a
 * fallback.
 */
package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public abstract class DataFormat {

    /**
     * Written only by the static initializer below; after class initialization it is only read.
     */
    private static final Map<Class<? extends DataFormat>, DataFormat> instances = new HashMap<>();

    static {
        try {
            instances.put(XMLDataFormat.class, new XMLDataFormat());
        } catch (NoClassDefFoundError ignored) {}
        try {
            instances.put(GSONDataFormat.class, new GSONDataFormat());
        } catch (NoClassDefFoundError ignored) {}
    }

    public static DataFormat getInstance(Class<? extends DataFormat> format) {
        return instances.get(format);
    }

    public abstract Configuration loadFile(File file, Configuration roof) throws IOException;

    public abstract void saveFile(Configuration config, File file) throws IOException;

    public abstract Configuration readStream(InputStream stream);

    public abstract Configuration readStreamWithDefault(InputStream stream, Configuration fallback);

    public abstract Configuration parseString(String source, Configuration fallback);

    public abstract Configuration readReader(Reader reader);

    public abstract Configuration readReaderWithDefault(Reader reader, Configuration fallback);

    public abstract Configuration loadFileOnly(File file) throws IOException;

    public abstract Configuration fromString(String text);

    public abstract void writeTo(Configuration company, Writer writer);
}
