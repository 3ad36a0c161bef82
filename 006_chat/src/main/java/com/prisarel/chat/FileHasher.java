package com.prisarel.chat;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a signed payload as lower-case hex text; {@link SignatureVerifier#verify} compares it
 * with the signature field of the message. No folder held it (011 LicenseVerifier and 004
 * SignedMessageVerifier call the same role FileHasher.SIGNATURE / MessageHasher.DEFAULT; neither
 * file exists); written from its callers.
 * <p>
 * The digest's name is one of the product's hidden strings, written here in the same form as the
 * classes' cipher names (empty): {@link #hash} stops at run time there, as those classes do.
 */
public final class FileHasher {

    static final FileHasher driverIndex = new FileHasher(new String(new byte[]{}, StandardCharsets.UTF_8));

    private final String algorithm;

    private FileHasher(String algorithm) {
        this.algorithm = algorithm;
    }

    public String hash(byte[] data) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest(data)) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
