/*
 * Configures a Hikari pool for the chat database: configure fills a HikariConfig with a driver
 * class name, a JDBC URL built from the host, port and database in ConnectionSettings, and the
 * user and password, and putPrepStmtOptions can add twelve extra properties. Every fixed text
 * among these comes from a 28-slot table of Base64 ciphertext, loaded during class initialization
 * and decrypted by a() on first use, which then caches the plain string per slot. Each text
 * accessor reaches a() through a MutableCallSite made by the bootstrap method d. That call site is
 * linked lazily and stored once per cell in Linkage.cells, together with any linkage error. The
 * static block calls loadEncryptedStrings last, so the table is filled before any accessor can
 * run.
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
 * Concrete pool for DatabaseType.HIKARI. Instances come only from create and createCustom, because
 * the constructor is private.
 */
public class HikariConnectionFactory extends AbstractConnectionPool {
    /**
     * Fields come in families, one per text. An Index picks the slot in encrypted and decrypted,
     * and a Key is the long handed to the decryptor. Optional IndexMask and KeyMask fields are
     * combined with them at each call site, with & for indexes and ^ for keys. All of them are
     * static and set once, in the static block or a field initializer.
     */
    private static long optionName12Key;
    /**
     * Length of the decrypted cache. It evaluates to 28 in the static block and must equal
     * encryptedCount, because a() indexes both arrays with the same slot.
     */
    private static int decryptedCount;
    private static long optionName3KeyMask;
    private static int optionName5Index;
    private static long optionName4Key;
    /**
     * Base64 ciphertext per slot. It is written only by loadEncryptedStrings during class
     * initialization and read by a().
     */
    private static String[] encrypted;
    private static long optionValue8KeyMask;
    private static long optionName5KeyMask;
    private static int optionValue3Index;
    private static int urlAfterHostIndexMask;
    private static int optionValue9IndexMask;
    private static int optionName4Index;
    private static long optionValue9Key;
    private static long optionName6Key;
    private static int optionValue3IndexMask;
    private static int optionValue1IndexMask;
    /**
     * Assigned inside loadEncryptedStrings rather than here, then XORed with the same constant a()
     * uses to build that method's own key bytes.
     */
    private static long tableKey;
    private static int optionValue7Index;
    private static long optionName3Key;
    private static int optionName7Index;
    private static int urlAfterPortIndex;
    private static long optionValue7KeyMask;
    private static int optionName9IndexMask;
    private static long urlAfterHostKey;
    private static long optionName4KeyMask;
    private static long optionValue6KeyMask;
    private static long optionName11Key;
    private static int optionName2Index;
    /**
     * Field initializers run before the static block, and Integer.reverse(0) is 0, so the driver
     * class name comes from slot 0.
     */
    private static int driverClassNameIndex = Integer.reverse(0);
    private static int optionName12Index;
    private static long optionName7Key;
    private static long optionName5Key;
    private static long optionValue12KeyMask;
    private static long urlAfterPortKey;
    private static long optionValue11Key;
    private static int optionName11Index;
    private static long optionValue1Key;
    private static long optionName9Key;
    private static long optionValue7Key;
    private static int urlAfterHostIndex;
    private static int optionName1IndexMask;
    private static long optionValue10Key;
    private static long optionName10Key;
    private static int urlStartIndex;
    private static long optionValue6Key;
    private static int optionName6Index;
    private static int optionValue10Index;
    private static long urlStartKey;
    private static int optionName1Index;
    private static int optionValue2Index;
    private static int optionValue9Index;
    private static int optionValue12Index;
    private static int optionName3Index;
    private static int optionValue8Index;
    private static long urlStartKeyMask;
    private static long optionName8KeyMask;
    private static int optionValue11Index;
    private static int optionValue1Index;
    private static int optionValue5Index;
    private static long optionValue5KeyMask;
    private static int optionValue4Index;
    private static int optionName7IndexMask;
    private static int optionValue6Index;
    private static long driverClassNameKeyMask;
    private static long optionName1Key;
    private static long optionName2KeyMask;
    private static long optionValue2KeyMask;
    private static long optionName12KeyMask;
    private static long optionValue2Key;
    private static long optionValue8Key;
    private static int optionName8Index;
    private static long optionValue5Key;
    private static int optionValue4IndexMask;
    private static long optionValue4Key;
    /**
     * Length of the ciphertext table. It is computed in the static block and must cover every
     * index an accessor passes to a().
     */
    private static int encryptedCount;
    private static long optionValue12Key;
    private static long optionName2Key;
    private static long optionName8Key;
    private static int optionName9Index;
    /**
     * Lazily filled cache. A slot stays null until a() first decrypts it, and after that the same
     * String instance is returned.
     */
    private static String[] decrypted;
    /**
     * Initialized at declaration, so it is ready before the static block. getDriverClassName XORs
     * it with driverClassNameKeyMask.
     */
    private static long driverClassNameKey = Long.reverse(4698348103485719750L);
    private static int optionName10Index;
    private static int optionValue10IndexMask;
    private static long optionValue3Key;
    private static long optionName11KeyMask;
    private static long urlAfterPortKeyMask;

