package com.prisarel.chat;

import com.prisarel.chat.api.v2.nChatAPI;
import com.prisarel.chat.channel.LegacyChannel;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The settings of the older Bukkit form (its config.yml), read again by {@code LegacyChat.reloadConfig()}
 * through {@link #load(FileStorage)}. Written from its callers (other files call it CensorSettings or
 * Settings): the private-message formats, the censor switch with its words and exceptions, the "no one
 * hears you" notice, the default channel, whether the server runs behind BungeeCord, and the tag
 * sections (tag key -> text, hover text, click command) applied to public and private messages.
 * The maker's config layout is held in no folder; the paths below are this class's own.
 */
public final class BungeeSupport {

    /** One value of the loaded configuration, read when asked for. */
    public static final class Setting {

        private final String path;

        Setting(String path) {
            this.path = path;
        }

        public String asString() {
            return config == null ? null : config.getString(path);
        }

        public boolean isEnabled() {
            return config != null && config.getBoolean(path, false);
        }

        public List<String> asList() {
            return config == null ? new ArrayList<>() : config.getStringList(path);
        }
    }

    public static final Setting SENDER_FORMAT = new Setting("private.sender-format");
    public static final Setting TARGET_FORMAT = new Setting("private.target-format");
    public static final Setting SPY_FORMAT = new Setting("private.spy-format");
    public static final Setting censor = new Setting("censor.enabled");
    public static final Setting words = new Setting("censor.words");
    public static final Setting exceptions = new Setting("censor.exceptions");
    public static final Setting noOneHears = new Setting("no-one-hears");
    private static final Setting bungeecord = new Setting("bungeecord");
    private static final Setting defaultChannel = new Setting("default-channel");

    /** The instance the callers read the default channel name and the metrics value from. */
    public static final BungeeSupport settings = new BungeeSupport();

    static FileStorage config;
    private static List<Map.Entry<String, String[]>> publicEntries = Collections.emptyList();
    private static List<Map.Entry<String, String[]>> privateEntries = Collections.emptyList();

    private BungeeSupport() {
    }

    public static void load(FileStorage storage) {
        config = storage;
        publicEntries = readEntries("tags.public");
        privateEntries = readEntries("tags.private");
        LegacyMessage.load(storage);
    }

    private static List<Map.Entry<String, String[]>> readEntries(String section) {
        List<Map.Entry<String, String[]>> entries = new ArrayList<>();
        for (String key : config.getKeys(section)) {
            String base = section + "." + key + ".";
            entries.add(new AbstractMap.SimpleImmutableEntry<>(key.toLowerCase(), new String[] {
                    config.getStringWithDefault(base + "text", ""),
                    config.getStringWithDefault(base + "hover", ""),
                    config.getStringWithDefault(base + "click", "")}));
        }
        return entries;
    }

    public static boolean isBungeecord() {
        return bungeecord.isEnabled();
    }

    public static Iterable<Map.Entry<String, String[]>> getPublicEntries() {
        return publicEntries;
    }

    public static Iterable<Map.Entry<String, String[]>> getPrivateEntries() {
        return privateEntries;
    }

    /** The default channel: the one a player talks in until he picks another. */
    public static LegacyChannel getRegistry() {
        return nChatAPI.getApi().getChannelByName(settings.getChannelName()).orElse(null);
    }

    /** Whether the default channel named in the settings exists. */
    public static boolean isEnabled() {
        return getRegistry() != null;
    }

    public String getChannelName() {
        return defaultChannel.asString();
    }

    /** The value the Bukkit main reports to its metrics: whether the server runs behind BungeeCord. */
    public String getMetricsValue() {
        return String.valueOf(isBungeecord());
    }
}
