package com.prisarel.chat;

import com.prisarel.chat.channel.Channel;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * The plug-in's settings from its configuration file, held statically. No folder held it (the
 * config class nChat, ChannelSaver, the filters and the commands read); written from those callers,
 * with their members only; the messages ({@link Messages}) are read with them. Each option is read by {@link #apply} from the key its name gives (lower
 * case, '_' as '-').
 */
public final class ChannelRegistry {

    public static final Option PUNISH_COMMAND = new Option("PUNISH_COMMAND");
    public static final Option DOMAIN_CHECK = new Option("DOMAIN_CHECK");
    public static final Option SMART_JOIN = new Option("SMART_JOIN");
    public static final Option SPOOF_SEND = new Option("SPOOF_SEND");
    public static final Option FORMAT_CHECK = new Option("FORMAT_CHECK");
    public static final Option IGNORE = new Option("IGNORE");
    public static final Option ALLOWED_DOMAINS = new Option("ALLOWED_DOMAINS");
    public static final Option BLOCKED_WORDS = new Option("BLOCKED_WORDS");
    public static final Option PROXY = new Option("PROXY");
    public static final Option WORLD_CHANNELS = new Option("WORLD_CHANNELS");
    public static final Option disableAdventure = new Option("disableAdventure");
    public static final Option asyncChat = new Option("asyncChat");
    public static final Option capsSettings = new Option("capsSettings");
    public static final Option capsPercentSettings = new Option("capsPercentSettings");
    public static final Option exemptWords = new Option("exemptWords");
    public static final Option bypassSettings = new Option("bypassSettings");
    public static final Option noOneHearsYou = new Option("noOneHearsYou");
    public static final Option censorWords = new Option("censorWords");
    public static final Option privateMessages = new Option("privateMessages");
    public static final Option ignoreCommand = new Option("ignoreCommand");
    public static final Option strictMode = new Option("strictMode");
    public static final Option quietMode = new Option("quietMode");
    public static final Option baseTime = new Option("baseTime");
    public static final Option reloadMessage = new Option("reloadMessage");
    public static final Option replaceEnabled = new Option("replaceEnabled");
    public static final Option replaceForEveryone = new Option("replaceForEveryone");
    public static final Option replacements = new Option("replacements");
    public static final Option autoFormatEnabled = new Option("autoFormatEnabled");
    public static final Option autoFormatForEveryone = new Option("autoFormatForEveryone");
    /** A top-level domain: letters only (ChatSpoofFilter also bounds its length). */
    public static final Pattern TLD_PATTERN = Pattern.compile("\\p{L}+");
    /** Captures one letter or digit at a time: the spoof filter joins them and looks for a word. */
    private static final Pattern LETTERS = Pattern.compile("([\\p{L}\\p{N}])");
    private static final Option[] OPTIONS = {PUNISH_COMMAND, DOMAIN_CHECK, SMART_JOIN, SPOOF_SEND,
            FORMAT_CHECK, IGNORE, ALLOWED_DOMAINS, BLOCKED_WORDS, PROXY, WORLD_CHANNELS, disableAdventure,
            asyncChat, capsSettings, capsPercentSettings, exemptWords, bypassSettings, noOneHearsYou,
            censorWords, privateMessages, ignoreCommand, strictMode, quietMode, baseTime, reloadMessage,
            replaceEnabled, replaceForEveryone, replacements, autoFormatEnabled, autoFormatForEveryone};
    private static volatile Map<String, PublicChannel> channelAssignments = Collections.emptyMap();
    private static volatile PublicChannel defaultChannel;

    private ChannelRegistry() {
    }

    /**
     * Reads every option from the file. With {@code reload} the file is read from disk again;
     * otherwise a file already loaded is used as it is. False when the file can't be read. The core
     * copies the jar's default config.yml into a data folder that has none.
     */
    public static boolean apply(LineReader2 config, boolean reload) {
        if ((reload || !config.isLoaded()) && !config.load()) {
            return false;
        }
        for (Option option : OPTIONS) {
            option.value = config.get(option.key);
        }
        // A map of the file comes back as a section of the platform's configuration: read it key by key.
        for (Option map : new Option[]{WORLD_CHANNELS, replacements}) {
            Map<String, Object> values = new LinkedHashMap<>();
            config.getKeys(map.key).forEach(key -> values.put(key, config.get(map.key + '.' + key)));
            map.value = values;
        }
        Messages.load(config);
        return true;
    }

