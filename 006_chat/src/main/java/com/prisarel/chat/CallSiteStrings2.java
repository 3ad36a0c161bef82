package com.prisarel.chat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The core lifecycle each bootstrap hands load, enable and disable to (the bootstraps call it
 * {@code CallSiteStrings2}; no folder held it, so it is written from what the bootstraps,
 * {@link PluginFacade} and {@link MessageTarget} call). The platform work is done by the
 * bootstrap's {@link ChatModule}: the core asks it for the scheduler, the plugin-message registrar
 * and the player registry, and forwards each lifecycle step to it.
 */
public class CallSiteStrings2 {

    /** The plug-in name handed in by the bootstrap (its {@code getName2()}). */
    final String label;
    /** The plug-in version (its {@code getVersion()}). */
    final String token;

    private final ConfigStore configStore;
    private final PluginFacade<?> host;
    private final List<Lifecycle> commands = new ArrayList<>();

    /** The part the bootstrap's hooks are handed on to, once one is attached. */
    private ChatWrapper resource;
    private ChatModule module;
    private TaskScheduler handler;
    private PacketCodec active;
    private PlayerRegistry players;
    private ChatLoader timer;
    private ChatRefresher refresher;
    private final StateMachine policy = new StateMachine();
    private DriverLoaderFactory connector;
    private LineReader2 engine;
    private boolean enabled;
    private int flags;
    private Object verifier;
    private AuthToken session;

    public CallSiteStrings2(String label, String token, ConfigStore configStore, PluginFacade<?> host) {
        this.label = label;
        this.token = token;
        this.configStore = configStore;
        this.host = host;
    }

    /** Load: the platform's load hook runs (the Bukkit one injects the LegendChat bridge). */
    public void startPlugin() {
        DebugLog.setLogger(host.getResources());
        module = host.getLogger();
        timer = new ChatLoader(host);
        connector = new DriverLoaderFactory(new File(host.getPluginFile(), "libraries"));
        LineReader2.setStorage(module.getDataStorage());
        engine = new LineReader2("config.yml");
        engine.ensure("config.yml");
        module.disable();
    }

    /**
     * Enable: the plug-in description is checked first (a failed check disables the plug-in, as
     * the bootstraps' {@code reloadConfig} does); then the platform parts are built and the
     * platform's enable hook runs.
     */
    public void initialize() {
        if (module.matches(label)) {
            host.reloadConfig();
            return;
        }
        refresher = new ChatRefresher(module.getSettings());
        module.start();
        handler = module.getResourceTracker();
        active = module.getEventBus();
        players = module.getTaskQueue();
        ApiHolder.setApi(players);
        attachAll(module.getMessageHandler(), module.getOutputHandler());
        enabled = true;
        module.enable();
    }

    /** Disable: the platform's disable hook runs, then commands and tasks are stopped. */
    public void shutdown() {
        if (!enabled) {
            return;
        }
        enabled = false;
        try {
            module.flush();
        } finally {
            for (Lifecycle command : commands) {
                command.stop();
            }
            commands.clear();
            if (handler != null) {
                handler.shutdown();
            }
        }
    }

    /** Reload: the platform's reload hook runs. */
    public void reload() {
        if (enabled) {
            module.reset();
        }
    }

    public boolean isLoaded() {
        return resource != null;
    }

    public ChatWrapper getResource() {
        return resource;
    }

    @SuppressWarnings("unchecked")
    public <T extends ChatWrapper> T getHandle() {
        return (T) resource;
    }

    /** The plugin-message registrar; it exists only once the plug-in is enabled. */
    public PacketCodec requireActive() {
        if (active == null) {
            throw new IllegalStateException("the plug-in is not enabled");
        }
        return active;
    }

    /** The platform's task scheduler. */
    public TaskScheduler getHandler() {
        return handler;
    }

    public PlayerRegistry getPlayerRegistry() {
        return players;
    }

    public ChatRefresher getStore() {
        return refresher;
    }

    public StateMachine getPolicy() {
        return policy;
    }

    public DriverLoaderFactory getConnector() {
        return connector;
    }

    /** The plug-in's configuration file. */
    public LineReader2 getEngine() {
        return engine;
    }

    public ChatLogger getObject() {
        return host.getResources();
    }

    public ChatLoader getTimer() {
        return timer;
    }

    public ConfigStore getName() {
        return configStore;
    }

    public File getDataFolder() {
        return host.getPluginFile();
    }

    /** Registers each listener with the platform. */
    public void attachAll(MessageHandler2 listener, MessageHandler2... listeners) {
        listener.handle(host);
        for (MessageHandler2 other : listeners) {
            other.handle(host);
        }
    }

    /** Registers each command with the platform; they are unregistered on disable. */
    public void addItems(ChatBaseHelper<?> command, ChatBaseHelper<?>... others) {
        commands.add(command.create(host));
        for (ChatBaseHelper<?> other : others) {
            commands.add(other.create(host));
        }
    }

    /** Attaches the part the bootstrap's hooks are handed on to. */
    public void attach(ChatWrapper attachment) {
        attachment.setDelegate(host);
        this.resource = attachment;
    }

    /** The flags the bootstrap last set ({@link MessageTarget#sendById}). */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /** The server's name, as the platform module described it at enable (the admin status shows it). */
    public String getShortName() {
        return refresher.getName2().getName();
    }

    /**
     * The licence verifier (a {@code SignatureVerifier} on Bukkit) and the session token of the
     * licence client. No folder holds the client that would set them, so they stay null and the
     * admin status prints its "absent" texts; nothing here passes or replaces the licence check.
     */
    @SuppressWarnings("unchecked")
    public <T> T getVerifier() {
        return (T) verifier;
    }

    public AuthToken getSession() {
        return session;
    }

    @Override
    public String toString() {
        return label + " v" + token;
    }
}
