/*
 * Contract for objects that report a language as a String.
 */
package com.prisarel.chat;

public interface LanguageProvider8 {
    String getLanguage();
}
