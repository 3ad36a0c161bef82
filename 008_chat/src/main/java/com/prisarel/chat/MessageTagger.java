/*
 * Pulls up to three text fields out of a chat message and attaches them as tags to a
 * PublicMessageEvent. Every marker, separator, default and tag key comes through a decryptSite
 * call, never a literal. The static initializer assigns the numeric fields, sizes the two string
 * tables, fills the ciphertext table through initEncryptedStrings and only then resolves six keys.
 * tagMessage calls parseMessage, and both get their strings from decryptSite methods. Each of
 * those links one call site through bootstrapHandle, keeps it or its linkage error in a
 * CallSiteCache slot, and invokes its target with an int index and a long key; a decrypts one
 * table entry and caches the plaintext by index.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PublicMessageEvent;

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

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Holds only static state and static methods. Callers use tagMessage, and every other member
 * serves that call or the class initializer.
 */
public class MessageTagger {

    /**
     * Each field from here to seedDi is written only in the static block, except seedC, which
     * initEncryptedStrings sets. The int fields serve as table indexes, array slots, sizes or the
     * scan character, and the long fields serve as keys, often XORed in pairs, passed to the
     * decryptSite methods.
     */
    private static int indexE;
    /**
     * XORed with seedD to form the key for the first tag name in tagMessage. The pairing seedX ^
     * seedY appears throughout, so changing one field of a pair changes the key for that call.
     */
    private static long seedB;
    private static long seedC;
    private static long seedD;
    private static int indexF;
    private static long seedG;
    private static int indexH;
    private static int indexI;
    private static int indexJ;
    private static long seedK;
    private static int indexL;
    private static int indexM;
    private static long seedN;
    private static long seedO;
    private static int indexP;
    private static long seedQ;
    private static long seedR;
    private static int indexS;
    private static long seedT;
    private static long seedU;
    private static int offsetV;
    private static int offsetW;
    private static long seedX;
    private static int offsetY;
    private static long seedZ;
    private static long seedAa;
    private static int offsetAb;
    private static long seedAc;
    private static long seedAd;
    private static int offsetAe;
    private static long seedAf;
    private static int offsetAg;
    private static long seedAh;
    private static long seedAi;
    private static int offsetAj;
    private static int offsetAk;
    private static long seedAl;
    /**
     * Read as the character that parseMessage looks for while scanning backward from the
     * separator. The prefix before it becomes the first field.
     */
    private static int charAm;
    private static int offsetAn;
    private static int offsetAo;
    private static int offsetAp;
    private static int offsetAq;
    private static long seedAr;
    private static int indexAs;
    private static int offsetAt;
    private static int offsetAu;
    private static int offsetAv;
    private static long seedAw;
    private static int offsetAx;
    private static int offsetAy;
    private static long seedAz;
    private static int offsetBa;
    private static long seedBb;
    private static long seedBc;
    private static int indexBd;
    private static int indexBe;
    private static int offsetBf;
    private static int indexBg;
    private static int offsetBh;
    private static long seedBi;
    private static long seedBj;
    private static int offsetBk;
    private static long seedBl;
    private static int offsetBm;
    private static long seedBn;
    private static long seedBo;
    private static int offsetBp;
    private static int offsetBq;
    private static long seedBr;
    private static int offsetBs;
    private static int offsetBt;
    private static long seedBu;
    private static long seedBv;
    private static int offsetBw;
    private static long seedBx;
    private static int offsetBy;
    private static long seedBz;
    private static long seedCa;
    private static int offsetCb;
    private static int offsetCc;
    private static long seedCd;
    private static int offsetCe;
    private static int offsetCf;
    private static long seedCg;
    private static long seedCh;
    private static int offsetCi;
    private static int offsetCj;
    private static long seedCk;
    private static int offsetCl;
    private static long seedCm;
    private static int offsetCn;
    private static long seedCo;
    private static long seedCp;
    /**
     * Length of decryptedStrings. The index a receives must fall below this and below sizeCr,
     * since a reads both tables at the same index.
     */
    private static int sizeCq;
    /**
     * Length of encryptedStrings. initEncryptedStrings writes slots 0 to 33, so this must be at
     * least 34 or the fill throws ArrayIndexOutOfBoundsException inside the static block.
     */
    private static int sizeCr;
    private static int offsetCs;
    private static long seedCt;
    private static long seedCu;
    private static int offsetCv;
    private static long seedCw;
    private static long seedCx;
    private static int offsetCy;
    private static long seedCz;
    private static int offsetDa;
    private static long seedDb;
    private static long seedDc;
    private static int offsetDd;
    private static int indexDe;
    private static long seedDf;
    private static int offsetDg;
    private static long seedDh;
    private static long seedDi;

