/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.prisarel.chat;

class EmptyStubB {
}
