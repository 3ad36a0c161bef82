/*
 * Declares plugin lifecycle calls plus storage, server API and lookup of plugins by name.
 */
package com.prisarel.chat;

public interface PluginLifecycle5 {
   void loadPlugin();

   LegacyDataStorage getStorage();

   boolean hasPlugin(String name);

   void disablePlugin();

   ServerApi getServerApi();

   void preloadPlugin();

   void reload();
}
