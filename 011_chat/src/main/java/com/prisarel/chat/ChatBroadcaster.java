/*
 * Produces a fixed block of status log lines, where every line's text is fetched at run time
 * through lazily linked call sites instead of being stored as plain literals. The static
 * initializer derives the numeric indexes, keys and masks, sizes two string tables and fills the
 * encoded one. sendStatusMessages then calls one small site method per line. On first use each
 * site method runs the bootstrap method through the nested Linkage cache and keeps the resulting
 * call site or linkage error, so later calls reuse it. The call-site target takes an int index and
 * a long key and returns the line text, which is appended to a shared prefix and passed to
 * ErrorLogger.log.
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

/**
 * Overrides sendStatusMessages from ChannelMessage; all other members are static and shared by
 * every instance, so the string tables and linked call sites are built once per class load.
 */
public class ChatBroadcaster extends ChannelMessage {

    /**
     * Each *Args field sizes the Object array handed to ErrorLogger.log with its line; all are set
     * from Integer.reverse(0) or from shifting zero, which is 0 either way, so every log call gets
     * an empty argument array.
     */
    private static int line5Args;
    /**
     * Table of Base64 text filled by initStrings; a cipherId indexes both this array and decoded,
     * so the two must keep the same length.
     */
    private static String[] encoded;
    /**
     * Per-index cache of decrypted text; a null slot means that index has not been decrypted yet.
     */
    private static String[] decoded;
    private static long modeMask;
    private static int line5Index;
    private static int footerArgs;
    private static long line2Key;
    private static int line7Args;
    private static long line3Mask;
    private static int line3Args;
    private static int line1Args;
    private static int line2Index;
    private static int line2Args;
    private static int line6Args;
    private static int line7Index;
    private static long line3Key;
    private static long line6Key;
    private static int line3Index;
    private static int line6Index;
    private static int footerIndex;
    private static long footerMask;
    private static int decodedCount;
    private static int encodedCount;
    private static int line1Index;
    private static long line4Key;
    /**
     * Each *Mask is XORed with its matching *Key in sendStatusMessages to form the long passed to
     * the call site; lines without a mask (prefix, line2, line6, line7) pass their key unchanged.
     */
    private static long line1Mask;
    private static long modeKey;
    private static int modeIndex;
    private static long footerKey;
    private static int line4Args;
    private static long prefixKey;
    private static long line5Key;
    private static int line4Index;
    private static long noModeMask;
    private static long noModeKey;
    /**
     * Set by initStrings before its key is derived; kept as state for the class.
     */
    private static long seed;
    /**
     * Rotating zero in either direction still yields zero, so the prefix line uses index 0.
     */
    private static int prefixIndex = 0 >>> 190 | 0 << ~190 + 1;
    private static long line1Key;
    private static int noModeIndex;
    private static long line7Key;
    private static long line4Mask;
    private static long line5Mask;

