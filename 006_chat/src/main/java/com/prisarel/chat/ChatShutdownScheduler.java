/*
 * Schedules work by wrapping each Runnable or TaskHandle consumer in a new LoaderTask, which
 * schedules itself through the shared VelocityLoader to run at once, after a delay, or repeatedly.
 * On shutdown it polls LoaderTask.runningThreads for a fixed number of rounds, sleeping between
 * checks. It then logs how many threads remain and interrupts them. The log text is built from
 * strings stored encrypted, filled in by a static initializer and decrypted on first use, with one
 * cached result per index.
 */
package com.prisarel.chat;

import com.prisarel.chat.loader.platform.VelocityLoader;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;
import lombok.SneakyThrows;

@RequiredArgsConstructor
public class ChatShutdownScheduler implements TaskScheduler {

  /**
   * Cache of decrypted strings, filled lazily by decryptString; a null slot means that index has
   * not been decrypted yet. It has the same length as encryptedStrings, so an index is valid in
   * both.
   */
  private static String decodedStrings[] = new String[Integer.reverse(0x40000000)];
  /**
   * Base64 ciphertext for each index, filled once in initStrings before any decryptString call can
   * read it.
   */
  private static String encryptedStrings[] = new String[Integer.reverse(0x40000000)];
  private static long cipherKey;

  static {
    // Runs at class load, so encryptedStrings is filled before shutdown asks for a message.
    initStrings();
  }

  /**
   * Platform loader handed to every LoaderTask; it is set through the Lombok-generated
   * constructor.
   */
  private final VelocityLoader loader;

