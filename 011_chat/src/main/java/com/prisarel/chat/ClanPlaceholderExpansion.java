/*
 * Supplies a chat replacement rule that, for a player in a SimpleClans clan, yields the clan tag,
 * name or KDR for one of three placeholders. Every string constant used here is kept as Base64
 * cipher text in encryptedStrings. It is decrypted on first use by a(int, long) into
 * decryptedStrings and cached there. Each decodeSiteN method reaches a() through its own lazily
 * linked call site. The site is stored in CallSiteCache.cells, and cell 1 holds the bootstrap
 * handle that every site shares. The static initializer must allocate and fill both string tables
 * before any decodeSite call, because a() reads them directly.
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
 * Public methods read their text from the decrypted-string table by index. format relies on the
 * mode fields evaluating to the same numbers as its case labels.
 */
public class ClanPlaceholderExpansion implements ReplacementRule {

    private static final String placeholderPrefix;

    /**
     * Rotating -1 by any amount gives -1 again, so an unmatched placeholder keeps mode -1, reaches
     * the default branch and returns null.
     */
    private static int defaultMode = -1 >>> 222 | -1 << -222;

    /**
     * Evaluates to 0, the table index of the tag placeholder key.
     */
    private static int tagIndex = 0 >>> 235 | 0 << -235;

    /**
     * XORed with tagKeyB at the call site to form the key that a() receives with tagIndex.
     */
    private static long tagKeyA = Long.reverse(-2688380687275365838L);

    private static long tagKeyB = Long.reverse(2882303761517117440L);

    /**
     * Evaluates to 0, selecting the Clan Tag case.
     */
    private static int tagMode = 0 >>> 4 | 0 << -4;

    /**
     * Reversing Integer.MIN_VALUE moves its single top bit to bit 0, giving table index 1.
     */
    private static int nameIndex = Integer.reverse(Integer.MIN_VALUE);

    private static long nameKey = Long.reverse(-958998430365095374L);

    /**
     * Evaluates to 1 by the same reversal, selecting the Clan Name case.
     */
    private static int nameMode = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Reversing 1 << 30 moves the bit to position 1, giving table index 2.
     */
    private static int kdrIndex = Integer.reverse(1073741824);

    private static long kdrKeyA = Long.reverse(-2688380687275365838L);

    private static long kdrKeyB = Long.reverse(2882303761517117440L);

    /**
     * Rotating 8 right by 98 mod 32 = 2 bits gives 2, selecting the Clan KDR case. The AND with ~0
     * leaves the value unchanged.
     */
    private static int kdrMode = (8 >>> 98 | 8 << -98) & ~0;

    /**
     * Reversing 0xC0000000 sets bits 0 and 1, giving table index 3, the entry naming the Clan
     * method looked up in the tag case.
     */
    private static int methodIndex = Integer.reverse(-1073741824);

    private static long methodKey = Long.reverse(-958998430365095374L);

    /**
     * Evaluates to 1 and paramIndex to 0, so the reflective lookup declares exactly one boolean
     * parameter.
     */
    private static int paramCount = Integer.reverse(Integer.MIN_VALUE);

    private static int paramIndex = Integer.reverse(0);

    /**
     * Evaluates to 1 and leadersArgIndex to 0, sizing the single-argument array passed to the
     * reflective call.
     */
    private static int argCount = Integer.reverse(Integer.MIN_VALUE);

    private static int leadersArgIndex = 0 >>> 242 | 0 << -242;

    /**
     * 8192 is 2^13. Rotating it right by 172 mod 32 = 12 bits gives 2, the digit count passed for
     * KDR.
     */
    private static int decimalPlaces = 8192 >>> 172 | 8192 << -172;

    /**
     * Evaluates to 3. It sizes the array from getStrings, whose slots index0, index1 and index2
     * evaluate to 0, 1 and 2.
     */
    private static int stringCount = Integer.reverse(-1073741824);

