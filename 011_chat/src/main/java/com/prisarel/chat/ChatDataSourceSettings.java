/*
 * Supplies HikariCP pool settings for a JDBC database: driver class name, a JDBC URL built from
 * host, port and database name, credentials, and a set of extra connection properties. Every
 * literal text it needs comes from an encrypted string table that is filled once in the static
 * initializer and decrypted entry by entry on first use. Each text is reached through a
 * decodeSiteN method, which links a call site once, keeps it in the shared Linkage.cells array,
 * and then calls it with an index and a seed. The static initializer must finish computing
 * indices, seeds and array sizes before any of these methods run.
 */
package com.prisarel.chat;

import com.zaxxer.hikari.HikariConfig;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Connector subclass whose overrides configurePool, buildJdbcUrl, getDriverClassName and
 * putTimeoutIfEnabled feed values into the pool setup done by AbstractDatabaseConnector; instances
 * come only from the static factories because the constructor is private.
 */
public class ChatDataSourceSettings extends AbstractDatabaseConnector {
   /**
    * The index and seed fields come in groups, one group per looked-up string. Where a field has A
    * and B forms, callers join the indices with & and the seeds with ^ before passing them to a
    * decodeSite method, so the effective value is only the combination, never one field alone.
    */
   private static int property2KeyIndex;
   private static long urlHostSuffixSeedB;
   private static int property8KeyIndex;
   private static long property9ValueSeed;
   private static long property7KeySeed;
   private static int property10KeyIndexB;
   private static int property4ValueIndex;
   private static long property5KeySeedA;
   private static long property7ValueSeedB;
   private static int property12ValueIndexA;
   private static int property5KeyIndex;
   private static long property8ValueSeedA;
   private static int property11ValueIndex;
   private static long property5ValueSeedA;
   private static long property1KeySeedB;
   /**
    * Assigned inside fillEncryptedStrings, not in the field list, and XORed there with the same
    * 64-bit constant that decryptString uses.
    */
   private static long stringKeySeed;
   private static int property11KeyIndexB;
   private static int property2ValueIndexA;
   private static long property8KeySeedA;
   private static int property7KeyIndexB;
   private static int property3KeyIndex;
   private static long property6KeySeedA;
   private static long property9KeySeed;
   private static long property6ValueSeed;
   /**
    * Size of the decrypted-string cache; every index handed to decryptString must be below it and
    * below encryptedCount.
    */
   private static int decryptedCount;
   private static long property6KeySeedB;
   private static int property2ValueIndexB;
   private static int property6ValueIndex;
   private static int urlPrefixIndexB;
   private static long property11KeySeed;
   private static long property3ValueSeedB;
   /**
    * Size of the encrypted table; it must be at least 28, because fillEncryptedStrings writes
    * slots 0 through 27 and any shorter array would throw ArrayIndexOutOfBoundsException during
    * class initialization.
    */
   private static int encryptedCount;
   private static long property1KeySeedA;
   private static long property1ValueSeed;
   private static int property8ValueIndex;
   private static long property3ValueSeedA;
   private static long driverSeed;
   private static int property1ValueIndex;
   private static int urlPortSuffixIndex;
   private static int property4KeyIndexA;
   /**
    * Shifting zero in either direction gives zero, so this field is 0 whatever shift counts are
    * used.
    */
   private static int driverIndex = 0 >>> 255 | 0 << -255;
   /**
    * Base64 ciphertexts indexed like decryptedStrings; filled by fillEncryptedStrings and read
    * only by decryptString.
    */
   private static String[] encryptedStrings;
   private static int property10ValueIndex;
   private static long property12ValueSeed;
   private static int property12KeyIndex;
   private static int property12ValueIndexB;
   private static int property10KeyIndexA;
   private static long property4KeySeed;
   private static long urlPortSuffixSeedB;
   private static long urlHostSuffixSeedA;
   private static long property8KeySeedB;
   private static int urlHostSuffixIndex;
   private static int property7ValueIndex;
   private static int property7KeyIndexA;
   private static long property5ValueSeedB;
   private static long urlPortSuffixSeedA;
   private static long property12KeySeed;
   private static long property3KeySeedB;
   private static long property7ValueSeedA;
   private static long property2ValueSeed;
   private static long property8ValueSeedB;
   private static int property4KeyIndexB;
   /**
    * Cache of plaintexts; a null slot means the entry has not been decrypted yet.
    */
   private static String[] decryptedStrings;
   private static long urlPrefixSeed;
   private static int property6KeyIndex;
   private static long property4ValueSeed;
   private static int property9ValueIndexA;
   private static int property1KeyIndex;
   private static long property5KeySeedB;
   private static long property10ValueSeedB;
   private static long property2KeySeedA;
   private static int property9KeyIndex;
   private static long property3KeySeedA;
   private static int property3ValueIndex;
   private static long property11ValueSeed;
   private static int property5ValueIndex;
   private static int property9ValueIndexB;
   private static long property10KeySeed;
   private static int urlPrefixIndexA;
   private static long property10ValueSeedA;
   private static long property2KeySeedB;
   private static int property11KeyIndexA;

