/*
 * Empty public class with no fields or methods beyond the default constructor.
 */
package com.prisarel.chat;

public class ChatModuleStub {
}
