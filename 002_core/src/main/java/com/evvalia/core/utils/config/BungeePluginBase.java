/*
 * Runs a plugin on a BungeeCord proxy on top of PluginLoader. It finds config files under the data
 * folder, creates missing ones and fills them from bundled resources, and caches each parsed file
 * as an EncryptedPluginConfig keyed by file path. Every name that passes through loadFile is
 * remembered, and onReload clears the cache and then re-reads each remembered name through
 * getConfig. File suffixes, keys and log messages come from decodedStrings, which the static
 * initializer fills when the class loads. initConfigName must run before getMainConfig,
 * getDefaultConfig or keepSaveConfig, because they read the configName it sets.
 */
package com.evvalia.core.utils.config;

import com.evvalia.core.platform.bungee.EvvaLia;
import com.evvalia.core.utils.common.io.file.ResourceWriter;
import com.evvalia.core.utils.encrypted.EncryptedPluginConfig;
import com.evvalia.plugins.PluginConfig;
import com.evvalia.plugins.PluginLoader;
import com.evvalia.plugins.loader.PluginPackageLoader;
import com.evvalia.plugins.loader.interfaces.LoaderBootstrap;
import com.evvalia.plugins.loader.interfaces.LoggingProvider;
import com.evvalia.plugins.platform.bungee.command.BungeeCommand;
import com.evvalia.plugins.platform.bungee.loader.BungeeLoader;
import com.evvalia.plugins.resources.org.simpleyaml.configuration.file.YamlConfiguration;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.plugin.Plugin;

import org.apache.commons.io.input.StreamReader;

/**
 * BungeeCord-side plugin base. Configs are cached by file path and tracked file names are re-read
 * on reload.
 */
public abstract class BungeePluginBase extends PluginLoader {

  /**
   * Filled by insertCommand, which casts each object to BungeeCommand; getCommands hands out this
   * same list, not a copy.
   */
  private final List<BungeeCommand> commands = new ArrayList<>();
  /**
   * Stays null until initConfigName runs, so the main-config accessors depend on that call having
   * happened first.
   */
  private String configName;

  public BungeePluginBase(Object plugin, LoaderBootstrap loaderBootstrap) {
    super(plugin, loaderBootstrap);
  }

  public BungeePluginBase(Object plugin, LoaderBootstrap loaderBootstrap,
                          StreamReader streamReader, LoggingProvider loggingProvider) {
    super(plugin, loaderBootstrap, streamReader, loggingProvider);
  }

