/*
 * Implements DataStorage over BungeeCord's YAML Configuration, treating each untyped root object
 * as a Configuration. load2 makes such a root from a file, and the get, set and key methods read
 * or change it in memory. save2 writes it back, so any root passed in must be a Configuration,
 * such as one from load2.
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

class YamlConfigAdapter implements DataStorage {

	final ProxyPluginBridge plugin;

	YamlConfigAdapter(ProxyPluginBridge plugin) {
		this.plugin = plugin;
	}

	@Override
	public boolean contains(Object rootObject, String key) {
		// A key whose value is null counts as absent.
		return this.getRoot(rootObject).get(key, null) != null;
	}

	@Override
	public Set<String> getKeys2(Object rootObject, String section) {
		// An empty section name lists the root's keys; empty key names are dropped from the
		// result.
		Collection<String> col = section.isEmpty() ? this.getRoot(rootObject).getKeys() : this.getRoot(rootObject).getSection(section).getKeys();
		col.removeIf(String::isEmpty);
		return new HashSet<>(col);
	}

	@Override
	public void set2(Object rootObject, String key, Object object) {
		this.getRoot(rootObject).set(key, object);
	}

	@Override
	public Object get2(Object rootObject, String key) {
		return this.getRoot(rootObject).get(key);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<String> getOrDefaultList(Object yamlRawData, String key, List<String> def) {
		try {
			Object obj = this.getRoot(yamlRawData).get(key, def);
			// A value that is not a list gives def; the list's elements are not checked to be
			// strings.
			return obj instanceof List ? ((List<String>) obj) : def;
		} catch (ClassCastException e) {
			return def;
		}
	}

	@Override
	public List<?> setList(Object rootObject, String key, List<?> def) {
		// Only reads the list at key, falling back to def; nothing is written.
		return this.getRoot(rootObject).getList(key, def);
	}

	@Override
	public File getDataFolder() {
		return this.plugin.plugin.getDataFolder();
	}

	@Override
	public Object load2(File file) {
		return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
	}

	@Override
	public void save2(Object rootObject, File file) {
		ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.getRoot(rootObject), file);
	}

	@Override
	public Configuration getRoot(Object rootObject) {
		return (Configuration) rootObject;
	}
}
