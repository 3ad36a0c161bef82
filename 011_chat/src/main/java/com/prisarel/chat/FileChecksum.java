/*
 * Provides static file helpers: reading a file as Base64, copying, writing a classpath resource to
 * disk, creating files with their parent directories, recursive deletion, hashing, and name and
 * age checks. Streams are opened through the buffered open helpers, copied or read through
 * ConsumerAdapter, and closed in finally blocks. copyFile and downloadResource first call
 * ensureFileExists, so a target that cannot be created gives false and nothing is written. A few
 * text constants come from a four-slot table that the static initializer fills when the class
 * loads; decodeString decrypts one slot on first use and caches the result in decodedStrings.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.OpenOption;
import java.nio.file.Path;
import java.nio.file.attribute.BasicFileAttributes;
import java.security.CodeSource;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.ProtectionDomain;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Base64;

import javax.annotation.CheckReturnValue;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class FileChecksum {
   /**
    * Key argument for table slot 0, passed by getCodeLocation; SHARED_KEY and SHARED_MASK below
    * are combined by XOR at each call site for slots 1 to 3.
    */
   private static final long CHARSET_KEY = Long.reverse(1041317625130366608L);
   private static final long SHARED_KEY = Long.reverse(3058930258192348816L);
   private static final long SHARED_MASK = Long.reverse(2594073385365405696L);

   // Decoded strings, filled lazily from the encoded table
   private static String[] decodedStrings;
   // Encoded strings, filled once when the class is loaded
   private static String[] encodedStrings;

   static {
      // Both arrays hold one entry per table index 0 to 3, and decodedStrings entries stay null
      // until first looked up.
      decodedStrings = new String[4];
      encodedStrings = new String[4];
      // Must come after the arrays are allocated, since it writes into encodedStrings.
      initStringTable();
   }

   /**
    * Reads the whole file into memory and returns its standard Base64 text, so an empty file gives
    * an empty string.
    */
   public static String readBase64(File file) throws IOException {
      InputStream in = openBufferedInput(file, new OpenOption[0]);
      String encoded;
      try {
         byte[] buffer = ConsumerAdapter.readAllBytes(in);
         encoded = new String(Base64.getEncoder().encode(buffer));
      } finally {
         in.close();
      }

      return encoded;
   }

   /**
    * Returns false only when the target cannot be created; otherwise it copies and returns true,
    * or throws. Opening with no options truncates an existing target before writing.
    */
   public static boolean copyFile(File source, File target) throws IOException {
      if (ensureFileExists(target)) {
         InputStream in = openBufferedInput(source, new OpenOption[0]);

         boolean copied;
         try {
            OutputStream out = openBufferedOutputStream(target, new OpenOption[0]);

            try {
               ConsumerAdapter.copy(in, out);
               copied = true;
            } finally {
               // The output is closed before the input because of the nesting, and each close runs
               // even if the copy throws.
               out.close();
            }
         } finally {
            in.close();
         }

         return copied;
      } else {
         return false;
      }
   }

   /**
    * A missing resource throws an IOException whose message ends with the resource name; a target
    * that cannot be created returns false.
    */
   public static boolean downloadResource(String name, File file) throws IOException {
      InputStream in = ConsumerAdapter.getResourceAsStream(name);

      boolean written;
      try {
         if (in == null) {
            throw new IOException(decodeString(3, SHARED_KEY ^ SHARED_MASK) + name);
         }

         if (ensureFileExists(file)) {
            writeStreamToFile(in, file);
            written = true;
         } else {
            written = false;
         }
      } finally {
         // The null check is needed because this finally block also runs after the throw for a
         // missing resource.
         if (in != null) {
            in.close();
         }
      }

      return written;
   }

   /**
    * With overwrite false, an existing file returns true at once. Otherwise createNewFile returns
    * false for a file that is already there, so overwrite true on an existing file gives false and
    * leaves its content as it is.
    */
   public static boolean createFileIfMissing(File file, boolean overwrite) throws IOException {
      if (!overwrite && file.exists()) {
         return true;
      } else {
         File parentFile = file.getParentFile();
         // Missing parent directories are created first, and a failed mkdirs gives false; a file
         // with no parent skips that step.
         return parentFile != null && !parentFile.exists() && !parentFile.mkdirs() ? false : file.createNewFile();
      }
   }

   /**
    * The caller owns the returned stream and must close it.
    */
   @CheckReturnValue
   public static BufferedInputStream openBufferedInput(File file, OpenOption... options) throws IOException {
      return new BufferedInputStream(Files.newInputStream(file.toPath(), options));
   }

   @CheckReturnValue
   public static BufferedOutputStream openBufferedOutput(File file, int bufferSize, OpenOption... options) throws IOException {
      return new BufferedOutputStream(Files.newOutputStream(file.toPath(), options), bufferSize);
   }

   /**
    * Children are deleted first because File.delete fails on a non-empty directory. Their results
    * are ignored, so the return value only tells whether the given file itself was removed.
    */
   public static boolean deleteRecursively(File file) {
      if (file.isDirectory()) {
         File[] children = file.listFiles();
         // listFiles gives null on an I/O error, and then only the delete below is tried.
         if (children != null) {
            File[] entries;
            int count = (entries = children).length;

            for(int index = 0; index < count; ++index) {
               File child = entries[index];
               deleteRecursively(child);
            }
         }
      }

      return file.delete();
   }

   /**
    * Hashing and the format of the returned string are handled by ConsumerAdapter.digest, which is
    * given the caller's MessageDigest instance.
    */
   public static String digestFile(File file, MessageDigest digest) throws IOException {
      BufferedInputStream in = openBufferedInput(file, new OpenOption[0]);

      String hash;
      try {
         hash = ConsumerAdapter.digest(in, digest);
      } finally {
         in.close();
      }

      return hash;
   }

   /**
    * Decodes the entry of the encoded string table at the given index and caches the result.
    * Looked up by this name.
    */
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
           InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The caller's key is mixed with two fixed values before it becomes the eight key bytes.
      long mixedKey = key ^ 0x24L ^ 0x1f90478e1fe475f6L;
      // Each slot is decrypted once; later calls return the cached string.
      if (decodedStrings[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            throw new RuntimeException(ErrorMessageDecoder.decode("", (byte) 101, 66));
         }
         // Splits the 64-bit key into bytes, most significant first: shifting left by i*8 and then
         // right by 56 leaves byte i, so i = 1 takes the second-highest byte.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (mixedKey >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE, with an IV of eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Each table entry is Base64 text that is decoded to bytes, decrypted, and read as UTF-8.
         decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }
      return decodedStrings[index];
   }

   // Passes any failure of the decoding through unchanged
   private static String decodeString(int index, long key) {
      try {
         return a(index, key);
      } catch (Throwable thrown) {
         // sneakyThrow rethrows the checked exceptions of a without declaring them; the throw
         // statement only satisfies the compiler.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Passes overwrite false, so an existing file is kept and the result is true.
    */
   public static boolean ensureFileExists(File file) throws IOException {
      return createFileIfMissing(file, false);
   }

   @CheckReturnValue
   public static BufferedInputStream openSizedBufferedInput(File file, int bufferSize, OpenOption... options) throws IOException {
      return new BufferedInputStream(Files.newInputStream(file.toPath(), options), bufferSize);
   }

   private static void initStringTable() {
      try {
         long key = 679476295507234388L ^ 0x1f90478e1fe475f6L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte) (key >>> 56);
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte) (key << i * 8 >>> 56);
         }
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count 1 the loop runs once, for part 0, and that case fills all four slots.
         int count = 1;
         for (int part = 0; part < count; part++) {
            switch (part) {
               case 0:
                  encodedStrings[0] = CharsetStrings.decode("", (byte) 108, 69);
                  encodedStrings[1] = SplitStrings.decode("", (byte) 108, 65);
                  encodedStrings[2] = NameStrings.decode("", (byte) 108, 66);
                  // Slots 2 and 3 get the same call with the same arguments.
                  encodedStrings[3] = NameStrings.decode("", (byte) 108, 66);
                  break;
               case 1:
                  encodedStrings[0] = AltCharsetStrings.decode("", (byte) 108, 67);
                  encodedStrings[1] = AltSplitStrings.decode("", (byte) 108, 66);
                  encodedStrings[2] = AltJoinStrings.decode("", (byte) 108, 68);
                  encodedStrings[3] = AltMessageStrings.decode("", (byte) 108, 69);
                  break;
               case 2:
                  encodedStrings[0] = SpareStrings.decode("", (byte) 108, 66);
                  break;
               case 4:
                  encodedStrings[0] = ReserveStrings.decode("", (byte) 108, 65);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         // A failure here leaves the static initializer, and the JVM wraps any non-Error throwable
         // in ExceptionInInitializerError.
         throw sneakyThrow(thrown);
      }
   }

   public static void writeStreamToFile(InputStream in, File file) throws IOException {

      // Existing content of the file is truncated. The input stream is not closed here, so the
      // caller keeps ownership of it.
      BufferedOutputStream out = openBufferedOutputStream(file, new OpenOption[0]);

      try {
         ConsumerAdapter.copy(in, out);
      } finally {
         out.close();
      }
   }

   /**
    * Splits the file name into parts and drops the last one. A name without a separator is returned as is.
    * @param file the file whose name is shortened
    * @return the shortened name
    */
   public static String getBaseName(File file) {
      String name = file.getName();
      // split treats table slot 1 as a regular expression and drops trailing empty parts, so a
      // name whose only separator is at its end gives one part and is returned whole.
      String s[] = name.split(decodeString(1, SHARED_KEY ^ SHARED_MASK));
      if (s.length == 1){
         return name;
      }
      // Rejoins every part but the last using slot 2; a name that starts with its only separator
      // splits into an empty part and the rest, so the result is empty.
      return String.join(decodeString(2, SHARED_KEY ^ SHARED_MASK), Arrays.copyOfRange(s, 0, s.length - 1));
   }

   @CheckReturnValue
   public static BufferedOutputStream openBufferedOutputStream(File file, OpenOption... openOptions) throws IOException {
      return new BufferedOutputStream(Files.newOutputStream(file.toPath(), openOptions));
   }

   /**
    * Checks whether the file was created at least the given number of milliseconds ago.
    */
   public static boolean isOlderThan(File file, long rangeMillis) throws IOException {
      Path p = file.toPath();
      // No LinkOption is given, so symbolic links are followed and the creation time of the target
      // is read.
      long fileCreationTime = Files.readAttributes(p, BasicFileAttributes.class, new LinkOption[0]).creationTime().toMillis();
      long now = System.currentTimeMillis();
      long duration = now - fileCreationTime;
      // For example, a file created 5000 ms ago with rangeMillis 3000 gives 5000 >= 3000 and true,
      // while a creation time later than now gives a negative duration and false for any
      // non-negative range.
      return duration >= rangeMillis ? true : false;
   }
   
   /**
    * Formats the pattern with 0, 1, 2 and so on and returns the first name not yet present; the
    * pattern needs an integer placeholder such as %d. The file is not created, and a null parent
    * makes the names relative to the working directory.
    */
   public static File uniqueFile(File file, String filenamepattern){
           // Find the first numbered name in the same directory that is not taken yet
           int tmpname = 0;
           final File currentDirectory = file.getParentFile();
           File f;
           do{
               Object[] args = new Object [1];
               args[0] = tmpname++;
               final String name = String.format(filenamepattern, args);
               f = new File(currentDirectory, name);
           } while (f.exists());
           return f;
   }

   /**
    * Returns the place the class was loaded from, such as a jar file or a classes directory, with
    * the URL path percent-decoded using the charset named by table slot 0.
    */
   public static File getCodeLocation(Class<?> thisClass) {
      try {
         final ProtectionDomain domain = thisClass.getProtectionDomain();
         final CodeSource codeSource = domain.getCodeSource();
         final URL codeUrl = codeSource.getLocation();

         final String codePath
                 = URLDecoder.decode(codeUrl.getPath(), decodeString(0, CHARSET_KEY));
         return new File(codePath);
      } catch (UnsupportedEncodingException e) {
         // Wraps the checked exception thrown when that charset name is not supported.
         throw new RuntimeException(e);
      }

   }

   /**
    * Erasure removes the unchecked cast to T, so any Throwable is rethrown as it is, while the
    * signature shows callers only a RuntimeException.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
