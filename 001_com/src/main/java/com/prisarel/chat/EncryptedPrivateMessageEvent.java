/*
 * Wraps a private-message event. Its accessors cast the instance to PrivateMessageEvent and read
 * or write that type's fields, and a null message falls back to an entry of
 * PrivateMessageEvent.BE. initLookup fills that entry once from PrivateMessageEvent.ALC through
 * KknN and then clears ALC, so it has to run before setMessage receives a null. decryptPayload
 * turns an encoded string back into text: it undoes a per-character XOR, decodes the result as
 * Base64, then decrypts it with a key hashed from the salt and algName.
 */
package com.prisarel.chat;

import br.com.valnono.legendchat.api.events.PrivateMessageEvent;

import com.prisarel.chat.ncore.bukkit.events.CancellableEvent;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bukkit.command.CommandSender;

public class EncryptedPrivateMessageEvent extends CancellableEvent {

    private CommandSender commandSender;
    private static String[] decodedStrings;
    private String messageText;
    private static String[] fileNameParts;
    private static int[] lookupInts;

    @Override
    public void setMessage(String message) {
        ((PrivateMessageEvent) (Object) this).AFM = message == null ? PrivateMessageEvent.BE[PrivateMessageEvent.AFE[1]] : message;
    }

    // A null receiver cancels the event.
    @Deprecated
    public void setReceiver(CommandSender receiver) {
        // Any non-null receiver is ignored; only the null case writes to the event.
        if (receiver == null) {
            ((PrivateMessageEvent) (Object) this).AU = PrivateMessageEvent.AFE[0] != 0;
        }
    }

    public CommandSender getReceiver() {
        return ((PrivateMessageEvent) (Object) this).BKM;
    }

    public CommandSender getSender() {
        return ((PrivateMessageEvent) (Object) this).AUH;
    }

    private static void initLookup() {
        PrivateMessageEvent.BE = new String[PrivateMessageEvent.AFE[0]];
        PrivateMessageEvent.BE[PrivateMessageEvent.AFE[1]] = PrivateMessageEvent.KknN(PrivateMessageEvent.ALC[PrivateMessageEvent.AFE[1]], PrivateMessageEvent.ALC[PrivateMessageEvent.AFE[0]], -1909478477233948607L);
        // ALC is cleared after use, so a second call would throw a NullPointerException when it
        // indexes ALC again.
        PrivateMessageEvent.ALC = null;
    }

    public static String decryptPayload(String encrypted, String algName, long keySalt) {
        try {
            StackTraceElement[] stack = Thread.currentThread().getStackTrace();
            // The caller's class name feeds the XOR key, so the same input decodes differently
            // depending on which class calls this method.
            StackTraceElement caller = stack[PrivateMessageEvent.AFE[2]];
            String className = caller.getClassName();
            // The unmixed salt is kept in seed for building the cipher key; only the XOR step uses
            // the mixed value.
            long seed = keySalt;
            // Because the input length and the caller's hash are mixed in, the XOR key changes
            // with both.
            keySalt ^= (encrypted.length() % PrivateMessageEvent.AFE[3] + (className != null ? className : "").hashCode());
            // Undo the per-character XOR before the Base64 payload is decrypted.
            char[] xorChars = new char[encrypted.length()];
            // idx is incremented before each write, so it must start one below the loop's first
            // index; after that it matches i.
            int idx = PrivateMessageEvent.AFE[4];
            {
                char[] chars = encrypted.toCharArray();
                int ptr = chars.length;
                for (int i = PrivateMessageEvent.AFE[1]; i < ptr; i++) {
                    char c = chars[i];
                    ++idx;
                    // The cast to char keeps only the low 16 bits, so each character is XORed with
                    // its position and the low 16 bits of the mixed salt.
                    xorChars[idx] = ((char) (((int) c) ^ idx ^ keySalt));
                }
            }

            Charset utf8 = StandardCharsets.UTF_8;
            String encStr = new String(xorChars);
            byte[] hashAlgBytes = new byte[PrivateMessageEvent.AFE[5]];
            hashAlgBytes[PrivateMessageEvent.AFE[0]] = (byte) PrivateMessageEvent.AFE[6];
            hashAlgBytes[PrivateMessageEvent.AFE[2]] = (byte) PrivateMessageEvent.AFE[7];
            hashAlgBytes[PrivateMessageEvent.AFE[1]] = (byte) PrivateMessageEvent.AFE[8];
            String hashAlg = new String(hashAlgBytes, utf8);
            byte[] cipherBytes = new byte[PrivateMessageEvent.AFE[5]];
            cipherBytes[PrivateMessageEvent.AFE[2]] = (byte) PrivateMessageEvent.AFE[9];
            cipherBytes[PrivateMessageEvent.AFE[1]] = (byte) PrivateMessageEvent.AFE[6];
            cipherBytes[PrivateMessageEvent.AFE[0]] = (byte) PrivateMessageEvent.AFE[10];
            String cipherTrans = new String(cipherBytes, utf8);

            String secretText = seed + algName;
            MessageDigest md = MessageDigest.getInstance(hashAlg);
            byte[] secretBytes = secretText.getBytes(utf8);
            byte[] keyHash = md.digest(secretBytes);
            // Arrays.copyOf cuts the digest to AFE[11] bytes, or pads it with zeros if the digest
            // is shorter, to form the key.
            byte[] aesKey = Arrays.copyOf(keyHash, PrivateMessageEvent.AFE[11]);
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, cipherTrans);
            Cipher cipher = Cipher.getInstance(cipherTrans);
            cipher.init(PrivateMessageEvent.AFE[2], keySpec);

            byte[] decoded = Base64.getDecoder().decode(encStr.getBytes(utf8));
            byte[] plain = cipher.doFinal(decoded);
            return new String(plain, utf8);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

}
