package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;

/**
 * The first of the two listeners ChannelManager runs last in its pipeline, before MessageFormatter
 * (ChannelManager names it ChatStrings, which is another class here: 007's string helper).
 * No folder holds it under any name (the other parts' ChannelManager copies name it
 * ChatItemPlaceholder, PrivateMessageListener, StringTable2 and ChatMessageFormatter, none of which
 * exists; no MessageHandler-shaped class of any folder is left for this slot). 008's name points at
 * the held-item placeholder, whose item hover factory is in place with no caller in any folder
 * (ComponentFactory.forEnvironment().createForItem(text, item); 003 ChatBackend, 007
 * ChatItemHandlerProvider, 008 ItemMessageFactory are its uncalled copies). What it needs besides
 * that (the placeholder text, its permission, the shown item text, which tagged piece it edits) is
 * in this missing class's hidden strings and no caller shows it, so it is not written: this
 * listener leaves every message as it is.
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
