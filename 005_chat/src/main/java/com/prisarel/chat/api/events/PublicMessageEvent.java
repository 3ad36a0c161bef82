/*
 * Carries one player's chat message in a public channel. The superclass builds two piece buffers
 * from the message, one from the channel's format and one from its spy format. setSpoofSend
 * narrows the recipient set to the sender alone.
 */
package com.prisarel.chat.api.events;

import com.prisarel.chat.api.events.internal.FragmentableMessageEvent;
import com.prisarel.chat.api.events.internal.SpoofableEvent;
import com.prisarel.chat.channel.PublicChannel;

import javax.annotation.Nonnull;

import org.bukkit.entity.Player;

public class PublicMessageEvent extends FragmentableMessageEvent<PublicMessageEvent> implements SpoofableEvent {

    @Nonnull
    private final Player sender;
    private boolean spoofSend;

    public PublicMessageEvent(@Nonnull PublicChannel publicChannel, @Nonnull Player sender, @Nonnull String message) {
        super(publicChannel, message);
        this.sender = sender;
    }

    /**
     * Get the player sender.
     *
     * @return the player sender
     */
    @Nonnull
    public Player getSender() {
        return sender;
    }

    @Override
    public boolean isSpoofSend() {
        return spoofSend;
    }

    @Override
    public void setSpoofSend() {
        // The check means only the first call filters recipients, and the flag cannot be turned
        // back off.
        if (!spoofSend) {
            // Players are matched by name, not by identity, so every player whose name differs
            // from the sender's is dropped.
            recipients.removeIf(player -> !player.getName().equals(sender.getName()));
        }
        spoofSend = true;
    }

    @Override
    public String toString() {
        return "PublicMessageEvent{" +
                "sender=" + sender +
                ", spoofSend=" + spoofSend +
                ", publicChannel=" + publicChannel +
                '}';
    }
}