    /**
     * Applied last to each channel ChannelSaver reads: the channel crosses servers only when the file
     * marks it so and the plug-in runs in proxy mode.
     */
    public static void applyChannel(Channel channel, LineReader2 config, boolean proxyChannel) {
        boolean proxy = proxyChannel && isProxyEnabled();
        if (channel instanceof PublicChannel) {
            ((PublicChannel) channel).setProxyChannel(proxy);
        } else if (channel instanceof PrivateChannel) {
            ((PrivateChannel) channel).setProxyChannel(proxy);
        }
    }

    /** Proxy (BungeeCord/Velocity network) mode. */
    public static boolean isProxyEnabled() {
        return PROXY.isEnabled();
    }

    /** For each blocked word: the pattern whose groups are joined, and the word looked for in them. */
    public static List<Object[]> getBlockedPatterns() {
        List<Object[]> patterns = new ArrayList<>();
        for (String word : BLOCKED_WORDS.formatList()) {
            patterns.add(new Object[]{LETTERS, word.toLowerCase(Locale.ROOT)});
        }
        return patterns;
    }

    /**
     * The word replacements of MessageFilter2, one per entry of the file's map (text -> replacement):
     * the text, its words, the replacement.
     */
    public static List<Object[]> getReplacements() {
        List<Object[]> list = new ArrayList<>();
        if (replacements.value instanceof Map) {
            ((Map<?, ?>) replacements.value).forEach((k, v) -> {
                String text = String.valueOf(k);
                list.add(new Object[]{text, text.split(" "), v == null ? "" : String.valueOf(v)});
            });
        }
        return list;
    }

    /** World name -> channel name, as the file gives them. */
    public static Map<String, String> getChannelAssignments() {
        Map<String, String> map = new LinkedHashMap<>();
        if (WORLD_CHANNELS.value instanceof Map) {
            ((Map<?, ?>) WORLD_CHANNELS.value).forEach((k, v) -> map.put(String.valueOf(k), v == null ? "" : String.valueOf(v)));
        }
        return map;
    }

    /** The worlds the file assigns to a channel. */
    public static List<String> getAssignmentsFor(String channelName) {
        List<String> worlds = new ArrayList<>();
        getChannelAssignments().forEach((world, name) -> {
            if (name.equalsIgnoreCase(channelName)) {
                worlds.add(world);
            }
        });
        return worlds;
    }

    /**
     * Keeps the channel of each world. ChannelSaver adds one more entry, the default channel, under
     * a key that is no world of the file: that one serves players in other worlds.
     */
    public static void setChannelAssignments(Map<String, PublicChannel> map) {
        Set<String> worlds = getChannelAssignments().keySet();
        PublicChannel fallback = null;
        for (Map.Entry<String, PublicChannel> entry : map.entrySet()) {
            if (!worlds.contains(entry.getKey())) {
                fallback = entry.getValue();
            }
        }
        defaultChannel = fallback;
        channelAssignments = new HashMap<>(map);
    }

    /**
     * The channel a player's chat goes to when no channel is focused: that of the player's world. A
     * world the file maps to no channel has none (ChatListener then cancels the chat); a world the
     * file does not name gets the default channel.
     */
    public static PublicChannel getDefaultChannel(PluginFacade<?> plugin, Player player) {
        Map<String, PublicChannel> assignments = channelAssignments;
        String world = player.getWorld().getName();
        return assignments.containsKey(world) ? assignments.get(world) : defaultChannel;
    }

    /** One option of the file: a switch, a number, a message or a list. */
    public static final class Option {

        private final String key;
        private volatile Object value;

        Option(String name) {
            this.key = name.replaceAll("([a-z])([A-Z])", "$1-$2").replace('_', '-').toLowerCase(Locale.ROOT);
        }

        public boolean isEnabled() {
            return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(String.valueOf(value));
        }

        public int getValue() {
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }

        /** The message with {0}, {1}... replaced by the arguments. */
        public String format(Object... args) {
            return fill(value == null ? "" : String.valueOf(value), args);
        }

        /** Each line of a list option, with {0}, {1}... replaced by the arguments. */
        public List<String> formatList(Object... args) {
            List<String> lines = new ArrayList<>();
            if (value instanceof List) {
                for (Object line : (List<?>) value) {
                    lines.add(fill(String.valueOf(line), args));
                }
            }
            return lines;
        }

        private static String fill(String text, Object[] args) {
            for (int i = 0; i < args.length; i++) {
                text = text.replace("{" + i + "}", String.valueOf(args[i]));
            }
            return text;
        }
    }
}
