/*
 * Contract for an object that reports a language as a string.
 */
package com.prisarel.chat;

public interface LanguageProvider7 {
    String getLanguage();
}
