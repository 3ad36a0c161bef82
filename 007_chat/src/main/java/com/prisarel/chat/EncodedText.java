package com.prisarel.chat;

public class EncodedText extends EncryptedStringTable {
   static final EncodedText EMPTY = new EncodedText(null,  (0 >>> 83 | 0 << -83) & ~0, null);
   private final String value;

   public String getValue() {
      return this.value;
   }

   public EncodedText(byte[] bytes, int index, String value) {
      super(bytes, index);
      this.value = value;
   }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String decode(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String resolve(String text, byte key, int hash) {
        return text;
    }

    /** String helper call site of the obfuscated callers: hands the text back unchanged. */
    public static String unscramble(String text, byte key, int hash) {
        return text;
    }
}
