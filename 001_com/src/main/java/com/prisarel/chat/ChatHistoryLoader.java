package com.prisarel.chat;

/**
 * The management side of a plug-in's core: edits to the core's configuration, written to its file
 * on save.
 */
public class ChatHistoryLoader {

    private final FileStorage config;

    public ChatHistoryLoader(FileStorage config) {
        this.config = config;
    }

    public ConfigEditor getConfigEditor() {
        return new ConfigEditor(config);
    }

    /** Sets keys of the configuration one after the other, then saves the file. */
    public static final class ConfigEditor {

        private final FileStorage config;

        ConfigEditor(FileStorage config) {
            this.config = config;
        }

        public ConfigEditor set(String key, Object value) {
            config.set(key, value);
            return this;
        }

        public boolean save() {
            return config.save();
        }
    }
}
