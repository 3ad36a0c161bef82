/*
 * A proxy event that can be cancelled and records when its dispatch has finished, together with
 * the one message string it logs. Loading the class fills a shared integer constants table, reads
 * the source file name from the stack to get key parts, decrypts the message with them and then
 * drops the parts; each step reads what the one before it wrote. callEvt dispatches the event and
 * then sets finished, and setCancelled passes that flag with the message to Preconditions.log
 * before storing the new state.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.BungeeEvent;
import com.prisarel.chat.ncore.bungee.events.CancellableEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Cancellable;

public class CancellableChatEvent9 extends BungeeEvent implements Cancellable {
    private static String[] decodedStrings;
    private boolean pendingFlag;

    static {
        // Must run first, because initSourceName and initEventNames index every array through this
        // table.
        CancellableEvent.initConstants();
        CancellableChatEvent9.initSourceName();
        // Needs the fileParts written by initSourceName and clears them when done, so the string
        // table is built once per class load.
        CancellableChatEvent9.initEventNames();
    }

    public boolean isFinished() {
        return ((CancellableEvent) (Object) this).finished;
    }

    public void setCancelled(boolean cancelled) {
        // The message is the strings entry at index constants[1]; the log call gets the current
        // finished flag, and only then is the new cancelled value stored.
        Preconditions.log(CancellableEvent.strings[CancellableEvent.constants[1]],
                ((CancellableEvent) (Object) this).finished);
        ((CancellableEvent) (Object) this).cancelled = cancelled;
    }

    // numeric constants used by the string decryption
    private static void initConstants() {
        // The table has 27 entries and this class reads indexes 0 through 26, so a new index needs
        // a larger array; a few entries are lengths of helper-decoded strings and change if those
        // helpers change.
        CancellableEvent.constants = new int[27];
        CancellableEvent.constants[0] = PaddingHelperA.decodeShift949("\u03d5", (byte) 93,
                68).length();
        CancellableEvent.constants[1] = (0x3c ^ 0x35) & ~(0x43 ^ 0x4a);
        CancellableEvent.constants[2] = 0x88 ^ 0x9a ^ (0x83 ^ 0x99);
        CancellableEvent.constants[3] = 5 ^ 0x58 ^ (0xce ^ 0x96);
        CancellableEvent.constants[4] = 0xfb ^ 0x92;
        CancellableEvent.constants[5] = LengthProbeB.unshiftChars127("\u009f\u00a0\u00a1",
                (byte) 93, 67).length();
        CancellableEvent.constants[6] = 0xb1 ^ 0xac ^ (0xdb ^ 0xb1);
        CancellableEvent.constants[7] = 7 ^ 0x67 ^ (0x11 ^ 0x75);
        CancellableEvent.constants[8] = 0xc6 ^ 0x80 ^ (0x36 ^ 0x16);
        CancellableEvent.constants[9] = 0x47 ^ 3;
        CancellableEvent.constants[10] = SymbolDecoder.decode("\u04dc\u04dd",
                (byte) 93, 71).length();
        CancellableEvent.constants[11] = 0x31 ^ 0 ^ (0x4d ^ 0x49);
        CancellableEvent.constants[12] = 0x58 ^ 0x5e;
        CancellableEvent.constants[13] = 110 + 19 - -56 + 15 ^ 8 + 47 - -119 + 13;
        CancellableEvent.constants[14] = 0x92 ^ 0x95;
        CancellableEvent.constants[15] = 0xad ^ 0xa4 ^ (0xef ^ 0x8e);
        CancellableEvent.constants[16] = 0x8e ^ 0xc3;
        CancellableEvent.constants[17] = 0x25 ^ 0x49;
        CancellableEvent.constants[18] = 0xca ^ 0xbe ^ (0x8c ^ 0xba);
        CancellableEvent.constants[19] = 0xd7 ^ 0xb8;
        CancellableEvent.constants[20] = 2 + 135 - 58 + 65 ^ 38 + 101 - 23 + 46;
        CancellableEvent.constants[21] = 44 + 103 - -10 + 96 ^ 106 + 45 - -4 + 41;
        CancellableEvent.constants[22] = 0x3a ^ 0xd;
        CancellableEvent.constants[23] = -GlyphDecoder.decode("\u009f", (byte) 93, 65).length();
        CancellableEvent.constants[24] = 0xaf ^ 0x93;
        CancellableEvent.constants[25] = 73 + 110 - 118 + 81 ^ 45 + 34 - -70 + 3;
        CancellableEvent.constants[26] = 0x67 ^ 0x59 ^ (0x5b ^ 0x6c);
    }

    @Override
    public boolean isCancelled() {
        return ((CancellableEvent) (Object) this).cancelled;
    }

    @Override
    public boolean callEvt() {
        boolean b = super.callEvt();
        ((CancellableEvent) (Object) this).finished = CancellableEvent.constants[0] != 0;
        return b;
    }

    private static void initEventNames() {
        // The array has constants[0] slots, and only the slot at constants[1] is filled: the
        // fileParts entry at that index is the ciphertext, the entry at constants[0] is the key
        // suffix, and the long is the key seed.
        CancellableEvent.strings = new String[CancellableEvent.constants[0]];
        CancellableEvent.strings[CancellableEvent.constants[1]] = CancellableEvent.decryptString(CancellableEvent.fileParts[CancellableEvent.constants[1]],
                CancellableEvent.fileParts[CancellableEvent.constants[0]], -7417085544420934876L);
        // The parts serve only this decryption, so they are released, and calling this method a
        // second time would throw NullPointerException.
        CancellableEvent.fileParts = null;
    }

    // splits the source file name into the key parts used by decryptString
    private static void initSourceName() {
        // Takes the source file name of the stack frame chosen by constants[1], so the class files
        // must keep source file names, because getFileName returns null without them.
        String fileName = new Exception().getStackTrace()[CancellableEvent.constants[1]].getFileName();
        // Keeps the text from constants[0] characters past the first marker up to the last place
        // of the second marker, then splits it into the parts that initEventNames reads.
        CancellableEvent.fileParts = fileName.substring(fileName.indexOf(MarkerCodec.decodeShift949("\u0499",
                (byte) 45, 68)) + CancellableEvent.constants[0],
                fileName.lastIndexOf(ByteStringDecoder.decodeShift949Alt("\u04b1", (byte) 45, 69)))
                .split(LengthProbeA.decodeShift1212("\u05b2", (byte) 45, 71));
    }

    // decodes an encrypted string constant with a key derived from the seed and the suffix
    public static String decryptString(String encrypted, String keySuffix, long keySeed) {
        try {
            // The cipher and digest algorithm names are built byte by byte from the constants
            // table and then read as UTF-8 text.
            byte[] cipherNameBytes = new byte[CancellableEvent.constants[2]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[CancellableEvent.constants[3]] = (byte) CancellableEvent.constants[4];
            cipherNameBytes[CancellableEvent.constants[5]] = (byte) CancellableEvent.constants[6];
            byte[] digestNameBytes = new byte[CancellableEvent.constants[5]];
            cipherNameBytes[CancellableEvent.constants[7]] = (byte) CancellableEvent.constants[8];
            digestNameBytes[CancellableEvent.constants[0]] = (byte) CancellableEvent.constants[9];
            digestNameBytes[CancellableEvent.constants[10]] = (byte) CancellableEvent.constants[11];
            cipherNameBytes[CancellableEvent.constants[12]] = (byte) CancellableEvent.constants[13];
            cipherNameBytes[CancellableEvent.constants[14]] = (byte) CancellableEvent.constants[15];
            new String(digestNameBytes, charset);
            digestNameBytes[CancellableEvent.constants[1]] = (byte) CancellableEvent.constants[16];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[CancellableEvent.constants[0]] = (byte) CancellableEvent.constants[17];
            cipherNameBytes[CancellableEvent.constants[1]] = (byte) CancellableEvent.constants[18];
            cipherNameBytes[CancellableEvent.constants[10]] = (byte) CancellableEvent.constants[19];
            String cipherName = new String(cipherNameBytes, charset);
            // The key bytes are the digest of the decimal seed followed by the suffix; for
            // example, seed 5 and suffix "ab" hash the text "5ab".
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(keySeed).append(keySuffix)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            // The mode comes from constants[10], the same value that later serves as the full
            // digit-suffix length.
            cipher.init(CancellableEvent.constants[10], keySpec);
            String data = encrypted;
            int encryptedLength = encrypted.length();
            // Two constants form a short digit string that is parsed below as part of the
            // character the marker test compares against.
            char[] cs = new char[CancellableEvent.constants[10]];
            cs[CancellableEvent.constants[1]] = (char) CancellableEvent.constants[20];
            cs[CancellableEvent.constants[0]] = (char) CancellableEvent.constants[21];
            String digits = new String(cs);
            int charOffset = CancellableEvent.constants[22];
            int marker;
            // One character of the input, at an index worked out from its length, is checked
            // against a computed character; a match picks the full suffix length, otherwise the
            // length one shorter.
            if (data.charAt(encryptedLength + encryptedLength * CancellableEvent.constants[23]) == (char) (CancellableEvent.constants[24]
                    / (Integer.parseInt(digits) + CancellableEvent.constants[0]) * CancellableEvent.constants[25]
                    + CancellableEvent.constants[26]) + charOffset) {
                marker = CancellableEvent.constants[0];
                "".length();
                if (CharMapDecoder.decode("\u03d5\u03d6", (byte) 49, 68).length()
                        <= OffsetDecoder.decode("\u04dc", (byte) 49, 70).length()) {
                    return null;
                }
            } else {
                marker = CancellableEvent.constants[1];
            }
            int markerFlag = marker;
            int suffixLength = CancellableEvent.constants[10];
            int shortSuffixLength = suffixLength - CancellableEvent.constants[0];
            String source = data;
            int dataLength = data.length();
            int trimLength;
            if (markerFlag != 0) {
                trimLength = suffixLength;
                "".length();
                if (((0x7d ^ 0x51 ^ (0xa7 ^ 0xaf)) & (58 + 148 - 156 + 100 ^ 150 + 154 - 274 + 148
                        ^ -TextDecoder.decode("\u03d5", (byte) 49, 69).length()))
                        != 0) {
                    return null;
                }
            } else {
                trimLength = shortSuffixLength;
            }
            // the trailing digits give the offset where the payload starts
            String offsetText = source.substring(dataLength - trimLength);
            // Text that is not digits makes parseInt throw, and the catch turns that into a null
            // result.
            int offset = Integer.parseInt(offsetText);
            double padding = 25.6737373474;
            // Skips everything before the offset; if the trailing digits read 4, the first four
            // characters are dropped.
            data = data.substring(offset);
            encrypted.length();
            String body = data;
            int start = CancellableEvent.constants[0];
            int bodyLength = data.length();
            int endTrim;
            if (markerFlag != 0) {
                endTrim = suffixLength;
                "".length();
                if (((0xda ^ 0x8c) & ~(0x2b ^ 0x7d))
                        == CharMapDecoder.decodeAlt("\u04dc\u04dd", (byte) 49, 71)
                        .length()) {
                    return null;
                }
            } else {
                endTrim = shortSuffixLength;
            }
            // Trims the same digit suffix from the end, so the Base64 text is exactly what lies
            // between the offset and the trailing digits.
            byte[] payload = body.substring(start, bodyLength - endTrim).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm, malformed Base64, a wrong key or bad
            // digits, is printed and reported to the caller as null.
            e.printStackTrace();
            return null;
        }
    }
}
