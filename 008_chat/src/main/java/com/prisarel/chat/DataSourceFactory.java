/*
 * Builds HikariCP settings for one database connection on top of AbstractDatabaseSource. It
 * supplies the driver class name, a JDBC URL that joins three stored text pieces with the
 * configured address, port and database, and the user and secret; when generated keys are asked
 * for, it also adds twelve connection properties. Each stored text sits Base64-encoded and
 * DES-encrypted in a 28-slot table. A caller hands a slot number and a key to a linkedCall method,
 * which runs the static method a through a call site cached in CallSiteLinker.cells; a decrypts
 * the slot once and keeps the text in decryptedCache. The static initializer must finish first,
 * since it sets every slot, key and table.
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
 * JDBC settings for one driver type, passed to the base class as BaseConfigKind.MySQL; the strings it
 * needs are kept DES-encrypted in encryptedValues and decrypted lazily.
 */
public class DataSourceFactory extends AbstractDatabaseSource {

    /**
     * The only factory that uses ConfigMode2.SECOND; it passes no HikariConfig consumer.
     */
    public static DataSourceFactory newInstance2(PluginFacade<?> plugin, ChatConnectionConfig settings) {
        return new DataSourceFactory(plugin, settings, null, ConfigMode2.SECOND);
    }

    /**
     * Same as createWithConsumer with a null consumer, so ConfigMode2.FIRST is used.
     */
    public static DataSourceFactory createDefault(PluginFacade<?> plugin, ChatConnectionConfig settings) {
        return createWithConsumer(plugin, settings, null);
    }

    /**
     * The only factory that takes a caller's HikariConfig consumer; it and createDefault both
     * select ConfigMode2.FIRST, while newInstance2 selects SECOND.
     */
    public static DataSourceFactory createWithConsumer(PluginFacade<?> plugin, ChatConnectionConfig settings, Consumer<HikariConfig> consumer) {
        return new DataSourceFactory(plugin, settings, consumer, ConfigMode2.FIRST);
    }

    /**
     * The constructor is private so instances come only from the static factories, which fix the
     * ConfigMode2.
     */
    private DataSourceFactory(PluginFacade<?> plugin, ChatConnectionConfig settings, Consumer<HikariConfig> consumer, ConfigMode2 kind) {
        // Every instance reports BaseConfigKind.MySQL to the base class; only the plugin,
        // settings, consumer and mode vary between instances.
        super(BaseConfigKind.MySQL, plugin, settings, consumer, kind);
    }

    /**
     * Lets the base class fill properties first. Then, only when generatedKeys is true, it adds
     * twelve key/value pairs read from slots 4 through 27, with the key from the even slot and the
     * value from the odd one. Because putIfAbsent keeps any entry already present, a second call
     * on the same Properties leaves the first values in place.
     */
    @Override
    protected void applyTimeout(Properties properties, boolean generatedKeys) {
        // Runs before the putIfAbsent calls so that any key the base class puts is already present
        // and is skipped below.
        super.applyTimeout(properties, generatedKeys);
        if (generatedKeys) {
            // The slot expressions fold to numbers in the static block. propertyIndex31 is 4 and
            // propertyIndex09 is all ones, so the AND gives slot 4 for the key. propertyIndex29 &
            // propertyIndex02 gives slot 5 for the value. The long argument is the key that a uses
            // to decrypt that slot.
            properties.putIfAbsent(linkedCall0(DataSourceFactory.propertyIndex31 & DataSourceFactory.propertyIndex09, DataSourceFactory.propertySeedLong40), linkedCall1(DataSourceFactory.propertyIndex29 & DataSourceFactory.propertyIndex02, DataSourceFactory.propertySeedLong30));
            // Key from slot 6 (768 rotated right by 7, ANDed with all ones) and value from slot 7.
            // Here the value's key is the XOR of two seeds rather than a single seed.
            properties.putIfAbsent(linkedCall2(DataSourceFactory.propertyIndex25 & DataSourceFactory.propertyIndex05, DataSourceFactory.propertySeedLong04), linkedCall3(DataSourceFactory.propertyIndex04, DataSourceFactory.propertySeedLong29 ^ DataSourceFactory.propertySeedLong08));
            // Slots 8 and 9; propertyIndex26 is 2 to the 20th shifted right by 17, and
            // propertyIndex11 is a bit-reversed constant.
            properties.putIfAbsent(linkedCall4(DataSourceFactory.propertyIndex26, DataSourceFactory.propertySeedLong37), linkedCall5(DataSourceFactory.propertyIndex11, DataSourceFactory.propertySeedLong12 ^ DataSourceFactory.propertySeedLong14));
            properties.putIfAbsent(linkedCall6(DataSourceFactory.propertyIndex21, DataSourceFactory.propertySeedLong19 ^ DataSourceFactory.propertySeedLong34), linkedCall7(DataSourceFactory.propertyIndex07, DataSourceFactory.propertySeedLong24));
            properties.putIfAbsent(linkedCall8(DataSourceFactory.propertyIndex24, DataSourceFactory.propertySeedLong35 ^ DataSourceFactory.propertySeedLong26), linkedCall9(DataSourceFactory.propertyIndex30, DataSourceFactory.propertySeedLong18));
            // Slots 14 and 15; both keys are XORs of two seeds.
            properties.putIfAbsent(linkedCall10(DataSourceFactory.propertyIndex10, DataSourceFactory.propertySeedLong31 ^ DataSourceFactory.propertySeedLong22), linkedCall11(DataSourceFactory.propertyIndex18, DataSourceFactory.propertySeedLong45 ^ DataSourceFactory.propertySeedLong38));
            properties.putIfAbsent(linkedCall12(DataSourceFactory.propertyIndex15, DataSourceFactory.propertySeedLong17 ^ DataSourceFactory.propertySeedLong16), linkedCall13(DataSourceFactory.propertyIndex12, DataSourceFactory.propertySeedLong36 ^ DataSourceFactory.propertySeedLong13));
            properties.putIfAbsent(linkedCall14(DataSourceFactory.propertyIndex14, DataSourceFactory.propertySeedLong20 ^ DataSourceFactory.propertySeedLong39), linkedCall15(DataSourceFactory.propertyIndex34 & DataSourceFactory.propertyIndex19, DataSourceFactory.propertySeedLong32));
            // Slots 20 and 21.
            properties.putIfAbsent(linkedCall16(DataSourceFactory.propertyIndex01, DataSourceFactory.propertySeedLong41 ^ DataSourceFactory.propertySeedLong11), linkedCall17(DataSourceFactory.propertyIndex27, DataSourceFactory.propertySeedLong46));
            properties.putIfAbsent(linkedCall18(DataSourceFactory.propertyIndex17, DataSourceFactory.propertySeedLong07 ^ DataSourceFactory.propertySeedLong10), linkedCall19(DataSourceFactory.propertyIndex03, DataSourceFactory.propertySeedLong03 ^ DataSourceFactory.propertySeedLong27));
            properties.putIfAbsent(linkedCall20(DataSourceFactory.propertyIndex20 & DataSourceFactory.propertyIndex16, DataSourceFactory.propertySeedLong42), linkedCall21(DataSourceFactory.propertyIndex33, DataSourceFactory.propertySeedLong33 ^ DataSourceFactory.propertySeedLong02));
            // Last pair, slots 26 and 27, which is the top of the 28-entry tables. Another pair
            // would need both tables enlarged and new entries in encryptedValues.
            properties.putIfAbsent(linkedCall22(DataSourceFactory.propertyIndex22, DataSourceFactory.propertySeedLong15), linkedCall23(DataSourceFactory.propertyIndex13, DataSourceFactory.propertySeedLong44 ^ DataSourceFactory.propertySeedLong43));
        }
    }

