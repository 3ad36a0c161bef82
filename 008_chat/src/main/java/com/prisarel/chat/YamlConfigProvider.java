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

import lombok.AccessLevel;
import lombok.NoArgsConstructor;

@NoArgsConstructor(access = AccessLevel.PACKAGE)
public class YamlConfigProvider extends ConfigProvider {
    private final ThreadLocal<Yaml> yamlThreadLocal = new YamlThreadLocal(this);

    @Override
    public ChatMessage2 load(Reader reader) {
        return this.load(reader, null);
    }

    @Override
    public ChatMessage2 load(Reader reader, ChatMessage2 defaults) {
        Map<String, Object> data = yamlThreadLocal.get().loadAs(reader, LinkedHashMap.class);
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        return new ChatMessage2(data, defaults);
    }

    @Override
    public ChatMessage2 load(File file) throws IOException {
        return this.load(file, null);
    }

    @Override
    public ChatMessage2 load(File file, ChatMessage2 defaults) throws IOException {
        try (FileInputStream stream = new FileInputStream(file)) {
            return this.load(stream, defaults);
        }
    }

    @Override
    public ChatMessage2 loadString(String string) {
        return this.load(string, null);
    }

    @Override
    public ChatMessage2 load(String string, ChatMessage2 defaults) {
        Map<String, Object> data = yamlThreadLocal.get().loadAs(string, LinkedHashMap.class);
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        return new ChatMessage2(data, defaults);
    }

    @Override
    public ChatMessage2 load(InputStream stream) {
        return this.load(stream, null);
    }

    @Override
    public ChatMessage2 load(InputStream stream, ChatMessage2 defaults) {
        Map<String, Object> data = yamlThreadLocal.get().loadAs(stream, LinkedHashMap.class);
        if (data == null) {
            data = new LinkedHashMap<>();
        }
        return new ChatMessage2(data, defaults);
    }

    @Override
    public void save(ChatMessage2 chatMessage2, File file) throws IOException {
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), Charsets.UTF_8)) {
            this.dump2(chatMessage2, writer);
        }
    }

    @Override
    public void dump2(ChatMessage2 chatMessage2, Writer writer) {
        yamlThreadLocal.get().dump(chatMessage2.data, writer);
    }
}
