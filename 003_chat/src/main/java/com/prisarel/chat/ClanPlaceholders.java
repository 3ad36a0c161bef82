/*
 * Resolves clan placeholders for a player from SimpleClans data: the clan tag, the clan name and
 * the clan's total KDR, and also reports the provider's name and its three placeholder keys. Every
 * text the code matches or returns is fetched through a site method that turns an (index, key)
 * pair into a String. Each site resolves a CallSite once through a shared factory handle and
 * caches it, or the LinkageError it hit, in one shared ten-slot array. The static initializer must
 * run first: it computes the index, key and case fields, allocates and fills the string tables,
 * then resolves KEY_CHARSET through slot 0. The method a turns an index and key into text by
 * DES-decrypting the Base64 table entry at that index and memoizing the result.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.sacredlabyrinth.phaed.simpleclans.Clan;
import net.sacredlabyrinth.phaed.simpleclans.ClanPlayer;
import net.sacredlabyrinth.phaed.simpleclans.SimpleClans;

import org.bukkit.entity.Player;

/**
 * Instances hold no state of their own, so every instance shares the static tables and the
 * call-site cache.
 */
public class ClanPlaceholders implements PlaceholderProvider {

    // Index and key values passed to the string call sites
    private static int NO_PLACEHOLDER = Integer.reverse(-1);
    /**
     * Integer.reverse(0) is 0, so the tag key lookup passes index 0.
     */
    private static int tagIndex = Integer.reverse(0);
    private static long keySeed;
    private static long tagKey;
    private static long tagKeyMask;
    /**
     * Each *Case value must equal a case label of the second switch in resolvePlaceholder: tag 0,
     * clan name 1, KDR 2. A mismatch sends that identifier to the wrong branch or to none.
     */
    private static int tagCase;
    private static int clanNameIndex;
    private static long clanNameKey;
    private static long clanNameKeyMask;
    private static int clanNameCase;
    private static int kdrIndex;
    private static long kdrKey;
    private static long kdrKeyMask;
    private static int kdrCase;
    private static int methodIndex;
    private static int methodIndexMask;
    private static long methodKey;
    /**
     * Evaluates to 2 and is passed unchanged to KdrFormatter.formatDecimals with the total KDR.
     */
    private static int kdrDecimals;
    /**
     * Sizes the array from getPlaceholders, which writes firstSlot, secondSlot and thirdSlot. The
     * three slots must be distinct and below this count, or a slot stays null or the write throws.
     */
    private static int placeholderCount;
    private static int firstSlot;
    private static int firstIndex;
    private static long firstKey;
    private static long firstKeyMask;
    private static int secondSlot;
    private static int secondIndex;
    private static long secondKey;
    private static int thirdSlot;
    private static int thirdIndex;
    private static long thirdKey;
    private static long thirdKeyMask;
    private static int providerNameIndex;
    private static long providerNameKey;
    private static long providerNameKeyMask;
    /**
     * a reads encryptedStrings and writes decryptedStrings at the same index, so both tables need
     * the same length and every index passed to a site must fall inside it.
     */
    private static int decryptedCount;
    private static int encryptedCount;
    private static int charsetIndex;
    private static long charsetKey;
    private static long charsetKeyMask;

    // Decrypted strings array
    private static String[] decryptedStrings;
    // Encrypted strings data
    private static String[] encryptedStrings;

    /**
     * Assigned once, at the end of the static initializer, through the slot-0 site.
     */
    private static final String KEY_CHARSET;

