package com.prisarel.chat;

/**
 * Represents an entity which holds a language identifier.
 */
public interface LanguageHolder {

    /**
     * Retrieve the language identifier of this object.
     *
     * @return the language identifier
     */
    String getLanguage();
}
