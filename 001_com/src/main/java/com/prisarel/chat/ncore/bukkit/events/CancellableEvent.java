/*
 * Adds a cancel flag to the shared event base and marks the event finished once it has been fired.
 * Each later cancel change passes that state to a precondition helper. The helper's message is not
 * stored as a literal: the static block builds an index table, cuts parts out of the source file
 * name reported by a stack trace, and decrypts one message from them before any event is created.
 */
package com.prisarel.chat.ncore.bukkit.events;

import com.prisarel.chat.LegacyStringDecoder3;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.StringDecoder7;
import com.prisarel.chat.Preconditions;
import com.prisarel.chat.StringDecoder13;
import com.prisarel.chat.StringDecoder82;
import com.prisarel.chat.StringDecoder14;
import com.prisarel.chat.TextDecoder;
import com.prisarel.chat.ByteStringDecoder;
import com.prisarel.chat.AltStringDecoder;
import com.prisarel.chat.StringCipher9;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.event.Cancellable;

public abstract class CancellableEvent extends BaseEvent implements Cancellable {

    public boolean cancelled;
    /**
     * Set by callEvt after dispatch, then handed to the precondition helper by setCancelled.
     */
    public boolean finished;

    public CancellableEvent() {
    }

    public CancellableEvent(boolean async) {
        super(async);
    }

    @Override
    public boolean callEvt() {
        boolean call = super.callEvt();
        // Assigned only after the super call returns, so listeners run before this flag changes.
        finished = constants2[0] != 0;
        return call;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        // The decrypted message and the finished flag go to the precondition helper before the new
        // value is stored.
        Preconditions.log(strings[constants2[1]], finished);
        cancelled = cancel;
    }

    public boolean isFinished() {
        return finished;
    }

    public static int[] constants2;
    public static String[] fileParts;
    public static String[] strings;

    static {
        // Order matters here. Both later steps index through constants2, and decryptStrings reads
        // the fileParts that readFileParts fills, so each step needs the one before it.
        initConstants();
        readFileParts();
        decryptStrings();
    }

    public static void initConstants() {
        constants2 = new int[12];
        constants2[0] = ByteStringDecoder.decode("", (byte) 26, 67).length();
        constants2[1] = (74 + 161 - 232 + 203 ^ 28 + 120 - 140 + 126) & (0x60 ^ 3 ^ (0x3f ^ 0x14)
                ^ -AltStringDecoder.decode("", (byte) 26, 68).length());
        constants2[2] = StringDecoder13.decode("", (byte) 26, 71).length();
        constants2[3] = 0xaa ^ 0xaf;
        constants2[4] = -StringDecoderB.decode("", (byte) 26, 65).length();
        constants2[5] = TextDecoder.decode("", (byte) 26, 71).length();
        constants2[6] = 0xb ^ 0x4f;
        constants2[7] = 76 + 64 - -10 + 5 ^ 55 + 111 - 163 + 171;
        constants2[8] = 0x34 ^ 0x79;
        constants2[9] = 0x1d ^ 0x4e;
        constants2[10] = 0xf5 ^ 0xb0;
        constants2[11] = 102 + 21 - -15 + 6 ^ 44 + 74 - 76 + 110;
    }

    // The encrypted string and its key are carried in the source file name
    public static void readFileParts() {
        // A fresh exception's stack trace supplies a source file name, and the frame index comes
        // from the constant table.
        String fileName = new Exception().getStackTrace()[constants2[1]].getFileName();
        // Keeps the text between a start marker plus an offset and the last end marker, then
        // splits it. If the end marker is missing, lastIndexOf gives -1 and substring throws
        // during class initialisation.
        fileParts = fileName.substring(fileName.indexOf(LegacyStringDecoder3.decode("", (byte) 45, 71)) + constants2[0],
                fileName.lastIndexOf(StringDecoder14.decode("", (byte) 45, 71)))
                .split(StringDecoder7.decode("", (byte) 45, 70));
    }

