/*
 * Adapts a Bukkit loader plugin to the shared plugin core. Name, version, settings and
 * configuration come from the core, while the data folder, server and enabled state come from the
 * loader. load, enable and disable forward straight to the core, and the four lifecycle hooks
 * forward only while the core reports itself active.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public abstract class AbstractBukkitBootstrap implements LoaderBootstrap, PluginBridge<BukkitLoader>, MessageSenderDelegate {

    // Integer.reverse(Integer.MIN_VALUE) evaluates to 1
    private static int portKey = Integer.reverse(Integer.MIN_VALUE);

    private final BukkitLoader loader;
    final PluginCore core;
    private final ChatSession chatSession;
    private final PluginLogger logger;

    /**
     * chatSession and core both receive this before logger is assigned, so getLogger returns null
     * until the constructor ends.
     */
    public AbstractBukkitBootstrap(BukkitLoader loader, String standardName, ChatManager chatManager) {
        this.loader = loader;
        this.chatSession = new ChatSession(this);
        this.core = new PluginCore(standardName, loader.getVersion(), chatManager, this);
        this.logger = new PluginLoggerAdapter(loader.getLogger());
    }

    @Override
    public String getName() {
        return core.name;
    }

    @Override
    public String getVersion() {
        return core.version;
    }

    @Override
    public File getDataFolder() {
        return loader.getDataFolder();
    }

    @Override
    public BukkitLoader getPlugin() {
        return loader;
    }

    @Override
    public CommandRegistry getCommandRegistry() {
        return chatSession;
    }

    public Server getServer() {
        return loader.getServer();
    }

    @Override
    public PluginCore getCore() {
        return core;
    }

    /**
     * Subclasses supply their modules here.
     */
    protected abstract ChatPlugin[] getModules();

    public void load() {
        core.load();
    }

    public void enable() {
        core.enable();
    }

    public void disable() {
        core.disable();
    }

    protected void onStart() {
        // When the core is inactive the hook does nothing, and the same check guards the other
        // three hooks.
        if (core.isActive()) {
            core.getLifecycle().onStart();
        }
    }

    protected void onShutdown() {
        if (core.isActive()) {
            core.getLifecycle().onShutdown();
        }
    }

    protected void onReload() {
        if (core.isActive()) {
            core.getLifecycle().onReload();
        }
    }

    protected void onStop() {
        if (core.isActive()) {
            core.getLifecycle().onStop();
        }
    }

    @Override
    public boolean isEnabled() {
        return loader.isEnabled();
    }

    @Override
    public void reload() {
        // Disables the loader plugin through Bukkit's plugin manager
        if (isEnabled()) {
            loader.getServer().getPluginManager().disablePlugin(loader);
        }
    }

    @Override
    public PluginLogger getLogger() {
        return logger;
    }

    @Override
    public PacketCodec getSettings() {
        // Throws ClassCastException if the core's channel manager is not a PluginChannelManager.
        return getCorePlugin();
    }

    @Override
    public TaskScheduler configure(boolean firstInitialisation) {
        return core.configure(firstInitialisation);
    }

    public PluginChannelManager getCorePlugin() {
        return (PluginChannelManager) core.getChannelManager();
    }

    @Override
    public Object getArgument(int i) {
        // Only index 1 is recognised, so getArgument(1) yields the server port and every other
        // index yields null.
        if (i == portKey) {
            return getServer().getPort();
        }
        return null;
    }

    @Override
    public String toString() {
        return core.toString();
    }
}
