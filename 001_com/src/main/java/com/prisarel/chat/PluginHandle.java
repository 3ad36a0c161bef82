/*
 * Declares plugin lifecycle operations, a loaded check by key, and a description lookup.
 */
package com.prisarel.chat;

public interface PluginHandle {

  void enablePlugin();

  void loadPlugin();

  void disablePlugin();

  void reload();

  boolean isPluginLoaded(String key);

  ServerApi getDescription();
}
