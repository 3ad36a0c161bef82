package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/**
 * Public chat, rules the channel pipeline rests on (the pipeline itself stops at its classes' hidden
 * strings): which '&' codes a player's permission covers (MessageFilter2) and how a message piece
 * is joined to the one before it (MessageTag).
 */
class PublicChatCodeRulesTest {

    @Test
    void eachCodeBelongsToOnePermissionKindAndOtherCharactersToNone() {
        assertEquals(ChatMessageType2.firstCode, ChatMessageType2.fromChar('a'));
        assertEquals(ChatMessageType2.secondCode, ChatMessageType2.fromChar('L'));
        assertEquals(ChatMessageType2.thirdCode, ChatMessageType2.fromChar('k'));
        assertNull(ChatMessageType2.fromChar('z'));
    }

    @Test
    void aPieceHoldingOnlyColourCodesIsNotText() {
        assertEquals(ParseMode.EMPTY, ParseMode.of(""));
        assertEquals(ParseMode.COLOR_ONLY, ParseMode.of("\u00a7a\u00a7l"));
        assertEquals(ParseMode.TEXT, ParseMode.of("\u00a7ahi"));
    }
}
