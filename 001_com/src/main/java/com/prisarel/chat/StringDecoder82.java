package com.prisarel.chat;

public final class StringDecoder82 {
   public static String decodeLow(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 949));
      }

      return new String(chars);
   }

   public static String decodeHigh(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 1212));
      }

      return new String(chars);
   }

   public static String decodeAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 949));
      }

      return new String(chars);
   }

   public static String decodeByCaller(String encoded, byte seed, int check) {
      StackTraceElement[] stack = Thread.currentThread().getStackTrace();
      if (stack[1].getMethodName().hashCode() != check) {
         return null;
      } else {
         // The shift depends on the calling class
         StackTraceElement caller = stack[2];
         long offset = (long)seed;
         offset += (long)(caller.getClassName().length() + (caller.getClassName() != null ? caller.getClassName() : "").hashCode());
         char[] chars = new char[encoded.length()];
         int index = -1;
         long shift = offset < 0L ? -offset : offset;
         char[] source = encoded.toCharArray();

         for (char c : source) {
            index++;
            long value = c - (index + shift);
            chars[index] = (char)(int)value;
         }

         return new String(chars);
      }
   }

   public static String decodeShort(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 127));
      }

      return new String(chars);
   }

   public static String decodeHighAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 1212));
      }

      return new String(chars);
   }

   public static String decodeShortAlt(String encoded, byte seed, int check) {
      char[] chars = new char[encoded.length()];
      int index = -1;
      char[] source = encoded.toCharArray();

      for (char c : source) {
         chars[++index] = (char)(c - (index + 127));
      }

      return new String(chars);
   }
}
