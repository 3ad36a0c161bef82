/*
 * Deprecated empty class with no fields, constructors or methods.
 */
package com.prisarel.chat;

@Deprecated
public class LegacyChatStub2 {}