    static {
        // Each value below is computed from a constant by bit reversal or by a rotate written as a
        // pair of shifts; Java masks int shift counts to five bits and long shift counts to six,
        // so large or negative counts still give a valid rotation.
        prefixKey = Long.reverse(-6122655513472332989L);
        line1Index = (67108864 >>> 122 | 67108864 << ~122 + 1) & 0xFFFFFFFF;
        line1Key = Long.reverse(-2087430247348368573L);
        line1Mask = Long.reverse(5188146770730811392L);
        line1Args = Integer.reverse(0);
        line2Index = Integer.reverse(1073741824);
        line2Key = Long.reverse(-6122655513472332989L);
        line2Args = Integer.reverse(0);
        line3Index = (192 >>> 70 | 192 << -70) & 0xFFFFFFFF;
        line3Key = Long.reverse(-2087430247348368573L);
        line3Mask = Long.reverse(5188146770730811392L);
        line3Args = Integer.reverse(0);
        line4Index = (2097152 >>> 211 | 2097152 << -211) & 0xFFFFFFFF;
        line4Key = Long.reverse(-2087430247348368573L);
        line4Mask = Long.reverse(5188146770730811392L);
        line4Args = 0 >>> 209 | 0 << -209;
        line5Index = (640 >>> 71 | 640 << ~71 + 1) & 0xFFFFFFFF;
        line5Key = Long.reverse(-2087430247348368573L);
        line5Mask = Long.reverse(5188146770730811392L);
        line5Args = Integer.reverse(0);
        line6Index = 768 >>> 135 | 768 << ~135 + 1;
        line6Key = Long.reverse(-6122655513472332989L);
        line6Args = Integer.reverse(0);
        line7Index = (448 >>> 102 | 448 << ~102 + 1) & 0xFFFFFFFF;
        line7Key = Long.reverse(-6122655513472332989L);
        modeIndex = (524288 >>> 16 | 524288 << -16) & 0xFFFFFFFF;
        modeKey = Long.reverse(-2087430247348368573L);
        modeMask = Long.reverse(5188146770730811392L);
        noModeIndex = (18432 >>> 203 | 18432 << ~203 + 1) & 0xFFFFFFFF;
        noModeKey = Long.reverse(-2087430247348368573L);
        noModeMask = Long.reverse(5188146770730811392L);
        line7Args = Integer.reverse(0);
        footerIndex = Integer.reverse(1342177280);
        footerKey = Long.reverse(-2087430247348368573L);
        footerMask = Long.reverse(5188146770730811392L);
        footerArgs = 0 >>> 203 | 0 << -203;
        // decodedCount and encodedCount set the lengths of the two tables, so every index passed
        // to a site call must stay below them or the lookup throws ArrayIndexOutOfBoundsException.
        decodedCount = 11534336 >>> 148 | 11534336 << -148;
        encodedCount = Integer.reverse(-805306368);
        decoded = new String[decodedCount];
        encoded = new String[encodedCount];
        // Must run after both arrays are allocated, because initStrings writes straight into
        // encoded.
        initStrings();
    }

    // Decrypts the string at the given index once and caches it
    private static String a(final int cipherId, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key material depends on the caller's seed, so the same cipherId decrypted with a
        // different seed yields a different key and almost surely a BadPaddingException.
        long eBlobKey = seed ^ 0x12L ^ 0xfc6b175fdefdadcfL;

        // Later calls for an index return the cached text without touching the cipher again, so
        // decryption cost is paid once per index.
        if (decoded[cipherId] != null)
            return decoded[cipherId];

        // Initialize the cipher
        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        try {
            cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
        } catch (Exception exception) {
            // Any failure to obtain the cipher or key factory becomes an unchecked
            // RuntimeException, so the checked exceptions in the throws clause come only from key
            // setup and decryption below.
            throw new RuntimeException(ErrorMessageDecoder.unmask("", (byte) 1, 66));
        }
        // DES needs an 8-byte key; the loop spreads the 64-bit value across it, most significant
        // byte first.
        byte[] key = new byte[0x8];
        key[0] = (byte) (eBlobKey >>> 0x38);
        int keyByteShift = 1;
        while (keyByteShift < 0x8) {
            // Shifting left by 8*i and then unsigned right by 56 isolates byte i; for
            // 0x0102030405060708 the loop fills the key with 01,02,...,08.
            key[keyByteShift] = (byte) (eBlobKey << keyByteShift * 0x8 >>> 0x38);
            keyByteShift++;
        }
        DESKeySpec keySpec = new DESKeySpec(key);
        // Mode 2 is Cipher.DECRYPT_MODE; the 8-byte all-zero IV matches the DES block size.
        cipher.init(2, secretKeyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[0x8]));