   @Override
   protected void configurePool(HikariConfig config, ConnectionOptions PropertyFactory) {
      config.setDriverClassName(this.getDriverClassName());
      config.setJdbcUrl(this.buildJdbcUrl(PropertyFactory));
      config.setUsername(PropertyFactory.getUsername());
      config.setPassword(PropertyFactory.getPassword());
   }

   public static ChatDataSourceSettings create(PluginFacade<?> CacheRoot, ConnectionOptions PropertyFactory) {
      // Delegates to the three-argument factory with no HikariConfig consumer, so the resulting
      // instance uses BootstrapHandles.HANDLE_A.
      return create(CacheRoot, PropertyFactory, (Consumer<HikariConfig>)null);
   }

   // Lazily decrypts and caches one entry of the string table.
   private static String decryptString(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
      // Folds the caller's seed with 0x66 and a fixed 64-bit constant; different seeds give
      // different keys, so each entry decrypts only with its own seed.
      long key = seed ^ 0x66L ^ 0xb47b7cd857540b12L;
      // Decryption runs only on the first request for an index; later calls skip straight to the
      // cached plaintext.
      if (decryptedStrings[index] == null) {
         Cipher cipher = null;
         SecretKeyFactory keyFactory = null;

         try {
            cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         } catch (Exception e) {
            // A failed cipher or key-factory lookup is rethrown unchecked, with a message taken
            // from FriendStrings.E.
            throw new RuntimeException(FriendStrings.E("", (byte)95, 69));
         }

         byte[] keyBytes = new byte[8];
         // The key is split into bytes big-endian. For a key of 0x0102030405060708, byte 0 is 0x01
         // from the top shift, and for i = 1 the left shift by 8 drops 0x01 so the right shift by
         // 56 leaves 0x02, and so on up to 0x08.
         keyBytes[0] = (byte)((int)(key >>> 56));

         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec takes the eight bytes built above, and the IV
         // is eight zero bytes.
         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // The table entry is Base64-decoded, decrypted, read as UTF-8 and stored so the next call
         // for this index returns at once.
         decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
      }

      return decryptedStrings[index];
   }

   @Override
   protected void putTimeoutIfEnabled(Properties properties, boolean enabled) {
      super.putTimeoutIfEnabled(properties, enabled);
      // When disabled, only what the superclass adds is placed; none of the twelve pairs below is
      // written.
      if (enabled) {
         // Each line adds one key/value pair. The key and value each come from their own
         // decodeSite method, with an index and a seed taken from the fields set in the static
         // initializer.
         properties.putIfAbsent(decodeSite0(property1KeyIndex, property1KeySeedA ^ property1KeySeedB), decodeSite1(property1ValueIndex, property1ValueSeed));
         // Integer.reverse(-1) is -1, so ANDing an index with a B field built that way leaves the
         // A index unchanged.
         properties.putIfAbsent(decodeSite2(property2KeyIndex, property2KeySeedA ^ property2KeySeedB), decodeSite3(property2ValueIndexA & property2ValueIndexB, property2ValueSeed));
         properties.putIfAbsent(decodeSite4(property3KeyIndex, property3KeySeedA ^ property3KeySeedB), decodeSite5(property3ValueIndex, property3ValueSeedA ^ property3ValueSeedB));
         properties.putIfAbsent(decodeSite6(property4KeyIndexA & property4KeyIndexB, property4KeySeed), decodeSite7(property4ValueIndex, property4ValueSeed));
         properties.putIfAbsent(decodeSite8(property5KeyIndex, property5KeySeedA ^ property5KeySeedB), decodeSite9(property5ValueIndex, property5ValueSeedA ^ property5ValueSeedB));
         properties.putIfAbsent(decodeSite10(property6KeyIndex, property6KeySeedA ^ property6KeySeedB), decodeSite11(property6ValueIndex, property6ValueSeed));
         properties.putIfAbsent(decodeSite12(property7KeyIndexA & property7KeyIndexB, property7KeySeed), decodeSite13(property7ValueIndex, property7ValueSeedA ^ property7ValueSeedB));
         properties.putIfAbsent(decodeSite14(property8KeyIndex, property8KeySeedA ^ property8KeySeedB), decodeSite15(property8ValueIndex, property8ValueSeedA ^ property8ValueSeedB));
         properties.putIfAbsent(decodeSite16(property9KeyIndex, property9KeySeed), decodeSite17(property9ValueIndexA & property9ValueIndexB, property9ValueSeed));
         properties.putIfAbsent(decodeSite18(property10KeyIndexA & property10KeyIndexB, property10KeySeed), decodeSite19(property10ValueIndex, property10ValueSeedA ^ property10ValueSeedB));
         properties.putIfAbsent(decodeSite20(property11KeyIndexA & property11KeyIndexB, property11KeySeed), decodeSite21(property11ValueIndex, property11ValueSeed));
         properties.putIfAbsent(decodeSite22(property12KeyIndex, property12KeySeed), decodeSite23(property12ValueIndexA & property12ValueIndexB, property12ValueSeed));
      }
   }

