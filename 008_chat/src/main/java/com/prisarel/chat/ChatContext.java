/*
 * Gives plugin code one handle on its plugin object, data folder, locale, version, description,
 * logging, settings and reload hook. Every default method forwards in one line to the ChatPlatform
 * from getPlatform, which is looked up again on each call. An implementer therefore supplies the
 * abstract getters and a non-null platform, and gets the rest.
 */
package com.prisarel.chat;

import java.io.File;

public interface ChatContext<Plugin> {

    Plugin getPlugin();

    File getDataFolder();

    default ChatConsole getSettings() {
        return getPlatform().getConfig();
    }

    Lang getLocale();

    String getPluginFile();

    String getVersion();

    PluginDescription getPluginDescription();

    ChatScheduler getPluginLogger();

    ChatPlatform getPlatform();

    Object getSetting(int index);

    LoggerBridge getPluginSettings();

    void reload();

    default MessageManager getMessageManager() {
        return getPlatform().getState();
    }

    default RemoteChatLoader getChatManager() {
        return getPlatform().getLoader();
    }

    default SettingsRegistry getSettingsRegistry() {
        return getPlatform().getCore();
    }

    /**
     * T is inferred at the call site, so the caller picks the command type, and it has to match
     * what the platform's getPart yields.
     */
    default <T extends AbstractChatCommand> T getCoreInstance() {
        return getPlatform().getPart();
    }

    default CommandOptions getServerInfo() {
        return getPlatform().getStyle();
    }

    default PlayerRegistry getEventBus() {
        return getPlatform().getCache();
    }

    default LanguageBundle getLanguageBundle() {
        return getPlatform().getLoaderState();
    }

    default File getPluginDir() {
        return getPlatform().getDataDir();
    }

    /**
     * Taking first apart from the varargs makes at least one module required; both are passed on
     * to the platform unchanged.
     */
    default void registerModules(ChatModule<?> first, ChatModule<?>... rest) {
        getPlatform().registerModules(first, rest);
    }

    default void registerInterpolators(StringInterpolator first, StringInterpolator... rest) {
        getPlatform().registerInterpolators(first, rest);
    }

    boolean isEnabled();

}
