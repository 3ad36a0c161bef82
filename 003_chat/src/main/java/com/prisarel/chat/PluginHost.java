package com.prisarel.chat;

import com.prisarel.chat.loader.LoaderBootstrap;
import com.prisarel.chat.loader.platform.BukkitLoader;

import java.io.File;

import org.bukkit.Server;

public class PluginHost implements LoaderBootstrap, PluginWrapper, PluginDelegate {

    private final BukkitLoader loader;
    private final PluginGuard handlerRegistry;
    private final PluginLogger2 logger;
    final ChatBootstrap core;

    public PluginHost(BukkitLoader loader, String serverName) {
        this.loader = loader;
        this.handlerRegistry = new PluginGuard(this);
        this.core = new ChatBootstrap(serverName, loader.getVersion(), this);
        this.logger = new JavaLoggerAdapter(loader.getLogger());
    }

    public BukkitLoader getLoader() {
        return this.loader;
    }

    @Override
    public ChatApi2 getLogger() {
        return this.handlerRegistry;
    }

    @Override
    public void reload() {
        if (this.isEnabled()) {
            this.loader.getServer().getPluginManager().disablePlugin(this.loader);
        }
    }

    public void enable() {
        this.core.run();
    }

    protected void onReload() {
        if (this.core.isActive()) this.core.getResult().reset();
    }

    public void load() {
        this.core.initialize();
    }

    @Override
    public boolean isEnabled() {
        return this.loader.isEnabled();
    }

    public BukkitTaskExecutor getSettings() {
        return (BukkitTaskExecutor) this.core.getHandler();
    }

    @Override
    public Object getPlugin2() {
        return this.getLoader();
    }

    public void disable() {
        this.core.close();
    }

    protected void onStop() {
        if (this.core.isActive()) this.core.getResult().stop();
    }

    @Override
    public TaskScheduler getEventBus() {
        return this.getSettings();
    }

    @Override
    public PluginLogger2 getCooldown() {
        return this.logger;
    }

    public Server getServer() {
        return this.loader.getServer();
    }

    @Override
    public ChatBootstrap getPlugin() {
        return this.core;
    }

    protected void onTick() {
        if (this.core.isActive()) this.core.getResult().close();
    }

    // Option code that is answered with the server port
    private static int portRequestCode;
    private static int slotCount = 0 >>> 17 | 0 << -17;

    static {
        portRequestCode = Integer.reverse(Integer.MIN_VALUE);
    }

    @Override
    public Object getOption(int n) {
        if (n == portRequestCode) {
            return this.getServer().getPort();
        }
        return null;
    }

    @Override
    public File getFile() {
        return this.loader.getDataFolder();
    }

    protected PluginInfo[] createSlots() {
        return new ChatModule[slotCount];
    }

    protected void onStart() {
        if (this.core.isActive()) this.core.getResult().start();
    }

    @Override
    public String toString() {
        return this.core.toString();
    }

    @Override
    public PacketCodec getServerInfo() {
        return this.getMainSettings();
    }

    public ChannelRegistrar2 getMainSettings() {
        return (ChannelRegistrar2) this.core.getResult2();
    }

    @Override
    public String getVersion() {
        return this.core.label;
    }

    @Override
    public String getPluginName() {
        return this.core.address;
    }

}
