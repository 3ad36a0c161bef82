/*
 * Adds cancelled and finished flags to the proxy event base, where finished is set after each
 * dispatch through callEvt. Static initialisation first fills an int table, then splits the source
 * file name of a stack frame into parts, then decrypts one message string from two of those parts.
 * Each step reads what the one before it wrote, so initConstants, initFileNameParts and
 * initStrings must run in that order. setCancelled passes that message together with the finished
 * flag to Preconditions.log before storing the new value.
 */
package com.prisarel.chat.ncore.bungee.events;

import com.prisarel.chat.LengthProbeA;
import com.prisarel.chat.LengthProbeK;
import com.prisarel.chat.PaddingHelperA;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.LengthProbeJ;
import com.prisarel.chat.StringCodecE;
import com.prisarel.chat.PaddingHelperC;
import com.prisarel.chat.LengthProbeE2;
import com.prisarel.chat.DelimiterProbe;
import com.prisarel.chat.LengthProbeB;
import com.prisarel.chat.LengthProbeC;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.md_5.bungee.api.plugin.Cancellable;

public class CancellableEvent extends ProxyEventBase implements Cancellable {

    public boolean cancelled;
    public boolean finished;

    @Override
    public boolean callEvt() {
        // Dispatch and its boolean come from the base class, and the result is passed back
        // unchanged.
        boolean r = super.callEvt();
        // The flag comes from the constants table, not from anything the listeners did.
        finished = constants[0] != 0;
        return r;
    }