    static {
        tagKey = Long.reverse(-882652796150735930L);
        tagKeyMask = Long.reverse(-4611686018427387904L);
        // The form x >>> n | x << -n rotates x right by n mod 32, the same as Integer.rotateRight.
        // Zero rotated stays zero, so tagCase is 0.
        tagCase = 0 >>> 134 | 0 << -134;
        clanNameIndex = Integer.reverse(Integer.MIN_VALUE);
        clanNameKey = Long.reverse(-882652796150735930L);
        clanNameKeyMask = Long.reverse(-4611686018427387904L);
        // Reversing the bits of Integer.MIN_VALUE moves the single top bit to bit 0, giving 1.
        clanNameCase = Integer.reverse(Integer.MIN_VALUE);
        kdrIndex = (32768 >>> 14 | 32768 << ~14 + 1) & ~0;
        kdrKey = Long.reverse(-882652796150735930L);
        kdrKeyMask = Long.reverse(-4611686018427387904L);
        // 179 mod 32 is 19, and rotating 2^20 right by 19 gives 2, so KDR maps to case 2.
        kdrCase = 1048576 >>> 179 | 1048576 << -179;
        methodIndex = -2147483647 >>> 159 | -2147483647 << ~159 + 1;
        // Rotating -1 leaves every bit set, so the mask is -1 and methodIndex & methodIndexMask
        // equals methodIndex.
        methodIndexMask = (-1 >>> 186 | -1 << -186) & ~0;
        methodKey = Long.reverse(3729033222276651974L);
        // 2^27 rotated right by 26 gives 2.
        kdrDecimals = (134217728 >>> 26 | 134217728 << -26) & ~0;
        // Reversing 0xC0000000 leaves bits 0 and 1 set, giving 3.
        placeholderCount = Integer.reverse(-1073741824);
        firstSlot = (0 >>> 142 | 0 << ~142 + 1) & ~0;
        firstIndex = (16384 >>> 108 | 16384 << -108) & ~0;
        firstKey = Long.reverse(-882652796150735930L);
        firstKeyMask = Long.reverse(-4611686018427387904L);
        secondSlot = Integer.reverse(Integer.MIN_VALUE);
        secondIndex = Integer.reverse(-1610612736);
        secondKey = Long.reverse(3729033222276651974L);
        // 2^26 rotated right by 121 mod 32 = 25 gives 2. With firstSlot 0 and secondSlot 1, the
        // three slots fill the length-3 array exactly.
        thirdSlot = (67108864 >>> 121 | 67108864 << -121) & ~0;
        thirdIndex = Integer.reverse(1610612736);
        thirdKey = Long.reverse(-882652796150735930L);
        thirdKeyMask = Long.reverse(-4611686018427387904L);
        providerNameIndex = Integer.reverse(-536870912);
        providerNameKey = Long.reverse(-882652796150735930L);
        providerNameKeyMask = Long.reverse(-4611686018427387904L);
        // 4718592 is 2^22 + 2^19. Rotating right by 243 mod 32 = 19 gives 8 + 1 = 9.
        decryptedCount = (4718592 >>> 243 | 4718592 << ~243 + 1) & ~0;
        // Reversing 0x90000000 gives 9, matching decryptedCount.
        encryptedCount = Integer.reverse(-1879048192);
        charsetIndex = 1048576 >>> 209 | 1048576 << -209;
        charsetKey = Long.reverse(-882652796150735930L);
        charsetKeyMask = Long.reverse(-4611686018427387904L);
        // Both tables must exist before initEncryptedStrings writes into them.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        // This comes last because it is the first site call: both tables are allocated and filled
        // before it.
        KEY_CHARSET = charsetSite(charsetIndex, charsetKey ^ charsetKeyMask);
    }

