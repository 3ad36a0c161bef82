/*
 * Keeps a map of string keys to byte arrays in memory and persists it to one binary file: a
 * version int, an entry count, then for each entry a modified-UTF-8 key, a length int and the raw
 * bytes. The constructor calls load, which fills the map from the file or, when the file is
 * missing, imports a legacy key/value file and saves at once. Later puts and removes change only
 * memory until save is called. Typed helpers store strings as UTF-8 and bytes and booleans as
 * small arrays, and read them back with defaults. Every public method locks the instance. Error
 * and file-name strings come from static helpers that each link once, through a cached call site,
 * to a private method that decrypts Base64 text with a DES key and caches the plain string.
 */
package com.prisarel.chat;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.nio.file.OpenOption;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Each instance holds its own map, so two caches on the same file do not see each other's puts
 * until they reload.
 */
public class FileByteCache {
   private static long keyMaskHigh;
   private static long keyMaskLow;
   private static long extensionKeyHigh;
   private static long extensionKeyLow;
   private static int decryptedSlots;
   private static int openOptionsIndex;
   private static int closeStreamIndex;
   private static int errorIndex;
   private static int flagEnabledValue;
   private static final int falseIndex;
   private static int zeroIndex;
   private static int closeIndex;
   private static int oneIndex;
   private static int zeroByteIndex;
   private static long desSeed;
   private static int maskFlag = 0 >>> 31 | 0 << ~31 + 1;
   private static long messageKeyLong;
   /**
    * Plain-text cache with the same indexes as encryptedValues; a null slot means that index has
    * not been decrypted yet.
    */
   private static String[] decryptedValues;
   private static int readCloseIndex;
   private static int writeErrorIndex;
   private static int defaultIndex;
   private static int falseMaskFlag;
   private static long lengthKeyHigh;
   private static long lengthKeyLow;
   private static int newlineChar;
   private static int nullIndexB;
   private static int allBitsMask = -1 >>> 61 | -1 << ~61 + 1;
   private static int extensionIndex;
   /**
    * Backing file; its parent directory is also where load looks for the legacy file.
    */
   private final File file;
   private static int loopStartIndex;
   private static long seedLong = Long.reverse(-4068780196690562851L);
   private static int separatorChar;
   /**
    * Base64 cipher texts written by initStrings and read by a(int, long).
    */
   private static String[] encryptedValues;
   private static int trueValue;
   private static long timeKeyHigh;
   private static long keyA;
   private static int closeOffset;
   private static int headerSize;
   private static long tKeyHigh;
   private static int countIndex;
   private static int encryptedCount;
   private static int zeroBit;
   private static int openFlags;
   /**
    * Used only to build the legacy file name, lower-cased with Locale.ENGLISH so the result does
    * not depend on the default locale.
    */
   private final String name;
   private static long zKey;
   private static long zKeyLow;
   private static int byteArraySize;
   private static int separatorIndex;
   private static long keyOr;
   /**
    * All instance data lives here and every access goes through a synchronized method, so the
    * instance lock guards it; values are stored and returned without copying.
    */
   private final Map<String, byte[]> entries = new HashMap<>();
   private static int closeFlag;
   private static int writeFailCloseIndex;
   private static int flagBit;
   private static int defaultEnabled = Integer.reverse(0);
   private static int errorCloseIndex;
   private static int bitFlag;
   private static int version;
   private static long keyLow2;
   private static int maskAll;
   private static long keyHigh2;
   private static int version2;
   private static int countLength;
   private static long keyHigh3;
   private static int emptyArgs;
   private static int closeNullIndex;

   /**
    * Builds a fresh array of byteArraySize bytes, puts value at index zeroBit and leaves the rest
    * zero; getByteOr later reads the slot at zeroByteIndex.
    */
   public synchronized FileByteCache putByte(String name, byte value) {
      byte[] arrby = new byte[byteArraySize];
      arrby[zeroBit] = value;
      return this.putBytes(name, arrby);
   }

   /**
    * Removing a missing key does nothing; the file keeps the old entry until save runs.
    */
   public synchronized FileByteCache remove(String key) {
      this.entries.remove(key);
      return this;
   }

   /**
    * True even when the stored array is empty, although getByte then reports the key as absent.
    */
   public synchronized boolean hasEntry(String key) {
      return this.entries.containsKey(key);
   }

