/*
 * Static helpers that turn an encoded string back into text, each taking the string, a byte seed
 * and an int check. Six methods subtract from every character its position plus a fixed constant
 * and ignore seed and check. decodeByCaller instead builds its shift from the seed and the calling
 * class name, and returns null unless check matches a hash of its own method name. Every method
 * from C onward returns its input unchanged. No fields exist, so calls share no state and need no
 * order.
 */
package com.prisarel.chat;

public final class StringDecoder82 {
   /**
    * Subtracts index + 949 from each character, so position 0 loses 949 and position 1 loses 950;
    * the cast to char wraps modulo 65536 when a character is smaller than that amount. Empty input
    * gives an empty string, and null input throws NullPointerException at encoded.length().
    */
   public static String decodeLow(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      // Starts at -1 so the pre-increment writes the first character to slot 0.
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 949));
      }

      return new String(chars);
   }

   /**
    * Same loop as decodeLow with base 1212, so position 2 loses 1214.
    */
   public static String decodeHigh(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 1212));
      }

      return new String(chars);
   }

   /**
    * Identical computation to decodeLow, also with base 949.
    */
   public static String decodeAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 949));
      }

      return new String(chars);
   }

   /**
    * The output depends on which class makes the call: the same input decoded from two different
    * classes gives different text.
    */
   public static String decodeByCaller(String encoded, byte seed, int check) {
      // Frame 0 is getStackTrace and frame 1 is this method, so the guard returns null unless
      // check equals the hashCode of the string "decodeByCaller".
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      if (stack[1].getMethodName().hashCode() != check) {
         return null;
      } else {
         // The shift depends on the calling class
         StackTraceElement caller = stack[2];
         // Offset is seed plus the caller class name's length plus its hashCode; for example, seed
         // 3 with a 10-character name whose hash is -50 gives -37, and the absolute value 37
         // becomes the shift.
         long offset = (long)seed;
         offset += (long)(caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode());
         char[] chars = new char[encoded.length()];
         int index = -1;
         // The absolute value keeps the shift non-negative; the sum stays within int-plus-byte
         // range, so negating this long cannot overflow.
         long shift = offset < 0L ? -offset : offset;
         char[] source = encoded.toCharArray();

         for (char c : source) {
            index++;
            // This is computed in long and then narrowed to int and char, so only the low 16 bits
            // set the output character; with shift 37, position 0 subtracts 37 and position 1
            // subtracts 38.
            long value = c - (index + shift);
            chars[index] = (char)(int)value;
         }

         return new String(chars);
      }
   }

   /**
    * Base-127 variant: position 0 subtracts 127 and position 3 subtracts 130.
    */
   public static String decodeShort(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 127));
      }

      return new String(chars);
   }

   /**
    * Same computation as decodeHigh, with base 1212.
    */
   public static String decodeHighAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 1212));
      }

      return new String(chars);
   }

   /**
    * Same computation as decodeShort, with base 127.
    */
   public static String decodeShortAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 127));
      }

      return new String(chars);
   }

    /**
     * This method and every one after it return text as given, ignoring key and hash, so a null
     * input comes back as null.
     */
    public static String C(String text, byte key, int hash) {
        return text;
    }

    public static String D(String text, byte key, int hash) {
        return text;
    }

    public static String E(String text, byte key, int hash) {
        return text;
    }

    public static String chunk(String text, byte key, int hash) {
        return text;
    }

    public static String decode(String text, byte key, int hash) {
        return text;
    }

    public static String decodeA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAscii(String text, byte key, int hash) {
        return text;
    }

    public static String decodeAsciiAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeBlockE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeF(String text, byte key, int hash) {
        return text;
    }

    public static String decodeFifth(String text, byte key, int hash) {
        return text;
    }

    public static String decodeHighPair(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMid(String text, byte key, int hash) {
        return text;
    }

    public static String decodeMidAlt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSeventh(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift1212Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift127Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949(String text, byte key, int hash) {
        return text;
    }

    public static String decodeShift949Alt(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotC(String text, byte key, int hash) {
        return text;
    }

    public static String decodeSlotE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTail(String text, byte key, int hash) {
        return text;
    }

    public static String decodeText(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTextA(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTextE(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTextG(String text, byte key, int hash) {
        return text;
    }

    public static String decodeTop(String text, byte key, int hash) {
        return text;
    }

    public static String decodeValue(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWide(String text, byte key, int hash) {
        return text;
    }

    public static String decodeWithKey(String text, byte key, int hash) {
        return text;
    }

    public static String decrypt(String text, byte key, int hash) {
        return text;
    }

    public static String deobfuscate(String text, byte key, int hash) {
        return text;
    }

    public static String derive(String text, byte key, int hash) {
        return text;
    }

    public static String expand(String text, byte key, int hash) {
        return text;
    }

    public static String unfold(String text, byte key, int hash) {
        return text;
    }

    public static String unpack(String text, byte key, int hash) {
        return text;
    }
}
