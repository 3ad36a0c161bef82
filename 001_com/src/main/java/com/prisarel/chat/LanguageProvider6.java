package com.prisarel.chat;

public interface LanguageProvider6 {

    /**
     * Gets the language.
     *
     * @return the language
     */
    String getLanguage();

}
