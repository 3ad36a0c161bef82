/*
 * Supplies faction text for chat on a Bukkit server: formatMessage matches a placeholder word and
 * returns the player's faction tag, name, power, role name or role prefix, getWords lists eight
 * words, and getName labels the source. Every literal these methods return or compare against is
 * one of 32 encrypted entries. The static initializer fills encodedStrings through
 * loadEncodedStrings before anything else runs. Each linkedStringN helper then links a call site
 * once, through the bootstrap method c, to the decrypting method a, which stores the plain text in
 * decodedCache. CallSiteCache keeps each linked site, or its linkage failure, in a shared 33-slot
 * array, and the first stored entry wins.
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

/**
 * Every returned or compared literal is fetched by table index through a linkedStringN helper.
 * Changing a word or a prefix therefore means changing the matching encrypted entry, not this
 * code. Throughout the class, the int argument of a helper is the table index and the long
 * argument is the seed for a.
 */
public class FactionTagFormatter implements WordSource {
    // Bootstrap for the string call sites: links every site to the static method "a" of this class.
    @SuppressWarnings("unused")
    private static Object c(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // The method name is built from a byte array. The type comes from a descriptor that
            // StringDecoder7 yields, read with this class's loader, and it must match a's declared
            // signature or findStatic fails. asType then adapts the handle to the call site's
            // type, (int, long) returning String, which is the only type the helpers invoke. The
            // MutableCallSite wrapper makes the result pass CallSiteCache.site's CallSite and type
            // checks.
            return new MutableCallSite(lookup.findStatic(FactionTagFormatter.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder7.decodeString("\u043a\u045c\u045e\u043e\u0462\u0481\u0479\u048f\u047b\u044a\u0488\u047e\u048c\u0486\u044f\u0474\u0496\u0495\u048d\u0493\u048d\u0462", (byte)31, 67), FactionTagFormatter.class.getClassLoader())).asType(methodType));
        }
        catch (Exception exception) {
            // Any lookup or adaptation failure becomes a RuntimeException that carries the
            // call-site name and type in its message, with the original as cause. The site name is
            // used nowhere else in c. CallSiteCache.site wraps this exception in a
            // BootstrapMethodError, and the calling helper stores that error permanently.
            throw new RuntimeException((String)StringTableJ.decode("\u0120\u012d\u012c\u00ef\u012f\u012b\u0126\u012f\u013a\u0129\u00f6\u012b\u0131\u012b\u013f\u00fb\u0496\u0493\u0481\u0482\u0482\u048c\u0496\u0488\u0499\u048f\u0477\u047b\u0496\u0114", (byte)31, 65) + string + (String)TextDecoder17.unmask("\u0515", (byte)31, 69) + methodType.toString(), exception);
        }
    }

    /**
     * Returns the prefix text for a role. It asks the Rel enum for its own prefix first. If the
     * Factions library at run time has no getPrefix method, the resulting NoSuchMethodError is
     * caught and a fixed table string is chosen by role instead.
     */
    private String relationPrefix(Rel relation) {
        if (relation == null) {
            // A null role is rejected with the message at table index 24, since indexCl is 24.
            // keyCm ^ keyCn supplies the seed, the same pairing used by other two-key calls.
            throw new IllegalArgumentException((String)linkedString17(indexCl, keyCm ^ keyCn));
        }
        try {
            // This is the normal path. When the method exists, the fallback table strings at
            // indices 25 to 29 are never decrypted.
            return relation.getPrefix();
        }
        catch (NoSuchMethodError noSuchMethodError) {
            // The fallback covers LEADER, OFFICER, MEMBER and RECRUIT. Any other Rel constant, if
            // the enum has more, skips every case and falls to the final return.
            switch (relation) {
                case LEADER: {
                    // flagCo is Integer.reverse of 0x98000000, which has bits 31, 28 and 27 set.
                    // These bits move to 0, 3 and 4, giving 1 + 8 + 16 = 25, so the leader prefix
                    // is table entry 25.
                    return (String)linkedString18(flagCo, keyCp ^ keyCq);
                }
                case OFFICER: {
                    // maskCr is 26 and flagCs is -1, so the AND leaves 26. The officer prefix is
                    // table entry 26.
                    return (String)linkedString19(maskCr & flagCs, keyCt);
                }
                case MEMBER: {
                    // maskCu is 27, so the member prefix is table entry 27, decrypted with the
                    // single key keyCv as seed.
                    return (String)linkedString20(maskCu, keyCv);
                }
                case RECRUIT: {
                    // 28 & -1 leaves 28, so the recruit prefix is table entry 28.
                    return (String)linkedString21(maskCw & flagCx, keyCy);
                }
            }
            // 29 & -1 leaves 29. Table entry 29 is returned for any role the switch does not name.
            return (String)linkedString22(slotCz & flagDa, keyDb);
        }
    }

    /**
     * This is the "no word matched" value for formatMessage. It is -1 because no case in the
     * second switch there is -1, so an unknown word falls through to return null.
     */
    private static int defaultRoleIndex = -1;
    /**
     * This evaluates to 0. Zero shifted right and left stays 0, and 0L << 232 is also 0, because
     * long shifts use only the low six bits of the distance (232 mod 64 = 40). As a result, the
     * word at table index 0 selects case 0.
     */
    private static int sizeB = (int)((long)0 >>> 24 << 24 | 0L << 232);
    /**
     * Most keys come in pairs that are only ever used XORed together as a seed for a, such as keyD
     * ^ keyE. Keys used alone, such as keyI, are passed as the seed directly. Pairs built from the
     * same two constants give the same seed, so moving an index between pairs with equal constants
     * does not change its decryption.
     */
    private static long keyD = Long.reverse(-3672968174790629287L);
    private static long keyE = Long.reverse(-1585267068834414592L);
    /**
     * Reversing 0 gives 0. This is the case number for the word at table index 0.
     */
    private static int flagF = (int)Integer.reverse(0);
    private static int flagG = (int)Integer.reverse(Integer.MIN_VALUE);
    /**
     * Long shift distances are taken mod 64, and 81632028 mod 64 is 28. The left part becomes -1
     * >>> 29, which sets bits 0 to 34. The right distance is (63 - 81632028) mod 64 = 35, and the
     * extra << 1 gives -1 << 36, which sets bits 36 to 63. The OR leaves only bit 35 clear, so the
     * int cast keeps all 32 low bits and yields -1.
     */
    private static int maskH = (int)((long) -1 >>> 81632028 >>> 1 | (long) -1 << 63 - 81632028 << 1);
    private static long keyI = Long.reverse(2812215288622884953L);
    private static int flagJ = (int)Integer.reverse(Integer.MIN_VALUE);
    private static int maskK = 2;
    private static int maskL = -1;
    private static long keyM = Long.reverse(2812215288622884953L);
    private static int limitN = 2;
    private static int sizeO = 3;
    private static long keyP = Long.reverse(-3672968174790629287L);
    private static long keyQ = Long.reverse(-1585267068834414592L);
    /**
     * -1073741824 is 0xC0000000, with bits 31 and 30 set. Reversal moves them to bits 0 and 1,
     * giving 3, so the word at table index 3 selects case 3.
     */
    private static int flagR = (int)Integer.reverse(-1073741824);
    private static int keyS = 4;
    private static long keyT = Long.reverse(-3672968174790629287L);
    private static long keyU = Long.reverse(-1585267068834414592L);
    private static int flagV = (int)Integer.reverse(0x20000000);
    private static int flagW = (int)Integer.reverse(-1610612736);
    private static long keyX = Long.reverse(-3672968174790629287L);
    private static long keyY = Long.reverse(-1585267068834414592L);
    private static int flagZ = (int)Integer.reverse(-1610612736);
    /**
     * 3 >>> 63 is 0, so only 3L << 1 remains, giving 6. This is the table index for the word that
     * selects case 6.
     */
    private static int sizeAa = (int)((long)3 >>> 63 << 63 | 3L << 1);
    private static long keyAb = Long.reverse(-3672968174790629287L);
    private static long keyAc = Long.reverse(-1585267068834414592L);
    private static int flagAd = (int)Integer.reverse(0x60000000);
    private static int maskAe = (int)Integer.reverse(-536870912);
    private static long keyAf = Long.reverse(-3672968174790629287L);
    private static long keyAg = Long.reverse(-1585267068834414592L);
    private static int flagAh = 7;
    private static int flagAi = 8;
    private static long keyAj = Long.reverse(-3672968174790629287L);
    private static long keyAk = Long.reverse(-1585267068834414592L);
    private static int maskAl = 9;
    private static int maskAm = -1;
    private static long keyAn = Long.reverse(2812215288622884953L);
    private static int flagAo = (int)Integer.reverse(1342177280);
    private static long keyAp = Long.reverse(-3672968174790629287L);
    private static long keyAq = Long.reverse(-1585267068834414592L);
    private static int maskAr = 11;
    private static long keyAs = Long.reverse(2812215288622884953L);
    private static int flagAt = (int)Integer.reverse(Integer.MIN_VALUE);
    private static int flagAu = 12;
    /**
     * 18279 mod 64 is 39, so the left part is -1 >>> 41, which sets bits 0 to 22. The right
     * distance is (62 - 18279) mod 64 = 23, and << 2 makes it -1 << 25. The OR clears only bits 23
     * and 24. Since 12 uses bits 2 and 3, flagAu & maskAv stays 12.
     */
    private static int maskAv = (int)((long) -1 >>> 18279 >>> 2 | (long) -1 << 62 - 18279 << 2);
    private static long keyAw = Long.reverse(2812215288622884953L);
    private static int maskAx = 13;
    private static long keyAy = Long.reverse(-3672968174790629287L);
    private static long keyAz = Long.reverse(-1585267068834414592L);
    private static int flagBa = (int)Integer.reverse(0x70000000);
    private static long keyBb = Long.reverse(-3672968174790629287L);
    private static long keyBc = Long.reverse(-1585267068834414592L);
    private static int flagBd = (int)Integer.reverse(-268435456);
    private static long keyBe = Long.reverse(-3672968174790629287L);
    private static long keyBf = Long.reverse(-1585267068834414592L);
    private static int sizeBg = 8;
    private static int indexBh = (int)((long)0 >>> 23 << 23 | 0L << 41);
    private static int flagBi = (int)Integer.reverse(0x8000000);
    private static int flagBj = (int)Integer.reverse(-1);
    private static long keyBk = Long.reverse(2812215288622884953L);
    private static int indexBl = 1;
    private static int flagBm = (int)Integer.reverse(-2013265920);
    private static long keyBn = Long.reverse(-3672968174790629287L);
    private static long keyBo = Long.reverse(-1585267068834414592L);
    private static int indexBp = (int)Integer.reverse(0x40000000);
    private static int indexBq = (int)Integer.reverse(0x48000000);
    private static long keyBr = Long.reverse(-3672968174790629287L);
    private static long keyBs = Long.reverse(-1585267068834414592L);
    private static int flagBt = (int)Integer.reverse(-1073741824);
    private static int flagBu = (int)Integer.reverse(-939524096);
    private static long keyBv = Long.reverse(-3672968174790629287L);
    private static long keyBw = Long.reverse(-1585267068834414592L);
    private static int flagBx = 4;
    private static int sizeBy = 20;
    private static long keyBz = Long.reverse(2812215288622884953L);
    private static int maskCa = 5;
    private static int flagCb = (int)Integer.reverse(-1476395008);
    /**
     * Integer.MIN_VALUE widened to long has bits 31 to 63 set. Long.reverse moves them to bits 0
     * to 32, and the int cast keeps bits 0 to 31, giving -1. The same holds for flagCs, so ANDing
     * with either leaves the other operand unchanged.
     */
    private static int flagCc = (int)Long.reverse(Integer.MIN_VALUE);
    private static long keyCd = Long.reverse(2812215288622884953L);
    private static int flagCe = 6;
    private static int maskCf = 22;
    private static long keyCg = Long.reverse(2812215288622884953L);
    private static int maskCh = 7;
    private static int flagCi = (int)Integer.reverse(-402653184);
    private static long keyCj = Long.reverse(-3672968174790629287L);
    private static long keyCk = Long.reverse(-1585267068834414592L);
    /**
     * This is table index 24, used only for the null-role error message in relationPrefix.
     */
    private static int indexCl = 24;
    private static long keyCm = Long.reverse(-3672968174790629287L);
    private static long keyCn = Long.reverse(-1585267068834414592L);
    private static int flagCo = (int)Integer.reverse(-1744830464);
    private static long keyCp = Long.reverse(-3672968174790629287L);
    private static long keyCq = Long.reverse(-1585267068834414592L);
    private static int maskCr = 26;
    private static int flagCs = (int)Long.reverse(Integer.MIN_VALUE);
    private static long keyCt = Long.reverse(2812215288622884953L);
    private static int maskCu = 27;
    private static long keyCv = Long.reverse(2812215288622884953L);
    private static int maskCw = 28;
    private static int flagCx = (int)Integer.reverse(-1);
    private static long keyCy = Long.reverse(2812215288622884953L);
    private static int slotCz = 29;
    private static int flagDa = (int)Integer.reverse(-1);
    private static long keyDb = Long.reverse(2812215288622884953L);
    private static int maskDc = 30;
    private static long keyDd = Long.reverse(-3672968174790629287L);
    private static long keyDe = Long.reverse(-1585267068834414592L);
    /**
     * Both tables hold 32 entries, indices 0 to 31. Every index the helpers pass, after the bit
     * arithmetic, falls in that range. An index of 32 or more would throw
     * ArrayIndexOutOfBoundsException inside a.
     */
    private static int sizeDf = 32;
    private static int sizeDg = 32;
    private static int maskDh = 31;
    private static long keyDi = Long.reverse(-3672968174790629287L);
    private static long keyDj = Long.reverse(-1585267068834414592L);
    /**
     * This holds plain text by table index. An entry stays null until a first decrypts it, and
     * after that it is returned as is.
     */
    private static String[] decodedCache = new String[sizeDf];
    /**
     * This holds the Base64 ciphertext by table index and is filled once by loadEncodedStrings. a
     * reads it only on a cache miss.
     */
    private static String[] encodedStrings = new String[sizeDg];
    /**
     * Fixed at class initialization from table entry 31.
     */
    private static final String titleText;
    /**
     * Set at the start of loadEncodedStrings. Before that it holds the default 0.
     */
    private static long keyLong;

    static {
        // This must run first. The next line already calls a for index 31, and a decodes
        // encodedStrings[31], which would still be null without the load and so fail in the Base64
        // decoder.
        loadEncodedStrings();
        // maskDh is 31, so this is the first decryption in the class and the first call site
        // linked, in cell 0.
        titleText = linkedString0(maskDh, keyDi ^ keyDj);
    }

    // Decrypts and caches the string at the given index; found by name through the bootstrap method c.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's seed is folded with two fixed constants into the 64-bit value whose bytes
        // form the key. Any change to the seed arithmetic or to these constants changes the key
        // and breaks every entry.
        long l = seed ^ 0x57L ^ 0x9E1F7CB5E46FB947L;
        // Decryption happens only on a cache miss. Later calls for the same index return the
        // cached text and ignore the seed they pass.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // The transformation and algorithm names are built from byte arrays. If the
                // platform lacks either one, getInstance throws and the catch below reports it.
                cipher = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
            }
            catch (Exception exception) {
                // A missing cipher or key factory becomes an unchecked RuntimeException. The
                // message comes from StringDecoderA2.
                throw new RuntimeException((String)StringDecoderA2.decode("\u0114\u0121\u0120\u00e3\u0123\u011f\u011a\u0123\u012e\u011d\u00ea\u011f\u0125\u011f\u0133\u00ef\u048a\u0487\u0475\u0476\u0476\u0480\u048a\u047c\u048d\u0483\u046b\u046f\u048a", (byte)25, 65));
            }
            // The key is the 8 bytes of l, highest byte first.
            byte[] byArray = new byte[8];
            // Byte 0 is the top 8 bits of l.
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                // For byte n, the code first shifts left by 8n so that byte reaches the top, then
                // shifts right by 56 to bring it down. For n = 1, bits 48 to 55 of l become
                // byteArray[1]. For n = 7, the lowest byte becomes byteArray[7].
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // DESKeySpec takes the 8 key bytes. The IV is eight zero bytes, so ciphertext and key
            // alone decide the output. A wrong seed usually surfaces here or in doFinal as a
            // padding exception.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Steps: Base64-decode the stored entry, decrypt it, then read the bytes as UTF-8.
            // Checked crypto exceptions leave a and reach the calling helper, which rethrows them
            // unchanged.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        // Returns the same String instance on every later call for this index.
        return decodedCache[index];
    }

    /**
     * This throws any Throwable without declaring it. The compiler infers T as an unchecked type
     * at the call site, so checked crypto exceptions pass through unwrapped. The RuntimeException
     * return type lets callers write throw rethrow(x), which marks the path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Fills encodedStrings before any call to a. It is called only from the static initializer.
     * Any failure in it is rethrown unchanged, which fails class initialization.
     */
    private static void loadEncodedStrings() {
        try {
            keyLong = -7344154391626161997L;
            // This derives a 64-bit value from keyLong with the same constant a uses, then splits
            // it into key bytes below in the same order as a.
            long l = keyLong ^ 0x9e1f7cb5e46fb947L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83, (byte)47, (byte)67, (byte)66, (byte)67, (byte)47, (byte)80, (byte)75, (byte)67, (byte)83, (byte)53, (byte)80, (byte)97, (byte)100, (byte)100, (byte)105, (byte)110, (byte)103}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte)68, (byte)69, (byte)83}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            byArray[0] = (byte)(l >>> 56);
            int n = 1;
            while (n < 8) {
                byArray[n] = (byte)(l << n * 8 >>> 56);
                ++n;
            }
            // Set up like the cipher in a: key bytes from l and an all-zero 8-byte IV.
            cipher.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            int count = 1;
            int n2 = 0;
            // Each pass of this loop selects a switch case by n2.
            while (n2 < count) {
                switch (n2) {
                    case 0: {
                        // Case 0 writes every slot from 0 to 31. Each decoder call yields the
                        // stored Base64 ciphertext for that slot.
                        encodedStrings[0] = (String)TextDecoder16.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046c\u044a\u048c\u046b\u048e\u0470\u0482\u045f\u048d\u0455\u048c\u048b\u0459\u0476\u048b\u0455\u0491\u045c\u0478\u045e\u048d\u049d", (byte)29, 67);
                        encodedStrings[1] = (String)StringDecoder9.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046b\u0468\u045b\u0483\u046b\u0472\u0470\u0474\u0466\u0473\u0491\u0488\u045f\u0460", (byte)29, 67);
                        encodedStrings[2] = (String)StringDecoderF.reveal("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053b\u051c\u0556\u0555\u052c\u0539\u0514\u0535\u0561\u0554\u0542\u0555\u052c\u052d", (byte)29, 70);
                        encodedStrings[3] = (String)StringDecoderF.decodeText("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011a\u010c\u0118\u011f\u013f\u013a\u00fa\u0140\u0138\u0114\u010f\u0145\u010c\u010d", (byte)29, 66);
                        encodedStrings[4] = (String)StringDecoderB2.reveal("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053b\u0528\u0555\u052f\u054e\u052a\u051e\u052c\u0531\u0544\u0525\u053f\u052c\u052d", (byte)29, 70);
                        encodedStrings[5] = (String)StringDecoderA2.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011b\u00fb\u012a\u00fe\u0114\u00fa\u0123\u012b\u0119\u0133\u00fe\u0122\u0115\u0127\u013c\u0102\u0143\u013f\u0121\u0147\u011d\u011d", (byte)29, 65);
                        encodedStrings[6] = (String)StringDecoderF.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011b\u0137\u011f\u011e\u012c\u00f7\u0121\u0111\u011f\u011d\u012f\u0135\u010c\u010d", (byte)29, 65);
                        encodedStrings[7] = (String)StringTableI.unmask("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053a\u0555\u051a\u0532\u0520\u0519\u0519\u0519\u0534\u054f\u0551\u0532\u0564\u0561\u051c\u0545\u053a\u0525\u053d\u0540\u055e\u053f", (byte)29, 69);
                        encodedStrings[8] = (String)StringDecoderD2.unscramble("\u0457\u045d\u0451\u0443\u0488\u0442\u0484\u0448\u0449\u048e\u044a\u0454", (byte)29, 68);
                        encodedStrings[9] = (String)StringDecoderA.unscramble("\u0470\u047a\u0472\u0461\u0448\u0457\u0483\u044a\u0488\u045e\u046b\u0454", (byte)29, 68);
                        encodedStrings[10] = (String)StringDecoder.decode("\u0131\u0108\u0102\u00fe\u0131\u0129\u0130\u0105\u0112\u0106\u0104\u0101", (byte)29, 65);
                        encodedStrings[11] = (String)StringDecoderH.reveal("\u053d\u0547\u053f\u052e\u0515\u0524\u0550\u0517\u0555\u052b\u0538\u0521", (byte)29, 70);
                        encodedStrings[12] = (String)StringDecoderE.decodeString("\u0484\u045b\u0455\u0451\u0484\u047c\u0483\u0458\u0465\u0459\u0457\u0454", (byte)29, 67);
                        encodedStrings[13] = (String)StringDecoderF.decodeString("\u0470\u047a\u0472\u0461\u0448\u0457\u0483\u044a\u0488\u045e\u046b\u0454", (byte)29, 67);
                        encodedStrings[14] = (String)TextDecoder25.decodeText("\u0131\u0108\u0102\u00fe\u0131\u0129\u0130\u0105\u0112\u0106\u0104\u0101", (byte)29, 66);
                        encodedStrings[15] = (String)StringDecoderB2.decodeString("\u0470\u047a\u0472\u0461\u0448\u0457\u0483\u044a\u0488\u045e\u046b\u0454", (byte)29, 67);
                        encodedStrings[16] = (String)StringDecoderH2.unmask("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u0539\u0517\u0559\u0538\u055b\u053d\u054f\u052c\u055a\u0522\u0559\u0558\u0526\u0543\u0558\u0522\u055e\u0529\u0545\u052b\u055a\u056a", (byte)29, 69);
                        encodedStrings[17] = (String)TextDecoder7.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u0118\u0115\u0108\u0130\u0118\u011f\u011d\u0121\u0113\u0120\u013e\u0135\u010c\u010d", (byte)29, 65);
                        encodedStrings[18] = (String)StringDecoderD.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046e\u044f\u0489\u0488\u045f\u046c\u0447\u0468\u0494\u0487\u0475\u0488\u045f\u0460", (byte)29, 67);
                        encodedStrings[19] = (String)StringDecoder9.reveal("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053a\u052c\u0538\u053f\u055f\u055a\u051a\u0560\u0558\u0534\u052f\u0565\u052c\u052d", (byte)29, 70);
                        encodedStrings[20] = (String)StringDecoderD2.reveal("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053b\u0528\u0555\u052f\u054e\u052a\u051e\u052c\u0531\u0544\u0525\u053f\u052c\u052d", (byte)29, 70);
                        encodedStrings[21] = (String)TextDecoder17.decodeText("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011b\u00fb\u012a\u00fe\u0114\u00fa\u0123\u012b\u0119\u0133\u00fe\u0122\u0115\u0127\u013c\u0102\u0143\u013f\u0121\u0147\u011d\u011d", (byte)29, 66);
                        encodedStrings[22] = (String)TextDecoder19.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046e\u048a\u0472\u0471\u047f\u044a\u0474\u0464\u0472\u0470\u0482\u0488\u045f\u0460", (byte)29, 67);
                        encodedStrings[23] = (String)TextDecoder27.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011a\u0135\u00fa\u0112\u0100\u00f9\u00f9\u00f9\u0114\u012f\u0131\u0112\u0144\u0141\u00fc\u0125\u011a\u0105\u011d\u0120\u013e\u011f", (byte)29, 65);
                        encodedStrings[24] = (String)TextDecoder17.decodeText("\u0120\u0129\u00f4\u010b\u012d\u00f2\u0108\u00f4\u00f1\u012f\u0114\u013b\u0128\u012e\u0131\u010f\u0142\u0123\u0131\u011c\u0113\u013a\u0115\u011f\u0104\u013a\u0141\u013e\u0143\u0140\u010b\u013f", (byte)29, 66);
                        encodedStrings[25] = (String)TextDecoder16.decodeString("\u044e\u047d\u0464\u045a\u0477\u043c\u0485\u0443\u0443\u0463\u0479\u0454", (byte)29, 67);
                        encodedStrings[26] = (String)StringDecoderA2.decodeText("\u00f2\u012f\u00fe\u00f1\u0115\u0135\u0121\u0132\u00f7\u0132\u010c\u0101", (byte)29, 66);
                        encodedStrings[27] = (String)StringDecoderA2.decodeString("\u0477\u045c\u0447\u0457\u0473\u0447\u048a\u0449\u0459\u0460\u0457\u0454", (byte)29, 67);
                        encodedStrings[28] = (String)StringDecoderNine.decode("\u0122\u0107\u0125\u0113\u0104\u00f5\u00ee\u0121\u0105\u011c\u0104\u0101", (byte)29, 65);
                        encodedStrings[29] = (String)StringDecoder.decode("\u0127\u0104\u0133\u0116\u00fe\u0112\u0139\u012f\u013a\u00f1\u013a\u0101", (byte)29, 65);
                        encodedStrings[30] = (String)TextDecoder27.reveal("\u052b\u0523\u0555\u0520\u0556\u054e\u0529\u0545\u0557\u051b\u052a\u0534\u0526\u0540\u0549\u0537\u055d\u054f\u0538\u0556\u052f\u0565\u052c\u052d", (byte)29, 70);
                        encodedStrings[31] = (String)StringDecoderF.unmask("\u052b\u0523\u0555\u0520\u0556\u054e\u0529\u0545\u0557\u051b\u052a\u0534\u0526\u0540\u0549\u0537\u055d\u054f\u0538\u0556\u052f\u0565\u052c\u052d", (byte)29, 69);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = (String)StringDecoderB.decodeString("\u0441\u047b\u0480\u0444\u043b\u0479\u0459\u0462\u0485\u044c\u046a\u0449\u0462\u048e\u0465\u048d\u0464\u0463\u0489\u044a\u0483\u0490\u0494\u049d\u044f\u0472\u046a\u0497\u0497\u0462\u0471\u047b", (byte)29, 67);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = (String)StringDecoderB.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046c\u044a\u048c\u046b\u048e\u0470\u0482\u045f\u048d\u0455\u048c\u0495\u047b\u0495\u0459\u0471\u0495\u0492\u0478\u049d\u04a3\u0485", (byte)29, 67);
                        encodedStrings[1] = (String)TextDecoder27.unmask("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053a\u0555\u0554\u0537\u0552\u055d\u0533\u0563\u0560\u055e\u0521\u0565\u052c\u052d", (byte)29, 69);
                        encodedStrings[2] = (String)StringDecoderH2.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046b\u0484\u0448\u046c\u0469\u047d\u0460\u0466\u0483\u0460\u0457\u0462\u045f\u0460", (byte)29, 67);
                        encodedStrings[3] = (String)StringTableJ.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u0118\u0107\u0139\u0133\u00f6\u0142\u0115\u0114\u00fc\u0119\u0113\u0137\u0122\u0123\u0100\u013a\u0115\u012b\u0122\u0149\u013a\u0151", (byte)29, 65);
                        encodedStrings[4] = (String)StringDecoder7.unscramble("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046c\u0449\u0459\u048b\u0488\u0474\u0492\u0487\u0495\u0490\u049a\u0472\u045f\u0460", (byte)29, 68);
                        encodedStrings[5] = (String)TextDecoder5.unscramble("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046e\u044e\u047d\u0451\u0467\u044d\u0476\u047e\u046c\u0486\u0451\u0475\u0464\u049d\u0491\u0473\u047b\u047c\u0493\u048b\u0493\u0477", (byte)29, 68);
                        encodedStrings[6] = (String)TextDecoder25.unmask("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053b\u055b\u055d\u054f\u0529\u053f\u0532\u052d\u0520\u0565\u055a\u055a\u0552\u0558\u0546\u0561\u0558\u0555\u055a\u056e\u052b\u053c", (byte)29, 69);
                        encodedStrings[7] = (String)TextDecoder4.reveal("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053a\u0555\u051a\u0532\u0520\u0519\u0519\u0519\u0534\u054f\u0551\u052f\u0540\u0564\u0543\u0560\u052c\u054c\u055f\u053a\u0559\u0529", (byte)29, 70);
                        encodedStrings[8] = (String)TextDecoder7.decodeText("\u0129\u0127\u00eb\u010f\u0124\u0100\u00f5\u0113\u0136\u012f\u0104\u0101", (byte)29, 66);
                        encodedStrings[9] = (String)StringDecoderA2.decode("\u0103\u0104\u0115\u012a\u0109\u00ed\u0114\u0130\u00f6\u0126\u012e\u0101", (byte)29, 65);
                        encodedStrings[10] = (String)StringDecoderD2.reveal("\u050f\u051c\u050a\u0526\u053f\u054e\u0546\u0538\u0554\u0531\u0534\u0521", (byte)29, 70);
                        encodedStrings[11] = (String)StringDecoder.decodeText("\u00ee\u012f\u010f\u00f5\u00e8\u00f1\u00f1\u0134\u0122\u0110\u012e\u0101", (byte)29, 66);
                        encodedStrings[12] = (String)StringDecoderEight.reveal("\u054f\u051f\u0547\u0535\u0514\u0544\u0526\u0516\u0519\u055b\u055a\u0521", (byte)29, 70);
                        encodedStrings[13] = (String)DescriptorDecoder.unscramble("\u0485\u045f\u043d\u047c\u047d\u0465\u0443\u048d\u0487\u0464\u044e\u0454", (byte)29, 68);
                        encodedStrings[14] = (String)CipherTextDecoder.unmask("\u0549\u0530\u0540\u0555\u0524\u0534\u054c\u0525\u054a\u0533\u054a\u0521", (byte)29, 69);
                        encodedStrings[15] = (String)CipherTextDecoder.unscramble("\u046d\u0464\u0461\u0451\u0452\u047f\u0480\u0482\u048a\u045a\u044e\u0454", (byte)29, 68);
                        encodedStrings[16] = (String)StringDecoderH.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u0119\u00f7\u0139\u0118\u013b\u011d\u012f\u010c\u013a\u0102\u0139\u0141\u0122\u0134\u0109\u0115\u0135\u0147\u0148\u0148\u0130\u014b", (byte)29, 65);
                        encodedStrings[17] = (String)StringDecoderD2.unscramble("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046c\u0461\u0462\u0469\u044f\u0490\u0463\u0466\u048c\u0496\u0489\u0462\u045f\u0460", (byte)29, 68);
                        encodedStrings[18] = (String)StringDecoderF.unscramble("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046d\u044d\u047d\u0465\u0489\u0492\u044e\u0483\u046f\u046d\u0484\u0473\u0467\u0455\u0496\u049e\u045d\u045d\u048b\u046f\u045c\u049c", (byte)29, 68);
                        encodedStrings[19] = (String)StringTableJ.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046e\u048a\u047e\u046f\u0445\u0488\u0461\u0464\u0451\u048f\u048f\u0488\u045f\u0460", (byte)29, 67);
                        encodedStrings[20] = (String)StringDecoderNine.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046e\u046a\u0487\u046e\u0463\u0468\u0455\u0486\u0471\u0454\u0488\u0462\u045f\u0460", (byte)29, 67);
                        encodedStrings[21] = (String)StringDecoderB2.unmask("\u050e\u0550\u0545\u051e\u0531\u0543\u0512\u0541\u0524\u0531\u053b\u051b\u054a\u051e\u0534\u051a\u0543\u054b\u0539\u0553\u051e\u053f\u0525\u055e\u0561\u0569\u053b\u0539\u056c\u0566\u0527\u053c", (byte)29, 69);
                        encodedStrings[22] = (String)StringDecoder.decode("\u00ee\u0130\u0125\u00fe\u0111\u0123\u00f2\u0121\u0104\u0111\u011a\u00fb\u00f7\u0111\u0134\u0137\u010d\u00fd\u0130\u011b\u0119\u00fe\u0125\u013d\u013a\u011f\u013b\u0147\u0120\u010b\u0119\u014a", (byte)29, 65);
                        encodedStrings[23] = (String)StringDecoderE.decodeString("\u0441\u0483\u0478\u0451\u0464\u0476\u0445\u0474\u0457\u0464\u046d\u0488\u044d\u0465\u0453\u044c\u044c\u044c\u0467\u0482\u0484\u0467\u0451\u0459\u0486\u048b\u0498\u0452\u0458\u0474\u0495\u045e", (byte)29, 67);
                        encodedStrings[24] = (String)StringDecoderD2.unscramble("\u0473\u047c\u0447\u045e\u0480\u0445\u045b\u0447\u0444\u0482\u0467\u048e\u047b\u0481\u0484\u0462\u0495\u0476\u0484\u046f\u0466\u0492\u0487\u048e\u0491\u047c\u045c\u048d\u049e\u0473\u0475\u0496", (byte)29, 68);
                        encodedStrings[25] = (String)StringTableJ.decode("\u0102\u00fe\u010a\u0127\u0123\u0117\u00ea\u0113\u012b\u0117\u0108\u0101", (byte)29, 65);
                        encodedStrings[26] = (String)StringDecoderB2.unmask("\u054d\u050c\u053c\u053d\u054d\u0517\u0514\u0517\u0511\u0524\u0528\u0521", (byte)29, 69);
                        encodedStrings[27] = (String)TextDecoder25.decodeString("\u043e\u043d\u0452\u043f\u0461\u0462\u0447\u0484\u048a\u0446\u0479\u0454", (byte)29, 67);
                        encodedStrings[28] = (String)StringDecoderD.reveal("\u0525\u051f\u054c\u0555\u053e\u0529\u0540\u0534\u0529\u0530\u0546\u0521", (byte)29, 70);
                        encodedStrings[29] = (String)TextDecoder25.decode("\u0133\u00ef\u0110\u0127\u0135\u0121\u0112\u0105\u0117\u0112\u013a\u0101", (byte)29, 65);
                        encodedStrings[30] = (String)StringDecoderA.decodeText("\u010b\u0103\u0135\u0100\u0136\u012e\u0109\u0125\u0137\u00fb\u0108\u010a\u0130\u00fd\u0132\u012b\u0117\u0117\u00fb\u00ff\u011c\u0145\u010c\u010d", (byte)29, 66);
                        encodedStrings[31] = (String)TextDecoder5.decode("\u010b\u0103\u0135\u0100\u0136\u012e\u0109\u0125\u0137\u00fb\u010b\u0114\u0108\u0109\u013f\u0112\u010d\u0138\u011c\u0110\u0139\u0135\u010c\u010d", (byte)29, 65);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = (String)StringTableJ.decodeString("\u0483\u0478\u0445\u0488\u0468\u0475\u0466\u0477\u0480\u048f\u0488\u047f\u0467\u0461\u0445\u0472\u0465\u0462\u0451\u0470\u047a\u0472\u045f\u0460", (byte)29, 67);
                    }
                }
                ++n2;
            }
            return;
        }
        catch (Throwable throwable) {
            // Every failure, checked or not, leaves unchanged. Because this runs during static
            // initialization, the class then fails to load.
            throw FactionTagFormatter.rethrow(throwable);
        }
    }

    /**
     * Returns the text for one placeholder word, or null when the player has no faction, the word
     * is unknown, or the Factions library lacks getTag. The first switch maps the word to a case
     * number. The second switch builds the result. For every word, the table index compared and
     * the case number chosen are equal.
     */
    @Override
    public String formatMessage(Player player, String string) {
        Faction faction;
        // MPlayer.get looks up the Factions player record for this Bukkit player. The code assumes
        // a non-null result here, since hasFaction is called on it next.
        MPlayer mPlayer = MPlayer.get(player);
        // Both checks must pass. A player marked as having a faction whose faction object is null
        // still gets null back.
        if (mPlayer.hasFaction() && (faction = mPlayer.getFaction()) != null) {
            String string2 = string;
            // The case number starts at the no-match value and changes only when a word matches
            // exactly.
            int n = defaultRoleIndex;
            // A switch on hashCode first narrows the candidates, and then equals decides. The word
            // must match a table entry exactly, including case. A string that only shares a hash
            // code keeps n at -1.
            switch (string2.hashCode()) {
                case 1865224377: {
                    // keyS is 4 and flagV is Integer.reverse of 0x20000000, whose bit 29 moves to
                    // bit 2, giving 4. So the word at index 4 selects case 4, the role name.
                    if (!string2.equals((String)linkedString7(keyS, keyT ^ keyU))) break;
                    n = flagV;
                    break;
                }
                case 1539404893: {
                    // maskAe is Integer.reverse of 0xE0000000, which moves bits 31, 30 and 29 to
                    // bits 0, 1 and 2, giving 7. flagAh is 7, so this word selects case 7.
                    if (!string2.equals((String)linkedString5(maskAe, keyAf ^ keyAg))) break;
                    n = flagAh;
                    break;
                }
                case 43734929: {
                    // flagW is Integer.reverse of 0xA0000000, which moves bits 31 and 29 to bits 0
                    // and 2, giving 5. flagZ is the same, so the word at index 5 selects case 5,
                    // the role prefix alone.
                    if (!string2.equals((String)linkedString2(flagW, keyX ^ keyY))) break;
                    n = flagZ;
                    break;
                }
                case -1048208649: {
                    // flagG is Integer.reverse of Integer.MIN_VALUE, which is 1, and maskH is -1,
                    // so the index is 1. flagJ is also 1, so this word selects case 1.
                    if (!string2.equals((String)linkedString1(flagG & maskH, keyI))) break;
                    n = flagJ;
                    break;
                }
                case 1019495304: {
                    // sizeAa is 6. flagAd reverses 0x60000000, moving bits 30 and 29 to bits 1 and
                    // 2, which gives 6. So this is case 6.
                    if (!string2.equals((String)linkedString3(sizeAa, keyAb ^ keyAc))) break;
                    n = flagAd;
                    break;
                }
                case 1279046329: {
                    // sizeB and flagF are both 0, so the word at index 0 selects case 0.
                    if (!string2.equals((String)linkedString4(sizeB, keyD ^ keyE))) break;
                    n = flagF;
                    break;
                }
                case 1985544482: {
                    // sizeO is 3 and flagR is 3, so the word at index 3 selects case 3, faction
                    // power.
                    if (!string2.equals((String)linkedString8(sizeO, keyP ^ keyQ))) break;
                    n = flagR;
                    break;
                }
                case 1865091790: {
                    // 2 & -1 is 2 and limitN is 2, so the word at index 2 selects case 2, the
                    // faction name.
                    if (!string2.equals((String)linkedString6(maskK & maskL, keyM))) break;
                    n = limitN;
                }
            }
            // Cases 0 to 7 each build one kind of text. Any other value, including -1, leaves the
            // switch and reaches return null.
            switch (n) {
                case 0: {
                    try {
                        // Layout: entry 8, then the faction tag in upper case, then entry 9.
                        // maskAl & maskAm is 9 & -1, which is 9.
                        return (String)linkedString9(flagAi, keyAj ^ keyAk) + faction.getTag().toUpperCase() + (String)linkedString10(maskAl & maskAm, keyAn);
                    }
                    catch (NoSuchMethodError noSuchMethodError) {
                        // When getTag is missing from the Factions library, break leaves the
                        // switch, so the method returns null instead of failing.
                        break;
                    }
                }
                case 1: {
                    try {
                        // Same layout as case 0 with other surrounding text. flagAo reverses
                        // 0x50000000, moving bits 30 and 28 to bits 1 and 3, which gives entry 10
                        // before the tag. Entry 11 comes after it.
                        return (String)linkedString11(flagAo, keyAp ^ keyAq) + faction.getTag().toUpperCase() + (String)linkedString12(maskAr, keyAs);
                    }
                    catch (NoSuchMethodError noSuchMethodError) {
                        break;
                    }
                }
                case 2: {
                    // The faction name is returned without any added text.
                    return faction.getName();
                }
                case 3: {
                    // The faction's power is passed to TextFormatter.formatFixed with a second
                    // argument of 1, since flagAt reverses Integer.MIN_VALUE to 1.
                    return TextFormatter.formatFixed(faction.getPower(), flagAt);
                }
                case 4: {
                    // Uses the enum's getName, not relationPrefix, so no fallback applies here.
                    return mPlayer.getRole().getName();
                }
                case 5: {
                    // A null role throws IllegalArgumentException from relationPrefix instead of
                    // returning null.
                    return this.relationPrefix(mPlayer.getRole());
                }
                case 6: {
                    try {
                        // Layout: entry 12 (12 & maskAv stays 12), the role prefix, the
                        // upper-cased tag, then entry 13.
                        return (String)linkedString13(flagAu & maskAv, keyAw) + this.relationPrefix(mPlayer.getRole()) + faction.getTag().toUpperCase() + (String)linkedString14(maskAx, keyAy ^ keyAz);
                    }
                    catch (NoSuchMethodError noSuchMethodError) {
                        // A NoSuchMethodError from getTag ends here with null. relationPrefix
                        // handles its own NoSuchMethodError, so that one never reaches this catch.
                        break;
                    }
                }
                case 7: {
                    try {
                        // Layout: entry 14, the role prefix, the faction name, then entry 15.
                        // flagBa reverses 0x70000000 to 14, and flagBd reverses 0xF0000000 to 15.
                        return (String)linkedString15(flagBa, keyBb ^ keyBc) + this.relationPrefix(mPlayer.getRole()) + faction.getName() + (String)linkedString16(flagBd, keyBe ^ keyBf);
                    }
                    catch (NoSuchMethodError noSuchMethodError) {
                        break;
                    }
                }
            }
        }
        // This is reached when the player has no faction, the word is unknown, or a getTag failure
        // broke out of the switch.
        return null;
    }

    /**
     * Returns a new 8-element array on each call, so callers may change it. The words are table
     * entries 16 to 23, in order.
     */
    @Override
    public String[] getWords() {
        String[] stringArray = new String[sizeBg];
        // indexBh is 0. flagBi reverses 0x8000000, moving bit 27 to bit 4, which gives 16. ANDing
        // with -1 leaves 16.
        stringArray[indexBh] = (String)linkedString23(flagBi & flagBj, keyBk);
        // indexBl is 1. flagBm reverses 0x88000000, moving bits 31 and 27 to bits 0 and 4, which
        // gives entry 17.
        stringArray[indexBl] = (String)linkedString24(flagBm, keyBn ^ keyBo);
        // indexBp reverses 0x40000000 to 2. indexBq reverses 0x48000000, moving bits 30 and 27 to
        // bits 1 and 4, which gives entry 18.
        stringArray[indexBp] = (String)linkedString25(indexBq, keyBr ^ keyBs);
        // flagBt reverses 0xC0000000 to 3. flagBu reverses 0xC8000000 to 1 + 2 + 16 = 19.
        stringArray[flagBt] = (String)linkedString26(flagBu, keyBv ^ keyBw);
        stringArray[flagBx] = (String)linkedString27(sizeBy, keyBz);
        // maskCa is 5. flagCb reverses 0xA8000000, moving bits 31, 29 and 27 to bits 0, 2 and 4,
        // which gives 21. AND with flagCc, which is -1, keeps 21.
        stringArray[maskCa] = (String)linkedString28(flagCb & flagCc, keyCd);
        stringArray[flagCe] = (String)linkedString29(maskCf, keyCg);
        // maskCh is 7. flagCi reverses 0xE8000000 to 1 + 2 + 4 + 16 = 23, the last word.
        stringArray[maskCh] = (String)linkedString30(flagCi, keyCj ^ keyCk);
        return stringArray;
    }
    @Override
    public String getName() {
        // maskDc is 30, so the source name is table entry 30.
        return (String)linkedString31(maskDc, keyDd ^ keyDe);
    }
    /**
     * Each linkedStringN returns the plain text of one table entry and has its own CallSiteCache
     * cell. linkedString0 uses cell 0, bootstrapHandle uses cell 1, and linkedStringN uses cell N
     * + 1 for N from 1 to 31.
     */
    private static String linkedString0(int n, long l) {
        // This reads the cell without locking. Null means the site has not been linked yet, or
        // another thread has not stored it yet.
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                // Links by calling the bootstrap with this class's lookup, a site name and the
                // (int, long) returning String type. The name affects only the text of an error
                // message from c.
                callSiteCache = CallSiteCache.keep(0, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e80", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                // The linkage error is stored, so every later call rethrows the same error and
                // never tries to link again.
                callSiteCache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly (int, long) returning
            // String. The String cast and the int and long arguments give that type, and changing
            // any of them causes a WrongMethodTypeException.
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            // Both a decryption failure and a stored linkage error leave through here unchanged,
            // without extra wrapping.
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Resolves the handle for c once and caches it in cell 1, shared by all 32 string helpers. If
     * c cannot be found, every helper fails with that same stored error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                // Finds c by name with the type from bootstrapType. Changing c's parameters or
                // return type makes this lookup fail.
                callSiteCache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(FactionTagFormatter.class, (String)"c", FactionTagFormatter.bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Turns the reflective exception into the matching LinkageError. A missing c, for
                // example, becomes NoSuchMethodError.
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        // get either returns the handle or throws the stored error.
        return (MethodHandle)callSiteCache.get();
    }
    /**
     * Builds the standard bootstrap shape: lookup, name and type in, Object out. It must match c
     * exactly.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classArray = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, classArray);
    }
    /**
     * The type every string site must have, matching how the helpers call invokeExact.
     */
    private static MethodType callSiteType() {
        Class<?>[] classArray = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, classArray);
    }
    /**
     * Cell 2. It is called only from formatMessage, for index 1.
     */
    private static String linkedString1(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(2, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e83", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 3. It is called only for index 5 in formatMessage.
     */
    private static String linkedString2(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(3, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8f", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString3(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(4, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e92", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 5. It is called only for index 0, because sizeB is 0.
     */
    private static String linkedString4(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(5, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e80", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString5(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(6, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e95", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString6(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(7);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(7, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e86", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(7, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString7(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(8);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(8, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8c", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(8, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString8(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(9);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(9, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e89", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(9, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 10, for entry 8, the text before the tag in case 0.
     */
    private static String linkedString9(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(10);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(10, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e98", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(10, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString10(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(11);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(11, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e9b", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(11, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString11(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(12);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(12, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e9e", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(12, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString12(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(13);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(13, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3ea1", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(13, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString13(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(14);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(14, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3ea4", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(14, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString14(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(15);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(15, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3ea7", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(15, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString15(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(16);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(16, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3eaa", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(16, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString16(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(17);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(17, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3ead", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(17, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 18, for entry 24, the message for a null role.
     */
    private static String linkedString17(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(18);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(18, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e80", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(18, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString18(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(19);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(19, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e83", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(19, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString19(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(20);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(20, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e86", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(20, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString20(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(21);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(21, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e89", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(21, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString21(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(22);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(22, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8c", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(22, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 23, for entry 29, the prefix for roles outside the four named ones.
     */
    private static String linkedString22(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(23);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(23, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8f", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(23, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cells 24 to 31 serve getWords, for entries 16 to 23.
     */
    private static String linkedString23(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(24);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(24, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e80", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(24, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString24(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(25);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(25, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e83", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(25, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString25(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(26);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(26, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e86", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(26, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString26(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(27);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(27, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e89", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(27, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString27(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(28);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(28, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8c", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(28, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString28(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(29);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(29, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e8f", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(29, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString29(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(30);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(30, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e92", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(30, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    private static String linkedString30(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(31);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(31, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e95", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(31, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Cell 32 is the last slot of the 33-cell array, used for entry 30 from getName.
     */
    private static String linkedString31(int n, long l) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(32);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(32, CallSiteCache.site(FactionTagFormatter.bootstrapHandle(), MethodHandles.lookup(), (String)"\u3e80", FactionTagFormatter.callSiteType()), null);
            }
            catch (LinkageError linkageError) {
                callSiteCache = CallSiteCache.keep(32, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)callSiteCache.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }
    /**
     * Holds one resolved value, either a CallSite or the bootstrap MethodHandle, or the
     * LinkageError raised while resolving it. Only one of the two is non-null, as the keep calls
     * show.
     */
    private static final class CallSiteCache {
        /**
         * One slot per helper: 0 for linkedString0, 1 for the bootstrap handle, and 2 to 32 for
         * linkedString1 to linkedString31. An index of 33 or more would throw.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(33);
        final Object value;
        final LinkageError error;

        /**
         * Entries cannot change after they are built.
         */
        CallSiteCache(Object object, LinkageError linkageError) {
            this.value = object;
            this.error = linkageError;
        }

        /**
         * The compareAndSet from null means that when threads race, the first entry stored wins
         * and later ones are dropped. The re-read returns that first entry, so every thread uses
         * the same site or the same error.
         */
        static CallSiteCache keep(int n, Object object, LinkageError linkageError) {
            cells.compareAndSet(n, null, new CallSiteCache(object, linkageError));
            return (CallSiteCache)cells.get(n);
        }

        /**
         * A stored error is thrown on every call, so a failed link stays failed.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs a bootstrap method with (lookup, name, type) and checks the result. It must be a
         * CallSite, and its target type must equal objectArray[2], the requested site type.
         */
        static Object site(MethodHandle methodHandle, Object ... objectArray) {
            try {
                Object object = methodHandle.invokeWithArguments(objectArray);
                // A non-CallSite result is reported as ClassCastException. The catch below then
                // wraps it in BootstrapMethodError.
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // For example, if asType in c were skipped, the target would keep a's own type. A
                // mismatch here would raise WrongMethodTypeException, which ends up as
                // BootstrapMethodError.
                if (!((CallSite)object).getTarget().type().equals(objectArray[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                // Errors, including LinkageErrors, pass through unwrapped, so the helpers'
                // LinkageError catch sees them directly.
                throw error;
            }
            catch (Throwable throwable) {
                // Any other failure, such as the RuntimeException from c, becomes a
                // BootstrapMethodError. This is a LinkageError, so the helpers store it.
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Runs a bootstrap for a constant value rather than a call site. objectArray[2] must then
         * be a Class, which identity uses to cast and check the returned value.
         */
        static Object constant(MethodHandle methodHandle, Object ... objectArray) {
            try {
                // The handle needs at least two parameters, and the first must be Lookup.
                // Otherwise it is rejected with BootstrapMethodError before being invoked.
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)objectArray[2]).invoke((Object)methodHandle.invokeWithArguments(objectArray));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a failed reflective lookup into the LinkageError the JVM itself would raise for
         * the same failure during linking.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            // A LinkageError already wrapped inside is returned as is.
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below replace it for
            // access, method and field failures. For example, NoSuchFieldException becomes
            // NoSuchFieldError.
            LinkageError linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            // The cause chain keeps the deepest useful exception: the original's cause if it has
            // one, else the original itself.
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * This is the same unchecked rethrow as FactionTagFormatter.rethrow. It lets the helpers
         * pass exceptions from invokeExact through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
