package com.prisarel.chat.api.events.internal;

import com.prisarel.chat.channel.Nameable;
import com.prisarel.chat.LegacyChat;
import com.prisarel.chat.LengthProbeK;
import com.prisarel.chat.StringCodecR;
import com.prisarel.chat.PaddingHelperF;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.LengthProbeH;
import com.prisarel.chat.LengthProbeD2;
import com.prisarel.chat.DelimiterProbe;
import com.prisarel.chat.LengthProbeB;
import com.prisarel.chat.LengthProbeC;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.entity.Player;

/**
 * T is the concrete event type returned by the chaining setters. Both static arrays below must be
 * filled before strings2 is used by setRecipients.
 */
public abstract class LegacyMessageEvent<T> extends LegacyChatEvent {

    public static int[] constants4;
    public static String[] strings2;
    public static String[] sourceParts;

    static {
        // The order matters. Both later initializers index into constants4, and initStrings2 reads
        // sourceParts, which initSourceParts sets.
        initIntConstants();
        initSourceParts();
        initStrings2();
    }

    private static void initIntConstants() {
        constants4 = new int[27];
        constants4[0] = StringCodecR.unshiftCharsAlt949("\u03d5", (byte) 76, 68).length();
        // This works out to 0x2c & ~0x2c = 0, so constants4[1] is 0 throughout this class.
        constants4[1] = (0xad ^ 0x81) & ~(0x5d ^ 0x71);
        constants4[2] = 0xac ^ 0xa4;
        constants4[3] = 30 + 105 - 43 + 72 ^ 62 + 113 - 130 + 116;
        constants4[4] = 0x48 ^ 0x21;
        constants4[5] = LengthProbeD2.decrypt949("\u03d5\u03d6\u03d7", (byte) 76, 68).length();
        constants4[6] = 0x14 ^ 0x63;
        constants4[7] = 90 + 33 - 122 + 130 ^ 72 + 114 - 183 + 132;
        constants4[8] = 0x26 ^ 2 ^ (0x70 ^ 0x32);
        constants4[9] = 0xd9 ^ 0x9d;
        constants4[10] = LengthProbeH.prefixCharsAlt("\u04dc\u04dd", (byte) 76, 71).length();
        constants4[11] = 0xfa ^ 0x98 ^ (0x53 ^ 4);
        constants4[12] = 0xaa ^ 0xac;
        constants4[13] = 0x7d ^ 0x51 ^ (0xcf ^ 0x90);
        constants4[14] = 0x22 ^ 0x76 ^ (0x1b ^ 0x48);
        constants4[15] = 0xf3 ^ 0xb4 ^ (0x88 ^ 0xa7);
        constants4[16] = 0x8a ^ 0xc7;
        constants4[17] = 0xbe ^ 0xc6 ^ (0xab ^ 0xbf);
        constants4[18] = 0x43 ^ 1;
        constants4[19] = 0xca ^ 0xa5;
        constants4[20] = 0x74 ^ 0x58 ^ (0x8e ^ 0x90);
        constants4[21] = 0x2e ^ 0x43 ^ (0xb ^ 0x5f);
        constants4[22] = 0xe0 ^ 0x81 ^ (0x2b ^ 0x7d);
        constants4[23] = -LengthProbeK.decode("\u009f", (byte) 76, 67).length();
        constants4[24] = 0x39 ^ 5;
        constants4[25] = 0xbf ^ 0xb5;
        constants4[26] = 0xab ^ 0xa2;
    }

    // Splits the encoded parts carried in this class's source file name.
    private static void initSourceParts() {
        // Index constants4[1] is 0, which selects the frame of this method. Its file name is
        // therefore this class's own source file.
        StackTraceElement[] stackTrace = new Exception().getStackTrace();
        String[] parts;

        String fileName = stackTrace[constants4[1]].getFileName();
        // This keeps the text between the first and last delimiters, offset by constants4[0], and
        // then splits it. If a delimiter is absent or the file name is null, this throws during
        // class loading.
        parts = fileName.substring(
                fileName.indexOf(LengthProbeB.unshiftCharsAlt127("\u0163", (byte) 115, 65)) + constants4[0],
                fileName.lastIndexOf(LengthProbeB.unshiftChars127("\u017b", (byte) 115, 67))
        ).split(DelimiterProbe.decode("\u0175", (byte) 115, 67));

        sourceParts = parts;
    }

