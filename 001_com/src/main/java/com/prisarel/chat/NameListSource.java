/*
 * A LegacyNameable that can return its names as an array.
 */
package com.prisarel.chat;

public interface NameListSource extends LegacyNameable {

    String[] getNames();

}
