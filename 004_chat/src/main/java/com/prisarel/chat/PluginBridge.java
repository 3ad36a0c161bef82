/*
 * Gives access to a plugin's identity, state, logging, scheduling and file locations, and reaches
 * everything else through the ChatManager from getManager(). Each default method forwards to that
 * manager, so getManager() must return a usable manager before any default method runs.
 */
package com.prisarel.chat;

import java.io.File;

public interface PluginBridge<Plugin> {

    boolean isEnabled();

    String getName();

    Plugin getPlugin();

    ChatManager getManager();

    TaskScheduler configure(boolean asynchronous);

    Object getArgument(int index);

    String getVersion();

    PluginLogger getLogger();

    PacketCodec getSettings();

    void reload();

    File getDataFolder();

    ChatSession getCommandRegistry();

    default LocalStorage getConfig() {
        return getManager().getConfig();
    }

    default PluginCore getCore() {
        return getManager().getCore();
    }

    /**
     * At least one service is required, while the varargs may be empty; both go to the manager as
     * given.
     */
    default void register(ChatService<?> chat, ChatService<?>... chats) {
        getManager().register(chat, chats);
    }

    default void install(Installable feature, Installable... features) {
        getManager().install(feature, features);
    }

    default PlayerRegistry getSession() {
        return getManager().getSession();
    }

    default ArchiveReader getChannel() {
        return getManager().getChannel();
    }

    default EncryptedStrings getFormatter() {
        return getManager().getFormatter();
    }

    default CallSiteLinks getPlayerManager() {
        return getManager().getPlayerManager();
    }

    default BootstrapFactory getRepository() {
        return getManager().getRepository();
    }

    default File getPluginDirectory() {
        return getManager().getPluginDirectory();
    }

    /**
     * T is inferred at the call site and is not checked here.
     */
    default <T extends ChatMessageWrapper> T getMessageWrapper() {
        return getManager().getMessageWrapper();
    }
}
