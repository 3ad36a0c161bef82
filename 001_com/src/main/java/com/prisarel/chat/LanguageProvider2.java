/*
 * Declares a single getter through which implementers supply a language string.
 */
package com.prisarel.chat;

public interface LanguageProvider2 {

  String getLanguage();
}
