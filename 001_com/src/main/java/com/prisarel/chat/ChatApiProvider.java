/*
 * Deprecated accessor that only delegates to OpenChatAPI.getApi() and returns its result.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;

@Deprecated
public class ChatApiProvider {

    public static OpenChatAPI getApi() {
        return OpenChatAPI.getApi();
    }
}
