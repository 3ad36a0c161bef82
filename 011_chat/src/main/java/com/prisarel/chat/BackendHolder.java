/*
 * Keeps one ChannelRegistry2 in a static field that setInstance replaces and the Lombok getter
 * returns; it is null until first set.
 */
package com.prisarel.chat;

import lombok.Getter;

public class BackendHolder {

    @Getter private static ChannelRegistry2 instance;

    public static void setInstance(ChannelRegistry2 instance) {
        BackendHolder.instance = instance;
    }
}