    /**
     * Plaintext cache filled lazily by a. A null slot means the entry has not been decrypted yet,
     * and after the first decryption the cached value is returned without touching the cipher
     * again.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext for each entry, indexed like decryptedStrings. initEncryptedStrings fills
     * it, and it must be filled before any decryptSite call reaches a, or a decodes a null entry.
     */
    private static String[] encryptedStrings;

    /**
     * The six tagNameKey constants are resolved at the end of the static block through
     * decryptSite0 to decryptSite5. Being final, each is assigned exactly once, so a failure there
     * fails class initialization.
     */
    private static final String tagNameKeyR;
    private static final String tagNameKeyP;
    private static final String tagNameKeyT;
    private static final String tagNameKeyU;
    private static final String tagNameKeyS;
    private static final String tagNameKeyQ;
    /**
     * Assigned by its field initializer, which runs before the static block because static
     * initializers run in textual order. tagMessage passes it as the index for the first tag name.
     */
    private static int zeroOffset = (0 >>> 123 | 0 << ~123 + 1) & ~0;

    static {
        // The order in this block matters: the numeric fields are set first, then the tables are
        // allocated and filled, and the six final keys are resolved last, because each resolution
        // reads the tables and the fields assigned above.
        seedB = Long.reverse(-1263617291134062088L);
        seedD = Long.reverse(6917529027641081856L);
        indexE = Integer.reverse(0);
        indexF = Integer.reverse(-2147483648);
        seedG = Long.reverse(-8181146318775143944L);
        indexH = Integer.reverse(-2147483648);
        indexI = 1048576 >>> 51 | 1048576 << -51;
        indexJ = Integer.reverse(-1);
        seedK = Long.reverse(-8181146318775143944L);
        indexL = 524288 >>> 50 | 524288 << ~50 + 1;
        indexM = (12288 >>> 76 | 12288 << ~76 + 1) & ~0;
        seedN = Long.reverse(-1263617291134062088L);
        seedO = Long.reverse(6917529027641081856L);
        indexP = Integer.reverse(536870912);
        seedQ = Long.reverse(-1263617291134062088L);
        seedR = Long.reverse(6917529027641081856L);
        indexS = 1073741825 >>> 190 | 1073741825 << ~190 + 1;
        seedT = Long.reverse(-1263617291134062088L);
        seedU = Long.reverse(6917529027641081856L);
        offsetV = (6291456 >>> 116 | 6291456 << ~116 + 1) & ~0;
        offsetW = (-1 >>> 177 | -1 << ~177 + 1) & ~0;
        seedX = Long.reverse(-8181146318775143944L);
        offsetY = (1879048192 >>> 252 | 1879048192 << -252) & ~0;
        seedZ = Long.reverse(-1263617291134062088L);
        seedAa = Long.reverse(6917529027641081856L);
        offsetAb = 4096 >>> 73 | 4096 << -73;
        seedAc = Long.reverse(-1263617291134062088L);
        seedAd = Long.reverse(6917529027641081856L);
        offsetAe = (603979776 >>> 26 | 603979776 << ~26 + 1) & ~0;
        seedAf = Long.reverse(-8181146318775143944L);
        offsetAg = Integer.reverse(1342177280);
        seedAh = Long.reverse(-1263617291134062088L);
        seedAi = Long.reverse(6917529027641081856L);
        offsetAj = Integer.reverse(-805306368);
        offsetAk = Integer.reverse(-1);
        seedAl = Long.reverse(-8181146318775143944L);
        charAm = Integer.reverse(1006632960);
        offsetAn = 0 >>> 5 | 0 << ~5 + 1;
        offsetAo = Integer.reverse(-2147483648);
        offsetAp = -2147483647 >>> 157 | -2147483647 << -157;
        offsetAq = (-1 >>> 101 | -1 << -101) & ~0;
        seedAr = Long.reverse(-8181146318775143944L);
        indexAs = (0 >>> 199 | 0 << ~199 + 1) & ~0;
        offsetAt = (0 >>> 97 | 0 << -97) & ~0;
        offsetAu = Integer.reverse(-1342177280);
        offsetAv = (-1 >>> 208 | -1 << -208) & ~0;
        seedAw = Long.reverse(-8181146318775143944L);
        offsetAx = 3670016 >>> 146 | 3670016 << ~146 + 1;
        offsetAy = -1 >>> 227 | -1 << ~227 + 1;
        seedAz = Long.reverse(-8181146318775143944L);
        offsetBa = Integer.reverse(-268435456);
        seedBb = Long.reverse(-1263617291134062088L);
        seedBc = Long.reverse(6917529027641081856L);
        indexBd = Integer.reverse(-2147483648);
        indexBe = Integer.reverse(-2147483648);
        offsetBf = (192 >>> 198 | 192 << -198) & ~0;
        indexBg = 0 >>> 33 | 0 << ~33 + 1;
        offsetBh = Integer.reverse(134217728);
        seedBi = Long.reverse(-1263617291134062088L);
        seedBj = Long.reverse(6917529027641081856L);
        offsetBk = (285212672 >>> 184 | 285212672 << -184) & ~0;
        seedBl = Long.reverse(-8181146318775143944L);
        offsetBm = Integer.reverse(1207959552);
        seedBn = Long.reverse(-1263617291134062088L);
        seedBo = Long.reverse(6917529027641081856L);
        offsetBp = (4864 >>> 168 | 4864 << -168) & ~0;
        offsetBq = (-1 >>> 243 | -1 << -243) & ~0;
        seedBr = Long.reverse(-8181146318775143944L);
        offsetBs = 1048576 >>> 212 | 1048576 << ~212 + 1;
        offsetBt = Integer.reverse(671088640);
        seedBu = Long.reverse(-1263617291134062088L);
        seedBv = Long.reverse(6917529027641081856L);
        offsetBw = Integer.reverse(-1476395008);
        seedBx = Long.reverse(-8181146318775143944L);
        offsetBy = (1441792 >>> 80 | 1441792 << ~80 + 1) & ~0;
        seedBz = Long.reverse(-1263617291134062088L);
        seedCa = Long.reverse(6917529027641081856L);
        offsetCb = 736 >>> 197 | 736 << ~197 + 1;
        offsetCc = -1 >>> 102 | -1 << ~102 + 1;
        seedCd = Long.reverse(-8181146318775143944L);
        offsetCe = 2 >>> 64 | 2 << -64;
        offsetCf = Integer.reverse(402653184);
        seedCg = Long.reverse(-1263617291134062088L);
        seedCh = Long.reverse(6917529027641081856L);
        offsetCi = 25 >>> 32 | 25 << ~32 + 1;
        offsetCj = Integer.reverse(-1);
        seedCk = Long.reverse(-8181146318775143944L);
        offsetCl = 212992 >>> 237 | 212992 << ~237 + 1;
        seedCm = Long.reverse(-8181146318775143944L);
        offsetCn = 3456 >>> 7 | 3456 << ~7 + 1;
        seedCo = Long.reverse(-1263617291134062088L);
        seedCp = Long.reverse(6917529027641081856L);
        sizeCq = (34 >>> 192 | 34 << -192) & ~0;
        sizeCr = (4456448 >>> 145 | 4456448 << -145) & ~0;
        offsetCs = Integer.reverse(939524096);
        seedCt = Long.reverse(-1263617291134062088L);
        seedCu = Long.reverse(6917529027641081856L);
        offsetCv = Integer.reverse(-1207959552);
        seedCw = Long.reverse(-1263617291134062088L);
        seedCx = Long.reverse(6917529027641081856L);
        offsetCy = (-2147483641 >>> 62 | -2147483641 << ~62 + 1) & ~0;
        seedCz = Long.reverse(-8181146318775143944L);
        offsetDa = Integer.reverse(-134217728);
        seedDb = Long.reverse(-1263617291134062088L);
        seedDc = Long.reverse(6917529027641081856L);
        offsetDd = 524288 >>> 110 | 524288 << -110;
        indexDe = Integer.reverse(-1);
        seedDf = Long.reverse(-8181146318775143944L);
        offsetDg = 540672 >>> 238 | 540672 << ~238 + 1;
        seedDh = Long.reverse(-1263617291134062088L);
        seedDi = Long.reverse(6917529027641081856L);
        // Allocated here rather than at declaration so their sizes can come from sizeCq and
        // sizeCr, which are assigned a few lines above.
        decryptedStrings = new String[sizeCq];
        encryptedStrings = new String[sizeCr];
        // Must run before the decryptSite calls below, since those reach entries of
        // encryptedStrings that this call fills.
        initEncryptedStrings();
        // Each of these six calls uses its own decryptSite method and so its own CallSiteCache
        // slot, 0 and 2 to 6. The first call also links the bootstrap handle in slot 1.
        tagNameKeyR = decryptSite0(offsetCs, (long) seedCt ^ seedCu);
        tagNameKeyP = decryptSite1(offsetCv, (long) seedCw ^ seedCx);
        tagNameKeyT = decryptSite2(offsetCy, (long) seedCz);
        tagNameKeyU = decryptSite3(offsetDa, (long) seedDb ^ seedDc);
        // offsetDd & (long) indexDe widens to long for the mask and is cast back to int, so only
        // the low 32 bits of the masked value reach the index parameter.
        tagNameKeyS = decryptSite4((int) (offsetDd & (long) indexDe), (long) seedDf);
        tagNameKeyQ = decryptSite5(offsetDg, (long) seedDh ^ seedDi);
    }

