/*
 * Stores plugin data as BungeeCord YAML configurations: load2 and save2 read and write files
 * through the YAML provider, and the other methods cast the opaque data object back to a
 * Configuration before reading or changing values by path.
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

class YamlConfigAdapter implements PluginDataStore {
   final ProxyPluginBridge plugin;
   /**
    * Bit reversal makes this 1 (only the top bit set becomes only the low bit), so contains
    * reports true.
    */
   private static int flagOn = Integer.reverse(-2147483648);
   /**
    * Reverses to 0, so contains reports false.
    */
   private static int flagOff = Integer.reverse(0);

   @Override
   public void save2(Object data, File file) {
      ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.convert(data), file);
   }

   @Override
   public Object load2(File file) {
      return ConfigurationProvider.getProvider(YamlConfiguration.class).load(file);
   }

   @Override
   public Configuration convert(Object data) {
      return (Configuration)data;
   }

   @Override
   public Set<String> getKeys2(Object data, String path) {
      // An empty path lists the root's keys; any other path lists the keys of that section.
      Collection<String> keys = (Collection<String>)(path.isEmpty()
         ? this.convert(data).getKeys()
         : this.convert(data).getSection(path).getKeys());
      // Empty keys are dropped before the result is copied into a new HashSet.
      keys.removeIf(String::isEmpty);
      return new HashSet<String>(keys);
   }

   @Override
   public void set2(Object data, String path, Object newValue) {
      this.convert(data).set(path, newValue);
   }

   @Override
   public List<String> getStringList2(Object data, String path, List<String> def) {
      try {
         Object value = this.convert(data).get(path, def);
         // Any List is returned without checking its elements; a missing or non-list value yields
         // def.
         return value instanceof List ? (List)value : def;
      } catch (ClassCastException e) {
         return def;
      }
   }

   YamlConfigAdapter(ProxyPluginBridge plugin) {
      this.plugin = plugin;
   }

   @Override
   public File getDataFolder() {
      return this.plugin.host.getSession();
   }

   @Override
   public List<?> setList(Object data, String path, List<?> def) {
      return this.convert(data).getList(path, def);
   }

   @Override
   public Object get2(Object data, String path) {
      return this.convert(data).get(path);
   }

   @Override
   public boolean contains(Object data, String path) {
      // True when the path holds a non-null value, since flagOn is 1 and flagOff is 0.
      return this.convert(data).get(path, null) != null ? (flagOn & 1) != 0 : (flagOff & 1) != 0;
   }
}
