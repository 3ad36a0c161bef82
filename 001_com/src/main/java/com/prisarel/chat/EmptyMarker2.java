/*
 * Package-private class declaring no fields, methods or constructors of its own.
 */
package com.prisarel.chat;

class EmptyMarker2 {
}
