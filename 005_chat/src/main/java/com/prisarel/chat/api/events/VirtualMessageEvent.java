/*
 * Holds a message for a public channel that is already formatted, with no Player behind it. The
 * sender is only a name and may be null, and a flag marks the message for highlighting. Unlike the
 * fragmentable events it keeps no tag pieces. It inherits only the recipient set and the async,
 * cancellable event base, and all its own fields are fixed at construction.
 */
package com.prisarel.chat.api.events;

import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class VirtualMessageEvent extends MessageEvent<VirtualMessageEvent> {
    @Nonnull
    private final PublicChannel publicChannel;
    /**
     * Null when there is no sender name, in which case toString prints "null".
     */
    @Nullable
    private final String senderName;
    @Nonnull
    private final String format;
    private final boolean highlight;

    public VirtualMessageEvent(@Nonnull PublicChannel publicChannel, @Nonnull String format, @Nullable String senderName, boolean highlight) {
        this.publicChannel = publicChannel;
        this.senderName = senderName;
        this.format = format;
        this.highlight = highlight;
    }

    public @Nonnull PublicChannel getChannel() {
        return publicChannel;
    }

    public @Nullable String getSender() {
        return senderName;
    }

    public @Nonnull String getFormat() {
        return format;
    }

    public boolean isHighlight() {
        return highlight;
    }

    @Override
    public String toString() {
        return "VirtualMessageEvent{" +
                "publicChannel=" + publicChannel +
                ", senderName='" + senderName + '\'' +
                ", format='" + format + '\'' +
                ", highlight=" + highlight +
                '}';
    }
}
