package com.prisarel.chat;

import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

public class CompletionFilter {
  private static int lastIndex;
  public static List<String> filterByPrefix(List<String> completions, String[] options) {
    if (options.length == 0) {
      return completions;
    } else {
      String prefix = options[options.length - lastIndex].toLowerCase(Locale.ENGLISH);
      if (prefix.isEmpty()) {
        return completions;
      } else {
        return completions.stream().filter((entry) -> {
          return entry.toLowerCase(Locale.ENGLISH).startsWith(prefix);
        }).collect(Collectors.toList());
      }
    }
  }

  static {
    lastIndex = 8 >>> 35 | 8 << ~35 + 1;
  }
}
