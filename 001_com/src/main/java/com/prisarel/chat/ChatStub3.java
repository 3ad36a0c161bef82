/*
 * Empty class with no members, visible only inside com.prisarel.chat.
 */
package com.prisarel.chat;

class ChatStub3 {
}
