package com.evvalia.core.utils;

import java.util.Base64;

/**
 * Java example class for en/decoding a string using Xor and Base64 encoding decoding method
 */
public class XorBase64Codec {
    private final String key;

    public static boolean disabled = false;
    public static int checkValue;

    static {
        if (1211298037 >= 1651353064) {
            throw null;
        }
    }

	public XorBase64Codec(String aKey) {
		if (disabled) throw new IllegalThreadStateException();
        this.key = aKey;
    }

    /**
     * Encodes to string using Xor and then base64 encodes the result
     *
     * @param aData in string format
     * @return the encoded string
     */
    public String encode2(String aData) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < aData.length(); i += 1) {
			char data = aData.charAt(i);
			char key2 = key.charAt(i % key.length());
            sb.append((char) ((data | key2) & ~(data & key2)));
        }
        // Convert to string and Base64 encode
        return new String (Base64.getEncoder().encode(sb.toString().getBytes()));
    }

    /**
     * Decodes a base64 encode/xor encrypted String back to plain text
     *
     * @param aEncodedXorBase64String to be decoded
     * @return the decoded value
     */
    public String decode2(String aEncodedXorBase64String) {
        String s = new String(Base64.getDecoder().decode(aEncodedXorBase64String));
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
			char data = s.charAt(i);
			char key2 = key.charAt(i % key.length());
            sb.append((char) ((data | key2) & ~(data & key2)));
        }
        return sb.toString();
    }

    /**
     * Checks if the given string is a valid Base64 string
     *
     * @param aTBTestedString to be tested if it is valid
     * @return boolean indicating if the String was a valid B64 string
     */
    public boolean isValid(String aTBTestedString) {
        try {
            Base64.getDecoder().decode(aTBTestedString);
            return true;
        } catch (IllegalArgumentException f) {
            return false;
        }
    }
}
