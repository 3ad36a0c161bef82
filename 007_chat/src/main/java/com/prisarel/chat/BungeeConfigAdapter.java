/*
 * Adapts the generic ConfigAdapter calls to the BungeeCord YAML configuration API. Config objects
 * travel as plain Object, and each method that takes one casts it back through asConfiguration, so
 * passing anything other than a Configuration fails with ClassCastException. load2 and save2 read
 * and write files through the YAML provider, while the getters and set2 work on the loaded tree by
 * path.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

class BungeeConfigAdapter implements ConfigAdapter {

    /**
     * trueFlag is non-zero and falseFlag is zero, and hasKey compares them with zero to produce
     * its boolean.
     */
    private static int trueFlag = Integer.reverse((Integer.MIN_VALUE));
    private static int falseFlag = 0;

    final HostPlugin host;

    @Override
    public void save2(final Object config, final File f) {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(asConfiguration(config), f);
    }

    @Override
    public Object getValue(final Object config, final String path) {
        return asConfiguration(config).get(path);
    }

    @Override
    public void set2(Object config, String path, Object obj) {
        asConfiguration(config).set(path, obj);
    }

    @Override
    public List<String> getStringList2(Object config, String path, List<String> def) {
        final Object objectList;
        try {
            // A missing path yields def; the cast below is unchecked, so the list's elements are
            // never verified to be strings.
            objectList = asConfiguration(config).get(path, def);
            if (objectList instanceof List) {
                return (List<String>) objectList;
            }
        } catch (ClassCastException e) {
            // invalid type
        }
        return def;
    }

    @Override
    public Set<String> getStringSet(Object config, String path) {
        // An empty path selects the root's own keys, and any other path selects the keys of that
        // section.
        final Collection<String> collect =
                path.isEmpty() ? asConfiguration(config).getKeys() : asConfiguration(config).getSection(path).getKeys();
        // Empty key names are dropped before the keys are copied into a new HashSet that the
        // caller owns.
        collect.removeIf(String::isEmpty);
        return new HashSet<>(collect);
    }

    @Override
    public File getDataFolder() {
        return host.delegate.getDataFolder();
    }

    @Override
    public Configuration asConfiguration(final Object config) {
        return (Configuration) config;
    }

    @Override
    public Object load2(final File f) {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(f);
    }

    @Override
    public boolean hasKey(Object config, String path) {
        // Evaluates to true exactly when the path holds a non-null value.
        return asConfiguration(config).get(path, null) != null ? trueFlag != 0 : falseFlag != 0;
    }

    @Override
    public List<?> getList2(Object config, String path, List<?> additionals) {
        // additionals serves as the default returned when the path holds no list.
        return asConfiguration(config).getList(path, additionals);
    }

    BungeeConfigAdapter(HostPlugin host) {
        this.host = host;
    }
}
