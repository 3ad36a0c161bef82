package com.prisarel.chat;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Backs the older form's YAML files with the Bukkit configuration API, as
 * {@link LegacyBungeeConfigAdapter} does with BungeeCord's.
 */
class LegacyBukkitConfigAdapter implements LegacyDataStorage {

    final BukkitPluginWrapper plugin;

    LegacyBukkitConfigAdapter(BukkitPluginWrapper plugin) {
        this.plugin = plugin;
    }

    @Override
    public File getDataFolder() {
        return this.plugin.plugin.getDataFolder();
    }

    @Override
    public ConfigurationSection asConfig(Object config) {
        return (ConfigurationSection) config;
    }

    @Override
    public Object get2(Object config, String key) {
        return this.asConfig(config).get(key);
    }

    @Override
    public Set<String> getKeys2(Object config, String key) {
        ConfigurationSection section = this.asConfig(config).getConfigurationSection(key);
        return section == null ? new HashSet<>() : new HashSet<>(section.getKeys(false));
    }

    @Override
    public Object loadFile(File file) {
        return YamlConfiguration.loadConfiguration(file);
    }

    @Override
    public void importFile(Object config, File file) throws IOException {
        ((YamlConfiguration) config).save(file);
    }

    @Override
    public boolean hasKey(Object config, String key) {
        return this.asConfig(config).get(key, null) != null;
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<String> getStringListOr(Object config, String key, List<String> def) {
        Object ret = this.asConfig(config).get(key, def);
        return ret instanceof List ? (List<String>) ret : def;
    }

    @Override
    public void set2(Object config, String key, Object value) {
        this.asConfig(config).set(key, value);
    }

    @Override
    public List<?> writeList(Object config, String key, List<?> value) {
        return this.asConfig(config).getList(key, value);
    }
}
