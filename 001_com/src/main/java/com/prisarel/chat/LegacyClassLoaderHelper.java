package com.prisarel.chat;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import lombok.NonNull;

public final class LegacyClassLoaderHelper {
  private static final Method addUrlMethod;
  // this class's string table: the piece that fills it is not held, so it stays empty (zeros/nulls)
  private static int[] numbers;
  private static String[] sourceNameParts;
  private static String[] strings;

  static {
    initNumbers();
    initSourceName();
    initStrings();
    try {
      addUrlMethod = URLClassLoader.class.getDeclaredMethod(strings[1], URL.class);
      addUrlMethod.setAccessible(true);
    } catch (NoSuchMethodException ex) {
      throw new ExceptionInInitializerError(ex);
    }
  }

  public static void addToClassPath(@NonNull File file, URLClassLoader classLoader)
      throws IllegalAccessException, InvocationTargetException, MalformedURLException {
    if (file.exists() && !file.isDirectory()) {
      addUrlMethod.invoke(classLoader, file.toURI().toURL());
    }
  }

  private LegacyClassLoaderHelper() {}

  public static String decryptWithClassName(String src, String key, long salt) {
    try {
      StackTraceElement stackTraceElement = Thread.currentThread().getStackTrace()[2];
      int lineNumber = stackTraceElement.getLineNumber();
      String className = stackTraceElement.getClassName();
      long overrideKey = salt;
      int fdl = src.length() % 5;
      int codes = 0;
      if (className != null) {
        codes = className.hashCode();
      }
      overrideKey = salt ^ fdl + codes;
      char[] chars = new char[src.length()];
      int i = -1;
      for (char currentByte : src.toCharArray()) {
        chars[++i] = (char) (currentByte ^ i ^ overrideKey);
      }

      byte[] bytes = new byte[3];
      bytes[0] = 77;
      bytes[1] = 68;
      bytes[2] = 53;
      String hashAlgorithm = new String(bytes, StandardCharsets.UTF_8);

      byte[] bytes2 = new byte[3];
      bytes2[0] = 68;
      bytes2[1] = 69;
      bytes2[2] = 83;
      String algorithm = new String(bytes2, StandardCharsets.UTF_8);

      MessageDigest digest = MessageDigest.getInstance(hashAlgorithm);
      SecretKeySpec secretKey =
          new SecretKeySpec(
              Arrays.copyOf(digest.digest((salt + key).getBytes(StandardCharsets.UTF_8)), 8),
              algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
      String encodedBytes = new String(chars);
      return new String(
          cipher.doFinal(
              Base64.getDecoder().decode(encodedBytes.getBytes(StandardCharsets.UTF_8))),
          StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  public static String decrypt(String src, String key, long salt) {
    try {
      byte[] bytes = new byte[8];
      bytes[0] = 66;
      bytes[1] = 108;
      bytes[2] = 111;
      bytes[3] = 119;
      bytes[4] = 102;
      bytes[5] = 105;
      bytes[6] = 115;
      bytes[7] = 104;
      String algorithm = new String(bytes, StandardCharsets.UTF_8);

      byte[] bytes2 = new byte[3];
      bytes2[0] = 77;
      bytes2[1] = 68;
      bytes2[2] = 53;
      String hashAlgorithm = new String(bytes2, StandardCharsets.UTF_8);

      SecretKeySpec secretKey =
          new SecretKeySpec(
              MessageDigest.getInstance(hashAlgorithm)
                  .digest((salt + key).getBytes(StandardCharsets.UTF_8)),
              algorithm);
      Cipher cipher = Cipher.getInstance(algorithm);
      cipher.init(Cipher.DECRYPT_MODE, secretKey);
      String data = src;
      // A marker as first character means the trailing offset has two digits instead of one
      boolean longSuffix = data.charAt(0) == 84;
      int suffixLength = longSuffix ? 2 : 1;
      int offset = Integer.parseInt(data.substring(data.length() - suffixLength));
      data = data.substring(offset);
      data = data.substring(1, data.length() - suffixLength);
      byte[] byArray = data.getBytes(StandardCharsets.UTF_8);
      byte[] decoded = Base64.getDecoder().decode(byArray);
      byte[] byArray2 = cipher.doFinal(decoded);
      return new String(byArray2, StandardCharsets.UTF_8);
    } catch (Exception ex) {
      ex.printStackTrace();
      return null;
    }
  }

  private static void initNumbers() {
    numbers = new int[2];
  }

  private static void initSourceName() {
    sourceNameParts = new String[0];
  }

  private static void initStrings() {
    strings = new String[2];
  }
}
