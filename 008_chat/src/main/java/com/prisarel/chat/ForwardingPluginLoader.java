package com.prisarel.chat;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLoader;
import org.bukkit.plugin.RegisteredListener;

/**
 * Plugin loader that hands loading, description lookups and listener creation to the context
 * plugin's own loader. Enabling and disabling do nothing.
 */
class ForwardingPluginLoader implements PluginLoader {

  final ProxyContext context;

  ForwardingPluginLoader(ProxyContext context) {
    this.context = context;
  }

  @Override
  public Plugin loadPlugin(File file) {
    return context.craftbukkitHandler.getPluginLoader().loadPlugin(file);
  }

  @Override
  public PluginDescriptionFile getPluginDescription(File file) {
    return context.craftbukkitHandler.getPluginLoader().getPluginDescription(file);
  }

  @Override
  public Pattern[] getPluginFileFilters() {
    return new Pattern[0];
  }

  @Override
  public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(
      Listener listener, Plugin plugin) {
    return context.craftbukkitHandler.getPluginLoader().createRegisteredListeners(listener, plugin);
  }

  @Override
  public void enablePlugin(Plugin plugin) {
  }

  @Override
  public void disablePlugin(Plugin plugin) {
  }

}
