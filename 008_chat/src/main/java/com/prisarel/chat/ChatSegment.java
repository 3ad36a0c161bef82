/*
 * Package-built value holding a key name with high and low long halves.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ChatSegment {
    final String keyName;
    final long keyHigh;
    final long keyLow;
}
