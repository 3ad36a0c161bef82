/*
 * Supplies a language as a string through a single getLanguage method.
 */
package com.prisarel.chat;

public interface LanguageProvider5 {
    public String getLanguage();
}
