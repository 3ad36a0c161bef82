/*
 * Deprecated empty class with no fields or methods.
 */
package com.prisarel.chat;

@Deprecated
public class LegacyChatStub {
}
