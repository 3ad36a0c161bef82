package com.prisarel.chat;

import com.prisarel.chat.api.v2.nChatAPI;

/**
 * Holds one API reference shared by the code that uses this holder; it is null until assigned.
 */
public class ChatApiHolder {
    nChatAPI api;
}
