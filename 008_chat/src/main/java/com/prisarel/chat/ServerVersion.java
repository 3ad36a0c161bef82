/*
 * ServerVersion holds an immutable major.minor.patch triple and, during class initialization,
 * builds a fixed set of known version constants and parses the running server's version from
 * Bukkit.getVersion() into the static current value. The text used by that parser and by toString
 * comes from an eleven-entry table of Base64 ciphertext that loadEncryptedStrings fills once; a()
 * decrypts one entry on first use and caches the plaintext. Each text helper links a
 * MutableCallSite through bootstrap the first time it is called and keeps that result, or the
 * linkage error, in a Linkage cell for later calls. The static block must fill the table before
 * any helper runs, because a() reads encrypted[index]. Comparisons order versions by major, then
 * minor, then patch.
 */
package com.prisarel.chat;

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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Data;

import org.bukkit.Bukkit;

/**
 * Lombok supplies getMajor, getMinor and getPatch, which equals, hashCode and toString call;
 * because those three methods are written out here, Lombok does not generate its own versions.
 */
@Data
public class ServerVersion {
    /**
     * Each key is the bit-reversed form of its literal. MASKED_KEY and KEY_MASK are only ever
     * passed XORed together, and DIRECT_KEY is passed unchanged. Which key a call site uses is
     * fixed per index, and a() mixes it into the cipher key.
     */
    private static final long MASKED_KEY = Long.reverse(5781130896150112412L);
    private static final long KEY_MASK = Long.reverse(5908722711110090752L);
    private static final long DIRECT_KEY = Long.reverse(160638561191733404L);

    /**
     * Plaintext cache parallel to encrypted; a null slot means that index has not been decrypted
     * yet.
     */
    private static String[] decrypted;
    /**
     * Base64 ciphertext for each index, filled once by loadEncryptedStrings before any helper is
     * called.
     */
    private static String[] encrypted;
    /**
     * Assigned in loadEncryptedStrings and XORed with a constant there to form that method's key
     * bytes.
     */
    private static long stringSeed;

    /**
     * Known versions used as comparison targets; each is built in the static block through of().
     */
    public static final ServerVersion V1_20_6;
    public static final ServerVersion V1_20_2;
    public static final ServerVersion V1_20;
    public static final ServerVersion V1_19_4;
    public static final ServerVersion V1_19_3;
    public static final ServerVersion V1_19;
    public static final ServerVersion V1_18;
    public static final ServerVersion V1_17;
    public static final ServerVersion V1_16;
    public static final ServerVersion V1_15;
    public static final ServerVersion V1_14;
    public static final ServerVersion V1_13;
    public static final ServerVersion V1_12;
    public static final ServerVersion V1_11;
    public static final ServerVersion V1_10;
    public static final ServerVersion V1_9;
    public static final ServerVersion V1_8;

    /**
     * Parsed once in the static block. If parsing throws, class initialization fails, and every
     * later use of this class surfaces that failure.
     */
    private static final ServerVersion current;

    /**
     * The three fields are final and have no setters, so instances can be shared freely and their
     * hashCode never changes.
     */
    private final int major;
    private final int minor;
    private final int patch;

