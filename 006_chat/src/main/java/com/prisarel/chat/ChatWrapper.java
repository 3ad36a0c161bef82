package com.prisarel.chat;

/**
 * A part a bootstrap attaches to its core ({@link MessageTarget#sendMessage(ChatWrapper)}): once
 * attached, the bootstrap's lifecycle hooks are handed on to it ({@link CallSiteStrings2#getResource()}).
 * No folder held this type; written from its callers and from {@link ChatStatusSender}, which
 * extends it and overrides {@link #init()}.
 */
public abstract class ChatWrapper {

    private PluginFacade<?> plugin;

    /** Called by the core when the part is attached. */
    void attachTo(PluginFacade<?> plugin) {
        this.plugin = plugin;
    }

    public PluginFacade<?> getPlugin() {
        return plugin;
    }

    public String getVersion() {
        return plugin.getVersion();
    }

    /** Runs when the plug-in is enabled. */
    public void init() {
    }

    /** Enable hook: runs {@link #init()}. */
    public void onStart() {
        init();
    }

    /** Disable hook. */
    public void onPause() {
    }

    /** Reload hook. */
    public void getFilters() {
    }

    /** Load hook. */
    public void onUnload() {
    }
}
