/*
 * Provides reflection helpers that look up declared methods, constructors and fields, invoke
 * methods, and rewrite a field's modifier bits. Every index, flag and mask in the class is read
 * from intTable, and every name from stringTable. The static initializer builds intTable first. It
 * then splits this class's recorded source file name into sourceNameParts and decrypts stringTable
 * from those parts and from helper-returned strings. decryptString and decryptWithCallerClass both
 * hash a salt followed by a password into a cipher key and decipher a Base64 payload.
 */
package com.prisarel.chat;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public class ReflectionUtil {

   /**
    * Finds only methods declared on clazz itself, not inherited ones, using the exact parameter
    * types. The accessible flag is taken from intTable[1]. NoSuchMethodException propagates;
    * findMethod is the variant that returns null instead.
    */
   public static Method getDeclaredMethodOrThrow(@NonNull Class<?> clazz, @NonNull String methodName, @NonNull Class<?>... params) throws NoSuchMethodException {
      Method method = clazz.getDeclaredMethod(methodName, params);
      method.setAccessible(intTable[1] != 0);
      return method;
   }

   /**
    * Null-returning wrapper around getDeclaredConstructorOrThrow: a NoSuchMethodException or
    * ClassCastException from the lookup becomes null, and anything else propagates.
    */
   @Nullable
   public static <T> Constructor<T> findConstructor(@NonNull Class<?> clazz, @NonNull Class<?>... parameterTypes) {
      try {
         return getDeclaredConstructorOrThrow(clazz, parameterTypes);
      } catch (NoSuchMethodException | ClassCastException ignored) {
         return null;
      }
   }

   /**
    * getDeclaredConstructor sees only constructors declared on clazz. The cast to Constructor<T>
    * is unchecked, so T is whatever the caller's assignment expects.
    */
   public static <T> Constructor<T> getDeclaredConstructorOrThrow(@NonNull Class<?> clazz, @NonNull Class<?>... parameterTypes) throws NoSuchMethodException {
      Constructor<T> constructor = (Constructor<T>) clazz.getDeclaredConstructor(parameterTypes);
      constructor.setAccessible(intTable[1] != 0);
      return constructor;
   }

   /**
    * Same lookup as getDeclaredMethodOrThrow, but a missing declared method yields null rather
    * than an exception.
    */
   @Nullable
   public static Method findMethod(@NonNull Class<?> clazz, @NonNull String methodName, @NonNull Class<?>... params) {
      try {
         return getDeclaredMethodOrThrow(clazz, methodName, params);
      } catch (NoSuchMethodException e) {
         return null;
      }
   }

   /**
    * For a static method, pass null as instance. An exception thrown by the target method arrives
    * wrapped in InvocationTargetException. The result is cast to the caller's T without a check.
    */
   public static <T> T invokeOrThrow(@NonNull Method method, Object instance, @NonNull Object... parameters) throws IllegalAccessException, InvocationTargetException {
      return (T) method.invoke(instance, parameters);
   }

   /**
    * The receiver is always null. A null method, an access failure, a wrapped target exception or
    * a ClassCastException all give null; other exceptions escape.
    */
   public static <T> T invokeQuietly(@Nullable Method method, @NonNull Object... parameters) {
      try {
         if (method != null) {
            return invokeOrThrow(method, null, parameters);
         }
      } catch (InvocationTargetException | IllegalAccessException | ClassCastException ignored) {
      }
      return null;
   }

   /**
    * The whole lookup is delegated to LegacyReflectionHelper.getField, passing null as its second
    * argument together with the caller's int.
    */
   @Nullable
   public static Field findField(@NonNull Class<?> clazz, int instance) {
      return LegacyReflectionHelper.getField(clazz, null, instance);
   }

   /** The field of that name declared by the class or one of its superclasses, made accessible; null if none. */
   @Nullable
   public static Field findField(@NonNull Class<?> clazz, @NonNull String name) {
      // The walk ends after Object, whose superclass is null. The first class that declares the
      // name wins, so a subclass field hides a same-named superclass field. Interfaces are not
      // visited.
      for (Class<?> type = clazz; type != null; type = type.getSuperclass()) {
         try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field;
         } catch (NoSuchFieldException ignored) {
            // look in the superclass
         }
      }
      return null;
   }

   /**
    * Returns the flag from intTable[1] on success and from intTable[0] on IllegalAccessException.
    * Any other exception from removeFinalModifier, such as UnsupportedOperationException, is not
    * caught here.
    */
   public static boolean makeFieldWritable(Field field) {
      try {
         removeFinalModifier(field);
         return intTable[1] != 0;
      } catch (IllegalAccessException ex) {
         return intTable[0] != 0;
      }
   }

   /**
    * Locates the internal modifiers field of java.lang.reflect.Field and writes the field's masked
    * modifiers into it. It first tries getDeclaredField with a name from stringTable. If that
    * fails, it reflectively calls a Class method named in stringTable that takes one boolean, and
    * scans the Field[] it returns for a matching name.
    */
   public static void removeFinalModifier(Field field) throws IllegalAccessException {
      Field modifiersField = null;

      try {
         // The name comes from stringTable, so this only works after the static initializer has
         // decrypted that table.
         modifiersField = Field.class.getDeclaredField(stringTable[intTable[19]]);
      } catch (NoSuchFieldException e) {
         // Newer JVMs hide the field from getDeclaredField, so search the raw field list instead
         try {
            // Builds a one-element parameter list holding boolean.class, sized and indexed through
            // intTable.
            Class<?>[] paramTypes = new Class<?>[intTable[1]];
            paramTypes[intTable[0]] = boolean.class;
            Method method = Class.class.getDeclaredMethod(stringTable[intTable[20]], paramTypes);
            // The lookup method's prior accessible state is saved so it can be restored right
            // after the single invoke.
            boolean wasAccessible = method.isAccessible();

            method.setAccessible(intTable[1] != 0);
            Object[] args = new Object[intTable[1]];
            args[intTable[0]] = intTable[0] != 0;
            // Field.class is the receiver, so the returned array lists fields of Field itself.
            Field[] results = (Field[]) method.invoke(Field.class, args);
            method.setAccessible(wasAccessible);
            int count = results.length;
            int index = intTable[0];

            while (true) {
               // Reaching the end of the array without a match leaves modifiersField null and
               // takes the throw path with the original exception.
               if (index >= count) {
                  if (modifiersField != null) {
                     break;
                  }

                  throw e;
               }

               Field foundField = results[index];
               if (stringTable[intTable[21]].equals(foundField.getName())) {
                  modifiersField = foundField;
                  // When this string-length comparison holds, the method returns before the
                  // modifier write at the end. Otherwise the loop breaks with the match stored.
                  if (PackedStringDecoderHolder.decodeBase("", (byte) 84, 67).length()
                          <= -LengthProbeH.decodeGroup("", (byte) 84, 71).length()) {
                     return;
                  }
                  break;
               }

               ++index;
               // A true comparison here also returns before any modifiers are written. A false one
               // moves on to the next array element.
               if (-LengthProbeE2.decodeAlt("", (byte) 84, 65).length() > 0) {
                  return;
               }
            }
         } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException |
                  InvocationTargetException e1) {
            // Reflection failures during the fallback are attached to the first lookup failure,
            // which becomes the cause of an UnsupportedOperationException whose message comes from
            // stringTable.
            e.addSuppressed(e1);
            throw new UnsupportedOperationException(stringTable[intTable[22]], e);
         }

         // When this length comparison holds, the method returns without writing, even though a
         // match was found.
         if (LengthProbeA.decodeMid("", (byte) 84, 69).length() > LengthProbeE2.decodeAlt("", (byte) 84, 65).length()) {
            return;
         }
      }

      // Both fields must be accessible before setInt. setInt replaces the whole modifiers value,
      // not a single bit.
      field.setAccessible(intTable[1] != 0);
      modifiersField.setAccessible(intTable[1] != 0);
      // ANDing with the constant in intTable[23] clears every bit of the modifiers that is zero in
      // that constant and keeps the rest.
      modifiersField.setInt(field, field.getModifiers() & intTable[23]);
   }

   // Integer constants used throughout the class, computed at class initialization
   private static int[] intTable;
   // Decrypted strings, filled by initStringTable
   private static String[] stringTable;
   // Encrypted parts taken from the source file name, discarded once decrypted
   private static String[] sourceNameParts;

   /**
    * Must run before the other initializers, since they index into this table. Most entries are
    * constant XOR or arithmetic expressions. Entries 1, 2, 3 and 43 instead come from lengths of
    * strings returned by helper calls, so they depend on those helpers.
    */
   private static void initIntTable() {
      intTable = new int[47];
      intTable[0] = (0x2e ^ 0x78) & ~(0x54 ^ 2);
      intTable[1] = PaddingHelperF.decodeShift949("", (byte) 74, 68).length();
      intTable[2] = StringCodecE.decodeShift127("", (byte) 74, 65).length();
      intTable[3] = ByteLengthHelper.decodeShift1212("", (byte) 74, 70).length();
      intTable[4] = 0x13 ^ 0x74 ^ (0xd7 ^ 0xb4);
      intTable[5] = 0x58 ^ 0x33 ^ (0x26 ^ 0x48);
      intTable[6] = 46 + 24 - 68 + 131 ^ 113 + 20 - 68 + 66;
      intTable[7] = 0x14 ^ 0x48 ^ (0x49 ^ 0x12);
      intTable[8] = 144 + 141 - 244 + 131 ^ 130 + 49 - 89 + 74;
      intTable[9] = 0x4a ^ 0x43;
      intTable[10] = 95 + 50 - 97 + 114 ^ 87 + 60 - -7 + 14;
      intTable[11] = 72 + 144 - 136 + 105 ^ 118 + 120 - 110 + 50;
      intTable[12] = 0x61 ^ 0x6d;
      intTable[13] = 0x7c ^ 0x74 ^ (0xb2 ^ 0xb7);
      intTable[14] = 140 + 39 - 91 + 88 ^ 183 + 170 - 222 + 59;
      intTable[15] = 6 ^ 0x3f ^ (0x5b ^ 0x6d);
      intTable[16] = 46 + 64 - -25 + 4 ^ 60 + 22 - -12 + 61;
      intTable[17] = 0x2f ^ 0x3e;
      intTable[18] = 35 + 54 - 53 + 100 ^ 75 + 134 - 88 + 33;
      intTable[19] = 0x7c ^ 0x6f;
      intTable[20] = 0xa8 ^ 0xbc;
      intTable[21] = 0x73 ^ 0x66;
      intTable[22] = 0x4b ^ 0x5d;
      intTable[23] = -(0x3d ^ 0x2c);
      intTable[24] = 92 + 75 - 132 + 114 ^ 17 + 68 - 51 + 96;
      intTable[25] = 14 + 68 - 2 + 63 ^ 103 + 97 - 66 + 17;
      intTable[26] = 0x54 ^ 0x4d;
      intTable[27] = 0x12 ^ 8;
      intTable[28] = 2 ^ 0x53 ^ (0xec ^ 0xa6);
      intTable[29] = 0x5f ^ 4 ^ (0xa5 ^ 0x97);
      intTable[30] = 0x5a ^ 0x29 ^ (0xaf ^ 0xab);
      intTable[31] = 0xa3 ^ 0xb7 ^ (0xfb ^ 0x89);
      intTable[32] = 0x33 ^ 0x38 ^ (0x79 ^ 0x36);
      intTable[33] = 83 + 78 - 130 + 123 ^ 138 + 43 - 129 + 123;
      intTable[34] = 5 ^ 0x4d ^ (0x2e ^ 0x15);
      intTable[35] = 0xd7 ^ 0xbf;
      intTable[36] = 0x9c ^ 0x90 ^ (0x53 ^ 0x12);
      intTable[37] = 0xaa ^ 0xc6;
      intTable[38] = 29 + 126 - 67 + 47 ^ 163 + 121 - 166 + 79;
      intTable[39] = 0x42 ^ 0x2d;
      intTable[40] = 0xf7 ^ 0xa8 ^ (0x50 ^ 0x3d);
      intTable[41] = 8 ^ 0x31;
      intTable[42] = 0xf2 ^ 0xc5;
      // Stored negated, so this entry is zero or negative.
      intTable[43] = -StringCodecL.shiftBackAlt949("", (byte) 74, 68).length();
      intTable[44] = 0x31 ^ 0xd;
      intTable[45] = 0xcf ^ 0x9c;
      intTable[46] = 0xd0 ^ 0x95;
   }

   /**
    * Sizes the table from intTable[28]. Each entry is decrypted from an encrypted text, a password
    * and a fixed long salt. The first seven entries draw their text and password from consecutive
    * pairs of sourceNameParts; the rest draw them from helper-returned strings.
    */
   private static void initStringTable() {
      stringTable = new String[intTable[28]];
      stringTable[intTable[0]] = decryptString(sourceNameParts[intTable[0]],
              sourceNameParts[intTable[1]], -365921725520073087L);
      stringTable[intTable[1]] = decryptString(sourceNameParts[intTable[2]],
              sourceNameParts[intTable[3]], -8068047636477467469L);
      // decryptWithCallerClass derives its mask from a class name read off the current stack.
      // Adding or removing a call frame between the static initializer and that method changes the
      // name it reads and breaks the result.
      stringTable[intTable[2]] = decryptWithCallerClass(sourceNameParts[intTable[4]],
              sourceNameParts[intTable[5]], 3414267789743578877L);
      stringTable[intTable[3]] = decryptString(sourceNameParts[intTable[6]],
              sourceNameParts[intTable[7]], 6651877185652238536L);
      stringTable[intTable[4]] = decryptString(sourceNameParts[intTable[8]],
              sourceNameParts[intTable[9]], -8630654972680800490L);
      stringTable[intTable[5]] = decryptString(sourceNameParts[intTable[10]],
              sourceNameParts[intTable[11]], -4585900019298841943L);
      stringTable[intTable[6]] = decryptWithCallerClass(sourceNameParts[intTable[12]],
              sourceNameParts[intTable[13]], 6108257869795389693L);
      stringTable[intTable[7]] = decryptString(ByteLengthHelper.decodeShift127Alt("", (byte) 80, 65),
              LengthProbeD.decodeGroup("", (byte) 80, 71), 5009989521874007434L);
      stringTable[intTable[8]] = decryptString(StringCodecG.decodeOffset1212A("", (byte) 80, 71),
              LengthProbeJ.decodeFirst("", (byte) 80, 70), 809728519652716487L);
      stringTable[intTable[9]] = decryptString(LengthProbeJ.decodeDefault("", (byte) 80, 68),
              PaddingHelperC.decodeBase("", (byte) 80, 67), 2954372200953983120L);
      stringTable[intTable[10]] = decryptWithCallerClass(LengthProbeE2.decodeMid("", (byte) 80, 69),
              StringCodecG.decodeOffset949A("", (byte) 80, 68), 8995905963084029398L);
      stringTable[intTable[11]] = decryptString(LengthProbeH.decodeAscii("", (byte) 80, 67),
              ByteLengthHelper.decodeShift127("", (byte) 80, 67), 3501588441377793926L);
      stringTable[intTable[12]] = decryptWithCallerClass(LengthProbeK.decodeDefault("", (byte) 80, 68),
              LengthProbeB.unshiftChars949("", (byte) 80, 68), 6535955101251186867L);
      stringTable[intTable[13]] = decryptWithCallerClass(PaddingHelperD.decodeEnd("", (byte) 80, 69),
              StringCodecR.decodeLowAlt("", (byte) 80, 67), 1173510502867049752L);
      stringTable[intTable[14]] = decryptString(PackedStringDecoderHolder.decodeMid("", (byte) 80, 69),
              LengthProbeE.decodeByOffset949Alt("", (byte) 80, 69), 2945381381650151785L);
      stringTable[intTable[15]] = decryptString(PaddingHelperA.decodeHigh("", (byte) 80, 70),
              LengthProbeD.decodeBase("", (byte) 80, 67), -4469802476496413407L);
      stringTable[intTable[16]] = decryptString(CharLengthHelper.decodeMid("", (byte) 80, 69),
              MarkerCodec.decodeShift127Alt("", (byte) 80, 65), 710146182520795388L);
      stringTable[intTable[17]] = decryptString(LengthProbeA.decodeShift127Alt("", (byte) 80, 65),
              DelimiterProbeB.decodeMidAlt("", (byte) 80, 68), -1569938937382151054L);
      stringTable[intTable[18]] = decryptString(PackedStringDecoderHolder.decodeMid("", (byte) 80, 69),
              StringCodecE.decodeShiftLow("", (byte) 80, 69), 1543274284955699854L);
      stringTable[intTable[19]] = decryptWithCallerClass(LengthProbeK.decodeFirst("", (byte) 80, 70),
              LengthProbeE2.decodeBase("", (byte) 80, 67), -804629412172844307L);
      stringTable[intTable[20]] = decryptWithCallerClass(LengthProbeD2.decodeDefault("", (byte) 80, 68),
              LengthProbeD2.decodeShift127("", (byte) 80, 67), -6501193037957927469L);
      stringTable[intTable[21]] = decryptWithCallerClass(CharLengthHelper.decodeMid("", (byte) 80, 69),
              LengthProbeJ.decodeGroup("", (byte) 80, 71), 5771050378075710097L);
      stringTable[intTable[22]] = decryptWithCallerClass(LengthProbeB.decodeShift127("", (byte) 80, 67),
              PackedStringDecoderHolder.decodeAlt("", (byte) 80, 65), -8288502642268122731L);
      // No entry is filled at index intTable[23] here; after intTable[22], filling continues at
      // intTable[24].
      stringTable[intTable[24]] = decryptWithCallerClass(ByteLengthHelper.decodeShift1212("", (byte) 80, 70),
              PaddingHelperD.decodeEnd("", (byte) 80, 69), 1310886183858467231L);
      stringTable[intTable[25]] = decryptString(StringCodecE.decodeBase("", (byte) 80, 67),
              CharLengthHelper.decodeMid("", (byte) 80, 69), 6959696730927395777L);
      stringTable[intTable[26]] = decryptWithCallerClass(CharLengthHelper.decodeBase("", (byte) 80, 67),
              LengthProbeA2.decodeAlt("", (byte) 80, 65), -8334976236127008546L);
      stringTable[intTable[27]] = decryptString(StringCodecE.decodeBase("", (byte) 80, 67),
              LengthProbeF.decodeGroup("", (byte) 80, 71), 6819458064771852028L);
      // The parts are dropped once decrypted, so any later read of sourceNameParts, including a
      // second call to this method, throws NullPointerException.
      sourceNameParts = null;
   }

   static {
      // The order is required. sourceNameParts reads intTable[0] and intTable[1], and
      // initStringTable needs both the int table and the parts.
      initIntTable();
      initSourceNameParts();
      initStringTable();
   }

   // Decrypts a string whose key is the digest of salt + password; the trailing digits of the input give the payload offset
   public static String decryptString(String encrypted, String password, long salt) {
      try {
         // The cipher and digest algorithm names are assembled byte by byte from intTable values.
         // The writes to the two arrays are interleaved, but each slot is written before its array
         // is turned into a String.
         byte[] cipherNameBytes = new byte[intTable[8]];
         Charset charset = StandardCharsets.UTF_8;
         cipherNameBytes[intTable[5]] = (byte) intTable[29];
         cipherNameBytes[intTable[3]] = (byte) intTable[30];
         byte[] digestNameBytes = new byte[intTable[3]];
         cipherNameBytes[intTable[4]] = (byte) intTable[31];
         digestNameBytes[intTable[1]] = (byte) intTable[32];
         digestNameBytes[intTable[2]] = (byte) intTable[33];
         cipherNameBytes[intTable[6]] = (byte) intTable[34];
         cipherNameBytes[intTable[7]] = (byte) intTable[35];
         new String(digestNameBytes, charset);
         digestNameBytes[intTable[0]] = (byte) intTable[36];
         String digestName = new String(digestNameBytes, charset);
         cipherNameBytes[intTable[1]] = (byte) intTable[37];
         cipherNameBytes[intTable[0]] = (byte) intTable[38];
         cipherNameBytes[intTable[2]] = (byte) intTable[39];
         String cipherName = new String(cipherNameBytes, charset);
         // The key is the digest of the salt's decimal text followed by the password, encoded as
         // UTF-8. For example, salt -12 and password "ab" hash the text "-12ab".
         SecretKeySpec key = new SecretKeySpec(MessageDigest.getInstance(digestName)
                 .digest(String.valueOf(new StringBuilder().append(salt).append(password)).getBytes(charset)), cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         // The cipher mode passed to init is the value in intTable[2].
         cipher.init(intTable[2], key);
         String payload = encrypted;
         int encryptedLength = encrypted.length();
         char[] numberChars = new char[intTable[2]];
         numberChars[intTable[0]] = (char) intTable[40];
         numberChars[intTable[1]] = (char) intTable[41];
         String numberText = new String(numberChars);
         int markerOffset = intTable[42];
         int marker;
         // Compares one character of the input with a computed character. The outcome sets marker,
         // which decides whether the offset suffix and the end trim use longSuffix or one less.
         if (payload.charAt(encryptedLength + encryptedLength * intTable[43])
                 == (char) (intTable[44] / (Integer.parseInt(numberText) + intTable[1]) * intTable[10] + intTable[9]) + markerOffset) {
            marker = intTable[1];
            if (LengthProbeD.decodeDefault("", (byte) 76, 68).length()
                    > PaddingHelperA.decodeBase("", (byte) 76, 67).length()) {
               return null;
            }
         } else {
            marker = intTable[0];
         }

         boolean hasMarker = marker != 0;
         int longSuffix = intTable[2];
         int shortSuffix = longSuffix - intTable[1];
         String source = payload;
         int sourceLength = payload.length();
         int suffixLength;
         if (hasMarker) {
            suffixLength = longSuffix;
            if (MarkerCodec.decodeBase("", (byte) 76, 67).length() <= ((0x17 ^ 0xe) & ~(0x92 ^ 0x8b))) {
               return null;
            }
         } else {
            suffixLength = shortSuffix;
         }

         // The last suffixLength characters are parsed as a decimal offset. For example, an input
         // ending in "12" with a suffix length of 2 gives offset 12, and the payload then starts
         // at index 12. Non-digit text throws NumberFormatException, which the catch turns into
         // null.
         String offsetText = source.substring(sourceLength - suffixLength);
         int offset = Integer.parseInt(offsetText);
         double padding = 25.6737373474D;
         payload = payload.substring(offset);
         encrypted.length();
         String body = payload;
         int start = intTable[1];
         int bodyLength = payload.length();
         int endTrim;
         if (hasMarker) {
            endTrim = longSuffix;
            if (LengthProbeG2.decodeOffset127("", (byte) 76, 65).length()
                    < -ByteLengthHelper.decodeShift127("", (byte) 76, 67).length()) {
               return null;
            }
         } else {
            endTrim = shortSuffix;
         }

         // Keeps the body from index intTable[1] up to endTrim characters before its end. For
         // example, a 30-character body with start 1 and endTrim 2 keeps characters 1 through 27,
         // which are then Base64-decoded and deciphered.
         byte[] data = body.substring(start, bodyLength - endTrim).getBytes(charset);
         return new String(cipher.doFinal(Base64.getDecoder().decode(data)), charset);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   // Like decryptString, but the characters are first unmasked with a value derived from the calling class name
   public static String decryptWithCallerClass(String encrypted, String password, long salt) {
      try {
         // The stack frame at depth intTable[2] supplies the class name, so the result depends on
         // how deep the call sits.
         StackTraceElement caller = Thread.currentThread().getStackTrace()[intTable[2]];
         caller.getLineNumber();
         String callerClassName = caller.getClassName();
         long originalSalt = salt;
         int lengthRemainder = encrypted.length() % intTable[5];
         String className;
         if (callerClassName != null) {
            className = callerClassName;
            if (LengthProbeE.decodeByOffset949Alt("", (byte) 43, 69).length() < 0) {
               return null;
            }
         } else {
            className = "";
         }

         // The mask salt XORs the original with the length remainder plus the class name's
         // hashCode. For example, remainder 3 and hashCode 100 give originalSalt ^ 103. The key
         // below still uses the unmodified originalSalt.
         salt = originalSalt ^ (lengthRemainder + className.hashCode());
         char[] unmasked = new char[encrypted.length()];
         // position is incremented before each write, so the first character lands at index
         // intTable[43] + 1. Each character is XORed with its position and with the salt, keeping
         // the low 16 bits through the char cast.
         int position = intTable[43];
         char[] chars = encrypted.toCharArray();
         int length = chars.length;
         int i = intTable[0];

         while (i < length) {
            char current = chars[i];
            position++;
            unmasked[position] = (char) (current ^ position ^ salt);
            i++;
            if (-PaddingHelperD.decodeDefault("", (byte) 43, 68).length() >= (0x92 ^ 0xa0 ^ (0x7f ^ 0x49))) {
               return null;
            }
         }

         Charset charset = StandardCharsets.UTF_8;
         byte[] digestNameBytes = new byte[intTable[3]];
         digestNameBytes[intTable[1]] = (byte) intTable[32];
         digestNameBytes[intTable[2]] = (byte) intTable[33];
         new String(digestNameBytes, charset);
         String unmaskedText = new String(unmasked);
         digestNameBytes[intTable[0]] = (byte) intTable[36];
         String digestName = new String(digestNameBytes, charset);
         byte[] cipherNameBytes = new byte[intTable[3]];
         cipherNameBytes[intTable[2]] = (byte) intTable[45];
         cipherNameBytes[intTable[0]] = (byte) intTable[32];
         cipherNameBytes[intTable[1]] = (byte) intTable[46];
         String cipherName = new String(cipherNameBytes, charset);
         // Arrays.copyOf cuts the digest to intTable[8] bytes, or pads it with zeros if the digest
         // is shorter.
         SecretKeySpec key = new SecretKeySpec(Arrays.copyOf(MessageDigest.getInstance(digestName)
                 .digest(String.valueOf(new StringBuilder().append(originalSalt).append(password)).getBytes(charset)),
                 intTable[8]), cipherName);
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(intTable[2], key);
         // Unlike decryptString, no offset or suffix is stripped here: the whole unmasked text is
         // Base64-decoded.
         return new String(cipher.doFinal(Base64.getDecoder().decode(unmaskedText.getBytes(charset))), charset);
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Reads the file name of frame intTable[0] of a fresh exception. It keeps the text after the
    * first delimiter, starting intTable[1] characters past that delimiter's index, up to the last
    * occurrence of a second delimiter. That text is split on a third delimiter; all three
    * delimiters are helper-returned strings. A null file name throws during static initialization.
    */
   private static void initSourceNameParts() {
      String fileName = new Exception().getStackTrace()[intTable[0]]
              .getFileName();
      sourceNameParts = fileName.substring(fileName.indexOf(ByteLengthHelper.decodeShift949("", (byte) 12, 68)) + intTable[1],
                      fileName.lastIndexOf(LengthProbeG2.decodeOffset127("", (byte) 12, 65)))
              .split(ByteTextHelper.decodeAscii("", (byte) 12, 68));
   }
}
