/*
 * Extends ChatFormatter with a method that supplies an array of words.
 */
package com.prisarel.chat;

public interface WordSource extends ChatFormatter {

    String[] getWords();

}
