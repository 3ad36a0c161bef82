/*
 * Flags a message when it contains any keyword from a set, ignoring case. The constructor and
 * addKeyword lowercase every keyword with the English locale, and filter lowercases the message
 * the same way before substring matching.
 */
package com.prisarel.chat;

import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

class KeywordFilter implements MessageFilter {

  private final Set<String> keywords;

  private static int initialIndex=Integer.reverse(0);

  private static int loopStart=(0 >>> 71 | 0 << ~71 + 1) & ~0;

  private static int emptyMatchResult=Integer.reverse(0);

  @Override
  public boolean filter(String context, String message, Object... args) {
    // Only the message is checked; context and args are ignored.
    if (!keywords.isEmpty()) {
      String messageLower = message.toLowerCase(Locale.ENGLISH);
      return keywords.stream().anyMatch(messageLower::contains);
    }
    // With no keywords the result is false, since emptyMatchResult is Integer.reverse(0), which is
    // 0.
    return emptyMatchResult!=0x00000000;
  }

  KeywordFilter addKeyword(String value, String... moreKeywords) {
    keywords.add(value.toLowerCase(Locale.ENGLISH));
    if (moreKeywords.length > 0) {
      for (int i = loopStart; i < moreKeywords.length; i++) {
        String key = moreKeywords[i];
        keywords.add(key.toLowerCase(Locale.ENGLISH));
      }
    }
    return this;
  }

  KeywordFilter(Set<String> keywords, String... moreKeywords) {
    // The caller's set is copied rather than kept, so keywords that differ only in case collapse
    // into one entry.
    keywords = keywords.stream()
        .map(k -> k.toLowerCase(Locale.ENGLISH))
        .collect(Collectors.toSet());
    this.keywords = keywords;
    if (moreKeywords.length > 0) {
      for (int i = initialIndex; i < moreKeywords.length; i++) {
        String key = moreKeywords[i];
        this.keywords.add(key.toLowerCase(Locale.ENGLISH));
      }
    }
  }


}