    /**
     * Fills encryptedStrings with the Base64 strings produced by the decoder helpers. Any
     * Throwable escapes unchanged through rethrow, so a failure here aborts class initialization
     * with its original type.
     */
    private static void initEncryptedStrings() {
        try {
            // seedC gets its value here, inside this method, rather than in the static block like
            // the other seeds.
            seedC = 2273640113820757623L;
            // Uses the same mixing constant that a applies, so a key built here and a key built in
            // a from a matching long come out the same.
            long l = (long) seedC ^ 0xea521bc8009a8178L;
            int i = 1;
            // Cipher and SecretKeyFactory are obtained by name; a failure to find either lands in
            // the catch below and is rethrown as is.
            Cipher instance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory instance2 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] byArray = new byte[8];
            // Splits l into eight key bytes, most significant first. For l = 0x0102030405060708
            // the bytes are 01, 02, ... 08, because byte n is (l << 8n) >>> 56.
            byArray[0] = (byte) (l >>> 56);
            int n;
            n = 1;
            while (true) {
                if (n >= 8) {
                    // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, matching the
                    // 8-byte DES block, and the same zero IV is used in a.
                    instance.init(2, instance2.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
                    // The key loop ends with n at 8, so n is reset to 0 before it is reused as the
                    // case selector in the loop below.
                    n = 0;
                    break;
                }
                byArray[n] = (byte) (l << n * 8 >>> 56);
                ++n;
            }
            // With n at 0 and i at 1, the body runs once with n equal to 0, so case 0 is the
            // branch that fills the table.
            while (n < i) {
                switch (n) {
                    // Fills slots 0 through 33, one Base64 string per slot, each taken from a
                    // helper with the same empty first argument and byte 48. The slot number is
                    // the index that a later receives.
                    case 0: {
                        encryptedStrings[0] = StringDecoderH.C("", (byte) 48, 67);
                        encryptedStrings[1] = StringDecoderE2.A("", (byte) 48, 65);
                        encryptedStrings[2] = ChannelStrings.C("", (byte) 48, 67);
                        encryptedStrings[3] = StringDecoderH.B("", (byte) 48, 66);
                        encryptedStrings[4] = DescriptorStrings.D("", (byte) 48, 68);
                        encryptedStrings[5] = StringDecoder2.E("", (byte) 48, 69);
                        encryptedStrings[6] = StringDecoderD4.F("", (byte) 48, 70);
                        encryptedStrings[7] = StringDecoderG2.F("", (byte) 48, 70);
                        encryptedStrings[8] = DescriptorStrings.F("", (byte) 48, 70);
                        encryptedStrings[9] = StringPoolH.B("", (byte) 48, 66);
                        encryptedStrings[10] = StringPoolH.E("", (byte) 48, 69);
                        encryptedStrings[11] = StringDecoderD2.E("", (byte) 48, 69);
                        encryptedStrings[12] = StringDecoderD.D("", (byte) 48, 68);
                        encryptedStrings[13] = StringDecoderC2.A("", (byte) 48, 65);
                        encryptedStrings[14] = StringDecoderB3.E("", (byte) 48, 69);
                        encryptedStrings[15] = StringTable.C("", (byte) 48, 67);
                        encryptedStrings[16] = StringTable.E("", (byte) 48, 69);
                        encryptedStrings[17] = StringDecoderD.C("", (byte) 48, 67);
                        encryptedStrings[18] = StringDecoderA.E("", (byte) 48, 69);
                        encryptedStrings[19] = StringPoolH.B("", (byte) 48, 66);
                        encryptedStrings[20] = StringDecoderC4.D("", (byte) 48, 68);
                        encryptedStrings[21] = StringDecoderF.D("", (byte) 48, 68);
                        encryptedStrings[22] = StringDecoderG2.B("", (byte) 48, 66);
                        encryptedStrings[23] = StringDecoderC.B("", (byte) 48, 66);
                        encryptedStrings[24] = StringCipherC.F("", (byte) 48, 70);
                        encryptedStrings[25] = StringDecoderD.E("", (byte) 48, 69);
                        encryptedStrings[26] = StringDecoder02.D("", (byte) 48, 68);
                        encryptedStrings[27] = StringDecoderA2.C("", (byte) 48, 67);
                        encryptedStrings[28] = FormatStringDecoderA.D("", (byte) 48, 68);
                        encryptedStrings[29] = StringDecoderB3.A("", (byte) 48, 65);
                        encryptedStrings[30] = StringDecoderD2.B("", (byte) 48, 66);
                        encryptedStrings[31] = StringDecoderC.C("", (byte) 48, 67);
                        encryptedStrings[32] = StringDecoderD.E("", (byte) 48, 69);
                        encryptedStrings[33] = StringDecoder17.F("", (byte) 48, 70);
                        break;
                    }
                    case 2: {
                        encryptedStrings[0] = StringCipherC.E("", (byte) 48, 69);
                        break;
                    }
                    case 1: {
                        encryptedStrings[0] = StringDecoderA.B("", (byte) 48, 66);
                        encryptedStrings[1] = StringDecoderC2.A("", (byte) 48, 65);
                        encryptedStrings[2] = StringDecoderF2.C("", (byte) 48, 67);
                        encryptedStrings[3] = StringDecoderE3.C("", (byte) 48, 67);
                        encryptedStrings[4] = StringDecoderD4.E("", (byte) 48, 69);
                        encryptedStrings[5] = StringDecoderD4.E("", (byte) 48, 69);
                        encryptedStrings[6] = StringDecoderB3.A("", (byte) 48, 65);
                        encryptedStrings[7] = StringDecoder17.D("", (byte) 48, 68);
                        encryptedStrings[8] = StringDecoderA.B("", (byte) 48, 66);
                        encryptedStrings[9] = FormatStringDecoderA.E("", (byte) 48, 69);
                        encryptedStrings[10] = StringDecoderD.F("", (byte) 48, 70);
                        encryptedStrings[11] = StringCipherC.E("", (byte) 48, 69);
                        encryptedStrings[12] = StringDecoderD4.F("", (byte) 48, 70);
                        encryptedStrings[13] = StringDecoderB3.C("", (byte) 48, 67);
                        encryptedStrings[14] = StringDecoderG3.A("", (byte) 48, 65);
                        encryptedStrings[15] = StringDecoderH.E("", (byte) 48, 69);
                        encryptedStrings[16] = StringDecoderC3.B("", (byte) 48, 66);
                        encryptedStrings[17] = StringDecoderC.E("", (byte) 48, 69);
                        encryptedStrings[18] = StringDecoderA.A("", (byte) 48, 65);
                        encryptedStrings[19] = StringDecoderC.F("", (byte) 48, 70);
                        encryptedStrings[20] = StringDecoderC2.E("", (byte) 48, 69);
                        encryptedStrings[21] = StringDecoderD2.A("", (byte) 48, 65);
                        encryptedStrings[22] = StringDecoderC2.F("", (byte) 48, 70);
                        encryptedStrings[23] = StringDecoderE3.F("", (byte) 48, 70);
                        encryptedStrings[24] = StringDecoder2.E("", (byte) 48, 69);
                        encryptedStrings[25] = StringDecoderA.A("", (byte) 48, 65);
                        encryptedStrings[26] = StringDecoderA2.E("", (byte) 48, 69);
                        encryptedStrings[27] = StringDecoderD2.F("", (byte) 48, 70);
                        encryptedStrings[28] = StringDecoderC3.D("", (byte) 48, 68);
                        encryptedStrings[29] = StringTable.F("", (byte) 48, 70);
                        encryptedStrings[30] = StringPoolH.D("", (byte) 48, 68);
                        encryptedStrings[31] = StringDecoderA.B("", (byte) 48, 66);
                        encryptedStrings[32] = StringDecoder12.C("", (byte) 48, 67);
                        encryptedStrings[33] = StringDecoderA.B("", (byte) 48, 66);
                        break;
                    }
                    case 4: {
                        encryptedStrings[0] = StringDecoderF.F("", (byte) 48, 70);
                        break;
                    }
                }
                ++n;
            }
        } catch (Throwable undeclared) {
            // throw is written in front of rethrow so the compiler sees the method end here, and
            // rethrow passes the original Throwable on without wrapping it.
            throw rethrow(undeclared);
        }
    }

