package com.prisarel.chat;

/**
 * Empty package-private class with no fields, methods or behaviour.
 */
class EmptyMarker {}
