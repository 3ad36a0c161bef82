package com.prisarel.chat;

/**
 * Generic provider for a message/translation language identifier.
 */
public interface LanguageProvider {

    /**
     * Gets the language code.
     *
     * @return the language code
     */
    String getLanguage();
}
