/*
 * Describes a plugin's services. The default methods forward to the ChatBootstrap from getPlugin,
 * so an implementer supplies only getPlugin and the other abstract accessors.
 */
package com.prisarel.chat;

import java.io.File;

public interface PluginWrapper<Plugin> {

    ChatBootstrap getPlugin();

    PluginLogger2 getCooldown();

    String getPluginName();

    String getVersion();

    ChatApi2 getLogger();

    PacketCodec getServerInfo();

    default <T extends ChatHandler> T getRegistry() {
        return getPlugin().getHandler();
    }

    boolean isEnabled();

    /**
     * AbstractChatHandler.handle reads its fallback player list through this method.
     */
    default PlayerManager getAliases() {
        return getPlugin().getPlayerManager();
    }

    TaskScheduler getEventBus();

    default ChatChannel getChannel() {
        return getPlugin().getChannel();
    }

    File getFile();

    default ConfigValues getDelay() {
        return getPlugin().getConfigValues();
    }

    Object getOption(int index);

    default PluginLogger getRegistry2() {
        return getPlugin().getLogger();
    }

    default File getDataFolder() {
        return getPlugin().getDirectory();
    }

    /**
     * The first message is a separate parameter, so a call always passes at least one message.
     */
    default void sendMessage(ChatCommandBase<?> message, ChatCommandBase<?>... additionalMessages) {
        getPlugin().send(message, additionalMessages);
    }

    default void dispatchEvent(MessageTemplate message, MessageTemplate... additionalMessages) {
        getPlugin().dispatchEvent(message, additionalMessages);
    }

    Plugin getPlugin2();

    /**
     * Returns the bootstrap's getState result and does not fill any string table.
     */
    default ChatComponent2 initStrings() {
        return getPlugin().getState();
    }

    default ActivationClient enableAsync() {
        return getPlugin().getPayload();
    }

    void reload();
}
