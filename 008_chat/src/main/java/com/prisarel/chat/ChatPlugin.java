package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public class ChatPlugin implements LoaderBootstrap, SelectableDelegate, ChatContext<BukkitLoader> {

    // Setting key whose value is the server port.
    private static final int PORT_KEY = 1;

    private final PluginIntegrityChecker listeners;
    final ChatComponent core;
    private final BukkitLoader loader;
    private final LoggerBridge logger;

    public ChatPlugin(BukkitLoader loader, String className, ChatOptions2 options) {
        this.loader = loader;
        this.listeners = new PluginIntegrityChecker(this);
        this.core = new ChatComponent(className, loader.getVersion(), options, this);
        this.logger = new JulLoggerAdapter(loader.getLogger());
    }

    @Override
    public ChatConsole getConfigManager() {
        return listeners;
    }

    @Override
    public MessageCodec getPermissionManager() {
        return getConfig();
    }

    @Override
    public LoggerBridge getPluginSettings() {
        return logger;
    }

    @Override
    public ChatScheduler getPluginLogger() {
        return getChatPluginInstance();
    }

    @Override
    public boolean isEnabled() {
        return loader.isEnabled();
    }

    @Override
    public BukkitLoader getPlugin() {
        return loader;
    }

    @Override
    public String getIdentifier() {
        return this.core.prefix;
    }

    public ChatPluginInstance getChatPluginInstance() {
        return (ChatPluginInstance) core.getState2();
    }

    public PluginChannelHandler getConfig() {
        return (PluginChannelHandler) core.getHandle();
    }

    @Override
    public File getPluginFile() {
        return loader.getDataFolder();
    }

    @Override
    public String getVersion() {
        return core.className;
    }

    public Server getServer() {
        return this.loader.getServer();
    }

    @Override
    public Object getSetting(int key) {
        if (key == PORT_KEY) {
            return getServer().getPort();
        }
        return null;
    }

    @Override
    public void reload() {
        if (isEnabled()) {
            loader.getServer().getPluginManager().disablePlugin(loader);
        }
    }

    public void load() {
        this.core.start2();
    }

    public void enable() {
        this.core.load();
    }

    public void disable() {
        this.core.shutdown();
    }

    @Override
    public ChatComponent target() {
        return core;
    }

    @Override
    public String toString() {
        return this.core.toString();
    }

    protected void preLoad() {
        if (this.core.getState()) {
            this.core.getPart().preLoad();
        }
    }

    protected void postEnable() {
        if (this.core.getState()) {
            this.core.getPart().postEnable();
        }
    }

    protected void preEnable() {
        if (this.core.getState()) {
            this.core.getPart().preEnable();
        }
    }

    protected void preDisable() {
        if (this.core.getState()) {
            this.core.getPart().preDisable();
        }
    }

    protected PluginInfo3[] createCommands() {
        return new ChatInfo[0];
    }


}
