/*
 * Declares an empty public class with no fields or methods.
 */
package com.prisarel.chat;

public class EmptyMarker4 {
}
