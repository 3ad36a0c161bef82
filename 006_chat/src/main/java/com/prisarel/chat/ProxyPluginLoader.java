/*
 * PluginLoader that forwards description reading, plugin loading and listener registration to the
 * loader of host.wrappedPlugin, while enabling and disabling do nothing.
 */
package com.prisarel.chat;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.InvalidDescriptionException;
import org.bukkit.plugin.InvalidPluginException;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.RegisteredListener;

class ProxyPluginLoader implements PluginLoader {

   final BridgePlugin host;

   public void enablePlugin(Plugin plugin) {
   }

   @Override
   public PluginDescriptionFile getPluginDescription(File file) throws InvalidDescriptionException {
      // host.wrappedPlugin is read on every call, so it must be set before any forwarding method
      // runs.
      return this.host.wrappedPlugin.getPluginLoader().getPluginDescription(file);
   }

   public void disablePlugin(Plugin plugin) {
   }

   @Override
   public Plugin loadPlugin(File file) throws InvalidPluginException {
      return this.host.wrappedPlugin.getPluginLoader().loadPlugin(file);
   }

   @Override
   public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin) {
      return this.host.wrappedPlugin.getPluginLoader().createRegisteredListeners(listener, plugin);
   }

   public Pattern[] getPluginFileFilters() {
      // Returns a new array of length filterCount; its slots are null since new arrays start
      // empty.
      return new Pattern[filterCount];
   }

   ProxyPluginLoader(BridgePlugin host) {
      this.host = host;
   }

   /**
    * Rotating 0 by any count gives 0, so the filter array is always empty.
    */
   private static int filterCount = 0 >>> 250 | 0 << -250;
}
