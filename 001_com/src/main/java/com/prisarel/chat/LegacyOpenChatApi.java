package com.prisarel.chat;

import com.prisarel.chat.api.v1.OpenChatAPI;

/**
 * Provides access to the {@link OpenChatAPI} implementation.
 *
 * @deprecated Use {@link OpenChatAPI#getApi} instead.
 */
@Deprecated
public class LegacyOpenChatApi {

    /**
     * Forwards to {@link OpenChatAPI#getApi}.
     *
     * @return the implementation of the {@link OpenChatAPI}
     * @see OpenChatAPI#getApi
     * @deprecated Use {@link OpenChatAPI#getApi} instead.
     */
    public static OpenChatAPI getApi() {
        // Kept only to forward to OpenChatAPI.getApi, so old callers and new ones get the same
        // instance.
        return OpenChatAPI.getApi();
    }

}
