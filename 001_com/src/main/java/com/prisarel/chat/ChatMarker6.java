/*
 * Empty package-private class with no members or behavior of its own.
 */
package com.prisarel.chat;

class ChatMarker6 {
}
