// Stand-in for the Velocity API (com.velocitypowered.api): only the members this project calls.
package com.velocitypowered.api.event.player;

import com.velocitypowered.api.event.ResultedEvent;
import com.velocitypowered.api.proxy.Player;

import java.util.Optional;

/** A player chats through the proxy; a listener may deny or change the message. */
public final class PlayerChatEvent implements ResultedEvent<PlayerChatEvent.ChatResult> {
    private final Player player;
    private final String message;
    private ChatResult result = ChatResult.allowed();

    public PlayerChatEvent(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    public Player getPlayer() {
        return player;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public ChatResult getResult() {
        return result;
    }

    @Override
    public void setResult(ChatResult result) {
        if (result == null) {
            throw new NullPointerException("result");
        }
        this.result = result;
    }

    /** Allowed as sent, allowed with another text, or denied. */
    public static final class ChatResult implements ResultedEvent.Result {
        private static final ChatResult ALLOWED = new ChatResult(true, null);
        private static final ChatResult DENIED = new ChatResult(false, null);
        private final boolean status;
        private final String message;

        private ChatResult(boolean status, String message) {
            this.status = status;
            this.message = message;
        }

        @Override
        public boolean isAllowed() {
            return status;
        }

        public Optional<String> getMessage() {
            return Optional.ofNullable(message);
        }

        public static ChatResult allowed() {
            return ALLOWED;
        }

        public static ChatResult denied() {
            return DENIED;
        }

        public static ChatResult message(String message) {
            return new ChatResult(true, message);
        }
    }
}
