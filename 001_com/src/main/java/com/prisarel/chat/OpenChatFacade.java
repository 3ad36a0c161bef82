/*
 * Deprecated static entry point that returns whatever OpenChatAPI.getApi returns.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;

@Deprecated
public class OpenChatFacade {

    public static OpenChatAPI getApi() {
        return OpenChatAPI.getApi();
    }

}
