package com.prisarel.chat;

import lombok.Generated;

public class KeyParams {
    final String secret;
    final long seedHigh;
    final long seedLow;

    @Generated
    KeyParams(String secret, long seedLow, long seedHigh) {
        this.secret = secret;
        this.seedLow = seedLow;
        this.seedHigh = seedHigh;
    }
}
