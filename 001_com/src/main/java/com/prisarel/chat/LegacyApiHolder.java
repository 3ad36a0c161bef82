package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.SQLException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

/**
 * Holds the shared SqlDatabase2 instance, plus lookup tables that the static initializer fills
 * before any method here can run.
 */
public final class LegacyApiHolder {

    static String[] classNameParts;
    static String[] stringConstants;
    static int[] intConstants;
    static SqlDatabase2 api;

    /**
     * Closes the held instance and clears the field, so a second call does nothing.
     */
    public static void close() throws SQLException {
        if (api != null) {
            api.close();
            api = null;
        }
    }

    public static SqlDatabase2 getApi() {
        return api;
    }

    /**
     * The stored instance is flushed before it is published, so a flush failure leaves the
     * previous instance in place.
     */
    public static void setApi(@NonNull SqlDatabase2  api) throws SQLException {
        // The message is read from stringConstants, which the static initializer fills before this
        // method can be called.
        if (api == null) throw new NullPointerException(LegacyApiHolder.stringConstants[LegacyApiHolder.intConstants[0]]);
        api.flush();
        LegacyApiHolder.api = api;
    }

    static {
        initIntConstants();
        initClassNameParts();
        initStringConstants();
    }

    // The source file name carries the encrypted string parts.
    static void initClassNameParts() {
        // Reads the file name of the current stack frame, so the text it parses depends on how
        // this class was built.
        final String file = new Exception ().getStackTrace () [LegacyApiHolder.intConstants[0]].getFileName();
        classNameParts = file.substring (file.indexOf (ByteTextHelper.decodeLow("\u0163", (byte) 6, 67))
                + LegacyApiHolder.intConstants[1], file.lastIndexOf (StringCodecL.shiftBackAlt949("\u04b1", (byte) 6, 68)))
                .split (DelimiterProbe.decodeLow("\u0175", (byte) 6, 65));
    }

    static void initStringConstants() {
        // Sized from intConstants[1], so this must run after initIntConstants.
        stringConstants = new String[LegacyApiHolder.intConstants[1]];
        LegacyApiHolder.stringConstants [LegacyApiHolder.intConstants[0]] = decrypt(classNameParts[LegacyApiHolder.intConstants[0]], classNameParts [LegacyApiHolder.intConstants[1]], 7471719901639430263L);
        // Cleared once used, so it cannot be rebuilt without running initClassNameParts again.
        classNameParts = null;
    }

    static void initIntConstants() {
        intConstants = new int [0x1B];
        // Evaluates to 0, since 0x34 ^ 0x64 and 0x35 ^ 0x65 are both 0x50 and 0x50 & ~0x50 is 0.
        LegacyApiHolder.intConstants [0] = (0x34 ^ 0x64) & ~ (0x35 ^ 0x65);
        LegacyApiHolder.intConstants [1] = PaddingHelperD.decodeLow("\u009F", (byte) 90, 67).length();
        LegacyApiHolder.intConstants [0x2] = 0x2E ^ 0x46 ^ (0x57 ^ 0x37);
        LegacyApiHolder.intConstants [0x3] = LengthProbeE2.decodeAsciiAlt("\u009F\u00A0\u00A1", (byte) 90, 65).length() ^ (0xAE ^ 0xA8);
        LegacyApiHolder.intConstants [0x4] = LengthProbeF.decodeLow("\u009F\u00A0", (byte) 90, 67).length() ^ (0x9 ^ 0x62);
        LegacyApiHolder.intConstants [0x5] = LengthProbeG.decodeShiftMinus949("\u03D5\u03D6\u03D7", (byte) 90, 68).length();
        LegacyApiHolder.intConstants [0x6] = 0xC9 ^ 0xBE;
        LegacyApiHolder.intConstants [0x7] = 0x5A ^ 0x5E;
        LegacyApiHolder.intConstants [0x8] = 0xC7 ^ 0xA1;
        LegacyApiHolder.intConstants [0x9] = 0x3D ^ 0x4E ^ (0x9F ^ 0xA8);
        LegacyApiHolder.intConstants [0xA] = PaddingHelperK.decodeHigh("\u04DC\u04DD", (byte) 90, 70).length();
        LegacyApiHolder.intConstants [0xB] = 0x82 ^ 0xB7;
        LegacyApiHolder.intConstants [0xC] = 0xB9 ^ 0xBF;
        LegacyApiHolder.intConstants [0xD] = 0x45 ^ 0x60 ^ (0xD8 ^ 0x8E);
        LegacyApiHolder.intConstants [0xE] = 0x25 ^ 0x22;
        LegacyApiHolder.intConstants [0xF] = 0x34 ^ 0x70 ^ (0x1E ^ 0x32);
        LegacyApiHolder.intConstants [0x10] = 131 + 91 - 84 + 0 ^ 135 + 111 - 144 + 97;
        LegacyApiHolder.intConstants [0x11] = 0xD ^ 0x3E ^ (0x21 ^ 0x7E);
        LegacyApiHolder.intConstants [0x12] = 0x74 ^ 0x36;
        LegacyApiHolder.intConstants [0x13] = 0xB ^ 0x64;
        LegacyApiHolder.intConstants [0x14] = 0xB0 ^ 0x82;
        LegacyApiHolder.intConstants [0x15] = 0x80 ^ 0xB9;
        LegacyApiHolder.intConstants [0x16] = 97 + 9 - -26 + 0 ^ 15 + 140 - 22 + 46;
        LegacyApiHolder.intConstants [0x17] = -PaddingHelperK.decodeAsciiAlt("\u009F", (byte) 90, 65).length();
        LegacyApiHolder.intConstants [0x18] = 0x9 ^ 0x35;
        LegacyApiHolder.intConstants [0x19] = 0x14 ^ 0x1E;
        LegacyApiHolder.intConstants [0x1A] = 0x36 ^ 0x3F;
    }