   public static ChatDataSourceSettings createNoConsumer(PluginFacade<?> CacheRoot, ConnectionOptions PropertyFactory) {
      // Like create without a consumer, but it selects BootstrapHandles.HANDLE_B instead of
      // HANDLE_A, so the two factories differ in the mode passed to the superclass.
      return new ChatDataSourceSettings(CacheRoot, PropertyFactory, (Consumer<HikariConfig>)null, BootstrapHandles.HANDLE_B);
   }

   static {
      // Each Long.reverse or Integer.reverse call reverses the bit order of its literal, so a
      // field's value is the mirrored bit pattern, not the literal as written.
      driverSeed = Long.reverse(-6677556284754799894L);
      urlPrefixIndexA = Integer.reverse(Integer.MIN_VALUE);
      urlPrefixIndexB = Integer.reverse(-1);
      urlPrefixSeed = Long.reverse(-6677556284754799894L);
      // In Java the pattern x >>> n | x << -n is a right rotation of x by n mod 32, because int
      // shift counts use only their low five bits; ~n + 1 equals -n, so both spellings rotate by
      // the same amount.
      urlHostSuffixIndex = 262144 >>> 177 | 262144 << ~177 + 1;
      urlHostSuffixSeedA = Long.reverse(-4227598087465250070L);
      urlHostSuffixSeedB = Long.reverse(7349874591868649472L);
      urlPortSuffixIndex = Integer.reverse(-1073741824);
      urlPortSuffixSeedA = Long.reverse(-4227598087465250070L);
      urlPortSuffixSeedB = Long.reverse(7349874591868649472L);
      // ANDing with ~0, which is -1, keeps every bit, so the added mask changes nothing.
      property1KeyIndex = (268435456 >>> 90 | 268435456 << -90) & ~0;
      property1KeySeedA = Long.reverse(-4227598087465250070L);
      property1KeySeedB = Long.reverse(7349874591868649472L);
      property1ValueIndex = 81920 >>> 142 | 81920 << -142;
      property1ValueSeed = Long.reverse(-6677556284754799894L);
      property2KeyIndex = 6291456 >>> 244 | 6291456 << -244;
      property2KeySeedA = Long.reverse(-4227598087465250070L);
      property2KeySeedB = Long.reverse(7349874591868649472L);
      property2ValueIndexA = Integer.reverse(-536870912);
      property2ValueIndexB = Integer.reverse(-1);
      property2ValueSeed = Long.reverse(-6677556284754799894L);
      property3KeyIndex = (32768 >>> 172 | 32768 << ~172 + 1) & ~0;
      property3KeySeedA = Long.reverse(-4227598087465250070L);
      property3KeySeedB = Long.reverse(7349874591868649472L);
      property3ValueIndex = Integer.reverse(-1879048192);
      property3ValueSeedA = Long.reverse(-4227598087465250070L);
      property3ValueSeedB = Long.reverse(7349874591868649472L);
      property4KeyIndexA = Integer.reverse(1342177280);
      property4KeyIndexB = -1 >>> 130 | -1 << ~130 + 1;
      property4KeySeed = Long.reverse(-6677556284754799894L);
      property4ValueIndex = Integer.reverse(-805306368);
      property4ValueSeed = Long.reverse(-6677556284754799894L);
      property5KeyIndex = Integer.reverse(805306368);
      property5KeySeedA = Long.reverse(-4227598087465250070L);
      property5KeySeedB = Long.reverse(7349874591868649472L);
      property5ValueIndex = Integer.reverse(-1342177280);
      property5ValueSeedA = Long.reverse(-4227598087465250070L);
      property5ValueSeedB = Long.reverse(7349874591868649472L);
      property6KeyIndex = (112 >>> 195 | 112 << ~195 + 1) & ~0;
      property6KeySeedA = Long.reverse(-4227598087465250070L);
      property6KeySeedB = Long.reverse(7349874591868649472L);
      property6ValueIndex = Integer.reverse(-268435456);
      property6ValueSeed = Long.reverse(-6677556284754799894L);
      property7KeyIndexA = Integer.reverse(134217728);
      property7KeyIndexB = (-1 >>> 14 | -1 << -14) & ~0;
      property7KeySeed = Long.reverse(-6677556284754799894L);
      property7ValueIndex = (1073741828 >>> 222 | 1073741828 << -222) & ~0;
      property7ValueSeedA = Long.reverse(-4227598087465250070L);
      property7ValueSeedB = Long.reverse(7349874591868649472L);
      property8KeyIndex = 1179648 >>> 176 | 1179648 << ~176 + 1;
      property8KeySeedA = Long.reverse(-4227598087465250070L);
      property8KeySeedB = Long.reverse(7349874591868649472L);
      property8ValueIndex = Integer.reverse(-939524096);
      property8ValueSeedA = Long.reverse(-4227598087465250070L);
      property8ValueSeedB = Long.reverse(7349874591868649472L);
      property9KeyIndex = (1280 >>> 38 | 1280 << -38) & ~0;
      property9KeySeed = Long.reverse(-6677556284754799894L);
      property9ValueIndexA = Integer.reverse(-1476395008);
      property9ValueIndexB = Integer.reverse(-1);
      property9ValueSeed = Long.reverse(-6677556284754799894L);
      property10KeyIndexA = Integer.reverse(1744830464);
      property10KeyIndexB = -1 >>> 37 | -1 << -37;
      property10KeySeed = Long.reverse(-6677556284754799894L);
      property10ValueIndex = Integer.reverse(-402653184);
      property10ValueSeedA = Long.reverse(-4227598087465250070L);
      property10ValueSeedB = Long.reverse(7349874591868649472L);
      property11KeyIndexA = Integer.reverse(402653184);
      property11KeyIndexB = -1 >>> 246 | -1 << ~246 + 1;
      property11KeySeed = Long.reverse(-6677556284754799894L);
      property11ValueIndex = Integer.reverse(-1744830464);
      property11ValueSeed = Long.reverse(-6677556284754799894L);
      property12KeyIndex = 3407872 >>> 17 | 3407872 << -17;
      property12KeySeed = Long.reverse(-6677556284754799894L);
      property12ValueIndexA = (-1342177279 >>> 124 | -1342177279 << -124) & ~0;
      property12ValueIndexB = Integer.reverse(-1);
      property12ValueSeed = Long.reverse(-6677556284754799894L);
      // The array sizes are set only after every index and seed above, and the table is filled
      // last, because fillEncryptedStrings writes into encryptedStrings and needs the array to
      // exist.
      decryptedCount = Integer.reverse(939524096);
      encryptedCount = 458752 >>> 14 | 458752 << ~14 + 1;
      decryptedStrings = new String[decryptedCount];
      encryptedStrings = new String[encryptedCount];
      fillEncryptedStrings();
   }

