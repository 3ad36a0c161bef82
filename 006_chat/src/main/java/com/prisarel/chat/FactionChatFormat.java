/*
 * Supplies faction-related chat placeholder text for a player through ChatFormatPlugin, taking the
 * fixed text in its results from an encrypted string table. format reads the player's faction
 * membership, maps the placeholder to a branch and joins decoded pieces with faction and role
 * values. Each piece comes from decodeString, which links a call site once per numbered cell and
 * invokes it with a string index and a key. The bootstrap method links that site to the static
 * method a, which builds an 8-byte DES key spec from the key, decrypts the Base64 entry filled in
 * by loadEncodedStrings and caches the text per index. The static initializer must allocate both
 * arrays and load the table before any decode runs.
 */
package com.prisarel.chat;

import com.massivecraft.factions.Rel;
import com.massivecraft.factions.entity.Faction;
import com.massivecraft.factions.entity.MPlayer;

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

import org.bukkit.entity.Player;

public class FactionChatFormat implements ChatFormatPlugin {

    /**
     * Passed as the key argument to decodeString, and from there to a, where it is mixed again
     * before becoming key bytes. It is never used directly as a cipher key.
     */
    private static final long MIXED_KEY = Long.reverse(3841264004359764381L) ^ Long.reverse(-864691128455135232L);
    /**
     * This is the second key value that call sites pass. Which of the two keys goes with a given
     * string index is fixed at each call site, so swapping them changes the derived key bytes.
     */
    private static final long SINGLE_KEY = Long.reverse(-4517416904039876195L);

    private static final String pluginName;

    /**
     * Holds the Base64 ciphertexts, indexed by string index. A slot must be filled before a is
     * asked to decode that index.
     */
    private static String[] encodedStrings;
    /**
     * Memo of plain texts, same indexing as encodedStrings. A null slot means the index has not
     * been decoded yet.
     */
    private static String[] decodedStrings;
    private static long stringTableKey;

    static {
        // Both arrays must exist before loadEncodedStrings writes into encodedStrings, and the
        // table must be loaded before the decodeString call below reads it. Reordering these lines
        // would fail class initialization.
        decodedStrings = new String[32];
        encodedStrings = new String[32];
        loadEncodedStrings();
        pluginName = decodeString(0, 31, SINGLE_KEY);
    }

    @Override
    public String getName() {
        // Cell 2, string index 30.
        return decodeString(2, 30, MIXED_KEY);
    }

    @Override
    public String format(Player player, String placeholder) {
        // Only the membership flag and the returned faction are checked here; mPlayer itself is
        // used as returned.
        MPlayer mPlayer = MPlayer.get(player);
        if (mPlayer.hasFaction()) {
            Faction faction = mPlayer.getFaction();
            if (faction != null) {
                String key = placeholder;
                int i = -1;
                // Branches on the hash first and then confirms with equals, so two placeholders
                // that share a hash cannot pick the wrong branch. Any text that matches no case
                // leaves i at -1 and reaches the default, which yields null.
                switch (key.hashCode()) {
                    case -1048208649:
                        if (key.equals(decodeString(3, 1, MIXED_KEY))) {
                            i = 1;
                        }
                        break;
                    case 43734929:
                        if (key.equals(decodeString(4, 5, MIXED_KEY))) {
                            i = 5;
                        }
                        break;
                    case 1019495304:
                        if (key.equals(decodeString(5, 6, SINGLE_KEY))) {
                            i = 6;
                        }
                        break;
                    case 1279046329:
                        if (key.equals(decodeString(6, 0, MIXED_KEY))) {
                            i = 0;
                        }
                        break;
                    case 1539404893:
                        if (key.equals(decodeString(7, 7, SINGLE_KEY))) {
                            i = 7;
                        }
                        break;
                    case 1865091790:
                        if (key.equals(decodeString(8, 2, SINGLE_KEY))) {
                            i = 2;
                        }
                        break;
                    case 1865224377:
                        if (key.equals(decodeString(9, 4, MIXED_KEY))) {
                            i = 4;
                        }
                        break;
                    case 1985544482:
                        if (key.equals(decodeString(10, 3, MIXED_KEY))) {
                            i = 3;
                        }
                        break;
                    default:
                        break;
                }

                // Branches 0, 1, 6 and 7 turn a NoSuchMethodError from the faction or role calls
                // into break, which exits the switch and returns null. Branches 2 to 5 have no
                // such guard, so the error reaches the caller.
                switch (i) {
                    case 0:
                        try {
                            return decodeString(11, 8, MIXED_KEY) + faction.getTag().toUpperCase()
                                    + decodeString(12, 9, SINGLE_KEY);
                        } catch (NoSuchMethodError ignored) {
                            break;
                        }
                    case 1:
                        try {
                            return decodeString(13, 10, SINGLE_KEY) + faction.getTag().toUpperCase()
                                    + decodeString(14, 11, MIXED_KEY);
                        } catch (NoSuchMethodError ignored) {
                            break;
                        }
                    case 2:
                        return faction.getName();
                    case 3:
                        // Power is handed to TextFormatter.formatWithDigits with 1 as the second
                        // argument.
                        return TextFormatter.formatWithDigits(faction.getPower(), 1);
                    case 4:
                        return mPlayer.getRole().getName();
                    case 5:
                        // rolePrefix throws IllegalArgumentException if getRole returns null.
                        return rolePrefix(mPlayer.getRole());
                    case 6:
                        try {
                            return decodeString(15, 12, SINGLE_KEY) + rolePrefix(mPlayer.getRole()) + faction.getTag().toUpperCase()
                                    + decodeString(16, 13, SINGLE_KEY);
                        } catch (NoSuchMethodError ignored) {
                            break;
                        }
                    case 7:
                        try {
                            return decodeString(17, 14, MIXED_KEY) + rolePrefix(mPlayer.getRole()) + faction.getName()
                                    + decodeString(18, 15, MIXED_KEY);
                        } catch (NoSuchMethodError ignored) {
                            break;
                        }
                    default:
                        break;
                }
            }
        }

        // Returned for a player with no faction, a null faction, an unknown placeholder, or a
        // guarded branch that hit NoSuchMethodError.
        return null;
    }

