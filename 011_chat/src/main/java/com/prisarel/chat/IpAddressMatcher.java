/*
 * Builds matchers from an address string with an optional prefix length and tests other addresses
 * against them, either by exact equality or by comparing whole leading bytes and then the masked
 * high bits of one more byte. The constants that drive parsing and matching are set by
 * Integer.reverse in the static block, which must run before any constructor call because the
 * constructor and matches read them. Runtime strings such as the split delimiter come from the
 * decodeSite methods, which link once through bootstrap to the cached decryption method a and
 * store the link in CallSiteCache. The static block fills cipherTexts first and builds the three
 * public shared matchers last.
 */
package com.prisarel.chat;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class IpAddressMatcher {

    /**
     * Parsed host address; its concrete class (IPv4 or IPv6) decides which other addresses can
     * match at all.
     */
    private final InetAddress address;
    /**
     * True when the whole address must be equal, meaning no prefix was given or the prefix covers
     * the full address.
     */
    private final boolean exact;
    /**
     * Prefix length in bits, or defaultPort (-1 after reversal) when the input carries no prefix
     * part.
     */
    private final int port;
    /**
     * Number of leading bytes compared whole, port / 8; set to exactOffset (-1) for exact
     * matchers, where matches returns before using it.
     */
    private final int portIndex;

    private static long splitSeed;
    private static int splitCountTwo;
    private static int ipv4SplitCount;
    private static int ipv6SplitCount;
    private static int proxyFormatFlag;
    private static int proxyCancelFlag;
    private static int ipv6ElseFlag;
    private static int ipv6Flag;
    private static int matchTrueFlag;
    private static int matchFalseFlag;
    private static int defaultMatchFlag;
    private static long keySeed;
    private static int cipherTextCount;
    /**
     * Plaintext cache indexed like cipherTexts; a null slot means that entry has not been
     * decrypted yet. Both arrays hold five entries.
     */
    private static String[] decodedCache;
    private static String[] cipherTexts;
    private static long keyA;
    private static long keyB;
    private static long siteSeedA;
    private static long siteSeedB;
    private static int siteTagC;
    private static long unsupportedMessageKey;
    private static long messageKey;
    private static int messageTag;
    private static int exactOffset;
    private static int privateCancelFlag;
    private static int privateFormatFlag;
    private static int portDivisor;
    private static int nullFlag;
    private static int maskClamp;
    private static int maskBase;
    private static int splitKeyBase;
    private static int defaultPort;
    private static int ipv4PortSentinel;
    private static int ipv6PortSentinel;
    private static int mismatchFlag;
    private static int loopStart;
    private static int decodedCacheSize;
    private static int siteMaskA;
    private static int siteTagA;
    private static int siteTagB;
    private static int publicFormatEnabled;
    /**
     * Public shared matchers built once in the static block from decoded strings; a failure to
     * resolve any of them makes class initialisation fail.
     */
    public static final IpAddressMatcher privateBaseKey;
    public static final IpAddressMatcher cancelPublicMessage;
    public static final IpAddressMatcher fallbackAddress;

    // Compares the leading whole bytes, then the masked remaining bits of the prefix.
    public boolean matches(InetAddress address) {
        // IPv4 and IPv6 addresses never match each other; nullFlag reverses to 0, so a class
        // mismatch yields false.
        if (!this.address.getClass().equals(address.getClass()))
            return nullFlag != 0;
        if (exact)
            return address.equals(this.address);
        byte[] addrBytes = address.getAddress();
        byte[] ipBytes = this.address.getAddress();
        // Mask for the partial byte: 0xFF00 shifted right by the prefix bits left over after whole
        // bytes, narrowed to a byte. For prefix 20, 0xFF00 >> 4 = 0x0FF0, which narrows to 0xF0,
        // so only the top four bits of byte 2 are compared.
        byte checkTailByte = (byte) (maskBase >> (port & maskClamp));
        // The length checks turn a prefix longer than the address into a mismatch instead of an
        // ArrayIndexOutOfBoundsException.
        for (int i = loopStart; i < this.portIndex; i++)
            if (addrBytes.length <= i || ipBytes.length <= i || addrBytes[i] != ipBytes[i])
                return mismatchFlag != 0;
        // When the prefix is a multiple of 8 the mask narrows to 0 (for example 0xFF00 >> 0
        // narrows to 0x00), so no partial byte is checked and the whole-byte loop decides the
        // result.
        if (checkTailByte != 0)
            return addrBytes.length > this.portIndex && ipBytes.length > this.portIndex && (addrBytes[this.portIndex] & checkTailByte) == (ipBytes[this.portIndex] & checkTailByte) ? (matchTrueFlag & 1) != 0 : (matchFalseFlag & 1) != 0;
        // defaultMatchFlag reverses to 1, so reaching here means every whole prefix byte matched.
        return defaultMatchFlag != 0;
    }

    /**
     * Resolves a static method of this class with the descriptor returned by ConfigStrings.A and
     * wraps it in a MutableCallSite adapted to the requested type. CallSiteCache.site later checks
     * that the target type equals invokedType exactly. Any lookup failure becomes a
     * RuntimeException whose message carries the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String invokedName, MethodType invokedType) {
        try {
            MethodHandle target = lookup.findStatic(IpAddressMatcher.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ConfigStrings.A("", (byte) 3, 65), IpAddressMatcher.class.getClassLoader()));
            return new MutableCallSite(target.asType(invokedType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderM.E("", (byte) 3, 69) + invokedName + ActionStrings.B("", (byte) 3, 66) + invokedType.toString(), e);
        }
    }

    // Looked up by name from bootstrap; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Folds the fixed constant into the caller's key; the result is the 64-bit value the DES
        // key bytes are cut from.
        key ^= 3L ^ 0x911cf184dda879daL;
        // Decryption runs only on the first request for an index; later calls return the cached
        // string.
        if (decodedCache[index] == null) {
            Cipher des;
            SecretKeyFactory skf;
            try {
                des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(PermissionStrings.B("", (byte) 59, 66));
            }
            // Splits the key big-endian into 8 bytes: shifting left by 8k and then unsigned right
            // by 56 isolates byte k. For a key of 0x0102030405060708, the bytes are 01 through 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int k = 1; k < 8; k++) {
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
            }
            des.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted, and read as UTF-8; a wrong key
            // surfaces as BadPaddingException from doFinal.
            decodedCache[index] = new String(des.doFinal(Base64.getDecoder().decode(cipherTexts[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    // Accepts an address with an optional prefix length.
    public IpAddressMatcher(String address) throws UnknownHostException {
        // Splits on the delimiter from decodeSite3; the tag reduces to 0 & -1 = 0. Only exactly
        // two parts (splitCountTwo = 2) are read as address and prefix.
        String[] splitted = address.split(decodeSite3(splitKeyBase & publicFormatEnabled, splitSeed));
        String ip;
        if (splitted.length == splitCountTwo) {
            ip = splitted[privateCancelFlag];
            // parseInt throws NumberFormatException when the prefix part is not a decimal integer.
            this.port = Integer.parseInt(splitted[privateFormatFlag]);
        } else {
            ip = address;
            this.port = defaultPort;
        }
        // getByName resolves a hostname if given one and throws UnknownHostException when it
        // cannot.
        this.address = InetAddress.getByName(ip);
        if (this.address instanceof java.net.Inet4Address)
            this.exact = splitted.length != ipv4SplitCount || this.port == ipv4PortSentinel ? (proxyCancelFlag & 1) != 0 : (proxyFormatFlag & 1) != 0;
        else if (this.address instanceof java.net.Inet6Address)
            this.exact = splitted.length != ipv6SplitCount || this.port == ipv6PortSentinel ? (ipv6ElseFlag & 1) != 0 : (ipv6Flag & 1) != 0;
        else
            throw new IllegalArgumentException(decodeSite4(messageTag, unsupportedMessageKey ^ messageKey) + this.address.getClass().getCanonicalName());
        this.portIndex = this.exact ? exactOffset : this.port / portDivisor;
    }

    /**
     * Derives the DES key from keySeed in the same way a does, then stores the Base64 cipher texts
     * that a decrypts on demand. It must run after cipherTexts is allocated and before any
     * decodeSite call.
     */
    private static void initCipherTexts() {
        keySeed = 5089495288224606490L;
        long key = keySeed ^ 0x911cf184dda879daL;
        try {
            Cipher des = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int k = 1; k < 8; k++) {
                keyBytes[k] = (byte) (key << k * 8 >>> 56);
            }
            des.init(Cipher.DECRYPT_MODE, skf.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int phase = 0, limit = 1; phase < limit; phase++) {
                switch (phase) {
                    case 0:
                        cipherTexts[0] = ChatStringsHelper.E("", (byte) 39, 69);
                        cipherTexts[1] = ItemStrings.B("", (byte) 39, 66);
                        cipherTexts[2] = ChatStringsHelper.C("", (byte) 39, 67);
                        cipherTexts[3] = ItemStrings.F("", (byte) 39, 70);
                        cipherTexts[4] = ItemStrings.B("", (byte) 39, 66);
                        break;
                    case 1:
                        cipherTexts[0] = DescriptorDecoder2.D("", (byte) 39, 68);
                        cipherTexts[1] = StringDecoder16Helper.F("", (byte) 39, 70);
                        cipherTexts[2] = SoundStrings.E("", (byte) 39, 69);
                        cipherTexts[3] = ExceptionMessages2.D("", (byte) 39, 68);
                        cipherTexts[4] = StringDecoderHelper.C("", (byte) 39, 67);
                        break;
                    case 2:
                        cipherTexts[0] = StringDecoder16Helper.E("", (byte) 39, 69);
                        break;
                    case 4:
                        cipherTexts[0] = HelpStrings.A("", (byte) 39, 65);
                        break;
                }
            }
        } catch (Throwable re) {
            // Rethrows the original throwable unchanged, without wrapping, so checked exceptions
            // propagate as they are.
            throw rethrow(re);
        }
    }

    /**
     * The generic cast makes the compiler treat any throwable as unchecked. The return type only
     * lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links call-site cell 0 on first use through the bootstrap handle, then calls its target with
     * the exact (int, long) -> String type. invokeExact fails unless the cast and argument types
     * match decodeType exactly.
     */
    private static String decodeSite0(int tag, long mask) {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(0);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(0, IpAddressMatcher.CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(0, null, created);
            }
        try {
            return (String) ((java.lang.invoke.CallSite) callSite.get()).getTarget().invokeExact(tag, mask);
        } catch (Throwable error) {
            throw IpAddressMatcher.CallSiteCache.pass(error);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle shared by every decodeSite method. A failed lookup
     * is stored as a LinkageError, so later calls rethrow it instead of retrying.
     */
    private static java.lang.invoke.MethodHandle bootstrapHandle() {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(1);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(1, java.lang.invoke.MethodHandles.lookup().findStatic(IpAddressMatcher.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException failed) {
                callSite = IpAddressMatcher.CallSiteCache.keep(1, null, IpAddressMatcher.CallSiteCache.failure(failed));
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(1, null, created);
            }
        return (java.lang.invoke.MethodHandle) callSite.get();
    }

    /**
     * Matches the standard bootstrap shape (Lookup, String, MethodType) -> Object that bootstrap
     * has.
     */
    private static java.lang.invoke.MethodType bootstrapType() {
        Class[] args = { java.lang.invoke.MethodHandles.Lookup.class, String.class, java.lang.invoke.MethodType.class };
        return java.lang.invoke.MethodType.methodType(Object.class, args);
    }

    private static java.lang.invoke.MethodType decodeType() {
        Class[] args = { int.class, long.class };
        return java.lang.invoke.MethodType.methodType(String.class, args);
    }

    /**
     * Same linking pattern as decodeSite0, but through cell 2; each decode site owns its own cell.
     */
    private static String decodeSite1(int tag, long mask) {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(2);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(2, IpAddressMatcher.CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(2, null, created);
            }
        try {
            return (String) ((java.lang.invoke.CallSite) callSite.get()).getTarget().invokeExact(tag, mask);
        } catch (Throwable error) {
            throw IpAddressMatcher.CallSiteCache.pass(error);
        }
    }

    /**
     * Uses cell 3.
     */
    private static String decodeSite2(int tag, long mask) {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(3);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(3, IpAddressMatcher.CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(3, null, created);
            }
        try {
            return (String) ((java.lang.invoke.CallSite) callSite.get()).getTarget().invokeExact(tag, mask);
        } catch (Throwable error) {
            throw IpAddressMatcher.CallSiteCache.pass(error);
        }
    }

    /**
     * Uses cell 4; the constructor calls this site to get the split delimiter.
     */
    private static String decodeSite3(int tag, long mask) {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(4);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(4, IpAddressMatcher.CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(4, null, created);
            }
        try {
            return (String) ((java.lang.invoke.CallSite) callSite.get()).getTarget().invokeExact(tag, mask);
        } catch (Throwable error) {
            throw IpAddressMatcher.CallSiteCache.pass(error);
        }
    }

    /**
     * Uses cell 5; builds the message for address types other than IPv4 and IPv6.
     */
    private static String decodeSite4(int tag, long mask) {
        IpAddressMatcher.CallSiteCache callSite = IpAddressMatcher.CallSiteCache.cells.get(5);
        if (callSite == null)
            try {
                callSite = IpAddressMatcher.CallSiteCache.keep(5, IpAddressMatcher.CallSiteCache.site(bootstrapHandle(), java.lang.invoke.MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError created) {
                callSite = IpAddressMatcher.CallSiteCache.keep(5, null, created);
            }
        try {
            return (String) ((java.lang.invoke.CallSite) callSite.get()).getTarget().invokeExact(tag, mask);
        } catch (Throwable error) {
            throw IpAddressMatcher.CallSiteCache.pass(error);
        }
    }

    /**
     * Holds, per cell, either a linked value or the LinkageError from linking it; six cells cover
     * the bootstrap handle and five decode sites.
     */
    private static final class CallSiteCache {
        static final java.util.concurrent.atomic.AtomicReferenceArray<IpAddressMatcher.CallSiteCache> cells = new java.util.concurrent.atomic.AtomicReferenceArray(6);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static IpAddressMatcher.CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first stored entry; returning cells.get makes every racing
            // caller use that same entry.
            cells.compareAndSet(cell, null, new IpAddressMatcher.CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored linking failure is rethrown on every use, so a site that failed once keeps
            // failing.
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals args[2]. Errors pass through as they are; any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                Object made = bootstrap.invokeWithArguments(args);
                if (!(made instanceof java.lang.invoke.CallSite))
                    throw new ClassCastException();
                if (!((java.lang.invoke.CallSite) made).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return made;
            } catch (Error error) {
                throw error;
            } catch (Throwable failed) {
                throw new BootstrapMethodError(failed);
            }
        }

        /**
         * Requires a bootstrap whose first parameter is Lookup and which takes at least two
         * parameters. The result passes through identity of the class in args[2], which casts it
         * to that type.
         */
        static Object constant(java.lang.invoke.MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return java.lang.invoke.MethodHandles.identity((Class) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable failed) {
                throw new BootstrapMethodError(failed);
            }
        }

        /**
         * Maps a reflective exception to the matching LinkageError subtype. The later checks
         * override the default IncompatibleClassChangeError, and an existing LinkageError cause is
         * returned directly.
         */
        static LinkageError failure(ReflectiveOperationException failed) {
            if (failed.getCause() instanceof LinkageError)
                return (LinkageError) failed.getCause();
            LinkageError created = new IncompatibleClassChangeError(failed.getMessage());
            if (failed instanceof IllegalAccessException)
                created = new IllegalAccessError(failed.getMessage());
            if (failed instanceof NoSuchMethodException)
                created = new NoSuchMethodError(failed.getMessage());
            if (failed instanceof NoSuchFieldException)
                created = new NoSuchFieldError(failed.getMessage());
            created.initCause(failed.getCause() == null ? failed : failed.getCause());
            return created;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    static {
        // Each constant is stored bit-reversed and restored here, for example
        // Integer.reverse(1073741824) = 2 and Integer.reverse(67108864) = 32. All of them must be
        // set before the arrays, initCipherTexts, and the constructors below use them.
        IpAddressMatcher.splitKeyBase = Integer.reverse(0);
        IpAddressMatcher.publicFormatEnabled = Integer.reverse(-1);
        splitSeed = Long.reverse(-7451375818822810270L);
        IpAddressMatcher.splitCountTwo = Integer.reverse(1073741824);
        privateCancelFlag = Integer.reverse(0);
        IpAddressMatcher.privateFormatFlag = Integer.reverse(-2147483648);
        IpAddressMatcher.defaultPort = Integer.reverse(-1);
        IpAddressMatcher.ipv4SplitCount = Integer.reverse(1073741824);
        IpAddressMatcher.ipv4PortSentinel = Integer.reverse(67108864);
        IpAddressMatcher.proxyCancelFlag = Integer.reverse(-2147483648);
        IpAddressMatcher.proxyFormatFlag = Integer.reverse(0);
        IpAddressMatcher.ipv6SplitCount = Integer.reverse(1073741824);
        IpAddressMatcher.ipv6PortSentinel = Integer.reverse(16777216);
        IpAddressMatcher.ipv6ElseFlag = Integer.reverse(-2147483648);
        IpAddressMatcher.ipv6Flag = Integer.reverse(0);
        IpAddressMatcher.messageTag = Integer.reverse(-2147483648);
        IpAddressMatcher.messageKey = Long.reverse(6383682236459353442L);
        IpAddressMatcher.unsupportedMessageKey = Long.reverse(-4611686018427387904L);
        IpAddressMatcher.exactOffset = Integer.reverse(-1);
        IpAddressMatcher.portDivisor = Integer.reverse(268435456);
        IpAddressMatcher.nullFlag = Integer.reverse(0);
        IpAddressMatcher.maskBase = Integer.reverse(16711680);
        IpAddressMatcher.maskClamp = Integer.reverse(-536870912);
        IpAddressMatcher.loopStart = Integer.reverse(0);
        IpAddressMatcher.mismatchFlag = Integer.reverse(0);
        IpAddressMatcher.matchTrueFlag = Integer.reverse(-2147483648);
        IpAddressMatcher.matchFalseFlag = Integer.reverse(0);
        IpAddressMatcher.defaultMatchFlag = Integer.reverse(-2147483648);
        IpAddressMatcher.decodedCacheSize = Integer.reverse(-1610612736);
        IpAddressMatcher.cipherTextCount = Integer.reverse(-1610612736);
        IpAddressMatcher.siteTagA = Integer.reverse(1073741824);
        IpAddressMatcher.siteMaskA = Integer.reverse(-1);
        IpAddressMatcher.siteSeedA = Long.reverse(-7451375818822810270L);
        IpAddressMatcher.siteTagB = Integer.reverse(-1073741824);
        IpAddressMatcher.siteSeedB = Long.reverse(-7451375818822810270L);
        IpAddressMatcher.siteTagC = Integer.reverse(536870912);
        IpAddressMatcher.keyA = Long.reverse(6383682236459353442L);
        IpAddressMatcher.keyB = Long.reverse(-4611686018427387904L);
        // Both arrays get Integer.reverse(-1610612736) = 5 slots, so a and initCipherTexts share
        // indices.
        decodedCache = new String[decodedCacheSize];
        cipherTexts = new String[cipherTextCount];
        initCipherTexts();
        try {
            // The site tag is 2 & -1 = 2. These constructors call decodeSite3, so they must come
            // after every constant and the cipher texts are ready.
            cancelPublicMessage = new IpAddressMatcher(decodeSite0(siteTagA & siteMaskA, siteSeedA));
            fallbackAddress = new IpAddressMatcher(decodeSite1(siteTagB, siteSeedB));
            privateBaseKey = new IpAddressMatcher(decodeSite2(siteTagC, keyA ^ keyB));
        } catch (UnknownHostException e) {
            // Wrapping the exception makes class initialisation fail, so later uses of the class
            // get NoClassDefFoundError.
            throw new RuntimeException(e);
        }
    }
}
