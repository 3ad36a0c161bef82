package com.prisarel.chat.api.events.internal;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nonnull;

import org.bukkit.entity.Player;

/**
 * Represents a message event.
 *
 * @param <T> this
 */
public abstract class MessageEvent<T> extends nChatEvent {

    /**
     * Starts as an immutable empty set, so removing entries before setRecipients is called fails.
     */
    protected Set<Player> recipients = Collections.emptySet();

    public MessageEvent() {
        // Every message event is asynchronous, so handlers run off the main server thread.
        super(true);
    }

    /**
     * Get all recipients who are going to receive the message.
     *
     * @return all recipients who are going to receive the message
     */
    @Nonnull
    public Set<Player> getRecipients() {
        return recipients;
    }

    /**
     * Set all who are going to receive the message.
     *
     * @param recipients the recipients
     */
    public void setRecipients(Set<Player> recipients) {
        // The set is copied into a concurrent set, so later changes to the caller's set are not
        // seen and async handlers can modify it while it is being read.
        if (recipients == null) {
            throw new IllegalArgumentException("Recipients cannot be null!");
        }
        Set<Player> copyOfRecipients = ConcurrentHashMap.newKeySet();
        copyOfRecipients.addAll(recipients);
        this.recipients = copyOfRecipients;
    }

}
