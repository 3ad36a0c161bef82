package com.prisarel.chat.api.events;

import com.prisarel.chat.api.events.internal.FragmentableMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.PublicChannel;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Chat event for a message in a public channel that a player sent on another server of the network
 * and that reached this server through the proxy. Like {@link PublicMessageEvent} it carries a
 * sender format (index 0) and a spy format (index 1); the sender is known by id and name only, and
 * the message is the text the sender wrote (the fifth argument, which the callers of 008 and 011 name
 * message). No folder held this class; written from its callers (the dispatcher, the proxy public
 * handler, the API listeners) after {@link PublicMessageEvent} and {@link VirtualMessageEvent}.
 */
public class ProxyPublicMessageEvent extends FragmentableMessageEvent<ProxyPublicMessageEvent> implements SpoofableEvent {

    @Nonnull
    private final UUID senderId;
    @Nonnull
    private final String senderName;
    @Nullable
    private final String senderDisplayName;
    private final boolean highlight;
    private boolean spoofSend;

    public ProxyPublicMessageEvent(@Nonnull PublicChannel publicChannel, @Nonnull UUID senderId, @Nonnull String senderName,
                                   @Nullable String senderDisplayName, @Nonnull String message, boolean highlight) {
        super(publicChannel, message);
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderDisplayName = senderDisplayName;
        this.highlight = highlight;
    }

    @Nonnull
    public UUID getSenderId() {
        return senderId;
    }

    /** The sender's name. */
    @Nonnull
    public String getSender() {
        return senderName;
    }

    public boolean isHighlight() {
        return highlight;
    }

    @Override
    public boolean isSpoofSend() {
        return spoofSend;
    }

    @Override
    public void setSpoofSend() {
        if (!spoofSend) {
            // As for PublicMessageEvent: only players named like the sender keep the message.
            recipients.removeIf(player -> !player.getName().equals(senderName));
        }
        spoofSend = true;
    }

    @Override
    public String toString() {
        return "ProxyPublicMessageEvent{" +
                "senderId=" + senderId +
                ", senderName='" + senderName + '\'' +
                ", senderDisplayName='" + senderDisplayName + '\'' +
                ", spoofSend=" + spoofSend +
                ", publicChannel=" + publicChannel +
                '}';
    }
}
