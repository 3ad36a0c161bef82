/*
 * Keeps a case-insensitive map of named global tags and renders a tag's text for a player, logging
 * and swallowing any failure raised by the tag. Adding or removing a tag also registers or
 * unregisters its key with the chat plugin's scheduler, so the map and the scheduler are changed
 * together. Every message string the class shows is kept as encrypted Base64 text and fetched
 * through numbered call-site helpers. Each helper links its own slot once through the bootstrap
 * method, then calls the linked target with an index and a key. The static initializer has to run
 * first: it sizes the tables and fills the encrypted entries before any string is requested.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.translator.GlobalTag;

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
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

/**
 * Lombok generates a constructor that takes only chat, because tags is already initialized; chat
 * is needed later for the scheduler calls in setGlobalTag.
 */
@RequiredArgsConstructor
public class GlobalTagRegistry implements StringSource {

    /**
     * Keys are always stored lowercased. A null tag is never stored, because setGlobalTag removes
     * the key when it is given null.
     */
    private final Map<String, GlobalTag> tags = new ConcurrentHashMap<>();
    private final nChat chat;

    /**
     * Returns null in three cases: no tag has this name, the tag yields null or an empty string,
     * or the tag throws. The lookup uses the lowercased name, but replaceTag receives the name
     * exactly as the caller passed it.
     */
    @Override
    public String format(Player player, String name) {
        // A null name throws NullPointerException here. This happens before the try block, so that
        // exception reaches the caller instead of being logged.
        GlobalTag tag = tags.get(name.toLowerCase());
        if (tag == null) {
            return null;
        }
        // Catching Throwable also catches Errors raised by a tag, so one failing tag cannot break
        // the formatting of the caller's text.
        try {
            String component = tag.replaceTag(player, name);
            if (component == null || component.isEmpty()) {
                return null;
            }
            return component;
        } catch (Throwable e) {
            // The log message joins decrypted fixed text with the requested name, the tag's class
            // name and its owner. An empty argument array is passed along with the exception.
            ErrorLogger.error(
stringSite1(stringIndexA & maskB, stringKeyA)
                    + name + 
stringSite2(stringIndexB, ivKeyA ^ xorKeyB)
                    + tag.getClass().getCanonicalName() + 
stringSite3(stringIndexC, stringKeyC)
                    + tag.getOwner() + 
stringSite4(stringIndexD, stringKeyB ^ tagKeyE),
                    e, new Object[emptyArgCount]
            );
        }
        // Reached only after a tag has thrown and the failure has been logged.
        return null;
    }

    /**
     * Returns whether the lowercased key existed before the call, whether or not anything changed.
     * For example, if "vip" is registered and the call is setGlobalTag("VIP", other, false), the
     * map is left alone and the method returns true.
     */
    public boolean setGlobalTag(@Nonnull String name, GlobalTag tag, boolean replace) {
        // The Nonnull annotation is not enforced at run time, so this explicit check is what
        // rejects a null name.
        if (name == null) {
            throw new IllegalArgumentException(
stringSite5(nullNameIndex, nullNameKeyHigh ^ errKeyB)
            );
        }
        String key = name.toLowerCase();
        // The presence check is taken before any change, so the return value describes the earlier
        // state.
        boolean containsKey = tags.containsKey(key);
        if (tag == null) {
            // A null tag means removal. The scheduler entry is dropped first, then the map entry.
            // Both steps run even when the key was absent.
            chat.getScheduler().unregister(key);
            tags.remove(key);
        } else if (!containsKey || replace) {
            tags.put(key, tag);
            // register runs again on every replace, not only the first time a key is added.
            chat.getScheduler().register(key, this);
        }
        return containsKey;
    }