    static {
        // Both arrays have eleven slots, one per index 0 to 10 used by the text helpers.
        decrypted = new String[11];
        encrypted = new String[11];
        // Has to run before the first helper call below, which reads encrypted through a().
        loadEncryptedStrings();
        V1_20_6 = of(1, 20, 6);
        V1_20_2 = of(1, 20, 2);
        V1_20 = of(1, 20, 0);
        V1_19_4 = of(1, 19, 4);
        V1_19_3 = of(1, 19, 3);
        V1_19 = of(1, 19, 0);
        V1_18 = of(1, 18, 0);
        V1_17 = of(1, 17, 0);
        V1_16 = of(1, 16, 0);
        V1_15 = of(1, 15, 0);
        V1_14 = of(1, 14, 0);
        V1_13 = of(1, 13, 0);
        V1_12 = of(1, 12, 0);
        V1_11 = of(1, 11, 0);
        V1_10 = of(1, 10, 0);
        V1_9 = of(1, 9, 0);
        V1_8 = of(1, 8, 0);

        // Parses the running server's version out of Bukkit's version string
        String version = Bukkit.getVersion();
        // indexOf returns -1 when the marker text does not occur anywhere in the Bukkit version
        // string.
        String marker = versionMarker(4, MASKED_KEY ^ KEY_MASK);
        int markerIndex = version.indexOf(marker);
        if (markerIndex == -1) {
            // The whole raw version string is appended to the message so the unexpected format can
            // be seen.
            throw new IllegalArgumentException(missingMarkerMessage(5, DIRECT_KEY) + version);
        }
        // The substring starts at the marker itself, so at this point numbers still begins with
        // the marker text.
        String numbers = version.substring(markerIndex);
        int endIndex = numbers.indexOf(versionEnd(6, MASKED_KEY ^ KEY_MASK));
        // The marker is cut off, and everything from the end text onward is dropped, only when the
        // end text is found; otherwise numbers keeps the marker at its front.
        if (endIndex != -1) {
            numbers = numbers.substring(marker.length(), endIndex);
        }
        // String.split treats its argument as a regular expression. A result of ["1", "20", "4"]
        // yields 1.20.4, while ["1", "20"] yields 1.20.0.
        String[] parts = numbers.split(versionSeparator(7, DIRECT_KEY));
        // A minimum of major and minor is required. The message carries both the raw version and
        // the number of pieces actually found.
        if (parts.length < 2) {
            throw new IllegalArgumentException(tooFewPartsMessage(8, DIRECT_KEY) + version
                    + partCountLabel(9, MASKED_KEY ^ KEY_MASK) + parts.length);
        }
        int major;
        int minor;
        int patch;
        try {
            major = Integer.parseInt(parts[0]);
            minor = Integer.parseInt(parts[1]);
            // Patch defaults to 0 when only two pieces exist. Any pieces past the third are
            // ignored.
            patch = parts.length >= 3 ? Integer.parseInt(parts[2]) : 0;
        } catch (NumberFormatException e) {
            // The NumberFormatException is replaced by a RuntimeException carrying the raw
            // version, and it is not attached as the cause.
            throw new RuntimeException(unparsableVersionMessage(10, DIRECT_KEY) + version);
        }
        current = new ServerVersion(major, minor, patch);
    }

    /**
     * Compares field by field and stops at the first difference, so 1.19.4 is less than 1.20.0
     * because minor 19 < 20, and patch is never looked at. Equal versions return false. A null
     * argument throws NullPointerException.
     */
    public boolean isLessThan(ServerVersion otherVersion) {
        if (this.major < otherVersion.major) {
            return true;
        }
        if (this.major > otherVersion.major) {
            return false;
        }
        if (this.minor < otherVersion.minor) {
            return true;
        }
        if (this.minor > otherVersion.minor) {
            return false;
        }

        if (this.patch < otherVersion.patch) {
            return true;
        }
        return false;
    }