    static {
        // 144115188075855872 is exactly 2^57, and Long.reverse moves bit 57 to bit 6, giving 0x40.
        // Each KeyMask therefore flips a single bit of its key when XORed in.
        driverClassNameKeyMask = Long.reverse(144115188075855872L);
        // Integer.reverse mirrors the bit order. Integer.MIN_VALUE has only bit 31 set, so this
        // slot index becomes 1.
        urlStartIndex = Integer.reverse(Integer.MIN_VALUE);
        urlStartKey = Long.reverse(4698348103485719750L);
        urlStartKeyMask = Long.reverse(144115188075855872L);
        urlAfterHostIndex = Integer.reverse(1073741824);
        // Every IndexMask has all bits set, because Integer.reverse(-1) and any rotation of -1 are
        // both -1. So index & mask leaves the index unchanged.
        urlAfterHostIndexMask = Integer.reverse(-1);
        urlAfterHostKey = Long.reverse(4842463291561575622L);
        // x >>> n | x << -n rotates a 32-bit value right by n mod 32. Here 195 mod 32 is 3, so 24
        // becomes 3, and the bits shifted left overflow out of the int.
        urlAfterPortIndex = 24 >>> 195 | 24 << -195;
        urlAfterPortKey = Long.reverse(4698348103485719750L);
        urlAfterPortKeyMask = Long.reverse(144115188075855872L);
        // & ~0 ANDs with all ones and changes nothing. Rotating 2 right by 159 mod 32 = 31 is the
        // same as rotating it left by one, which gives 4.
        optionName1Index = (2 >>> 159 | 2 << -159) & ~0;
        optionName1IndexMask = -1 >>> 8 | -1 << -8;
        optionName1Key = Long.reverse(4842463291561575622L);
        // ~152 + 1 is the two's-complement negation -152, the same left-shift count as the -n form
        // used in neighbouring lines.
        optionValue1Index = (83886080 >>> 152 | 83886080 << ~152 + 1) & ~0;
        optionValue1IndexMask = Integer.reverse(-1);
        optionValue1Key = Long.reverse(4842463291561575622L);
        optionName2Index = Integer.reverse(1610612736);
        optionName2Key = Long.reverse(4698348103485719750L);
        optionName2KeyMask = Long.reverse(144115188075855872L);
        optionValue2Index = 14336 >>> 203 | 14336 << ~203 + 1;
        optionValue2Key = Long.reverse(4698348103485719750L);
        optionValue2KeyMask = Long.reverse(144115188075855872L);
        optionName3Index = Integer.reverse(268435456);
        optionName3Key = Long.reverse(4698348103485719750L);
        optionName3KeyMask = Long.reverse(144115188075855872L);
        optionValue3Index = 1179648 >>> 241 | 1179648 << ~241 + 1;
        optionValue3IndexMask = Integer.reverse(-1);
        optionValue3Key = Long.reverse(4842463291561575622L);
        optionName4Index = (671088640 >>> 26 | 671088640 << -26) & ~0;
        optionName4Key = Long.reverse(4698348103485719750L);
        optionName4KeyMask = Long.reverse(144115188075855872L);
        optionValue4Index = (-2147483643 >>> 95 | -2147483643 << -95) & ~0;
        optionValue4IndexMask = -1 >>> 131 | -1 << ~131 + 1;
        optionValue4Key = Long.reverse(4842463291561575622L);
        optionName5Index = Integer.reverse(805306368);
        optionName5Key = Long.reverse(4698348103485719750L);
        optionName5KeyMask = Long.reverse(144115188075855872L);
        optionValue5Index = Integer.reverse(-1342177280);
        optionValue5Key = Long.reverse(4698348103485719750L);
        optionValue5KeyMask = Long.reverse(144115188075855872L);
        optionName6Index = (57344 >>> 204 | 57344 << -204) & ~0;
        optionName6Key = Long.reverse(4842463291561575622L);
        optionValue6Index = Integer.reverse(-268435456);
        optionValue6Key = Long.reverse(4698348103485719750L);
        optionValue6KeyMask = Long.reverse(144115188075855872L);
        optionName7Index = Integer.reverse(134217728);
        optionName7IndexMask = (-1 >>> 127 | -1 << ~127 + 1) & ~0;
        optionName7Key = Long.reverse(4842463291561575622L);
        optionValue7Index = -2147483640 >>> 255 | -2147483640 << ~255 + 1;
        optionValue7Key = Long.reverse(4698348103485719750L);
        optionValue7KeyMask = Long.reverse(144115188075855872L);
        optionName8Index = (288 >>> 68 | 288 << ~68 + 1) & ~0;
        optionName8Key = Long.reverse(4698348103485719750L);
        optionName8KeyMask = Long.reverse(144115188075855872L);
        optionValue8Index = 19456 >>> 170 | 19456 << -170;
        optionValue8Key = Long.reverse(4698348103485719750L);
        optionValue8KeyMask = Long.reverse(144115188075855872L);
        optionName9Index = 1280 >>> 38 | 1280 << -38;
        optionName9IndexMask = (-1 >>> 67 | -1 << ~67 + 1) & ~0;
        optionName9Key = Long.reverse(4842463291561575622L);
        optionValue9Index = 88080384 >>> 182 | 88080384 << ~182 + 1;
        optionValue9IndexMask = Integer.reverse(-1);
        optionValue9Key = Long.reverse(4842463291561575622L);
        optionName10Index = Integer.reverse(1744830464);
        optionName10Key = Long.reverse(4842463291561575622L);
        optionValue10Index = (12058624 >>> 115 | 12058624 << -115) & ~0;
        optionValue10IndexMask = Integer.reverse(-1);
        optionValue10Key = Long.reverse(4842463291561575622L);
        optionName11Index = Integer.reverse(402653184);
        optionName11Key = Long.reverse(4698348103485719750L);
        optionName11KeyMask = Long.reverse(144115188075855872L);
        optionValue11Index = 51200 >>> 203 | 51200 << ~203 + 1;
        optionValue11Key = Long.reverse(4842463291561575622L);
        optionName12Index = (832 >>> 5 | 832 << -5) & ~0;
        optionName12Key = Long.reverse(4698348103485719750L);
        optionName12KeyMask = Long.reverse(144115188075855872L);
        optionValue12Index = (56623104 >>> 181 | 56623104 << -181) & ~0;
        optionValue12Key = Long.reverse(4698348103485719750L);
        optionValue12KeyMask = Long.reverse(144115188075855872L);
        // 939524096 is 0x38000000, with bits 27 to 29 set. Reversing the bits gives 0x1C, which is
        // 28.
        decryptedCount = Integer.reverse(939524096);
        // Rotating 7 right by 30 is the same as rotating it left by 2, which gives 28 and matches
        // decryptedCount.
        encryptedCount = 7 >>> 30 | 7 << -30;
        // Both arrays must exist before loadEncryptedStrings writes into encrypted.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        // Runs last so that every index and key field above is already set. If it throws anything
        // other than an Error, the JVM wraps it in ExceptionInInitializerError and the class
        // becomes unusable.
        loadEncryptedStrings();
    }

