/*
 * Package-private class with no fields, methods or behavior.
 */
package com.prisarel.chat;

class EmptyMarker5 {}