   /**
    * Reads through getByte, so an absent key or an empty array yields def. A stored byte equal to
    * trueValue returns the low bit of flagEnabledValue and any other byte the low bit of
    * falseMaskFlag; putBoolean writes oneIndex or zeroIndex.
    */
   public synchronized boolean getBooleanOr(String key, boolean def) {
      Byte value = this.getByte(key);
      if (value != null) {
         return value.byteValue() == trueValue ? (flagEnabledValue & 1) != 0 : (falseMaskFlag & 1) != 0;
      }
      return def;
   }

   /**
    * Called once from the static block after encryptedValues is allocated, and fills slots 0 to 10
    * of that array from the decoder classes. The cipher set up here takes its key bytes the same
    * way as a(int, long). Any throwable is rethrown unchanged through rethrow, which makes class
    * initialization fail.
    */
   private static void initStrings() {
      try {
         desSeed = -4967830101366205999L;
         long key = desSeed ^ 0x3C0C85C1931A3A4L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         // Splits the long key into eight bytes, most significant first: byte i is taken by
         // shifting left 8*i bits and keeping the top eight, so 0x0102030405060708 gives 01, 02,
         // up to 08.
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)(key >>> 56);
         for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte)(key << i * 8 >>> 56);
         }
         // Mode 2 is Cipher.DECRYPT_MODE.
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int passes = 1;
         for (int pass = 0; pass < passes; ++pass) {
            switch (pass) {
               case 0: {
                  // Each slot receives the text that a(int, long) later decrypts for the matching
                  // index.
                  encryptedValues[0] = StringDecoderE.E("", (byte) 124, 69);
                  encryptedValues[1] = StringDecoderB.F("", (byte) 124, 70);
                  encryptedValues[2] = StringDecoderThree.E("", (byte) 124, 69);
                  encryptedValues[3] = TextDecoder17.A("", (byte) 124, 65);
                  encryptedValues[4] = StringDecoderB.A("", (byte) 124, 65);
                  encryptedValues[5] = StringDecoder16.A("", (byte) 124, 65);
                  encryptedValues[6] = StringDecoder16.C("", (byte) 124, 67);
                  encryptedValues[7] = StringDecoderO.B("", (byte) 124, 66);
                  encryptedValues[8] = MessageCodec.B("", (byte) 124, 66);
                  encryptedValues[9] = StringDecoder9.C("", (byte) 124, 67);
                  encryptedValues[10] = LabelCodec.E("", (byte) 124, 69);
                  break;
               }
               case 1: {
                  encryptedValues[0] = StringDecoder9.F("", (byte) 124, 70);
                  encryptedValues[1] = MessageCodec.B("", (byte) 124, 66);
                  encryptedValues[2] = StringDecoder13.C("", (byte) 124, 67);
                  encryptedValues[3] = StringDecoderE.B("", (byte) 124, 66);
                  encryptedValues[4] = StringDecoderO.B("", (byte) 124, 66);
                  encryptedValues[5] = StringDecoder5.D("", (byte) 124, 68);
                  encryptedValues[6] = StringDecoder1.A("", (byte) 124, 65);
                  encryptedValues[7] = StringDecoder16.A("", (byte) 124, 65);
                  encryptedValues[8] = StringDecoderC.C("", (byte) 124, 67);
                  encryptedValues[9] = StringTableI.C("", (byte) 124, 67);
                  encryptedValues[10] = TextDecoder17.F("", (byte) 124, 70);
                  break;
               }
               case 2: {
                  encryptedValues[0] = MessageStringDecrypter.B("", (byte) 124, 66);
                  break;
               }
               case 4: {
                  encryptedValues[0] = StringDecoder9.D("", (byte) 124, 68);
                  break;
               }
               default:
                  break;
            }
         }
      }
      catch (Throwable throwable) {
         // Declared as a return value only so the throw statement compiles; rethrow itself always
         // throws.
         throw FileByteCache.rethrow(throwable);
      }
   }

   /**
    * Loads eagerly, so construction does file I/O and can throw RuntimeException on a read failure
    * or UnsupportedOperationException on a file with a newer version.
    */
   public FileByteCache(String name, File file) {
      this.name = name;
      this.file = file;
      this.load();
   }

   /**
    * Returns the byte at zeroByteIndex of the stored array; an absent key or a zero-length array
    * falls back to def, which may be null.
    */
   public synchronized Byte getByteOr(String key, @Nullable Byte def) {
      byte[] bytes = this.getBytes(key);
      if (bytes != null && bytes.length > 0) {
         return Byte.valueOf(bytes[zeroByteIndex]);
      }
      return def;
   }

   /**
    * The fallback is defaultEnabled != 0, so an absent key gives that static value.
    */
   public synchronized boolean getBoolean(String key) {
      return this.getBooleanOr(key, defaultEnabled != 0);
   }

   /**
    * Stores whatever CacheConfigBuilder.build produces for the writer; a null result is rejected
    * by putBytes with IllegalArgumentException.
    */
   public synchronized FileByteCache edit(String name, Consumer<SafeDataOutput> writer) {
      return this.putBytes(name, CacheConfigBuilder.build(writer));
   }

   /**
    * Returns the stored array itself, so a caller that changes it also changes the cached value
    * and what save writes.
    */
   @Nullable
   public synchronized byte[] getBytes(String key) {
      return this.entries.get(key);
   }

   /**
    * Clears the map first, so entries read before a failure stay and older entries are gone.
    * IOExceptions, including EOFException from a truncated file, are logged and rethrown wrapped
    * in RuntimeException; other throwables pass through after the streams are closed.
    */
   public synchronized void load() {
      try {
         this.entries.clear();
         if (this.file.exists()) {
            BufferedInputStream bufferedInputStream = FileUtil.newBufferedInput(this.file, new OpenOption[openOptionsIndex]);
            try {
               DataInputStream dataInputStream = new DataInputStream(bufferedInputStream);
               try {
                  // Any version above zero aborts the load with UnsupportedOperationException,
                  // which is not an IOException and so skips the logging below; save writes
                  // version2 in this slot.
                  int version = dataInputStream.readInt();
                  if (version > 0) {
                     throw new UnsupportedOperationException(FileByteCache.versionErrorStart(bitFlag, tKeyHigh ^ keyMaskLow) + this.file + FileByteCache.versionErrorMiddle(FileByteCache.version, timeKeyHigh ^ lengthKeyHigh) + version + FileByteCache.versionErrorEnd(countIndex, zKey ^ zKeyLow) + countLength);
                  }
                  // When size is not above loopStartIndex, no entries are read.
                  int size = dataInputStream.readInt();
                  for (int i = loopStartIndex; i < size; ++i) {
                     String key = dataInputStream.readUTF();
                     // A negative length throws NegativeArraySizeException before reading;
                     // readFully otherwise reads exactly that many bytes or throws EOFException at
                     // end of file.
                     byte[] value = new byte[dataInputStream.readInt()];
                     dataInputStream.readFully(value);
                     // A key repeated in the file keeps its last value.
                     this.entries.put(key, value);
                  }
               }
               catch (Throwable throwable) {
                  // On a failed read the data stream is closed before the throwable is rethrown,
                  // so the file is not left open.
                  if (Collections.singletonList(dataInputStream).get(errorCloseIndex) != null) {
                     dataInputStream.close();
                  }
                  throw throwable;
               }
               if (Collections.singletonList(dataInputStream).get(nullIndexB) != null) {
                  dataInputStream.close();
               }
            }
            catch (Throwable throwable) {
               if (Collections.singletonList(bufferedInputStream).get(readCloseIndex) != null) {
                  bufferedInputStream.close();
               }
               throw throwable;
            }
            if (Collections.singletonList(bufferedInputStream).get(closeOffset) != null) {
               bufferedInputStream.close();
            }
         } else {
            // Imports entries from an older key/value file beside the cache file, then removes it
            File legacyFile = new File(this.file.getParentFile(), this.name.toLowerCase(Locale.ENGLISH) + FileByteCache.legacyFileSuffix(extensionIndex, extensionKeyHigh));
            if (legacyFile.exists()) {
               ArchiveReader reader = new ArchiveReader(legacyFile);
               // Reads the keys listed under the section named by legacySectionKey; null or empty
               // keys and keys without a value are skipped.
               for (String key : reader.readLines(FileByteCache.legacySectionKey(separatorIndex, extensionKeyLow))) {
                  if (key == null || key.isEmpty()) continue;
                  String value = reader.readValue(key);
                  if (value == null) continue;
                  // Only non-empty values go through StringCodec.fromBase64; an empty value is
                  // stored as a zero-length array.
                  if (!value.isEmpty()) {
                     value = StringCodec.fromBase64(value);
                  }
                  // Each separatorChar in the key is replaced with newlineChar before storing, and
                  // the value is kept as the UTF-8 bytes of its text.
                  this.entries.put(key.replace((char)separatorChar, (char)newlineChar), value.getBytes(StandardCharsets.UTF_8));
               }
               // Saves before deleting, so if save throws the legacy file stays and the import
               // runs again on the next load.
               this.save();
               // If the file cannot be deleted now, deletion is retried when the JVM exits.
               if (!legacyFile.delete()) {
                  legacyFile.deleteOnExit();
               }
            }
         }
      }
      catch (IOException e) {
         // The message is built from loadErrorStart and loadErrorEnd around the file path; the
         // exception is both logged and rethrown.
         CacheLogger.log(FileByteCache.loadErrorStart(errorIndex, keyHigh2 ^ keyLow2) + this.file + FileByteCache.loadErrorEnd(writeErrorIndex, keyA), e, new Object[emptyArgs]);
         throw new RuntimeException(e);
      }
   }

   /**
    * Stores the caller's array without copying and replaces any earlier value for the key; null is
    * rejected with IllegalArgumentException before the map is touched.
    */
   public synchronized FileByteCache putBytes(String key, byte[] value) {
      if (value == null) {
         throw new IllegalArgumentException(FileByteCache.nullBytesMessage(flagBit & maskAll, messageKeyLong));
      }
      this.entries.put(key, value);
      return this;
   }

   /**
    * Writes the whole map on every call, in HashMap iteration order, which is not stable between
    * runs. A key whose modified UTF-8 form exceeds 65535 bytes makes writeUTF throw
    * UTFDataFormatException, which surfaces as a RuntimeException.
    */
   public synchronized void save() {
      try {
         FileUtil.createFile(this.file);
         BufferedOutputStream bufferedOutputStream = FileUtil.newBufferedOutput(this.file, new OpenOption[openFlags]);
         try {
            DataOutputStream dataOutputStream = new DataOutputStream(bufferedOutputStream);
            try {
               dataOutputStream.writeInt(version2);
               dataOutputStream.writeInt(this.entries.size());
               for (Map.Entry<String, byte[]> entry : this.entries.entrySet()) {
                  dataOutputStream.writeUTF(entry.getKey());
                  byte[] value = entry.getValue();
                  dataOutputStream.writeInt(value.length);
                  dataOutputStream.write(value);
               }
               // Pushes buffered bytes to the file while write errors are still caught by the
               // handler below.
               dataOutputStream.flush();
            }
            catch (Throwable throwable) {
               // On a write failure the data stream is closed before the throwable is rethrown, so
               // the file is not left open.
               if (Collections.singletonList(dataOutputStream).get(writeFailCloseIndex) != null) {
                  dataOutputStream.close();
               }
               throw throwable;
            }
            if (Collections.singletonList(dataOutputStream).get(closeNullIndex) != null) {
               dataOutputStream.close();
            }
         }
         catch (Throwable throwable) {
            if (Collections.singletonList(bufferedOutputStream).get(closeStreamIndex) != null) {
               bufferedOutputStream.close();
            }
            throw throwable;
         }
         if (Collections.singletonList(bufferedOutputStream).get(closeFlag) != null) {
            bufferedOutputStream.close();
         }
      }
      catch (IOException e) {
         // Wraps any IOException with a message built from saveErrorStart and saveErrorEnd around
         // the file path; unlike load, nothing is logged.
         throw new RuntimeException(FileByteCache.saveErrorStart(closeIndex, keyMaskHigh ^ keyOr) + this.file + FileByteCache.saveErrorEnd(headerSize, keyHigh3 ^ lengthKeyLow), e);
      }
   }

   /**
    * Finds a static method of this class by a name and descriptor built here and returns a
    * MutableCallSite whose target is that method adapted with asType to the requested type. Any
    * lookup failure becomes a RuntimeException whose message includes the requested name and type.
    */
   private static Object bootstrap(MethodHandles.Lookup lookupObj, String name, MethodType type) {
      try {
         return new MutableCallSite(lookupObj.findStatic(FileByteCache.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringTableI.C("", (byte) 10, 67), FileByteCache.class.getClassLoader())).asType(type));
      }
      catch (Exception e) {
         throw new RuntimeException(StringDecoderB.B("", (byte) 10, 66) + name + MessageFormatter.E("", (byte) 10, 69) + type.toString(), e);
      }
   }

   // Looked up by name from bootstrap
   private static String a(int index, long keyLong) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The derived key becomes eight key bytes by the same steps as in initStrings.
      long key = keyLong ^ 0x32L ^ 0x3C0C85C1931A3A4L;
      // The string for an index is decrypted on first use and then served from decryptedValues;
      // the index must be valid for both arrays.
      if (decryptedValues[index] == null) {
         Cipher cipher;
         SecretKeyFactory secretKeyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         }
         catch (Exception e) {
            // The RuntimeException carries only a message, not the original exception.
            throw new RuntimeException(ByteStringDecoder.E("", (byte) 8, 69));
         }
         byte[] arrby = new byte[8];
         arrby[0] = (byte)(key >>> 56);
         for (int i = 1; i < 8; ++i) {
            arrby[i] = (byte)(key << i * 8 >>> 56);
         }
         cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(arrby)), new IvParameterSpec(new byte[8]));
         // The stored text is Base64-decoded first and the plain bytes are read as UTF-8; bad
         // padding or block size throws the checked exceptions declared above.
         decryptedValues[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedValues[index])), StandardCharsets.UTF_8);
      }
      return decryptedValues[index];
   }

   @Nullable
   public synchronized String getString(String key) {
      return this.getStringOr(key, null);
   }

   @Nullable
   public synchronized String getStringOr(String key, String def) {
      // Decodes the stored bytes as UTF-8; malformed sequences become replacement characters
      // instead of raising an error.
      byte[] bytes = this.getBytes(key);
      return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : def;
   }

   /**
    * Null values are refused; an empty string becomes a zero-length array, which getString returns
    * as an empty string but getByte treats as absent.
    */
   public synchronized FileByteCache putString(String name, String value) {
      if (value == null) {
         throw new IllegalArgumentException(FileByteCache.nullStringMessage(maskFlag & allBitsMask, seedLong));
      }
      return this.putBytes(name, value.getBytes(StandardCharsets.UTF_8));
   }

   public synchronized FileByteCache putBoolean(String name, boolean value) {
      // Stored through putByte as the byte oneIndex or zeroIndex; getBooleanOr decides which
      // stored byte counts as true.
      return this.putByte(name, (byte)(value ? oneIndex : zeroIndex));
   }

   @Nullable
   public synchronized Byte getByte(String key) {
      return this.getByteOr(key, null);
   }

   /**
    * Throws x unchanged, even a checked exception, because the cast to T is unchecked; the
    * declared return type only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T {
      throw (T) x;
   }

   // Each of the following resolves a(int, long) through bootstrap once and caches the call site
   private static String versionErrorStart(int index, long key) {
      // If two threads link at once, keep lets the first stored entry win and both use it. A
      // LinkageError is stored like a result, so every later call rethrows that same error without
      // trying to link again.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(0, null, error);
         }
      }
      try {
         // invokeExact needs the static types to match siteType exactly, hence the int and long
         // arguments and the String cast; any exception from the target passes through unchanged
         // via pass.
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   /**
    * Slot 1 holds the handle to bootstrap, shared by every string helper; reflective failures
    * become the matching LinkageError through failure and are cached like in the helpers.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(FileByteCache.class, "", bootstrapType()), null);
         }
         catch (ReflectiveOperationException error) {
            linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(1, null, error);
         }
      }
      return (MethodHandle) linked.get();
   }

   /**
    * Matches the bootstrap signature: Lookup, String and MethodType in, Object out.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * The type every call site target must have; site checks it after bootstrapping.
    */
   private static MethodType siteType() {
      Class<?>[] parameters = {int.class, long.class};
      return MethodType.methodType(String.class, parameters);
   }

   private static String versionErrorMiddle(int index, long key) {
      // Same linking steps as versionErrorStart, with slot 2 of the shared cell array.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(2, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String versionErrorEnd(int index, long key) {
      // Slot 3.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(3, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String legacyFileSuffix(int index, long key) {
      // Slot 4.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(4, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String legacySectionKey(int index, long key) {
      // Slot 5.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(5, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String loadErrorStart(int index, long key) {
      // Slot 6.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(6, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String loadErrorEnd(int index, long key) {
      // Slot 7.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(7, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String nullBytesMessage(int index, long key) {
      // Slot 8.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(8, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String saveErrorStart(int index, long key) {
      // Slot 9.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(9, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String saveErrorEnd(int index, long key) {
      // Slot 10.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(10, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   private static String nullStringMessage(int index, long key) {
      // Slot 11, the last index of the twelve-cell array.
      CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
         }
         catch (LinkageError error) {
            linked = CallSiteLinkage.keep(11, null, error);
         }
      }
      try {
         return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
      }
      catch (Throwable thrown) {
         throw CallSiteLinkage.pass(thrown);
      }
   }

   static {
      // Runs in textual order: index and key fields first, then decryptedValues and
      // encryptedValues are sized from decryptedSlots and encryptedCount, and only then does
      // initStrings write into encryptedValues.
      trueValue = (1048576 >>> 52 | 1048576 << ~52 + 1) & ~0;
      flagEnabledValue = Integer.reverse(Integer.MIN_VALUE);
      falseMaskFlag = Integer.reverse(0);
      oneIndex = Integer.reverse(Integer.MIN_VALUE);
      zeroIndex = 0 >>> 147 | 0 << ~147 + 1;
      zeroByteIndex = Integer.reverse(0);
      byteArraySize = 8 >>> 227 | 8 << -227;
      zeroBit = Integer.reverse(0);
      flagBit = (67108864 >>> 154 | 67108864 << -154) & ~0;
      maskAll = (-1 >>> 54 | -1 << -54) & ~0;
      messageKeyLong = Long.reverse(-4068780196690562851L);
      openOptionsIndex = Integer.reverse(0);
      bitFlag = Integer.reverse(1073741824);
      tKeyHigh = Long.reverse(-8392235838966239011L);
      keyMaskLow = Long.reverse(5476377146882523136L);
      version = 192 >>> 230 | 192 << ~230 + 1;
      timeKeyHigh = Long.reverse(-8392235838966239011L);
      lengthKeyHigh = Long.reverse(5476377146882523136L);
      countIndex = (2097152 >>> 115 | 2097152 << ~115 + 1) & ~0;
      zKey = Long.reverse(-8392235838966239011L);
      zKeyLow = Long.reverse(5476377146882523136L);
      countLength = (0 >>> 136 | 0 << -136) & ~0;
      loopStartIndex = Integer.reverse(0);
      nullIndexB = (0 >>> 208 | 0 << -208) & ~0;
      errorCloseIndex = Integer.reverse(0);
      closeOffset = (0 >>> 13 | 0 << ~13 + 1) & ~0;
      readCloseIndex = Integer.reverse(0);
      extensionIndex = -1610612736 >>> 157 | -1610612736 << -157;
      extensionKeyHigh = Long.reverse(-4068780196690562851L);
      separatorIndex = (402653184 >>> 58 | 402653184 << ~58 + 1) & ~0;
      extensionKeyLow = Long.reverse(-4068780196690562851L);
      separatorChar = Integer.reverse(1543503872);
      newlineChar = 5888 >>> 39 | 5888 << -39;
      errorIndex = Integer.reverse(-536870912);
      keyHigh2 = Long.reverse(-8392235838966239011L);
      keyLow2 = Long.reverse(5476377146882523136L);
      writeErrorIndex = Integer.reverse(268435456);
      keyA = Long.reverse(-4068780196690562851L);
      emptyArgs = (0 >>> 103 | 0 << ~103 + 1) & ~0;
      openFlags = (0 >>> 44 | 0 << -44) & ~0;
      version2 = (0 >>> 49 | 0 << -49) & ~0;
      closeNullIndex = (0 >>> 250 | 0 << -250) & ~0;
      writeFailCloseIndex = (0 >>> 103 | 0 << ~103 + 1) & ~0;
      closeFlag = (0 >>> 37 | 0 << ~37 + 1) & ~0;
      closeStreamIndex = (0 >>> 149 | 0 << -149) & ~0;
      closeIndex = (147456 >>> 142 | 147456 << ~142 + 1) & ~0;
      keyMaskHigh = Long.reverse(-8392235838966239011L);
      keyOr = Long.reverse(5476377146882523136L);
      headerSize = 1073741825 >>> 253 | 1073741825 << -253;
      keyHigh3 = Long.reverse(-8392235838966239011L);
      lengthKeyLow = Long.reverse(5476377146882523136L);
      decryptedSlots = Integer.reverse(-805306368);
      encryptedCount = (180224 >>> 78 | 180224 << -78) & ~0;
      defaultIndex = 0 >>> 183 | 0 << ~183 + 1;
      // Starts all null, marking every slot as not yet decrypted.
      decryptedValues = new String[decryptedSlots];
      encryptedValues = new String[encryptedCount];
      // initStrings writes indexes 0 to 10, so encryptedCount must be at least 11 or class
      // initialization fails.
      FileByteCache.initStrings();
      // falseIndex is a blank static final, so this is its single assignment.
      falseIndex = defaultIndex;
   }

   /**
    * Holds one cached linking outcome per slot of cells: either a linked object (a CallSite, or
    * for slot 1 a MethodHandle) or the LinkageError that linking raised. Entries are immutable and
    * set once.
    */
   private static final class CallSiteLinkage {
      final Object value;
      final LinkageError error;
      /**
       * Twelve slots: 0 and 2 to 11 for the string helpers, 1 for the bootstrap handle.
       */
      static final AtomicReferenceArray<CallSiteLinkage> cells;

      /**
       * Stores a new entry only if the slot is still empty and returns whatever the slot then
       * holds, so a thread that loses the race uses the winner's entry and drops its own.
       */
      static CallSiteLinkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
         return cells.get(index);
      }

      /**
       * Rethrows the stored LinkageError on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * Calls the bootstrap handle with (lookup, name, type) and checks that the result is a
       * CallSite whose target type equals the type at argument index 2. A mismatch throws
       * ClassCastException or WrongMethodTypeException, which, like any non-Error throwable, is
       * wrapped in BootstrapMethodError; Errors pass through as they are.
       */
      static Object site(MethodHandle bootstrapHandle, Object... bootstrapArguments) {
         try {
            Object result = bootstrapHandle.invokeWithArguments(bootstrapArguments);
            if (!(result instanceof CallSite)) {
               throw new ClassCastException();
            }
            if (!((CallSite)result).getTarget().type().equals(bootstrapArguments[2])) {
               throw new WrongMethodTypeException();
            }
            return result;
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
         }
      }

      /**
       * Checks that the handle takes at least two parameters with a Lookup first, invokes it, and
       * converts the result to the class at argument index 2 through an identity handle; non-Error
       * failures become BootstrapMethodError.
       */
      static Object constant(MethodHandle bootstrapHandle, Object... bootstrapArguments) {
         try {
            if (bootstrapHandle.type().parameterCount() < 2 || bootstrapHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            }
            Object value = bootstrapHandle.invokeWithArguments(bootstrapArguments);
            return MethodHandles.identity((Class<?>)bootstrapArguments[2]).invoke(value);
         }
         catch (Error error) {
            throw error;
         }
         catch (Throwable cause) {
            throw new BootstrapMethodError(cause);
         }
      }

      /**
       * A LinkageError cause is returned as is; otherwise IllegalAccessException gives
       * IllegalAccessError, NoSuchMethodException gives NoSuchMethodError, NoSuchFieldException
       * gives NoSuchFieldError, and anything else gives IncompatibleClassChangeError.
       */
      static LinkageError failure(ReflectiveOperationException cause) {
         LinkageError failure;
         if (cause.getCause() instanceof LinkageError) {
            return (LinkageError)cause.getCause();
         }
         failure = new IncompatibleClassChangeError(cause.getMessage());
         if (cause instanceof IllegalAccessException) {
            failure = new IllegalAccessError(cause.getMessage());
         }
         if (cause instanceof NoSuchMethodException) {
            failure = new NoSuchMethodError(cause.getMessage());
         }
         if (cause instanceof NoSuchFieldException) {
            failure = new NoSuchFieldError(cause.getMessage());
         }
         // The new error's cause is the inner cause when there is one, otherwise the reflective
         // exception itself.
         failure.initCause(cause.getCause() == null ? cause : cause.getCause());
         return failure;
      }

      /**
       * Same unchecked rethrow as the outer rethrow: the exception escapes unchanged.
       */
      static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
         throw (T) exception;
      }

      CallSiteLinkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      static {
         // The size must cover the highest slot index used by the outer class, which is 11.
         cells = new AtomicReferenceArray<CallSiteLinkage>(12);
      }
   }
}
