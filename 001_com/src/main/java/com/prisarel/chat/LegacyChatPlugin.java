package com.prisarel.chat;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Supplier;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * The Bukkit base of the older plug-in form, the server counterpart of {@link NChatPlugin}: a
 * {@link JavaPlugin} whose life cycle goes to its {@link CoreDelegate}, and from there to the
 * plug-in's own load, enable and disable steps.
 */
public abstract class LegacyChatPlugin extends JavaPlugin implements PlatformPlugin<JavaPlugin> {

    final CoreDelegate core;
    final BukkitPluginWrapper pluginLoader = new BukkitPluginWrapper(this);

    public LegacyChatPlugin(String artifact) {
        this(artifact, null);
    }

    public LegacyChatPlugin(String artifact, Supplier<? extends DelegatingPlugin> delegateProvider) {
        this.core = new CoreDelegate(artifact, delegateProvider, this);
        this.core.initialize();
    }

    @Override
    public void onLoad() {
        this.core.load();
    }

    @Override
    public void onEnable() {
        this.core.enable();
    }

    @Override
    public void onDisable() {
        this.core.disable();
        this.getServer().getScheduler().cancelTasks(this);
    }

    protected void enablePlugin() {
        DelegatingPlugin delegate = this.core.getDelegate();
        if (delegate != null) {
            delegate.enablePlugin();
        }
    }

    protected void disablePlugin() {
        DelegatingPlugin delegate = this.core.getDelegate();
        if (delegate != null) {
            delegate.disablePlugin();
        }
    }

    protected void loadPlugin() {
        DelegatingPlugin delegate = this.core.getDelegate();
        if (delegate != null) {
            delegate.loadPlugin();
        }
    }

    protected void preloadPlugin() {
        DelegatingPlugin delegate = this.core.getDelegate();
        if (delegate != null) {
            delegate.preloadPlugin();
        }
    }

    @Override
    public Task2 runTask(boolean async, Runnable runnable) {
        return new TaskBuilder2(runnable).start(this, async);
    }

    @Override
    public Task2 runTask(boolean async, Consumer<Task2> consumer) {
        return new TaskBuilder2(consumer).start(this, async);
    }

    @Override
    public Task2 runTaskLater(boolean async, Runnable runnable, long delay, TimeUnit unit) {
        return new TaskBuilder2(runnable).startLater(this, async, delay, unit);
    }

    @Override
    public Task2 runTaskLater(boolean async, Consumer<Task2> consumer, long delay, TimeUnit unit) {
        return new TaskBuilder2(consumer).startLater(this, async, delay, unit);
    }

    @Override
    public Task2 runTaskTimer(boolean async, Runnable runnable, long delay, long interval, TimeUnit unit) {
        return new TaskBuilder2(runnable).startTimer(this, async, delay, interval, unit);
    }

    @Override
    public Task2 runTaskTimer(boolean async, Consumer<Task2> consumer, long delay, long interval, TimeUnit unit) {
        return new TaskBuilder2(consumer).startTimer(this, async, delay, interval, unit);
    }

    @Override
    public void shutdownPlugin() {
        this.getServer().getPluginManager().disablePlugin(this);
    }

    @Override
    public JavaPlugin original() {
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getAbstractCore() {
        return (T) this.core.getDelegate();
    }

    @Override
    public void sendMessage(String message) {
        this.getLogger().info(message);
    }

    @Override
    public String getVersion() {
        return this.getDescription().getVersion();
    }

    @Override
    public File getCoreFolder() {
        return this.core.getCoreFolder();
    }

    @Override
    public Software getSoftware() {
        return Software.BUKKIT;
    }

    @Override
    public FileStorage getNConfig() {
        return this.core.getConfig();
    }

    @Override
    public ChatHistoryLoader getManagement() {
        return this.core.getManagement();
    }

    @Override
    public ServerApi getSharedServer() {
        return this.core.getSharedServer();
    }

    @Override
    public DependencyManager getDependencyManager() {
        return this.core.getDependencyManager();
    }

    @Override
    public PluginHost3 getIPluginLoader() {
        return this.pluginLoader;
    }

    @Override
    public Metrics getMetrics() {
        return this.core.getMetrics();
    }

    @Override
    public SupportReporter getNplugin() {
        return this.core.getNplugin();
    }

    @Override
    public synchronized void registerCommands(LegacyChatCommand2<?> command, LegacyChatCommand2<?>... more) {
        this.core.registerCommands(command, more);
    }

    @Override
    public synchronized void registerListeners(ChatEventSupport listener, ChatEventSupport... more) {
        this.core.registerListeners(listener, more);
    }
}
