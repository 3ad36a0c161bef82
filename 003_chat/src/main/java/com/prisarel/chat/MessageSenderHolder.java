package com.prisarel.chat;

public class MessageSenderHolder {

    /**
     * Set once during class initialisation and never replaced afterwards.
     */
    private static PlayerMessenger sender;

    static {
        // If ActionBarSender cannot be built, including linkage errors caught as Throwable,
        // messages are silently dropped instead of failing class loading.
        try {
            sender = new ActionBarSender();
        } catch (Throwable ignore) {
            sender = (player, message) -> {
                // no-op fallback when the sender cannot be created
            };
        }
    }

    static PlayerMessenger getSender() {
        return sender;
    }

}
