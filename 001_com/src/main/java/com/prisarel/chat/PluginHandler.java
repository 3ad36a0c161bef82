/*
 * Declares plugin lifecycle hooks (preload, load, enable, disable) plus getters for the plugin's
 * info and its loader.
 */
package com.prisarel.chat;

public interface PluginHandler {

      ServerApi getPluginInfo();

      void disable();

      void loadPlugin();

      void enablePlugin();

      void preloadPlugin();

      LegacyDataStorage getPluginLoader();
}
