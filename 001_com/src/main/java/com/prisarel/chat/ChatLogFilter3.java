package com.prisarel.chat;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.logging.Filter;
import java.util.logging.LogRecord;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Log filter that replaces the message of any record matched by a registered LegacyChatMessenger
 * listener; whether a record is logged depends on the values held in constants.
 */
public final class ChatLogFilter3 implements Filter {
    private static int[] constants;
    private static String[] messages;
    private static String[] fileParts;

    @Override
    public boolean isLoggable(LogRecord record) {
        // replace the message of a record that any listener matches
        if (record != null && record.getMessage() != null
                && !LegacyChatMessenger.getListeners().stream().noneMatch(l -> ChatLogFilter3.matches(record, l))) {
            // The matched record keeps its level and source and only its text is swapped for the
            // stored message, so the filter must run before the record is formatted.
            record.setMessage(ChatLogFilter3.messages[ChatLogFilter3.constants[1]]);
            // Matched and unmatched records return different entries of constants, so matched
            // records can be dropped while others pass.
            return ChatLogFilter3.constants[1] != 0;
        }
        return ChatLogFilter3.constants[0] != 0;
    }

    /**
     * The listener sees only the raw message text, not the parameters or the level.
     */
    private static boolean matches(LogRecord record, LegacyMessageFilter chatFilter) {
        return chatFilter.filter(record.getMessage());
    }


    private static void splitKeyParts() {
        // Reads a file name from the call stack, so the result depends on the stack depth at which
        // this method is called.
        String fileName = new Exception().getStackTrace()[ChatLogFilter3.constants[1]].getFileName();
        // Keeps the text between the two markers and splits it into parts; initStrings reads two
        // of these parts.
        ChatLogFilter3.fileParts = fileName.substring(fileName.indexOf(StringShiftDecoder2.decodeOffset127Alt("\u0163", (byte) 74, 67)) + ChatLogFilter3.constants[0], fileName.lastIndexOf(PackedStringDecoder.decodeMidAlt("\u04b1", (byte) 74, 68))).split(LegacyStringDecoder3.decodeShift1212Alt("\u05b2", (byte) 74, 70));
    }

    /**
     * splitKeyParts must run before this method, because fileParts is read here and then cleared.
     */
    private static void initStrings() {
        ChatLogFilter3.messages = new String[ChatLogFilter3.constants[0]];
        ChatLogFilter3.messages[ChatLogFilter3.constants[1]] = ChatLogFilter3.decrypt(ChatLogFilter3.fileParts[ChatLogFilter3.constants[1]], ChatLogFilter3.fileParts[ChatLogFilter3.constants[0]], 377491513231630097L);
        // Cleared so the parts are not kept once the message has been derived.
        ChatLogFilter3.fileParts = null;
    }

    // Decrypts a Base64 payload framed by a numeric prefix offset and a suffix, using a key derived from num and str.
    public static String decrypt(String data, String str, long num) {
        try {
            byte[] arr = new byte[ChatLogFilter3.constants[2]];
            Charset charset = StandardCharsets.UTF_8;
            arr[ChatLogFilter3.constants[3]] = (byte) ChatLogFilter3.constants[4];
            arr[ChatLogFilter3.constants[5]] = (byte) ChatLogFilter3.constants[6];
            byte[] arr2 = new byte[ChatLogFilter3.constants[5]];
            arr[ChatLogFilter3.constants[7]] = (byte) ChatLogFilter3.constants[8];
            arr2[ChatLogFilter3.constants[0]] = (byte) ChatLogFilter3.constants[9];
            arr2[ChatLogFilter3.constants[10]] = (byte) ChatLogFilter3.constants[11];
            arr[ChatLogFilter3.constants[12]] = (byte) ChatLogFilter3.constants[13];
            arr[ChatLogFilter3.constants[14]] = (byte) ChatLogFilter3.constants[15];
            // This String is built and then thrown away, so only the later one from arr2 is used.
            new String(arr2, charset);
            arr2[ChatLogFilter3.constants[1]] = (byte) ChatLogFilter3.constants[16];
            String str2 = new String(arr2, charset);
            arr[ChatLogFilter3.constants[0]] = (byte) ChatLogFilter3.constants[17];
            arr[ChatLogFilter3.constants[1]] = (byte) ChatLogFilter3.constants[18];
            arr[ChatLogFilter3.constants[10]] = (byte) ChatLogFilter3.constants[19];
            String s = new String(arr, charset);
            // The key is the digest of num written in decimal followed by str, for example 12 and
            // "ab" give "12ab".
            SecretKeySpec secretKeySpec = new SecretKeySpec(MessageDigest.getInstance(str2).digest(String.valueOf(num + str).getBytes(charset)), s);
            Cipher cipher = Cipher.getInstance(s);
            cipher.init(ChatLogFilter3.constants[10], secretKeySpec);
            String text = data;
            int dataLength = data.length();
            char[] digits = new char[ChatLogFilter3.constants[10]];
            digits[ChatLogFilter3.constants[1]] = (char) ChatLogFilter3.constants[20];
            digits[ChatLogFilter3.constants[0]] = (char) ChatLogFilter3.constants[21];
            String number = new String(digits);
            int i = ChatLogFilter3.constants[22];
            int flag;
            // The character tested here picks which suffix length applies to this payload.
            if (text.charAt(dataLength + dataLength * ChatLogFilter3.constants[23])
                    == (char) (ChatLogFilter3.constants[24]
                    / (Integer.parseInt(number) + ChatLogFilter3.constants[0])
                    * ChatLogFilter3.constants[25] + ChatLogFilter3.constants[26])
                    + i) {
                flag = ChatLogFilter3.constants[0];
                "".length();
                if (((0x31 ^ 1 ^ (0x54 ^ 0x7e)) & (0x30 ^ 0xe ^ (1 ^ 0x25)
                        ^ -StringShiftDecoder2.decode("\u04dc", (byte) 69, 71).length())) < 0) {
                    return null;
                }
            } else {
                flag = ChatLogFilter3.constants[1];
            }
            int longSuffix = ChatLogFilter3.constants[10];
            int shortSuffix = longSuffix - ChatLogFilter3.constants[0];
            int i2;
            if (flag != 0) {
                i2 = longSuffix;
                "".length();
                if ((StringDecoder20.decodeAscii("\u009f\u00a0", (byte) 69, 67).length()
                        & ~MaskedStringDecoder.decode("\u009f\u00a0", (byte) 69, 67).length()) != 0) {
                    return null;
                }
            } else {
                i2 = shortSuffix;
            }
            // The trailing digits give the offset where the payload starts. Data shorter than the
            // suffix throws, and decrypt then returns null.
            int start = Integer.parseInt(text.substring(text.length() - i2));
            double ratio = 25.6737373474;
            text = text.substring(start);
            data.length();
            int end;
            if (flag != 0) {
                end = longSuffix;
                "".length();
                if (PaddedStringDecoder.decode("\u009f\u00a0\u00a1", (byte) 69, 67).length()
                        != PackedStringDecoder.decodeMidAlt("\u03d5\u03d6\u03d7", (byte) 69, 68).length()) {
                    return null;
                }
            } else {
                end = shortSuffix;
            }
            // Drops the first character and the suffix before the Base64 is decoded.
            byte[] encoded = text.substring(ChatLogFilter3.constants[0], text.length() - end).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
            return null;
        }
    }
}