    /**
     * Builds the URL as start text + host + text + port + text + database. The three texts are
     * table slots fetched through their own call sites, and any null object returned by settings
     * is concatenated as the text null.
     */
    @Override
    protected String getJdbcUrl(ConnectionSettings settings) {
        // Masks are applied at the call. urlStart gets its index as is and its key XORed with its
        // KeyMask, while urlAfterHost gets the opposite pattern: an index ANDed with an all-ones
        // mask and a bare key.
        return urlStart(urlStartIndex, urlStartKey ^ urlStartKeyMask) + settings.getHost()
                + urlAfterHost(urlAfterHostIndex & urlAfterHostIndexMask, urlAfterHostKey)
                + settings.getPort() + urlAfterPort(urlAfterPortIndex, urlAfterPortKey ^ urlAfterPortKeyMask)
                + settings.getDatabase();
    }

    /**
     * Default factory. It passes no HikariConfig consumer and uses the STANDARD channel type,
     * whereas both createCustom overloads use EXTENDED.
     */
    public static HikariConnectionFactory create(ChatSource<?> source, ConnectionSettings settings) {
        return new HikariConnectionFactory(source, settings, null, ChatChannelType.STANDARD);
    }

    /**
     * The super call runs first, so its entries take precedence, because putIfAbsent never
     * replaces a key that is already present. This also protects keys the caller put into
     * properties beforehand. When enabled is false, only the super behaviour applies.
     */
    @Override
    protected void putPrepStmtOptions(Properties properties, boolean enabled) {
        super.putPrepStmtOptions(properties, enabled);
        if (enabled) {
            // The first of twelve name/value pairs, each name and value read from its own table
            // slot. Decryption happens on the first enabled call, and later calls reuse the cached
            // strings.
            properties.putIfAbsent(optionName1(optionName1Index & optionName1IndexMask, optionName1Key),
                    optionValue1(optionValue1Index & optionValue1IndexMask, optionValue1Key));
            // Unlike the first pair, this name and value use unmasked indexes and keys XORed with
            // their KeyMask.
            properties.putIfAbsent(optionName2(optionName2Index, optionName2Key ^ optionName2KeyMask),
                    optionValue2(optionValue2Index, optionValue2Key ^ optionValue2KeyMask));
            properties.putIfAbsent(optionName3(optionName3Index, optionName3Key ^ optionName3KeyMask),
                    optionValue3(optionValue3Index & optionValue3IndexMask, optionValue3Key));
            properties.putIfAbsent(optionName4(optionName4Index, optionName4Key ^ optionName4KeyMask),
                    optionValue4(optionValue4Index & optionValue4IndexMask, optionValue4Key));
            properties.putIfAbsent(optionName5(optionName5Index, optionName5Key ^ optionName5KeyMask),
                    optionValue5(optionValue5Index, optionValue5Key ^ optionValue5KeyMask));
            // optionName6 gets a bare key with no mask, so its stored key field already holds the
            // value the call site needs.
            properties.putIfAbsent(optionName6(optionName6Index, optionName6Key),
                    optionValue6(optionValue6Index, optionValue6Key ^ optionValue6KeyMask));
            properties.putIfAbsent(optionName7(optionName7Index & optionName7IndexMask, optionName7Key),
                    optionValue7(optionValue7Index, optionValue7Key ^ optionValue7KeyMask));
            properties.putIfAbsent(optionName8(optionName8Index, optionName8Key ^ optionName8KeyMask),
                    optionValue8(optionValue8Index, optionValue8Key ^ optionValue8KeyMask));
            properties.putIfAbsent(optionName9(optionName9Index & optionName9IndexMask, optionName9Key),
                    optionValue9(optionValue9Index & optionValue9IndexMask, optionValue9Key));
            // Same mixed masking as above: a bare key for the name, and an all-ones index mask
            // with a bare key for the value.
            properties.putIfAbsent(optionName10(optionName10Index, optionName10Key),
                    optionValue10(optionValue10Index & optionValue10IndexMask, optionValue10Key));
            properties.putIfAbsent(optionName11(optionName11Index, optionName11Key ^ optionName11KeyMask),
                    optionValue11(optionValue11Index, optionValue11Key));
            // The last pair. If a name decrypted to a key that is already present, that pair would
            // be skipped silently by putIfAbsent.
            properties.putIfAbsent(optionName12(optionName12Index, optionName12Key ^ optionName12KeyMask),
                    optionValue12(optionValue12Index, optionValue12Key ^ optionValue12KeyMask));
        }
    }

