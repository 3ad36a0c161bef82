/*
 * Matches IP addresses against one rule, either a single address or an address with a prefix
 * length parsed from text, and exposes three prebuilt rules as constants. The constructor splits
 * the rule text, resolves the address, chooses exact or prefix mode and computes how many leading
 * bytes must be equal; matches then compares those bytes and a masked partial byte. Each string
 * the class needs at run time, such as the rule separator, an error prefix and the constant rule
 * texts, comes from a linkedString method. Each such method lazily links a call site whose target
 * is the decoder a; a decrypts an entry of the encoded table and caches the result by index. The
 * static block must fill that table before any constant is built, and linkage results are shared
 * through one atomic cell array.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class CidrMatcher {
    private static int addressIndex;
    private static int slashValue;
    public static final CidrMatcher ANY_ADDRESS;
    private static int prefixIndex;
    private static int defaultPrefix;
    private static int localSeed;
    private static long ipv6Label;
    private static long ipv6SeedB;
    private static int partialFlag;
    private static int noPartialFlag;
    /**
     * True when matches compares whole addresses with InetAddress.equals instead of comparing
     * bytes by prefix; set per address family in the constructor.
     */
    private final boolean exactMatch;
    public static final CidrMatcher LOCAL_ADDRESS;
    private static int bitsPerByte;
    /**
     * Prefix length parsed after the separator, or defaultPrefix when the rule text has no usable
     * split; matches uses its low bits to build the partial-byte mask.
     */
    private final int prefixLength;
    private static long separatorKey;
    /**
     * Base64 ciphertexts indexed by the int argument passed to a; filled by initStrings and read
     * only through a.
     */
    private static String[] encodedStrings;
    private static long localSeedB;
    private static long localSeedC;
    private static long ipv6SeedC;
    private static int ipv4Parts;
    private static int ipv6Parts;
    public static final CidrMatcher ZERO_ADDRESS;
    private static long keySeed;
    /**
     * Resolved rule address; its concrete class decides which family the rule accepts in matches.
     */
    private final InetAddress address;
    private static int ipv4Default;
    private static int fallbackFlag;
    private static long seedB;
    private static int ipv4FlagTrue;
    private static int ipv4FlagFalse;
    private static int ipv6FlagTrue;
    private static int ipv6FlagFalse;
    private static int encodedCount;
    private static int ipv6Seed;
    private static int partialMask;
    private static int startByte;
    private static int prefixMask;
    private static int keyCount;
    private static int seedA;
    private static int ipv6Default;
    private static long seedC;
    /**
     * Number of leading bytes compared for equality in matches; bytes after this are covered only
     * by the partial-byte mask.
     */
    private final int fullBytes;
    /**
     * These two initializers run before the static block because static fields and blocks are
     * initialized in source order, so the separator lookup in the constructor already sees them.
     */
    private static int maskA = (0 >>> 159 | 0 << -159) & ~0;
    private static int maskB = (-1 >>> 212 | -1 << ~212 + 1) & ~0;
    private static int mismatchFlagV4;
    private static int typeMaskA;
    private static int mismatchFlagV6;
    private static int fullByteCount;
    private static int typeMaskB;
    /**
     * Plaintext cache parallel to encodedStrings, keyed by the same index; a null slot means that
     * entry has not been decrypted yet.
     */
    private static String[] decodedCache;

    static {
        // Every scalar set below must be assigned before initStrings and the three constructors
        // run, because the constructors read them while parsing rule text.
        separatorKey = Long.reverse(-7792536791645484859L);
        slashValue = Integer.reverse(1073741824);
        addressIndex = Integer.reverse(0);
        prefixIndex = 524288 >>> 179 | 524288 << ~179 + 1;
        defaultPrefix = -1 >>> 195 | -1 << -195;
        ipv4Parts = (32 >>> 228 | 32 << -228) & ~0;
        ipv4Default = 16384 >>> 169 | 16384 << -169;
        ipv4FlagFalse = (16 >>> 36 | 16 << ~36 + 1) & ~0;
        ipv4FlagTrue = (0 >>> 148 | 0 << ~148 + 1) & ~0;
        ipv6Parts = Integer.reverse(1073741824);
        ipv6Default = (4096 >>> 37 | 4096 << ~37 + 1) & ~0;
        ipv6FlagFalse = (33554432 >>> 185 | 33554432 << ~185 + 1) & ~0;
        ipv6FlagTrue = Integer.reverse(0);
        typeMaskA = Integer.reverse(Integer.MIN_VALUE);
        typeMaskB = (-1 >>> 98 | -1 << -98) & ~0;
        ipv6Label = Long.reverse(-7792536791645484859L);
        fullByteCount = -1 >>> 220 | -1 << ~220 + 1;
        bitsPerByte = (524288 >>> 144 | 524288 << -144) & ~0;
        mismatchFlagV4 = (0 >>> 32 | 0 << ~32 + 1) & ~0;
        partialMask = (4080 >>> 252 | 4080 << -252) & ~0;
        prefixMask = 224 >>> 229 | 224 << -229;
        startByte = 0 >>> 9 | 0 << ~9 + 1;
        mismatchFlagV6 = (0 >>> 145 | 0 << ~145 + 1) & ~0;
        partialFlag = Integer.reverse(Integer.MIN_VALUE);
        noPartialFlag = 0 >>> 54 | 0 << ~54 + 1;
        fallbackFlag = (262144 >>> 178 | 262144 << -178) & ~0;
        keyCount = 20971520 >>> 86 | 20971520 << -86;
        encodedCount = Integer.reverse(-1610612736);
        seedA = (131072 >>> 48 | 131072 << -48) & ~0;
        seedB = Long.reverse(-8080767167797196603L);
        seedC = Long.reverse(2017612633061982208L);
        ipv6Seed = (1536 >>> 105 | 1536 << ~105 + 1) & ~0;
        ipv6SeedB = Long.reverse(-8080767167797196603L);
        ipv6SeedC = Long.reverse(2017612633061982208L);
        localSeed = Integer.reverse(536870912);
        localSeedB = Long.reverse(-8080767167797196603L);
        localSeedC = Long.reverse(2017612633061982208L);
        // Both arrays are allocated before initStrings writes into encodedStrings and before a
        // reads decodedCache; reversing this order would raise a NullPointerException during class
        // initialization.
        decodedCache = new String[keyCount];
        encodedStrings = new String[encodedCount];
        // Must run before the constants below, since building them calls the linked decoders,
        // which read encodedStrings.
        initStrings();
        try {
            // Each constant is built from rule text returned by its own linked call site, with the
            // long argument formed by XOR of two seeds.
            ZERO_ADDRESS = new CidrMatcher(linkedString0(seedA, seedB ^ seedC));
            ANY_ADDRESS = new CidrMatcher(linkedString1(ipv6Seed, ipv6SeedB ^ ipv6SeedC));
            LOCAL_ADDRESS = new CidrMatcher(linkedString2(localSeed, localSeedB ^ localSeedC));
        } catch (UnknownHostException e) {
            // An UnknownHostException here escapes class initialization, so the first use of
            // CidrMatcher fails with an ExceptionInInitializerError.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns true when the given address falls under this rule; a null argument throws
     * NullPointerException at the class comparison.
     */
    public boolean matches(final InetAddress address) {
        // An IPv4 rule and an IPv6 address, or the reverse, never reach the byte comparison;
        // comparing the exact classes separates the two families.
        if (!this.address.getClass().equals(address.getClass()))
            return (mismatchFlagV4 != 0);
        // In exact mode the result is InetAddress equality, so no prefix arithmetic is done.
        if (this.exactMatch)
            return address.equals(this.address);
        // Raw network-order bytes of both addresses: four for IPv4, sixteen for IPv6.
        final byte[] in = address.getAddress();
        final byte[] lo = this.address.getAddress();
        // The partial-byte mask is partialMask shifted right by the prefix length's low bits;
        // casting to byte keeps only its low eight bits, and a zero byte means the prefix ends on
        // a byte boundary.
        final int diff = partialMask >> (this.prefixLength & prefixMask);
        byte b = (byte) diff;
        int i = startByte;
        // Each of the first fullBytes positions must be equal; the length checks stop an
        // ArrayIndexOutOfBoundsException when fullBytes exceeds an array's length.
        while (i < this.fullBytes) {
            if (in.length <= i || lo.length <= i || in[i] != lo[i])
                return (mismatchFlagV6 != 0);
            i++;
        }
        // Compares only the bits the mask selects in the byte just after the full bytes; if either
        // array is too short for that index, the noPartialFlag branch is taken.
        if (b != 0)
            return (in.length <= this.fullBytes || lo.length <= this.fullBytes || (in[this.fullBytes] & b) != (lo[this.fullBytes] & b)) ? ((noPartialFlag & 0x1) != 0) : ((partialFlag & 0x1) != 0);
        // Reached when every full byte matched and no partial byte remains to check.
        return (fallbackFlag != 0);
    }

    // Decrypts and caches the encoded string at the given index; looked up by name from the call-site bootstrap.
    private static String a(final int encodedIndex, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives this entry's key seed by XOR of the caller's seed with two fixed constants, so
        // each call site can use its own key.
        final long eSeed = seed ^ 0x38L ^ 0xF08915BB17F92A9DL;
        // The first call for an index decrypts and stores; later calls return the cached string
        // without touching the cipher.
        if (decodedCache[encodedIndex] == null) {
            Cipher c;
            SecretKeyFactory skf;
            try {
                // Fails here if the cipher or key factory cannot be created, reported as a
                // RuntimeException whose message comes from CipherFailureText.
                c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherFailureText.decode("", (byte) 86, 69));
            }
            // Key bytes are eSeed in big-endian order: byte 0 holds bits 63 to 56, and each later
            // byte shifts the next eight bits to the top; a seed of 0x0102030405060708 gives bytes
            // 01 through 08.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (eSeed >>> 56);
            for (int i = 1, shift = 8; i < 8; i++, shift += 8)
                keyBytes[i] = (byte) (eSeed << shift >>> 56);
            final SecretKey key = skf.generateSecret(new DESKeySpec(keyBytes));
            // Mode 2 is Cipher.DECRYPT_MODE; the IV is eight zero bytes.
            c.init(2, key, new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded and decrypted before it is decoded as UTF-8; an
            // index past either array's end throws ArrayIndexOutOfBoundsException.
            decodedCache[encodedIndex] = new String(c.doFinal(Base64.getDecoder().decode(encodedStrings[encodedIndex])), StandardCharsets.UTF_8);
        }
        return decodedCache[encodedIndex];
    }

    /**
     * Fills encodedStrings from helper decode methods; any failure is rethrown unchanged through
     * rethrow, so it surfaces during class initialization.
     */
    private static void initStrings() {
        try {
            keySeed = -6696585083251663887L;
            final long dSeed = keySeed ^ 0xF08915BB17F92A9DL;
            final Cipher c = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory skf = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (dSeed >>> 56);
            for (int i = 1, shift = 8; i < 8; i++, shift += 8)
                keyBytes[i] = (byte) (dSeed << shift >>> 56);
            final SecretKey key = skf.generateSecret(new DESKeySpec(keyBytes));
            c.init(2, key, new IvParameterSpec(new byte[8]));
            // The step counter drives the switch; with stepCount at 1 the loop runs step 0, whose
            // branch fills entries 0 through 4.
            for (int stepCount = 1, step = 0; step < stepCount; step++) {
                switch (step) {
                    case 1:
                        encodedStrings[0] = EncodedValues.decode("", (byte) 70, 68);
                        encodedStrings[1] = EncodedEntries.decode("", (byte) 70, 65);
                        encodedStrings[2] = EncodedPhrases.decodeAlternate("", (byte) 70, 70);
                        encodedStrings[3] = EncodedWords.decode("", (byte) 70, 70);
                        encodedStrings[4] = EncodedPhrases.decodeFinal("", (byte) 70, 68);
                        break;
                    case 2:
                        encodedStrings[0] = EncodedMessages.decodeAlternate("", (byte) 70, 70);
                        break;
                    case 0:
                        encodedStrings[0] = EncodedLabels.decode("", (byte) 70, 65);
                        encodedStrings[1] = EncodedMessages.decode("", (byte) 70, 69);
                        encodedStrings[2] = EncodedPhrases.decode("", (byte) 70, 65);
                        encodedStrings[3] = EncodedNames.decode("", (byte) 70, 68);
                        encodedStrings[4] = EncodedTokens.decode("", (byte) 70, 65);
                        break;
                    case 4:
                        encodedStrings[0] = EncodedFragments.decode("", (byte) 70, 69);
                        break;
                }
            }
        } catch (final Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Accepts rule text as an address alone or as address, separator and prefix length; throws
     * UnknownHostException if the address cannot be resolved.
     */
    public CidrMatcher(final String s) throws UnknownHostException {
        // The separator string comes from the linked decoder, and split treats it as a regular
        // expression.
        final String[] parts = s.split(linkedString3(maskA & maskB, separatorKey));
        String addrRaw;
        // Only when the split yields exactly slashValue parts are the address and prefix taken
        // from parts; any other count treats the whole text as the address.
        if (parts.length == slashValue) {
            addrRaw = parts[addressIndex];
            // A non-numeric prefix throws NumberFormatException; the value is not range-checked
            // here.
            this.prefixLength = Integer.parseInt(parts[prefixIndex]);
        } else {
            addrRaw = s;
            this.prefixLength = defaultPrefix;
        }
        // getByName accepts literal addresses and host names, and a host name can trigger a name
        // lookup.
        this.address = InetAddress.getByName(addrRaw);
        // The exact-mode decision uses a separate part count, default prefix and flag pair for
        // each family, so IPv4 and IPv6 rules can differ.
        if (this.address instanceof Inet4Address) {
            this.exactMatch = (parts.length == ipv4Parts && this.prefixLength != ipv4Default) ? ((ipv4FlagTrue & 0x1) != 0) : ((ipv4FlagFalse & 0x1) != 0);
        } else if (this.address instanceof Inet6Address) {
            this.exactMatch = (parts.length == ipv6Parts && this.prefixLength != ipv6Default) ? ((ipv6FlagTrue & 0x1) != 0) : ((ipv6FlagFalse & 0x1) != 0);
        } else {
            // Any other InetAddress subclass is rejected, and the message ends with that class's
            // canonical name.
            throw new IllegalArgumentException(linkedString4(typeMaskA & typeMaskB, ipv6Label) + this.address.getClass().getCanonicalName());
        }
        // Integer division drops the leftover bits of the prefix; matches checks those bits
        // through the partial-byte mask.
        this.fullBytes = this.exactMatch ? fullByteCount : (this.prefixLength / bitsPerByte);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
        // The unchecked cast to T lets a checked exception pass through a method that declares
        // none.
        throw (T) thrown;
    }

    // Bootstrap for the string call sites: binds them to the static decoder method.
    private static Object bootstrap(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            // Returns a MutableCallSite whose target is the decoder handle adapted with asType to
            // the requested type; any lookup or adaptation error becomes a RuntimeException naming
            // the site and its type.
            return new MutableCallSite(lookup.findStatic(CidrMatcher.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 114, 70), CidrMatcher.class.getClassLoader())).asType(type));
        } catch (final Exception e2) {
            throw new RuntimeException(LinkFailureText.decode("", (byte) 114, 67) + name + LinkFailureDetail.decode("", (byte) 114, 69) + type.toString(), e2);
        }
    }

    /**
     * Returns the string for cell 0: links the call site on first use, then invokes its target
     * with the two arguments.
     */
    private static String linkedString0(final int arg0, final long arg1) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(0);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                final MethodHandle boot = bootstrapHandle();
                // The bootstrap is called with this class's lookup, an empty name and the (int,
                // long) String type that invokeExact below relies on.
                final Object cs = CallSiteLinkage.link(boot, lk, "", linkType());
                // If another thread stored a cell first, store returns that cell, so every caller
                // uses the same call site.
                cell = CallSiteLinkage.store(0, cs, null);
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(0, null, err);
            }
        }
        try {
            // invokeExact requires the target type to be exactly (int, long) String; link has
            // already checked this, and any Throwable from the call is rethrown unchanged.
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinkage.propagate(t);
        }
    }

    /**
     * Resolves the bootstrap method handle once and keeps it in cell 1, which all five
     * linkedString methods share.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(1);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                // Finds a static method of this class with the signature from bootstrapType,
                // taking Lookup, String and MethodType and returning Object.
                final MethodHandle mh = lk.findStatic(CidrMatcher.class, "", bootstrapType());
                cell = CallSiteLinkage.store(1, mh, null);
            } catch (ReflectiveOperationException exc) {
                // A reflective failure is converted into the matching LinkageError and cached, so
                // each later call rethrows the same error.
                cell = CallSiteLinkage.store(1, null, CallSiteLinkage.toLinkageError(exc));
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(1, null, err);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Signature the bootstrap lookup must match; it has the same parameters as the bootstrap
     * method above.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[] { MethodHandles.Lookup.class, String.class, MethodType.class });
    }

    /**
     * Call-site type shared by all linked strings: an int index and a long seed in, a String out.
     */
    private static MethodType linkType() {
        return MethodType.methodType(String.class, new Class[] { int.class, long.class });
    }

    /**
     * Same linking and invocation as linkedString0, using cell 2.
     */
    private static String linkedString1(final int arg0, final long arg1) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(2);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                final MethodHandle boot = bootstrapHandle();
                final Object cs = CallSiteLinkage.link(boot, lk, "", linkType());
                cell = CallSiteLinkage.store(2, cs, null);
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(2, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinkage.propagate(t);
        }
    }

    /**
     * Same pattern with cell 3; it supplies the text for LOCAL_ADDRESS.
     */
    private static String linkedString2(final int arg0, final long arg1) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(3);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                final MethodHandle boot = bootstrapHandle();
                final Object cs = CallSiteLinkage.link(boot, lk, "", linkType());
                cell = CallSiteLinkage.store(3, cs, null);
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(3, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinkage.propagate(t);
        }
    }

    /**
     * Same pattern with cell 4; it supplies the separator used by the constructor.
     */
    private static String linkedString3(final int arg0, final long arg1) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(4);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                final MethodHandle boot = bootstrapHandle();
                final Object cs = CallSiteLinkage.link(boot, lk, "", linkType());
                cell = CallSiteLinkage.store(4, cs, null);
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(4, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinkage.propagate(t);
        }
    }

    /**
     * Same pattern with cell 5; it supplies the prefix of the unsupported-type message.
     */
    private static String linkedString4(final int arg0, final long arg1) {
        CallSiteLinkage cell = CallSiteLinkage.cells.get(5);
        if (cell == null) {
            try {
                final MethodHandles.Lookup lk = MethodHandles.lookup();
                final MethodHandle boot = bootstrapHandle();
                final Object cs = CallSiteLinkage.link(boot, lk, "", linkType());
                cell = CallSiteLinkage.store(5, cs, null);
            } catch (final LinkageError err) {
                cell = CallSiteLinkage.store(5, null, err);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(arg0, arg1);
        } catch (final Throwable t) {
            throw CallSiteLinkage.propagate(t);
        }
    }

    // Lazily linked call sites and handles, one cell per site; a linkage failure is kept and rethrown on use.
    private static final class CallSiteLinkage {
        /**
         * Six slots: cell 1 holds the bootstrap handle and cells 0 and 2 to 5 hold call sites; a
         * null slot means not linked yet.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells;
        final Object value;
        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage store(final int idx, final Object value, final LinkageError error) {
            // compareAndSet only fills an empty slot, so the first stored result wins and later
            // racing results are discarded.
            cells.compareAndSet(idx, null, new CallSiteLinkage(value, error));
            return cells.get(idx);
        }

        /**
         * Returns the linked object, or rethrows the stored linkage error each time the cell is
         * used.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static {
            cells = new AtomicReferenceArray<CallSiteLinkage>(6);
        }

        static Object link(final MethodHandle boot, final Object... args) {
            try {
                // The args are lookup, name and type in that order; the type check below reads
                // args[2].
                final Object cs = boot.invokeWithArguments(args);
                if (!(cs instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // Rejects a call site whose target type differs from the requested type, which
                // keeps the invokeExact calls valid.
                if (!((CallSite) cs).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return cs;
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                // Errors pass through unchanged; any other throwable is wrapped as a
                // BootstrapMethodError.
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Invokes the bootstrap and passes its result through an identity handle for the class in
         * args[2], which casts the value to that class; it first requires a bootstrap whose first
         * parameter is a Lookup.
         */
        static Object constantLink(final MethodHandle boot, final Object... args) {
            try {
                if (boot.type().parameterCount() < 2 || boot.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class) args[2]).invoke(boot.invokeWithArguments(args));
            } catch (final Error e) {
                throw e;
            } catch (final Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError the JVM would raise; a cause that is
         * already a LinkageError is returned as it is.
         */
        static LinkageError toLinkageError(final ReflectiveOperationException exc) {
            if (exc.getCause() instanceof LinkageError) {
                return (LinkageError) exc.getCause();
            }
            LinkageError err = new IncompatibleClassChangeError(exc.getMessage());
            if (exc instanceof IllegalAccessException) {
                err = new IllegalAccessError(exc.getMessage());
            }
            if (exc instanceof NoSuchMethodException) {
                err = new NoSuchMethodError(exc.getMessage());
            }
            if (exc instanceof NoSuchFieldException) {
                err = new NoSuchFieldError(exc.getMessage());
            }
            // The new error's cause is the original cause, or the exception itself when it has
            // none.
            err.initCause((exc.getCause() == null) ? exc : exc.getCause());
            return err;
        }

        /**
         * Same unchecked-cast rethrow as the outer rethrow, used to pass call-site failures
         * through without wrapping.
         */
        static <T extends Throwable> RuntimeException propagate(final Throwable t) throws T {
            throw (T) t;
        }
    }
}