    // Strips the numeric length suffix and the prefix it names, then decrypts the Base64 payload.
    public static String decrypt(String input, String keyPart, long keySeed) {
        try {
            byte[] bytes = new byte[LegacyApiHolder.intConstants[0x2]];
            Charset charset = StandardCharsets.UTF_8;
            bytes[LegacyApiHolder.intConstants[0x3]] = (byte) LegacyApiHolder.intConstants[0x4];
            bytes[LegacyApiHolder.intConstants[0x5]] = (byte) LegacyApiHolder.intConstants[0x6];
            byte[] digestBytes = new byte[LegacyApiHolder.intConstants[0x5]];
            bytes[LegacyApiHolder.intConstants[0x7]] = (byte) LegacyApiHolder.intConstants[0x8];
            digestBytes[LegacyApiHolder.intConstants[1]] = (byte) LegacyApiHolder.intConstants[0x9];
            digestBytes[LegacyApiHolder.intConstants[0xA]] = (byte) LegacyApiHolder.intConstants[0xB];
            bytes[LegacyApiHolder.intConstants[0xC]] = (byte) LegacyApiHolder.intConstants[0xD];
            bytes[LegacyApiHolder.intConstants[0xE]] = (byte) LegacyApiHolder.intConstants[0xF];
            new String(digestBytes, charset);
            digestBytes[LegacyApiHolder.intConstants[0]] = (byte) LegacyApiHolder.intConstants[0x10];
            String digestName = new String(digestBytes, charset);
            bytes[LegacyApiHolder.intConstants[1]] = (byte) LegacyApiHolder.intConstants[0x11];
            bytes[LegacyApiHolder.intConstants[0]] = (byte) LegacyApiHolder.intConstants[0x12];
            bytes[LegacyApiHolder.intConstants[0xA]] = (byte) LegacyApiHolder.intConstants[0x13];
            String cipherName = new String(bytes, charset);
            // The key is the digest of keySeed's decimal text followed by keyPart, so the same
            // seed with a different keyPart gives a different key.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(keySeed).append(keyPart)).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(LegacyApiHolder.intConstants[0xA], keySpec);
            String text = input;
            int length = input.length();
            char[] digits = new char[LegacyApiHolder.intConstants[0xA]];
            digits[LegacyApiHolder.intConstants[0]] = (char) LegacyApiHolder.intConstants[0x14];
            digits[LegacyApiHolder.intConstants[1]] = (char) LegacyApiHolder.intConstants[0x15];
            String digitText = new String(digits);
            int offset = LegacyApiHolder.intConstants[0x16];
            int flag;
            // Compares the last character of the input, because length + length *
            // intConstants[0x17] reduces to length - 1 when that constant is -1. The result picks
            // a two- or one-character length suffix.
            if (text.charAt(length + length * LegacyApiHolder.intConstants[0x17]) == (char) (LegacyApiHolder.intConstants[0x18] / (Integer.parseInt(digitText) + LegacyApiHolder.intConstants[1]) * LegacyApiHolder.intConstants[0x19] + LegacyApiHolder.intConstants[0x1A]) + offset) {
                flag = LegacyApiHolder.intConstants[1];
                "".length();
                if (StringCodecL.shiftBackLargeAlt("\u04DC", (byte) 109, 71).length() >= LengthProbeH.decodeHigh("\u04DC\u04DD\u04DE", (byte) 109, 70).length()) {
                    return null;
                }
            } else {
                flag = LegacyApiHolder.intConstants[0];
            }
            int wideSuffix = flag;
            int wideWidth = LegacyApiHolder.intConstants[0xA];
            int narrowWidth = wideWidth - LegacyApiHolder.intConstants[1];
            String source = text;
            int sourceLength = text.length();
            int suffixWidth;
            if (wideSuffix != 0) {
                suffixWidth = wideWidth;
                "".length();
                if (DelimiterProbe.decodeMid("\u03D5\u03D6", (byte) 109, 69).length() == -LengthProbeK.decodeMid("\u03D5", (byte) 109, 69).length()) {
                    return null;
                }
            } else {
                suffixWidth = narrowWidth;
            }
            // The suffix must parse as an int; otherwise parseInt throws and the method returns
            // null.
            String suffix = source.substring(sourceLength - suffixWidth);
            int prefixLength = Integer.parseInt(suffix);
            double factor = 25.6737373474;
            // Drops the number of leading characters that the suffix names.
            text = text.substring(prefixLength);
            input.length();
            String trimmed = text;
            int start = LegacyApiHolder.intConstants[1];
            int trimmedLength = text.length();
            int endWidth;
            if (wideSuffix != 0) {
                endWidth = wideWidth;
                "".length();
                if (-PaddingHelperC.decodeHigh("\u04DC", (byte) 109, 71).length() != -LengthProbeD2.decodeShift949Alt("\u03D5", (byte) 109, 68).length()) {
                    return null;
                }
            } else {
                endWidth = narrowWidth;
            }
            // Skips one more leading character and cuts off the suffix before Base64 decoding.
            byte[] payload = trimmed.substring(start, trimmedLength - endWidth).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