   /**
    * Builds a DES decrypt cipher the same way decryptString does, then stores the Base64
    * ciphertexts into encryptedStrings through the switch below. Any failure, checked or not, is
    * rethrown unchanged through sneakyThrow, so class initialization fails with the original
    * exception.
    */
   private static void fillEncryptedStrings() {
      try {
         stringKeySeed = 6290053083555768995L;
         // Uses the same 64-bit constant as decryptString but without the extra 0x66 term.
         long key = stringKeySeed ^ 0xb47b7cd857540b12L;
         Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
         byte[] keyBytes = new byte[8];
         keyBytes[0] = (byte)((int)(key >>> 56));

         // Same big-endian byte extraction as in decryptString: byte i is the i-th byte counted
         // from the most significant end.
         for (int i = 1; i < 8; i++) {
            keyBytes[i] = (byte)((int)(key << i * 8 >>> 56));
         }

         cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
         // With count set to 1 the loop runs once, with pass equal to 0.
         int count = 1;

         for (int pass = 0; pass < count; pass++) {
            switch (pass) {
               case 0:
                  // Each slot gets a string produced by a helper class from the same byte and int
                  // arguments; slot numbers here must match the indices the decodeSite call sites
                  // ask for.
                  encryptedStrings[0] = SoundStrings.F("", (byte)125, 70);
                  encryptedStrings[1] = ChatStringsHelper.E("", (byte)125, 69);
                  encryptedStrings[2] = Base64Util.E("", (byte)125, 69);
                  encryptedStrings[3] = StringDecoder16Helper.F("", (byte)125, 70);
                  encryptedStrings[4] = ChannelStrings.E("", (byte)125, 69);
                  encryptedStrings[5] = FriendStrings.C("", (byte)125, 67);
                  encryptedStrings[6] = CommandStrings.F("", (byte)125, 70);
                  encryptedStrings[7] = ItemStrings.B("", (byte)125, 66);
                  encryptedStrings[8] = Base64Util.F("", (byte)125, 70);
                  encryptedStrings[9] = ErrorStrings.E("", (byte)125, 69);
                  encryptedStrings[10] = ExceptionMessages.B("", (byte)125, 66);
                  encryptedStrings[11] = StringDecoderM.F("", (byte)125, 70);
                  encryptedStrings[12] = PlayerStrings.F("", (byte)125, 70);
                  encryptedStrings[13] = PermissionStrings.F("", (byte)125, 70);
                  encryptedStrings[14] = MessageFormatterHelper.B("", (byte)125, 66);
                  encryptedStrings[15] = FriendStrings.F("", (byte)125, 70);
                  encryptedStrings[16] = MessageStrings.E("", (byte)125, 69);
                  encryptedStrings[17] = PlayerStrings.D("", (byte)125, 68);
                  encryptedStrings[18] = ChatStringsHelper.A("", (byte)125, 65);
                  encryptedStrings[19] = ErrorStrings.F("", (byte)125, 70);
                  encryptedStrings[20] = MessageFormatterHelper.C("", (byte)125, 67);
                  encryptedStrings[21] = ItemStrings.B("", (byte)125, 66);
                  encryptedStrings[22] = DescriptorDecoder2.D("", (byte)125, 68);
                  encryptedStrings[23] = ErrorMessageDecoder.E("", (byte)125, 69);
                  encryptedStrings[24] = ServerStrings.A("", (byte)125, 65);
                  encryptedStrings[25] = HelpStrings.C("", (byte)125, 67);
                  encryptedStrings[26] = NoticeStrings.C("", (byte)125, 67);
                  encryptedStrings[27] = ChatStringsHelper.A("", (byte)125, 65);
                  break;
               case 1:
                  encryptedStrings[0] = StringDecoder16Helper.A("", (byte)125, 65);
                  encryptedStrings[1] = DescriptorDecoder.C("", (byte)125, 67);
                  encryptedStrings[2] = CommandStrings.D("", (byte)125, 68);
                  encryptedStrings[3] = StringDecoderEHelper.A("", (byte)125, 65);
                  encryptedStrings[4] = StringDecoderEHelper.E("", (byte)125, 69);
                  encryptedStrings[5] = ExceptionMessages2.A("", (byte)125, 65);
                  encryptedStrings[6] = ExceptionMessages2.A("", (byte)125, 65);
                  encryptedStrings[7] = StringDecoderM.E("", (byte)125, 69);
                  encryptedStrings[8] = StringCipherHelper.A("", (byte)125, 65);
                  encryptedStrings[9] = PlayerStrings.A("", (byte)125, 65);
                  encryptedStrings[10] = StringDecoder3Helper.C("", (byte)125, 67);
                  encryptedStrings[11] = ChatChannelStrings.F("", (byte)125, 70);
                  encryptedStrings[12] = ErrorMessageDecoder.E("", (byte)125, 69);
                  encryptedStrings[13] = Base64Util.A("", (byte)125, 65);
                  encryptedStrings[14] = MessageFormatterHelper.B("", (byte)125, 66);
                  encryptedStrings[15] = ChatChannelStrings.C("", (byte)125, 67);
                  encryptedStrings[16] = CommandStrings.F("", (byte)125, 70);
                  encryptedStrings[17] = ActionStrings.B("", (byte)125, 66);
                  encryptedStrings[18] = StringCipherHelper.F("", (byte)125, 70);
                  encryptedStrings[19] = MessageFormatterHelper.C("", (byte)125, 67);
                  encryptedStrings[20] = StringDecoderM.C("", (byte)125, 67);
                  encryptedStrings[21] = MessageDecoderHelper.D("", (byte)125, 68);
                  encryptedStrings[22] = CommandStrings.F("", (byte)125, 70);
                  encryptedStrings[23] = MessageFormatterHelper.C("", (byte)125, 67);
                  encryptedStrings[24] = StringDecoder3Helper.C("", (byte)125, 67);
                  encryptedStrings[25] = FriendStrings.B("", (byte)125, 66);
                  encryptedStrings[26] = ExceptionMessages2.F("", (byte)125, 70);
                  encryptedStrings[27] = ErrorMessageDecoder.C("", (byte)125, 67);
                  break;
               case 2:
                  encryptedStrings[0] = FriendStrings.F("", (byte)125, 70);
                  break;
               default:
                  break;
               case 4:
                  encryptedStrings[0] = MessageFormatterHelper.D("", (byte)125, 68);
            }
         }
      } catch (Throwable thrown) {
         // sneakyThrow throws the original Throwable without wrapping, so callers see the real
         // exception type even though this method declares none.
         throw sneakyThrow(thrown);
      }
   }

