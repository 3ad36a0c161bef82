/*
 * Single-method contract that reports a language as a string.
 */
package com.prisarel.chat;

public interface LanguageProvider9 {

    String getLanguage();
}