    // Decrypts the entry of the string table at the given index once and caches it
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The cipher key depends on both the caller's key and two fixed constants, so a wrong key
        // passed for an index gives different key bytes and decryption of that entry fails.
        long mixedKey = key ^ 0x4aL ^ 0x910f7be6ab41d427L;
        // Decryption runs only for an index not yet cached, and later calls return the stored
        // plaintext directly.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure creating the cipher or key factory is rethrown as a RuntimeException
                // without the original cause.
                throw new RuntimeException(StringPool.recover("",
                        (byte) 87, 70));
            }
            // Splits mixedKey into eight bytes, most significant first. Shifting left by i*8 and
            // then unsigned right by 56 isolates byte i; for i = 1 that is bits 55 to 48.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the secret comes from a DESKeySpec built from the
            // eight key bytes, with an eight-byte IV.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted, and read as UTF-8 before being
            // cached.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[index])),
                    StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    /**
     * Defined as the negation of isLessThan, so equal versions count as at least each other.
     */
    public boolean isAtLeast(ServerVersion otherVersion) {
        return !isLessThan(otherVersion);
    }

    /**
     * Lombok-style equality hook: equals asks the other object to accept this one, so a subclass
     * that overrides canEqual keeps equality symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ServerVersion;
    }

    @Override
    public String toString() {
        // Joins four table texts, at indices 0 to 3, around the three numbers. The first call of
        // each helper links and decrypts its text.
        return toStringPrefix(0, MASKED_KEY ^ KEY_MASK) + this.getMajor() + minorLabel(1, MASKED_KEY ^ KEY_MASK)
                + this.getMinor() + patchLabel(2, DIRECT_KEY) + this.getPatch() + toStringSuffix(3, DIRECT_KEY);
    }

    @Override
    public boolean equals(final Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServerVersion)) {
            return false;
        }
        final ServerVersion other = (ServerVersion) o;
        // Both sides must accept each other through canEqual before their fields are compared.
        if (!other.canEqual(this)) {
            return false;
        }
        // Field-by-field comparison that matches hashCode, so equal versions always hash alike.
        if (this.getMajor() != other.getMajor()) {
            return false;
        }
        if (this.getMinor() != other.getMinor()) {
            return false;
        }
        return this.getPatch() == other.getPatch();
    }

    /**
     * Returns the instance parsed at class load; it is a separate object from the constants, so
     * compare it with equals or the comparison methods rather than ==.
     */
    public static ServerVersion current() {
        return current;
    }

    /**
     * Private, so instances come only from of() and the static block.
     */
    private ServerVersion(int major, int minor, int patch) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    // Bootstrap for the string call sites: binds them to the static decryption method
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ServerVersion.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringBank.decode("",
                    (byte) 46, 65), ServerVersion.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringStore.decode("",
                    (byte) 46, 65) + name + StringVault.restore("", (byte) 46, 69)
                    + type.toString(), e);
        }
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 59. For 1.20.6: (59 + 1) * 59 = 3540, plus 20 is 3560,
        // times 59 is 210040, plus 6 gives 210046.
        return ((59 + this.getMajor()) * 59 + this.getMinor()) * 59 + this.getPatch();
    }

    /**
     * Mirror of isLessThan: the first differing field decides, and equal versions return false.
     */
    public boolean isGreaterThan(ServerVersion serverVersion) {
        if (this.major > serverVersion.major) {
            return true;
        }
        if (this.major < serverVersion.major) {
            return false;
        }
        if (this.minor > serverVersion.minor) {
            return true;
        }
        if (this.minor < serverVersion.minor) {
            return false;
        }
        if (this.patch > serverVersion.patch) {
            return true;
        }
        return false;
    }

    /**
     * Single factory for the version constants; no caching, so each call returns a new object.
     */
    private static ServerVersion of(int i, int i2, int i3) {
        return new ServerVersion(i, i2, i3);
    }

    /**
     * Negation of isGreaterThan, so a version equal to the argument counts as at most it.
     */
    public boolean isAtMost(ServerVersion serverVersion) {
        return !isGreaterThan(serverVersion);
    }

    /**
     * Fills the encrypted table. It first builds a cipher from stringSeed using the same
     * eight-byte key split as a(), then loads each table entry from its source.
     */
    private static void loadEncryptedStrings() {
        try {
            stringSeed = 4112921816539683850L;
            long seedKey = stringSeed ^ 0x910f7be6ab41d427L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        // Round 0 assigns each of the eleven slots, 0 through 10, so every index a
                        // helper passes to a() has an entry.
                        encrypted[0] = CharDeobfuscator.decipher("",
                                (byte) 104, 66);
                        encrypted[1] = AlderStrings.reveal("",
                                (byte) 104, 68);
                        encrypted[2] = StringPool.recover("",
                                (byte) 104, 70);
                        encrypted[3] = StringSupply.decode("",
                                (byte) 104, 65);
                        encrypted[4] = StringCache.reveal("",
                                (byte) 104, 68);
                        encrypted[5] = StringArchive.decipher("",
                                (byte) 104, 66);
                        encrypted[6] = StringRegistry.reveal("",
                                (byte) 104, 68);
                        encrypted[7] = StringLedger.restore("",
                                (byte) 104, 69);
                        encrypted[8] = StringDepot.decipher("",
                                (byte) 104, 66);
                        encrypted[9] = StringStore.decode("",
                                (byte) 104, 65);
                        encrypted[10] = StringKeeper.decipher("",
                                (byte) 104, 66);
                        break;
                    case 1:
                        encrypted[0] = CharScrambler.decrypt("",
                                (byte) 104, 67);
                        encrypted[1] = AltEncodedFirstEntry.decode("",
                                (byte) 104, 65);
                        encrypted[2] = StringHolder.recover("",
                                (byte) 104, 70);
                        encrypted[3] = StringArchive.decrypt("",
                                (byte) 104, 67);
                        encrypted[4] = StringBox.decipher("",
                                (byte) 104, 66);
                        encrypted[5] = StringVault.decrypt("",
                                (byte) 104, 67);
                        encrypted[6] = StringSupply.decrypt("",
                                (byte) 104, 67);
                        encrypted[7] = StringKeeper.reveal("",
                                (byte) 104, 68);
                        encrypted[8] = StringCrate.restore("",
                                (byte) 104, 69);
                        encrypted[9] = StringKeeper.recover("",
                                (byte) 104, 70);
                        encrypted[10] = StringVault.restore("",
                                (byte) 104, 69);
                        break;
                    case 2:
                        encrypted[0] = CharScrambler.decrypt("",
                                (byte) 104, 67);
                        break;
                    case 4:
                        encrypted[0] = StringShelf.restore("",
                                (byte) 104, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever failed without wrapping it. Because this runs from the static
            // block, the failure aborts class initialization.
            throw sneakyThrow(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Lazily links the call site in cell 0 on first use and then invokes its target with index and
     * key. Later calls skip linking.
     */
    private static String versionMarker(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // site() checks that the target type equals siteType(), which the invokeExact
                // below depends on, since invokeExact requires an exact type match.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // The error is stored, so every later call rethrows this same LinkageError instead
                // of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the cast to String and the exact (int, long) arguments to match
            // the (int, long)String site type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Caches the bootstrap method handle in cell 1, which every helper shares. Reflective lookup
     * failures are turned into the matching LinkageError by failure() before being stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ServerVersion.class, "", bootstrapType()),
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
     * The (Lookup, String, MethodType)Object shape matches bootstrap's signature.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long)String: the type every helper invokes with invokeExact, and the type site()
     * checks.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same lazy linking as versionMarker, cached in cell 2.
     */
    private static String missingMarkerMessage(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 3.
     */
    private static String versionEnd(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 4.
     */
    private static String versionSeparator(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 5.
     */
    private static String tooFewPartsMessage(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 6.
     */
    private static String partCountLabel(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 7.
     */
    private static String unparsableVersionMessage(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 8.
     */
    private static String toStringPrefix(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 9.
     */
    private static String minorLabel(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 10.
     */
    private static String patchLabel(int index, long key) {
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
     * Same lazy linking as versionMarker, cached in cell 11, the last of the twelve cells.
     */
    private static String toStringSuffix(int index, long key) {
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

    // Links each call site once and remembers either the result or the linkage error
    private static final class Linkage {
        /**
         * Twelve slots: cell 1 holds the bootstrap handle, and cells 0 and 2 through 11 hold one
         * call site per helper.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        /**
         * Exactly one of value and error is meaningful for each stored result.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet installs the new Linkage only into an empty slot, and the slot is then
         * re-read. When threads race, all of them return whichever Linkage was stored first.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every access, so a failed link keeps failing the same
         * way.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with the lookup, name and type, and accepts the result only if it is
         * a CallSite whose target type equals arguments[2], the requested type. Errors pass
         * through unchanged; anything else is wrapped in BootstrapMethodError.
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
         * Prefers a LinkageError already present as the cause. Otherwise it maps
         * IllegalAccessException, NoSuchMethodException and NoSuchFieldException to their Error
         * counterparts, and anything else to IncompatibleClassChangeError.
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
            // The new error's cause is the reflective exception's own cause when one exists,
            // otherwise the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
