/*
 * Holds a message's text and priority, set by the constructor; count starts at -1.
 */
package com.prisarel.chat;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public class ChatMessage {

  final String text;

  final int priority;

  private static int DEFAULT_COUNT = -1;
  int count = DEFAULT_COUNT;
}