    // Decrypts and caches one entry of the string table; linked by name from the bootstrap method d.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // XOR is its own inverse, so a caller passing key ^ 0x40 yields key ^ constant here. That
        // value is the source of the eight key bytes built below.
        long derived = key ^ 0x40L ^ 0x8770c9d1ffce36cfL;
        // Decryption happens once per slot. Later calls return the cached string without touching
        // any cipher object.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A fresh cipher and key factory are obtained on each cache miss. Any failure to
                // obtain them is rethrown as a RuntimeException whose message comes from
                // DatabaseConfig.read.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(DatabaseConfig.read("",
                        (byte) 9, 69));
            }
            // Splits derived into eight big-endian bytes. Index 0 is the top byte, and index pos
            // is taken by shifting pos bytes left and then 56 bits back down. For derived
            // 0x0102030405060708 this gives 01 02 03 04 05 06 07 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derived >>> 56);
            for (int pos = 1; pos < 8; pos++) {
                keyBytes[pos] = (byte) (derived << pos * 8 >>> 56);
            }
            // The cipher is a local variable, so it is initialized again for decryption on every
            // miss. DESKeySpec takes the eight bytes just built as the key.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded, decrypted in one doFinal call and read as UTF-8. Bad
            // padding or a wrong block size surfaces as the declared checked exceptions, which the
            // accessors pass through Linkage.pass unchanged.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Called only from the static block, and fills encrypted. Each slot's Base64 text is fetched
     * from another class's static method, so calling it makes the JVM initialize that class first.
     */
    private static void loadEncryptedStrings() {
        try {
            // Written here rather than at declaration, so tableKey holds this value only after
            // this method has run.
            tableKey = 7143173899176889474L;
            long l = tableKey ^ 0x8770c9d1ffce36cfL;
            // Same cipher and key-factory setup as in a(), but with the key bytes derived from
            // tableKey instead of a per-call key.
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop bound is 1, so only the pass 0 branch executes.
            int i = 1;
            for (int pass = 0; pass < i; pass++) {
                switch (pass) {
                    case 0:
                        // Slots 0 to 27 are filled in order. Slot n must hold the ciphertext for
                        // whichever accessor passes index n, for example slot 0 for the driver
                        // class name.
                        encrypted[0] = DatabaseConfig.resolve("",
                                (byte) 66, 66);
                        encrypted[1] = ChannelConfig.resolve("",
                                (byte) 66, 66);
                        encrypted[2] = ChannelTextsC.decode("",
                                (byte) 66, 65);
                        encrypted[3] = MessageDecryptor.read("",
                                (byte) 66, 69);
                        encrypted[4] = ConfigStrings.read("",
                                (byte) 66, 69);
                        encrypted[5] = FormatStringDecryptor.fetch("",
                                (byte) 66, 68);
                        encrypted[6] = MessageDecryptor.fetch("",
                                (byte) 66, 68);
                        encrypted[7] = KeyDecoder.lookup("",
                                (byte) 66, 67);
                        encrypted[8] = FileConfig.decode("",
                                (byte) 66, 65);
                        encrypted[9] = ChannelTexts.fetch("",
                                (byte) 66, 68);
                        encrypted[10] = ChatFormatter.lookup("",
                                (byte) 66, 67);
                        encrypted[11] = ChatFormatter.decode("",
                                (byte) 66, 65);
                        encrypted[12] = CipherInitErrors.decode("",
                                (byte) 66, 65);
                        encrypted[13] = ErrorTextDecoder.decode("",
                                (byte) 66, 65);
                        encrypted[14] = DefaultSettings.lookup("",
                                (byte) 66, 67);
                        encrypted[15] = ConfigStrings.read("",
                                (byte) 66, 69);
                        encrypted[16] = StringDecoderP.read("",
                                (byte) 66, 69);
                        encrypted[17] = FileConfig.load("",
                                (byte) 66, 70);
                        encrypted[18] = ChatFormatter.read("",
                                (byte) 66, 69);
                        encrypted[19] = ChannelTextsC.resolve("",
                                (byte) 66, 66);
                        encrypted[20] = ErrorTextDecoder.decode("",
                                (byte) 66, 65);
                        encrypted[21] = ChannelConfig.resolve("",
                                (byte) 66, 66);
                        encrypted[22] = ConnectionTexts.resolve("",
                                (byte) 66, 66);
                        encrypted[23] = DatasourceType.read("",
                                (byte) 66, 69);
                        encrypted[24] = CipherInitErrors.fetch("",
                                (byte) 66, 68);
                        encrypted[25] = LeakProtector.fetch("",
                                (byte) 66, 68);
                        encrypted[26] = PoolTexts.lookup("",
                                (byte) 66, 67);
                        encrypted[27] = KeyDecoder.fetch("",
                                (byte) 66, 68);
                        // Ends pass 0. Without this break, execution would fall through into case
                        // 1 and overwrite every slot just filled.
                        break;
                    case 1:
                        encrypted[0] = SettingsTexts.resolve("",
                                (byte) 66, 66);
                        encrypted[1] = KeyDecoder.load("",
                                (byte) 66, 70);
                        encrypted[2] = StringDecoderP.load("",
                                (byte) 66, 70);
                        encrypted[3] = ChannelConfig.lookup("",
                                (byte) 66, 67);
                        encrypted[4] = DriverTexts.fetch("",
                                (byte) 66, 68);
                        encrypted[5] = ChatStrings.decode("",
                                (byte) 66, 65);
                        encrypted[6] = MethodTypeDecoder.resolve("",
                                (byte) 66, 66);
                        encrypted[7] = LeakProtector.resolve("",
                                (byte) 66, 66);
                        encrypted[8] = PropertyTexts.load("",
                                (byte) 66, 70);
                        encrypted[9] = ChatStrings.lookup("",
                                (byte) 66, 67);
                        encrypted[10] = UrlTexts.lookup("",
                                (byte) 66, 67);
                        encrypted[11] = FormatStringDecryptor.load("",
                                (byte) 66, 70);
                        encrypted[12] = FileConfig.lookup("",
                                (byte) 66, 67);
                        encrypted[13] = FormatStringDecryptor.read("",
                                (byte) 66, 69);
                        encrypted[14] = UrlTexts.read("",
                                (byte) 66, 69);
                        encrypted[15] = OptionTexts.resolve("",
                                (byte) 66, 66);
                        encrypted[16] = FormatStringDecryptor.read("",
                                (byte) 66, 69);
                        encrypted[17] = LeakProtector.load("",
                                (byte) 66, 70);
                        encrypted[18] = MessageDecryptor.decode("",
                                (byte) 66, 65);
                        encrypted[19] = MessageDecryptor.decode("",
                                (byte) 66, 65);
                        encrypted[20] = FormatStringDecryptor.fetch("",
                                (byte) 66, 68);
                        encrypted[21] = FormatStringDecryptor.fetch("",
                                (byte) 66, 68);
                        encrypted[22] = DriverTexts.fetch("",
                                (byte) 66, 68);
                        encrypted[23] = DatasourceType.load("",
                                (byte) 66, 70);
                        encrypted[24] = MessageDecryptor.load("",
                                (byte) 66, 70);
                        encrypted[25] = PropertyTexts.resolve("",
                                (byte) 66, 66);
                        encrypted[26] = PropertyTexts.read("",
                                (byte) 66, 69);
                        encrypted[27] = ErrorTextDecoder.resolve("",
                                (byte) 66, 66);
                        break;
                    case 2:
                        encrypted[0] = UrlTexts.lookup("",
                                (byte) 66, 67);
                        break;
                    case 4:
                        encrypted[0] = ErrorTextDecoder.fetch("",
                                (byte) 66, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets checked exceptions from the cipher setup leave the static initializer
            // unwrapped by this method.
            throw rethrow(thrown);
        }
    }

    /**
     * Delegates with a null consumer, so it differs from create only in using the EXTENDED channel
     * type.
     */
    public static HikariConnectionFactory createCustom(ChatSource<?> source, ConnectionSettings settings) {
        return createCustom(source, settings, null);
    }

    /**
     * Private, so instances come only from the factory methods, which also choose the channel
     * type. DatabaseType is always HIKARI.
     */
    private HikariConnectionFactory(ChatSource<?> source, ConnectionSettings settings,
            Consumer<HikariConfig> consumer, ChatChannelType channelType) {
        super(DatabaseType.HIKARI, source, settings, consumer, channelType);
    }

    /**
     * Copies the settings into the HikariConfig: the driver from slot 0, the URL from getJdbcUrl,
     * then the user and password as given. The first call links the accessors it needs and
     * decrypts their slots.
     */
    @Override
    protected void configure(HikariConfig config, ConnectionSettings settings) {
        config.setDriverClassName(getDriverClassName());
        config.setJdbcUrl(getJdbcUrl(settings));
        config.setUsername(settings.getUser());
        config.setPassword(settings.getPassword());
    }

    /**
     * Uses cell 28 and table slot 0. The key is XORed with the 0x40 KeyMask before a() receives
     * it.
     */
    @Override
    protected String getDriverClassName() {
        return driverClassName(driverClassNameIndex, driverClassNameKey ^ driverClassNameKeyMask);
    }

    // Bootstrap for the string call sites: binds each of them to the decryption method.
    private static Object d(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Resolves the static decryption method of this class, whose descriptor is read from
        // DescriptorTexts, and adapts it to the requested type with asType. It wraps the result in
        // a MutableCallSite, whose target type Linkage.site then checks against the type asked
        // for.
        try {
            return new MutableCallSite(lookup.findStatic(HikariConnectionFactory.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorTexts.load("",
                    (byte) 27, 70), HikariConnectionFactory.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or conversion failure becomes a RuntimeException that names the site and
            // its type. Linkage.site wraps that in a BootstrapMethodError, which the accessor then
            // caches.
            throw new RuntimeException(LinkageMessages.decode("",
                    (byte) 27, 65) + name
                    + FormatStringDecryptor.resolve("", (byte) 27, 66)
                    + type.toString(), e);
        }
    }

    /**
     * The consumer is handed to the superclass unchanged and may be null, which is what the
     * two-argument overload passes.
     */
    public static HikariConnectionFactory createCustom(ChatSource<?> source, ConnectionSettings settings,
            Consumer<HikariConfig> consumer) {
        return new HikariConnectionFactory(source, settings, consumer, ChatChannelType.EXTENDED);
    }

    /**
     * Erasure makes the cast to T unchecked, so checked throwables leave this method unchanged. It
     * is declared to return RuntimeException so callers can write throw rethrow(...), but it never
     * returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Uses cell 0. The first call links a call site through the bootstrap handle, with an empty
     * name and the (int, long)String type, and later calls reuse the stored Linkage. A
     * LinkageError during linking is stored as well, so every later call rethrows it instead of
     * retrying.
     */
    private static String urlStart(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // Two threads may both link here. keep stores only the first result and returns
                // it, so both threads end up using the same call site.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String signature, which is why the result
            // is cast to String. Any exception thrown by a(), checked or not, is passed on by
            // Linkage.pass.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to the bootstrap method, shared by every accessor. A
     * ReflectiveOperationException from findStatic is turned into the matching LinkageError by
     * failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(HikariConnectionFactory.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * The (Lookup, String, MethodType)Object shape, which is both the signature of d and the order
     * of arguments Linkage.site passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long)String type that every accessor's call site must have. Linkage.site compares
     * the produced target's type against it.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Cell 2 holds the text between host and port in getJdbcUrl. It follows the same link-once,
     * then invokeExact pattern as urlStart.
     */
    private static String urlAfterHost(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3 holds the text between port and database. A link failure here makes every getJdbcUrl
     * call throw the cached error.
     */
    private static String urlAfterPort(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4, the first of the name/value accessors used by putPrepStmtOptions. Names sit on the
     * even cells 4 to 26 and values on the odd cells 5 to 27.
     */
    private static String optionName1(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5, the value paired with optionName1. It runs only when putPrepStmtOptions is called
     * with enabled set to true.
     */
    private static String optionValue1(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Its call site receives optionName2Key already XORed with its KeyMask.
     */
    private static String optionName2(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7, the value for the second pair. It is linked independently of cell 6, so one of the
     * two can fail while the other works.
     */
    private static String optionValue2(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8, the name of the third pair.
     */
    private static String optionName3(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Its index arrives ANDed with an all-ones mask, so the slot is optionValue3Index
     * itself.
     */
    private static String optionValue3(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10, the name of the fourth pair.
     */
    private static String optionName4(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11, the value of the fourth pair. Like all accessors, it decrypts its slot only on the
     * first call that reaches a().
     */
    private static String optionValue4(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12, the name of the fifth pair.
     */
    private static String optionName5(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13, the value of the fifth pair.
     */
    private static String optionValue5(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14. It is called with a bare key, because optionName6 has no KeyMask field.
     */
    private static String optionName6(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 15, the value of the sixth pair.
     */
    private static String optionValue6(int index, long key) {
        Linkage linked = Linkage.cells.get(15);
        if (linked == null) {
            try {
                linked = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 16. The name of the seventh pair, whose index is ANDed with optionName7IndexMask.
     */
    private static String optionName7(int index, long key) {
        Linkage linked = Linkage.cells.get(16);
        if (linked == null) {
            try {
                linked = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 17, the value of the seventh pair.
     */
    private static String optionValue7(int index, long key) {
        Linkage linked = Linkage.cells.get(17);
        if (linked == null) {
            try {
                linked = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 18, the name of the eighth pair.
     */
    private static String optionName8(int index, long key) {
        Linkage linked = Linkage.cells.get(18);
        if (linked == null) {
            try {
                linked = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 19, the value of the eighth pair.
     */
    private static String optionValue8(int index, long key) {
        Linkage linked = Linkage.cells.get(19);
        if (linked == null) {
            try {
                linked = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Both the index mask and the bare key come from optionName9 fields.
     */
    private static String optionName9(int index, long key) {
        Linkage linked = Linkage.cells.get(20);
        if (linked == null) {
            try {
                linked = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 21, the value of the ninth pair.
     */
    private static String optionValue9(int index, long key) {
        Linkage linked = Linkage.cells.get(21);
        if (linked == null) {
            try {
                linked = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 22. The name of the tenth pair, called with an unmasked index and a bare key.
     */
    private static String optionName10(int index, long key) {
        Linkage linked = Linkage.cells.get(22);
        if (linked == null) {
            try {
                linked = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 23, the value of the tenth pair.
     */
    private static String optionValue10(int index, long key) {
        Linkage linked = Linkage.cells.get(23);
        if (linked == null) {
            try {
                linked = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 24, the name of the eleventh pair.
     */
    private static String optionName11(int index, long key) {
        Linkage linked = Linkage.cells.get(24);
        if (linked == null) {
            try {
                linked = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 25, the value of the eleventh pair, which gets a bare key.
     */
    private static String optionValue11(int index, long key) {
        Linkage linked = Linkage.cells.get(25);
        if (linked == null) {
            try {
                linked = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 26, the last name accessor.
     */
    private static String optionName12(int index, long key) {
        Linkage linked = Linkage.cells.get(26);
        if (linked == null) {
            try {
                linked = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 27, the last value accessor. It is paired with optionName12 in the final putIfAbsent.
     */
    private static String optionValue12(int index, long key) {
        Linkage linked = Linkage.cells.get(27);
        if (linked == null) {
            try {
                linked = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 28, the highest cell in the 29-entry array. It is called from getDriverClassName and
     * therefore from configure.
     */
    private static String driverClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(28);
        if (linked == null) {
            try {
                linked = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Holds one linked call site (or its linkage error) per cell, set once.
    private static final class Linkage {
        /**
         * 29 cells: one per accessor (cell 0 and cells 2 to 28) plus cell 1 for the bootstrap
         * handle. AtomicReferenceArray provides the compare-and-set publication that keep relies
         * on.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(29);
        /**
         * Only one of value and error is set. Every call to keep passes either a value with a null
         * error, or a null value with an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * First writer wins. compareAndSet succeeds only while the cell is still null, and the
         * method returns whatever the cell holds afterwards, so a losing thread discards its own
         * result.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrows the stored LinkageError on every call, so a failed link fails the same way each
         * time instead of relinking.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * The arguments are the lookup, name and type, in that order, matching bootstrapType. The
         * produced CallSite must have exactly the requested type, arguments[2]. Errors pass
         * through as they are, and any other throwable, including the RuntimeException from d,
         * becomes a BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Requires a bootstrap with at least two parameters and a Lookup first, then invokes it.
         * The result is passed through an identity handle of the class in arguments[2], which
         * converts it to that type or rejects it.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * A LinkageError cause is returned directly. Otherwise the exception type picks the error:
         * IllegalAccessException gives IllegalAccessError, NoSuchMethodException gives
         * NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything else gives
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the original's cause when there is one, else the exception itself. For
            // example, a NoSuchMethodException with no cause yields a NoSuchMethodError whose
            // cause is that exception.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as the outer rethrow. Accessors use it so checked decryption
         * exceptions reach callers of getJdbcUrl and configure without a throws clause.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
