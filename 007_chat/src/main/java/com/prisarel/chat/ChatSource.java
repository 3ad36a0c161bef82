package com.prisarel.chat;

import java.io.File;

/**
 * Describes a plugin-style chat source in which most default methods only forward to the
 * ChatLoader from getDelegate, so that object must be available before any default method is
 * called. The remaining members are abstract and supplied by implementers.
 */
public interface ChatSource<Plugin> {
    default StatusHolder getTasks() {
        return this.getDelegate().getStatus();
    }

    default ChatDatabase initEncryptedStrings() {
        return this.getDelegate().getRegistry();
    }

    default void sendTo(MessageHandler2 handle, MessageHandler2... handles) {
        this.getDelegate().fire(handle, handles);
    }

    String getVersion();

    ChatEvent2 getLogger();

    File getDataFolder();

    Plugin getCooldown();

    String getExcludes();

    /**
     * Despite its name, this forwards to the delegate's setAsync and returns a PlayerStorage, not
     * the Logger3 from this interface's own setAsync.
     */
    default PlayerStorage getConfiguration() {
        return this.getDelegate().setAsync();
    }

    Logger3 setAsync();

    /**
     * T is inferred at the call site, so the delegate's payload is returned without a check
     * against the requested ChatChannel subtype.
     */
    default <T extends ChatChannel> T getService() {
        return this.getDelegate().getPayload();
    }

    boolean isEnabled();

    default void registerListeners(AbstractChatCommand<?> command, AbstractChatCommand<?>... commands) {
        this.getDelegate().registerListeners(command, commands);
    }

    default PacketCodec getDelay() {
        return this.getDelegate().getBuilder();
    }

    default LicenseSession getCommands() {
        return this.getDelegate().getSession();
    }

    default ClassVerifier getHandler() {
        return this.getDelegate().getContainer();
    }

    void getAliases();

    ChatHandler getPermissions();

    ChatLoader getDelegate();

    TaskScheduler getAdapter();

    Object getItem(int index);

    default File getFolder() {
        return this.getDelegate().getFolder();
    }
}
