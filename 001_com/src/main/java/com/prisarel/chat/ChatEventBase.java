/*
 * Abstract chat event that keeps its recipient set in LegacyMessageEvent and returns itself typed
 * as T so calls can be chained. A static int table, filled by initConstants, drives the index
 * arithmetic of the other static helpers. loadEncodedParts cuts pieces out of the current stack
 * frame's file name, and decryptMessages turns two of those pieces into the messages entry.
 * setRecipients uses that entry as its null-check message, so these steps must run in that order
 * before it.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.internal.LegacyMessageEvent;
import com.prisarel.chat.api.events.internal.LegacyChatEvent;
import com.prisarel.chat.channel.Nameable;

import java.util.Set;

import javax.annotation.Nonnull;

import org.bukkit.entity.Player;

public abstract class ChatEventBase<T> extends LegacyChatEvent {

    protected Set<Player> recipients;
    private static int[] constants;
    private static String[] messages;
    private static String[] encodedParts;

    @Override
    @Nonnull
    public Set<Player> getRecipients() {
        // Reads the field through LegacyMessageEvent, so this only works when the instance is a
        // LegacyMessageEvent.
        return ((LegacyMessageEvent) (Object) this).recipients;
    }

    // Reads the encoded parts from the source file name of the current stack frame.
    private static void loadEncodedParts() {
        // getFileName can return null when a frame has no source name recorded, and that null
        // would throw NullPointerException on the next line.
        String fileName = new Exception().getStackTrace()[LegacyMessageEvent.constants[1]].getFileName();
        // This line reads constants, so initConstants must already have run.
        ChatEventBase.encodedParts = fileName.substring(fileName.indexOf(EventStringDecoder.decodeLatin("\u0163",
                (byte) 34, 65)) + LegacyMessageEvent.constants[0],
                fileName.lastIndexOf(MarkerStringDecoder.decodeOffset("\u04b1", (byte) 34, 68)))
                .split(SeparatorDecoder.decodeExtended("\u05b2", (byte) 34, 71));
    }

    private static void decryptMessages() {
        // The array length and both indexes come from constants, so encodedParts must hold enough
        // pieces for those indexes.
        ChatEventBase.messages = new String[LegacyMessageEvent.constants[0]];
        ChatEventBase.messages[LegacyMessageEvent.constants[1]] = LegacyMessageEvent.decrypt(ChatEventBase.encodedParts[LegacyMessageEvent.constants[1]],
                ChatEventBase.encodedParts[LegacyMessageEvent.constants[0]], -2770345226716730655L);
        // Dropping the parts makes a second call fail with NullPointerException, so this step
        // works only once.
        ChatEventBase.encodedParts = null;
    }

    public T setRecipients(@Nonnull Set<Player> recipients) {
        // The check runs before the field is written, and messages must already be filled or
        // indexing it fails.
        Preconditions.notNull(ChatEventBase.messages[LegacyMessageEvent.constants[1]], recipients);
        ((LegacyMessageEvent) (Object) this).recipients = recipients;
        // The cast is unchecked, so a mismatched T shows up only where the caller uses the result.
        return (T) this;
    }

    protected abstract void sendMessage(LegacyChat plugin);

    public abstract void notify(LegacyChat plugin);

    protected LegacyNameable channel;

    private static void initConstants() {
        // Several entries are string lengths returned by decoder calls rather than literals, so
        // their values are known only once those decoders run.
        LegacyMessageEvent.constants = new int[27];
        LegacyMessageEvent.constants[0] = EventStringDecoder.decodeOffset("\u03d5", (byte) 34, 68).length();
        LegacyMessageEvent.constants[1] = (0xad ^ 0x81) & ~(0x5d ^ 0x71);
        LegacyMessageEvent.constants[2] = 0xac ^ 0xa4;
        LegacyMessageEvent.constants[3] = 30 + 105 - 43 + 72 ^ 62 + 113 - 130 + 116;
        LegacyMessageEvent.constants[4] = 0x48 ^ 0x21;
        LegacyMessageEvent.constants[5] = WideStringDecoder.decodeWide("\u04dc\u04dd\u04de", (byte) 34, 70).length();
        LegacyMessageEvent.constants[6] = 0x14 ^ 0x63;
        LegacyMessageEvent.constants[7] = 90 + 33 - 122 + 130 ^ 72 + 114 - 183 + 132;
        LegacyMessageEvent.constants[8] = 0x26 ^ 2 ^ (0x70 ^ 0x32);
        LegacyMessageEvent.constants[9] = 0xd9 ^ 0x9d;
        LegacyMessageEvent.constants[10] = StringDecoderE.decodeMid("\u03d5\u03d6", (byte) 34, 69).length();
        LegacyMessageEvent.constants[11] = 0xfa ^ 0x98 ^ (0x53 ^ 4);
        LegacyMessageEvent.constants[12] = 0xaa ^ 0xac;
        LegacyMessageEvent.constants[13] = 0x7d ^ 0x51 ^ (0xcf ^ 0x90);
        LegacyMessageEvent.constants[14] = 0x22 ^ 0x76 ^ (0x1b ^ 0x48);
        LegacyMessageEvent.constants[15] = 0xf3 ^ 0xb4 ^ (0x88 ^ 0xa7);
        LegacyMessageEvent.constants[16] = 0x8a ^ 0xc7;
        LegacyMessageEvent.constants[17] = 0xbe ^ 0xc6 ^ (0xab ^ 0xbf);
        LegacyMessageEvent.constants[18] = 0x43 ^ 1;
        LegacyMessageEvent.constants[19] = 0xca ^ 0xa5;
        LegacyMessageEvent.constants[20] = 0x74 ^ 0x58 ^ (0x8e ^ 0x90);
        LegacyMessageEvent.constants[21] = 0x2e ^ 0x43 ^ (0xb ^ 0x5f);
        LegacyMessageEvent.constants[22] = 0xe0 ^ 0x81 ^ (0x2b ^ 0x7d);
        LegacyMessageEvent.constants[23] = -ControlStringDecoder.decodeControl("\u009f", (byte) 34, 67).length();
        LegacyMessageEvent.constants[24] = 0x39 ^ 5;
        LegacyMessageEvent.constants[25] = 0xbf ^ 0xb5;
        LegacyMessageEvent.constants[26] = 0xab ^ 0xa2;
    }

}
