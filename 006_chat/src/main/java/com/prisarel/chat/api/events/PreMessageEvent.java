package com.prisarel.chat.api.events;

import com.prisarel.chat.api.events.internal.nChatEvent;
import com.prisarel.chat.channel.Channel;

import org.bukkit.event.player.AsyncPlayerChatEvent;

/**
 * Fired before a player's chat line is routed to a channel (the focused public channel, or the
 * private conversation): cancelling it leaves the chat line to the server. No folder held it;
 * written from its caller ChatListener.
 */
public class PreMessageEvent extends nChatEvent {

    private final AsyncPlayerChatEvent chatEvent;
    private final Channel channel;

    public PreMessageEvent(AsyncPlayerChatEvent chatEvent, Channel channel) {
        super(chatEvent.isAsynchronous());
        this.chatEvent = chatEvent;
        this.channel = channel;
    }

    public AsyncPlayerChatEvent getChatEvent() {
        return chatEvent;
    }

    public Channel getChannel() {
        return channel;
    }
}
