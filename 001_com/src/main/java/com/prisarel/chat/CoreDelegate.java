package com.prisarel.chat;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

/**
 * The core behind a platform plug-in of this older form: its name, its delegate (the plug-in's own
 * code, when one is given), its configuration, the maker's service, libraries and usage figures,
 * and the commands and listeners it registers. The platform class forwards its life cycle here,
 * and this hands each step to the platform's plug-in loader.
 */
public class CoreDelegate {

    final String name;
    private final Supplier<? extends DelegatingPlugin> delegateProvider;
    private final PlatformPlugin<?> plugin;
    private final List<LegacyChatCommand2<?>> commands = new ArrayList<>();
    private final List<ChatEventSupport> listeners = new ArrayList<>();
    private DelegatingPlugin delegate;
    private FileStorage config;
    private ChatHistoryLoader management;
    private DependencyManager dependencyManager;
    private Metrics metrics;
    private SupportReporter nplugin;
    // Read by DelayedMessageTask (a console notice sent later while the core still runs): whether the core is
    // enabled, the thread that enabled it, and where and how the notice is sent. Nothing held sets sender or
    // separator (nothing creates the task either).
    volatile boolean enabled;
    Thread thread;
    MessageSender6 sender;
    String separator;

    public CoreDelegate(String name, Supplier<? extends DelegatingPlugin> delegateProvider, PlatformPlugin<?> plugin) {
        this.name = name;
        this.delegateProvider = delegateProvider;
        this.plugin = plugin;
    }

    /** Creates the parts that need nothing from the platform yet. */
    public void initialize() {
        this.metrics = new Metrics(name);
        this.dependencyManager = new DependencyManager(plugin);
        this.nplugin = new SupportReporter(plugin);
    }

    public void load() {
        FileStorage.setBackend(plugin.getIPluginLoader().getLoader());
        if (delegateProvider != null && delegate == null) {
            delegate = delegateProvider.get();
            delegate.core = plugin;
        }
        plugin.getIPluginLoader().preloadPlugin();
        plugin.getIPluginLoader().loadPlugin();
    }

    public void enable() {
        getConfig();
        plugin.getIPluginLoader().enablePlugin();
        thread = Thread.currentThread();
        enabled = true;
    }

    public void disable() {
        enabled = false;
        plugin.getIPluginLoader().disablePlugin();
        commands.clear();
        listeners.clear();
    }

    public DelegatingPlugin getDelegate() {
        return delegate;
    }

    /** The folder of the core's own files: the plug-in's data folder. */
    public File getCoreFolder() {
        return plugin.getDataFolder();
    }

    /** The core's configuration file, config.yml in the core folder, loaded on first use. */
    public synchronized FileStorage getConfig() {
        if (config == null) {
            config = new FileStorage("config.yml", getCoreFolder());
        }
        return config;
    }

    public synchronized ChatHistoryLoader getManagement() {
        if (management == null) {
            management = new ChatHistoryLoader(getConfig());
        }
        return management;
    }

    public ServerApi getSharedServer() {
        return plugin.getIPluginLoader().getSettings();
    }

    public DependencyManager getDependencyManager() {
        return dependencyManager;
    }

    public Metrics getMetrics() {
        return metrics;
    }

    public SupportReporter getNplugin() {
        return nplugin;
    }

    public synchronized void registerCommands(LegacyChatCommand2<?> command, LegacyChatCommand2<?>... more) {
        List<LegacyChatCommand2<?>> all = new ArrayList<>();
        all.add(command);
        Collections.addAll(all, more);
        for (LegacyChatCommand2<?> each : all) {
            each.invoke(plugin);
            commands.add(each);
        }
    }

    public synchronized void registerListeners(ChatEventSupport listener, ChatEventSupport... more) {
        List<ChatEventSupport> all = new ArrayList<>();
        all.add(listener);
        Collections.addAll(all, more);
        for (ChatEventSupport each : all) {
            each.register(plugin.original());
            listeners.add(each);
        }
    }

    public List<LegacyChatCommand2<?>> getCommands() {
        return Collections.unmodifiableList(commands);
    }

    public List<ChatEventSupport> getListeners() {
        return Collections.unmodifiableList(listeners);
    }
}
