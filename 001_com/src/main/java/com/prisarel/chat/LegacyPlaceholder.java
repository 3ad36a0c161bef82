package com.prisarel.chat;

/**
 * Package-private class with no state or behaviour.
 */
class LegacyPlaceholder {
    LegacyPlaceholder() {
    }
}
