/*
 * Supplies SimpleClans-based chat placeholder values for a player, together with a display name
 * and a list of strings, through the StringSource methods. Every string the class needs is stored
 * as Base64 ciphertext in encryptedStrings. Each one is fetched by an index and a long key through
 * one of several site helpers. Each helper lazily builds a MutableCallSite through bootstrap,
 * keeps it in a Linkage cell, and invokes its target, the method a. That method decrypts and
 * caches the plaintext in decrypted. The static block must fill both arrays before any helper
 * runs, because preloaded is computed through the same path at its end.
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

public class ClanPlaceholders implements StringSource {
    /**
     * The int and long statics below get their values only in the static block and loadStrings,
     * and nothing in this file reassigns them later; they serve as string indices, key parts,
     * array sizes, array slots and switch labels.
     */
    private static int tagIndexMask;
    private static final String preloaded;
    private static long preloadKey;
    private static int methodNameIndex;
    private static int thirdIndex;
    private static long secondKey;
    private static long methodNameKey;
    private static int firstSlot;
    private static int decimalPlaces;
    private static int pluginNameIndex;
    private static int tagCase;
    private static int parameterCount;
    private static long pluginNameKey;
    private static int kdrIndexLow;
    private static int tagIndexLow;
    private static int nameCase;
    private static int secondIndex;
    private static long seed;
    private static int argumentCount;
    private static int thirdSlot;
    private static int kdrCase;
    private static long nameKey;
    private static int firstIndex;
    private static long thirdKey;
    private static int argumentSlot;
    private static long tagKey;
    private static long thirdKeyMask;
    private static long pluginNameKeyMask;
    private static int secondSlot;
    /**
     * Holds the ciphertexts loadStrings writes; index i here lines up with decrypted[i] and with
     * the index passed to a.
     */
    private static String[] encryptedStrings;
    private static int stringCount;
    /**
     * Integer.reverse(-1) is -1, which matches no case of the second switch in format, so an
     * unrecognised placeholder ends in a null result.
     */
    private static int unmatched = Integer.reverse(-1);
    private static int nameIndexMask;
    private static int nameIndexLow;
    private static int preloadIndex;
    private static int encryptedCount;
    /**
     * Plaintext cache, sized cacheSize; a slot stays null until a first decrypts that index.
     */
    private static String[] decrypted;
    private static long secondKeyMask;
    private static int cacheSize;
    private static long kdrKey;
    private static int kdrIndexMask;
    private static int parameterSlot;
    private static long firstKey;

    static {
        // Shift counts on int are taken modulo 32, so each rotate-style expression here reduces to
        // a small constant; the resulting indices are tag 0, name 1, kdr 2, method name 3, strings
        // 4 to 6, plugin name 7 and preload 8.
        tagIndexLow = 0 >>> 232 | 0 << -232;
        tagIndexMask = (-1 >>> 185 | -1 << -185) & ~0;
        tagKey = Long.reverse(691441184260172547L);
        tagCase = 0 >>> 148 | 0 << -148;
        // Worked value: 1048576 is 2^20; >>> 116 acts as >>> 20 and gives 1, while << -116 acts as
        // << 12 and overflows to 0, so nameIndexLow is 1, and masking with -1 leaves it 1.
        nameIndexLow = (1048576 >>> 116 | 1048576 << ~116 + 1) & ~0;
        nameIndexMask = -1 >>> 214 | -1 << ~214 + 1;
        nameKey = Long.reverse(691441184260172547L);
        nameCase = Integer.reverse(Integer.MIN_VALUE);
        kdrIndexLow = Integer.reverse(1073741824);
        kdrIndexMask = Integer.reverse(-1);
        kdrKey = Long.reverse(691441184260172547L);
        // Worked value: 2097152 is 2^21; >>> 52 acts as >>> 20 giving 2, << -52 acts as << 12
        // giving 2^33 which wraps to 0, so kdrCase is 2, matching case 2 in format.
        kdrCase = (2097152 >>> 52 | 2097152 << -52) & ~0;
        methodNameIndex = Integer.reverse(-1073741824);
        methodNameKey = Long.reverse(691441184260172547L);
        parameterCount = (4096 >>> 108 | 4096 << ~108 + 1) & ~0;
        parameterSlot = 0 >>> 192 | 0 << -192;
        argumentCount = 64 >>> 102 | 64 << -102;
        argumentSlot = (0 >>> 56 | 0 << ~56 + 1) & ~0;
        decimalPlaces = Integer.reverse(1073741824);
        // 6144 is 3 * 2^11; >>> 171 acts as >>> 11 giving 3, and the left part wraps to 0, so
        // getStrings returns three entries in slots 0, 1 and 2.
        stringCount = (6144 >>> 171 | 6144 << ~171 + 1) & ~0;
        firstSlot = 0 >>> 67 | 0 << ~67 + 1;
        firstIndex = Integer.reverse(536870912);
        firstKey = Long.reverse(691441184260172547L);
        secondSlot = Integer.reverse(Integer.MIN_VALUE);
        secondIndex = Integer.reverse(-1610612736);
        secondKey = Long.reverse(2564938629246298883L);
        secondKeyMask = Long.reverse(3026418949592973312L);
        thirdSlot = Integer.reverse(1073741824);
        thirdIndex = Integer.reverse(1610612736);
        thirdKey = Long.reverse(2564938629246298883L);
        thirdKeyMask = Long.reverse(3026418949592973312L);
        pluginNameIndex = (14680064 >>> 213 | 14680064 << ~213 + 1) & ~0;
        pluginNameKey = Long.reverse(2564938629246298883L);
        pluginNameKeyMask = Long.reverse(3026418949592973312L);
        // cacheSize and encryptedCount both come out as 9, covering indices 0 to 8; adding a
        // string means raising both and the index constants together.
        cacheSize = Integer.reverse(-1879048192);
        encryptedCount = (4608 >>> 73 | 4608 << -73) & ~0;
        preloadIndex = (4096 >>> 73 | 4096 << -73) & ~0;
        preloadKey = Long.reverse(691441184260172547L);
        // Both arrays must exist before loadStrings writes into them and before any site helper
        // reaches a.
        decrypted = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        loadStrings();
        // Runs last because preloadSite reaches a, which reads encryptedStrings[8] and decrypted,
        // both filled just above.
        preloaded = preloadSite(preloadIndex, preloadKey);
    }

    @Override
    public String getName() {
        // Index 7 with a key formed by XOR of two stored longs; the site helper passes both to a,
        // which derives the cipher key from that result.
        return pluginNameSite(pluginNameIndex, pluginNameKey ^ pluginNameKeyMask);
    }

    // Bootstrap for the string call sites: binds them to the decrypting method "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // The descriptor from DescriptorDecoder selects a's static signature; asType adapts the
        // handle to the type the caller asked for, which the site helpers pass as (int, long)
        // String.
        try {
            return new MutableCallSite(lookup.findStatic(ClanPlaceholders.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorDecoder.decode("",
                    (byte) 64, 65), ClanPlaceholders.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or type failure becomes an unchecked RuntimeException whose message
            // includes the requested name and type, with the original exception as cause.
            throw new RuntimeException(BootstrapErrorText.decode("",
                    (byte) 64, 65) + name + BootstrapErrorSuffix.decrypt("", (byte) 64, 66)
                    + type.toString(), e);
        }
    }

    @Override
    public String[] getStrings() {
        // The three slots are 0, 1 and 2, filled from string indices 4, 5 and 6; the second and
        // third keys are XOR pairs like getName's, while the first key is used as stored.
        String[] strings = new String[stringCount];
        strings[firstSlot] = firstStringSite(firstIndex, firstKey);
        strings[secondSlot] = secondStringSite(secondIndex, secondKey ^ secondKeyMask);
        strings[thirdSlot] = thirdStringSite(thirdIndex, thirdKey ^ thirdKeyMask);
        return strings;
    }

    private static void loadStrings() {
        try {
            // seed is XORed with a constant to get the 64 bits from which the eight key bytes are
            // cut.
            seed = -4551758924256241212L;
            long keyBits = seed ^ 0x9995bdc9b22006cdL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            // Bytes are taken big-endian: shifting left by i*8 and then right by 56 isolates byte
            // i, so bits 0x0102030405060708 would give key {1,2,3,4,5,6,7,8}.
            key[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            // The IV is eight zero bytes; a builds its cipher the same way, so both agree on mode
            // parameters.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Slot order here must match the index constants from the static block,
                        // for example slot 2 is what format compares for the kdr placeholder and
                        // slot 3 names the reflected method.
                        encryptedStrings[0] = FirstEntryText.decrypt("",
                                (byte) 77, 66);
                        encryptedStrings[1] = SecondEntryText.unscramble("",
                                (byte) 77, 67);
                        encryptedStrings[2] = ThirdEntryText.restore("",
                                (byte) 77, 69);
                        encryptedStrings[3] = FourthEntryText.decode("",
                                (byte) 77, 65);
                        encryptedStrings[4] = FifthEntryText.unmask("",
                                (byte) 77, 68);
                        encryptedStrings[5] = SixthEntryText.unmask("",
                                (byte) 77, 68);
                        encryptedStrings[6] = FourthEntryText.unscramble("",
                                (byte) 77, 67);
                        encryptedStrings[7] = EighthEntryText.unmask("",
                                (byte) 77, 68);
                        encryptedStrings[8] = NinthEntryText.unmask("",
                                (byte) 77, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = AltFirstEntryText.restore("",
                                (byte) 77, 69);
                        encryptedStrings[1] = AltSecondEntryText.reveal("",
                                (byte) 77, 70);
                        encryptedStrings[2] = AltThirdEntryText.unscramble("",
                                (byte) 77, 67);
                        encryptedStrings[3] = AltFourthEntryText.decrypt("",
                                (byte) 77, 66);
                        encryptedStrings[4] = AltFifthEntryText.restore("",
                                (byte) 77, 69);
                        encryptedStrings[5] = AltSixthEntryText.unmask("",
                                (byte) 77, 68);
                        encryptedStrings[6] = AltSeventhEntryText.reveal("",
                                (byte) 77, 70);
                        encryptedStrings[7] = AltEighthEntryText.restore("",
                                (byte) 77, 69);
                        encryptedStrings[8] = AltNinthEntryText.restore("",
                                (byte) 77, 69);
                        break;
                    case 2:
                        encryptedStrings[0] = SpareEntryText.decode("",
                                (byte) 77, 65);
                        break;
                    case 4:
                        encryptedStrings[0] = SecondEntryText.unmask("",
                                (byte) 77, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable undeclared) {
            // rethrow lets any Throwable, checked or not, leave without a throws clause; during
            // class initialization a non-Error surfaces as ExceptionInInitializerError.
            throw rethrow(undeclared);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key bits are the given key XORed with 0x54 and a fixed constant, then cut into eight
        // bytes exactly as in loadStrings.
        long keyBits = key ^ 0x54L ^ 0x9995bdc9b22006cdL;
        // Only the first call for an index decrypts; later calls return the cached text without
        // looking at key, so a different key for a cached index still yields the first result.
        if (decrypted[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException; key or padding errors from init and doFinal propagate as the
                // declared checked exceptions.
                throw new RuntimeException(CipherErrorText.reveal("",
                        (byte) 90, 70));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (keyBits >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it in one doFinal call and reads the
            // bytes as UTF-8 before caching.
            decrypted[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decrypted[index];
    }

    @Override
    public String format(Player player, String params) {
        // A player with no ClanPlayer record, or one without a clan, skips all matching and gets
        // null.
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                String placeholder = params;
                int choice = unmatched;
                // Matching is two-step: the hash picks a candidate and equals confirms it against
                // the decrypted placeholder text, so a hash collision alone cannot select a case;
                // choice stays -1 when nothing matches.
                switch (placeholder.hashCode()) {
                    case -1332700098:
                        // kdrIndexLow & kdrIndexMask is 2 & -1, so this compares against string
                        // index 2; the name and tag checks below use indices 1 and 0 the same way.
                        if (placeholder.equals(kdrKeySite(kdrIndexLow & kdrIndexMask, kdrKey))) {
                            choice = kdrCase;
                        }
                        break;
                    case -170551596:
                        if (placeholder.equals(nameKeySite(nameIndexLow & nameIndexMask, nameKey))) {
                            choice = nameCase;
                        }
                        break;
                    case 687240753:
                        if (placeholder.equals(tagKeySite(tagIndexLow & tagIndexMask, tagKey))) {
                            choice = tagCase;
                        }
                        break;
                    default:
                        break;
                }
                switch (choice) {
                    case 0:
                        try {
                            // Calls a Clan method, whose name is string index 3, reflectively with
                            // one boolean parameter; parameterCount and argumentCount are 1 and
                            // both slots are 0.
                            Class<Clan> type = Clan.class;
                            String methodName = methodNameSite(methodNameIndex, methodNameKey);
                            Class<?>[] parameterTypes = new Class[parameterCount];
                            parameterTypes[parameterSlot] = boolean.class;
                            Method method = type.getMethod(methodName, parameterTypes);
                            Object[] arguments = new Object[argumentCount];
                            // The argument is true only when this ClanPlayer is among the clan's
                            // leaders.
                            arguments[argumentSlot] = clan.getLeaders().contains(clanPlayer);
                            return (String) method.invoke(clan, arguments);
                        } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {
                            try {
                                return ChatTextCodec.decodeAndTransform(clan.getTagLabel());
                            } catch (NoSuchMethodError ignored1) {
                                break;
                            }
                        }
                    case 1:
                        return clan.getName();
                    case 2:
                        // The clan's total KDR is handed to StringCipher.formatDecimal with
                        // decimalPlaces, which is 2.
                        return StringCipher.formatDecimal(clan.getTotalKDR(), decimalPlaces);
                    default:
                        break;
                }
            }
        }
        // Reached for a player without a clan, for an unmatched placeholder, and when both tag
        // routes fail.
        return null;
    }

    /**
     * T is inferred as an unchecked type at the call site, so the compiler demands no throws
     * clause; writing throw rethrow(...) tells it the statement never completes normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Every site helper follows this pattern with its own cell: build the call site once, store
     * either it or the LinkageError, and reuse that on later calls; cell 0 belongs to this helper.
     */
    private static String preloadSite(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A failed link is stored as well, so later calls rethrow the same error instead
                // of trying to link again.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape, which the int and long
            // parameters and the String cast supply; any other shape throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the handle to bootstrap itself, found with bootstrapType; every site helper
     * calls this first.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ClanPlaceholders.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so that
                // Linkage.get can rethrow them.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Both the type passed to bootstrap and the type Linkage.site checks the target against; it
     * must stay in step with a's parameters.
     */
    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Uses cell 2; the helpers below take cells 3 to 9 in order, and a cell number is separate
     * from the string index passed to a.
     */
    private static String pluginNameSite(int index, long key) {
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

    private static String firstStringSite(int index, long key) {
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

    private static String secondStringSite(int index, long key) {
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

    private static String thirdStringSite(int index, long key) {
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

    private static String kdrKeySite(int index, long key) {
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

    private static String nameKeySite(int index, long key) {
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

    private static String tagKeySite(int index, long key) {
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

    private static String methodNameSite(int index, long key) {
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

    // Lazily linked call sites and handles, one cell each.
    private static final class Linkage {
        /**
         * Ten cells, one per handle or site from 0 to 9; a new site needs a free cell and a larger
         * array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet makes the first stored Linkage win; a thread that loses the race gets the
         * winner back, not the value it passed in.
         */
        static Linkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored error is thrown again on every call, so one failed link fails each later use of
         * that cell.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls bootstrap with lookup, name and type, then insists on a CallSite whose target type
         * equals arguments[2]; those two checks throw non-Error exceptions, which end up wrapped
         * in BootstrapMethodError.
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
         * Worked case: a NoSuchMethodException with no cause becomes a NoSuchMethodError carrying
         * its message, with the exception itself as cause; a cause that is already a LinkageError
         * is returned as it is.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used for errors from invoking call site
         * targets.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
