package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * The first of the two listeners ChannelManager runs last in its pipeline, before MessageFormatter
 * (ChannelManager names it ChatStrings, which is another class here: 007's string helper).
 * No folder holds it under any name (the other parts' ChannelManager copies name it
 * ChatItemPlaceholder, PrivateMessageListener, StringTable2 and ChatMessageFormatter, none of which
 * exists), and nothing but its place in the pipeline tells what it does: written from that caller
 * with the listener's members only, it leaves every message as it is.
 */
public class PipelineEndListener implements MessageHandler {

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
    }

    @Override
    public String getName() {
        return getClass().getSimpleName();
    }
}