    private static int index0 = Integer.reverse(0);

    /**
     * 2^25 rotated right by 87 mod 32 = 23 bits gives table index 4.
     */
    private static int slotOffset = 33554432 >>> 87 | 33554432 << -87;

    private static long slotKeyA = Long.reverse(-2688380687275365838L);

    private static long slotKeyB = Long.reverse(2882303761517117440L);

    private static int index1 = 2048 >>> 203 | 2048 << -203;

    /**
     * 640 rotated right by 7 bits gives 5. slotFlag is -1, so the AND keeps table index 5.
     */
    private static int slotMask = (640 >>> 231 | 640 << -231) & ~0;

    private static int slotFlag = (-1 >>> 59 | -1 << -59) & ~0;

    private static long slotKey = Long.reverse(-958998430365095374L);

    private static int index2 = Integer.reverse(1073741824);

    /**
     * Reversing 0x60000000 sets bits 1 and 2, giving table index 6.
     */
    private static int tailOffset = Integer.reverse(1610612736);

    private static long tailKeyA = Long.reverse(-2688380687275365838L);

    private static long tailKeyB = Long.reverse(2882303761517117440L);

    /**
     * 7 << 19 rotated right by 83 mod 32 = 19 bits gives 7. The AND with ruleNameFlag, which is
     * -1, keeps table index 7 for the rule name.
     */
    private static int ruleNameMask = 3670016 >>> 83 | 3670016 << -83;

    private static int ruleNameFlag = Integer.reverse(-1);

    private static long ruleNameKey = Long.reverse(-958998430365095374L);

    /**
     * 9 << 17 rotated right by 17 bits gives 9, one cache slot for each table index 0 through 8.
     */
    private static int decryptedCount = 1179648 >>> 49 | 1179648 << -49;

    /**
     * Reversing 0x90000000 sets bits 0 and 3, giving 9, so both tables have the same length.
     */
    private static int encryptedCount = Integer.reverse(-1879048192);

    /**
     * Reversing 2^28 gives 8. Masked with -1, this is the last table index.
     */
    private static int prefixBase = Integer.reverse(268435456);

    private static int prefixMask = -1 >>> 244 | -1 << -244;

    private static long prefixKey = Long.reverse(-958998430365095374L);

    /**
     * Assigned in initEncryptedStrings and mixed into the key built there.
     */
    private static long seedBits;

    /**
     * Slots stay null until a() decrypts that index. A non-null slot is returned without
     * decrypting again.
     */
    private static String[] decryptedStrings;

    /**
     * Holds the Base64 cipher text for indexes 0 through 8. a() decodes and decrypts these
     * entries.
     */
    private static String[] encryptedStrings;

    static {
        // Both arrays must exist before initEncryptedStrings writes cipher text and before
        // decodeSite0 makes a() read them.
        decryptedStrings = new String[decryptedCount];
        encryptedStrings = new String[encryptedCount];
        initEncryptedStrings();
        // This decode comes last so the tables are already filled. It is also the first call that
        // links cell 0.
        placeholderPrefix = decodeSite0(prefixBase & prefixMask, prefixKey);
    }

    @Override
    public String getName() {
        // Decodes entry 7 on every call. After the first call, a() returns the cached string.
        return decodeSite5(ruleNameMask & ruleNameFlag, ruleNameKey);
    }

