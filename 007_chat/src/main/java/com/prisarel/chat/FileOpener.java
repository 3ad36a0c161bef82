/*
 * Provides file helpers: copying a classpath resource or a file, creating a file along with its
 * parent directories, hashing, reading a file as Base64, picking an unused file name, and listing
 * or deleting a directory tree. The small integers used as flags, list indices and option-array
 * lengths are computed once in the static initializer from bit reversals and shifts. A few strings
 * are not literals but come from linked call sites: a URL-decoding charset name, a split pattern,
 * a join delimiter and an error-message prefix. Each linkedX method caches a CallSite built
 * through bootstrapSite, whose target is the method a; a decrypts one Base64 entry of
 * encryptedStrings with a DES key spec and caches the result in decryptedStrings. initStrings must
 * fill encryptedStrings before any of those sites is invoked, which the static initializer
 * ensures.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileOpener {
   private static int closeIndexA;
   private static long keyB;
   private static int closeIndexE;
   private static long keyC;
   private static int closeIndexD;
   private static long keyE;
   private static int closeIndexI;
   private static int closeIndexH;
   private static int closeIndexG;
   private static int closeIndexF;
   private static long keyF;
   private static int closeIndexK;
   private static int closeIndexJ;
   private static int closeIndexC;
   private static int closeIndexB;
   private static int closeIndexL;
   private static int closeSkipIndex;
   private static long decryptKey;
   private static long keyA;
   /**
    * Integer.reverse(0) is 0, so this selects string slot 0 when passed to linkedDecrypt.
    */
   private static int zeroValue = Integer.reverse(0);
   /**
    * Filled lazily by a; a null slot means that string has not been decrypted yet.
    */
   private static String[] decryptedStrings;
   /**
    * Base64 ciphertexts written by initStrings; slot i here is decrypted into slot i of
    * decryptedStrings.
    */
   private static String[] encryptedStrings;
   private static long keyD;
   private static int splitSiteKey;
   private static int splitCountMatch;
   private static int joinSiteKey;
   private static int splitStart;
   private static int splitEndOffset;
   private static int uniqueStartCounter;
   private static int formatArgCount;
   private static int formatArgIndex;
   private static int listStartIndex;
   private static int deleteStartIndex;
   private static int readOptionsIndex;
   private static int emptyOptionsLength;
   private static int readOptionsLength;
   private static int createOptionsLength;
   private static int copiedFlag;
   private static int skipCopyResult;
   private static int stringSiteKey;
   private static long resourceSeed;
   private static int copyResultA;
   private static int copyResultB;
   private static int writeOptionsLength;
   private static int overwriteFlag;
   private static int existsSkipFlag;
   private static int mkdirFailFlag;
   private static int noLinkOptions;
   private static int olderCheckTrue;
   private static int olderCheckFalse;
   private static int decryptedCount;
   private static int encryptedCount;

   static {
      // keyA, keyD and keyE reverse one literal, and keyB, keyC and keyF reverse another, so keyA
      // ^ keyB, keyD ^ keyC and keyE ^ keyF all give the same key.
      keyA = Long.reverse(-8803804180269707653L);
      keyB = Long.reverse(4755801206503243776L);
      // Java takes int shift counts mod 32. 134217728 is 2^27, and 219 mod 32 is 27, so the right
      // shift gives 1. -219 mod 32 is 5, so the left shift pushes the bit out. splitSiteKey is 1.
      splitSiteKey = 134217728 >>> 219 | 134217728 << -219;
      keyD = Long.reverse(-8803804180269707653L);
      keyC = Long.reverse(4755801206503243776L);
      // Integer.reverse(Integer.MIN_VALUE) moves bit 31 to bit 0, giving 1. Integer.reverse(0) and
      // every shift of 0 below give 0.
      splitCountMatch = Integer.reverse(Integer.MIN_VALUE);
      // Shifts by 32 and -32 are shifts by 0, so joinSiteKey is 2.
      joinSiteKey = (2 >>> 32 | 2 << -32) & ~0;
      keyE = Long.reverse(-8803804180269707653L);
      keyF = Long.reverse(4755801206503243776L);
      splitStart = Integer.reverse(0);
      splitEndOffset = Integer.reverse(Integer.MIN_VALUE);
      uniqueStartCounter = Integer.reverse(0);
      // 2^29 >>> 29 is 1 and the left shift by 3 overflows to 0, so formatArgCount is 1.
      formatArgCount = 536870912 >>> 29 | 536870912 << -29;
      formatArgIndex = 0 >>> 100 | 0 << -100;
      listStartIndex = Integer.reverse(0);
      deleteStartIndex = Integer.reverse(0);
      readOptionsIndex = Integer.reverse(0);
      closeIndexI = 0 >>> 41 | 0 << ~41 + 1;
      closeIndexJ = Integer.reverse(0);
      emptyOptionsLength = Integer.reverse(0);
      closeIndexK = (0 >>> 61 | 0 << -61) & ~0;
      closeIndexL = Integer.reverse(0);
      readOptionsLength = (0 >>> 205 | 0 << -205) & ~0;
      createOptionsLength = Integer.reverse(0);
      copiedFlag = Integer.reverse(Integer.MIN_VALUE);
      closeIndexB = 0 >>> 19 | 0 << ~19 + 1;
      closeIndexC = (0 >>> 141 | 0 << -141) & ~0;
      closeIndexD = 0 >>> 51 | 0 << ~51 + 1;
      closeIndexE = Integer.reverse(0);
      skipCopyResult = Integer.reverse(0);
      // -1073741824 has only bits 31 and 30 set; reversing moves them to bits 0 and 1, so
      // stringSiteKey is 3.
      stringSiteKey = Integer.reverse(-1073741824);
      resourceSeed = Long.reverse(-4048002973766463877L);
      copyResultA = (0 >>> 4 | 0 << -4) & ~0;
      closeIndexG = 0 >>> 80 | 0 << ~80 + 1;
      // 16 >>> 4 is 1 and 16 << 4 is 256, so copyResultB is 257. copyResource tests only its low
      // bit, which is set.
      copyResultB = 16 >>> 228 | 16 << -228;
      closeIndexH = Integer.reverse(0);
      closeSkipIndex = 0 >>> 150 | 0 << -150;
      writeOptionsLength = (0 >>> 147 | 0 << -147) & ~0;
      closeIndexA = 0 >>> 34 | 0 << -34;
      closeIndexF = Integer.reverse(0);
      overwriteFlag = 0 >>> 225 | 0 << -225;
      // 4 >>> 2 is 1 and 4 << 30 overflows to 0, so existsSkipFlag is 1.
      existsSkipFlag = (4 >>> 130 | 4 << ~130 + 1) & ~0;
      mkdirFailFlag = (0 >>> 156 | 0 << ~156 + 1) & ~0;
      noLinkOptions = Integer.reverse(0);
      olderCheckTrue = Integer.reverse(Integer.MIN_VALUE);
      olderCheckFalse = (0 >>> 188 | 0 << -188) & ~0;
      // Reversing 2^29 gives 4, and 65536 >>> 14 is also 4 while its left shift overflows. Both
      // tables therefore hold four strings, matching slots 0 to 3 written by initStrings.
      decryptedCount = Integer.reverse(536870912);
      encryptedCount = 65536 >>> 78 | 65536 << ~78 + 1;
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      // Runs after both arrays exist, because initStrings writes into encryptedStrings.
      initStrings();
   }

   // Fills the table of encrypted strings that are decrypted lazily later.
   private static void initStrings() {
      try {
         decryptKey = -2417527721768170591L;
         long key = decryptKey ^ 0xdbbf745031df4720L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         // Same big-endian unpacking of the 64-bit key into eight bytes as in a.
         keyBytes[0] = (byte) (int) (key >>> 56);
         for (int index = 1; index < 8; index++) {
            keyBytes[index] = (byte) (int) (key << index * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int rounds = 1;

         for (int round = 0; round < rounds; ++round) {
            switch (round) {
            case 0:
               // Each decoder call supplies the Base64 text for one slot, which a decrypts on
               // first use.
               encryptedStrings[0] = StringDecoder29.decode("", (byte) 47, 69);
               encryptedStrings[1] = StringDecoder12.decode("", (byte) 47, 67);
               encryptedStrings[2] = StringDecoder06.decode("", (byte) 47, 66);
               encryptedStrings[3] = CipherInitErrors.decode("", (byte) 47, 67);
               break;
            case 1:
               encryptedStrings[0] = StringDecoder.decode("", (byte) 47, 67);
               encryptedStrings[1] = HoverStringDecryptor.decode("", (byte) 47, 65);
               encryptedStrings[2] = StringDecoderQ.decode("", (byte) 47, 67);
               encryptedStrings[3] = ClickStringDecryptor.decode("", (byte) 47, 66);
               break;
            case 2:
               encryptedStrings[0] = StringDecoder18.decode("", (byte) 47, 70);
               break;
            case 4:
               encryptedStrings[0] = StringDecoder12.decodeAlternate("", (byte) 47, 66);
               break;
            default:
               break;
            }
         }
      } catch (Throwable thrown) {
         // rethrow passes the original Throwable on without wrapping it; once it leaves the static
         // initializer, class initialization fails.
         throw rethrow(thrown);
      }
   }

   /**
    * Type (Lookup, String, MethodType) to Object, which is the shape of bootstrapSite and what
    * bootstrapHandle looks up.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   // Resolved by name through bootstrapSite, so its name must stay "a".
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller passes the xor of two static keys; this folds in 66 and the same constant that
      // initStrings uses.
      long cipherKey = key ^ 66L ^ 0xdbbf745031df4720L;
      // Decrypts only on the first request for an index; later calls return the cached string.
      if (decryptedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failure to obtain the cipher or key factory becomes an unchecked exception.
            throw new RuntimeException(DefaultKeys.decode("", (byte) 114, 68));
         }

         byte[] keyBytes = new byte[8];
         // Byte i is (cipherKey << 8i) >>> 56, so for 0x0102030405060708 byte 0 is 0x01 and byte 7
         // is 0x08.
         keyBytes[0] = (byte) (int) (cipherKey >>> 56);
         for (int position = 1; position < 8; position++) {
            keyBytes[position] = (byte) (int) (cipherKey << position * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The stored text is Base64-decoded, decrypted, read as UTF-8 and cached.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   /**
    * Returns the file or directory the class was loaded from, with percent escapes in its URL path
    * decoded. getCodeSource() returns null for classes with no code source, and the chained call
    * then throws NullPointerException.
    */
   public static File getClassLocation(Class<?> type) {
      try {
         // The encoding name passed to URLDecoder comes from string slot 0.
         String path = URLDecoder.decode(type.getProtectionDomain().getCodeSource().getLocation().getPath(), linkedDecrypt(zeroValue, keyA ^ keyB));
         return new File(path);
      } catch (UnsupportedEncodingException e) {
         throw new RuntimeException(e);
      }
   }

   public static String baseFileName(File file) {
      String name = file.getName();
      // String.split treats the separator as a regular expression and drops trailing empty parts.
      String[] parts = name.split(linkedSplit(splitSiteKey, keyD ^ keyC));
      // splitCountMatch is 1, so a name with no separator comes back unchanged.
      if (parts.length == splitCountMatch) {
         return name;
      }
      // splitStart is 0 and splitEndOffset is 1, so every part but the last is kept. A name that
      // splits into a, b and c is returned as a and b rejoined with the join string.
      return String.join(linkedJoin(joinSiteKey, keyE ^ keyF), Arrays.copyOfRange(parts, splitStart, parts.length - splitEndOffset));
   }

   /**
    * Copies a classpath resource into target and reports whether the copy took place; the resource
    * stream is closed on every path.
    */
   public static boolean copyResource(String resource, File target) throws IOException {
      InputStream stream = ResourceStreams.openResource(resource);
      int skipped;
      notCreated: {
         int copied;
         try {
            if (stream == null) {
               // The message prefix comes from string slot 3 (stringSiteKey). A missing resource
               // is reported with its name appended.
               throw new IOException(linkedMessage(stringSiteKey, resourceSeed) + resource);
            }

            if (!createFileIfAbsent(target)) {
               // copyResultA is 0, so this path returns false.
               skipped = copyResultA;
               break notCreated;
            }

            writeStream(stream, target);
            copied = copyResultB;
         } catch (Throwable e) {
            // Every close index is 0, so singletonList(stream).get(0) is the stream itself and
            // this test is a null check. After a missing-resource IOException the stream is null,
            // so nothing is closed.
            if (Collections.singletonList(stream).get(closeSkipIndex) != null) {
               stream.close();
            }
            throw e;
         }

         if (Collections.singletonList(stream).get(closeIndexH) != null) {
            stream.close();
         }
         // The low bit of copyResultB (257) is set, so a completed copy returns true.
         return (copied & 1) != 0;
      }

      // Reached only through break notCreated, after the target could not be created.
      if (Collections.singletonList(stream).get(closeIndexG) != null) {
         stream.close();
      }
      return (skipped & 1) != 0;
   }

   /**
    * Copies source to target when createFileIfAbsent allows it, closing output before input on
    * both normal and failing paths.
    */
   public static boolean copyFile(File source, File target) throws IOException {
      if (createFileIfAbsent(target)) {
         // Zero-length option arrays mean the Files defaults: read for input, and CREATE,
         // TRUNCATE_EXISTING and WRITE for output.
         InputStream input = openInput(source, new OpenOption[readOptionsLength]);
         int copied;
         try {
            // If opening the output fails, the outer catch still closes input.
            OutputStream output = openOutputStream(target, new OpenOption[createOptionsLength]);
            try {
               ResourceStreams.copyStream(input, output);
               // copiedFlag is 1, so a finished copy returns true.
               copied = copiedFlag;
            } catch (Throwable e) {
               if (Collections.singletonList(output).get(closeIndexD) != null) {
                  output.close();
               }
               throw e;
            }

            if (Collections.singletonList(output).get(closeIndexB) != null) {
               output.close();
            }
         } catch (Throwable e) {
            if (Collections.singletonList(input).get(closeIndexE) != null) {
               input.close();
            }
            throw e;
         }

         if (Collections.singletonList(input).get(closeIndexC) != null) {
            input.close();
         }
         return (copied & 1) != 0;
      }
      // skipCopyResult is 0, so a target that could not be created gives false.
      return skipCopyResult != 0;
   }

   /**
    * The caller owns the returned stream and must close it; the annotation marks a result that
    * should not be ignored.
    */
   @CheckReturnValue
   public static BufferedInputStream openInput(File file, OpenOption... options) throws IOException {
      return new BufferedInputStream(Files.newInputStream(file.toPath(), options));
   }

   /**
    * overwriteFlag is 0, so overwrite is false. An existing file returns true through
    * existsSkipFlag, and the copy methods then write into it with truncating defaults.
    */
   public static boolean createFileIfAbsent(File file) throws IOException {
      return createFile(file, overwriteFlag != 0);
   }

   /**
    * With no options the file is created or truncated before writing.
    */
   @CheckReturnValue
   public static BufferedOutputStream openOutputStream(File file, OpenOption... options) throws IOException {
      return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options));
   }

   /**
    * BufferedOutputStream throws IllegalArgumentException when bufferSize is zero or negative;
    * openBufferedInput has the same rule.
    */
   @CheckReturnValue
   public static BufferedOutputStream openBufferedOutput(File file, int bufferSize, OpenOption... options) throws IOException {
      return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options), bufferSize);
   }

   /**
    * Uses cell 3. joinSiteKey is 2, so the join delimiter is string slot 2.
    */
   private static String linkedJoin(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            // site invokes the bootstrap with the lookup, an empty name and (int, long) to String,
            // then checks that the target has that exact type.
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }

      try {
         // invokeExact needs exactly (int, long) returning String, which the cast and the
         // primitive arguments supply.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         // pass rethrows the Throwable unchanged, including checked exceptions.
         throw CallSiteLinkage.pass(thrown);
      }
   }

   public static String computeDigest(File file, MessageDigest digest) throws IOException {
      // With no options the file is opened for reading; the stream is closed after digestStream
      // returns or throws.
      BufferedInputStream stream = openInput(file, new OpenOption[emptyOptionsLength]);
      String result;
      try {
         result = ResourceStreams.digestStream(stream, digest);
      } catch (Throwable e) {
         if (Collections.singletonList(stream).get(closeIndexL) != null) {
            stream.close();
         }
         throw e;
      }

      if (Collections.singletonList(stream).get(closeIndexK) != null) {
         stream.close();
      }
      return result;
   }

   public static boolean isCreatedBefore(File file, long age) throws IOException {
      // An empty LinkOption array means symbolic links are followed.
      long created = Files.readAttributes(file.toPath(), BasicFileAttributes.class, new LinkOption[noLinkOptions]).creationTime().toMillis();
      // Compares elapsed milliseconds with age. A file created 5000 ms ago gives true for an age
      // of 3000 and false for 8000.
      return System.currentTimeMillis() - created >= age ? (olderCheckTrue & 1) != 0 : (olderCheckFalse & 1) != 0;
   }

   /**
    * Formats pattern with counters 0, 1, 2 and so on inside the parent directory of file, and
    * returns the first name that does not exist.
    */
   public static File uniqueFile(File file, String pattern) {
      int counter = uniqueStartCounter;
      File parent = file.getParentFile();
      File candidate;
      do {
         // formatArgCount is 1 and formatArgIndex is 0, so pattern receives the counter as its
         // only argument. For example, "log-%d.txt" tries log-0.txt and then log-1.txt.
         Object[] arguments = new Object[formatArgCount];
         arguments[formatArgIndex] = counter++;
         candidate = new File(parent, String.format(pattern, arguments));
      } while (candidate.exists());
      return candidate;
   }

   // Bootstrap for the string call sites: links them to the decrypting method.
   private static Object bootstrapSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The found method is adapted to the call-site type with asType and wrapped in a
         // MutableCallSite. The method descriptor is decoded from a string at link time.
         return new MutableCallSite(lookup.findStatic(FileOpener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecryptor.decode("", (byte) 108, 65), FileOpener.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // The error names the requested call-site name and type.
         throw new RuntimeException(StringDecoder14.decode("", (byte) 108, 70) + name + StringDecoderD.decode("", (byte) 108, 67) + type.toString(), e);
      }
   }

   /**
    * Returns true only when a new file was created, or when the file exists and overwrite is
    * false. The parent directories are created first when needed.
    */
   public static boolean createFile(File file, boolean overwrite) throws IOException {
      if (!overwrite && file.exists()) {
         return existsSkipFlag != 0;
      }
      File parent = file.getParentFile();
      // A bare relative name has no parent, so no directory is made. When mkdirs fails,
      // mkdirFailFlag (0) gives false.
      if (parent != null && !parent.exists() && !parent.mkdirs()) {
         return mkdirFailFlag != 0;
      }
      // With overwrite true and the file already present, createNewFile returns false, so the
      // result is false even though the file exists.
      return file.createNewFile();
   }

   @CheckReturnValue
   public static BufferedInputStream openBufferedInput(File file, int bufferSize, OpenOption... options) throws IOException {
      return new BufferedInputStream(Files.newInputStream(file.toPath(), options), bufferSize);
   }

   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

   /**
    * Reads the whole file into memory and returns its Base64 encoding.
    */
   public static String readBase64(File file) throws IOException {
      InputStream stream = openInput(file, new OpenOption[readOptionsIndex]);
      String result;
      try {
         byte[] bytes = ResourceStreams.readAllBytes(stream);
         // Base64 output is ASCII, so the platform charset reads it the same way.
         result = new String(Base64.getEncoder().encode(bytes));
      } catch (Throwable e) {
         if (Collections.singletonList(stream).get(closeIndexJ) != null) {
            stream.close();
         }
         throw e;
      }

      if (Collections.singletonList(stream).get(closeIndexI) != null) {
         stream.close();
      }
      return result;
   }

   /**
    * Deletes children depth-first, then the entry itself.
    */
   public static boolean deleteRecursively(File file) {
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         // listFiles returns null on an I/O error, and such a directory is then deleted without
         // its children.
         if (children != null) {
            File[] entries = children;
            int length = entries.length;

            for (int index = deleteStartIndex; index < length; ++index) {
               deleteRecursively(entries[index]);
            }
         }
      }

      // The result reflects only this entry. A child that stays behind leaves the directory
      // non-empty, so this delete returns false.
      return file.delete();
   }

   /**
    * Looks up the bootstrap method once and caches the handle, or the linkage failure, in cell 1.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileOpener.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // Reflective failures are turned into the matching LinkageError so that they can be
            // cached and rethrown.
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }

      // get rethrows a cached error on every call instead of retrying the lookup.
      return (MethodHandle) linked.get();
   }

   /**
    * Collects the paths of all non-directory entries under directory, at any depth. A missing path
    * or a plain file gives an empty list.
    */
   public static List<Path> listFilesRecursively(File directory) {
      List<Path> paths = new ArrayList<>();
      if (directory.exists() && directory.isDirectory()) {
         File[] children = directory.listFiles();
         if (children != null) {
            File[] entries = children;
            int length = entries.length;

            // listStartIndex is 0, so every entry is visited.
            for (int index = listStartIndex; index < length; ++index) {
               File child = entries[index];
               if (child.isDirectory()) {
                  paths.addAll(listFilesRecursively(child));
               } else {
                  paths.add(child.toPath());
               }
            }
         }
      }

      return paths;
   }

   private static MethodType stringSiteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Uses cell 4 and the string slot chosen by the caller.
    */
   private static String linkedMessage(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Copies input into file, creating or truncating it. The output is closed here, but input stays
    * open for the caller to close.
    */
   public static void writeStream(InputStream input, File file) throws IOException {
      BufferedOutputStream output = openOutputStream(file, new OpenOption[writeOptionsLength]);
      try {
         ResourceStreams.copyStream(input, output);
      } catch (Throwable e) {
         if (Collections.singletonList(output).get(closeIndexF) != null) {
            output.close();
         }
         throw e;
      }

      if (Collections.singletonList(output).get(closeIndexA) != null) {
         output.close();
      }
   }

   /**
    * Uses cell 2. splitSiteKey is 1, so the split pattern is string slot 1.
    */
   private static String linkedSplit(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Uses cell 0 and the string slot chosen by the caller.
    */
   private static String linkedDecrypt(int index, long key) {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
         } catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }

      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      } catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Holds one linked value (a method handle or a call site) or the LinkageError from linking it,
    * so that each cell is resolved once.
    */
   private static final class CallSiteLinkage {
      final LinkageError error;
      /**
       * Cell 0 holds the decrypt site, 1 the bootstrap handle, 2 the split site, 3 the join site
       * and 4 the message site.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(5);
      final Object value;

      @SuppressWarnings("unchecked")
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

      /**
       * Returns the value, or throws the stored error when linking failed.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * compareAndSet keeps the first result stored for a cell, so threads racing to link all end
       * up using the same entry.
       */
      static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
         cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
         return cells.get(cell);
      }

      /**
       * Uses the cause when it is already a LinkageError. Otherwise it maps
       * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
       * counterparts, and anything else to IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError) thrown.getCause();
         } else {
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
               error = new IllegalAccessError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchMethodException) {
               error = new NoSuchMethodError(thrown.getMessage());
            }

            if (thrown instanceof NoSuchFieldException) {
               error = new NoSuchFieldError(thrown.getMessage());
            }

            // Chains the underlying cause if there is one, otherwise the reflective exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * arguments[2] must be the expected MethodType. A result that is not a CallSite, or whose
       * target type differs, is rejected.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            // Errors pass through unchanged; any other Throwable becomes BootstrapMethodError.
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Calls a bootstrap whose first parameter is Lookup and casts its result to the class in
       * arguments[2] through an identity handle.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }
   }
}