    /**
     * Returns null when the message lacks the required markers; otherwise returns a new array of
     * three processed fields. Fields that cannot be found keep the defaults set at the start.
     */
    @Nullable
    private static String[] parseMessage(String string) {
        // Defaults for the three fields. They stay in place when the markers are present but the
        // scan finds no charAm before the separator.
        String string2 = decryptSite6(indexM, (long) seedN ^ seedO);
        String string3 = decryptSite7(indexP, (long) seedQ ^ seedR);
        String string4 = decryptSite8(indexS, (long) seedT ^ seedU);
        // Both markers must occur somewhere in the message. contains compares literally, so their
        // order and position do not matter here.
        if (string.contains(decryptSite9(offsetV & offsetW, (long) seedX)) && string.contains(decryptSite10(offsetY, (long) seedZ ^ seedAa))) {
            String string5;
            // Chooses the separator by which of two further markers appears. The first marker wins
            // when both are present.
            if (string.contains(decryptSite11(offsetAb, (long) seedAc ^ seedAd))) {
                string5 = decryptSite12(offsetAe, (long) seedAf);
            } else if (!string.contains(decryptSite13(offsetAg, (long) seedAh ^ seedAi))) {
                return null;
            } else {
                string5 = decryptSite14(offsetAj & offsetAk, (long) seedAl);
            }
            // In the first branch the separator is a different string from the marker just
            // checked, so indexOf can return -1. The loop below then does not run and the defaults
            // stand.
            int n = string.indexOf(string5);
            // Walks backward from the separator position, inclusive, to the nearest charAm. Only
            // the first match is used, because the body ends with break.
            for (int i = n; i >= 0; --i) {
                // charAm is an int, so the char at i is widened and compared by code unit value.
                if (string.charAt(i) != charAm) continue;
                // The first field is the text from offsetAn up to, but not including, the charAm
                // found at i.
                string2 = string.substring(offsetAn, i);
                // String.split takes a regular expression, so both the decrypted pattern and
                // string5 are read as regex here. The element at indexAs of the first split is
                // split again on string5.
                String[] objectArray = string.substring(i + offsetAo).split(decryptSite15((int) (offsetAp & (long) offsetAq), (long) seedAr))[indexAs].split(string5);
                // split can return an empty array when the text consists only of separator
                // matches, so this guard keeps the defaults for the second and third fields in
                // that case.
                if (objectArray.length > 0) {
                    // The second field has every literal occurrence of string5 replaced first,
                    // then the other decrypted substring. String.replace with CharSequence
                    // arguments is literal and replaces all matches.
                    string3 = objectArray[offsetAt].replace(string5, decryptSite18((int) (offsetAu & (long) offsetAv), (long) seedAw)).replace(decryptSite16(offsetAx & offsetAy, (long) seedAz), decryptSite17(offsetBa, (long) seedBb ^ seedBc));
                    // The third field is taken only when enough parts exist. With fewer parts its
                    // default stays.
                    if (objectArray.length > indexBd) {
                        string4 = objectArray[indexBe];
                    }
                }
                // Stops at the first charAm found scanning backward, so an earlier one in the
                // message never becomes the boundary.
                break;
            }
        }
        // The result array has length offsetBf and is filled at the slots indexBg, offsetBs and
        // offsetCe. tagMessage reads the slots held in indexE, indexH and indexL.
        String[] objectArray = new String[offsetBf];
        int n = indexBg;
        // A field that equals the sentinel exactly is swapped wholesale for another string. Any
        // other value only has one substring replaced literally. Because equals is tested first,
        // the replacement step never runs on the sentinel itself.
        objectArray[n] = string2.equals(decryptSite19(offsetBh, (long) seedBi ^ seedBj)) ? decryptSite20(offsetBk, (long) seedBl) : string2.replace(decryptSite21(offsetBm, (long) seedBn ^ seedBo), decryptSite22(offsetBp & offsetBq, (long) seedBr));
        // Same rule as the first field, with its own sentinel, substitute and replacement pair for
        // the second field.
        objectArray[offsetBs] = string3.equals(decryptSite23(offsetBt, (long) seedBu ^ seedBv)) ? decryptSite24(offsetBw, (long) seedBx) : string3.replace(decryptSite25(offsetBy, (long) seedBz ^ seedCa), decryptSite26(offsetCb & offsetCc, (long) seedCd));
        // Same rule for the third field. Here the search string's key is seedCm alone, not an XOR
        // pair.
        objectArray[offsetCe] = string4.equals(decryptSite27(offsetCf, (long) seedCg ^ seedCh)) ? decryptSite28(offsetCi & offsetCj, (long) seedCk) : string4.replace(decryptSite29(offsetCl, (long) seedCm), decryptSite30(offsetCn, (long) seedCo ^ seedCp));
        return objectArray;
    }

