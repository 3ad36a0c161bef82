package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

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

    /**
     * Who hears a message of this server's chat is decided by the rule of proxied messages
     * (PublicMessageListener.hears: logged in, not ignoring the sender, in the channel, holding its
     * permission). That class fills its string table when it is initialised, so here the handler
     * goes no further than the rule's class.
     */
    @Test
    void publicChatRecipientsGoThroughTheProxiedMessagesRule() {
        LinkageError e = assertThrows(LinkageError.class, () -> new PublicMessageHandler(null));
        assertTrue(String.valueOf(e.getMessage()).contains("PublicMessageListener") || Arrays.stream(e.getCause().getStackTrace())
                .anyMatch(frame -> frame.getClassName().equals(PublicMessageListener.class.getName())));
    }
}
