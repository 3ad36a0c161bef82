package com.prisarel.chat;

/**
 * Package-private empty class with only a no-argument constructor and no state.
 */
class Placeholder2 {
    Placeholder2() {
    }
}
