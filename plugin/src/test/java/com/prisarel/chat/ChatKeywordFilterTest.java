package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

/** Keyword filter: a message holding a keyword, in any case, is caught. */
class ChatKeywordFilterTest {

    @Test
    void keywordsAreAddedToAFilterMadeFromAnEmptySet() {
        ContainsFilter filter = new ContainsFilter(Set.of(), "Spam").addKeywords("Scam");

        assertTrue(filter.filter(null, "no SPAM here"));
        assertTrue(filter.filter(null, "a scam"));
    }
}
