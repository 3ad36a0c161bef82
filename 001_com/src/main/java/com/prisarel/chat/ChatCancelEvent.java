/*
 * A cancellable proxy event that also records whether it has been dispatched, keeping both flags
 * on itself viewed as a CancellableEvent. The static initializer prepares CancellableEvent's
 * constants and string tables, which every method here indexes. callEvt dispatches through the
 * superclass and then sets finished, and setCancelled passes that flag to Preconditions.check
 * before writing. decrypt recovers a string by cutting framing fields off the input,
 * Base64-decoding it and decrypting it with a key digested from seed and salt.
 */
package com.prisarel.chat;

import com.prisarel.chat.ncore.bungee.events.CancellableEvent;
import com.prisarel.chat.ncore.bungee.events.ProxyEventBase;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Cancellable;

public class ChatCancelEvent extends ProxyEventBase implements Cancellable {
    protected boolean cancelledFlag;
    private boolean finishedFlag;
    private static int[] intPool;
    private static String[] stringPool;

    static {
        // Constants come first, since loading and decrypting the strings index them.
        CancellableEvent.initConstants();
        CancellableEvent.loadEncryptedStrings();
        CancellableEvent.decryptStrings();
    }

    @Override
    public boolean callEvt() {
        boolean result = super.callEvt();
        ((CancellableEvent) (Object) this).finished = CancellableEvent.constants[0] != 0;
        return result;
    }

    public boolean isFinished() {
        return ((CancellableEvent) (Object) this).finished;
    }

    public void setCancelled(boolean cancelled) {
        // Preconditions.check receives a message from the string table and the finished flag
        // before cancelled changes, so its effect on a finished event comes before the write.
        Preconditions.check(CancellableEvent.strings[CancellableEvent.constants[1]],
                ((CancellableEvent) (Object) this).finished);
        ((CancellableEvent) (Object) this).cancelled = cancelled;
    }

    private static void decodeStrings() {
        // Slot constants[1] is decrypted from encryptedStrings[constants[1]], with
        // encryptedStrings[constants[0]] as salt and a fixed seed.
        CancellableEvent.strings = new String[CancellableEvent.constants[0]];
        CancellableEvent.strings[CancellableEvent.constants[1]] = CancellableEvent.decryptString(
                CancellableEvent.encryptedStrings[CancellableEvent.constants[1]],
                CancellableEvent.encryptedStrings[CancellableEvent.constants[0]], -7417085544420934876L);
        // The encrypted table is dropped afterwards, so a second run would throw
        // NullPointerException.
        CancellableEvent.encryptedStrings = null;
    }

    // Decrypts an obfuscated string, keyed by a digest of the seed and the salt.
    public static String decrypt(String encrypted, String salt, long seed) {
        try {
            // Both algorithm names are built byte by byte from constants; each becomes a String
            // only after its last byte is set.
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
            // The key is the digest of the seed's decimal text followed by the salt in UTF-8, so
            // equal seed and salt give an equal key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(seed).append(salt)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(CancellableEvent.constants[10], keySpec);
            String text = encrypted;
            int length = encrypted.length();
            char[] digits = new char[CancellableEvent.constants[10]];
            digits[CancellableEvent.constants[1]] = (char) CancellableEvent.constants[20];
            digits[CancellableEvent.constants[0]] = (char) CancellableEvent.constants[21];
            String number = new String(digits);
            int offset = CancellableEvent.constants[22];
            int flag;
            // A character of the input at a length-derived index decides the flag; a non-zero flag
            // means the trailing start-index field is longSuffix characters long, otherwise one
            // fewer.
            if (text.charAt(length + length * CancellableEvent.constants[23]) == (char) (CancellableEvent.constants[24]
                    / (Integer.parseInt(number) + CancellableEvent.constants[0]) * CancellableEvent.constants[25]
                    + CancellableEvent.constants[26]) + offset) {
                flag = CancellableEvent.constants[0];
                "".length();
                if (StringDecoder12.decodeByOffset127Alt("\u009f\u00a0", (byte) 38, 67).length()
                        <= StringDecoder82.decode("\u03d5", (byte) 38, 68).length()) {
                    return null;
                }
            } else {
                flag = CancellableEvent.constants[1];
            }
            int hasLongSuffix = flag;
            int longSuffix = CancellableEvent.constants[10];
            int shortSuffix = longSuffix - CancellableEvent.constants[0];
            String source = text;
            int sourceLength = text.length();
            int suffixLength;
            if (hasLongSuffix != 0) {
                suffixLength = longSuffix;
                "".length();
                if (((0x7d ^ 0x51 ^ (0xa7 ^ 0xaf)) & (58 + 148 - 156 + 100 ^ 150 + 154 - 274 + 148
                        ^ -StringDecoder16.decodeShift1212Alt("\u04dc", (byte) 38, 70).length())) != 0) {
                    return null;
                }
            } else {
                suffixLength = shortSuffix;
            }
            // The field is parsed as decimal: a field reading 05 gives start 5, so the first five
            // characters are dropped. Non-digits or a too-short input throw into the catch.
            String startDigits = source.substring(sourceLength - suffixLength);
            int start = Integer.parseInt(startDigits);
            double padding = 25.6737373474;
            text = text.substring(start);
            encrypted.length();
            String trimmed = text;
            int from = CancellableEvent.constants[0];
            int trimmedLength = text.length();
            int endLength;
            if (hasLongSuffix != 0) {
                endLength = longSuffix;
                "".length();
                if (((0xda ^ 0x8c) & ~(0x2b ^ 0x7d))
                        == LegacyStringDecoder.decodeHigh("\u04dc\u04dd", (byte) 38, 70)
                        .length()) {
                    return null;
                }
            } else {
                endLength = shortSuffix;
            }
            // The payload starts at index constants[0] and stops before the same trailing field,
            // so the digits never reach the Base64 decoder.
            byte[] payload = trimmed.substring(from, trimmedLength - endLength).getBytes(charset);
            // A wrong key, bad padding or malformed Base64 throws into the catch.
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception e) {
            // Every failure is printed and returned as null, never rethrown.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public boolean isCancelled() {
        return ((CancellableEvent) (Object) this).cancelled;
    }
}
