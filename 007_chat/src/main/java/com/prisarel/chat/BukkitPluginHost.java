/*
 * Bridges a Bukkit loader plugin to the chat core. The constructor builds a ChatLoader from the
 * excludes string, the loader's version and this host, plus a PluginHolder and a JulChatLogger
 * over the loader's logger. Lifecycle calls forward to the core. The protected start, stop, enable
 * and reload helpers reach the core's payload only once the core reports ready. Accessors return
 * the loader's server and data folder, and the core's scheduler and settings cast to Bukkit types.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public class BukkitPluginHost implements LoaderBootstrap, ChatSource<BukkitLoader>, LifecycleHooks {

    private final BukkitLoader loader;
    private final PluginHolder hooks;
    final ChatLoader core;
    private final Logger3 logger;


    public void load() {
        core.start2();
    }

    protected void stopCore() {
        // Skipped until the core reports ready; the same guard sits in every payload helper.
        if (core.isReady()) {
            core.getPayload().stop();
        }
    }

    @Override
    public boolean isEnabled() {
        return loader.isEnabled();
    }

    protected ServerEntry[] createSlots() {
        return new ServerEntryImpl[0];
    }

    @Override
    public void getAliases() {
        // Disables the loader through the server's plugin manager; the enabled check makes a
        // second call do nothing.
        if (isEnabled()) {
            loader.getServer().getPluginManager().disablePlugin(loader);
        }
    }

    public void disable() {
        core.unload();
    }

    @Override
    public ChannelBridge getDelay() {
        return getSettings();
    }

    @Override
    public ChatEvent2 getLogger() {
        return hooks;
    }

    public void enable() {
        core.load();
    }

    @Override
    public MessageRegistry getAdapter() {
        return getChat();
    }

    public BukkitChatScheduler getChat() {
        // Throws ClassCastException if the core's scheduler is not a BukkitChatScheduler;
        // getAdapter returns this same object.
        return (BukkitChatScheduler) core.getScheduler();
    }

    public ChannelRegistrar2 getSettings() {
        return (ChannelRegistrar2) core.getSettings();
    }

    @Override
    public File getFolder() {
        return loader.getDataFolder();
    }

    protected void startCore() {
        if (core.isReady()) {
            core.getPayload().start();
        }
    }

    @Override
    public ChatLoader getDelegate() {
        return core;
    }

    protected void enableCore() {
        if (core.isReady()) {
            core.getPayload().enable();
        }
    }

    public Server getHandler() {
        return loader.getServer();
    }

    @Override
    public BukkitLoader getCooldown() {
        return loader;
    }

    protected void reloadCore() {
        if (core.isReady()) {
            core.getPayload().reload();
        }
    }

    // índice 1: porta do servidor
    @Override
    public Object getItem(int index) {
        // Any other index gives null; the port is boxed to an Integer.
        return index == 1 ? getHandler().getPort() : null;
    }

    @Override
    public String getVersion() {
        return core.version;
    }

    @Override
    public String getExcludes() {
        return core.baseUrl;
    }

    @Override
    public Logger3 setAsync() {
        return logger;
    }

    @Override
    public String toString() {
        return core.toString();
    }

    public BukkitPluginHost(BukkitLoader loader, String excludes) {
        this.loader = loader;
        this.hooks = new PluginHolder(this);
        // The core receives this host before logger is assigned, so setAsync returns null until
        // the constructor finishes.
        this.core = new ChatLoader(excludes, loader.getVersion(), this);
        this.logger = new JulChatLogger(loader.getLogger());
    }
}
