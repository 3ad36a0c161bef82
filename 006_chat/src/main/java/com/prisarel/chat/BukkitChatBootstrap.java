/*
 * Adapts a Bukkit loader to the chat plugin's bootstrap, target and facade interfaces around a
 * CallSiteStrings2 core built in the constructor. The load, enable and disable calls go straight
 * to the core. The onStart, onPause, getFilters and onUnload hooks reach the core's resource only
 * after the core reports it is loaded. Server, data folder and enabled state come from the loader.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public class BukkitChatBootstrap implements LoaderBootstrap, MessageTarget, PluginFacade<Object> {
    /**
     * Integer.reverse(0) is 0, so arrays sized by this value are empty.
     */
    private static int emptyCount = Integer.reverse(0);
    /**
     * 8192 is 2^13, so 8192 >>> 13 gives 1; a shift by -13 acts as a shift by 19, which pushes the
     * bit out to 0; 1 | 0 masked with all ones stays 1.
     */
    private static int portKey = (8192 >>> 13 | 8192 << -13) & ~0;
    final CallSiteStrings2 core;
    private final BukkitLoader loader;
    private final ChatLogger logger;
    private final ChatListenerRegistry listenerRegistry;

    public BukkitChatBootstrap(BukkitLoader loader, String driverKey, ConfigStore configStore) {
        this.loader = loader;
        this.listenerRegistry = new ChatListenerRegistry(this);
        this.core = new CallSiteStrings2(driverKey, loader.getVersion(), configStore, this);
        this.logger = new LoggerAdapter2(loader.getLogger());
    }

    @Override
    public File getPluginFile() {
        return loader.getDataFolder();
    }

    @Override
    public ChatModule getLogger() {
        return listenerRegistry;
    }

    @Override
    public String getName2() {
        return core.label;
    }

    @Override
    public CallSiteStrings2 getDelegate() {
        return core;
    }

    public void disable() {
        core.shutdown();
    }

    @Override
    public String getVersion() {
        return core.token;
    }

    public void enable() {
        core.initialize();
    }

    @Override
    public void reloadConfig() {
        // Disables through the server's plugin manager only while the loader is enabled, otherwise
        // does nothing.
        if (this.isEnabled()) {
            loader.getServer().getPluginManager().disablePlugin(loader);
        }
    }

    @Override
    public Object getService(int i) {
        // Only key 1 yields a value, the server's port boxed as an Integer; any other key gives
        // null.
        if (i == portKey) {
            return getScheduler().getPort();
        }
        return null;
    }

    @Override
    public PacketCodec getStore() {
        return getCoreSettings();
    }

    protected PluginDescriptor[] newDataArray() {
        // Returns a zero-length LibraryDescriptor array typed as PluginDescriptor[].
        return new LibraryDescriptor[emptyCount];
    }

    public PluginChannelRegistrar getCoreSettings() {
        // Throws ClassCastException if the core's active object is not a PluginChannelRegistrar.
        return (PluginChannelRegistrar) core.requireActive();
    }

    protected void onStart() {
        // Forwards only once the core is loaded.
        if (core.isLoaded()) {
            core.getResource().onStart();
        }
    }

    protected void onPause() {
        if (core.isLoaded()) {
            core.getResource().onPause();
        }
    }

    protected void getFilters() {
        if (core.isLoaded()) {
            core.getResource().getFilters();
        }
    }

    @Override
    public TaskScheduler getSettings() {
        return getRuntime();
    }

    @Override
    public Object getOwner() {
        return getBukkitLoader();
    }

    public BukkitSchedulerAdapter getRuntime() {
        // Throws ClassCastException if the handler is not a BukkitSchedulerAdapter.
        return (BukkitSchedulerAdapter) core.getHandler();
    }

    @Override
    public boolean isEnabled() {
        return loader.isEnabled();
    }

    protected void onUnload() {
        if (core.isLoaded()) {
            core.getResource().onUnload();
        }
    }

    public void load() {
        core.startPlugin();
    }

    public Server getScheduler() {
        return this.loader.getServer();
    }

    public BukkitLoader getBukkitLoader() {
        return this.loader;
    }

    @Override
    public String toString() {
        return core.toString();
    }

    @Override
    public ChatLogger getResources() {
        return logger;
    }
}
