/*
 * Declares an empty package-private class with no members.
 */
package com.prisarel.chat;

class PlaceholderClass {}