    // Looked up by the name "a" from the call-site bootstrap, so the name must stay.
    private static String a(int n, long l) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The long argument is XORed with 6 and the same constant used in initEncryptedStrings. A
        // caller's long is therefore never the raw key, and changing either constant changes every
        // key derived here.
        long l2 = (long) l ^ (long) 6 ^ 0xea521bc8009a8178L;
        // Decrypts only on a cache miss. The check and the write below are separate steps, so two
        // first calls on different threads can both decrypt and store the same result.
        if (decryptedStrings[n] == null) {
            Cipher instance;
            SecretKeyFactory instance2;
            try {
                // A new Cipher is made on each miss rather than shared. Cipher instances keep
                // state, so a shared one would be overwritten by init on every lookup.
                instance = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                instance2 = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                // Any failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException with a message taken from DescriptorStrings.
                throw new RuntimeException(DescriptorStrings.F("", (byte) 43, 70));
            }
            byte[] byArray = new byte[8];
            // Same byte layout as in initEncryptedStrings: byte 0 is the top byte of l2, and byte
            // i is (l2 << 8i) >>> 56.
            byArray[0] = (byte) (l2 >>> 56);
            for (int i = 1; i < 8; ++i) {
                byArray[i] = (byte) (l2 << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes. A wrong key usually
            // surfaces as BadPaddingException from doFinal, and it propagates to the caller.
            instance.init(2, instance2.generateSecret(new DESKeySpec(byArray)), new IvParameterSpec(new byte[8]));
            // Reads entry n as Base64, decrypts the bytes and decodes the plaintext as UTF-8. The
            // result is stored at the same index n in decryptedStrings.
            decryptedStrings[n] = new String(instance.doFinal(Base64.getDecoder().decode(encryptedStrings[n])), StandardCharsets.UTF_8);
        }
        // Returns the cached plaintext, so repeated calls with the same n return the same String
        // instance.
        return decryptedStrings[n];

    }

    /**
     * Wraps a static method of this class in a MutableCallSite whose target is adapted to the
     * requested type with asType. The method's own type is parsed from a descriptor returned by
     * StringDecoderC and resolved with this class's loader.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String string, MethodType methodType) {
        try {
            // asType adds any casts or boxing needed to match methodType. The mismatch check in
            // CallSiteCache.site compares against this adapted type.
            return new MutableCallSite(lookup.findStatic(MessageTagger.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderC.F("", (byte) 45, 70), MessageTagger.class.getClassLoader())).asType(methodType));
        } catch (Exception exception) {
            // Lookup and descriptor failures become a RuntimeException whose message includes the
            // requested name and the method type, with the original exception as its cause.
            throw new RuntimeException(StringDecoder17.E("", (byte) 45, 69) + string + StringDecoderC2.F("", (byte) 45, 70) + methodType.toString(), exception);
        }
    }

    /**
     * Returns the same event it was given, after setting three tags on it. When parseMessage
     * returns null, no tag is set and the event comes back unchanged.
     */
    public static PublicMessageEvent tagMessage(PublicMessageEvent publicMessageEvent, String string) {
        // Runs the parse on the raw message text passed alongside the event, not on any text read
        // from the event.
        String[] objectArray = parseMessage(string);
        if (objectArray != null) {
            // Each tag name comes from its own decryptSite call, 31 to 33, and each value from a
            // slot of the parsed array chosen by an index field.
            publicMessageEvent.setTag(decryptSite31(zeroOffset, (long) seedB ^ seedD), objectArray[indexE]);
            publicMessageEvent.setTag(decryptSite32(indexF, (long) seedG), objectArray[indexH]);
            // The int index and the mask are widened to long for the AND and cast back to int, the
            // same pattern as in the static block.
            publicMessageEvent.setTag(decryptSite33((int) ((long) indexI & (long) indexJ), (long) seedK), objectArray[indexL]);
        }
        // Returning the argument lets callers chain on the result. No new event is created.
        return publicMessageEvent;
    }

    /**
     * Throws any Throwable, checked or not, without declaring it. T is inferred as
     * RuntimeException at call sites, so the compiler requires no throws clause. The method never
     * returns normally; the return type only lets callers write throw rethrow(x).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * Links a call site in slot 0 the first time and reuses it afterwards. The static block calls
     * this to resolve tagNameKeyR.
     */
    private static String decryptSite0(int site, long line) {
        // Slot 0 belongs to this method alone. Slot 1 holds the bootstrap handle, and decryptSite1
        // onward use slots 2 and up.
        CallSiteCache cached = CallSiteCache.cells.get(0);
        if (cached == null) {
            try {
                // The call site is built through bootstrapHandle with this class's lookup, an
                // empty name and the (int, long) to String type. keep stores it only if the slot
                // is still empty.
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                // A linkage failure is stored in the slot instead of a site, so later calls throw
                // the same error again rather than retrying the link.
                cached = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            // invokeExact is signature-polymorphic. The (String) cast and the int and long
            // arguments form the call type, which must equal stringType() exactly, or a
            // WrongMethodTypeException is thrown.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            // Rethrows whatever the target threw, checked or not, unwrapped. pass never returns;
            // throw only satisfies the compiler.
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and caches it in slot 1, shared by every
     * decryptSite method.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = (CallSiteCache) CallSiteCache.cells.get(1);
        if (cached == null) {
            try {
                // Looks up a static method of this class with the bootstrap shape built by
                // bootstrapType.
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(MessageTagger.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // A reflective failure is converted to the matching LinkageError by failure, then
                // stored so later calls fail the same way.
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                // A LinkageError raised during lookup is stored as is.
                cached = CallSiteCache.keep(1, null, e);
            }
        }
        // get throws the stored error if the lookup failed; otherwise this returns the cached
        // handle.
        return (MethodHandle) cached.get();
    }

    /**
     * Builds the (Lookup, String, MethodType) to Object type that bootstrapHandle looks up and
     * that CallSiteCache.site calls with three arguments.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameterTypes = new Class[3];
        parameterTypes[0] = MethodHandles.Lookup.class;
        parameterTypes[1] = String.class;
        parameterTypes[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameterTypes);
    }

    /**
     * Builds the (int, long) to String type. Each call site's target must have exactly this type,
     * and the invokeExact calls are written against it.
     */
    private static MethodType stringType() {
        Class<?>[] parameterTypes = new Class[2];
        parameterTypes[0] = int.class;
        parameterTypes[1] = long.class;
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Same link-once pattern as decryptSite0, using slot 2. The static block calls this to resolve
     * tagNameKeyP.
     */
    private static String decryptSite1(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 3 and resolves tagNameKeyT in the static block. The key argument is seedCz alone,
     * with no XOR.
     */
    private static String decryptSite2(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite3(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 5 and resolves tagNameKeyS. Its index is the masked offsetDd value computed in the
     * static block.
     */
    private static String decryptSite4(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite5(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 7. parseMessage calls this first to get the default for the first field, so it
     * runs on every parse.
     */
    private static String decryptSite6(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite7(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite8(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 10 and provides the first of the two markers that parseMessage requires in the
     * message.
     */
    private static String decryptSite9(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite10(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(11);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite11(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(12);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 13 and provides the separator chosen when the first separator marker is present.
     */
    private static String decryptSite12(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(13);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite13(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(14);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite14(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(15);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(15, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 16 and provides the regex pattern for the first split in parseMessage.
     */
    private static String decryptSite15(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(16);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(16, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite16(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(17);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(17, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite17(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(18);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(18, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite18(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(19);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(19, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 20 and provides the sentinel that the first field is compared against before
     * replacement.
     */
    private static String decryptSite19(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(20);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(20, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite20(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(21);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(21, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite21(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(22);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(22, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite22(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(23);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(23, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite23(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(24);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(24, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite24(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(25);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(25, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite25(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(26);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(26, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite26(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(27);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(27, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite27(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(28);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(28, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite28(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(29);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(29, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite29(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(30);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(30, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite30(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(31);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(31, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 32 and provides the name of the first tag set by tagMessage.
     */
    private static String decryptSite31(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(32);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(32, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    private static String decryptSite32(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(33);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(33, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Uses slot 34, the last one, which is why cells has 35 slots: 0 to 34.
     */
    private static String decryptSite33(int site, long line) {
        CallSiteCache cached = CallSiteCache.cells.get(34);
        if (cached == null) {
            try {
                cached = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", stringType()), null);
            } catch (LinkageError e) {
                cached = CallSiteCache.keep(34, null, e);
            }
        }
        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(site, line);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * An immutable holder for either a linked value or the LinkageError that linking raised, plus
     * the shared slot array and the helpers that link, convert and rethrow.
     */
    private static final class CallSiteCache {
        /**
         * One slot per cached link. The index is fixed per caller, and a slot once set is never
         * cleared, so a link is tried at most once per winning write.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(35);
        /**
         * The linked object: a CallSite for decryptSite slots, a MethodHandle for slot 1. It is
         * null when error is set.
         */
        final Object value;
        /**
         * Non-null when linking failed. get throws it on every call.
         */
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the new holder only if the slot is still empty. The method then
         * returns whatever the slot holds, so threads that race on the first link all end up using
         * the winner's holder.
         */
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        /**
         * Throws the stored error each time instead of returning null, so a failed link keeps
         * failing with the same error.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Calls the bootstrap with lookup, name and type, then checks the result. arguments[2] is
         * the requested MethodType.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments adapts the arguments to the handle's type, so the three
                // passed values must match the bootstrap shape.
                Object out = bootstrap.invokeWithArguments(arguments);
                if (!(out instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // The site's target type must equal the requested type exactly. Otherwise the
                // invokeExact calls in the decryptSite methods could not match it.
                if (!((CallSite) out).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return out;
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                // Any other Throwable is wrapped in BootstrapMethodError, a LinkageError, so the
                // callers' LinkageError handlers also catch it.
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Calls a bootstrap to produce a value rather than a call site, after checking that it
         * takes at least two parameters and that the first is a Lookup.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if ((bootstrap.type().parameterCount() < 2) || (bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
                    throw new BootstrapMethodError();
                }
                // Passes the bootstrap result through an identity handle for the class in
                // arguments[2], which casts it to that class or fails with ClassCastException.
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective exception to the LinkageError that linking normally reports.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            // An existing LinkageError cause is returned directly, without wrapping.
            if ((error.getCause() instanceof LinkageError)) {
                return (LinkageError) error.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The checks below swap in the more
            // specific IllegalAccessError, NoSuchMethodError or NoSuchFieldError.
            LinkageError out = new IncompatibleClassChangeError(error.getMessage());
            if ((error instanceof IllegalAccessException)) {
                out = new IllegalAccessError(error.getMessage());
            }
            if ((error instanceof NoSuchMethodException)) {
                out = new NoSuchMethodError(error.getMessage());
            }
            if ((error instanceof NoSuchFieldException)) {
                out = new NoSuchFieldError(error.getMessage());
            }
            // The cause is set to the reflective exception's own cause when there is one, and
            // otherwise to the exception itself.
            out.initCause(error.getCause() == null ? error : error.getCause());
            return out;
        }

        /**
         * Same unchecked rethrow as rethrow above. Callers write throw pass(x), so control never
         * continues past the call.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw ((T) thrown);
        }
    }
}
