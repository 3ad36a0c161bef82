package com.prisarel.chat;

/**
 * Represents an entity which provides a language identifier.
 */
public interface LanguageProvider3 {

  /**
   * Retrieves the language identifier used by this provider.
   *
   * @return the language identifier used by this provider
   */
  String getLanguage();
}