    public void setCancelled(boolean cancelled) {
        // Runs before the assignment, so the message and the current finished state are logged
        // even when the value does not change.
        Preconditions.log(strings[constants[1]], finished);
        this.cancelled = cancelled;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    // internal variables
    public static int[] constants;
    public static String[] fileNameParts;
    public static String[] strings;
    static {
        initConstants();
        initFileNameParts();
        initStrings();
    }

    // internal functions
    public static void initFileNameParts() {
        // Reads the file name recorded for the stack frame at index constants[1].
        // StackTraceElement.getFileName returns null when no source name is recorded, and the
        // substring call would then fail static initialisation.
        String path = new Exception().getStackTrace()[constants[1]].getFileName();

        String startMarker = LengthProbeA.decodeShift127Alt("\u0163", (byte) 32, 65);
        // Keeps the text after the first start marker, skipping constants[0] characters from its
        // index, up to the last occurrence of a second delimiter.
        path = path.substring(path.indexOf(startMarker) + constants[0], path.lastIndexOf(DelimiterProbe.decode("\u04b1", (byte) 32, 69)));
        // String.split treats the separator as a regular expression, and the parts become the
        // encrypted data and the salt used below.
        fileNameParts = path.split(LengthProbeJ.decode("\u0175", (byte) 32, 65));
    }


    public static void initConstants() {
        // Every table index and byte used elsewhere in this class is read from these 27 entries.
        constants = new int[27];
        constants[0] = StringCodecE.decodeShiftLow("\u009f", (byte) 28, 67).length();
        constants[1] =(0x3C^0x35)&~(0x43^0x4A);
        constants[2] = 0x88^0x9A^(0x83^0x99);
        constants[3] = 0x05^0x58^(0xCE^0x96);
        constants[4] = 0xFB^0x92;
        constants[5] = LengthProbeC.decodeOffset949Alt("\u03d5\u03d6\u03d7", (byte) 28, 69).length();
        constants[6] = 0xB1^0xAC^(0xDB^0xB1);
        constants[7] = 0x07^0x67^(0x11^0x75);
        constants[8] = 0xC6^0x80^(0x36^0x16);
        constants[9] = 0x47^0x03;
        constants[10] = PaddingHelperC.decode("\u009f\u00a0", (byte) 28, 65).length();
        constants[11] = 0x31^0x00^(0x4D^0x49);
        constants[12] = 0x58^0x5E;
        constants[13] =110+19-(-56)+15^8+47-(-119)+13;
        constants[14] =0x92^0x95;
        constants[15] = 0xAD^0xA4^(0xEF^0x8E);
        constants[16] = 0x8E^0xC3;
        constants[17] = 0x25^0x49;
        constants[18] = 0xCA^0xBE^(0x8C^0xBA);
        constants[19] = 0xD7^0xB8;
        constants[20] =2+135-58+65^38+101-23+46;
        constants[21] =44+103-(-10)+96^106+45-(-4)+41;
        constants[22] =0x3A^0xD;
        constants[23] = -LengthProbeK.decode("\u03d5", (byte) 28, 68).length();
        constants[24] = 0xAF^0x93;
        constants[25] = 73+110-118+81^45+34-(-70)+3;
        constants[26] = 0x67^0x59^(0x5B^0x6C);
    }

    public static void initStrings() {
        // The array is sized from the table, and only index constants[1] is filled.
        strings = new String[constants[0]];
        // One file-name part is the encrypted data and another is the salt, combined with a fixed
        // long key.
        strings[constants[1]] =decryptString(fileNameParts[constants[1]], fileNameParts[constants[0]], -7417085544420934876L);
        // The parts are dropped once the string is built, so initFileNameParts must run again
        // before they can be used.
        fileNameParts = null;
    }

    /**
     * Builds the cipher and digest algorithm names from byte tables and hashes the key's decimal
     * text followed by the salt into the secret key. It then cuts a marker and a trailing offset
     * out of data, Base64-decodes what remains and runs it through the cipher. Any exception is
     * printed and yields null.
     */
    public static String decryptString(String data, String salt, long key) {
        try {
            byte[] elements = new byte[constants[2]];
            Charset charset = StandardCharsets.UTF_8;
            elements[constants[3]] = (byte) constants[4];
            elements[constants[5]] = (byte) constants[6];
            byte[] digestAlgoritm = new byte[constants[5]];
            elements[constants[7]] = (byte) constants[8];
            digestAlgoritm[constants[0]] = (byte) constants[9];
            digestAlgoritm[constants[10]] = (byte) constants[11];
            elements[constants[12]] = (byte) constants[13];
            elements[constants[14]] = (byte) constants[15];
            String digestAlg = new String(digestAlgoritm, charset);
            digestAlgoritm[constants[1]] = (byte) constants[16];
            digestAlg = new String(digestAlgoritm, charset);
            elements[constants[0]] = (byte) constants[17];
            elements[constants[1]] = (byte) constants[18];
            elements[constants[10]] = (byte) constants[19];
            String ciphAlgoritm = new String(elements, charset);
            StringBuilder kv = new StringBuilder();
            // The long is appended as signed decimal text ahead of the salt, so both values change
            // the digest input.
            kv.append(key).append(salt);
            String keyValue = String.valueOf(kv);
            // The digest output becomes the key bytes, so the key length equals the digest length.
            byte[] keyBytes = MessageDigest.getInstance(digestAlg).digest(keyValue.getBytes(charset));
            SecretKeySpec key2 = new SecretKeySpec(keyBytes, ciphAlgoritm);
            Cipher aes0 = Cipher.getInstance(ciphAlgoritm);
            // The first argument is the Cipher operating mode, taken from the table.
            aes0.init(constants[10], key2);

            String text = data;
            int dataLength = data.length();
            char[] add = new char[constants[10]];
            add[constants[1]] = (char) constants[20];
            add[constants[0]] = (char) constants[21];
            // Integer.parseInt reads these two characters below, and any non-digit throws an
            // exception that the catch block turns into null.
            String addNumber = new String(add);
            int markerOffset = constants[22];
            // The payload ends with a numeric offset; its width depends on the leading marker
            int marked;
            // The index is dataLength times (1 + constants[23]), and the character there is
            // compared with a value computed from table entries plus markerOffset.
            if (text.charAt(dataLength + dataLength * constants[23])
                    == (char) (constants[24] / (Integer.parseInt(addNumber) + constants[0]) * constants[25] + constants[26]) + markerOffset) {
                // A nonzero marked selects the wider suffix for both the offset digits and the
                // final trim.
                marked = constants[0];
                "".length();
                if (LengthProbeE2.decode("\u03d5\u03d6", (byte) 31, 69).length()
                        <= LengthProbeA.decodeSecondary("\u04dc", (byte) 31, 70).length()) {
                    return null;
                }
            } else {
                marked = constants[1];
            }
            int suffixLength = constants[10];
            // The narrow width is the wide one minus constants[0].
            int shortSuffixLength = suffixLength - constants[0];
            String source = text;
            int textLength = text.length();
            int cut;
            if (marked != 0) {
                cut = suffixLength;
                "".length();
                if (((0x7d ^ 0x51 ^ (0xa7 ^ 0xaf)) & (58 + 148 - 156 + 100 ^ 150 + 154 - 274 + 148
                        ^ -PaddingHelperA.decode("\u03d5", (byte) 31, 68).length())) != 0) {
                    return null;
                }
            } else {
                cut = shortSuffixLength;
            }
            // Takes the last cut characters as a decimal offset. For example, with 20 characters
            // and a cut of 2, ending in "05", the offset is 5.
            String offsetText = source.substring(textLength - cut);
            int offset = Integer.parseInt(offsetText);
            double unusedValue = 25.6737373474;
            // Drops the first offset characters, so in that example 15 characters remain. An
            // offset past the end throws, which the catch block turns into null.
            text = text.substring(offset);
            data.length();
            String trimmed = text;
            int begin = constants[0];
            int trimmedLength = text.length();
            int end;
            if (marked != 0) {
                end = suffixLength;
                "".length();
                if (((0xda ^ 0x8c) & ~(0x2b ^ 0x7d))
                        == LengthProbeB.decode("\u04dc\u04dd", (byte) 31, 70).length()) {
                    return null;
                }
            } else {
                end = shortSuffixLength;
            }
            // Removes begin characters from the front and the offset digits from the back, and
            // what is left must be valid Base64.
            byte[] payload = trimmed.substring(begin, trimmedLength - end).getBytes(charset);

            // A wrong key, salt or padding makes doFinal throw, so the method returns null instead
            // of garbled text.
            return new String(aes0.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return null;
    }
}