  /**
   * SneakyThrows lets checked crypto exceptions escape without a throws clause, so a failure here
   * aborts class initialisation.
   */
  @SneakyThrows
  private static void initStrings() {
    cipherKey = -4665843372521917060L;
    Cipher __cipher = Cipher.getInstance(new String(new byte[] { (byte) (13 + 55), (byte) (39 + 30), 83, (byte) (35 + 12), (byte) (33 + 34), (byte) (20 + 46), (byte) (49 + 18), (byte) (25 + 22), (byte) (5 + 75), (byte) (58 + 17), (byte) (27 + 40), (byte) (24 + 59), (byte) (29 + 24), (byte) (46 + 34), (byte) (50 + 47), (byte) (37 + 63), (byte) (55 + 45), (byte) (49 + 56), (byte) (78 + 32), (byte) (74 + 29) }, StandardCharsets.UTF_8));
    SecretKeyFactory __secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { (byte) (54 + 14), 69, (byte) (39 + 44) }, StandardCharsets.UTF_8));
    long __k = cipherKey ^ 0x45777a33d9542d87L;
    byte[] __bs = new byte[8];
    __bs[0] = (byte) (__k >>> 56);
    // Byte i of the array is byte i of the long, counted from the most significant end. Shifting
    // left by i*8 drops the higher bytes and >>>56 keeps the new top byte, so i=1 takes bits 55 to
    // 48.
    for (int __i = 1; __i < 8; __i++) __bs[__i] = (byte) (__k << __i * 8 >>> 56);
    __cipher.init(Cipher.DECRYPT_MODE, __secretKeyFactory.generateSecret(new DESKeySpec(__bs)), new IvParameterSpec(new byte[8]));
    for (int __i1 = 0, __b = 1; __i1 < __b; __i1++) {
      switch (__i1) {
        case 0:
          // Each entry is produced by a decoder that takes the character string plus two small
          // parameters.
          encryptedStrings[0] = StringDecoderFive.decode("\u0541\u0575\u0581\u0579\u055f\u0556\u0588\u057b\u058c\u057a\u0544\u057d\u0564\u0588\u0567\u0562\u0586\u0586\u0552\u058b\u059a\u057d\u0587\u056c\u056b\u0599\u056a\u057e\u059f\u0584\u0580\u05a2\u059f\u057c\u0578\u05a0\u0564\u056a\u0585\u05a3\u05a0\u056c\u05a6\u056d\u0566\u059f\u0582\u05a9\u0570\u0589\u05b5\u0573\u05ba\u0578\u0575\u05bf\u058d\u059e\u05b0\u0575\u0583\u05c3\u0582\u0592\u0591\u05a5\u05c7\u05bf\u0597\u058c\u0597\u05a4\u0598\u05c7\u05bc\u058f\u058e\u05af\u05b5\u0594\u05a3\u05d3\u05b8\u05af\u05dd\u05a5\u05a2\u05a3", (byte) 0x53, 0x45);
          encryptedStrings[1] = DesStringDecoder.decode("\u016f\u0194\u01a0\u015a\u019a\u016e\u0178\u019d\u0193\u019a\u0170\u016d", (byte) 0x53, 0x42);
          break;
        case 1:
          encryptedStrings[0] = PackedStringDecoder.decode("\u0541\u0575\u0581\u0579\u055f\u0556\u0588\u057b\u058c\u057a\u0544\u057d\u0564\u0588\u0567\u0562\u0586\u0586\u0552\u058b\u059a\u057d\u0587\u056c\u056b\u0599\u056a\u057e\u059f\u0584\u0580\u05a2\u059f\u057c\u0578\u05a0\u0564\u056a\u0585\u05a3\u05a0\u056c\u05a6\u056d\u0566\u059f\u0582\u05a9\u0570\u0589\u05b5\u0573\u05ba\u0578\u0575\u05bf\u058d\u059e\u05b0\u0575\u0583\u05c3\u0582\u0592\u0591\u05a5\u05c7\u05bf\u0597\u058c\u0597\u05a4\u0598\u05c7\u05be\u05c0\u05ca\u0590\u05c6\u0594\u05a2\u05c3\u05d7\u0592\u05d9\u05d9\u05c7\u05df\u0596\u05b9\u059a\u05ae\u05c0\u05c3\u05cf\u05b2", (byte) 0x53, 0x45);
          encryptedStrings[1] = HexStringDecoder.decode("\u0514\u04f7\u0503\u0506\u04fb\u051b\u0517\u051f\u0519\u051f\u0511\u04f6", (byte) 0x53, 0x43);
          break;
        case 2:
          encryptedStrings[0] = MethodDescriptorDecoder.decode("\u018d\u015b\u0160\u016b\u015f\u0174\u0171\u016f\u0171\u01a8\u019c\u0195\u0163\u0186\u0195\u017b\u01a3\u019b\u01b1\u01a3\u0191\u017b\u0178\u0179", (byte) 0x53, 0x42);
          break;
        case 4:
          encryptedStrings[0] = HexStringDecoder.decodeAlternate("\u04f0\u0525\u04e8\u0529\u04ea\u0503\u051d\u0528\u04e8\u04f8\u0511\u04f6", (byte) 0x53, 0x44);
          break;
      }
    }
  }

  /**
   * Derives the key from k XORed with two constants. Only on a cache miss does it build a cipher,
   * Base64-decode the entry, decrypt it and store the UTF-8 text. Later calls for the same index
   * return the cached value. A different k yields a different key.
   */
  @SneakyThrows
  private static String decryptString(int index, long k) {
    long __cipherKey = k ^ 0x3aL ^ 0x45777a33d9542d87L;
    if (decodedStrings[index] == null) {
      // begin - KeyGen
      Cipher __cipher;
      SecretKeyFactory __secretKeyFactory;
      try {
        __cipher = Cipher.getInstance(new String(new byte[] { (byte) (3 + 65), (byte) (26 + 43), 83, (byte) (26 + 21), (byte) (41 + 26), (byte) (44 + 22), (byte) (12 + 55), (byte) (33 + 14), (byte) (59 + 21), (byte) (47 + 28), 67, (byte) (27 + 56), (byte) (2 + 51), (byte) (32 + 48), (byte) (4 + 93), (byte) (77 + 23), (byte) (90 + 10), (byte) (46 + 59), (byte) (104 + 6), (byte) (67 + 36) }, StandardCharsets.UTF_8));
        __secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 68, 69, (byte) (22 + 61) }, StandardCharsets.UTF_8));
      } catch (Exception e) {
        // Failure to obtain the cipher or the key factory is rethrown unchecked, with a decoded
        // message.
        throw new RuntimeException(SuffixDecoder.decode("\u04b4\u04c1\u04c0\u0483\u04c3\u04bf\u04ba\u04c3\u04ce\u04bd\u048a\u04bf\u04c5\u04bf\u04d3\u048f\u0814\u0822\u0818\u0829\u080b\u0801\u0820\u0821\u0820\u0822\u082d", (byte) (36 + 16), 0x44));
      }
      byte[] __bs = new byte[8];
      __bs[0] = (byte) (__cipherKey >>> 56);
      for (int __i = 1; __i < 8; __i++) __bs[__i] = (byte) (__cipherKey << __i * 8 >>> 56);
      // A zero IV is used, so the same key and ciphertext always decrypt to the same text.
      __cipher.init(Cipher.DECRYPT_MODE, __secretKeyFactory.generateSecret(new DESKeySpec(__bs)), new IvParameterSpec(new byte[8]));
      // end - KeyGen
      decodedStrings[index] = new String(__cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
    }
    return decodedStrings[index];
  }

  /**
   * Time slept between polls in shutdown, stored bit-reversed.
   */
  private static long pollDelayMillis = Long.reverse(2738188573441261568L);

  /**
   * Bounds of the polling loop in shutdown, written as shift expressions.
   */
  private static int loopStart = 0 >>> 255 | 0 << -255 & -1;
  private static int loopLimit = 5 >>> 222 | 5 << -222;

  /**
   * Index and key arguments that shutdown combines to select and decrypt the two parts of its log
   * message.
   */
  private static int keyIntA = 0 >>> 32 | 0 << -32 & 0;
  private static long keyLongA = Long.reverse(7110652499267812605L);
  private static int keyIntB = -1 >>> 252 | -1 << -252;
  private static long keyLongB = Long.reverse(4516579113902406909L);
  private static int keyIntC = 2 >>> 129 | 2 << ~129 + 1;
  private static long keyLongC = Long.reverse(6629298651489370112L);

  @Override
  public void shutdown() {
    // Each round sleeps only while tasks remain. Once runningThreads is empty, the remaining
    // rounds pass without waiting.
    for (int i = loopStart; i < loopLimit; i++) {
      if (!LoaderTask.runningThreads.isEmpty()) {
        try {
          // up to 2 seconds in total to wait for all tasks to complete
          Thread.sleep(pollDelayMillis);
        } catch (InterruptedException e) {
          // An interrupt during the wait aborts shutdown with an unchecked exception, so the
          // remaining threads are not interrupted.
          throw new RuntimeException(e);
        }
      }
    }

    // shutdown tasks if it's taking too long to finish
    int tasks = LoaderTask.runningThreads.size();
    if (tasks > 0) {
      // The message is the first decrypted string, then the formatted count, then the second
      // string. keyIntA & keyIntB gives the first index, and keyLongB ^ keyLongC gives the second
      // key.
      String msg = decryptString(keyIntA & keyIntB, keyLongA) + TextFormatter.formatLong(tasks) + decryptString(keyIntC, keyLongB ^ keyLongC);
      DebugLog.log(msg);
      // Interrupting only requests a stop, and this method does not wait again afterwards.
      LoaderTask.runningThreads.forEach(Thread::interrupt);
    }
  }

  @Override
  public LoaderTask schedule(boolean async, Runnable task) {
    // Creates a fresh LoaderTask on every call, schedules it through the loader and returns it.
    return new LoaderTask(task).schedule(loader);
  }

  @Override
  public LoaderTask schedule(boolean async, Consumer<TaskHandle> task) {
    return new LoaderTask(task).schedule(loader);
  }

  @Override
  public LoaderTask schedule(boolean async, Consumer<TaskHandle> task, long initialDelay, TimeUnit unit) {
    // Delayed variants run once after initialDelay in the given unit. The repeating variants also
    // take a repeat period in that same unit.
    return new LoaderTask(task).scheduleDelayed(loader, initialDelay, unit);
  }

  @Override
  public LoaderTask schedule(boolean async, Consumer<TaskHandle> task, long initialDelay, long repeat, TimeUnit unit) {
    return new LoaderTask(task).scheduleRepeating(loader, initialDelay, repeat, unit);
  }

  @Override
  public LoaderTask schedule(boolean async, Runnable task, long initialDelay, TimeUnit unit) {
    return new LoaderTask(task).scheduleDelayed(loader, initialDelay, unit);
  }

  @Override
  public LoaderTask schedule(boolean async, Runnable task, long initialDelay, long repeat, TimeUnit unit) {
    return new LoaderTask(task).scheduleRepeating(loader, initialDelay, repeat, unit);
  }

}
