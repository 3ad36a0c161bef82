/*
 * Extends PlayerMessageFormatter with getNames, which returns the implementer's array of names.
 */
package com.prisarel.chat;

public interface PlaceholderProvider extends PlayerMessageFormatter {
   String[] getNames();
}
