package com.prisarel.chat;

/**
 * The characters a random string of the older plug-in form is drawn from.
 */
public final class CharacterSet {

    final char[] characters;

    public CharacterSet(String characters) {
        this.characters = characters.toCharArray();
    }
}
