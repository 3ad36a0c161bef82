/*
 * Package-private class with no fields or methods.
 */
package com.prisarel.chat;

class ChatHelper2 {
}
