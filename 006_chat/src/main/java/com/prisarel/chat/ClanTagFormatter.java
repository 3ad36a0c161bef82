/*
 * Supplies SimpleClans chat placeholders: for a player and a key, format returns the clan tag,
 * clan name or KDR text, or null when there is no clan or no matching key. The keys, a reflected
 * method name, the plugin name, the authors and one constant are stored as Base64 ciphertext in
 * encodedStrings. Method a decrypts that ciphertext by index and caches the plain text in
 * decodedStringCache. Each decodeX helper binds its own call site through bootstrap once, keeps it
 * in CallSiteCache and then invokes it with an index and a key. The static initializer must fill
 * encodedStrings before anything decodes, so constantText is computed last.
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
 * All state is static, so every instance shares the same string tables and call-site cache.
 */
public class ClanTagFormatter implements ChatFormatPlugin {

    /**
     * Integer.reverse(-1) is -1, so a key that matches none of the three cases leaves caseIndex at
     * -1, and format reaches the default branch and returns null.
     */
    private static int unmatchedIndex = Integer.reverse(-1);
    /**
     * The reverse of 0 is 0, and masking with tagKeyMask (-1) leaves it unchanged, so the tag key
     * comes from slot 0.
     */
    private static int tagKeyIndex = Integer.reverse(0);
    private static int tagKeyMask = Integer.reverse(-1);
    private static long tagKeySeed;
    private static int tagCase;
    private static int clanNameKeyIndex;
    private static long clanNameKeySeed;
    private static int clanNameCase;
    private static int kdrKeyIndex;
    private static long kdrKeySeed;
    private static long kdrKeyMask;
    private static int kdrCase;
    private static int methodNameIndex;
    private static long methodNameSeed;
    private static long methodNameMask;
    private static int kdrScale;
    private static int firstAuthorIndex;
    private static long firstAuthorSeed;
    private static int secondAuthorIndex;
    private static int secondAuthorMask;
    private static long secondAuthorSeed;
    private static int thirdAuthorIndex;
    private static int thirdAuthorMask;
    private static long thirdAuthorSeed;
    private static int nameIndex;
    private static long nameSeed;
    private static long nameMask;
    /**
     * Length of both string arrays; the static block computes 9, and the nine index expressions
     * used across the class come out as 0 through 8, one slot each.
     */
    private static int decodedCount;
    private static int encodedCount;
    private static int constantIndex;
    private static int constantMask;
    private static long constantSeed;
    private static long initSeed;
    /**
     * Filled lazily by a; a null slot means the ciphertext at the same index in encodedStrings has
     * not been decrypted yet.
     */
    private static String[] decodedStringCache;
    /**
     * Base64 ciphertext, written once by initEncodedStrings; a slot must be non-null before a
     * decrypts that index.
     */
    private static String[] encodedStrings;

    /**
     * Decoded during class initialization, so the first use of this class already runs the full
     * decode path once.
     */
    private static final String constantText;

