package com.prisarel.chat;

import static com.prisarel.chat.ReflectionUtil.INTS;
import static com.prisarel.chat.ReflectionUtil.STRINGS;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.Nullable;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

@SuppressWarnings("unchecked")
public class ReflectionHelper {

   private static int[] counters;
   private static String[] labels;
   private static String[] values;

   public static <T> T invoke(@NonNull Method method, Object instance, @NonNull Object... arguments) throws IllegalAccessException, InvocationTargetException {
      if (method == null) {
         throw new NullPointerException(STRINGS[INTS[4]]);
      } else if (arguments == null) {
         throw new NullPointerException(STRINGS[INTS[5]]);
      } else {
         T result = (T)method.invoke(instance, arguments);
         return result;
      }
   }

   @Nullable
   public static Method getMethod(@NonNull Class<?> clazz, @NonNull String methodName, @NonNull Class<?>... parameterTypes) {
      if (clazz == null) {
         throw new NullPointerException(STRINGS[INTS[6]]);
      } else if (methodName == null) {
         throw new NullPointerException(STRINGS[INTS[7]]);
      } else if (parameterTypes == null) {
         throw new NullPointerException(STRINGS[INTS[8]]);
      } else {
         try {
            Method result = ReflectionUtil.getMethod(clazz, methodName, parameterTypes);
            return result;
         } catch (NoSuchMethodException e) {
            return null;
         }
      }
   }

   // Unmasks the text with a key bound to the calling class, then decrypts it with a key derived from the salt.
   public static String decryptPayloadA(String input, String salt, long buildTimestamp) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[INTS[2]];
         int lineNumber = caller.getLineNumber();
         String className = caller.getClassName();
         long mixedKey = buildTimestamp ^ (long)(input.length() % INTS[5] + (className != null ? className : "").hashCode());
         char[] decrypted = new char[input.length()];
         int index = INTS[43];

         for(char c : input.toCharArray()) {
            decrypted[++index] = (char)(c ^ index ^ (int)mixedKey);
         }