    // Decrypts a string whose trailing digits give the length of a leading prefix to skip.
    public static String decrypt3(String text, String key, long salt) {
        // Any failure is printed and turned into a null return, so callers must tolerate null.
        try {
            byte[] cipherNameBytes = new byte[constants4[2]];
            Charset charset = StandardCharsets.UTF_8;
            cipherNameBytes[constants4[3]] = (byte) constants4[4];
            cipherNameBytes[constants4[5]] = (byte) constants4[6];
            byte[] digestNameBytes = new byte[constants4[5]];
            cipherNameBytes[constants4[7]] = (byte) constants4[8];
            digestNameBytes[constants4[0]] = (byte) constants4[9];
            digestNameBytes[constants4[10]] = (byte) constants4[11];
            cipherNameBytes[constants4[12]] = (byte) constants4[13];
            cipherNameBytes[constants4[14]] = (byte) constants4[15];
            new String(digestNameBytes, charset);
            digestNameBytes[constants4[1]] = (byte) constants4[16];
            String digestName = new String(digestNameBytes, charset);
            cipherNameBytes[constants4[0]] = (byte) constants4[17];
            cipherNameBytes[constants4[1]] = (byte) constants4[18];
            cipherNameBytes[constants4[10]] = (byte) constants4[19];
            String cipherName = new String(cipherNameBytes, charset);
            // The key bytes are a digest of salt followed by key, with the long salt written as
            // its decimal text.
            SecretKeySpec keySpec = new SecretKeySpec(MessageDigest.getInstance(digestName).digest((salt + key).getBytes(charset)), cipherName);
            Cipher cipher = Cipher.getInstance(cipherName);
            cipher.init(constants4[10], keySpec);
            String encoded = text;
            int length = text.length();
            char[] digitChars = new char[constants4[10]];
            digitChars[constants4[1]] = (char) constants4[20];
            digitChars[constants4[0]] = (char) constants4[21];
            String digits = new String(digitChars);
            int markerOffset = constants4[22];
            int wideMarker;
            // The character at the position computed from length selects between the wide and
            // narrow suffix lengths used below.
            if (encoded.charAt(length + length * constants4[23])
                    == (char) (constants4[24] / (Integer.parseInt(digits) + constants4[0]) * constants4[25] + constants4[26]) + markerOffset) {
                wideMarker = constants4[0];
                if (-DelimiterProbe.decodeAlt("\u03d5", (byte) 65, 68).length()
                        >= LengthProbeC.decodeOffset949Alt("\u03d5", (byte) 65, 69).length()) {
                    return null;
                }
            } else {
                wideMarker = constants4[1];
            }
            int wideSuffix = constants4[10];
            int narrowSuffix = wideSuffix - constants4[0];
            String source = encoded;
            int sourceLength = encoded.length();
            int suffixLength = wideMarker != 0 ? wideSuffix : narrowSuffix;
            // The trailing suffix digits are parsed as the count of leading characters to drop.
            // Non-digit text there throws NumberFormatException, which is caught and gives null.
            String offsetDigits = source.substring(sourceLength - suffixLength);
            int offset = Integer.parseInt(offsetDigits);
            encoded = encoded.substring(offset);
            String stripped = encoded;
            int start = constants4[0];
            int strippedLength = encoded.length();
            int endSuffix;
            if (wideMarker != 0) {
                endSuffix = wideSuffix;
                if (PaddingHelperF.decode("\u009f", (byte) 65, 65).length() == 0) {
                    return null;
                }
            } else {
                endSuffix = narrowSuffix;
            }
            // Only the text between start and the suffix is treated as Base64 payload and
            // decrypted.
            byte[] payload = stripped.substring(start, strippedLength - endSuffix).getBytes(charset);
            return new String(cipher.doFinal(Base64.getDecoder().decode(payload)), charset);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    private static void initStrings2() {
        strings2 = new String[constants4[0]];
        // The first source part is the ciphertext and the second is the key. The result may be
        // null if decryption failed.
        strings2[constants4[1]] = decrypt3(sourceParts[constants4[1]], sourceParts[constants4[0]], -2770345226716730655L);
        // The parts are cleared once they are consumed. Calling initStrings2 again would fail with
        // a NullPointerException.
        sourceParts = null;
    }

    public final Nameable source;
    /**
     * Each event starts with its own empty mutable set.
     */
    public Set<Player> recipients = new HashSet<>();

    public LegacyMessageEvent(@Nonnull Nameable source) {
        // The async flag passed to the superclass is true whenever constants4[0] is nonzero.
        super(constants4[0] != 0);
        this.source = source;
    }

    @Nonnull
    public Set<Player> getRecipients() {
        // This returns the live set, so changes the caller makes alter who receives the event.
        return recipients;
    }

    public T setRecipients(@Nonnull Set<Player> recipients) {
        // A null set is checked here, with strings2[0] passed along with it, before the field is
        // replaced.
        Preconditions.checkNotNull(strings2[constants4[1]], recipients);
        // The caller's set is stored by reference, and the previous set is discarded.
        this.recipients = recipients;
        return (T) this;
    }

    public abstract void notify(LegacyChat LegacyChat);

    protected abstract void sendMessage(LegacyChat LegacyChat);
}
