/*
 * Immutable pair of a token string and its expiry value, both set once by the constructor.
 */
package com.prisarel.chat;

import lombok.Getter;

@Getter
public class AuthToken {

    private final String token;
    private final long expiry;

    public AuthToken(long expiry, String token) {
        this.expiry = expiry;
        this.token = token;
    }

}
