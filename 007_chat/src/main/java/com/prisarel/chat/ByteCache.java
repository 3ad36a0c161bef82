/*
 * Keeps an in-memory map from string keys to byte arrays for one named store and writes it to a
 * binary file. String, byte and boolean accessors are built on top of the raw bytes. The
 * constructor calls load, which reads a version int, an entry count and then key, length and byte
 * records; save writes the same layout, so the two must change together. If the binary file is
 * missing, load moves a legacy file found beside it into the map, saves, and deletes the legacy
 * file. Message texts come from site$ helpers that link a call site lazily per CallSiteLinkage
 * slot and decrypt entries of a string table filled when the class loads.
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
import java.util.function.Consumer;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ByteCache {
   private static int unsupportedMiddleIndex;
   /**
    * Holds arrays by reference: put keeps the caller's array and getBytes returns that same array,
    * so changing either one changes the cached value, in memory only, until the next save.
    */
   private final Map<String, byte[]> entries = new HashMap<>();
   private static int legacySectionIndex;
   /**
    * Declared final, so it can be assigned only once, at the end of the static block and after
    * initStrings has finished.
    */
   private static final int initMarker;
   private static int unsupportedSuffixIndex;
   /**
    * Filled lazily by a: slot i holds the decrypted text of encodedStrings[i] and stays null until
    * first requested or while decryption keeps failing.
    */
   private static String[] decryptedCache;
   private static int formatVersion;
   private static int outputFailIndex;
   /**
    * Read only by the legacy migration in load, where its lowercase form plus a suffix names the
    * old file.
    */
   private final String name;
   private static long unsupportedPrefixKey;
   private static int inputFailIndex;
   private static int entrySize;
   private static int decryptedCount;
   private static int trueMarker;
   private static int keySeparator;
   private static int legacySeparator;
   private static int initState;
   private static int defaultFlag;
   private static int outputCloseIndex;
   private static int unsupportedPrefixIndex;
   private static int legacySuffixIndex;
   private static int nullStringIndex = Integer.reverse(0);
   private static int firstByteIndex;
   private static long stringKeySeed;
   /**
    * The binary file that load reads and save overwrites; it need not exist until the first save.
    */
   private final File file;
   private static long saveErrorSuffixKey;
   private static int writeOptionCount;
   private static long unsupportedSuffixKey;
   private static long nullStringKey;
   private static int readOptionCount;
   private static int dataOutputCloseIndex;
   private static long legacySuffixKey;
   /**
    * Base64 cipher texts stored by initStrings at class load; a decrypts them by the same index it
    * uses for decryptedCache.
    */
   private static String[] encodedStrings;
   private static int falseBit;
   private static int falseByte;
   private static long saveErrorPrefixMask;
   private static int loadErrorSuffixIndex;
   private static int nullBytesIndex;
   private static int dataOutputFailIndex;
   private static long loadErrorPrefixKey;
   private static int saveErrorPrefixIndex;
   private static long loadErrorSuffixKey;
   private static int unsupportedMiddleMask;
   private static int loadErrorPrefixMask;
   private static int nullStringMask = (-1 >>> 211 | -1 << ~211 + 1) & ~0;
   private static int encodedCount;
   private static long saveErrorSuffixMask;
   private static int trueBit;
   private static int saveErrorSuffixIndex;
   private static long nullBytesKey;
   private static long unsupportedMiddleKey;
   private static long legacySectionKey;
   private static int supportedVersion;
   private static long unsupportedSuffixMask;
   private static int valueIndex;
   private static int nullBytesMask;
   private static int dataInputFailIndex;
   private static int trueByte;
   private static long loadErrorSuffixMask;
   private static long saveErrorPrefixKey;
   private static int loadErrorPrefixIndex;
   private static int dataInputCloseIndex;
   private static int inputCloseIndex;
   private static int firstEntry;

   // constants are kept in scrambled form and unscrambled when the class loads
   static {
      nullStringKey = Long.reverse(-647598813115808115L);
      defaultFlag = Integer.reverse(0);
      trueMarker = Integer.reverse(Integer.MIN_VALUE);
      trueBit = Integer.reverse(Integer.MIN_VALUE);
      falseBit = 0 >>> 106 | 0 << ~106 + 1;
      trueByte = 32768 >>> 79 | 32768 << ~79 + 1;
      falseByte = Integer.reverse(0);
      firstByteIndex = (0 >>> 191 | 0 << ~191 + 1) & ~0;
      entrySize = Integer.reverse(Integer.MIN_VALUE);
      valueIndex = 0 >>> 109 | 0 << -109;
      nullBytesIndex = (4096 >>> 172 | 4096 << -172) & ~0;
      nullBytesMask = (-1 >>> 97 | -1 << ~97 + 1) & ~0;
      nullBytesKey = Long.reverse(-647598813115808115L);
      readOptionCount = Integer.reverse(0);
      unsupportedPrefixIndex = Integer.reverse(1073741824);
      unsupportedPrefixKey = Long.reverse(-647598813115808115L);
      unsupportedMiddleIndex = (6291456 >>> 53 | 6291456 << -53) & ~0;
      unsupportedMiddleMask = (-1 >>> 6 | -1 << ~6 + 1) & ~0;
      unsupportedMiddleKey = Long.reverse(-647598813115808115L);
      unsupportedSuffixIndex = 1048576 >>> 210 | 1048576 << ~210 + 1;
      unsupportedSuffixKey = Long.reverse(5549354274145994381L);
      unsupportedSuffixMask = Long.reverse(-5044031582654955520L);
      supportedVersion = 0 >>> 106 | 0 << -106;
      firstEntry = 0 >>> 61 | 0 << -61;
      dataInputCloseIndex = 0 >>> 26 | 0 << ~26 + 1;
      dataInputFailIndex = Integer.reverse(0);
      inputCloseIndex = Integer.reverse(0);
      inputFailIndex = Integer.reverse(0);
      legacySuffixIndex = Integer.reverse(-1610612736);
      legacySuffixKey = Long.reverse(-647598813115808115L);
      legacySectionIndex = 6 >>> 0 | 6 << -0;
      legacySectionKey = Long.reverse(-647598813115808115L);
      legacySeparator = -2147483634 >>> 158 | -2147483634 << ~158 + 1;
      keySeparator = Integer.reverse(1946157056);
      loadErrorPrefixIndex = (28672 >>> 76 | 28672 << -76) & ~0;
      loadErrorPrefixMask = (-1 >>> 118 | -1 << ~118 + 1) & ~0;
      loadErrorPrefixKey = Long.reverse(-647598813115808115L);
      loadErrorSuffixIndex = (8192 >>> 74 | 8192 << -74) & ~0;
      loadErrorSuffixKey = Long.reverse(5549354274145994381L);
      loadErrorSuffixMask = Long.reverse(-5044031582654955520L);
      writeOptionCount = Integer.reverse(0);
      formatVersion = Integer.reverse(0);
      dataOutputCloseIndex = (0 >>> 189 | 0 << ~189 + 1) & ~0;
      dataOutputFailIndex = Integer.reverse(0);
      outputCloseIndex = (0 >>> 115 | 0 << -115) & ~0;
      outputFailIndex = Integer.reverse(0);
      saveErrorPrefixIndex = (9 >>> 64 | 9 << -64) & ~0;
      saveErrorPrefixKey = Long.reverse(5549354274145994381L);
      saveErrorPrefixMask = Long.reverse(-5044031582654955520L);
      saveErrorSuffixIndex = 1073741825 >>> 125 | 1073741825 << -125;
      saveErrorSuffixKey = Long.reverse(5549354274145994381L);
      saveErrorSuffixMask = Long.reverse(-5044031582654955520L);
      decryptedCount = Integer.reverse(-805306368);
      encodedCount = Integer.reverse(-805306368);
      initState = Integer.reverse(0);
      // Both arrays must exist before initStrings runs, because it writes into encodedStrings and
      // later lookups index decryptedCache with the same indices.
      decryptedCache = new String[decryptedCount];
      encodedStrings = new String[encodedCount];
      initStrings();
      initMarker = initState;
   }

   /**
    * Loads at once, so a read failure comes out of the constructor as a RuntimeException and no
    * object is built. A missing file with a legacy file beside it triggers migration and a save
    * here.
    */
   public ByteCache(String name, File file) {
      this.name = name;
      this.file = file;
      this.load();
   }

   /**
    * A key stored with an empty array counts as present here, while getByte and getBoolean treat
    * it as absent and use their fallback.
    */
   public synchronized boolean has(String key) {
      return this.entries.containsKey(key);
   }

   @Nullable
   public synchronized byte[] getBytes(String key) {
      return this.entries.get(key);
   }

   @Nullable
   public synchronized Byte getByte(String key) {
      return this.getByteOr(key, (Byte)null);
   }

   public synchronized boolean getBoolean(String key) {
      // defaultFlag only decides the result for a missing or empty entry; an existing entry is
      // decided by its first byte alone.
      return this.getBooleanOr(key, defaultFlag != 0);
   }

   @Nullable
   public synchronized String getString(String key) {
      return this.getStringOr(key, (String)null);
   }

   @Nullable
   public synchronized String getStringOr(String key, String fallback) {
      byte[] bytes = this.getBytes(key);
      // Decodes the whole array as UTF-8. Bytes written by putByte or edit come back as whatever
      // text they form, and malformed sequences become the replacement character.
      return bytes != null ? new String(bytes, StandardCharsets.UTF_8) : fallback;
   }

   public synchronized Byte getByteOr(String key, @Nullable Byte fallback) {
      byte[] bytes = this.getBytes(key);
      // An empty array falls back just as a missing key does. Otherwise only the byte at
      // firstByteIndex is read, so it must be the index putByte writes (valueIndex).
      return bytes != null && bytes.length > 0 ? Byte.valueOf(bytes[firstByteIndex]) : fallback;
   }

   public synchronized boolean getBooleanOr(String key, boolean fallback) {
      Byte value = this.getByte(key);
      if (value != null) {
         // Only a byte equal to trueMarker takes the first branch; every other byte takes the
         // falseBit branch. A boolean written by putBoolean reads back true only if trueByte
         // equals trueMarker.
         return value == trueMarker ? (trueBit & 1) != 0 : (falseBit & 1) != 0;
      } else {
         return fallback;
      }
   }

   public synchronized ByteCache put(String key, byte[] value) {
      // Rejecting null keeps entries free of null values, so getBytes can use null to mean
      // "absent". A null key is not checked and goes straight to HashMap, which accepts one.
      if (value == null) {
         throw new IllegalArgumentException(site$8(nullBytesIndex & nullBytesMask, nullBytesKey));
      } else {
         // Replaces any earlier value for the key and returns this so calls can be chained.
         this.entries.put(key, value);
         return this;
      }
   }

   public synchronized void putByte(String key, byte value) {
      // entrySize sets the array length and valueIndex the slot written. Both must cover the index
      // getByteOr reads, or the byte would be ignored or the store would throw.
      byte[] bytes = new byte[entrySize];
      bytes[valueIndex] = value;
      this.put(key, bytes);
   }

   public synchronized void putString(String key, String value) {
      if (value == null) {
         throw new IllegalArgumentException(site$7(nullStringIndex & nullStringMask, nullStringKey));
      } else {
         // Encodes with the same charset getStringOr decodes with, so well-formed text round-trips
         // unchanged.
         this.put(key, value.getBytes(StandardCharsets.UTF_8));
      }
   }

   public synchronized void putBoolean(String key, boolean value) {
      // Writes trueByte or falseByte, but getBooleanOr compares against trueMarker, not trueByte.
      this.putByte(key, (byte)(value ? trueByte : falseByte));
   }

   public synchronized ByteCache edit(String key, Consumer<DataOutputWriter> writer) {
      // Whatever the writer produces is stored as one opaque array through put, so it gets the
      // same null check.
      return this.put(key, ResourceStreams.toBytes(writer));
   }

   public synchronized ByteCache remove(String key) {
      // Removing an absent key does nothing; as with put, the file changes only on save.
      this.entries.remove(key);
      return this;
   }

   public synchronized void save() {
      try {
         // Creates the file if needed, so the output stream opens on an existing path even on the
         // first save.
         FileUtils.createFileIfAbsent(this.file);
         BufferedOutputStream output = FileUtils.openOutput(this.file, new OpenOption[writeOptionCount]);

         try {
            DataOutputStream data = new DataOutputStream(output);

            try {
               // Layout is a version int, an entry count int, then per entry a modified-UTF-8 key,
               // a length int and the raw bytes; load reads exactly this order.
               data.writeInt(formatVersion);
               data.writeInt(this.entries.size());

               // HashMap iteration order is unspecified, so two saves of the same data may order
               // records differently; load does not depend on the order.
               for (Map.Entry<String, byte[]> entry : this.entries.entrySet()) {
                  // writeUTF throws UTFDataFormatException for a key whose encoded form exceeds
                  // 65535 bytes. As an IOException it becomes the RuntimeException below, after
                  // part of the file has been written.
                  data.writeUTF(entry.getKey());
                  byte[] value = entry.getValue();
                  data.writeInt(value.length);
                  data.write(value);
               }

               data.flush();
            } catch (Throwable thrown) {
               // On the failure path the data stream is closed before the original throwable is
               // rethrown; an exception thrown by close itself would propagate in its place.
               if (Collections.singletonList(data).get(dataOutputFailIndex) != null) {
                  data.close();
               }

               throw thrown;
            }

            // Closing the DataOutputStream also closes the buffered stream it wraps.
            if (Collections.singletonList(data).get(dataOutputCloseIndex) != null) {
               data.close();
            }
         } catch (Throwable thrown) {
            if (Collections.singletonList(output).get(outputFailIndex) != null) {
               output.close();
            }

            throw thrown;
         }

         if (Collections.singletonList(output).get(outputCloseIndex) != null) {
            output.close();
         }
      } catch (IOException e) {
         // Wraps the IOException unchecked with the file path in the message, so callers of save
         // see a RuntimeException rather than a checked exception.
         throw new RuntimeException(site$9(saveErrorPrefixIndex, saveErrorPrefixKey ^ saveErrorPrefixMask) + this.file + site$10(saveErrorSuffixIndex, saveErrorSuffixKey ^ saveErrorSuffixMask), e);
      }
   }

   public synchronized void load() {
      try {
         // Clearing first means a load that fails partway leaves only the records read so far. A
         // missing file with no legacy file leaves the cache empty.
         this.entries.clear();
         if (this.file.exists()) {
            BufferedInputStream input = FileUtils.openInput(this.file, new OpenOption[readOptionCount]);

            try {
               DataInputStream data = new DataInputStream(input);

               try {
                  // An empty or cut-off file makes readInt throw EOFException, which reaches the
                  // log-and-rethrow handler at the end.
                  int version = data.readInt();
                  // Any version above zero is refused with UnsupportedOperationException. It is
                  // not an IOException, so it skips the log call and leaves the cache empty.
                  if (version > 0) {
                     throw new UnsupportedOperationException(site$0(unsupportedPrefixIndex, unsupportedPrefixKey) + this.file + site$1(unsupportedMiddleIndex & unsupportedMiddleMask, unsupportedMiddleKey) + version + site$2(unsupportedSuffixIndex, unsupportedSuffixKey ^ unsupportedSuffixMask) + supportedVersion);
                  }

                  // A negative count makes the loop run zero times. A negative length in a record
                  // throws NegativeArraySizeException, which also bypasses the IOException
                  // handler.
                  int count = data.readInt();
                  for (int index = firstEntry; index < count; index++) {
                     String key = data.readUTF();
                     byte[] value = new byte[data.readInt()];
                     // readFully throws EOFException if the file ends before the array is full, so
                     // a short record is never put into the map.
                     data.readFully(value);
                     // If a key appears twice in the file, the later record replaces the earlier
                     // one.
                     this.entries.put(key, value);
                  }
               } catch (Throwable thrown) {
                  if (Collections.singletonList(data).get(dataInputFailIndex) != null) {
                     data.close();
                  }

                  throw thrown;
               }

               if (Collections.singletonList(data).get(dataInputCloseIndex) != null) {
                  data.close();
               }
            } catch (Throwable thrown) {
               if (Collections.singletonList(input).get(inputFailIndex) != null) {
                  input.close();
               }

               throw thrown;
            }

            if (Collections.singletonList(input).get(inputCloseIndex) != null) {
               input.close();
            }
         } else {
            // migrate the legacy file into the binary format, then delete it
            File legacyFile = new File(this.file.getParentFile(), this.name.toLowerCase(Locale.ENGLISH) + site$3(legacySuffixIndex, legacySuffixKey));
            // The legacy file sits in the same directory as the binary file. Migration runs only
            // if it exists; otherwise the cache stays empty and nothing is written.
            if (legacyFile.exists()) {
               ChatDatabase database = new ChatDatabase(legacyFile);

               // Only the keys of one section of the legacy database are read, and null or empty
               // keys are skipped.
               for (String legacyKey : database.getKeys(site$4(legacySectionIndex, legacySectionKey))) {
                  if (legacyKey != null && !legacyKey.isEmpty()) {
                     String value = database.getString(legacyKey);
                     // A key with no string value is skipped rather than stored as an empty entry.
                     if (value == null) {
                        continue;
                     }

                     // Empty values bypass LegacyCipher and are stored as zero-length arrays. A
                     // non-empty value that decodes to null is dropped by the check below.
                     if (!value.isEmpty()) {
                        value = LegacyCipher.decode(value);
                     }

                     if (value != null) {
                        // Every legacySeparator character in the key becomes keySeparator, so
                        // migrated keys take the form the binary store uses.
                        this.entries.put(legacyKey.replace((char)legacySeparator, (char)keySeparator), value.getBytes(StandardCharsets.UTF_8));
                     }
                  }
               }

               // Saving before the delete means the data reaches the new file first. If save
               // throws, the legacy file is kept and the next load repeats the migration.
               this.save();
               // If the delete fails, the JVM is asked to remove the file at exit. Until then the
               // new binary file exists, so later loads no longer read the legacy one.
               if (!legacyFile.delete()) {
                  legacyFile.deleteOnExit();
               }
            }
         }
      } catch (IOException e) {
         // Logs the path and cause, then rethrows unchecked, which also makes the constructor
         // fail.
         ChatLogger.error(site$5(loadErrorPrefixIndex & loadErrorPrefixMask, loadErrorPrefixKey) + this.file + site$6(loadErrorSuffixIndex, loadErrorSuffixKey ^ loadErrorSuffixMask), e);
         throw new RuntimeException(e);
      }
   }

   /**
    * Called once from the static block before initMarker is set; it stores Base64 texts into
    * encodedStrings by index for a to decrypt later. A failure escapes through rethrow$, and the
    * JVM wraps any non-Error thrown by a static initializer in ExceptionInInitializerError, which
    * leaves the class unusable.
    */
   private static void initStrings() {
      try {
         stringKeySeed = -5665208639868976974L;
         long seed = stringKeySeed ^ 0xAA18E4E4C1D95702L;
         Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         for (int i = 1; i < 8; i++) {
            // Each pass shifts byte i to the top and then down to the low eight bits, so keyBytes
            // holds the seed's bytes from most to least significant. For example, seed
            // 0x0102030405060708 gives 01 02 03 04 05 06 07 08.
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         int stages = 1;

         // Fills encodedStrings slot by slot; a reads them back through the same indices.
         for (int stage = 0; stage < stages; stage++) {
            switch (stage) {
               case 0:
                  encodedStrings[0] = GlyphTable.unmask("", (byte) 24, 66);
                  encodedStrings[1] = TextVault.decrypt("", (byte) 24, 68);
                  encodedStrings[2] = LiteralPool.decode("", (byte) 24, 65);
                  encodedStrings[3] = GlyphTable.restore("", (byte) 24, 70);
                  encodedStrings[4] = TextVault.reveal("", (byte) 24, 69);
                  encodedStrings[5] = SymbolBank.unscramble("", (byte) 24, 67);
                  encodedStrings[6] = TokenStore.unmask("", (byte) 24, 66);
                  encodedStrings[7] = TextVault.unscramble("", (byte) 24, 67);
                  encodedStrings[8] = PhraseBook.reveal("", (byte) 24, 69);
                  encodedStrings[9] = WordCodec.decrypt("", (byte) 24, 68);
                  encodedStrings[10] = PhraseBook.decode("", (byte) 24, 65);
                  break;
               case 1:
                  encodedStrings[0] = CharMixer.unscramble("", (byte) 24, 67);
                  encodedStrings[1] = WordCodec.reveal("", (byte) 24, 69);
                  encodedStrings[2] = TextMask.restore("", (byte) 24, 70);
                  encodedStrings[3] = ScriptBox.unscramble("", (byte) 24, 67);
                  encodedStrings[4] = RuneCodec.unscramble("", (byte) 24, 67);
                  encodedStrings[5] = ByteScrambler.restore("", (byte) 24, 70);
                  encodedStrings[6] = CipherShard.unscramble("", (byte) 24, 67);
                  encodedStrings[7] = TextMask.restore("", (byte) 24, 70);
                  encodedStrings[8] = SaltTable.unscramble("", (byte) 24, 67);
                  encodedStrings[9] = SaltTable.decrypt("", (byte) 24, 68);
                  encodedStrings[10] = LiteralPool.unmask("", (byte) 24, 66);
                  break;
               case 2:
                  encodedStrings[0] = ByteScrambler.decode("", (byte) 24, 65);
                  break;
               case 4:
                  encodedStrings[0] = ByteScrambler.unmask("", (byte) 24, 66);
                  break;
               default:
                  break;
            }
         }
      } catch (Throwable thrown) {
         throw rethrow$(thrown);
      }
   }

   // looked up by name from the bootstrap method
   private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // The key is mixed with two constants to form the seed. Index must be in range for both
      // arrays, since it picks the cipher text and the cache slot.
      long seed = key ^ 0x5DL ^ 0xAA18E4E4C1D95702L;
      // Decrypts only on a cache miss, so each index costs one cipher run after its first success.
      if (decryptedCache[index] == null) {
         Cipher cipher;
         SecretKeyFactory keyFactory;
         try {
            cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
         } catch (Exception e) {
            // Failing to get the cipher or key factory becomes a RuntimeException whose message
            // comes from TextVault.
            throw new RuntimeException(TextVault.decrypt("", (byte) 112, 68));
         }

         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(seed >>> 56));

         // Same byte split as in initStrings: byte i of the seed, most significant first.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(seed << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // Base64-decodes, decrypts and reads the result as UTF-8. A BadPaddingException
         // propagates and leaves the slot null, so a later call tries again.
         decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedCache[index];
   }

   /**
    * The cast to an inferred type parameter lets checked throwables escape without being declared.
    * The RuntimeException return type lets callers write throw rethrow$(t), though the method
    * never returns.
    */
   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Looks up a static method of this class whose name is a one-byte string and whose descriptor
    * comes from ScriptBox.decode, adapts it with asType to the requested type, and wraps it in a
    * MutableCallSite. A failed lookup becomes a RuntimeException naming the site and its type.
    */
   private static Object bootstrap(MethodHandles.Lookup lookup, String siteName, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ByteCache.class,
               new String(new byte[]{97}, StandardCharsets.UTF_8),
               MethodType.fromMethodDescriptorString(ScriptBox.decode("", (byte) 35, 65), ByteCache.class.getClassLoader()))
               .asType(type));
      } catch (Exception e) {
         throw new RuntimeException(
            SymbolBank.reveal("", (byte) 35, 69)
               + siteName
               + LabelStore.reveal("", (byte) 35, 69)
               + type.toString(),
            e
         );
      }
   }

