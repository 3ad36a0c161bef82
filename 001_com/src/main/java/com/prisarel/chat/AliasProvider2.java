/*
 * Extends LegacyNameable with an array of alternative names for the same object.
 */
package com.prisarel.chat;

public interface AliasProvider2 extends LegacyNameable {

  String[] getAliases();
}
