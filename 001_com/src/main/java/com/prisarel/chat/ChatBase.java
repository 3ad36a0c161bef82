/*
 * An empty public class with no fields or methods.
 */
package com.prisarel.chat;

public class ChatBase {}