         byte[] digestNameBytes = new byte[INTS[3]];
         digestNameBytes[INTS[1]] = (byte) INTS[32];
         digestNameBytes[INTS[2]] = (byte) INTS[33];
         digestNameBytes[INTS[0]] = (byte) INTS[36];
         String digestName = new String(digestNameBytes, StandardCharsets.UTF_8);
         byte[] cipherNameBytes = new byte[INTS[3]];
         cipherNameBytes[INTS[2]] = (byte) INTS[45];
         cipherNameBytes[INTS[0]] = (byte) INTS[32];
         cipherNameBytes[INTS[1]] = (byte) INTS[46];
         String cipherName = new String(cipherNameBytes, StandardCharsets.UTF_8);

         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance(digestName).digest((buildTimestamp + salt).getBytes(StandardCharsets.UTF_8)), INTS[8]),
            cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(INTS[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(new String(decrypted).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static <T> T invoke(@NonNull Method method, @NonNull Object... arguments) throws IllegalAccessException, InvocationTargetException {
      if (method == null) {
         throw new NullPointerException(STRINGS[INTS[1]]);
      } else if (arguments == null) {
         throw new NullPointerException(STRINGS[INTS[2]]);
      } else {
         return (T)ReflectionUtil.invoke(method, null, arguments);
      }
   }

   public static <T> Constructor<T> getConstructor(@NonNull Class<?> type, @NonNull Class<?>... parameterTypes) throws NoSuchMethodException {
      if (type == null) {
         throw new NullPointerException(STRINGS[INTS[26]]);
      } else if (parameterTypes == null) {
         throw new NullPointerException(STRINGS[INTS[27]]);
      } else {
         Constructor<T> constructor = (Constructor<T>) type.getDeclaredConstructor(parameterTypes);
         constructor.setAccessible(INTS[1] != 0);
         return constructor;
      }
   }

   @Nullable
   public static Field getField(@NonNull Class<?> clazz, @Nullable Class<?> type, int targetIndex) {
      if (clazz == null) {
         throw new NullPointerException(STRINGS[INTS[13]]);
      } else {
         Field[] fields = clazz.getDeclaredFields();
         if (fields.length <= 0) {
            return null;
         } else {
            int current = INTS[0];

            for(Field field : fields) {
               if (type != null) {
                  Class<?> fieldType = field.getType();
                  if (type == Object.class) {
                     if (fieldType != Object.class) {
                        continue;
                     }
                  } else {
                     if (fieldType == Object.class) {
                        continue;
                     }

                     if (!fieldType.isAssignableFrom(type)) {
                        continue;
                     }
                  }
               }

               if (current == targetIndex) {
                  field.setAccessible(INTS[1] != 0);
                  return field;
               }

               ++current;
            }

            return null;
         }
      }
   }

   @Nullable
   public static <T> T invokeQuietly(@Nullable Method method, Object instance, @NonNull Object... arguments) {
      if (arguments == null) {
         throw new NullPointerException(STRINGS[INTS[3]]);
      } else {
         if (method != null) {
            try {
               return ReflectionUtil.invoke(method, instance, arguments);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
            }
         }

         return null;
      }
   }

   // The trailing digits of the input give the offset where the encrypted body starts.
   public static String decryptPayloadB(String input, String salt, long buildTimestamp) {
      try {
         byte[] cipherNameBytes = new byte[INTS[8]];
         byte[] digestNameBytes = new byte[INTS[3]];
         cipherNameBytes[INTS[5]] = (byte) INTS[29];
         cipherNameBytes[INTS[3]] = (byte) INTS[30];
         cipherNameBytes[INTS[4]] = (byte) INTS[31];
         digestNameBytes[INTS[1]] = (byte) INTS[32];
         digestNameBytes[INTS[2]] = (byte) INTS[33];
         cipherNameBytes[INTS[6]] = (byte) INTS[34];
         cipherNameBytes[INTS[7]] = (byte) INTS[35];
         digestNameBytes[INTS[0]] = (byte) INTS[36];
         String digestName = new String(digestNameBytes, StandardCharsets.UTF_8);
         cipherNameBytes[INTS[1]] = (byte) INTS[37];
         cipherNameBytes[INTS[0]] = (byte) INTS[38];
         cipherNameBytes[INTS[2]] = (byte) INTS[39];
         String cipherName = new String(cipherNameBytes, StandardCharsets.UTF_8);
         SecretKeySpec keySpec = new SecretKeySpec(
            MessageDigest.getInstance(digestName)
               .digest((buildTimestamp + salt).getBytes(StandardCharsets.UTF_8)),
            cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(INTS[2], keySpec);

         int inputLength = input.length();
         char[] baseChars = new char[INTS[2]];
         baseChars[INTS[0]] = (char) INTS[40];
         baseChars[INTS[1]] = (char) INTS[41];
         String base = new String(baseChars);
         int flag = input.charAt(inputLength + inputLength * INTS[43])
               == (char)(INTS[44] / (Integer.parseInt(base) + INTS[1]) * INTS[10] + INTS[9]) + INTS[42]
            ? INTS[1]
            : INTS[0];
         int longSuffix = INTS[2];
         int shortSuffix = longSuffix - INTS[1];
         int suffixLength = flag != 0 ? longSuffix : shortSuffix;
         String payload = input.substring(Integer.parseInt(input.substring(inputLength - suffixLength)));
         byte[] encoded = payload.substring(INTS[1], payload.length() - suffixLength).getBytes(StandardCharsets.UTF_8);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static void makeFieldWritable(Field field) throws IllegalAccessException {
      Field targetField;
      try {
         targetField = Field.class.getDeclaredField(STRINGS[INTS[19]]);
      } catch (NoSuchFieldException e) {
         try {
            Class<?>[] parameterTypes = new Class<?>[INTS[1]];
            parameterTypes[INTS[0]] = boolean.class;
            Method fieldsMethod = Class.class.getDeclaredMethod(STRINGS[INTS[20]], parameterTypes);
            boolean wasAccessible = fieldsMethod.isAccessible();
            fieldsMethod.setAccessible(INTS[1] != 0);
            Object[] arguments = new Object[INTS[1]];
            arguments[INTS[0]] = INTS[0] != 0;
            Field[] fields = (Field[])fieldsMethod.invoke(Field.class, arguments);
            fieldsMethod.setAccessible(wasAccessible);
            targetField = null;

            for(Field each : fields) {
               if (STRINGS[INTS[21]].equals(each.getName())) {
                  targetField = each;
                  break;
               }
            }

            if (targetField == null) {
               throw e;
            }
         } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e1) {
            e.addSuppressed(e1);
            throw new UnsupportedOperationException(STRINGS[INTS[22]], e);
         }
      }

      field.setAccessible(INTS[1] != 0);
      targetField.setAccessible(INTS[1] != 0);
      targetField.setInt(field, field.getModifiers() & INTS[23]);
   }

   private static void initFileParts() {
      Exception dummyException = new Exception();
      String fileName = dummyException.getStackTrace()[INTS[0]].getFileName();
      String namePart = fileName.substring(
         fileName.indexOf(StartMarkerText.decode("", (byte) 64, 71)) + INTS[1], fileName.lastIndexOf(EndMarkerText.decode("", (byte) 64, 65))
      );
      ReflectionUtil.FILE_PARTS = namePart.split(SeparatorText.decode("", (byte) 64, 67));
   }

   public static boolean tryMakeFieldWritable(Field field) {
      try {
         ReflectionUtil.makeFieldWritable(field);
         return INTS[1] != 0;
      } catch (IllegalAccessException e) {
         return INTS[0] != 0;
      }
   }

   @Nullable
   public static Field getFieldByIndex(@NonNull Class<?> clazz, int targetIndex) {
      if (clazz == null) {
         throw new NullPointerException(STRINGS[INTS[12]]);
      } else {
         return ReflectionUtil.getField(clazz, null, targetIndex);
      }
   }
}
