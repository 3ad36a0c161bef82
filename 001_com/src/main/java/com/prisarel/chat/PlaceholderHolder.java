package com.prisarel.chat;

/**
 * Package-private class with no fields or methods.
 */
class PlaceholderHolder {
}
