/*
 * Provides static string decoders that share the signature (String, byte, int). Six of them
 * subtract a fixed base of 127, 949 or 1212 plus the char's index from each char. B works out its
 * offset from the key and the caller's class name. Every other method returns its input unchanged.
 */
package com.prisarel.chat;

// Each decoder subtracts a position-dependent offset from every char; only B uses its key and name hash.
public final class StringCipher9 {
   /**
    * The output has the same length as the input; empty input gives an empty string, and null
    * throws NullPointerException at encoded.length().
    */
   public static String decode127(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      // Starts at -1 and is incremented at the top of the loop, so the first char uses index 0.
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         // The int result is cut to 16 bits: value 200 at index 2 gives 200 - 129 = 71, while
         // value 100 at index 0 gives -27, which wraps to 65509.
         chars[i] = (char) (c - (127 + i));
      }
      return new String(chars);
   }

   /**
    * Matches decode127 step for step, so both give the same output for the same input.
    */
   public static String decode127Alt(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         chars[i] = (char) (c - (127 + i));
      }
      return new String(chars);
   }

   // Returns null unless the hash of this method's own name is passed; the offset depends on the caller's class name.
   public static String B(String encoded, byte key, int nameHash) {
      // On usual JVMs trace[0] is getStackTrace itself, trace[1] is this method and trace[2] its
      // caller.
      StackTraceElement[] trace = Thread.currentThread().getStackTrace();
      if (trace[1].getMethodName().hashCode() != nameHash) {
         return null;
      }
      // Because the offset depends on this frame, the same input decodes differently when called
      // from another class.
      StackTraceElement caller = trace[2];
      long offset = key;
      // Summed in long, so adding the name hash cannot overflow; key 44 with caller class "A"
      // (length 1, hash 65) gives 110.
      offset += (long) (caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode());
      char[] chars = new char[encoded.length()];
      int i = -1;
      // Taking the absolute value turns a negative hash sum into a positive shift.
      long absOffset = offset < 0L ? -offset : offset;
      for (char c : encoded.toCharArray()) {
         i++;
         // With absOffset 110, the char 'z' (122) at index 2 gives 122 - 112 = 10; the long is
         // narrowed to int, then to 16-bit char.
         long calc = c - (i + absOffset);
         chars[i] = (char) (int) calc;
      }
      return new String(chars);
   }

   /**
    * With base 949, char value 1000 at index 0 gives 51.
    */
   public static String decode949(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         chars[i] = (char) (c - (949 + i));
      }
      return new String(chars);
   }

   /**
    * With base 1212, char value 1300 at index 1 gives 1300 - 1213 = 87.
    */
   public static String decode1212(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         chars[i] = (char) (c - (1212 + i));
      }
      return new String(chars);
   }

   /**
    * Matches decode1212 step for step.
    */
   public static String decode1212Alt(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         chars[i] = (char) (c - (1212 + i));
      }
      return new String(chars);
   }

   /**
    * Matches decode949 step for step; CounterLengths reads only the length of its result.
    */
   public static String decode949Alt(String encoded, byte key, int nameHash) {
      char[] chars = new char[encoded.length()];
      int i = -1;
      for (char c : encoded.toCharArray()) {
         i++;
         chars[i] = (char) (c - (949 + i));
      }
      return new String(chars);
   }

    /**
     * Like every method after it, this returns text as passed, ignores key and hash, and gives
     * null for null.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String convert(String text, byte key, int hash) {
        return text;
    }

    public static String decipher(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFirst(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHigh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeOffset949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String encode(String text, byte key, int hash) {
        return text;
    }

    public static String extend(String text, byte key, int hash) {
        return text;
    }

    public static String fill(String text, byte key, int hash) {
        return text;
    }

    public static String fragment(String text, byte key, int hash) {
        return text;
    }

    public static String scramble(String text, byte key, int hash) {
        return text;
    }

    public static String segment(String text, byte key, int hash) {
        return text;
    }

    public static String stretch(String text, byte key, int hash) {
        return text;
    }

    public static String unmask(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }

    public static String unscramble(String text, byte key, int hash) {
        return text;
    }

    /**
     * Last of the pass-through methods; only the subtracting decoders above change the chars.
     */
    public static String widen(String text, byte key, int hash) {
        return text;
    }
}
