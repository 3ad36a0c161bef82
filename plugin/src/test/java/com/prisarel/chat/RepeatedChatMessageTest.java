package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.benmanes.caffeine.cache.Caffeine;
import org.junit.jupiter.api.Test;

/** Public chat, repeated-message check: a text is new only the first time it is seen. */
class RepeatedChatMessageTest {

    @Test
    void aTextIsNewOnlyTheFirstTimeItIsSeen() {
        CooldownChecker filter = new CooldownChecker(Caffeine.newBuilder().<String, Long>build());

        assertTrue(filter.isFresh("hello"));
        assertFalse(filter.isFresh("hello"));
        assertTrue(filter.isFresh("hello there"));
    }

    @Test
    void aTextSeenAgainAtOnceIsNotNew() {
        CooldownChecker filter = new CooldownChecker(Caffeine.newBuilder().<String, Long>build());
        filter.isFresh("hello");

        // Checked back to back, most pairs fall within one millisecond.
        for (int i = 0; i < 20; i++) {
            assertTrue(filter.isFresh("text " + i));
            assertFalse(filter.isFresh("text " + i));
        }
    }
}
