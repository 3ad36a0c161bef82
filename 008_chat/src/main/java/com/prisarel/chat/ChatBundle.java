/*
 * Groups chat options, a message and an arbitrary payload; only classes in this package can
 * construct one.
 */
package com.prisarel.chat;

import lombok.AccessLevel;
import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor(access = AccessLevel.PACKAGE)
public class ChatBundle {
    final ChatOptions settings;
    final ChatMessage filter;
    final Object payload;
}
