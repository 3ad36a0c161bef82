// Stand-in for the Bukkit API (org.bukkit): only the members this project calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** ConfigurationSection kept in memory as nested ordered maps; a missing value falls back to the defaults. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String path;
    private final String name;

    /** A root section. */
    protected MemorySection() {
        this.root = null;
        this.path = "";
        this.name = "";
    }

    protected MemorySection(MemorySection parent, String name) {
        this.root = parent.root == null ? parent : parent.root;
        this.name = name;
        this.path = parent.path.isEmpty() ? name : parent.path + "." + name;
    }

    /** The defaults of the whole tree; only a root keeps them. */
    protected ConfigurationSection rootDefaults() {
        return root == null ? null : root.rootDefaults();
    }

    @Override
    public ConfigurationSection getDefaultSection() {
        ConfigurationSection defaults = rootDefaults();
        if (defaults == null) {
            return null;
        }
        return path.isEmpty() ? defaults : defaults.getConfigurationSection(path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        Set<String> keys = new LinkedHashSet<>();
        ConfigurationSection defaults = getDefaultSection();
        if (defaults != null) {
            keys.addAll(defaults.getKeys(deep));
        }
        collect(keys, "", deep);
        return keys;
    }

    private void collect(Set<String> keys, String prefix, boolean deep) {
        for (Map.Entry<String, Object> e : map.entrySet()) {
            keys.add(prefix + e.getKey());
            if (deep && e.getValue() instanceof MemorySection) {
                ((MemorySection) e.getValue()).collect(keys, prefix + e.getKey() + ".", true);
            }
        }
    }

    @Override
    public Map<String, Object> getValues(boolean deep) {
        Map<String, Object> values = new LinkedHashMap<>();
        for (String key : getKeys(deep)) {
            values.put(key, get(key));
        }
        return values;
    }

    @Override
    public boolean contains(String path) {
        return get(path) != null;
    }

    @Override
    public boolean isSet(String path) {
        return get(path, null) != null;
    }

    @Override
    public String getCurrentPath() {
        return path;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object get(String path) {
        Object value = get(path, null);
        if (value == null) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null) {
                value = defaults.get(path);
            }
        }
        return value;
    }

    @Override
    public Object get(String path, Object def) {
        if (path.isEmpty()) {
            return this;
        }
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                return def;
            }
            section = (MemorySection) next;
        }
        Object value = section.map.get(parts[parts.length - 1]);
        return value == null ? def : value;
    }

    @Override
    public void set(String path, Object value) {
        MemorySection section = this;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = section.map.get(parts[i]);
            if (!(next instanceof MemorySection)) {
                if (value == null) {
                    return;
                }
                next = new MemorySection(section, parts[i]);
                section.map.put(parts[i], next);
            }
            section = (MemorySection) next;
        }
        String key = parts[parts.length - 1];
        if (value == null) {
            section.map.remove(key);
        } else if (value instanceof Map) {
            MemorySection child = new MemorySection(section, key);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                child.set(String.valueOf(e.getKey()), e.getValue());
            }
            section.map.put(key, child);
        } else {
            section.map.put(key, value);
        }
    }

    @Override
    public ConfigurationSection createSection(String path) {
        set(path, Collections.emptyMap());
        return getConfigurationSection(path);
    }

    @Override
    public String getString(String path) {
        Object value = get(path);
        return value == null || value instanceof ConfigurationSection ? null : value.toString();
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof ConfigurationSection ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, 0);
    }

    @Override
    public int getInt(String path, int def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).intValue() : parse(value, def).intValue();
    }

    @Override
    public boolean isInt(String path) {
        return get(path) instanceof Integer;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, false);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        Object value = get(path);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public boolean isBoolean(String path) {
        return get(path) instanceof Boolean;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, 0);
    }

    @Override
    public double getDouble(String path, double def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).doubleValue() : parse(value, def).doubleValue();
    }

    @Override
    public long getLong(String path) {
        return getLong(path, 0);
    }

    @Override
    public long getLong(String path, long def) {
        Object value = get(path);
        return value instanceof Number ? ((Number) value).longValue() : parse(value, def).longValue();
    }

    private static Number parse(Object value, Number def) {
        if (value instanceof String) {
            try {
                return Double.valueOf(((String) value).trim());
            } catch (NumberFormatException ignored) {
                return def;
            }
        }
        return def;
    }

    @Override
    public List<?> getList(String path) {
        return getList(path, null);
    }

    @Override
    public List<?> getList(String path, List<?> def) {
        Object value = get(path);
        return value instanceof List ? (List<?>) value : def;
    }

    @Override
    public boolean isList(String path) {
        return get(path) instanceof List;
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        List<?> list = getList(path);
        if (list != null) {
            for (Object o : list) {
                if (o instanceof String || o instanceof Number || o instanceof Boolean || o instanceof Character) {
                    out.add(o.toString());
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value instanceof ConfigurationSection) {
            return (ConfigurationSection) value;
        }
        if (value == null) {
            ConfigurationSection defaults = getDefaultSection();
            if (defaults != null && defaults.isConfigurationSection(path)) {
                return createSection(path);
            }
        }
        return null;
    }

    @Override
    public boolean isConfigurationSection(String path) {
        return get(path) instanceof ConfigurationSection;
    }

    /** The tree as plain nested maps, for saving. */
    protected Map<String, Object> toPlainMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            out.put(e.getKey(), v instanceof MemorySection ? ((MemorySection) v).toPlainMap() : v);
        }
        return out;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[path='" + path + "']";
    }
}