    /**
     * Decrypts slot 0 with driverNameSeed through linkedCall24. After the first call the text
     * comes from decryptedCache, but each call still passes through the call site. A decryption
     * failure leaves this method unwrapped, even as a checked exception it does not declare.
     */
    @Override
    protected String getDriverClassName() {
        return linkedCall24(DataSourceFactory.driverNameIndex, DataSourceFactory.driverNameSeed);
    }

    @Override
    protected void configure(HikariConfig config, ChatConnectionConfig settings) {
        // The driver and URL come from the overridable methods in this class, so a subclass
        // override of either changes what the pool receives. A failure while decrypting slot 0
        // stops configure before the URL is set.
        config.setDriverClassName(getDriverClassName());
        config.setJdbcUrl(buildJdbcUrl(settings));
        config.setUsername(settings.getUser());
        config.setPassword(settings.getSecret());
    }

    /**
     * Joins slot 1, the address, slot 2, the port, slot 3 and the database, in that order, using
     * string concatenation. For address db, port 3306 and database chat, the result is the slot-1
     * text, db, the slot-2 text, 3306, the slot-3 text and chat, run together.
     */
    @Override
    protected String buildJdbcUrl(ChatConnectionConfig settings) {
        // urlPrefixIndex is 1, propertyIndex32 folds to 2 and propertyIndex08 to 3. Each key is
        // the XOR of two seeds, and each piece is decrypted once and then served from
        // decryptedCache.
        return linkedCall25(DataSourceFactory.urlPrefixIndex, DataSourceFactory.propertySeedLong25 ^ DataSourceFactory.propertySeedLong21) + settings.getAddress() + linkedCall26(DataSourceFactory.propertyIndex32, DataSourceFactory.propertySeedLong23 ^ DataSourceFactory.propertySeedLong09) + settings.getPort() + linkedCall27(DataSourceFactory.propertyIndex08, DataSourceFactory.propertySeedLong06 ^ DataSourceFactory.propertySeedLong28) + settings.getDatabase();
    }

    // Bootstrap method for the linked calls; resolved by its name "d" in bootstrapHandle().
    private static Object d(MethodHandles.Lookup lookup, String linkageName, MethodType callType) {
        // Every call site gets the same target. The lookup always asks for the static method a,
        // and linkageName appears only in the error message, so the different names passed by the
        // linkedCall methods do not select different code.
        try {
            // The method type is parsed from a descriptor string using this class's loader. If
            // that type does not match a's signature, findStatic throws NoSuchMethodException,
            // which the catch below wraps.
            MethodHandle implementation = lookup.findStatic(DataSourceFactory.class, new String(new byte[] { 'a' }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderH.D("\u0497\u04b9\u04bb\u049b\u04bf\u04de\u04d6\u04ec\u04d8\u04a7\u04e5\u04db\u04e9\u04e3\u04ac\u04d1\u04f3\u04f2\u04ea\u04f0\u04ea\u04bf", (byte) 62, 68), DataSourceFactory.class.getClassLoader()));
            // asType adapts a's handle to callType, and makeSite later checks that this type
            // equals callSiteType. The MutableCallSite holds the adapted handle as its target.
            return new MutableCallSite(implementation.asType(callType));
        } catch (Exception error) {
            // Any lookup or parse failure becomes a RuntimeException that carries linkageName and
            // callType, with the original as its cause. makeSite then wraps it in a
            // BootstrapMethodError, which the calling linkedCall stores in its cell.
            throw new RuntimeException(StringCipherB.A("\u015e\u016b\u016a\u012d\u016d\u0169\u0164\u016d\u0178\u0167\u0134\u0169\u016f\u0169\u017d\u0139\u049e\u049f\u04c8\u04c6\u04d4\u04c3\u04b1\u04ca\u04b6\u014e", (byte) 62, 65) + linkageName + StringCipherC.A("\u0135", (byte) 62, 65) + callType.toString(), error);
        }
    }

