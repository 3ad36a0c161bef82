/*
 * Empty public class with no members or behaviour of its own.
 */
package com.prisarel.chat;

public class ChatStub4 {}