    static {
        tagKeySeed = Long.reverse(-2571292877780116663L);
        // Several values here are rotations written as x >>> n | x << -n, where Java takes each
        // shift mod 32; zero rotated stays 0, so the tag key selects case 0 in format.
        tagCase = 0 >>> 223 | 0 << -223;
        clanNameKeyIndex = (2097152 >>> 53 | 2097152 << -53) & ~0;
        clanNameKeySeed = Long.reverse(-2571292877780116663L);
        // The shift 168 mod 32 is 8 and -168 mod 32 is 24, so 256 >>> 8 gives 1 and 256 << 24
        // overflows to 0; the clan-name key therefore selects case 1.
        clanNameCase = (256 >>> 168 | 256 << ~168 + 1) & ~0;
        kdrKeyIndex = Integer.reverse(1073741824);
        kdrKeySeed = Long.reverse(-4588905510842098871L);
        kdrKeyMask = Long.reverse(2017612633061982208L);
        // Integer.reverse moves bit 30 to bit 1, giving 2, which is the KDR branch in format;
        // kdrKeyIndex is set the same way and points at slot 2.
        kdrCase = Integer.reverse(1073741824);
        methodNameIndex = Integer.reverse(-1073741824);
        methodNameSeed = Long.reverse(-4588905510842098871L);
        methodNameMask = Long.reverse(2017612633061982208L);
        // 2^28 rotated right by 251 mod 32 = 27 gives 2, passed to TextFormatter.percent as its
        // second argument.
        kdrScale = 268435456 >>> 251 | 268435456 << -251;
        firstAuthorIndex = 1073741824 >>> 124 | 1073741824 << -124;
        firstAuthorSeed = Long.reverse(-2571292877780116663L);
        secondAuthorIndex = Integer.reverse(-1610612736);
        secondAuthorMask = -1 >>> 120 | -1 << -120;
        secondAuthorSeed = Long.reverse(-2571292877780116663L);
        thirdAuthorIndex = Integer.reverse(1610612736);
        thirdAuthorMask = Integer.reverse(-1);
        thirdAuthorSeed = Long.reverse(-2571292877780116663L);
        nameIndex = Integer.reverse(-536870912);
        nameSeed = Long.reverse(-4588905510842098871L);
        nameMask = Long.reverse(2017612633061982208L);
        // Reversing 0x90000000 moves bits 31 and 28 to bits 0 and 3, giving 9; encodedCount is
        // 0x9000 rotated right by 12, also 9, so both arrays have equal length.
        decodedCount = Integer.reverse(-1879048192);
        encodedCount = 36864 >>> 12 | 36864 << -12;
        // 262144 is 2^18; rotated right by 47 mod 32 = 15 it gives 8, and constantMask is -1, so
        // constantText comes from the last slot.
        constantIndex = (262144 >>> 47 | 262144 << -47) & ~0;
        constantMask = -1 >>> 164 | -1 << -164;
        constantSeed = Long.reverse(-2571292877780116663L);
        // The arrays must exist before initEncodedStrings writes them, and encodedStrings must be
        // full before decodeConstant runs, so these four steps cannot be reordered.
        decodedStringCache = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initEncodedStrings();
        constantText = decodeConstant(constantIndex & constantMask, constantSeed);
    }