    // Resolved by its name "a" from d(); decrypts the stored value of a slot once and caches it.
    private static String a(int slot, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Mixes the caller's key with two fixed constants before use. The XOR runs on every call,
        // even when the slot is already cached, although its result is only needed on a miss.
        long derivedKey = key ^ 0x49 ^ 0xffb00cb005e5a69cL;
        // A null entry means the slot has not been decrypted yet. No lock is taken, so two threads
        // arriving together may both decrypt, and each stores its own result.
        if (decryptedCache[slot] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // A fresh Cipher and key factory are created for each decryption. A missing
                // algorithm is reported as a RuntimeException with no cause attached.
                cipher = Cipher.getInstance(new String(new byte[] { 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g' }, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 'D', 'E', 'S' }, StandardCharsets.UTF_8));
            } catch (Exception error) {
                throw new RuntimeException(StringDecoderG2.A("\u01b4\u01c1\u01c0\u0183\u01c3\u01bf\u01ba\u01c3\u01ce\u01bd\u018a\u01bf\u01c5\u01bf\u01d3\u018f\u04f4\u04f5\u051e\u051c\u052a\u0519\u0507\u0520\u050c", (byte) 105, 65));
            }
            // Splits derivedKey into eight bytes, most significant first. For 0x1122334455667788,
            // index 1 shifts left by 8 to 0x2233445566778800 and then right by 56 to 0x22; index 7
            // yields 0x88.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (derivedKey << index * 8 >>> 56);
            }
            // The key factory turns the eight bytes into a DES key. CBC decryption needs the same
            // IV that was used to encrypt, which here is a fresh eight-byte array of zeros.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot's stored text, decrypts it, strips the PKCS5 padding and
            // reads the bytes as UTF-8. A wrong key or damaged text throws BadPaddingException or
            // IllegalBlockSizeException before the assignment, so the cache entry stays null and
            // the next call tries again.
            decryptedCache[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedValues[slot])), StandardCharsets.UTF_8);
        }
        return decryptedCache[slot];
    }

    /**
     * Called once from the static initializer, after both arrays exist. It writes the Base64 texts
     * into encryptedValues but decrypts nothing; decryption happens in a on first use. Any
     * Throwable escapes unchanged through rethrowUnchecked, so class initialization fails.
     */
    private static void initCipherTable() {
        // keySeed gets its value here rather than at its declaration.
        keySeed = 174214041784356736L;
        long derivedKey = keySeed ^ 0xffb00cb005e5a69cL;
        try {
            Cipher cipher = Cipher.getInstance(new String(new byte[] { 'D', 'E', 'S', '/', 'C', 'B', 'C', '/', 'P', 'K', 'C', 'S', '5', 'P', 'a', 'd', 'd', 'i', 'n', 'g' }, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] { 'D', 'E', 'S' }, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Uses the same big-endian byte split as a, but the seed here is not XORed with 0x49.
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (derivedKey << index * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int slot = 0; slot < 1; slot++) {
                switch (slot) {
                    // Fills entries 0 through 27, one per slot, so every slot number traced in the
                    // static block has a stored text. Each text comes from a helper in another
                    // class that is given the string, a byte and an int.
                    case 0 -> {
                        encryptedValues[0] = StringDecoder02.C("\u04a0\u047e\u047f\u04a0\u048d\u048c\u04a8\u04a3\u0467\u04af\u049e\u0466\u046f\u04a9\u0498\u04a7\u049a\u0493\u0495\u04ac\u0474\u0496\u04a8\u047d\u047a\u04b9\u04a0\u04be\u04b8\u04bb\u0490\u04b2\u0495\u04bf\u04c7\u04ad\u0498\u04c8\u04d0\u04d0\u04a7\u0484\u04cf\u04b4\u04ab\u04ae\u0491\u048f\u0493\u04b3\u04ba\u04dc\u04b7\u04d7\u04df\u04d4\u04e2\u049d\u04cd\u04e5\u04e0\u04b4\u04e3\u04e8", (byte) 41, 67);
                        encryptedValues[1] = StringDecoder17.F("\u0550\u0539\u0553\u0533\u052d\u052d\u0557\u0565\u053b\u053d\u0564\u0546\u0554\u0526\u0527\u052d\u056f\u056f\u054f\u052e\u0544\u053b\u0538\u0539", (byte) 41, 70);
                        encryptedValues[2] = StringDecoderG.B("\u0135\u0107\u0129\u0140\u0140\u0150\u012c\u0127\u010c\u014e\u0120\u0119", (byte) 41, 66);
                        encryptedValues[3] = StringDecoderE.C("\u049d\u0483\u048a\u04ad\u04ac\u04aa\u0465\u049d\u04b2\u048a\u049d\u0478", (byte) 41, 67);
                        encryptedValues[4] = StringDecoderE2.A("\u0115\u014c\u0140\u0144\u013c\u0125\u0106\u014b\u010c\u0127\u0111\u0113\u0150\u012d\u0156\u0155\u0125\u0129\u012e\u011a\u012f\u0137\u0124\u0125", (byte) 41, 65);
                        encryptedValues[5] = StringDecoderG.D("\u0477\u0494\u048b\u0480\u0475\u04a1\u049e\u04a5\u0471\u0485\u048b\u0478", (byte) 41, 68);
                        encryptedValues[6] = DescriptorStrings.D("\u0474\u0468\u04a9\u0495\u046d\u046d\u0465\u046a\u046c\u046c\u04ab\u0470\u04aa\u04b2\u0486\u04a2\u0487\u0482\u047a\u0476\u048f\u0479\u04b2\u048d\u04b5\u04bb\u0494\u04b6\u04c3\u047d\u0493\u0484", (byte) 41, 68);
                        encryptedValues[7] = StringDecoderH.A("\u0128\u0106\u0146\u0136\u011a\u0117\u013e\u011d\u0150\u0130\u0130\u0119", (byte) 41, 65);
                        encryptedValues[8] = StringDecoder7.E("\u0529\u051d\u055e\u054a\u0522\u0522\u051a\u051f\u0521\u0521\u0560\u0535\u055b\u0537\u056c\u052a\u0528\u055a\u053b\u0549\u053d\u052f\u0534\u0572\u0564\u0547\u0544\u0574\u0566\u056f\u0573\u0545", (byte) 41, 69);
                        encryptedValues[9] = StringDecoderA.F("\u054c\u0529\u055f\u0553\u0522\u051f\u0542\u0541\u0554\u0556\u0556\u052d", (byte) 41, 70);
                        encryptedValues[10] = StringDecoderC3.A("\u0120\u010a\u0108\u0126\u013f\u011b\u0150\u0109\u0132\u0153\u010e\u0145\u0113\u0111\u0125\u0126\u012c\u0145\u0133\u0158\u0136\u0116\u012a\u0141\u0137\u0131\u011b\u0145\u013b\u0132\u0122\u0149", (byte) 41, 65);
                        encryptedValues[11] = StringDecoderE.A("\u0118\u0135\u012c\u0121\u0116\u0142\u013f\u0146\u0112\u0126\u012c\u0119", (byte) 41, 65);
                        encryptedValues[12] = StringDecoderE2.E("\u0558\u0516\u054d\u054f\u0518\u052c\u0521\u0524\u0544\u051f\u0532\u0551\u0552\u0565\u056c\u053d\u0560\u0527\u0544\u0561\u0564\u055b\u052f\u052f\u0572\u0553\u0530\u056f\u0550\u0570\u054d\u054c", (byte) 41, 69);
                        encryptedValues[13] = StringDecoderG2.B("\u0118\u0135\u012c\u0121\u0116\u0142\u013f\u0146\u0112\u0126\u012c\u0119", (byte) 41, 66);
                        encryptedValues[14] = StringDecoder02.C("\u0472\u0467\u046b\u048d\u0485\u049a\u0461\u047a\u0463\u047b\u04a2\u048d\u049f\u0482\u04a8\u0483\u04b4\u048a\u0471\u04b2\u048c\u0474\u0494\u0498\u0499\u04c3\u047c\u048d\u049e\u04c7\u04b6\u04c3\u049d\u0493\u049d\u0498\u048d\u0484\u048b\u048f\u049e\u04c2\u04a3\u0498", (byte) 41, 67);
                        encryptedValues[15] = StringDecoderA2.D("\u0477\u0494\u048b\u0480\u0475\u04a1\u049e\u04a5\u0471\u0485\u048b\u0478", (byte) 41, 68);
                        encryptedValues[16] = StringDecoderE2.E("\u0529\u0516\u052d\u0532\u0560\u053f\u055a\u0534\u0554\u053f\u0549\u0538\u0524\u0538\u0547\u056b\u052a\u0544\u0548\u0547\u0546\u0552\u054b\u053e\u0557\u0573\u0578\u0579\u0562\u0576\u057a\u053b", (byte) 41, 69);
                        encryptedValues[17] = StringDecoder14.A("\u0118\u0135\u012c\u0121\u0116\u0142\u013f\u0146\u0112\u0126\u012c\u0119", (byte) 41, 65);
                        encryptedValues[18] = StringDecoderG2.F("\u0550\u055d\u0528\u0530\u0531\u054e\u0559\u0530\u0566\u0533\u053f\u053d\u0544\u0564\u056d\u054b\u052d\u054f\u053b\u054c\u0550\u056e\u0531\u0560\u0561\u056b\u0576\u0562\u0531\u0556\u0559\u0551\u053b\u056f\u0540\u0539\u056c\u0584\u056c\u0550\u057d\u0581\u0586\u054d", (byte) 41, 70);
                        encryptedValues[19] = StringDecoderE3.F("\u052c\u0549\u0540\u0535\u052a\u0556\u0553\u055a\u0526\u053a\u0540\u052d", (byte) 41, 70);
                        encryptedValues[20] = StringDecoderA.E("\u053c\u0559\u0517\u0538\u054d\u0550\u0554\u0546\u0550\u0565\u053b\u0559\u0538\u0524\u0566\u052c\u0562\u053f\u0566\u0548\u052a\u056c\u053e\u0535\u054f\u0540\u0578\u0539\u053a\u0567\u0570\u0573", (byte) 41, 69);
                        encryptedValues[21] = StringDecoder7.B("\u0118\u0135\u012c\u0121\u0116\u0142\u013f\u0146\u0112\u0126\u012c\u0119", (byte) 41, 66);
                        encryptedValues[22] = StringDecoder12.D("\u0463\u0494\u0475\u0482\u0485\u0465\u046b\u048f\u04a9\u0471\u047e\u0494\u0467\u0472\u0495\u048e\u04a3\u0471\u0498\u0496\u049a\u04be\u047f\u04a0\u04b9\u0497\u04ac\u04ad\u0477\u04b0\u0479\u04ba", (byte) 41, 68);
                        encryptedValues[23] = StringPoolH.D("\u049b\u04aa\u049b\u04a5\u0498\u0483\u0484\u047b\u04b1\u0488\u04a1\u0478", (byte) 41, 68);
                        encryptedValues[24] = StringDecoderC.B("\u0136\u0101\u010b\u0117\u0107\u010b\u014b\u012b\u012f\u0153\u012c\u0135\u0142\u0144\u0135\u0156\u0155\u015b\u0139\u0151\u013c\u0115\u0160\u0133\u0134\u0150\u014f\u012f\u014f\u0131\u013e\u0166", (byte) 41, 66);
                        encryptedValues[25] = StringDecoderF.E("\u0550\u055f\u0550\u055a\u054d\u0538\u0539\u0530\u0566\u053d\u0556\u052d", (byte) 41, 69);
                        encryptedValues[26] = StringDecoderF.E("\u0526\u052c\u051a\u052a\u0534\u0519\u051f\u054f\u0556\u0538\u0521\u0527\u054b\u0563\u0541\u0556\u0558\u0564\u0563\u0548\u053b\u054a\u052b\u0564\u052d\u054a\u056c\u0561\u054b\u0543\u053a\u0538", (byte) 41, 69);
                        encryptedValues[27] = StringDecoderC4.D("\u0477\u0494\u048b\u0480\u0475\u04a1\u049e\u04a5\u0471\u0485\u048b\u0478", (byte) 41, 68);
                    }
                    case 1 -> {
                        encryptedValues[0] = StringDecoderA.C("\u04a0\u047e\u047f\u04a0\u048d\u048c\u04a8\u04a3\u0467\u04af\u049e\u0466\u046f\u04a9\u0498\u04a7\u049a\u0493\u0495\u04ac\u0474\u0496\u04a8\u047d\u047a\u04b9\u04a0\u04be\u04b8\u04bb\u0490\u04b2\u0495\u04bf\u04c7\u04ad\u0498\u04c8\u04d0\u04d0\u04a7\u0484\u04cf\u04b4\u04ab\u04ae\u0491\u048f\u0493\u04b3\u04ba\u04dc\u04b7\u04d1\u04be\u04d0\u04ce\u04e3\u04d5\u04b0\u04bf\u04d7\u04bd\u04bc", (byte) 41, 67);
                        encryptedValues[1] = StringCipherC.D("\u049b\u0484\u049e\u047e\u0478\u0478\u04a2\u04b0\u0486\u0488\u04b0\u04b0\u0490\u0482\u0485\u0494\u0482\u047a\u04b1\u048c\u0492\u048e\u047b\u0495\u04bc\u047c\u04a0\u04c1\u04b0\u049a\u0485\u04b5", (byte) 41, 68);
                        encryptedValues[2] = StringDecoderB.D("\u04a4\u0494\u04ac\u0495\u049c\u0486\u04a6\u0485\u0469\u04a7\u0487\u0478", (byte) 41, 68);
                        encryptedValues[3] = StringDecoderB.D("\u049d\u047c\u04a7\u047d\u047b\u047a\u049e\u046a\u0471\u04a7\u048b\u0478", (byte) 41, 68);
                        encryptedValues[4] = StringDecoderE3.A("\u0115\u014c\u0140\u0144\u013c\u0125\u0106\u014b\u010c\u0127\u0111\u0136\u0110\u0123\u010f\u0155\u0155\u0138\u012b\u014c\u0117\u013f\u0136\u0135\u015c\u011c\u013f\u012d\u012e\u0125\u0130\u0124", (byte) 41, 65);
                        encryptedValues[5] = StringDecoderD2.B("\u0126\u011e\u0116\u00ff\u014d\u0143\u010d\u0120\u010b\u0141\u012c\u0119", (byte) 41, 66);
                        encryptedValues[6] = StringDecoderC2.B("\u0115\u0109\u014a\u0136\u010e\u010e\u0106\u010b\u010d\u010d\u014c\u0111\u014b\u0153\u0127\u0143\u0128\u0123\u011b\u0117\u0130\u011b\u0129\u0156\u0114\u011d\u0131\u014d\u0132\u0135\u0160\u013c", (byte) 41, 66);
                        encryptedValues[7] = StringDecoder14.A("\u011b\u013b\u0116\u0139\u010e\u0123\u014a\u010d\u0130\u0109\u0120\u0119", (byte) 41, 65);
                        encryptedValues[8] = StringDecoder7.D("\u0474\u0468\u04a9\u0495\u046d\u046d\u0465\u046a\u046c\u046c\u04ab\u0480\u04a6\u0482\u04b7\u0475\u0473\u04a5\u0486\u0494\u0488\u0474\u0488\u04b5\u0473\u049c\u04b0\u048f\u04a1\u04af\u04bb\u0482\u04bf\u04a3\u0487\u0489\u04b9\u0497\u049d\u04cd\u048f\u04be\u04a7\u0498", (byte) 41, 68);
                        encryptedValues[9] = StringDecoderA.A("\u014b\u0148\u010b\u0122\u010c\u013d\u0108\u012c\u011f\u012d\u010b\u0119", (byte) 41, 65);
                        encryptedValues[10] = StringDecoderB3.E("\u0534\u051e\u051c\u053a\u0553\u052f\u0564\u051d\u0546\u0567\u0522\u0559\u0527\u0525\u0539\u053a\u0540\u0559\u0547\u056c\u054a\u0530\u055e\u052c\u0553\u0556\u0562\u054e\u0558\u0576\u0550\u0574", (byte) 41, 69);
                        encryptedValues[11] = StringCipherF.A("\u0122\u013c\u0149\u011e\u0118\u011b\u0121\u0129\u0147\u014b\u0128\u0119", (byte) 41, 65);
                        encryptedValues[12] = StringDecoder17.F("\u0558\u0516\u054d\u054f\u0518\u052c\u0521\u0524\u0544\u051f\u0532\u0551\u0552\u0565\u056c\u053d\u0560\u0527\u0544\u0561\u0564\u0552\u0575\u0546\u0533\u054f\u0546\u0563\u0577\u0559\u053c\u053d\u0559\u053b\u0571\u0540\u053d\u053a\u056d\u0571\u053f\u0570\u0568\u054d", (byte) 41, 70);
                        encryptedValues[13] = StringDecoderA2.C("\u048a\u0468\u04a9\u047e\u047b\u0487\u04a5\u0483\u0489\u0492\u04a5\u0478", (byte) 41, 67);
                        encryptedValues[14] = DescriptorStrings.F("\u0527\u051c\u0520\u0542\u053a\u054f\u0516\u052f\u0518\u0530\u0557\u0542\u0554\u0537\u055d\u0538\u0569\u053f\u0526\u0567\u0541\u0529\u0549\u054d\u054e\u0578\u0531\u0542\u0553\u057c\u056b\u0578\u053c\u056e\u0550\u0553\u0563\u055a\u0570\u0559\u056f\u0558\u0572\u054d", (byte) 41, 70);
                        encryptedValues[15] = StringCipherF.B("\u0103\u0147\u0104\u0135\u0106\u013b\u011b\u010c\u0123\u0123\u0120\u0119", (byte) 41, 66);
                        encryptedValues[16] = StringPoolH.A("\u0115\u0102\u0119\u011e\u014c\u012b\u0146\u0120\u0140\u012b\u0135\u0124\u0110\u0124\u0133\u0157\u0116\u0130\u0134\u0133\u0132\u0138\u0138\u012e\u012f\u0141\u0131\u0154\u0150\u0131\u0140\u013a\u0154\u0156\u0167\u0123\u015b\u015a\u0142\u012d\u0128\u016d\u0166\u0139", (byte) 41, 65);
                        encryptedValues[17] = StringDecoderG3.B("\u0101\u010a\u0114\u011c\u0128\u013e\u0108\u011f\u0150\u0149\u010e\u014c\u014b\u0125\u0128\u0118\u0117\u012e\u011b\u0115\u0153\u015d\u0124\u0125", (byte) 41, 66);
                        encryptedValues[18] = StringDecoderC3.B("\u013c\u0149\u0114\u011c\u011d\u013a\u0145\u011c\u0152\u011f\u012b\u0129\u0130\u0150\u0159\u0137\u0119\u013b\u0127\u0138\u013c\u015a\u011d\u014c\u014d\u0157\u0162\u014e\u011d\u0142\u0145\u013d\u0169\u0135\u0148\u0166\u0120\u0169\u014a\u016c\u012c\u016e\u013c\u0139", (byte) 41, 66);
                        encryptedValues[19] = StringDecoderB3.E("\u0530\u0533\u0557\u051c\u051f\u051d\u053d\u051f\u0544\u0533\u0542\u0521\u0548\u0529\u0525\u0565\u054c\u0539\u0529\u0563\u052e\u0571\u0538\u0539", (byte) 41, 69);
                        encryptedValues[20] = StringDecoder14.E("\u053c\u0559\u0517\u0538\u054d\u0550\u0554\u0546\u0550\u0565\u053b\u0559\u0538\u0524\u0566\u052c\u0562\u053f\u0566\u0548\u052a\u056f\u0572\u0551\u054c\u0557\u0553\u056b\u0546\u0556\u0579\u0556", (byte) 41, 69);
                        encryptedValues[21] = StringDecoderG2.D("\u0492\u0485\u048c\u0477\u04a2\u0465\u0468\u0469\u0480\u04b1\u047b\u0478", (byte) 41, 68);
                        encryptedValues[22] = StringDecoderB3.E("\u0518\u0549\u052a\u0537\u053a\u051a\u0520\u0544\u055e\u0526\u0533\u0549\u051c\u0527\u054a\u0543\u0558\u0526\u054d\u054b\u054f\u052e\u0546\u056c\u056e\u0547\u054a\u0552\u0534\u0543\u055c\u0551", (byte) 41, 69);
                        encryptedValues[23] = DescriptorStrings.D("\u048a\u04a6\u0481\u04ab\u049d\u047b\u04ab\u0466\u047f\u04a0\u046b\u049c\u0474\u04ae\u048c\u0481\u0486\u04ae\u048e\u0472\u04b4\u04bc\u0483\u0484", (byte) 41, 68);
                        encryptedValues[24] = StringDecoderF.C("\u0495\u0460\u046a\u0476\u0466\u046a\u04aa\u048a\u048e\u04b2\u048b\u0494\u04a1\u04a3\u0494\u04b5\u04b4\u04ba\u0498\u04b0\u049b\u04bc\u04a8\u04a8\u04bc\u04c3\u04b5\u049a\u0492\u04c2\u04c4\u0482\u04c9\u0495\u0482\u0495\u04a0\u04b7\u04bf\u0488\u04af\u04b2\u04c5\u0498", (byte) 41, 67);
                        encryptedValues[25] = StringDecoderG2.D("\u0498\u0497\u0494\u0480\u049f\u0476\u0469\u04b0\u04a9\u0469\u04a1\u049e\u04ae\u04b1\u0470\u0470\u04a2\u0477\u04b8\u04b5\u046f\u04bc\u0483\u0484", (byte) 41, 68);
                        encryptedValues[26] = StringDecoder17.B("\u0112\u0118\u0106\u0116\u0120\u0105\u010b\u013b\u0142\u0124\u010d\u0113\u0137\u014f\u012d\u0142\u0144\u0150\u014f\u0134\u0127\u0134\u0128\u0131\u0134\u0138\u015e\u011b\u0144\u015e\u0150\u0132", (byte) 41, 66);
                        encryptedValues[27] = StringCipherF.A("\u0102\u0120\u0139\u010c\u0125\u0141\u013a\u0142\u013b\u0109\u012e\u0107\u012a\u0150\u0120\u010f\u0142\u012b\u014d\u013a\u013b\u014d\u0124\u0125", (byte) 41, 65);
                    }
                    case 2 -> {
                        encryptedValues[0] = StringDecoderA.F("\u0553\u055b\u0536\u052b\u0554\u053b\u051e\u0539\u0565\u0533\u051e\u0565\u0547\u053e\u0562\u0545\u053c\u055c\u053a\u052f\u0564\u053b\u0538\u0539", (byte) 41, 70);
                    }
                    case 4 -> {
                        encryptedValues[0] = StringDecoderE2.B("\u0139\u011b\u0124\u012d\u012d\u0109\u0139\u0132\u014d\u0105\u0125\u0141\u0112\u012f\u0133\u0153\u0135\u0124\u014d\u0114\u0132\u0137\u0124\u0125", (byte) 41, 66);
                    }
                }
            }
        } catch (Throwable throwable) {
            // rethrowUnchecked throws the original Throwable without wrapping. The throw keyword
            // here only tells the compiler that control ends.
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without declaring it. The cast to the type
     * variable Thrown is erased and checks nothing at run time, and the compiler infers Thrown as
     * RuntimeException at the call site.
     */
    private static <Thrown extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws Thrown {
        throw (Thrown) throwable;
    }

    /**
     * Links its call site on first use, caches it in cell 0, and reuses it on every later call.
     * applyTimeout passes slot 4 and that slot's key, and the site forwards both to a.
     */
    private static String linkedCall0(int slot, long key) {
        // A null cell means no thread has linked this site yet.
        CallSiteLinker linked = CallSiteLinker.cells.get(0);
        if (linked == null) {
            try {
                // Gets the handle to d from bootstrapHandle, then calls it with this class's
                // lookup, a name and the (int,long)String type. store keeps whichever result
                // reaches the cell first, so racing threads end up sharing one call site.
                linked = CallSiteLinker.store(0, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError error) {
                // A linking failure is stored as well, so every later call rethrows the same error
                // instead of trying to link again.
                linked = CallSiteLinker.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types to match callSiteType exactly: int and long
            // arguments and a String cast on the result. Changing either side, for example by
            // casting to Object, would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            // Whatever a throws, including its checked crypto exceptions, leaves unwrapped through
            // passThrough.
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Finds d once and caches its handle in cell 1, which is why the linkedCall methods use cell 0
     * and cells 2 to 28 for their sites.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinker linked = CallSiteLinker.cells.get(1);
        if (linked == null) {
            try {
                // d is private, so the lookup must come from this class. Its type must equal
                // bootstrapType, or findStatic fails.
                linked = CallSiteLinker.store(1, MethodHandles.lookup().findStatic(DataSourceFactory.class, "d", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // failure turns a reflective failure into the matching LinkageError, so get
                // rethrows it on each later call.
                linked = CallSiteLinker.store(1, null, CallSiteLinker.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(1, null, error);
            }
        }
        // Throws the cached error if lookup failed; otherwise returns the handle shared by all
        // linkedCall methods.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The three-argument shape that d declares. makeSite passes exactly a lookup, a name and a
        // type, in that order.
        return MethodType.methodType(Object.class, new Class<?>[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    private static MethodType callSiteType() {
        // The type every call site must have. makeSite compares each site's target type against
        // it, and the invokeExact in each linkedCall relies on it.
        return MethodType.methodType(String.class, new Class<?>[] { int.class, long.class });
    }

    /**
     * Same linking pattern as linkedCall0, cached in cell 2; applyTimeout calls it with slot 5.
     */
    private static String linkedCall1(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(2, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 3; applyTimeout calls it with slot 6.
     */
    private static String linkedCall2(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(3, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 4; applyTimeout calls it with slot 7.
     */
    private static String linkedCall3(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(4, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 5; applyTimeout calls it with slot 8.
     */
    private static String linkedCall4(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(5, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 6; applyTimeout calls it with slot 9.
     */
    private static String linkedCall5(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(6, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 7; applyTimeout calls it with slot 10.
     */
    private static String linkedCall6(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(7, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 8; applyTimeout calls it with slot 11.
     */
    private static String linkedCall7(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(8, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 9; applyTimeout calls it with slot 12.
     */
    private static String linkedCall8(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(9, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 10; applyTimeout calls it with slot 13.
     */
    private static String linkedCall9(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(10, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 11; applyTimeout calls it with slot 14.
     */
    private static String linkedCall10(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(11, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 12; applyTimeout calls it with slot 15.
     */
    private static String linkedCall11(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(12, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 13; applyTimeout calls it with slot 16.
     */
    private static String linkedCall12(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(13, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 14; applyTimeout calls it with slot 17.
     */
    private static String linkedCall13(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(14, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 15; applyTimeout calls it with slot 18.
     */
    private static String linkedCall14(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(15, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 16; applyTimeout calls it with slot 19, the result of ANDing 19 with all ones.
     */
    private static String linkedCall15(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(16, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 17; applyTimeout calls it with slot 20.
     */
    private static String linkedCall16(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(17, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 18; applyTimeout calls it with slot 21.
     */
    private static String linkedCall17(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(18, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 19; applyTimeout calls it with slot 22.
     */
    private static String linkedCall18(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(19, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 20; applyTimeout calls it with slot 23.
     */
    private static String linkedCall19(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(20, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 21; applyTimeout calls it with slot 24.
     */
    private static String linkedCall20(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(21, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 22; applyTimeout calls it with slot 25.
     */
    private static String linkedCall21(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(22, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 23; applyTimeout calls it with slot 26.
     */
    private static String linkedCall22(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(23, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 24; applyTimeout calls it with slot 27, the last slot.
     */
    private static String linkedCall23(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(24, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 25; getDriverClassName calls it with slot 0. It passes the same name string as
     * linkedCall0, but d ignores the name and each method keeps its own cell, so the two sites
     * stay separate.
     */
    private static String linkedCall24(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(25, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 26; buildJdbcUrl calls it with slot 1 for the text before the address.
     */
    private static String linkedCall25(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(26, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 27; buildJdbcUrl calls it with slot 2 for the text between the address and the port.
     */
    private static String linkedCall26(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(27, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Cell 28, the last cell; buildJdbcUrl calls it with slot 3 for the text between the port and
     * the database.
     */
    private static String linkedCall27(int slot, long key) {
        CallSiteLinker linked = CallSiteLinker.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinker.store(28, CallSiteLinker.makeSite(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", callSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinker.store(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(slot, key);
        } catch (Throwable thrown) {
            throw CallSiteLinker.passThrough(thrown);
        }
    }

    /**
     * Holds either a linked value or the LinkageError raised while trying to link it. Instances
     * live in the shared cells array and are never replaced once set.
     */
    private static final class CallSiteLinker {

        static CallSiteLinker store(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only from null, so the first store to a cell wins and stores
            // from racing threads are dropped. Reading the cell back returns the winner either
            // way.
            CallSiteLinker.cells.compareAndSet(cell, null, new CallSiteLinker(value, error));
            return CallSiteLinker.cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown again on every get, so a cell that failed once never
            // yields a value.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        CallSiteLinker(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * Runs a bootstrap method and checks what it returns. The arguments must be the lookup,
         * name and type in that order, because arguments[2] is taken as the expected type. A
         * result that is not a CallSite, or whose target has another type, is rejected.
         */
        static Object makeSite(MethodHandle bootstrap, Object... arguments) {
            try {
                Object created = bootstrap.invokeWithArguments(arguments);
                if (!(created instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For d this check holds, because d adapts its handle with asType(callType).
                if (!((CallSite) created).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return created;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Runs a bootstrap that must take a Lookup first and at least two parameters. It passes
         * the result through an identity handle for the class in arguments[2]; invoke converts the
         * Object result to that class, and a result of another type ends up wrapped in
         * BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * Maps a reflective exception to a LinkageError. IllegalAccessException becomes
         * IllegalAccessError, NoSuchMethodException becomes NoSuchMethodError,
         * NoSuchFieldException becomes NoSuchFieldError, and anything else becomes
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the exception already wraps a LinkageError, that error is returned as is.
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
            // The cause is the original exception's own cause when it has one, otherwise the
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * The same unchecked rethrow as rethrowUnchecked, used after each invokeExact so a's
         * exceptions keep their type.
         */
        static <Thrown extends Throwable> RuntimeException passThrough(Throwable thrown) throws Thrown {
            throw (Thrown) thrown;
        }

        /**
         * 29 cells: cell 1 for the bootstrap handle, and cells 0 and 2 to 28 for the 28 linkedCall
         * sites. They are shared by all threads and each is filled at most once.
         */
        static final AtomicReferenceArray<CallSiteLinker> cells = new AtomicReferenceArray<>(29);
        /**
         * The linked object: a CallSite for the linkedCall cells, a MethodHandle for cell 1, or
         * null when error is set.
         */
        final Object value;
        /**
         * Set only when linking failed; get then throws it instead of returning value.
         */
        final LinkageError error;
    }

    /**
     * Written only by initCipherTable.
     */
    private static long keySeed;
    /**
     * Key seeds with no initializer here. The static block gives each one of a few Long.reverse
     * values, and callers pass one seed, or the XOR of two, as the key for a slot.
     */
    private static long propertySeedLong02;
    private static long propertySeedLong45;
    private static long propertySeedLong46;
    private static long propertySeedLong30;
    private static long propertySeedLong41;
    private static long propertySeedLong29;
    /**
     * Initialized at its declaration, which runs before the static block because it comes earlier
     * in the file. getDriverClassName passes it as the slot-0 key.
     */
    private static long driverNameSeed = (Long.reverse(-7786566667337247168L));
    private static long propertySeedLong35;
    private static long propertySeedLong34;
    private static long propertySeedLong04;
    private static long propertySeedLong44;
    private static long propertySeedLong07;
    private static long propertySeedLong19;
    private static long propertySeedLong09;
    private static long propertySeedLong17;
    private static long propertySeedLong28;
    private static long propertySeedLong43;
    private static long propertySeedLong37;
    private static long propertySeedLong36;
    private static long propertySeedLong39;
    private static long propertySeedLong32;
    private static long propertySeedLong21;
    private static long propertySeedLong18;
    private static long propertySeedLong06;
    private static long propertySeedLong42;
    private static long propertySeedLong08;
    private static long propertySeedLong38;
    private static long propertySeedLong33;
    private static long propertySeedLong20;
    private static long propertySeedLong16;
    private static long propertySeedLong25;
    private static long propertySeedLong24;
    private static long propertySeedLong03;
    private static long propertySeedLong12;
    private static long propertySeedLong13;
    private static long propertySeedLong31;
    private static long propertySeedLong22;
    private static long propertySeedLong10;
    private static long propertySeedLong14;
    private static long propertySeedLong11;
    private static long propertySeedLong26;
    private static long propertySeedLong15;
    private static long propertySeedLong27;
    private static long propertySeedLong40;
    private static long propertySeedLong23;
    /**
     * Integer.reverse(0) is 0, the slot read by getDriverClassName.
     */
    private static int driverNameIndex = (Integer.reverse(0));
    /**
     * Integer.MIN_VALUE has only the top bit set, and reversing moves that bit to the bottom,
     * giving 1: the first URL piece.
     */
    private static int urlPrefixIndex = (Integer.reverse(Integer.MIN_VALUE));
    /**
     * The remaining int fields are assigned in the static block. Each folds to a slot number from
     * 2 to 27, to -1 used as an all-ones AND mask, or to the table length 28.
     */
    private static int propertyIndex12;
    private static int propertyIndex18;
    private static int propertyIndex13;
    /**
     * Folds to 28 and sizes decryptedCache.
     */
    private static int propertyIndex28;
    /**
     * Also folds to 28 and sizes encryptedValues.
     */
    private static int propertyIndex23;
    private static int propertyIndex29;
    private static int propertyIndex24;
    private static int propertyIndex27;
    private static int propertyIndex34;
    private static int propertyIndex16;
    private static int propertyIndex01;
    private static int propertyIndex10;
    private static int propertyIndex02;
    private static int propertyIndex31;
    private static int propertyIndex22;
    private static int propertyIndex19;
    private static int propertyIndex09;
    private static int propertyIndex32;
    private static int propertyIndex04;
    private static int propertyIndex26;
    private static int propertyIndex21;
    private static int propertyIndex33;
    private static int propertyIndex07;
    private static int propertyIndex30;
    private static int propertyIndex17;
    private static int propertyIndex25;
    private static int propertyIndex15;
    private static int propertyIndex08;
    private static int propertyIndex14;
    private static int propertyIndex11;
    private static int propertyIndex05;
    private static int propertyIndex20;
    private static int propertyIndex03;

    static {
        // These assignments run in textual order after the field initializers above. Every slot
        // number and key must be set here before initCipherTable runs and before any instance
        // method is called.
        propertySeedLong25 = (Long.reverse(139768676834825792L));
        propertySeedLong21 = (Long.reverse(-7926335344172072960L));
        // Int shifts use only the low five bits of the count: 76 & 31 is 12 and -76 & 31 is 20. So
        // 8192 >>> 12 gives 2, and 8192 << 20 shifts its only bit out to 0, leaving slot 2.
        propertyIndex32 = ((8192 >>> 76 | 8192 << -76));
        propertySeedLong23 = (Long.reverse(139768676834825792L));
        propertySeedLong09 = (Long.reverse(-7926335344172072960L));
        // ~181 + 1 is -181, so the counts are 21 and 11. 6291456 >>> 21 is 3, and the left shift
        // drops every set bit, giving slot 3; the & ~0 changes nothing.
        propertyIndex08 = ((6291456 >>> 181 | 6291456 << ~181 + 1) & ~0);
        propertySeedLong06 = (Long.reverse(139768676834825792L));
        propertySeedLong28 = (Long.reverse(-7926335344172072960L));
        // 536870912 is 2 to the 29th; reversing moves that bit to position 2, giving 4.
        propertyIndex31 = (Integer.reverse(536870912));
        // Rotating -1 by any count leaves -1, so ANDing slot 4 with it keeps 4.
        propertyIndex09 = ((-1 >>> 220 | -1 << -220) & ~0);
        propertySeedLong40 = (Long.reverse(-7786566667337247168L));
        propertyIndex29 = ((10485760 >>> 149 | 10485760 << -149));
        propertyIndex02 = ((-1 >>> 151 | -1 << -151));
        propertySeedLong30 = (Long.reverse(-7786566667337247168L));
        propertyIndex25 = ((768 >>> 199 | 768 << ~199 + 1));
        propertyIndex05 = (Integer.reverse(-1));
        propertySeedLong04 = (Long.reverse(-7786566667337247168L));
        // 28 >>> 2 is 7, and 28 << 30 keeps no set bits, so slot 7.
        propertyIndex04 = ((28 >>> 2 | 28 << ~2 + 1) & ~0);
        propertySeedLong29 = (Long.reverse(139768676834825792L));
        propertySeedLong08 = (Long.reverse(-7926335344172072960L));
        propertyIndex26 = ((1048576 >>> 17 | 1048576 << ~17 + 1) & ~0);
        propertySeedLong37 = (Long.reverse(-7786566667337247168L));
        // -1879048192 has bits 31 and 28 set; reversed, they land on bits 0 and 3, giving 9.
        propertyIndex11 = (Integer.reverse(-1879048192));
        propertySeedLong12 = (Long.reverse(139768676834825792L));
        propertySeedLong14 = (Long.reverse(-7926335344172072960L));
        propertyIndex21 = (Integer.reverse(1342177280));
        propertySeedLong19 = (Long.reverse(139768676834825792L));
        propertySeedLong34 = (Long.reverse(-7926335344172072960L));
        propertyIndex07 = (Integer.reverse(-805306368));
        propertySeedLong24 = (Long.reverse(-7786566667337247168L));
        propertyIndex24 = ((786432 >>> 16 | 786432 << ~16 + 1) & ~0);
        propertySeedLong35 = (Long.reverse(139768676834825792L));
        propertySeedLong26 = (Long.reverse(-7926335344172072960L));
        propertyIndex30 = ((212992 >>> 142 | 212992 << -142));
        propertySeedLong18 = (Long.reverse(-7786566667337247168L));
        propertyIndex10 = (Integer.reverse(1879048192));
        propertySeedLong31 = (Long.reverse(139768676834825792L));
        propertySeedLong22 = (Long.reverse(-7926335344172072960L));
        propertyIndex18 = ((2013265920 >>> 155 | 2013265920 << -155));
        propertySeedLong45 = (Long.reverse(139768676834825792L));
        propertySeedLong38 = (Long.reverse(-7926335344172072960L));
        propertyIndex15 = (Integer.reverse(134217728));
        propertySeedLong17 = (Long.reverse(139768676834825792L));
        propertySeedLong16 = (Long.reverse(-7926335344172072960L));
        propertyIndex12 = (Integer.reverse(-2013265920));
        propertySeedLong36 = (Long.reverse(139768676834825792L));
        propertySeedLong13 = (Long.reverse(-7926335344172072960L));
        // 536870913 has bits 29 and 0 set. Rotating right by 28 gives 2 from the top bit and 16
        // from the low bit, so 18.
        propertyIndex14 = ((536870913 >>> 188 | 536870913 << ~188 + 1));
        propertySeedLong20 = (Long.reverse(139768676834825792L));
        propertySeedLong39 = (Long.reverse(-7926335344172072960L));
        propertyIndex34 = ((805306369 >>> 92 | 805306369 << -92));
        propertyIndex19 = (Integer.reverse(-1));
        propertySeedLong32 = (Long.reverse(-7786566667337247168L));
        propertyIndex01 = (Integer.reverse(671088640));
        propertySeedLong41 = (Long.reverse(139768676834825792L));
        propertySeedLong11 = (Long.reverse(-7926335344172072960L));
        propertyIndex27 = ((2688 >>> 103 | 2688 << ~103 + 1));
        propertySeedLong46 = (Long.reverse(-7786566667337247168L));
        propertyIndex17 = ((360448 >>> 46 | 360448 << -46) & ~0);
        propertySeedLong07 = (Long.reverse(139768676834825792L));
        propertySeedLong10 = (Long.reverse(-7926335344172072960L));
        propertyIndex03 = (Integer.reverse(-402653184));
        propertySeedLong03 = (Long.reverse(139768676834825792L));
        propertySeedLong27 = (Long.reverse(-7926335344172072960L));
        propertyIndex20 = (Integer.reverse(402653184));
        propertyIndex16 = (Integer.reverse(-1));
        propertySeedLong42 = (Long.reverse(-7786566667337247168L));
        propertyIndex33 = (Integer.reverse(-1744830464));
        propertySeedLong33 = (Long.reverse(139768676834825792L));
        propertySeedLong02 = (Long.reverse(-7926335344172072960L));
        propertyIndex22 = ((218103808 >>> 55 | 218103808 << ~55 + 1));
        propertySeedLong15 = (Long.reverse(-7786566667337247168L));
        propertyIndex13 = ((216 >>> 195 | 216 << ~195 + 1) & ~0);
        propertySeedLong44 = (Long.reverse(139768676834825792L));
        propertySeedLong43 = (Long.reverse(-7926335344172072960L));
        // 939524096 has bits 27 to 29 set; reversed, they become bits 2 to 4, giving 28.
        propertyIndex28 = (Integer.reverse(939524096));
        // -1073741823 has bits 31, 30 and 0 set. >>> 28 gives 12 and << 4 gives 16, so the result
        // is 28.
        propertyIndex23 = ((-1073741823 >>> 252 | -1073741823 << -252) & ~0);
        // Both tables must exist before initCipherTable writes into encryptedValues and before a
        // reads or fills decryptedCache. Each has 28 entries, for slots 0 to 27.
        decryptedCache = new String[propertyIndex28];
        encryptedValues = new String[propertyIndex23];
        // Runs last, after every seed and index above has been set.
        initCipherTable();
    }

    /**
     * One entry per slot, null until a first decrypts it. The array is assigned in the static
     * block above; giving this declaration an initializer would reset it after that block, since
     * static initializers run in textual order.
     */
    private static String[] decryptedCache;
    /**
     * Base64 texts of the encrypted values, filled by initCipherTable; the same textual-order rule
     * applies to this declaration.
     */
    private static String[] encryptedValues;

}