   @Override
   protected String buildJdbcUrl(ConnectionOptions PropertyFactory) {
      return decodeSite24(urlPrefixIndexA & urlPrefixIndexB, urlPrefixSeed) + PropertyFactory.getHost() + decodeSite25(urlHostSuffixIndex, urlHostSuffixSeedA ^ urlHostSuffixSeedB) + PropertyFactory.getPort() + decodeSite26(urlPortSuffixIndex, urlPortSuffixSeedA ^ urlPortSuffixSeedB) + PropertyFactory.getDatabase();
   }

   /**
    * Main factory: it keeps the given consumer, which may be null, and selects
    * BootstrapHandles.HANDLE_A.
    */
   public static ChatDataSourceSettings create(PluginFacade<?> CacheRoot, ConnectionOptions PropertyFactory, Consumer<HikariConfig> consumer) {
      return new ChatDataSourceSettings(CacheRoot, PropertyFactory, consumer, BootstrapHandles.HANDLE_A);
   }

   @Override
   protected String getDriverClassName() {
      return decodeSite27(driverIndex, driverSeed);
   }

   /**
    * Always passes ConnectionSettings.DEFAULT_SETTINGS to the superclass; only the root object,
    * options, consumer and mode vary between instances.
    */
   private ChatDataSourceSettings(PluginFacade<?> CacheRoot, ConnectionOptions PropertyFactory, Consumer<HikariConfig> consumer, BootstrapHandles ConnectionMode) {
      super(ConnectionSettings.DEFAULT_SETTINGS, CacheRoot, PropertyFactory, consumer, ConnectionMode);
   }

