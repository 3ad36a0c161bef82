/*
 * Declares a single method that returns a language as a String.
 */
package com.prisarel.chat;

public interface LanguageProvider4 {
    public String getLanguage();
}