/**
 * Bootstrap signature (Lookup, String, MethodType) returning Object, used by handle$0 to find the
 * bootstrap method.
 */
private static MethodType type$0() {
  Class<?>[] p = {
    java.lang.invoke.MethodHandles.Lookup.class,
    java.lang.String.class,
    java.lang.invoke.MethodType.class
  };
  return java.lang.invoke.MethodType.methodType(java.lang.Object.class, p);
}


/**
 * Caches the bootstrap handle in slot 1. A reflective failure is mapped to a LinkageError by
 * failure and cached too, so every later call throws that same error.
 */
private static MethodHandle handle$0() {
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(1);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(1, java.lang.invoke.MethodHandles.lookup().findStatic(ByteCache.class, "", type$0()));
    } catch (java.lang.ReflectiveOperationException ex) {
      r = ByteCache.CallSiteLinkage.resolve(1, ByteCache.CallSiteLinkage.failure(ex));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(1, err);
    }
  }
  return (java.lang.invoke.MethodHandle) r.get();
}


/**
 * The (int, long) to String type every site$ call site must have; CallSiteLinkage.site checks the
 * target against it.
 */
private static MethodType type$1() {
  Class<?>[] p = {
    int.class,
    long.class
  };
  return MethodType.methodType(String.class, p);
}


  /**
   * Uses slot 0. The first call runs the bootstrap through handle$0 and caches the CallSite; later
   * calls reuse it. invokeExact needs the exact (int, long) to String shape, which the parameters
   * and the String cast give. Throwables from the target pass through trap unchanged.
   */
  private static String site$0(int index, long key) {
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(0);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(0, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(0, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$1(int index, long key) {
  // Same pattern as site$0 but in slot 2; each site$ method owns its own slot, so no two share a
  // cached call site.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(2);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(2, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(2, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$2(int index, long key) {
  // Slot 3; a LinkageError while linking is cached and thrown on every later call.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(3);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(3, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(3, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$3(int index, long key) {
  // Slot 4, used for the legacy file name suffix in load.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(4);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(4, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(4, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$4(int index, long key) {
  // Slot 5, used for the legacy section name in load.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(5);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(5, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(5, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$5(int index, long key) {
  // Slot 6, for the start of the load error message.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(6);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(6, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(6, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$6(int index, long key) {
  // Slot 7, for the end of the load error message.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(7);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(7, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(7, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$7(int index, long key) {
  // Slot 8, for the putString null message.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(8);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(8, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(8, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$8(int index, long key) {
  // Slot 9, for the put null message.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(9);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(9, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(9, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$9(int index, long key) {
  // Slot 10, for the start of the save error message.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(10);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(10, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(10, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  private static String site$10(int index, long key) {
  // Slot 11, the highest index the twelve-cell array holds.
  ByteCache.CallSiteLinkage r = ByteCache.CallSiteLinkage.of(11);
  if (r == null) {
    try {
      r = ByteCache.CallSiteLinkage.resolve(11, ByteCache.CallSiteLinkage.site(ByteCache.handle$0(), MethodHandles.lookup(), "", type$1()));
    } catch (java.lang.LinkageError err) {
      r = ByteCache.CallSiteLinkage.resolve(11, err);
    }
  }
  try {
    return (String) ((CallSite) r.get()).getTarget().invokeExact(index, key);
  } catch (Throwable thrown) {
    throw ByteCache.CallSiteLinkage.<RuntimeException>trap(thrown);
  }
}


  /**
   * A write-once cell holding either a linked value or the LinkageError hit while linking it. Slot
   * 1 holds the bootstrap handle; the other slots hold the site$ call sites.
   */
  private static final class CallSiteLinkage {
    final Object value;
    final java.lang.LinkageError error;
    /**
     * 0xc is twelve cells, matching slots 0 through 11.
     */
    static final java.util.concurrent.atomic.AtomicReferenceArray<ByteCache.CallSiteLinkage> CELLS = new java.util.concurrent.atomic.AtomicReferenceArray<ByteCache.CallSiteLinkage>(0xc);
    CallSiteLinkage(Object value, java.lang.LinkageError error) {
      this.value = value;
      this.error = error;
    }
    static CallSiteLinkage of(int idx) {
      return CELLS.get(idx);
    }
    static CallSiteLinkage resolve(int idx, Object value) {
      // compareAndSet from null keeps only the first result for a slot. A thread that loses the
      // race drops its own result and returns the winner's, so all callers share one call site.
      CELLS.compareAndSet(idx, null, new ByteCache.CallSiteLinkage(value, null));
      return CELLS.get(idx);
    }
    static CallSiteLinkage resolve(int idx, java.lang.LinkageError error) {
      CELLS.compareAndSet(idx, null, new ByteCache.CallSiteLinkage(null, error));
      return CELLS.get(idx);
    }
    Object get() {
      // A cached error is thrown again on every get, so a slot that failed once keeps failing.
      if (error != null) throw error;
      return value;
    }
    static Object site(java.lang.invoke.MethodHandle boot, Object... args) {
      try {
        Object r = boot.invokeWithArguments(args);
        // Rejects any bootstrap result that is not a CallSite, and also one whose target type
        // differs from args[2], the requested MethodType.
        if (!(r instanceof java.lang.invoke.CallSite)) throw new ClassCastException();
        if (!((java.lang.invoke.CallSite) r).getTarget().type().equals(args[2])) throw new java.lang.invoke.WrongMethodTypeException();
        return r;
      } catch (java.lang.Error err) { throw err;
      } catch (java.lang.Throwable t) { throw new java.lang.BootstrapMethodError(t);
      }
    }
    static Object constant(java.lang.invoke.MethodHandle boot, Object... args) {
      try {
        // Needs a handle taking at least two parameters with Lookup first. args[2] is treated as a
        // Class, and the bootstrap result passes through identity for that type. Errors pass
        // through; other throwables become BootstrapMethodError.
        if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) throw new BootstrapMethodError();
        Class<?> t = (Class<?>) args[2];
        return java.lang.invoke.MethodHandles.identity(t).invoke(boot.invokeWithArguments(args));
      } catch (java.lang.Error err) { throw err;
      } catch (java.lang.Throwable e) { throw new java.lang.BootstrapMethodError(e);
      }
    }
    static java.lang.LinkageError failure(java.lang.ReflectiveOperationException ex) {
      // A LinkageError cause is returned as is; anything else is turned into a new linkage error
      // below.
      if (ex.getCause() instanceof java.lang.LinkageError) {
        return (java.lang.LinkageError) ex.getCause();
      }
      java.lang.LinkageError mapped = new java.lang.IncompatibleClassChangeError(ex.getMessage());
      if (ex instanceof IllegalAccessException) {
        mapped = new IllegalAccessError(ex.getMessage());
      }
      // The checks run in order and a later match overwrites the earlier default, so each
      // exception type maps to its own error, with IncompatibleClassChangeError for any other.
      if (ex instanceof NoSuchMethodException) {
        mapped = new NoSuchMethodError(ex.getMessage());
      }
      if (ex instanceof NoSuchFieldException) {
        mapped = new java.lang.NoSuchFieldError(ex.getMessage());
      }
      // Keeps the deepest available cause, so the original reflective problem stays visible in the
      // stack trace.
      mapped.initCause(ex.getCause() == null ? ex : ex.getCause());
      return mapped;
    }
    static <R extends Throwable> RuntimeException trap(Throwable t) throws R {
      // Same unchecked rethrow as rethrow$, used by the site$ methods to pass target failures
      // through unchanged.
      throw (R) t;
    }
  }
}
