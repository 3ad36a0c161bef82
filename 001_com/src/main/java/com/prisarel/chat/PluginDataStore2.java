/*
 * Per-player key/value storage with a data folder. getAs casts the store to DataStoreBridge, so an
 * implementation that isn't one throws ClassCastException there.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.List;
import java.util.Set;

public interface PluginDataStore2 {

  default <T> T getAs(Object player, Class<T> type) {
    return type.cast(((DataStoreBridge) this).resolve(player));
  }

  void saveFile(Object player, File file);

  boolean hasKey(Object player, String key);

  File getDataFolder();

  Set<String> getKeys(Object player, String key);

  Object getValue(Object player, String key);

  List<String> getList(Object player, String key, List<String> defaults);

  /**
   * Unsupported unless an implementation overrides it.
   */
  default void setString(Object player, String key) {
    throw new UnsupportedOperationException();
  }

  void setValue(Object player, String key, Object value);
}
