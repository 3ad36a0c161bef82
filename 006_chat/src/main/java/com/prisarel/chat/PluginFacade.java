/*
 * Gives plugin code one handle to the chat plugin's parts. Most getters and both register methods
 * are default methods that forward to the object returned by getDelegate(). Implementors must
 * supply getDelegate() and the other abstract members.
 */
package com.prisarel.chat;

import java.io.File;

public interface PluginFacade<Plugin> {

    default ChatLogger getResources() {
        return getDelegate().getObject();
    }

    default ChatRefresher getChatRefresher() {
        return getDelegate().getStore();
    }

    default StateMachine getRegistry() {
        return getDelegate().getPolicy();
    }

    default DriverLoaderFactory getCache() {
        return getDelegate().getConnector();
    }

    default ChatLoader getTimer() {
        return getDelegate().getTimer();
    }

    default ConfigStore getConfigManager() {
        return getDelegate().getName();
    }

    default LineReader2 getMessages() {
        return getDelegate().getEngine();
    }

    /**
     * The first listener is a separate parameter, so the call needs at least one listener. Both it
     * and the rest are handed to the delegate in one attachAll call.
     */
    default void registerHandlers(MessageHandler2 listener, MessageHandler2... listeners) {
        getDelegate().attachAll(listener, listeners);
    }

    default void registerCommands(ChatBaseHelper<?> command, ChatBaseHelper<?>... commands) {
        getDelegate().addItems(command, commands);
    }

    /**
     * T is inferred from the caller's target type, and nothing here checks that the delegate's
     * handle really is that type.
     */
    default <T extends ChatWrapper> T getHandle() {
        return getDelegate().getHandle();
    }

    Plugin getOwner();

    ChatModule getLogger();

    String getName2();

    String getVersion();

    TaskScheduler getSettings();

    Object getService(int taskId);

    PacketCodec getStore();

    default PlayerRegistry getEventBus() {
        return getDelegate().getPlayerRegistry();
    }

    void reloadConfig();

    default File getDataFolder() {
        return getDelegate().getDataFolder();
    }

    File getPluginFile();

    /**
     * Every default method calls this on each use, so it must return a usable delegate as soon as
     * any of them is called.
     */
    CallSiteStrings2 getDelegate();

    boolean isEnabled();

}