  @Override
  public void onReload() {
    try {
      // The cache is cleared first so that the getConfig calls further down parse each file from
      // disk again instead of returning cached objects.
      clearLoadedConfigs();
      // A directory named from a table prefix plus the plugin name is made only when one of two
      // bundled resources exists and the checked path is absent; the check and the mkdir use
      // different table entries.
      if ((getResourceAsReader(decodedStrings[0]) != null
          || getResourceAsReader(decodedStrings[4]) != null)
          && !new File(decodedStrings[18] + getName()).exists()) {
        new File(decodedStrings[10] + getName()).mkdir();
      }

      // With a database enabled but no sqlDatabase, the plugin logs and shuts down, and the return
      // skips the config reload; a closed connection is reopened instead.
      if (pluginInfo().isUseDatabase()) {
        if (sqlDatabase == null) {
          getLoggingProvider().severe(decodedStrings[16]);
          shutdown();
          return;
        } else {
          if (sqlDatabase.isClosed()) {
            sqlDatabase.openConnection();
          }
        }
      }

      // Each remembered file name goes through getConfig, which, with the cache just cleared,
      // parses the file again and caches it.
      getLoadedFiles().forEach(this::getConfig);

      if (getMainConfig().contains(decodedStrings[11])) {
        getLoggingProvider().setDebug(getMainConfig().getBoolean(decodedStrings[20]));
      }
      getLoaderBootstrap().reload();
      getLoggingProvider().info(decodedStrings[19]);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public PluginConfig getConfig(String configName) {
    String fileName = configName;
    File file = getConfigFile(fileName);
    // The cache key is the file path, so equal names in different subfolders get separate entries.
    if (!getLoadedConfigs().asMap().containsKey(file.getPath())) {
      PluginConfig pluginConfig = new EncryptedPluginConfig(this, file,
          loadYamlConfig(fileName));
      getLoadedConfigs().put(file.getPath(), pluginConfig);
      return pluginConfig;
    }
    // requireNonNull throws a NullPointerException if the entry is gone by the time it is read,
    // even though it was present at the containsKey check.
    return (EncryptedPluginConfig) Objects.requireNonNull(getLoadedConfigs().getIfPresent(file.getPath()));
  }

  @Override
  public void shutdown() {
    // Child plugins are shut down only when the bootstrap name matches a table entry, ignoring
    // case; null loaders and null platform loaders are skipped.
    boolean lp = getLoaderBootstrap().getName().equalsIgnoreCase(decodedStrings[1]);
    if (lp && !getPlugins().isEmpty()) {
      for (PluginLoader pl : getPlugins().values()) {
        if (pl == null) continue;
        BungeeLoader platformLoader = (BungeeLoader) pl.getPlatformLoader();
        if (platformLoader == null) continue;
        platformLoader.getBungeePluginLoader().shutdown();
      }
    }
    // Listeners and commands are unregistered from the proxy before invalidate runs.
    getProxy().getPluginManager().unregisterListeners(getBungeePlugin());
    getProxy().getPluginManager().unregisterCommands(getBungeePlugin());
    invalidate();
  }

  public ProxyServer getProxy() {
    return ProxyServer.getInstance();
  }

  public void insertCommand(Object object) {
    getCommands().add((BungeeCommand) object);
  }

  public List<BungeeCommand> getCommands() {
    return commands;
  }

  public PluginConfig getMainConfig() {
    return getConfig(configName);
  }

  @Override
  public PluginConfig getDefaultConfig() {
    return getConfig(configName);
  }

  public PluginPackageLoader getPackageLoader(Object object) {
    return new BungeePackageLoader(this, object);
  }

  public String initConfigName() {
    // The main config name depends on which bundled resource exists; loadFile then makes sure that
    // file is on disk and remembered for reloads.
    if (getResource(decodedStrings[12]) != null) {
      configName = decodedStrings[3];
    } else {
      configName = decodedStrings[6];
    }
    loadFile(configName);
    return configName;
  }

  public PluginConfig getMessages() {
    // The file name is a table prefix plus the lowercased language id, so each language gets its
    // own file and cache entry.
    return getConfig(decodedStrings[14] + getLanguage().getId().toLowerCase());
  }

  public File loadFile(String name) {
    String fileName = name;
    // The suffix that is checked and the suffix that is appended come from different table
    // entries.
    if (!fileName.endsWith(decodedStrings[9])) {
      fileName += decodedStrings[2];
    }

    File file = new File(getDataFolder(), fileName);
    // Parent directories are made first so that createNewFile can work for names with subfolders.
    file.getParentFile().mkdirs();
    // A name is stored once, so onReload re-reads it only once.
    if (!getLoadedFiles().contains(fileName)) {
      getLoadedFiles().add(fileName);
    }

    if (fileName.contains(decodedStrings[5])) {
      File subfolder = new File(getDataFolder(), fileName.split(decodedStrings[13])[0]);
      subfolder.mkdir();
    }

    if (!file.exists()) {
      try {
        // A createNewFile failure is printed but not thrown, and the default content is still
        // written.
        file.createNewFile();
      } catch (IOException e) {
        e.printStackTrace();
      }

      // Fill the new file with the bundled default resource, if there is one
      try {
        // When the name contains a marker, the bundled resource is looked up by the part after the
        // split separator (index 1). If no resource is found or the write fails, the file silently
        // stays empty.
        ResourceWriter.writeStream(file, getResource(fileName.contains(decodedStrings[17]) ?
            fileName.split(decodedStrings[7])[1] : fileName));
      } catch (Exception ignore) {
      }
    }
    return file;
  }

  public File getConfigFile(String name) {
    return loadFile(name);
  }

  /**
   * Commands and events are both loaded through a new package loader; errors are printed, not
   * thrown.
   */
  public void registerCommand(Class aClass) {
    try {
      getPackageLoader(this).load(aClass);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void registerEvent(Class aClass) {
    try {
      getPackageLoader(this).load(aClass);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public Plugin getBungeePlugin() {
    // Non-legacy setups use the shared EvvaLia instance; legacy ones cast the bootstrap's
    // plugin object.
    if (!isLegacy()) {
      return EvvaLia.getInstance().getPlugin();
    }

    return (Plugin) getLoaderBootstrap().getPlugin();
  }

  public void keepSaveConfig() {
    keepSaveConfig(configName);
  }

  public YamlConfiguration loadYamlConfig(String name) {
    String configName = name;

    // A missing file is created through loadFile. On an IOException this returns null, and
    // getConfig passes that null into EncryptedPluginConfig.
    if (!configName.endsWith(decodedStrings[15])) configName += decodedStrings[8];

    try {
      File file = new File(getDataFolder(), configName);
      if (!file.exists()) {
        file = loadFile(configName);
      }
      return YamlConfiguration.loadConfiguration(file);
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    }
  }


  private static String[] decodedStrings = new String[21];
  // Decodes the obfuscated string table
  static {
    String chars = "\u22e9\u22d3\u5b3a\u5b36\u5b37\u5b5f\u5b60\u5b3e\u5af7\u5b50\u5b34\u5b35\u22e9\u22d2\u5b15\u5b3c\u5ac8\u5b5f\u5b19\u5b35\u5b6c\u5b3e\u5b60\u5b37\u5b6a\u22e9\u22dd\u5af7\u5b50\u5b34\u5b35\u22e9\u22d9\u5b3b\u5b6c\u5b37\u5b3e\u5b3c\u5b3c\u5b3a\u5b36\u5b37\u5b5f\u5b60\u5b3e\u5af7\u5b50\u5b34\u5b35\u22e9\u22d9\u5b3b\u5b6c\u5b37\u5b3e\u5b3c\u5b3c\u5b3a\u5b36\u5b37\u5b5f\u5b60\u5b3e\u5af7\u5b50\u5b34\u5b35\u22e9\u22e8\u5af6\u22e9\u22d3\u5b3a\u5b36\u5b37\u5b5f\u5b60\u5b3e\u5af7\u5b50\u5b34\u5b35\u22e9\u22e8\u5af6\u22e9\u22dd\u5af7\u5b50\u5b34\u5b35\u22e9\u22dd\u5af7\u5b50\u5b34\u5b35\u22e9\u2281\u5b39\u5b35\u5b6c\u5b3e\u5b60\u5b37\u5b6a\u5af6\u22e9\u22d3\u5b3d\u5b3c\u5b3b\u5b6c\u5b3e\u5af4\u5b34\u5b36\u5b3d\u5b3c\u22e9\u22d9\u5b3b\u5b6c\u5b37\u5b3e\u5b3c\u5b3c\u5b3a\u5b36\u5b37\u5b5f\u5b60\u5b3e\u5af7\u5b50\u5b34\u5b35\u22e9\u22e8\u5af6\u22e9\u22d7\u5b35\u5ac8\u5b37\u5b3e\u5af6\u5b34\u5b3c\u5b6a\u5b6a\u5ac8\u5b3e\u5b3c\u5b6a\u5ac6\u22e9\u22dd\u5af7\u5b50\u5b34\u5b35\u22e9\u2282\u5b1d\u5ac8\u5b6d\u5ac8\u5b3b\u5ac8\u5b6a\u5b3c\u2289\u5b3a\u5b36\u5b37\u5b37\u5b3c\u5b3a\u5b6d\u5b60\u5b36\u5b37\u2289\u5b60\u5b6a\u2289\u5b37\u5b6c\u5b35\u5b35\u22e9\u22e8\u5af6\u22e9\u2281\u5b39\u5b35\u5b6c\u5b3e\u5b60\u5b37\u5b6a\u5af6\u22e9\u228d\u5b7e\u5ac8\u5aca\u5b3c\u5b6d\u5b6d\u5b60\u5b37\u5b3e\u5b6a\u2289\u5b6b\u5b3c\u5b35\u5b36\u5ac8\u5b3d\u5b3c\u5b3d\u2288\u22e9\u22d3\u5b3d\u5b3c\u5b3b\u5b6c\u5b3e\u5af4\u5b34\u5b36\u5b3d\u5b3c";
    char[] chars2 = chars.toCharArray();
    // Each of the 238 table characters is changed in place by the same fixed chain of additions,
    // subtractions and XORs.
    for (int i = 0, l = 238; i < l; i++)
      chars2[i] = (char) (((chars2[i] - 43265 + 39954 ^ 0xB9C5 ^ 0xC215) + 9670 + 26663 ^
          0xE849 ^ 0xB6FA ^ 0xBD7A) - 6396 + 1181 - 2943);
    chars = new String(chars2);
    char[] chars3 = chars.toCharArray();
    int stringCount = 0;
    // Each entry is two header characters that give its length, followed by that many characters;
    // j moves past the entry to the next header.
    for (int i = 0, j; i < 238; i = j) {
      int lengthHigh = chars3[i++];
      int lengthLow = chars3[i++];
      // lengthLow fits in 16 bits, so masking with ~lengthLow leaves lengthHigh << 16 unchanged,
      // and the length is high * 65536 + low: high 0, low 7 gives 7, and high 1, low 2 gives
      // 65538.
      int stringLen = (lengthHigh << 16 & ~lengthLow) + lengthLow;
      char[] buffer = new char[stringLen];
      for (int k = 0; k < stringLen; k++) {
        // (i ^ k) + 2 * (i & k) equals i + k, so the characters are copied in order, starting
        // right after the header.
        buffer[k] = chars3[(i ^ k) + 2 * (i & k)];
      }
      decodedStrings[stringCount++] = new String(buffer);
      j = i + stringLen;
    }
  }

}