    /**
     * These static key and index parts are all assigned in the static initializer. Each call site
     * XORs two of the key parts, or masks an index, just before the call.
     */
    private static long  tagKeyE;
    private static int  maskB;
    private static int  emptyArgCount;
    private static long  nameKeyHigh;
    private static int  throwArgIndex;
    private static long  xorKeyB;
    private static long  errKeyA;
    private static long  ivKeyA;
    /**
     * Final field assigned only in the static initializer, from the first string the class
     * decrypts.
     */
    private static final String label;
    private static long  nameKeyLow;
    /**
     * This initializer runs before the static block, because static initializers run in textual
     * order.
     */
    private static int  nullArgIndex = Integer.reverse(0);
    private static long  errKeyB;
    private static int  tagCacheKey;
    private static int  nullNameIndex;
    private static long  nullNameKeyHigh;
    private static long  nullArgKey;
    private static int  decodedCount;
    private static int  nameIndex;
    private static int  stringIndexC;
    private static int  stringIndexB;
    private static long  stringKeyLow;
    private static int  encodedCount;
    private static long  stringKeyC;
    private static long  stringKeyD;
    private static int  stringIndexD;
    private static int  stringIndexA;
    private static long  stringKeyB;
    private static String[] decodedStrings;
    private static long  nameKeyB;
    private static long  stringKeyA;
    private static long  decryptKey;
    private static String[] encodedStrings;
    private static long  bootKeyA;

    static {
        // Values are built with bit reversals and shift pairs. In a pair such as x >>> n | x << ~n
        // + 1, Java masks int shift counts to their low five bits, so the pair rotates x right.
        // The order of steps matters: the counts must be set before the arrays are created, and
        // the arrays must exist before they are filled.
        errKeyA = Long.reverse(4552813208797841003L);
        nullArgKey = Long.reverse(-8070450532247928832L);
        nullNameIndex = Integer.reverse(Integer.MIN_VALUE);
        nullNameKeyHigh = Long.reverse(4552813208797841003L);
        errKeyB = Long.reverse(-8070450532247928832L);
        stringIndexA = 32 >>> 164 | 32 << ~164 + 1;
        maskB = Integer.reverse(-1);
        stringKeyA = Long.reverse(-5823480332663781781L);
        stringIndexB = Integer.reverse(-1073741824);
        ivKeyA = Long.reverse(4552813208797841003L);
        xorKeyB = Long.reverse(-8070450532247928832L);
        stringIndexC = 64 >>> 196 | 64 << ~196 + 1;
        stringKeyC = Long.reverse(-5823480332663781781L);
        stringIndexD = Integer.reverse(-1610612736);
        stringKeyB = Long.reverse(4552813208797841003L);
        tagKeyE = Long.reverse(-8070450532247928832L);
        emptyArgCount = Integer.reverse(0);
        throwArgIndex = Integer.reverse(1610612736);
        stringKeyLow = Long.reverse(4552813208797841003L);
        nameKeyLow = Long.reverse(-8070450532247928832L);
        nameIndex = 224 >>> 165 | 224 << -165;
        nameKeyHigh = Long.reverse(4552813208797841003L);
        nameKeyB = Long.reverse(-8070450532247928832L);
        decodedCount = Integer.reverse(-1879048192);
        encodedCount = (301989888 >>> 217 | 301989888 << ~217 + 1) & ~0;
        tagCacheKey = Integer.reverse(268435456);
        bootKeyA = Long.reverse(4552813208797841003L);
        stringKeyD = Long.reverse(-8070450532247928832L);
        // decodedStrings caches the plain text by the same index as encodedStrings, starting as
        // all nulls.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        // Must run before the label line, because decryption reads encodedStrings.
        initEncodedStrings();
        // Slot 0 is linked and a string is decrypted during class initialization itself, so a
        // failure here fails the whole class load.
        label = stringSite0(tagCacheKey, bootKeyA ^ stringKeyD);
    }