    // Looked up by name ("a") from the bootstrap method.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is folded with two more constants before use, so the same call-site key always
        // gives the same 8 key bytes.
        long mixedKey = key ^ 0x2fL ^ 0xdcf3b689b0a82545L;
        // Decrypts only on the first request for an index; later calls return the stored text. Two
        // threads racing on one index may both decrypt, and both store the same result.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory is turned into an unchecked
                // RuntimeException.
                throw new RuntimeException(ErrorMessageDecoderTwo.F("", (byte) 54, 70));
            }
            // Splits the long into bytes, most significant first. For example, 0x0102030405060708
            // becomes 01 02 03 04 05 06 07 08, because shifting left by 8*i and then right by 56
            // isolates byte i counted from the top.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mixedKey >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mixedKey << i * 8 >>> 56);
            }

            // The IV is eight zero bytes, so the same key and ciphertext always decrypt to the
            // same text.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            // The stored entry is Base64 text. It is decoded to bytes, decrypted, and read as
            // UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    private static void loadEncodedStrings() {
        try {
            // Runs once, from the static initializer. The table key goes through the same byte
            // split that a uses.
            stringTableKey = -5071657734603574612L;
            long key = stringTableKey ^ 0xdcf3b689b0a82545L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);

            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8]));
            int tableCount = 1;
            // Each table number writes a full or partial set of slots into encodedStrings, and
            // table 0 fills slots 0 through 31.
            for (int table = 0; table < tableCount; table++) {
                switch (table) {
                    case 0:
                        encodedStrings[0] = EncodedTextSource.E("", (byte) 35, 69);
                        encodedStrings[1] = CipherTextSource.E("", (byte) 35, 69);
                        encodedStrings[2] = SealedTextSource.B("", (byte) 35, 66);
                        encodedStrings[3] = ScrambledTextSource.A("", (byte) 35, 65);
                        encodedStrings[4] = HiddenTextSource.C("", (byte) 35, 67);
                        encodedStrings[5] = StringCipherL.D("", (byte) 35, 68);
                        encodedStrings[6] = MaskedTextSource.B("", (byte) 35, 66);
                        encodedStrings[7] = PackedTextSource.A("", (byte) 35, 65);
                        encodedStrings[8] = CodedTextSource.C("", (byte) 35, 67);
                        encodedStrings[9] = LockedTextSource.B("", (byte) 35, 66);
                        encodedStrings[10] = ByteStringDecoder.E("", (byte) 35, 69);
                        encodedStrings[11] = StringCipherL.C("", (byte) 35, 67);
                        encodedStrings[12] = WrappedTextSource.D("", (byte) 35, 68);
                        encodedStrings[13] = GuardedTextSource.B("", (byte) 35, 66);
                        encodedStrings[14] = StringCipherL.E("", (byte) 35, 69);
                        encodedStrings[15] = VeiledTextSource.D("", (byte) 35, 68);
                        encodedStrings[16] = VeiledTextSource.E("", (byte) 35, 69);
                        encodedStrings[17] = CloakedTextSource.A("", (byte) 35, 65);
                        encodedStrings[18] = ShieldedTextSource.B("", (byte) 35, 66);
                        encodedStrings[19] = ScrambledTextSource.A("", (byte) 35, 65);
                        encodedStrings[20] = ShieldedTextSource.E("", (byte) 35, 69);
                        encodedStrings[21] = ScrambledTextSource.B("", (byte) 35, 66);
                        encodedStrings[22] = BuriedTextSource.B("", (byte) 35, 66);
                        encodedStrings[23] = HiddenTextSource.A("", (byte) 35, 65);
                        encodedStrings[24] = ByteStringDecoder.D("", (byte) 35, 68);
                        encodedStrings[25] = LockedTextSource.D("", (byte) 35, 68);
                        encodedStrings[26] = HiddenTextSource.F("", (byte) 35, 70);
                        encodedStrings[27] = SealedTextSource.C("", (byte) 35, 67);
                        encodedStrings[28] = WrappedTextSource.F("", (byte) 35, 70);
                        encodedStrings[29] = StoredTextSource.A("", (byte) 35, 65);
                        encodedStrings[30] = GuardedTextSource.B("", (byte) 35, 66);
                        encodedStrings[31] = CachedTextSource.D("", (byte) 35, 68);
                        break;
                    case 1:
                        encodedStrings[0] = CodedTextSource.C("", (byte) 35, 67);
                        encodedStrings[1] = ByteStringDecoder.B("", (byte) 35, 66);
                        encodedStrings[2] = KeyedTextSource.E("", (byte) 35, 69);
                        encodedStrings[3] = GuardedTextSource.A("", (byte) 35, 65);
                        encodedStrings[4] = MixedTextSource.A("", (byte) 35, 65);
                        encodedStrings[5] = FoldedTextSource.A("", (byte) 35, 65);
                        encodedStrings[6] = CloakedTextSource.C("", (byte) 35, 67);
                        encodedStrings[7] = StoredTextSource.C("", (byte) 35, 67);
                        encodedStrings[8] = TwistedTextSource.A("", (byte) 35, 65);
                        encodedStrings[9] = ByteStringDecoder.D("", (byte) 35, 68);
                        encodedStrings[10] = ShieldedTextSource.F("", (byte) 35, 70);
                        encodedStrings[11] = FoldedTextSource.D("", (byte) 35, 68);
                        encodedStrings[12] = ShuffledTextSource.A("", (byte) 35, 65);
                        encodedStrings[13] = HiddenTextSource.D("", (byte) 35, 68);
                        encodedStrings[14] = BlendedTextSource.B("", (byte) 35, 66);
                        encodedStrings[15] = ScrambledTextSource.E("", (byte) 35, 69);
                        encodedStrings[16] = VeiledTextSource.D("", (byte) 35, 68);
                        encodedStrings[17] = CrypticTextSource.E("", (byte) 35, 69);
                        encodedStrings[18] = GuardedTextSource.B("", (byte) 35, 66);
                        encodedStrings[19] = ObscuredTextSource.F("", (byte) 35, 70);
                        encodedStrings[20] = StringCipherL.E("", (byte) 35, 69);
                        encodedStrings[21] = GuardedTextSource.E("", (byte) 35, 69);
                        encodedStrings[22] = PackedTextSource.F("", (byte) 35, 70);
                        encodedStrings[23] = PackedTextSource.A("", (byte) 35, 65);
                        encodedStrings[24] = CoveredTextSource.F("", (byte) 35, 70);
                        encodedStrings[25] = MaskedTextSource.F("", (byte) 35, 70);
                        encodedStrings[26] = StringCipherL.B("", (byte) 35, 66);
                        encodedStrings[27] = ShuffledTextSource.B("", (byte) 35, 66);
                        encodedStrings[28] = ObscuredTextSource.E("", (byte) 35, 69);
                        encodedStrings[29] = CachedTextSource.A("", (byte) 35, 65);
                        encodedStrings[30] = StoredTextSource.D("", (byte) 35, 68);
                        encodedStrings[31] = ErrorMessageDecoderTwo.A("", (byte) 35, 65);
                        break;
                    case 2:
                        encodedStrings[0] = ByteStringDecoder.A("", (byte) 35, 65);
                        break;
                    case 4:
                        encodedStrings[0] = ErrorMessageDecoderTwo.A("", (byte) 35, 65);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unchanged, so a checked exception is not wrapped.
            // During class initialization, the JVM then reports it as an initializer error.
            throw rethrow(thrown);
        }
    }

    /**
     * Returns the role's own prefix when Rel provides getPrefix. If that method is missing at
     * runtime, it falls back to fixed per-role strings instead.
     */
    private String rolePrefix(Rel rel) {
        if (rel == null) {
            // A null role is rejected before the getPrefix call, so callers get
            // IllegalArgumentException and not NullPointerException.
            throw new IllegalArgumentException(decodeString(19, 24, SINGLE_KEY));
        }
        try {
            return rel.getPrefix();
        } catch (NoSuchMethodError ignored) {
            // Leader, officer, member and recruit each have their own string. Any other Rel
            // constant gets the default string.
            switch (rel) {
                case LEADER:
                    return decodeString(20, 25, MIXED_KEY);
                case OFFICER:
                    return decodeString(21, 26, MIXED_KEY);
                case MEMBER:
                    return decodeString(22, 27, MIXED_KEY);
                case RECRUIT:
                    return decodeString(23, 28, MIXED_KEY);
                default:
                    return decodeString(24, 29, SINGLE_KEY);
            }
        }
    }

    /**
     * Looks up the decrypting method with the descriptor string passed to findStatic. It then
     * adapts that method to the requested call-site type with asType and wraps it in a
     * MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(FactionChatFormat.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(ByteStringDecoder.A("", (byte) 17, 65),
                            FactionChatFormat.class.getClassLoader())).asType(type));
        } catch (Exception exception) {
            // The error message appends the requested name and type, and keeps the lookup failure
            // as the cause.
            throw new RuntimeException(BootstrapErrorText.F("", (byte) 17, 70) + name
                    + StringCipherL.D("", (byte) 17, 68) + type.toString(), exception);
        }
    }

    @Override
    public String[] getAuthors() {
        String[] array = new String[8];
        // Each author entry uses its own cell (25 to 32) and string index (16 to 23). The array
        // always has exactly eight entries.
        array[0] = decodeString(25, 16, MIXED_KEY);
        array[1] = decodeString(26, 17, MIXED_KEY);
        array[2] = decodeString(27, 18, MIXED_KEY);
        array[3] = decodeString(28, 19, MIXED_KEY);
        array[4] = decodeString(29, 20, MIXED_KEY);
        array[5] = decodeString(30, 21, MIXED_KEY);
        array[6] = decodeString(31, 22, SINGLE_KEY);
        array[7] = decodeString(32, 23, SINGLE_KEY);
        return array;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Links the call site kept in the given cell on first use, then invokes it with the string index and key.
    private static String decodeString(int cell, int index, long key) {
        // Cells 0 and 2 to 32 hold one call site per decodeString call. Cell 1 is kept for the
        // bootstrap handle, so reusing that cell number here would return the wrong object.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(cell);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(cell,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the cell, so every later use of that cell
                // rethrows the same error instead of retrying.
                linked = CallSiteLinkage.keep(cell, null, error);
            }
        }
        try {
            // invokeExact needs the call to match (int, long) to String exactly. The String cast
            // sets that return type, and without it the call would fail with
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Caches the bootstrap MethodHandle in cell 1, and caches a lookup failure there as a
        // LinkageError as well.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(FactionChatFormat.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Converts the reflective exception into its matching LinkageError so that it can
                // be stored and rethrown like the other failures.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Matches the parameter list of bootstrap: lookup, name and requested type, returning
        // Object.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        // The call-site shape used by decodeString: a string index and a key, producing a String.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static final class CallSiteLinkage {
        /**
         * There are 33 slots, for cells 0 to 32. A slot stays null until its first successful or
         * failed link.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(33);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // The first thread to store wins. Because the method returns whatever the cell holds
            // afterwards, racing callers all share one stored result, even if theirs was
            // discarded.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error on every call if linking failed; otherwise returns the stored
         * value.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // The arguments are lookup, name and type in that order, so arguments[2] is the
                // requested MethodType. The check below requires the site's target to have exactly
                // that type.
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
                // Requires at least two parameters with a Lookup first. The identity handle for
                // the class in arguments[2] then casts the bootstrap result to that type.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // If the cause is already a LinkageError, it is returned as is. Otherwise the default
            // is IncompatibleClassChangeError, which the access, method and field cases below
            // replace with their specific errors.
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
            // The error's cause is the inner cause if there is one; otherwise it is the reflective
            // exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