   /**
    * Bootstrap that finds a static method of this class by a name built from a byte array and a
    * method type parsed from a descriptor string by StringCipherHelper.B, using this class's
    * loader. The handle is adapted with asType to the requested type and wrapped in a
    * MutableCallSite.
    */
   private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         return new MutableCallSite(lookup.findStatic(ChatDataSourceSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringCipherHelper.B("", (byte)108, 66), ChatDataSourceSettings.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // Any lookup or adaptation failure becomes a RuntimeException whose message includes the
         // requested name and type, with the original exception kept as the cause.
         throw new RuntimeException(ChannelStrings.D("", (byte)108, 68) + name + ActionStrings.D("", (byte)108, 68) + type.toString(), e);
      }
   }

   /**
    * Generic erasure turns the cast to T into a no-op, so any Throwable, checked or not, leaves
    * without a throws clause. The RuntimeException return type lets callers write throw
    * sneakyThrow(x) so the compiler sees the branch end.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   /**
    * Returns the string for the first timeout-property key. The call site lives in cell 0. It is
    * linked on the first call, and every later call reuses it or rethrows the stored linking
    * error.
    */
   private static String decodeSite0(int index, long seed) {
      Linkage linked = Linkage.cells.get(0);
      if (linked == null) {
         try {
            // Passes the bootstrap handle, a lookup for this class, a name and the (int, long)
            // String type to Linkage.site, which checks that the new site's target has exactly
            // that type.
            linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(0, null, error);
         }
      }

      try {
         // invokeExact needs the call to match (int, long) String exactly, so the String cast and
         // the int and long argument types must stay as written. Any exception from the target
         // passes through Linkage.pass unwrapped.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Finds the bootstrap method handle once and keeps it in cell 1, which every decodeSite method
    * shares. Reflective failures are turned into the matching LinkageError and stored, so all
    * later calls rethrow the same error.
    */
   private static MethodHandle bootstrapHandle() {
      Linkage linked = Linkage.cells.get(1);
      if (linked == null) {
         try {
            // The looked-up method must have exactly the (Lookup, String, MethodType) Object
            // signature from bootstrapType, the same signature bootstrapCallSite declares.
            linked = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatDataSourceSettings.class, "", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            linked = Linkage.keep(1, null, Linkage.failure(error));
         } catch (LinkageError error) {
            linked = Linkage.keep(1, null, error);
         }
      }

      // Linkage.get throws the stored error if linking failed; otherwise it returns the handle.
      return (MethodHandle)linked.get();
   }

   /**
    * Signature of a bootstrap method: it takes the lookup, a name and the requested call-site
    * type, and returns the call site as an Object.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * Type every decode call site must have. Linkage.site compares targets against it, and
    * invokeExact in every decodeSite method depends on it.
    */
   private static MethodType decodeSiteType() {
      return MethodType.methodType(String.class, new Class<?>[]{int.class, long.class});
   }

   /**
    * Returns the value for the first timeout property; it uses cell 2 and follows the same
    * link-once pattern as decodeSite0.
    */
   private static String decodeSite1(int index, long seed) {
      Linkage linked = Linkage.cells.get(2);
      if (linked == null) {
         try {
            linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the second timeout property; it uses cell 3.
    */
   private static String decodeSite2(int index, long seed) {
      Linkage linked = Linkage.cells.get(3);
      if (linked == null) {
         try {
            linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the second timeout property; it uses cell 4.
    */
   private static String decodeSite3(int index, long seed) {
      Linkage linked = Linkage.cells.get(4);
      if (linked == null) {
         try {
            linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the third timeout property; it uses cell 5.
    */
   private static String decodeSite4(int index, long seed) {
      Linkage linked = Linkage.cells.get(5);
      if (linked == null) {
         try {
            linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the third timeout property; it uses cell 6.
    */
   private static String decodeSite5(int index, long seed) {
      Linkage linked = Linkage.cells.get(6);
      if (linked == null) {
         try {
            linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the fourth timeout property; it uses cell 7.
    */
   private static String decodeSite6(int index, long seed) {
      Linkage linked = Linkage.cells.get(7);
      if (linked == null) {
         try {
            linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the fourth timeout property; it uses cell 8.
    */
   private static String decodeSite7(int index, long seed) {
      Linkage linked = Linkage.cells.get(8);
      if (linked == null) {
         try {
            linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the fifth timeout property; it uses cell 9.
    */
   private static String decodeSite8(int index, long seed) {
      Linkage linked = Linkage.cells.get(9);
      if (linked == null) {
         try {
            linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the fifth timeout property; it uses cell 10.
    */
   private static String decodeSite9(int index, long seed) {
      Linkage linked = Linkage.cells.get(10);
      if (linked == null) {
         try {
            linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the sixth timeout property; it uses cell 11.
    */
   private static String decodeSite10(int index, long seed) {
      Linkage linked = Linkage.cells.get(11);
      if (linked == null) {
         try {
            linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the sixth timeout property; it uses cell 12.
    */
   private static String decodeSite11(int index, long seed) {
      Linkage linked = Linkage.cells.get(12);
      if (linked == null) {
         try {
            linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the seventh timeout property; it uses cell 13.
    */
   private static String decodeSite12(int index, long seed) {
      Linkage linked = Linkage.cells.get(13);
      if (linked == null) {
         try {
            linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the seventh timeout property; it uses cell 14.
    */
   private static String decodeSite13(int index, long seed) {
      Linkage linked = Linkage.cells.get(14);
      if (linked == null) {
         try {
            linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the eighth timeout property; it uses cell 15.
    */
   private static String decodeSite14(int index, long seed) {
      Linkage linked = Linkage.cells.get(15);
      if (linked == null) {
         try {
            linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the eighth timeout property; it uses cell 16.
    */
   private static String decodeSite15(int index, long seed) {
      Linkage linked = Linkage.cells.get(16);
      if (linked == null) {
         try {
            linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the ninth timeout property; it uses cell 17.
    */
   private static String decodeSite16(int index, long seed) {
      Linkage linked = Linkage.cells.get(17);
      if (linked == null) {
         try {
            linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the ninth timeout property; it uses cell 18.
    */
   private static String decodeSite17(int index, long seed) {
      Linkage linked = Linkage.cells.get(18);
      if (linked == null) {
         try {
            linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the tenth timeout property; it uses cell 19.
    */
   private static String decodeSite18(int index, long seed) {
      Linkage linked = Linkage.cells.get(19);
      if (linked == null) {
         try {
            linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the tenth timeout property; it uses cell 20.
    */
   private static String decodeSite19(int index, long seed) {
      Linkage linked = Linkage.cells.get(20);
      if (linked == null) {
         try {
            linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the eleventh timeout property; it uses cell 21.
    */
   private static String decodeSite20(int index, long seed) {
      Linkage linked = Linkage.cells.get(21);
      if (linked == null) {
         try {
            linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the eleventh timeout property; it uses cell 22.
    */
   private static String decodeSite21(int index, long seed) {
      Linkage linked = Linkage.cells.get(22);
      if (linked == null) {
         try {
            linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the key for the twelfth timeout property; it uses cell 23.
    */
   private static String decodeSite22(int index, long seed) {
      Linkage linked = Linkage.cells.get(23);
      if (linked == null) {
         try {
            linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the value for the twelfth timeout property; it uses cell 24.
    */
   private static String decodeSite23(int index, long seed) {
      Linkage linked = Linkage.cells.get(24);
      if (linked == null) {
         try {
            linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the text placed before the host in buildJdbcUrl; it uses cell 25.
    */
   private static String decodeSite24(int index, long seed) {
      Linkage linked = Linkage.cells.get(25);
      if (linked == null) {
         try {
            linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the text placed between host and port in buildJdbcUrl; it uses cell 26.
    */
   private static String decodeSite25(int index, long seed) {
      Linkage linked = Linkage.cells.get(26);
      if (linked == null) {
         try {
            linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the text placed between port and database in buildJdbcUrl; it uses cell 27.
    */
   private static String decodeSite26(int index, long seed) {
      Linkage linked = Linkage.cells.get(27);
      if (linked == null) {
         try {
            linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   /**
    * Returns the driver class name for getDriverClassName. It uses cell 28, the last slot of the
    * 29-cell array.
    */
   private static String decodeSite27(int index, long seed) {
      Linkage linked = Linkage.cells.get(28);
      if (linked == null) {
         try {
            linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType()), null);
         } catch (LinkageError error) {
            linked = Linkage.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(index, seed);
      } catch (Throwable thrown) {
         throw Linkage.pass(thrown);
      }
   }

   // Holds each lazily linked call site or handle, or the error raised while linking it.
   private static final class Linkage {
      /**
       * One slot per linked item: cell 0 for decodeSite0, cell 1 for the bootstrap handle, and
       * cells 2 to 28 for decodeSite1 through decodeSite27. Adding a decode site means growing
       * this size to match.
       */
      static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
      /**
       * Exactly one of value and error is meaningful. get returns value only when error is null.
       */
      final Object value;
      final LinkageError error;

      Linkage(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet replaces only a null slot. If threads race on first use, each may build its
       * own result, but all of them return whichever result was stored first.
       */
      static Linkage keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, null, new Linkage(value, error));
         return cells.get(index);
      }

      Object get() {
         // A stored error is rethrown on every call, so a site that failed once keeps failing in
         // the same way.
         if (this.error != null) {
            throw this.error;
         } else {
            return this.value;
         }
      }

      /**
       * Runs the bootstrap with the lookup, name and type, in that order. The result must be a
       * CallSite whose target type equals arguments[2]; otherwise a ClassCastException or
       * WrongMethodTypeException is thrown, then wrapped below.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            } else if (!((CallSite)made).getTarget().type().equals(arguments[2])) {
               throw new WrongMethodTypeException();
            } else {
               return made;
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Requires a bootstrap whose first parameter is a Lookup and that takes at least two
       * parameters. It then runs the bootstrap and passes the result through an identity handle
       * for the class in arguments[2], which casts the value to that class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
               throw new BootstrapMethodError();
            } else {
               return MethodHandles.identity((Class<?>)arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            }
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective exception to a LinkageError. A cause that is already a LinkageError is
       * returned as is. Otherwise the checks run in order, so a later matching type replaces
       * IncompatibleClassChangeError with IllegalAccessError, NoSuchMethodError or
       * NoSuchFieldError.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         if (thrown.getCause() instanceof LinkageError) {
            return (LinkageError)thrown.getCause();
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

            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself, so the underlying failure is kept.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
         }
      }

      /**
       * Same erasure technique as sneakyThrow: it rethrows exceptions from a call-site target
       * unchanged, so checked exceptions reach the decodeSite callers without being wrapped.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T)thrown;
      }
   }
}
