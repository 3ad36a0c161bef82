/*
 * Supplies the data-source settings for the chat program's HikariCP pool by overriding hooks of
 * AbstractPoolConfig: the driver class name, the JDBC URL, the lifetime properties and the
 * HikariConfig data source properties. Every literal those hooks use comes from one of twelve
 * decodeText methods. Each lazily links a CallSite in its own CallSiteCache slot and invokes its
 * target with an index and a long. That target, a, DES-decrypts the Base64 entry
 * cipherTexts[index] under a key derived from the long, and caches the text in decryptedTexts. The
 * static block must run before any hook, since it sizes and fills cipherTexts.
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

public class HikariPoolSettings extends AbstractPoolConfig {

    /**
     * Set in initCipherTable and XORed there with a fixed constant to form that method's key.
     */
    private static long cipherKeySeed;
    private static int cacheSize;
    private static int cipherSize;
    /**
     * Each index field below evaluates to one slot from 0 to 11 of decryptedTexts and cipherTexts,
     * and no two are equal. Integer.reverse(0) is 0, and Integer.reverse(-2147483648) moves the
     * sign bit to bit 0, giving 1. The paired key fields are XORed together at the call site and
     * passed on as the seed.
     */
    private static int jdbcUrlIndex = Integer.reverse(0);
    private static long jdbcUrlKeyA = Long.reverse(7427046372601690528L);
    private static long jdbcUrlKeyB = Long.reverse(288230376151711744L);
    private static int jdbcPrefixIndex = Integer.reverse(-2147483648);
    private static long jdbcPrefixKeyA = Long.reverse(7427046372601690528L);
    private static long jdbcPrefixKeyB = Long.reverse(288230376151711744L);
    private static int separatorIndexA = Integer.reverse(1073741824);
    private static long separatorKeyA = Long.reverse(7427046372601690528L);
    private static long separatorKeyB = Long.reverse(288230376151711744L);
    /**
     * Java masks an int shift count to its low five bits, so 73 acts as 9 and -73 as 23. 1536 >>>
     * 9 is 3 and 1536 << 23 overflows to 0, giving index 3.
     */
    private static int separatorIndexB = 1536 >>> 73 | 1536 << -73;
    private static long separatorKeyC = Long.reverse(7427046372601690528L);
    private static long separatorKeyD = Long.reverse(288230376151711744L);
    private static int dsClassIndex = Integer.reverse(536870912);
    private static long dsClassKeyA = Long.reverse(7427046372601690528L);
    private static long dsClassKeyB = Long.reverse(288230376151711744L);
    private static int userKeyIndex = Integer.reverse(-1610612736);
    private static long userKeyA = Long.reverse(7427046372601690528L);
    private static long userKeyB = Long.reverse(288230376151711744L);
    private static int portKeyIndex = Integer.reverse(1610612736);
    private static long portKeyA = Long.reverse(7427046372601690528L);
    private static long portKeyB = Long.reverse(288230376151711744L);
    /**
     * 132 masks to 4 and -132 to 28, so 112 >>> 4 is 7 and 112 << 28 drops every set bit, giving
     * index 7. The mask below is Integer.reverse(-1), which is -1, so the AND in configurePool
     * leaves the index unchanged.
     */
    private static int hostKeyIndex = 112 >>> 132 | 112 << -132;
    private static int hostKeyMask = Integer.reverse(-1);
    private static long hostKeySeed = Long.reverse(7138815996449978784L);
    /**
     * 4194304 is 2 to the 22nd. The right shift by 115 masks to 19 and gives 8, the left shift by
     * 13 overflows to 0, and & ~0 keeps every bit, so the index is 8.
     */
    private static int passKeyIndex = (4194304 >>> 115 | 4194304 << -115) & ~0;
    /**
     * Rotating -1 by any count yields -1, so this mask keeps every bit of passKeyIndex.
     */
    private static int passKeyMask = -1 >>> 4 | -1 << -4;
    private static long passKeySeed = Long.reverse(7138815996449978784L);
    /**
     * Reversing 0x90000000 sets bits 0 and 3, giving 9.
     */
    private static int pwKeyIndex = Integer.reverse(-1879048192);
    private static int pwKeyMask = -1 >>> 8 | -1 << -8;
    private static long pwKeySeed = Long.reverse(7138815996449978784L);
    /**
     * 0x50000000 reverses to 10 and the index from 0xD0000000 reverses to 11, so the two property
     * names removed in applyLifetimeProperty come from the last two slots.
     */
    private static int removeIndexA = Integer.reverse(1342177280);
    private static long removeKeyA = Long.reverse(7427046372601690528L);
    private static long removeKeyB = Long.reverse(288230376151711744L);
    private static int removeIndexB = Integer.reverse(-805306368);
    private static long removeKeyC = Long.reverse(7427046372601690528L);
    private static long removeKeyD = Long.reverse(288230376151711744L);
    /**
     * Static initializers run in textual order, so this array exists before the static block. 12
     * rotated by 96, which masks to 0, stays 12: one cached text per index.
     */
    private static String[] decryptedTexts = new String[cacheSize = (12 >>> 96 | 12 << -96) & ~0];
    /**
     * Base64 entries that a decodes on demand; only initCipherTable writes them.
     */
    private static String[] cipherTexts;

    static {
        // 255 masks to 31, so 6 >>> 31 is 0, and -255 masks to 1, so 6 << 1 is 12, giving 12
        // entries. The array must be allocated here, before initCipherTable writes into it.
        cipherTexts = new String[cipherSize = (6 >>> 255 | 6 << -255) & ~0];
        initCipherTable();
    }

    /**
     * Builds the call site for a bootstrap request. It finds a static method of this class, adapts
     * the handle with asType to the requested type so the exact type check in CallSiteCache.site
     * passes, and wraps it in a MutableCallSite. Its Lookup, String, MethodType parameters and
     * Object result match bootstrapType. Any lookup or adaptation failure becomes a
     * RuntimeException whose message carries the requested name and type.
     */
    private static Object makeCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(HikariPoolSettings.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecoderH.F("",(byte) 97, 70), HikariPoolSettings.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(FormatStringDecoderD.C("", (byte) 97, 67) + name + MethodDescriptorDecoder.E("",(byte) 97, 69) + type.toString(), e);
        }
    }

    /**
     * Runs once from the static block and stores the Base64 entries that a later reads by index.
     * Any Throwable is passed on unchanged through rethrow, so a failure here aborts class
     * initialization.
     */
    private static void initCipherTable() {
        try {
            cipherKeySeed = 405150822554683622L;
            long cipherKey = cipherKeySeed ^ 0x5e26cc710a295fb1L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (cipherKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (cipherKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            for (int idx = 0; idx < 1; idx++) {
                switch (idx) {
                    case 0:
                        // Each entry comes from a static helper of another class, and entry k is
                        // the text that a decodes for index k.
                        cipherTexts[0] = StringCipherD.C("", (byte) 99, 67);
                        cipherTexts[1] = StringCipherC.E("", (byte) 99, 69);
                        cipherTexts[2] = StringDecoderC3.A("", (byte) 99, 65);
                        cipherTexts[3] = StringDecoder.C("", (byte) 99, 67);
                        cipherTexts[4] = StringPoolH.B("", (byte) 99, 66);
                        cipherTexts[5] = StringDecryptor.B("", (byte) 99, 66);
                        cipherTexts[6] = FormatStringDecoderA.F("", (byte) 99, 70);
                        cipherTexts[7] = StringDecoder20.D("", (byte) 99, 68);
                        cipherTexts[8] = StringDecoder19.D("", (byte) 99, 68);
                        cipherTexts[9] = StringDecoderC3.E("", (byte) 99, 69);
                        cipherTexts[10] = CipherStringDecoder.E("", (byte) 99, 69);
                        cipherTexts[11] = FormatStringDecoderH.E("", (byte) 99, 69);
                        break;
                    case 1:
                        cipherTexts[0] = StringDecoder.F("", (byte) 99, 70);
                        cipherTexts[1] = StringDecoder7.A("", (byte) 99, 65);
                        cipherTexts[2] = FormatStringDecoderE.D("", (byte) 99, 68);
                        cipherTexts[3] = StringPoolD.E("", (byte) 99, 69);
                        cipherTexts[4] = CipherStringDecoder.A("", (byte) 99, 65);
                        cipherTexts[5] = FormatStringDecoderH.B("", (byte) 99, 66);
                        cipherTexts[6] = StringDecoderC3.D("", (byte) 99, 68);
                        cipherTexts[7] = StringDecoderC3.D("", (byte) 99, 68);
                        cipherTexts[8] = StringDecoder10.B("", (byte) 99, 66);
                        cipherTexts[9] = StringDecoder.C("", (byte) 99, 67);
                        cipherTexts[10] = FormatStringDecoderG.E("", (byte) 99, 69);
                        cipherTexts[11] = FormatStringDecoderA.B("", (byte) 99, 66);
                        break;
                    case 2:
                        cipherTexts[0] = StringCipherF.C("", (byte) 99, 67);
                        break;
                    case 4:
                        cipherTexts[0] = StringPoolD.F("", (byte) 99, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow never returns normally; the throw keyword only tells the compiler that
            // control ends here.
            throw rethrow(e);
        }
    }

    // Resolved by its name "a" through makeCallSite.
    private static String a(int idx, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is the caller's seed XORed with 0x20 and a fixed constant. It is computed on
        // every call but used only when the slot is still empty.
        long keyValue = seed ^ 0x20L ^ 0x5e26cc710a295fb1L;
        // A filled slot is returned as is, so each index is decrypted once and later calls reuse
        // the text. The index must lie in 0 to 11 or the array access throws.
        if (decryptedTexts[idx] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                // A new Cipher and key factory are made on each cache miss. If either algorithm is
                // unavailable, the checked exception is replaced by a RuntimeException with a
                // decoded message.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder.D("", (byte) 78, 68));
            }
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first. For 0x0102030405060708,
            // byte 0 is 0x01, and for n = 1 the shift left by 8 then right by 56 yields 0x02.
            keyBytes[0] = (byte) (keyValue >>> 56);
            for (int n = 1; n < 8; n++) {
                keyBytes[n] = (byte) (keyValue << n * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // The steps are Base64 decode, then doFinal, then UTF-8 decode. A wrong key or a
            // corrupt entry surfaces as BadPaddingException or IllegalBlockSizeException, which a
            // declares, and the slot stays null.
            decryptedTexts[idx] = new String(cipher.doFinal(Base64.getDecoder().decode(cipherTexts[idx])), StandardCharsets.UTF_8);
        }
        return decryptedTexts[idx];
    }

    /**
     * Same as the three-argument form with no HikariConfig callback, building a PRIMARY pool.
     */
    public static HikariPoolSettings create(ChatContext<?> chatContext, DatabaseSettingsHolder holder) {
        return create(chatContext, holder, null);
    }

    /**
     * The consumer goes to AbstractPoolConfig as given; null is accepted here because the
     * two-argument form passes it.
     */
    public static HikariPoolSettings create(ChatContext<?> chatContext, DatabaseSettingsHolder holder, Consumer<HikariConfig> consumer) {
        return new HikariPoolSettings(chatContext, holder, consumer, PoolVariant.PRIMARY);
    }

    /**
     * Builds a SECONDARY pool, and never with a caller callback.
     */
    public static HikariPoolSettings createVariantB(ChatContext<?> chatContext, DatabaseSettingsHolder holder) {
        return new HikariPoolSettings(chatContext, holder, null, PoolVariant.SECONDARY);
    }

    /**
     * Always declares DriverType.DATA_SOURCE; callers choose the variant only through the static
     * factories.
     */
    private HikariPoolSettings(ChatContext<?> chatContext,
                               DatabaseSettingsHolder holder,
                               Consumer<HikariConfig> consumer,
                               PoolVariant variant) {
        super(DriverType.DATA_SOURCE, chatContext, holder, consumer, variant);
    }

    @Override
    protected String getDriverClassName() {
        // Slot 0; the two key fields are XORed into the seed that a turns into its DES key.
        return decodeText5(jdbcUrlIndex, jdbcUrlKeyA ^ jdbcUrlKeyB);
    }

    @Override
    protected String buildJdbcUrl(DatabaseSettingsHolder holder) {
        // Concatenates, in this order: the prefix from slot 1, holder.getKey(), the separator from
        // slot 2, holder.getPort(), the separator from slot 3, and holder.getHost(). A null from
        // any getter is appended as the text null by string concatenation.
        return decodeText0(jdbcPrefixIndex, jdbcPrefixKeyA ^ jdbcPrefixKeyB)
                + holder.getKey()
                + decodeText1(separatorIndexA, separatorKeyA ^ separatorKeyB)
                + holder.getPort()
                + decodeText2(separatorIndexB, separatorKeyC ^ separatorKeyD)
                + holder.getHost();
    }

    @Override
    protected void applyLifetimeProperty(Properties properties, boolean enabled) {
        // super runs first so the two removals act on whatever it put into properties; the other
        // order would let those entries come back. Removing a key that is absent does nothing.
        super.applyLifetimeProperty(properties, enabled);
        properties.remove(decodeText3(removeIndexA, removeKeyA ^ removeKeyB));
        properties.remove(decodeText4(removeIndexB, removeKeyC ^ removeKeyD));
    }

    @Override
    protected void configurePool(HikariConfig config, DatabaseSettingsHolder holder) {
        // Slot 4 names the data source class, and the five properties below take their keys from
        // slots 5 to 9, each decoded once and then served from the cache.
        config.setDataSourceClassName(decodeText6(dsClassIndex, dsClassKeyA ^ dsClassKeyB));
        config.addDataSourceProperty(decodeText7(userKeyIndex, userKeyA ^ userKeyB), holder.getKey());
        // The port is turned into text with Integer.toString before it is stored as a property
        // value.
        config.addDataSourceProperty(decodeText8(portKeyIndex, portKeyA ^ portKeyB), Integer.toString(holder.getPort()));
        config.addDataSourceProperty(decodeText9(hostKeyIndex & hostKeyMask, hostKeySeed), holder.getHost());
        config.addDataSourceProperty(decodeText10(passKeyIndex & passKeyMask, passKeySeed), holder.getUser());
        config.addDataSourceProperty(decodeText11(pwKeyIndex & pwKeyMask, pwKeySeed), holder.getPassword());
    }

    /**
     * The cast to the type parameter T is unchecked, so the compiler treats the throw as unchecked
     * and a checked Throwable leaves without being declared or wrapped. The RuntimeException
     * return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * CallSiteCache slot 0 holds this method's call site. The first caller builds it through the
     * bootstrap handle, and keep stores either the site or the LinkageError. Later calls reuse the
     * stored result, so a failed link is rethrown each time without a retry. Any Throwable from
     * the target passes up unchanged.
     */
    private static String decodeText0(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(0);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, hence the casts. numericKey
            // becomes a's index and seed becomes its key seed.
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Caches in slot 1 the handle that every decodeText method uses as its bootstrap. A
     * ReflectiveOperationException is turned into a LinkageError by failure, so it can be stored
     * and rethrown like a link error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cachedValue = CallSiteCache.cells.get(1);
        if (cachedValue == null) {
            try {
                // Looks up a static method with bootstrapType's signature, the same Lookup,
                // String, MethodType to Object shape as makeCallSite.
                cachedValue = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(HikariPoolSettings.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                cachedValue = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) cachedValue.get();
    }

    /**
     * The shape a bootstrap method must have: Lookup, name and MethodType parameters with an
     * Object result.
     */
    private static MethodType bootstrapType() {
        Class<?>[] methodArgs = new Class<?>[3];
        methodArgs[0] = MethodHandles.Lookup.class;
        methodArgs[1] = String.class;
        methodArgs[2] = MethodType.class;
        return MethodType.methodType(Object.class, methodArgs);
    }

    /**
     * (int, long) returning String, the shape of a and of each decodeText method; site compares
     * the built target's type with this.
     */
    private static MethodType stringSiteType() {
        Class<?>[] methodArgs = new Class<?>[2];
        methodArgs[0] = int.class;
        methodArgs[1] = long.class;
        return MethodType.methodType(String.class, methodArgs);
    }

    /**
     * Same pattern as decodeText0, but with slot 2. Slot 1 belongs to bootstrapHandle, so slots 2
     * to 12 belong to decodeText1 to decodeText11 in order.
     */
    private static String decodeText1(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(2);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText2(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(3);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText3(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(4);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText4(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(5);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText5(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(6);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText6(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(7);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText7(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(8);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText8(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(9);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText9(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(10);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String decodeText10(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(11);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(11, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Uses slot 12, the last of the 13 cells.
     */
    private static String decodeText11(int numericKey, long seed) {
        CallSiteCache cachedValue = CallSiteCache.cells.get(12);
        if (cachedValue == null) {
            try {
                cachedValue = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError linkageError) {
                cachedValue = CallSiteCache.keep(12, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cachedValue.get()).getTarget().invokeExact(numericKey, seed);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * One immutable cell per lazily linked value, kept in a 13-slot array: slot 1 holds the
     * bootstrap handle, and slots 0 and 2 to 12 hold the call sites of decodeText0 to
     * decodeText11. Each cell carries either a value or a LinkageError, never both. It is never
     * replaced once stored.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(13);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int slot, Object value, LinkageError error) {
            // compareAndSet succeeds only on an empty slot, so when threads race, the first cell
            // stored wins and each racer returns that same cell from the read below.
            cells.compareAndSet(slot, null, new CallSiteCache(value, error));
            return cells.get(slot);
        }

        /**
         * Throws the stored LinkageError on every call rather than returning a null value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the lookup, name and type, then checks that it returned a
         * CallSite whose target type equals args[2]. Errors pass through as they are; any other
         * Throwable, including a checked exception from the bootstrap, is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Keeps a LinkageError cause as it is. Otherwise it maps the exception to the matching
         * LinkageError subtype, with IncompatibleClassChangeError for any other kind. Each later
         * match overwrites the earlier choice.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                error = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(cause.getMessage());
            }
            // The new error's cause is the original cause when there is one, else the reflective
            // exception itself.
            error.initCause(cause.getCause() != null ? cause.getCause() : cause);
            return error;
        }

        /**
         * Same unchecked cast as rethrow, so whatever the call site target throws, checked or not,
         * reaches decodeText callers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
