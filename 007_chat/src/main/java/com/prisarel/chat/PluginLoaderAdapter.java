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
 * PluginLoader whose enable and disable calls do nothing; description lookup and plugin loading go
 * to the real loader of the wrapped plugin.
 */
class PluginLoaderAdapter implements PluginLoader {

  final ChatInjectorPlugin delegate;

  PluginLoaderAdapter(ChatInjectorPlugin delegate) {
    this.delegate = delegate;
  }

  @Override
  public Pattern[] getPluginFileFilters() {
    // An empty array means this loader claims no plugin files.
    return new Pattern[0];
  }

  @Override
  public void enablePlugin(Plugin plugin) {
  }

  @Override
  public void disablePlugin(Plugin plugin) {
  }

  @Override
  public PluginDescriptionFile getPluginDescription(File file) {
    return delegate.plugin.getPluginLoader().getPluginDescription(file);
  }

  @Override
  public Map<Class<? extends Event>, Set<RegisteredListener>> createRegisteredListeners(Listener listener, Plugin plugin) {
    return delegate.plugin.getPluginLoader().createRegisteredListeners(listener, plugin);
  }

  @Override
  public Plugin loadPlugin(File file) {
    return delegate.plugin.getPluginLoader().loadPlugin(file);
  }
}