    // Bootstrap that links each call site to the string decryptor "a".
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // Looks up a static method of this class whose descriptor comes from DecoderSignature,
        // adapts it with asType to the type the caller requested and wraps it in a
        // MutableCallSite; bindSite then checks that the target type equals the requested type.
        try {
            return new MutableCallSite(lookup.findStatic(ClanTagFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DecoderSignature.resolve("",
                    (byte) 61, 69), ClanTagFormatter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup or descriptor failure becomes a RuntimeException whose message includes the
            // requested name and type, with the original exception kept as its cause.
            throw new RuntimeException(BootstrapErrorText.restore("",
                    (byte) 61, 70) + name + BootstrapDetailText.resolve("", (byte) 61, 69) + type.toString(),
                    e);
        }
    }

    @Override
    public String format(Player player, String var) {
        // A missing clan-player record or a player without a clan falls through the nested null
        // checks to the final return null.
        ClanPlayer clanPlayer = SimpleClans.getInstance().getClanManager().getClanPlayer(player);
        if (clanPlayer != null) {
            Clan clan = clanPlayer.getClan();
            if (clan != null) {
                int caseIndex = unmatchedIndex;
                // Switching on hashCode and then calling equals means a key whose hash collides
                // with one of the three values, but whose text differs, still leaves caseIndex
                // unmatched.
                switch (var.hashCode()) {
                case -1332700098:
                    if (var.equals(decodeKdrKey(kdrKeyIndex, kdrKeySeed ^ kdrKeyMask))) {
                        caseIndex = kdrCase;
                    }
                    break;
                case -170551596:
                    if (var.equals(decodeClanNameKey(clanNameKeyIndex, clanNameKeySeed))) {
                        caseIndex = clanNameCase;
                    }
                    break;
                case 687240753:
                    if (var.equals(decodeTagKey(tagKeyIndex & tagKeyMask, tagKeySeed))) {
                        caseIndex = tagCase;
                    }
                    break;
                default:
                    break;
                }
                switch(caseIndex) {
                case 0: {
                    try {
                        Class<?> Clan = Clan.class;
                        // Finds a public method on Clan by a decoded name, taking one boolean, and
                        // passes whether this player is among the clan's leaders. The result is
                        // cast to String, and a ClassCastException from that cast is not caught
                        // here.
                        Method hasTag = Clan.getMethod(decodeMethodName(methodNameIndex, methodNameSeed ^ methodNameMask), Boolean.TYPE);
                        return (String)hasTag.invoke(clan, clan.getLeaders().contains(clanPlayer));
                    } catch (NoSuchMethodError | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
                        // If the reflective call fails because the method is absent, inaccessible
                        // or throws, the tag label goes through ChatFormatter2.decodeAndTranslate
                        // instead; a NoSuchMethodError there breaks out of the switch, so format
                        // returns null.
                        try {
                            return ChatFormatter2.decodeAndTranslate(clan.getTagLabel());
                        } catch (NoSuchMethodError missing) {
                            break;
                        }
                    }
                }
                case 1: {
                    return clan.getName();
                }
                case 2: {
                    // The clan's total KDR is formatted by TextFormatter.percent with kdrScale,
                    // which is 2.
                    return TextFormatter.percent(clan.getTotalKDR(), kdrScale);
                }
                default:
                    break;
                }
            }
        }

        // Reached when there is no clan player, no clan, an unmatched key or a failed tag
        // fallback.
        return null;
    }

    @Override
    public String getName() {
        // The key is a seed XOR a mask, as for the KDR key and the method name. The index is 7:
        // reversing 0xE0000000 moves bits 31 to 29 into bits 0 to 2.
        return decodeName(nameIndex, nameSeed ^ nameMask);
    }

    @Override
    public String[] getAuthors() {
        // Uses slots 4, 5 and 6. Both masks are -1, so the AND leaves the indices unchanged. A new
        // array is built on each call.
        return new String[]{decodeAuthorOne(firstAuthorIndex, firstAuthorSeed), decodeAuthorTwo(secondAuthorIndex & secondAuthorMask, secondAuthorSeed), decodeAuthorThree(thirdAuthorIndex & thirdAuthorMask, thirdAuthorSeed)};
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long k1) throws InvalidAlgorithmParameterException, InvalidKeyException,
                                                       InvalidKeySpecException, BadPaddingException,
                                                       IllegalBlockSizeException {
        // The caller's key is XORed with two constants to form the 64-bit value whose bytes become
        // the DES key, so each index decrypts correctly only with the key its ciphertext was made
        // for.
        long k2 = k1 ^ 0x38L ^ 0xda60aa8d84b3ef02L;
        SecretKeyFactory keyFactory;
        Cipher cipher;
        byte[] key;

        // Decryption runs only on the first use of an index. The check and the store are not
        // synchronized, so concurrent first calls may each decrypt the slot and store equal
        // strings.
        if (decodedStringCache[index] == null) {
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A cipher or key-factory lookup failure is rethrown as a RuntimeException with a
                // decoded message and without the original cause.
                throw new RuntimeException(StringCipherC.decrypt("", (byte)63, 66));
            }

            // The key holds the value's bytes in big-endian order. key[0] is the top byte, and for
            // each i from 1 the shift left by 8*i and then right by 56 isolates byte i; for
            // 0x0102030405060708 this yields 01, 02 and so on up to 08.
            key = new byte[8];
            key[0] = (byte)((int)(k2 >>> 56));

            for (int i = 1; i < 8; ++i) {
                key[i] = (byte)((int)(k2 << i * 8 >>> 56));
            }

            // Mode 2 is Cipher.DECRYPT_MODE. The slot's Base64 text is decoded to bytes, decrypted
            // and read as UTF-8.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decodedStringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                                                   StandardCharsets.UTF_8);
        }

        return decodedStringCache[index];
    }