    @Override
    public String format(Player player, String placeholder) {
        // A player the clan manager does not know yields null here, and the method returns null.
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                // string switch on the placeholder, matched by hash code first
                int mode = defaultMode;
                // Hash codes only pick a candidate branch. The equals check against the decrypted
                // key then rejects other strings with a colliding hash, leaving mode at -1.
                switch (placeholder.hashCode()) {
                    case -1332700098:
                        if (placeholder.equals(decodeSite1(kdrIndex, kdrKeyA ^ kdrKeyB))) {
                            mode = kdrMode;
                        }
                        break;
                    case -170551596:
                        if (placeholder.equals(decodeSite2(nameIndex, nameKey))) {
                            mode = nameMode;
                        }
                        break;
                    case 687240753:
                        if (placeholder.equals(decodeSite3(tagIndex, tagKeyA ^ tagKeyB))) {
                            mode = tagMode;
                        }
                        break;
                    default:
                        break;
                }

                switch (mode) {
                    // Clan Tag
                    case 0:
                        try {
                            // A one-slot Class array declares a single boolean parameter for the
                            // method named by entry 3.
                            Class[] paramTypes = new Class[paramCount];
                            paramTypes[paramIndex] = boolean.class;
                            Method method = Clan.class.getMethod(decodeSite4(methodIndex, methodKey), paramTypes);
                            Object[] args = new Object[argCount];
                            // The boolean passed is true when this ClanPlayer is in the clan's
                            // leader collection.
                            args[leadersArgIndex] = clan.getLeaders().contains(clanPlayer);
                            return (String) method.invoke(clan, args);
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
                        }
                        // fallback when the reflective lookup fails
                        try {
                            // Reached when the reflective lookup or call throws one of the four
                            // caught types. The tag label is then passed through
                            // ColorUtils.colorize.
                            return ColorUtils.colorize(clan.getTagLabel());
                        } catch (NoSuchMethodError e) {
                        }
                        // If the fallback also throws NoSuchMethodError, control falls out of the
                        // switch and the method returns null.
                        break;
                    // Clan Name
                    case 1:
                        return clan.getName();
                    // Clan KDR
                    case 2:
                        // decimalPlaces evaluates to 2 and is passed with the clan's total KDR.
                        return TextFormatUtil.formatFixed(clan.getTotalKDR(), decimalPlaces);
                    default:
                        break;
                }
            }
        }
        // Null covers four cases: an unknown player, a player without a clan, an unmatched
        // placeholder, and both tag paths failing.
        return null;
    }

    @Override
    public String[] getStrings() {
        // Entries 4, 5 and 6 of the table fill slots 0, 1 and 2 in that order.
        String[] ss = new String[stringCount];
        ss[index0] = decodeSite6(slotOffset, slotKeyA ^ slotKeyB);
        ss[index1] = decodeSite7(slotMask & slotFlag, slotKey);
        ss[index2] = decodeSite8(tailOffset, tailKeyA ^ tailKeyB);
        return ss;
    }

    /**
     * Immutable record of one linkage outcome, either a value or the LinkageError it raised. The
     * ten shared cells hold call sites for decodeSite0 in cell 0 and decodeSite1 through
     * decodeSite8 in cells 2 through 9, plus the bootstrap handle in cell 1.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a record. Losing threads read back the
         * stored one, so all callers of a cell see the same site or the same error.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Rethrowing the stored error makes a failed link fail the same way on every later call,
         * without linking again.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), where arguments[2] is the requested
         * MethodType. The result must be a CallSite whose target type equals that MethodType
         * exactly. Errors pass through unchanged, and any other throwable is wrapped in
         * BootstrapMethodError.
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
                // The bootstrap must take at least two parameters, the first being a Lookup.
                // Otherwise linking fails with BootstrapMethodError.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // Passing the result through identity for the Class in arguments[2] converts it to
                // that type. A value of another type throws ClassCastException, which is wrapped
                // below.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Turns a reflective exception into the matching linkage error. A LinkageError cause is
         * returned as is. Otherwise the later instanceof checks override the default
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
            // The cause chain keeps the original cause if there is one, and otherwise the
            // reflective exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Type T is erased, so the cast is not checked and any throwable, checked ones included,
         * is rethrown without a throws clause. The RuntimeException return type lets callers write
         * throw pass(x).
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    /**
     * Finds a static method of this class by a name built from a one-byte array and a descriptor
     * from ServerStrings.restore. asType adapts it to the requested type, and the result is
     * wrapped in a MutableCallSite. Any failure becomes a RuntimeException whose message includes
     * the name and type.
     */
    private static Object createCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ClanPlaceholderExpansion.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ServerStrings.restore("", (byte) 60, 69), ClanPlaceholderExpansion.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderHelper.reveal("", (byte) 60, 70) + name + DescriptorDecoder2.restore("", (byte) 60, 69) + type.toString(), e);
        }
    }

    /**
     * Uses the same erased-cast rethrow as CallSiteCache.pass.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use and reuses it afterwards. invokeExact needs the exact (int,
     * long)String type, which site() already checked. Throwables from the target, including
     * checked crypto exceptions from a(), are rethrown unchanged.
     */
    private static String decodeSite0(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) { try { linked = CallSiteCache.keep(0, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(0, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    /**
     * Resolves the shared bootstrap handle once and caches it in cell 1. Reflective failures are
     * converted by failure(), so a cached error has a LinkageError type.
     */
    private static MethodHandle decodeHandle() {
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ClanPlaceholderExpansion.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType)Object, the same shape as createCallSite.
     */
    private static MethodType bootstrapType() { return MethodType.methodType(Object.class, new Class<?>[] {MethodHandles.Lookup.class, String.class, MethodType.class}); }

    /**
     * (int, long)String, matching a(int, long). Every call site target must have exactly this
     * type.
     */
    private static MethodType decodeType() { return MethodType.methodType(String.class, new Class<?>[] {int.class, long.class}); }

    /**
     * Same pattern as decodeSite0, on cell 2. Each decodeSite method owns a distinct cell, so
     * adding one needs an unused cell and possibly a larger cells array.
     */
    private static String decodeSite1(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) { try { linked = CallSiteCache.keep(2, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(2, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite2(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) { try { linked = CallSiteCache.keep(3, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(3, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite3(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) { try { linked = CallSiteCache.keep(4, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(4, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite4(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) { try { linked = CallSiteCache.keep(5, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(5, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite5(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) { try { linked = CallSiteCache.keep(6, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(6, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite6(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(7);
        if (linked == null) { try { linked = CallSiteCache.keep(7, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(7, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite7(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(8);
        if (linked == null) { try { linked = CallSiteCache.keep(8, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(8, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    private static String decodeSite8(int index, long key) { CallSiteCache linked = CallSiteCache.cells.get(9);
        if (linked == null) { try { linked = CallSiteCache.keep(9, CallSiteCache.site(decodeHandle(), MethodHandles.lookup(), "", decodeType()), null); } catch (LinkageError error) { linked = CallSiteCache.keep(9, null, error); } }
        try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key); } catch (Throwable thrown) { throw CallSiteCache.pass(thrown); } }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initEncryptedStrings() { try {
            // The DES key for the table below is this seed XORed with a fixed mask.
            seedBits = 5500715439135591771L;
            long key = seedBits ^ 0xdec882445f954c24L;

            Cipher decodeSite_cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            // Splits the key big-endian: byte 0 is the top 8 bits, and byte i is the key shifted
            // left 8i bits then right 56. For example, byte 7 is the lowest 8 bits.
            byte[] decodeSite_keyBytes = new byte[8];
            decodeSite_keyBytes[0] = (byte) (key >>> 56);
            for (int decodeSite_i = 1; decodeSite_i < 8; ++decodeSite_i) {
                decodeSite_keyBytes[decodeSite_i] = (byte) (key << decodeSite_i * 8 >>> 56);
            }
            // The IV is eight zero bytes, the same as in a().
            decodeSite_cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(decodeSite_keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs once, with batch 0, so only case 0 fills the table. Its nine
            // assignments cover indexes 0 through 8, matching encryptedCount.
            for (int decodeSite_batch = 0; decodeSite_batch < 1; ++decodeSite_batch) {
                switch (decodeSite_batch) {
                    case 0: encryptedStrings[0] = ActionStrings.unscramble("", (byte) 13, 66);

                        encryptedStrings[1] = ActionStrings.restore("", (byte) 13, 69);

                        encryptedStrings[2] = MessageFormatterHelper.decipher("", (byte) 13, 68);

                        encryptedStrings[3] = ExceptionMessages2.decipher("", (byte) 13, 68);

                        encryptedStrings[4] = StringCipherHelper.decode("", (byte) 13, 65);

                        encryptedStrings[5] = DescriptorDecoder.reveal("", (byte) 13, 70);

                        encryptedStrings[6] = StringDecoder16Helper.unmask("", (byte) 13, 67);

                        encryptedStrings[7] = FriendStrings.unscramble("", (byte) 13, 66);

                        encryptedStrings[8] = MessageStrings.unmask("", (byte) 13, 67);

                        break;
                    case 1: encryptedStrings[0] = ConfigStrings.reveal("", (byte) 13, 70);

                        encryptedStrings[1] = ExceptionMessages2.reveal("", (byte) 13, 70);

                        encryptedStrings[2] = DescriptorDecoder2.unmask("", (byte) 13, 67);

                        encryptedStrings[3] = StringCipherHelper.reveal("", (byte) 13, 70);

                        encryptedStrings[4] = PermissionStrings.restore("", (byte) 13, 69);

                        encryptedStrings[5] = ActionStrings.unmask("", (byte) 13, 67);

                        encryptedStrings[6] = MessageStrings.restore("", (byte) 13, 69);

                        encryptedStrings[7] = MessageStrings.decipher("", (byte) 13, 68);

                        encryptedStrings[8] = Base64Util.decode("", (byte) 13, 65);

                        break;
                    case 2: encryptedStrings[0] = ExceptionMessages2.unscramble("", (byte) 13, 66);

                        break;
                    case 4: encryptedStrings[0] = ExceptionMessages.unmask("", (byte) 13, 67);

                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable decodeSite_throwable) {
            // Lets any failure, including checked crypto exceptions, leave the static initializer.
            throw rethrow(decodeSite_throwable);
        }
    }

    // Decrypts and caches one string; looked up by name from createCallSite.
    private static String a(int decodeSite_cacheIndex, long decodeSite_keySeed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call seed is XORed with 0x14 and the same mask used in initEncryptedStrings.
        long decodeSite_key = decodeSite_keySeed ^ 0x14L ^ 0xdec882445f954c24L;

        // Only the first request for an index decrypts. Later requests skip the block and return
        // the cached slot.
        if (decryptedStrings[decodeSite_cacheIndex] == null)

        {
            Cipher decodeSite_cipher;
            SecretKeyFactory factory;
            try {
                decodeSite_cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception decodeSite_cause) {
                // A failure to obtain the cipher or the key factory is reported as a
                // RuntimeException.
                throw new RuntimeException(FriendStrings.reveal("", (byte) 1, 70));
            }

            byte[] decodeSite_keyBytes = new byte[8];
            // The key is split big-endian exactly as in initEncryptedStrings.
            decodeSite_keyBytes[0] = (byte) (decodeSite_key >>> 56);
            for (int decodeSite_i = 1; decodeSite_i < 8; ++decodeSite_i) {
                decodeSite_keyBytes[decodeSite_i] = (byte) (decodeSite_key << decodeSite_i * 8 >>> 56);
            }

            decodeSite_cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(decodeSite_keyBytes)), new IvParameterSpec(new byte[8]));

            // Base64-decodes the stored text, decrypts it and reads the bytes as UTF-8. The index
            // must lie in 0 through 8, or the array access throws.
            decryptedStrings[decodeSite_cacheIndex] = new String(
                    decodeSite_cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[decodeSite_cacheIndex])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[decodeSite_cacheIndex]; }
}
