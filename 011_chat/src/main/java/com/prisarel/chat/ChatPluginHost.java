/*
 * Wraps a BukkitLoader as a plugin facade, building a listener registry, a ChannelHandler given
 * this host, and a logger over the loader's logger. Lifecycle calls pass straight to the handler,
 * while the protected call hooks reach its instance only after it reports itself initialized.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public abstract class ChatPluginHost
    implements LoaderBootstrap, PluginFacade<BukkitLoader>, ChatEventDelegate {

  private final PluginListenerRegistry helper;
  final ChannelHandler core;
  private final BukkitLoader bukkitLoader;
  private final PluginLogHandler logHandler;

  /**
   * Int shifts use only the low five bits of the distance: 203 & 31 is 11 and 2048 is 2 to the
   * 11th, so the right shift gives 1 and the left shift by 21 gives 0, making portIndex 1.
   */
  private static int portIndex = (2048 >>> 203 | 2048 << -203)
      & ~0;

  protected abstract HookedPluginInfo[] getCommandList();

  public ChatPluginHost(
      BukkitLoader bukkitLoader,
      String uid,
      PluginDescriptor loaderConfig) {
    this.bukkitLoader = bukkitLoader;
    this.helper = new PluginListenerRegistry(this);
    this.core = new ChannelHandler(
            uid,
            bukkitLoader.getVersion(),
            loaderConfig,
            this
    );
    this.logHandler = new BukkitChatLogger(bukkitLoader.getLogger());
  }

  public void load() { core.load(); }
  public void enable() { core.enable(); }
  public void disable() { core.disable(); }

  protected void callLoad() {
    // Each call hook does nothing while the handler is not initialized.
    if (core.isInitialized()) {
      core.getInstance().callLoad();
    }
  }

  protected void callEnable() {
    if (core.isInitialized()) {
      core.getInstance().callEnable();
    }
  }

  protected void callDisable() {
    if (core.isInitialized()) {
      core.getInstance().callDisable();
    }
  }

  protected void callReload() {
    if (core.isInitialized()) {
      core.getInstance().callReload();
    }
  }

  // Override methods
  @Override
  public PlatformScheduler setDebugMode(boolean enabled) {
    return core.setDebugMode(enabled);
  }

  @Override
  public ChannelHandler getCore() {
    return this.core;
  }

  // Public methods
  @Override
  public ChatApi getSettings() {
    return getSettingsImpl();
  }

  /**
   * The cast throws ClassCastException if the handler's settings object is not a
   * ChannelRegistrar2.
   */
  public ChannelRegistrar2 getSettingsImpl() { return (ChannelRegistrar2) core.getSettings(); }

  public Server getServer() {
    return bukkitLoader.getServer();
  }

  @Override
  public ListenerRegistry getHelper() {
    return helper;
  }

  @Override
  public BukkitLoader getPlugin() {
    return bukkitLoader;
  }

  @Override
  public String getVersion() {
    // Name and version come from the handler, not from the loader.
    return core.version;
  }

  @Override
  public PluginLogHandler getLogHandler() {
    return logHandler;
  }

  @Override
  public String getName() {
    return core.name;
  }

  @Override
  public File getDataFolder() {
    return bukkitLoader.getDataFolder();
  }

  @Override
  public boolean isEnabled() {
    return bukkitLoader.isEnabled();
  }

  @Override
  public Object getPropertyValue(int id) {
    // Any id other than portIndex yields null.
    if (id == portIndex) {
      return getServer().getPort();
    } else {
      return null;
    }
  }

  @Override
  public String toString() {
    return core.toString();
  }

  @Override
  public void disablePlugin2() {
    // Skipping when not enabled avoids handing an already disabled loader back to the plugin
    // manager.
    if (isEnabled()) {
      bukkitLoader.getServer().getPluginManager().disablePlugin(bukkitLoader);
    }
  }
}
