package com.prisarel.chat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Values registered by key, read back typed with a fallback. Written from its callers (held in no folder):
 * {@code ChannelManager2.reloadChannels} registers the default channel under its key
 * ({@code getInstance().register(key, channel)}), and the config value accessor ({@link ConfigValueAccessor})
 * resolves each of its values through {@code converter.toX(key, value)}: the value registered under the key when
 * it has the asked type, else the given value.
 */
public final class ChatConverters {

    /** The one instance; what {@link #getInstance()} hands out. */
    public static final ChatConverters converter = new ChatConverters();

    private final Map<String, Object> values = new ConcurrentHashMap<>();

    private ChatConverters() {
    }

    public static ChatConverters getInstance() {
        return converter;
    }

    /** Registers (or replaces) the value under the key; a null value removes it. */
    public void register(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    private <T> T lookup(String key, Class<T> type, T def) {
        Object value = key == null ? null : values.get(key);
        return type.isInstance(value) ? type.cast(value) : def;
    }

    public boolean toBoolean(String key, boolean def) {
        return lookup(key, Boolean.class, def);
    }

    public double toDouble(String key, double def) {
        Number value = lookup(key, Number.class, null);
        return value == null ? def : value.doubleValue();
    }

    public int toInt(String key, int def) {
        Number value = lookup(key, Number.class, null);
        return value == null ? def : value.intValue();
    }

    public long toLong(String key, long def) {
        Number value = lookup(key, Number.class, null);
        return value == null ? def : value.longValue();
    }

    public short toShort(String key, short def) {
        Number value = lookup(key, Number.class, null);
        return value == null ? def : value.shortValue();
    }

    public String toStr(String key, String def) {
        return lookup(key, String.class, def);
    }

    public List<?> toList(String key, List<?> def) {
        return lookup(key, List.class, def);
    }

    @SuppressWarnings("unchecked")
    public List<Integer> toIntList(String key, List<Integer> def) {
        return lookup(key, List.class, def);
    }

    @SuppressWarnings("unchecked")
    public List<String> toStringList(String key, List<String> def) {
        return lookup(key, List.class, def);
    }
}
