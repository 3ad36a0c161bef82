package com.prisarel.chat;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * Cross-server chat on Bukkit (ChatMessageListener): an incoming frame is decoded and routed by its
 * type, and a proxy channel's message is written as a frame, through 006's channel serializer. The
 * frames' types and keys are hidden strings (all empty in this build, so every frame reads as a
 * public message), and the string table the serializer extends stops it when its class is initialised.
 */
class ProxyLinkTest {

    private static boolean stoppedIn(Throwable t, String className) {
        for (Throwable cause = t; cause != null; cause = cause.getCause()) {
            // the table's initialiser fails once; later uses say that it could not be initialised
            if (String.valueOf(cause.getMessage()).contains(className)
                    || Arrays.stream(cause.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(className))) {
                return true;
            }
        }
        return false;
    }

    @Test
    void anIncomingFrameIsDecodedAndRoutedToTheChannelSerializer() {
        byte[] frame = PacketCodec.encodeFrame("{\"\":\"\"}".getBytes(StandardCharsets.UTF_8), false);
        Throwable e = assertThrows(Throwable.class, () -> new ChatMessageListener(null).onPluginMessageReceived("", null, frame));
        assertTrue(stoppedIn(e, StringTable.class.getName()) || stoppedIn(e, PublicChannelSerializer.class.getName()));
        assertTrue(stoppedIn(e, ChatMessageListener.class.getName()));
    }

    @Test
    void aProxyChannelsMessageIsWrittenThroughTheChannelSerializer() {
        Throwable e = assertThrows(Throwable.class, () -> new ChatMessageListener(null).sendPublic(null, null, new com.prisarel.chat.api.util.MessagePiece[0]));
        assertTrue(stoppedIn(e, StringTable.class.getName()) || stoppedIn(e, PublicChannelSerializer.class.getName()));
    }
}
