/*
 * Empty package-private class with no members, visible only inside this package.
 */
package com.prisarel.chat;

class ChatHelper3 {
}
