/*
 * Package-constructible holder pairing a value with the reader it came from and its parent message
 * entry.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ChatEntry {

    final ChatValueReader source;
    final MessageEntry parent;
    final Object value;

}
