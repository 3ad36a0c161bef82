package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

/**
 * Adapter that backs LegacyDataStorage with BungeeCord YAML configurations; every config argument must
 * be a net.md_5.bungee.config.Configuration or asConfig throws ClassCastException.
 */
class LegacyBungeeConfigAdapter implements LegacyDataStorage {
    static int[] banFlags;
    // Flag values are derived from the lengths of decoded strings
    static void initBanFlags() {
        // Runs once from the static initializer, so banFlags is filled before any hasKey call
        // reads it.
        LegacyBungeeConfigAdapter.banFlags = new int[2];
        LegacyBungeeConfigAdapter.banFlags[0] = OldStringDecoder.decode("\u009f", (byte) 112, 65).length();
        LegacyBungeeConfigAdapter.banFlags[1] = (102 + 18 - 75 + 131 ^ 13 + 68 - 65 + 167) & (153 + 86 - 125 + 56
                ^ 61 + 160 - 114 + 66 ^ -TextDecoder.unscramble("\u03d5", (byte) 112, 69).length());
    }
    final MetricsPluginBridge plugin;
    @Override
    public File getDataFolder() {
        return this.plugin.plugin.getDataFolder();
    }
    @Override
    public Configuration asConfig(Object config) {
        // Unchecked narrowing cast; passing anything other than a Bungee Configuration fails here
        // rather than later.
        return (Configuration) config;
    }
    @Override
    public Object get2(Object config, String key) {
        return this.asConfig(config).get(key);
    }
    @Override
    public Set<String> getKeys2(Object config, String key) {
        // Copies the section keys into a new HashSet, so callers can modify the result without
        // touching the configuration.
        return new HashSet<String>(this.asConfig(config).getSection(key).getKeys());
    }
    @Override
    public Object loadFile(File file) throws IOException {
        return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
    }
    @Override
    public void importFile(Object config, File file) throws IOException {
        ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.asConfig(config), file);
    }
    @Override
    public boolean hasKey(Object config, String key) {
        // A key counts as present only when its value is non-null; the low bit of the selected
        // flag decides the result.
        return ((this.asConfig(config).get(key, null) != null ? LegacyBungeeConfigAdapter.banFlags[0] : LegacyBungeeConfigAdapter.banFlags[1])
                & 1) != 0;
    }
    @Override
    public List<String> getStringListOr(Object config, String key, List<String> def) {
        try {
            // The requested default is returned by get when the key is absent, so def flows
            // through both the missing and mismatched cases.
            Object ret = this.asConfig(config).get(key, def);
            // A non-list value yields def; list elements are not checked to be strings.
            return ret instanceof List ? (List) ret : def;
        } catch (ClassCastException e) {
            return def;
        }
    }
    @Override
    public void set2(Object config, String key, Object value) {
        this.asConfig(config).set(key, value);
    }
    @Override
    public List<?> writeList(Object config, String key, List<?> value) {
        // Reads the list under key, returning value when absent; it does not write to the
        // configuration.
        return this.asConfig(config).getList(key, value);
    }
    LegacyBungeeConfigAdapter(MetricsPluginBridge plugin) {
        this.plugin = plugin;
    }
    static {
        LegacyBungeeConfigAdapter.initBanFlags();
    }
}