    public static void decryptStrings() {
        // One file part is passed as cipher text and another as key material, together with a
        // fixed seed.
        strings = new String[constants2[0]];
        strings[constants2[1]] = decrypt(fileParts[constants2[1]], fileParts[constants2[0]], 6858149028068832215L);
        // The parts are dropped once used, so they are no longer available for further decrypt
        // calls.
        fileParts = null;
    }

    // Unmasks the text with a seed derived from the caller's class, then decrypts it with a key hashed from the seed
    public static String decrypt(String encrypted, String keyPart, long seed) {
        try {
            // The seed mixing depends on which class sits at this stack depth, so calling decrypt
            // from another class or depth unmasks different text.
            StackTraceElement caller = Thread.currentThread().getStackTrace()[constants2[2]];
            caller.getLineNumber();
            String callerClass = caller.getClassName();
            long originalSeed = seed;
            long baseSeed = seed;
            int lengthMod = encrypted.length() % constants2[3];
            String className;
            if (callerClass != null) {
                className = callerClass;
                "".length();
                if (StringCipher9.decode("", (byte) 106, 70).length() == 0) {
                    return null;
                }
            } else {
                className = "";
            }
            // Addition binds tighter than XOR, so this computes baseSeed ^ (lengthMod +
            // className.hashCode()).
            seed = baseSeed ^ lengthMod + className.hashCode();
            char[] unmasked = new char[encrypted.length()];
            int index = constants2[4];
            char[] source = encrypted.toCharArray();
            int length = source.length;
            int position = constants2[1];
            // Each char is XORed with a running index and the seed, then narrowed back to a char.
            // The index starts from a table value and is incremented before use. Only the low 16
            // bits of the seed affect the result.
            while (position < length) {
                int character = source[position];
                index++;
                unmasked[index] = (char) (int) (character ^ index ^ seed);
                position++;
                "".length();
                if (StringDecoder82.decode("", (byte) 106, 71).length() == 0) {
                    return null;
                }
            }
            Charset charset = StandardCharsets.UTF_8;
            // The digest algorithm name is assembled byte by byte from table constants and decoded
            // as UTF-8. Bytes left unset stay zero.
            byte[] digestNameBytes = new byte[constants2[5]];
            digestNameBytes[constants2[0]] = (byte) constants2[6];
            digestNameBytes[constants2[2]] = (byte) constants2[7];
            new String(digestNameBytes, charset);
            String unmaskedText = new String(unmasked);
            digestNameBytes[constants2[1]] = (byte) constants2[8];
            String digestName = new String(digestNameBytes, charset);
            byte[] cryptoKeyBytes = new byte[constants2[5]];
            cryptoKeyBytes[constants2[2]] = (byte) constants2[9];
            cryptoKeyBytes[constants2[1]] = (byte) constants2[6];
            cryptoKeyBytes[constants2[0]] = (byte) constants2[10];
            String cryptoKey = new String(cryptoKeyBytes, charset);
            // The key is the digest of the original seed's decimal text followed by the key part,
            // truncated to a table-defined length. The unmixed seed is used here, not the mixed
            // one.
            SecretKeySpec secretKeySpec = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                    .digest(String.valueOf(new StringBuilder().append(originalSeed).append(keyPart)).getBytes(charset)),
                    constants2[11]), cryptoKey);
            Cipher cipher = Cipher.getInstance(cryptoKey);
            // The cipher mode value comes from the table and is passed straight to Cipher.init.
            cipher.init(constants2[2], secretKeySpec);
            // The unmasked text must be valid Base64, and the decrypted bytes are read back as
            // UTF-8.
            return new String(cipher.doFinal(Base64.getDecoder().decode(unmaskedText.getBytes(charset))), charset);
        } catch (Exception e) {
            // Any failure, such as an unknown algorithm or a padding error, is printed and yields
            // null, so an entry in strings can be null.
            e.printStackTrace();
            return null;
        }
    }
}