        // Decrypt and decode
        decoded[cipherId] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[cipherId])), StandardCharsets.UTF_8);
        return decoded[cipherId];
    }

    // Fills the table of encrypted strings
    private static void initStrings() {
        try {
            // The key here comes from seed XOR the class constant alone, while a also XORs in
            // 0x12, so the two methods build different keys from the same seed.
            seed = -4408840726047104825L;

            // Initialize the cipher
            long eBlobKey = seed ^ 0xfc6b175fdefdadcfL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] key = new byte[0x8];
            key[0] = (byte) (eBlobKey >>> 0x38);
            int keyByteShift = 1;
            while (keyByteShift < 0x8) {
                key[keyByteShift] = (byte) (eBlobKey << keyByteShift * 0x8 >>> 0x38);
                keyByteShift++;
            }
            DESKeySpec keySpec = new DESKeySpec(key);
            cipher.init(2, secretKeyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[0x8]));

            // Each case writes a fixed set of table slots from helper decoders; the helpers are
            // passed an empty string, a byte and an int, and their results become the Base64
            // inputs that a decrypts.
            int count = 1;
            for (int pc = 0; pc < count; pc++) {
                switch (pc) {
                    case 0:
                        encoded[0] = StatusStrings.unpack("", (byte) 23, 68);
                        encoded[1] = PrefixStrings.decode("", (byte) 23, 65);
                        encoded[2] = PrefixStrings.expand("", (byte) 23, 69);
                        encoded[3] = LabelStrings.unscramble("", (byte) 23, 67);
                        encoded[4] = MessageStrings.restore("", (byte) 23, 70);
                        encoded[5] = InfoStrings.unscramble("", (byte) 23, 67);
                        encoded[6] = MessageStrings.unpack("", (byte) 23, 68);
                        encoded[7] = ExceptionMessages.unpack("", (byte) 23, 68);
                        encoded[8] = ExceptionMessages.decode("", (byte) 23, 65);
                        encoded[9] = HelpStrings.expand("", (byte) 23, 69);
                        encoded[10] = TextStrings.expand("", (byte) 23, 69);
                        break;
                    case 1:
                        encoded[0] = ServerStrings.unscramble("", (byte) 23, 67);
                        encoded[1] = ErrorMessageDecoder.restore("", (byte) 23, 70);
                        encoded[2] = StringDecoderHelper.unmask("", (byte) 23, 66);
                        encoded[3] = NoticeStrings.unscramble("", (byte) 23, 67);
                        encoded[4] = StringDecoderM.unscramble("", (byte) 23, 67);
                        encoded[5] = DescriptorDecoder.unmask("", (byte) 23, 66);
                        encoded[6] = ConfigStrings.decode("", (byte) 23, 65);
                        encoded[7] = ChatStringsHelper.expand("", (byte) 23, 69);
                        encoded[8] = HelpStrings.restore("", (byte) 23, 70);
                        encoded[9] = ExceptionMessages.unpack("", (byte) 23, 68);
                        encoded[10] = ExceptionMessages2.unmask("", (byte) 23, 66);
                        break;
                    case 2:
                        encoded[0] = StringCipherHelper.expand("", (byte) 23, 69);
                        break;
                    case 4:
                        encoded[0] = Base64Util.unpack("", (byte) 23, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow lets any Throwable, checked or not, leave the static initializer unwrapped,
            // where the JVM turns it into an ExceptionInInitializerError unless it is already an
            // Error.
            throw rethrow(thrown);
        }
    }

    // Links a call site to the string decryption method
    private static Object bootstrap(
            final MethodHandles.Lookup lookup,
            final String name,
            final MethodType type
    ) {
        try {
            // The target is a static method of this class found by name and by a descriptor read
            // from SignatureStrings; asType adapts it to the requested (int,long)String type so
            // invokeExact in the site methods matches exactly.
            return new MutableCallSite(lookup.findStatic(ChatBroadcaster.class,
                    new String(new byte[] { 97 }, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(SignatureStrings.unmask("", (byte) 62, 66),
                            ChatBroadcaster.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // A failed lookup is reported with the requested name and type appended to the
            // message, keeping the original exception as the cause.
            throw new RuntimeException(BootstrapStrings.expand("", (byte) 62, 69) + name
                    + LookupStrings.decode("", (byte) 62, 65) + type.toString(), exception);
        }
    }

    @Override
    public void sendStatusMessages() {
        CacheEntryMode mode = this.getContext().getConfig().getCacheMode();
        String prefix0 = prefixSite(prefixIndex, prefixKey);
        ErrorLogger.log(prefix0 + line1Site(line1Index, line1Key ^ line1Mask), new Object[line1Args]);
        ErrorLogger.log(prefix0 + line2Site(line2Index, line2Key), new Object[line2Args]);
        ErrorLogger.log(prefix0 + line3Site(line3Index, line3Key ^ line3Mask), new Object[line3Args]);
        ErrorLogger.log(prefix0 + line4Site(line4Index, line4Key ^ line4Mask), new Object[line4Args]);
        ErrorLogger.log(prefix0 + line5Site(line5Index, line5Key ^ line5Mask), new Object[line5Args]);
        ErrorLogger.log(prefix0 + line6Site(line6Index, line6Key), new Object[line6Args]);
        ErrorLogger.log(prefix0 + line7Site(line7Index, line7Key) + getDetails() + (mode != CacheEntryMode.NONE
                ? modeSite(modeIndex, modeKey ^ modeMask) + mode : noModeSite(noModeIndex, noModeKey ^ noModeMask)),
                new Object[line7Args]);
        ErrorLogger.log(footerSite(footerIndex, footerKey ^ footerMask), new Object[footerArgs]);
    }

    /**
     * Rethrows any throwable without declaring it: the cast to the type variable T is unchecked,
     * so the compiler does not require checked exceptions to be caught; the RuntimeException
     * return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Resolves the call site on first use, then invokes its target
    private static String prefixSite(int index, long key) {
        // Cell 0 holds this site; a null cell means no thread has linked it yet.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap is called with this class's lookup, a name and siteType;
                // Linkage.site rejects any result that is not a CallSite whose target has exactly
                // that type.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell too, so every later call rethrows the
                // same error instead of retrying the bootstrap.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact demands the exact (int,long)String shape, so changing the argument types
            // or dropping the String cast would throw WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once into cell 1 and shares it across all site methods.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatBroadcaster.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures from findStatic are turned into the matching LinkageError
                // subclass so they can be stored and rethrown like other link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Must match the bootstrap method's parameters and Object return, or findStatic fails and cell
     * 1 keeps a NoSuchMethodError.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The site type shared by every call site; it must agree with the invokeExact calls and with
     * the type check in Linkage.site.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same linking pattern as prefixSite, using cell 2; each following site method owns the next
     * cell up to 11.
     */
    private static String line1Site(int index, long key) {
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
     * Cell 3; called with the unmasked line2Key.
     */
    private static String line2Site(int index, long key) {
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
     * Cell 4.
     */
    private static String line3Site(int index, long key) {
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
     * Cell 5.
     */
    private static String line4Site(int index, long key) {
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
     * Cell 6.
     */
    private static String line5Site(int index, long key) {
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
     * Cell 7; called with the unmasked line6Key.
     */
    private static String line6Site(int index, long key) {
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

    private static String line7Site(int index, long key) {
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
     * Cell 9; used only when the cache mode is not NONE.
     */
    private static String modeSite(int index, long key) {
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
     * Cell 10; used only when the cache mode is NONE.
     */
    private static String noModeSite(int index, long key) {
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
     * Cell 11; the footer is logged without the shared prefix.
     */
    private static String footerSite(int index, long key) {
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

    // A lazily resolved call site or method handle, or the linkage error raised while resolving it
    private static final class Linkage {
        /**
         * Twelve slots: 0 for the prefix site, 1 for the bootstrap handle, and 2 to 11 for the
         * line, mode, no-mode and footer sites.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(12);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps only the first entry written; a thread that loses a race
            // discards its own result and reads back the winner's, so all callers share one call
            // site or one error per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A stored error is rethrown on every read, so a failed link stays failed for the life
            // of the class.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // Guards against a bootstrap returning something that is not a CallSite, which
                // would otherwise fail later at the cast.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the requested MethodType; a target of any other type is rejected
                // here rather than at invokeExact.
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
                // Requires at least two bootstrap parameters with a Lookup first, then passes the
                // bootstrap result through an identity handle for the class in arguments[2], so a
                // value of the wrong type fails with ClassCastException, wrapped in
                // BootstrapMethodError.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError cause is returned as-is rather than wrapped.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback; the checks below replace it when the
            // exception is an access, method or field lookup failure.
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
            // The new error keeps the original cause, or the reflective exception itself when it
            // has none, so the stack trace still shows where lookup failed.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked-rethrow trick as the outer rethrow, letting the site methods rethrow any
         * throwable from invokeExact without declaring it.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
