package com.prisarel.chat;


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
public class LegacyReflectionHelper {

   private static int[] counters;
   private static String[] labels;
   private static String[] values;

   public static <T> T invoke(@NonNull Method method, Object instance, @NonNull Object... arguments) throws IllegalAccessException, InvocationTargetException {
      if (method == null) {
         throw new NullPointerException(labels[counters[4]]);
      } else if (arguments == null) {
         throw new NullPointerException(labels[counters[5]]);
      } else {
         T result = (T)method.invoke(instance, arguments);
         return result;
      }
   }

   @Nullable
   public static Method getMethod(@NonNull Class<?> clazz, @NonNull String methodName, @NonNull Class<?>... parameterTypes) {
      if (clazz == null) {
         throw new NullPointerException(labels[counters[6]]);
      } else if (methodName == null) {
         throw new NullPointerException(labels[counters[7]]);
      } else if (parameterTypes == null) {
         throw new NullPointerException(labels[counters[8]]);
      } else {
         try {
            Method result = ReflectionUtil.getDeclaredMethodOrThrow(clazz, methodName, parameterTypes);
            return result;
         } catch (NoSuchMethodException e) {
            return null;
         }
      }
   }

   // Unmasks the text with a key bound to the calling class, then decrypts it with a key derived from the salt.
   public static String decryptPayloadA(String input, String salt, long buildTimestamp) {
      try {
         StackTraceElement caller = Thread.currentThread().getStackTrace()[counters[2]];
         int lineNumber = caller.getLineNumber();
         String className = caller.getClassName();
         long mixedKey = buildTimestamp ^ (long)(input.length() % counters[5] + (className != null ? className : "").hashCode());
         char[] decrypted = new char[input.length()];
         int index = counters[43];

         for(char c : input.toCharArray()) {
            decrypted[++index] = (char)(c ^ index ^ (int)mixedKey);
         }

         byte[] digestNameBytes = new byte[counters[3]];
         digestNameBytes[counters[1]] = (byte) counters[32];
         digestNameBytes[counters[2]] = (byte) counters[33];
         digestNameBytes[counters[0]] = (byte) counters[36];
         String digestName = new String(digestNameBytes, StandardCharsets.UTF_8);
         byte[] cipherNameBytes = new byte[counters[3]];
         cipherNameBytes[counters[2]] = (byte) counters[45];
         cipherNameBytes[counters[0]] = (byte) counters[32];
         cipherNameBytes[counters[1]] = (byte) counters[46];
         String cipherName = new String(cipherNameBytes, StandardCharsets.UTF_8);

         SecretKeySpec keySpec = new SecretKeySpec(
            Arrays.copyOf(MessageDigest.getInstance(digestName).digest((buildTimestamp + salt).getBytes(StandardCharsets.UTF_8)), counters[8]),
            cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(counters[2], keySpec);
         return new String(cipher.doFinal(Base64.getDecoder().decode(new String(decrypted).getBytes(StandardCharsets.UTF_8))), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static <T> T invoke(@NonNull Method method, @NonNull Object... arguments) throws IllegalAccessException, InvocationTargetException {
      if (method == null) {
         throw new NullPointerException(labels[counters[1]]);
      } else if (arguments == null) {
         throw new NullPointerException(labels[counters[2]]);
      } else {
         return (T)LegacyReflectionHelper.invoke(method, null, arguments);
      }
   }

   public static <T> Constructor<T> getConstructor(@NonNull Class<?> type, @NonNull Class<?>... parameterTypes) throws NoSuchMethodException {
      if (type == null) {
         throw new NullPointerException(labels[counters[26]]);
      } else if (parameterTypes == null) {
         throw new NullPointerException(labels[counters[27]]);
      } else {
         Constructor<T> constructor = (Constructor<T>) type.getDeclaredConstructor(parameterTypes);
         constructor.setAccessible(counters[1] != 0);
         return constructor;
      }
   }

   @Nullable
   public static Field getField(@NonNull Class<?> clazz, @Nullable Class<?> type, int targetIndex) {
      if (clazz == null) {
         throw new NullPointerException(labels[counters[13]]);
      } else {
         Field[] fields = clazz.getDeclaredFields();
         if (fields.length <= 0) {
            return null;
         } else {
            int current = counters[0];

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
                  field.setAccessible(counters[1] != 0);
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
         throw new NullPointerException(labels[counters[3]]);
      } else {
         if (method != null) {
            try {
               return LegacyReflectionHelper.invoke(method, instance, arguments);
            } catch (InvocationTargetException | IllegalAccessException | ClassCastException e) {
            }
         }

         return null;
      }
   }

   // The trailing digits of the input give the offset where the encrypted body starts.
   public static String decryptPayloadB(String input, String salt, long buildTimestamp) {
      try {
         byte[] cipherNameBytes = new byte[counters[8]];
         byte[] digestNameBytes = new byte[counters[3]];
         cipherNameBytes[counters[5]] = (byte) counters[29];
         cipherNameBytes[counters[3]] = (byte) counters[30];
         cipherNameBytes[counters[4]] = (byte) counters[31];
         digestNameBytes[counters[1]] = (byte) counters[32];
         digestNameBytes[counters[2]] = (byte) counters[33];
         cipherNameBytes[counters[6]] = (byte) counters[34];
         cipherNameBytes[counters[7]] = (byte) counters[35];
         digestNameBytes[counters[0]] = (byte) counters[36];
         String digestName = new String(digestNameBytes, StandardCharsets.UTF_8);
         cipherNameBytes[counters[1]] = (byte) counters[37];
         cipherNameBytes[counters[0]] = (byte) counters[38];
         cipherNameBytes[counters[2]] = (byte) counters[39];
         String cipherName = new String(cipherNameBytes, StandardCharsets.UTF_8);
         SecretKeySpec keySpec = new SecretKeySpec(
            MessageDigest.getInstance(digestName)
               .digest((buildTimestamp + salt).getBytes(StandardCharsets.UTF_8)),
            cipherName
         );
         Cipher cipher = Cipher.getInstance(cipherName);
         cipher.init(counters[2], keySpec);

         int inputLength = input.length();
         char[] baseChars = new char[counters[2]];
         baseChars[counters[0]] = (char) counters[40];
         baseChars[counters[1]] = (char) counters[41];
         String base = new String(baseChars);
         int flag = input.charAt(inputLength + inputLength * counters[43])
               == (char)(counters[44] / (Integer.parseInt(base) + counters[1]) * counters[10] + counters[9]) + counters[42]
            ? counters[1]
            : counters[0];
         int longSuffix = counters[2];
         int shortSuffix = longSuffix - counters[1];
         int suffixLength = flag != 0 ? longSuffix : shortSuffix;
         String payload = input.substring(Integer.parseInt(input.substring(inputLength - suffixLength)));
         byte[] encoded = payload.substring(counters[1], payload.length() - suffixLength).getBytes(StandardCharsets.UTF_8);
         return new String(cipher.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   public static void makeFieldWritable(Field field) throws IllegalAccessException {
      Field targetField;
      try {
         targetField = Field.class.getDeclaredField(labels[counters[19]]);
      } catch (NoSuchFieldException e) {
         try {
            Class<?>[] parameterTypes = new Class<?>[counters[1]];
            parameterTypes[counters[0]] = boolean.class;
            Method fieldsMethod = Class.class.getDeclaredMethod(labels[counters[20]], parameterTypes);
            boolean wasAccessible = fieldsMethod.isAccessible();
            fieldsMethod.setAccessible(counters[1] != 0);
            Object[] arguments = new Object[counters[1]];
            arguments[counters[0]] = counters[0] != 0;
            Field[] fields = (Field[])fieldsMethod.invoke(Field.class, arguments);
            fieldsMethod.setAccessible(wasAccessible);
            targetField = null;

            for(Field each : fields) {
               if (labels[counters[21]].equals(each.getName())) {
                  targetField = each;
                  break;
               }
            }

            if (targetField == null) {
               throw e;
            }
         } catch (NoSuchFieldException | IllegalAccessException | NoSuchMethodException | InvocationTargetException e1) {
            e.addSuppressed(e1);
            throw new UnsupportedOperationException(labels[counters[22]], e);
         }
      }

      field.setAccessible(counters[1] != 0);
      targetField.setAccessible(counters[1] != 0);
      targetField.setInt(field, field.getModifiers() & counters[23]);
   }

   private static void initFileParts() {
      Exception dummyException = new Exception();
      String fileName = dummyException.getStackTrace()[counters[0]].getFileName();
      String namePart = fileName.substring(
         fileName.indexOf(StartMarkerText.decode("", (byte) 64, 71)) + counters[1], fileName.lastIndexOf(EndMarkerText.decode("", (byte) 64, 65))
      );
      LegacyReflectionHelper.values = namePart.split(SeparatorText.decode("", (byte) 64, 67));
   }

   public static boolean tryMakeFieldWritable(Field field) {
      try {
         ReflectionUtil.removeFinalModifier(field);
         return counters[1] != 0;
      } catch (IllegalAccessException e) {
         return counters[0] != 0;
      }
   }

   @Nullable
   public static Field getFieldByIndex(@NonNull Class<?> clazz, int targetIndex) {
      if (clazz == null) {
         throw new NullPointerException(labels[counters[12]]);
      } else {
         return LegacyReflectionHelper.getField(clazz, null, targetIndex);
      }
   }
}