    // Fills the encrypted string table; only the first pass of the loop runs
    private static void initEncryptedStrings() {
        try {
            // The seed is kept in a static field, and XOR with the constant gives the 64-bit value
            // the DES key bytes are cut from.
            keySeed = 7194630811473413071L;
            long l = keySeed ^ 0x268f9e297f988628L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Splits the long into eight bytes, most significant first: byte 0 is bits 63..56.
            keyBytes[0] = (byte) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                // Shifting left by 8·i and then right by 56 isolates byte i. For i = 1 this keeps
                // bits 55..48, and for i = 7 the lowest byte.
                keyBytes[i] = (byte) (l << i * 8 >>> 56);
            }
            // Decrypts with an eight-byte all-zero IV, the same setup a uses for single entries.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With passes fixed at 1, the loop runs once with idx 0.
            int passes = 1;
            for (int idx = 0; idx < passes; idx++) {
                switch (idx) {
                    case 0:
                        // Case 0 writes indices 0 through 8, one entry per slot of the nine-entry
                        // table.
                        encryptedStrings[0] = StringSourceHelper3.unwrap("", (byte) 94, 70);
                        encryptedStrings[1] = StringTableHelper3.decode("", (byte) 94, 65);
                        encryptedStrings[2] = StringPool.restore("", (byte) 94, 68);
                        encryptedStrings[3] = StringStore.unwrap("", (byte) 94, 70);
                        encryptedStrings[4] = StringBank.unwrap("", (byte) 94, 70);
                        encryptedStrings[5] = StringVault.unmask("", (byte) 94, 66);
                        encryptedStrings[6] = StringArchive.unmask("", (byte) 94, 66);
                        encryptedStrings[7] = StringLedger.unscramble("", (byte) 94, 69);
                        encryptedStrings[8] = StringArchive.reveal("", (byte) 94, 67);
                        // 9 keys
                        break;
                    case 1:
                        encryptedStrings[0] = StringCatalog.unscramble("", (byte) 94, 69);
                        encryptedStrings[1] = StringStore.decode("", (byte) 94, 65);
                        encryptedStrings[2] = StringRegistry.reveal("", (byte) 94, 67);
                        encryptedStrings[3] = StringTableHelper3.unscramble("", (byte) 94, 69);
                        encryptedStrings[4] = StringDepot.unwrap("", (byte) 94, 70);
                        encryptedStrings[5] = StringStore.reveal("", (byte) 94, 67);
                        encryptedStrings[6] = StringDepot.reveal("", (byte) 94, 67);
                        encryptedStrings[7] = StringCache.unscramble("", (byte) 94, 69);
                        encryptedStrings[8] = StringCache.reveal("", (byte) 94, 67);
                        // 9 keys
                        break;
                    case 2:
                        encryptedStrings[0] = StringReserve.unmask("", (byte) 94, 66);
                        break;
                    case 4:
                        encryptedStrings[0] = StringCatalog.reveal("", (byte) 94, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // Any Throwable, checked or not, leaves the static initializer unchanged instead of
            // being wrapped here.
            throw rethrow(undeclared);
        }
    }

    // Looked up by name from createCallSite
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The call-site key is XORed with 3 and the same constant used for the table key, so the
        // DES key is derived from the key field passed at the call.
        long derivedKey = key ^ 3L ^ 0x268f9e297f988628L;
        // Entries are decrypted only on first use. After that the cached String is returned
        // without touching the cipher.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure creating the cipher or the key factory becomes an unchecked
                // RuntimeException, so this method declares only the crypto exceptions thrown
                // later.
                throw new RuntimeException(ErrorMessageDecoder.unmask("", (byte) 114, 66));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int pos = 1; pos < 8; pos++) {
                keyBytes[pos] = (byte) (derivedKey << pos * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64 text, and it is decoded to raw ciphertext before doFinal.
            byte[] decodedBytes = Base64.getDecoder().decode(encryptedStrings[index]);
            byte[] decryptedBytes = cipher.doFinal(decodedBytes);
            String decryptedString = new String(decryptedBytes, StandardCharsets.UTF_8);
            // The decrypted text is stored so later calls with the same index skip the decryption
            // above.
            decryptedStrings[index] = decryptedString;
        }
        return decryptedStrings[index];
    }

    @Override
    public String getName() {
        // The index is passed as is, and the key is providerNameKey XORed with its mask.
        return providerNameSite(providerNameIndex, providerNameKey ^ providerNameKeyMask);
    }

    @Override
    public String resolvePlaceholder(Player player, String identifier) {
        // Returns null whenever the player has no ClanPlayer record or that record has no clan.
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                // NO_PLACEHOLDER is Integer.reverse(-1), which is -1 and matches no case below, so
                // an unknown identifier falls through to return null.
                int switchIndex = NO_PLACEHOLDER;
                // The hash only narrows the choice, because different strings can share a hash.
                // The equals test against the site-resolved key confirms the match.
                switch (identifier.hashCode()) {
                    case -1332700098:
                        if (identifier.equals(kdrKeySite(kdrIndex, kdrKey ^ kdrKeyMask))) {
                            switchIndex = kdrCase;
                        }
                        break;
                    case 687240753:
                        if (identifier.equals(tagKeySite(tagIndex, tagKey ^ tagKeyMask))) {
                            switchIndex = tagCase;
                        }
                        break;
                    case -170551596:
                        if (identifier.equals(clanNameKeySite(clanNameIndex, clanNameKey ^ clanNameKeyMask))) {
                            switchIndex = clanNameCase;
                        }
                        break;
                }
                // Dispatches on the case number chosen above. The tag branch always returns or
                // breaks, so it never runs into the KDR branch.
                switch (switchIndex) {
                    case 0:
                        try {
                            // Looks up, by a name resolved through slot 6, a public Clan method
                            // that takes one boolean.
                            Method method = Clan.class.getMethod(tagMethodSite(methodIndex & methodIndexMask, methodKey), boolean.class);
                            // Passes whether the player is among the clan's leaders. The result is
                            // cast to String.
                            return (String) method.invoke(clan, clan.getLeaders().contains(clanPlayer));
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                            try {
                                // Used when the reflective route fails: the tag label is passed
                                // through TagLabelStripper.strip instead.
                                return TagLabelStripper.strip(clan.getTagLabel());
                            } catch (NoSuchMethodError ignored) {
                                // If getTagLabel is also absent at run time, the break leads to
                                // the final return null.
                                break;
                            }
                        }
                    case 2:
                        // Formats the clan's total KDR with kdrDecimals, which is 2.
                        return KdrFormatter.formatDecimals(clan.getTotalKDR(), kdrDecimals);
                    case 1:
                        return clan.getName();
                }
            }
        }
        // Reached for a missing clan player, a missing clan, an unmatched identifier, or a failed
        // tag lookup.
        return null;
    }

    @Override
    public String[] getPlaceholders() {
        // A new array on each call, so callers may modify it without affecting later calls.
        String[] placeholders = new String[placeholderCount];
        placeholders[firstSlot] = firstPlaceholderSite(firstIndex, firstKey ^ firstKeyMask);
        // Unlike the other two, the second key is passed without a mask XOR.
        placeholders[secondSlot] = secondPlaceholderSite(secondIndex, secondKey);
        placeholders[thirdSlot] = thirdPlaceholderSite(thirdIndex, thirdKey ^ thirdKeyMask);
        return placeholders;
    }

    /**
     * Has the (Lookup, String, MethodType) to Object shape that getProviderFactoryType describes.
     * It wraps a static method of this class in a MutableCallSite.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the requested type, so the target type equals the
            // MethodType argument that createAndValidateCallSite checks.
            return new MutableCallSite(lookup.findStatic(ClanPlaceholders.class,
                new String(new byte[] {97}, StandardCharsets.UTF_8),
                MethodType.fromMethodDescriptorString(StringRegistry.unwrap("", (byte) 33, 70),
                    ClanPlaceholders.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The failure message carries the requested name and type, and the original exception
            // is kept as the cause.
            throw new RuntimeException(StringArchive.reveal("", (byte) 33, 67) + name
                + StringDirectory.reveal("", (byte) 33, 67) + type.toString(), e);
        }
    }

    /**
     * The unchecked cast to T is erased, so the Throwable is thrown as is while the compiler sees
     * no checked exception. The RuntimeException return type lets callers write throw
     * rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds either a resolved object or the LinkageError met while resolving it, so a failure is
     * remembered and rethrown rather than retried.
     */
    private static final class CallSiteResolver {

        final Object callSite;
        final LinkageError error;
        /**
         * One slot per cache key: 0 for the charset site, 1 for the factory handle, and 2 to 9 for
         * the other sites.
         */
        static final AtomicReferenceArray<CallSiteResolver> callSiteCache = new AtomicReferenceArray<>(10);

        CallSiteResolver(Object callSite, LinkageError error) {
            this.callSite = callSite;
            this.error = error;
        }

        static CallSiteResolver cacheCallSite(int cacheKey, Object callSite, LinkageError error) {
            // compareAndSet installs a resolver only into an empty slot. Reading the slot back
            // returns whichever resolver won, so racing first calls all use the same one.
            callSiteCache.compareAndSet(cacheKey, null, new CallSiteResolver(callSite, error));
            return callSiteCache.get(cacheKey);
        }

        Object getCallSite() {
            // A cached failure is rethrown on every later call.
            if (error != null) throw error;
            return callSite;
        }

        /**
         * Errors pass through unchanged. Any other Throwable from the factory becomes a
         * BootstrapMethodError.
         */
        static Object createAndValidateCallSite(MethodHandle factory, Object... args) {
            try {
                Object result = factory.invokeWithArguments(args);
                // The factory result must be a CallSite, or a ClassCastException follows, wrapped
                // as a BootstrapMethodError.
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. The target must match it exactly, because
                // the sites call invokeExact with (int, long) returning String.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks the factory's shape before calling it: at least two parameters, and the first
         * must be a Lookup.
         */
        static Object createAndValidateConstant(MethodHandle factory, Object... args) {
            try {
                if (factory.type().parameterCount() < 2
                    || factory.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Object result = factory.invokeWithArguments(args);
                Class<?> expectedType = (Class<?>) args[2];
                // Passing the result through an identity handle of the Class given in args[2]
                // converts it to that type, or fails with a ClassCastException that becomes a
                // BootstrapMethodError.
                return MethodHandles.identity(expectedType).invoke(result);
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps reflection failures to the matching LinkageError: a LinkageError cause is returned
         * as is, and otherwise the exception type picks the error class.
         */
        static LinkageError wrapAsError(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                // IncompatibleClassChangeError is the default. The checks below replace it for
                // access, missing-method and missing-field failures.
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }
                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }
                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }
                // A freshly built error has no cause yet, so initCause succeeds. The chain gets
                // the original cause, or the exception itself when there is none.
                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        /**
         * Same erased-cast throw as rethrow, used by every site to pass on failures from
         * invokeExact unchanged.
         */
        static <E extends Throwable> RuntimeException propagate(Throwable t) throws E {
            throw (E) t;
        }
    }

    // Call site for KEY_CHARSET
    private static String charsetSite(int index, long key) {
        // Slot 0 is resolved during class initialization, when KEY_CHARSET is assigned.
        int cacheKey = 0;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                // Calls the factory with a fresh lookup, an empty name and the (int, long) to
                // String type, then validates the CallSite it returns.
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                // A resolution failure is cached too, so every later call rethrows the same
                // LinkageError.
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            // The cast and the int and long arguments make the call type (int, long)String, which
            // equals the validated target type. Any mismatch would throw WrongMethodTypeException.
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    // Provider factory for call sites
    private static MethodHandle getProviderFactory() {
        // Slot 1 caches a MethodHandle, not a CallSite, in the resolver's callSite field.
        int cacheKey = 1;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Class<?> providerClass = ClanPlaceholders.class;
                String factoryName = "";
                MethodType providerType = getProviderFactoryType();
                // Looks up a static method of this class with the (Lookup, String, MethodType) to
                // Object type.
                MethodHandle f = MethodHandles.lookup().findStatic(providerClass, factoryName, providerType);
                resolver = CallSiteResolver.cacheCallSite(cacheKey, f, null);
            } catch (ReflectiveOperationException e) {
                // A lookup failure is first converted by wrapAsError, so the cached failure is
                // always a LinkageError.
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, CallSiteResolver.wrapAsError(e));
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        // Either returns the cached handle or throws the cached error.
        return (MethodHandle) resolver.getCallSite();
    }

    // Provider factory type
    private static MethodType getProviderFactoryType() {
        Class<?>[] paramTypes = new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class };
        // A factory must take a Lookup, a name and a MethodType, and return an Object.
        return MethodType.methodType(Object.class, paramTypes);
    }

    // Method type used by all call sites
    private static MethodType getStringType() {
        // The type every string site requests from the factory, and the exact type its target must
        // have.
        Class<?>[] paramTypes = new Class[] { int.class, long.class };
        return MethodType.methodType(String.class, paramTypes);
    }

    // Individual call sites
    private static String providerNameSite(int index, long key) {
        // Slot 2, used by getName.
        int cacheKey = 2;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 3 resolves the KDR identifier key that resolvePlaceholder compares against.
     */
    private static String kdrKeySite(int index, long key) {
        int cacheKey = 3;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 4 resolves the clan-name identifier key.
     */
    private static String clanNameKeySite(int index, long key) {
        int cacheKey = 4;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 5 resolves the tag identifier key.
     */
    private static String tagKeySite(int index, long key) {
        int cacheKey = 5;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 6 resolves the method name looked up on Clan in the tag branch.
     */
    private static String tagMethodSite(int index, long key) {
        int cacheKey = 6;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slots 7 to 9 each feed one entry of getPlaceholders. Each slot is resolved independently, so
     * a failure in one leaves the others usable.
     */
    private static String firstPlaceholderSite(int index, long key) {
        int cacheKey = 7;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 8, used for the placeholders entry at secondSlot.
     */
    private static String secondPlaceholderSite(int index, long key) {
        int cacheKey = 8;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }

    /**
     * Slot 9, the last entry of the ten-slot cache, used for the placeholders entry at thirdSlot.
     */
    private static String thirdPlaceholderSite(int index, long key) {
        int cacheKey = 9;
        CallSiteResolver resolver = CallSiteResolver.callSiteCache.get(cacheKey);
        if (resolver == null) {
            try {
                Object callSite = CallSiteResolver.createAndValidateCallSite(getProviderFactory(), MethodHandles.lookup(), "", getStringType());
                resolver = CallSiteResolver.cacheCallSite(cacheKey, callSite, null);
            } catch (LinkageError e) {
                resolver = CallSiteResolver.cacheCallSite(cacheKey, null, e);
            }
        }
        try {
            return (String) ((CallSite) resolver.getCallSite()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteResolver.propagate(t);
        }
    }
}