    private static void initEncodedStrings() {
        try {
            initSeed = -7865195367963883005L;
            long k2 = initSeed ^ 0xda60aa8d84b3ef02L;
            Cipher cipher1 = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory1 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] key1 = new byte[8];
            key1[0] = (byte)((int)(k2 >>> 56));

            for (int j = 1; j < 8; ++j) {
                key1[j] = (byte)((int)(k2 << j * 8 >>> 56));
            }

            cipher1.init(2, keyFactory1.generateSecret(new DESKeySpec(key1)), new IvParameterSpec(new byte[8]));
            // count is 1, so the loop body runs once with length 0 and fills all nine slots from
            // the helper classes.
            int count = 1;
            for (int length = 0; length < count; ++length) {
                switch(length) {
                case 0:
                    encodedStrings[0] = MethodDescriptorDecoder.unpack("", (byte)120, 67);
                    encodedStrings[1] = StringCipherN.decrypt("", (byte)120, 66);
                    encodedStrings[2] = StringDecoderF.decode("", (byte)120, 65);
                    encodedStrings[3] = StringCipherE.decode("", (byte)120, 65);
                    encodedStrings[4] = StringCipherC.decrypt("", (byte)120, 66);
                    encodedStrings[5] = ByteStringDecoder.unpack("", (byte)120, 67);
                    encodedStrings[6] = StringDecoderHelper6.restore("", (byte)120, 70);
                    encodedStrings[7] = StringDecoderG.restore("", (byte)120, 70);
                    encodedStrings[8] = StringDecoderM.decode("", (byte)120, 65);
                    break;
                case 1:
                    encodedStrings[0] = ChunkStringDecoder.restore("", (byte)120, 70);
                    encodedStrings[1] = HexStringDecoder.decrypt("", (byte)120, 66);
                    encodedStrings[2] = StringDecoderSix.resolve("", (byte)120, 69);
                    encodedStrings[3] = StringDecoderN.unmask("", (byte)120, 68);
                    encodedStrings[4] = StringDecoderP.decrypt("", (byte)120, 66);
                    encodedStrings[5] = DesStringDecoder.restore("", (byte)120, 70);
                    encodedStrings[6] = DescriptorDecoder.decode("", (byte)120, 65);
                    encodedStrings[7] = StringCipherF.unmask("", (byte)120, 68);
                    encodedStrings[8] = HexStringDecoder.restore("", (byte)120, 70);
                    break;
                case 2:
                    encodedStrings[0] = StringDecoderFive.unmask("", (byte)120, 68);
                    break;
                case 4:
                    encodedStrings[0] = StringDecoderG.restore("", (byte)120, 70);
                    break;
                default:
                    break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure, checked or not, propagates unchanged through rethrow; leaving the
            // static initializer, the JVM wraps a non-Error throwable in
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T lets a checked Throwable be thrown without a throws clause. The
     * RuntimeException return type only lets callers write throw rethrow(x), and the method never
     * returns.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeConstant(int index, long key) {
        // Slot 0 of CallSiteCache.cells holds this helper's call site, bound on first use. A
        // LinkageError during binding is cached, so later calls rethrow that same error instead of
        // retrying.
        final int cid = 0;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            // invokeExact needs exactly the call-site type, (int, long) returning String; the
            // String cast and the argument types supply it, so decodeType must keep matching this
            // call.
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            // Any throwable from the target, including the checked crypto exceptions, passes
            // through without being wrapped.
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches a handle to a static method with bootstrapType's signature, shared by
        // every decode helper. A reflective lookup failure becomes the matching LinkageError
        // subtype before it is cached, so resolve rethrows it on each later call.
        final int cid = 1;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(
                        cid,
                        MethodHandles.lookup()
                                     .findStatic(ClanTagFormatter.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException e) {
                cell = CallSiteCache.store(cid, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        return (MethodHandle)cell.resolve();
    }
    /**
     * Matches bootstrap's parameters, a lookup, a name and the requested type, with an Object
     * return.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[] {
            MethodHandles.Lookup.class, String.class, MethodType.class
                });
    }
    /**
     * Every decode call site is bound and invoked with this type; bindSite rejects a target whose
     * type differs.
     */
    private static MethodType decodeType() {
        return MethodType.methodType(String.class, new Class<?>[] {
            int.class, long.class
                });
    }

    private static String decodeKdrKey(int index, long key) {
        // Same pattern as decodeConstant, using slot 2; format passes index 2 and kdrKeySeed XOR
        // kdrKeyMask.
        final int cid = 2;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeClanNameKey(int index, long key) {
        // Uses slot 3; format calls it with index 1 to compare against the key.
        final int cid = 3;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeTagKey(int index, long key) {
        // Uses slot 4; the index arrives already masked, 0 & -1 = 0.
        final int cid = 4;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeMethodName(int index, long key) {
        // Uses slot 5; the index is 3, since reversing 0xC0000000 moves bits 31 and 30 into bits 0
        // and 1.
        final int cid = 5;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeName(int index, long key) {
        // Uses slot 6; each getName call goes through this call site again.
        final int cid = 6;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeAuthorOne(int index, long key) {
        // Uses slot 7; the index is 4, from 2^30 rotated right by 124 mod 32 = 28.
        final int cid = 7;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeAuthorTwo(int index, long key) {
        // Uses slot 8; the index is 5, from 0xA0000000 reversed.
        final int cid = 8;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    private static String decodeAuthorThree(int index, long key) {
        // Uses slot 9; the index is 6, from 0x60000000 reversed.
        final int cid = 9;
        final CallSiteCache slot = CallSiteCache.cells.get(cid);
        CallSiteCache cell = slot;
        if (slot == null) {
            try {
                cell = CallSiteCache.store(cid,
                                           CallSiteCache.bindSite(bootstrapHandle(), MethodHandles.lookup(),
                                                                  "", decodeType()),
                                           null);
            } catch (LinkageError e) {
                cell = CallSiteCache.store(cid, null, e);
            }
        }
        try {
            return (String)((CallSite)cell.resolve()).getTarget().invokeExact(index, key);
        } catch (Throwable e) {
            throw CallSiteCache.sneakyThrow(e);
        }
    }

    /**
     * Each entry holds either a resolved value or the LinkageError raised while resolving it, one
     * per helper id; entries are set once and never cleared.
     */
    private static final class CallSiteCache {
        /**
         * Ten entries, for ids 0 to 9; any other id makes the atomic array throw
         * IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells =
                new AtomicReferenceArray<>(10);
        final Object value;
        final LinkageError error;
        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int cid, Object value, LinkageError e) {
            // compareAndSet keeps the first entry stored for an id. A thread that loses the race
            // gets the winning entry back from get, so all threads share one call site per id.
            cells.compareAndSet(cid, null, new CallSiteCache(value, e));
            return cells.get(cid);
        }

        /**
         * A cached failure is rethrown on every call rather than retried.
         */
        Object resolve() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object bindSite(MethodHandle bootstrap, Object... args) {
            try {
                // args are the lookup, the name and the type. The result must be a CallSite whose
                // target type equals args[2]; otherwise a ClassCastException or
                // WrongMethodTypeException is raised and then wrapped below.
                Object r = bootstrap.invokeWithArguments(args);
                if (!(r instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)r).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return r;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object bindConstant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires the bootstrap to take at least two parameters with a Lookup first. The
                // identity handle for the class in args[2] then casts the bootstrap's result to
                // that class and fails if the result is not an instance.
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                                    .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static LinkageError toLinkageError(ReflectiveOperationException e) {
            // A LinkageError cause is returned as it is. Otherwise the subtype follows the
            // exception's class, with IncompatibleClassChangeError as the default, and the new
            // error's cause is the original cause or, if there is none, the exception itself.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                le = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(e.getMessage());
            }
            le.initCause(e.getCause() == null ? e : e.getCause());
            return le;
        }

        /**
         * Same unchecked-cast technique as rethrow, letting cached errors and target exceptions
         * propagate without declared throws.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
            throw (T) t;
        }
    }
}
