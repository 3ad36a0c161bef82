package com.prisarel.chat;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
@Getter
public final class LegacyChatEntry {
  /**
   * Both fields are set once through the generated all-arguments constructor and read through
   * generated getters.
   */
  final ResultCode target;
  final String text;
}
