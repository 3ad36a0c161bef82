package com.prisarel.chat;

/**
 * An object which provides a language identifier.
 */
public interface LanguageAware {

    /**
     * Returns the language identifier of the object.
     *
     * @return the language identifier
     */
    String getLanguage();
}
