/*
 * Converts chat message documents between JSON text and ChatMessage2 objects using one shared Gson
 * instance. Every read path ends in readString or readReader, which parse the JSON into an
 * insertion-ordered map and wrap it, with an optional parent, in a new ChatMessage2. File and
 * stream reads decode bytes as UTF-8. Writing serializes the message's values map, and save wraps
 * that in a UTF-8 file writer that is closed even when writing fails.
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

public class GsonDocumentCodec extends DocumentCodec {
    /**
     * Nulls are written out rather than dropped, and output is indented. Any ChatMessage2 met
     * while serializing, such as one nested inside a values map, goes through ObjectSerializer,
     * which is handed this codec.
     */
    private final Gson gson = (new GsonBuilder()).serializeNulls().setPrettyPrinting().registerTypeAdapter(ChatMessage2.class, new ObjectSerializer(this)).create();

    @Override
    public ChatMessage2 readString(String json, ChatMessage2 parent) {
        // Parsing into LinkedHashMap keeps the key order of the JSON. Gson returns null for empty
        // input or a literal null, and that is replaced by an empty map so the message never wraps
        // null.
        Map map = (Map)this.gson.fromJson(json, LinkedHashMap.class);
        if (map == null) {
            map = new LinkedHashMap();
        }

        return new ChatMessage2(map, parent);
    }

    @Override
    public ChatMessage2 readString(String content) {
        return this.readString(content, null);
    }

    @Override
    public ChatMessage2 readReader(Reader reader, ChatMessage2 parent) {
        Map map = (Map)this.gson.fromJson(reader, LinkedHashMap.class);
        if (map == null) {
            map = new LinkedHashMap();
        }

        return new ChatMessage2(map, parent);
    }

    @Override
    public ChatMessage2 readFile(File file, ChatMessage2 parent) throws IOException {
        // This matches try-with-resources: if reading throws, a failure from close is attached as
        // suppressed so the original error survives; otherwise a close failure itself propagates.
        FileInputStream is = new FileInputStream(file);
        Throwable t = null;
        try {
            return this.readStream(is, parent);
        } catch (Throwable cause) {
            t = cause;
            throw cause;
        } finally {
            if (is != null) {
                if (t != null) {
                    try {
                        is.close();
                    } catch (Throwable e) {
                        t.addSuppressed(e);
                    }
                } else {
                    is.close();
                }
            }
        }
    }

    @Override
    public ChatMessage2 readFile(File file) throws IOException {
        return this.readFile(file, null);
    }

    @Override
    public ChatMessage2 readReader(Reader reader) {
        return this.readReader(reader, null);
    }

    @Override
    public ChatMessage2 readStream(InputStream inputStream, ChatMessage2 parent) {
        return this.readReader(new InputStreamReader(inputStream, Charsets.UTF_8), parent);
    }

    @Override
    public ChatMessage2 readStream(InputStream stream) {
        return this.readStream(stream, null);
    }

    GsonDocumentCodec() {
    }

    @Override
    public void write(ChatMessage2 message, Writer writer) {
        // Only the values map is serialized, so the JSON has no wrapper object around it.
        this.gson.toJson(message.values, writer);
    }

    @Override
    public void save(ChatMessage2 message, File file) throws IOException {
        // FileOutputStream creates or truncates the file before anything is written.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8);

        Throwable t = null;
        try {
            this.write(message, writer);
        } catch (Throwable throwable) {
            t = throwable;
            throw throwable;
        } finally {
            if (writer != null) {
                if (t != null) {
                    try {
                        writer.close();
                    } catch (Throwable closeError) {
                        t.addSuppressed(closeError);
                    }
                } else {
                    writer.close();
                }
            }
        }

    }
}
