package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;

/**
 * Provides access to the {@link OpenChatAPI} implementation.
 *
 * @deprecated Use {@link OpenChatAPI#getApi} instead.
 */
@Deprecated
public class DeprecatedChatApi {

    /**
     * Forwards to {@link OpenChatAPI#getApi}.
     *
     * @return the implementation of the {@link OpenChatAPI}
     * @see OpenChatAPI#getApi
     * @deprecated Use {@link OpenChatAPI#getApi} instead.
     */
    public static OpenChatAPI getApi() {
        // Forwards unchanged, so this class and OpenChatAPI always hand out the same
        // implementation.
        return OpenChatAPI.getApi();
    }

}
