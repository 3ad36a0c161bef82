package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;

/**
 * Static access class for the OpenChatAPI.
 */
@Deprecated
public class ChatApiFacade {

    /**
     * Retrieve the OpenChatAPI instance for interacting with the chat system.
     *
     * @return The OpenChatAPI instance.
     */
    public static OpenChatAPI getApi() {
        // Calls the static method to get the OpenChatAPI instance from the OpenChatAPI class.
        return OpenChatAPI.getApi();
    }
}