    // Fills the table of encrypted strings that the call sites decrypt on demand.
    private static void initEncodedStrings() {
        try {
            decryptKey = -2999299582285089540L;
            long key = decryptKey ^ 0x834F9BFB6DDB6EBFL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            // Splits the 64-bit key into eight bytes, most significant first: step i shifts byte i
            // into the top position and then keeps only that top byte.
            byte buff[] = new byte[8];
            for (int i = 0; i < 8; i++) {
                buff[i] = (byte) ((key << (8 * i)) >>> 56);
            }
            // The IV is all zero bytes, matching the decryption in a(int, long).
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(buff)), new IvParameterSpec(new byte[8]));
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                case 0: {
                    encodedStrings[0] = StringDecoderB.decode("", (byte) 98, 66);
                    encodedStrings[1] = StringDecoderG.decrypt("", (byte) 98, 67);
                    encodedStrings[2] = StringDecoderC.restore("", (byte) 98, 70);
                    encodedStrings[3] = StringDecoder06.unmask("", (byte) 98, 69);
                    encodedStrings[4] = StringDecoder5.decode("", (byte) 98, 66);
                    encodedStrings[5] = AddressText.decode("", (byte) 98, 66);
                    encodedStrings[6] = StringDecoderS.restore("", (byte) 98, 70);
                    encodedStrings[7] = StringDecoderD2.unscramble("", (byte) 98, 68);
                    encodedStrings[8] = StringDecoderC2.unmask("", (byte) 98, 69);
                    break;
                }
                case 1: {
                    encodedStrings[0] = StringDecoderI.restore("", (byte) 98, 70);
                    encodedStrings[1] = StringDecoder18.decode("", (byte) 98, 66);
                    encodedStrings[2] = StringDecoderG.decrypt("", (byte) 98, 67);
                    encodedStrings[3] = StringDecoder5.decode("", (byte) 98, 66);
                    encodedStrings[4] = StringDecoder07.decode("", (byte) 98, 66);
                    encodedStrings[5] = StringDecoder7.unmask("", (byte) 98, 69);
                    encodedStrings[6] = StringDecoder07.unscramble("", (byte) 98, 68);
                    encodedStrings[7] = StringDecoderH.unscramble("", (byte) 98, 68);
                    encodedStrings[8] = StringDecoder4.decrypt("", (byte) 98, 67);
                    break;
                }
                case 2: {
                    encodedStrings[0] = StringDecoder4.decrypt("", (byte) 98, 67);
                    break;
                }
                case 4: {
                    encodedStrings[0] = StringDecoderK.unmask("", (byte) 98, 69);
                    break;
                }
                default:
                    break;
                }
            }
        } catch (Throwable tr) {
            // Because this runs from the static initializer, any exception rethrown here reaches
            // the JVM, which reports class initialization as failed.
            throw rethrow(tr);
        }
    }

    /**
     * Returns the decrypted string for nameIndex, fetched through the slot-7 call site.
     */
    @Override
    public String getName() {
        return stringSite6(nameIndex, nameKeyHigh ^ nameKeyB);
    }

    /**
     * Always throws, with a decrypted message fetched through the slot-8 call site; callers must
     * not rely on this method for a list of strings.
     */
    @Override
    public String[] getStrings() {
        throw new UnsupportedOperationException(
stringSite7(throwArgIndex, stringKeyLow ^ nameKeyLow)
        );
    }


    // Links a string call site to the static decrypting method of this class.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(
                    lookup.findStatic(
                            GlobalTagRegistry.class,
                            new String(new byte[] {97}, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    StringDecoder14.restore("", (byte) 86, 70),
                                    GlobalTagRegistry.class.getClassLoader()
                            )
                    ).asType(type));
        } catch (Exception exception) {
            throw new RuntimeException(
                    StringDecoderF.unscramble("", (byte) 86, 68) + name + StringDecoder4.decode("", (byte) 86, 66) + type.toString(), exception);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        key = key ^ 9L ^ 0x834F9BFB6DDB6EBFL;
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoderA.restore("", (byte) 18, 70));
            }
            // Same key-byte order as in initEncodedStrings, so both places derive a key the same
            // way.
            byte buff[] = new byte[8];
            for (int i = 0; i < 8; i++) {
                buff[i] = (byte) ((key << (8 * i)) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(buff)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and the resulting bytes are read as
            // UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Lookup matches the lowercased name, and the result is null when no tag has been registered
     * under it.
     */
    @Nullable
    public GlobalTag getGlobalTag(String name) {
        // The map lookup itself would fail on a null name, so this explicit check turns that case
        // into an IllegalArgumentException with a decrypted message.
        if (name == null) {
            throw new IllegalArgumentException(
stringSite8(nullArgIndex, errKeyA ^ nullArgKey)
            );
        }
        return tags.get(name.toLowerCase());
    }

    /**
     * The unchecked cast to T is erased, so the original throwable, checked or not, is thrown
     * without wrapping. The declared return type lets callers write throw rethrow(t) to satisfy
     * flow analysis.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }



    /**
     * Holds one immutable linking result per slot, either a value or an error. The ten cells are
     * used as follows: slot 0 for stringSite0, slot 1 for the bootstrap handle, and slots 2 to 9
     * for stringSite1 to stringSite8.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(
10
        );
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }
        /**
         * Only the first writer for a slot succeeds. Later writers get back the stored record, so
         * every thread sees the same result. A failed link is cached too, and it rethrows the same
         * error on each later use.
         */
        static Linkage keep(int slot, Object value, LinkageError error) {
            cells.compareAndSet(slot, null, new Linkage(value, error));
            return cells.get(slot);
        }
        /**
         * Rethrows the cached linking error instead of returning a value, so a slot that failed
         * once fails the same way every time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }
        /**
         * Calls the bootstrap with the lookup, the name and the site type. It then checks that the
         * result is a CallSite whose target type equals arguments[2], the requested type. Errors
         * pass through unchanged, and any other throwable is wrapped in BootstrapMethodError.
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
         * Rejects a bootstrap method with fewer than two parameters, or whose first parameter is
         * not Lookup. It then passes the bootstrap result through an identity handle for the class
         * in arguments[2], which fails if the result is not of that class.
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
         * Maps a reflective exception to the matching linkage error: IllegalAccessError,
         * NoSuchMethodError or NoSuchFieldError, with IncompatibleClassChangeError for any other
         * kind. If the exception's cause is already a LinkageError, that cause is returned as it
         * is.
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
            // The cause is set to the underlying cause when there is one, otherwise to the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        /**
         * Throws the given throwable unwrapped, in the same way as rethrow in the outer class.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Links slot 0 on first use, then calls its target with invokeExact. This requires the exact
     * (int, long)String type, which the int and long parameters and the String cast provide. Any
     * throwable from the target reaches the caller unwrapped.
     */
    private static String stringSite0(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Looks up, once, a static method of this class with the bootstrap type (Lookup, String,
     * MethodType)Object. Reflective failures are converted by failure and cached in slot 1 like
     * any other linkage error.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(GlobalTagRegistry.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the parameter list of bootstrap, or the lookup in bootstrapHandle fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = { MethodHandles.Lookup.class, String.class, MethodType.class };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type every string site is linked to and invoked with; site checks each target against
     * it.
     */
    private static MethodType stringSiteType() {
        Class<?>[] parameters = { int.class, long.class };
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same scheme as stringSite0, using slot 2; it supplies the first piece of the error message
     * in format.
     */
    private static String stringSite1(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 3; it supplies the text between the tag name and the tag class in
     * format.
     */
    private static String stringSite2(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 4; it supplies the text between the tag class and the owner in
     * format.
     */
    private static String stringSite3(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 5; it supplies the last piece of the error message in format.
     */
    private static String stringSite4(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 6; it supplies the message for a null name in setGlobalTag.
     */
    private static String stringSite5(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 7; it supplies the value returned by getName.
     */
    private static String stringSite6(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 8; it supplies the message thrown by getStrings.
     */
    private static String stringSite7(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Same scheme, using slot 9; it supplies the message for a null name in getGlobalTag.
     */
    private static String stringSite8(int arg0, long arg1) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(arg0, arg1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

}
