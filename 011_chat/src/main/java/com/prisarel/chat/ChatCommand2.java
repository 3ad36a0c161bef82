/*
 * Runs the plugin's admin chat command. With no arguments it prints a status screen. With one
 * argument it shows usage or help, reloads, or opens a menu. With two it creates or deletes a
 * public channel, or opens a cached inventory holder. Every text it prints, compares or checks as
 * a permission comes from a table of 64 Base64 ciphertexts, which decrypt fills lazily and caches
 * in decodedStrings, keyed by an index and a seed kept in static fields. The static initializer
 * must run in order: it computes those fields, sizes both tables, fills encodedStrings through
 * initEncryptedStrings, and only then decrypts the four tab-completion words. A second set of
 * string methods links MutableCallSites through the bootstrap method c and caches each link, or
 * its error, in CallSiteCell.
 */
package com.prisarel.chat;
import java.util.Arrays;
import java.util.List;
import com.prisarel.chat.channel.PublicChannel;
import java.util.Locale;
import java.util.Optional;
import org.bukkit.entity.Player;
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
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * owner, init, setPermission and the suggest and execute hooks come from the AbstractChatCommand
 * base class. owner is cast to ChatCore wherever the request client is needed.
 */
public class ChatCommand2 extends AbstractChatCommand<nChat> {

    private static long seedLongEi;
    private static int pendingIndex;
    private static long seedLongDd;
    private static int seedIntAu;
    private static int seedIntGa;
    private static int seedIntIg;
    private static long seedLongCj;
    private static long seedLongGl;
    private static long seedLongGo;
    /**
     * Plaintext cache that runs parallel to encodedStrings. A null slot means the string is not
     * decrypted yet. Once decrypt fills a slot, later calls with that index return the cached
     * string whatever seed they pass, so only the first seed used for an index matters.
     */
    private static String[] decodedStrings;
    private static int seedIntFk;
    private static long seedLongIs;
    private static long seedLongJ;
    private static int seedIntAx;
    private static int seedIntFz;
    private static int seedIntIy;
    private static long seedLongAt;
    private static int seedIntIh;
    private static int seedIntGf;
    private static int seedIntBy;
    private static int seedIntEk;
    private static int seedIntGu;
    private static int seedIntHi;
    private static int seedIntHg;
    private static double seedDoubleHr;
    private static int seedIntHz;
    private static int seedIntDf;
    private static int seedIntCb;
    private static long seedLongBb;
    private static long seedLongFl;
    private static long seedLongDh;
    private static long seedLongDo;
    private static long seedLongCo;
    private static int seedIntHe;
    /**
     * Seed for the command name that the constructor decrypts. The static block gives seedA and
     * seedB the same reversed constant, and decrypt XORs in two constants of its own before it
     * builds a key.
     */
    private static long seedA;
    private static long seedLongIw;
    private static int seedIntBh;
    private static int seedIntAh;
    private static long seedLongZ;
    private static int seedIntBl;
    private static int seedIntFh;
    private static long seedLongDa;
    private static long seedLongAv;
    private static int seedIntEe;
    private static int seedIntGi;
    private static long seedLongBw;
    private static int seedIntIp;
    private static int seedIntFx;
    private static int seedIntGv;
    private static long seedLongBo;
    private static int seedIntFn;
    private static int seedIntEb;
    /**
     * Integer.reverse(0) is 0, so the constructor reads the command name from slot 0 of the string
     * tables.
     */
    private static int offsetA = Integer.reverse(0);
    private static long seedLongEn;
    private static long seedLongFc;
    private static int seedIntDg;
    private static int seedIntIi;
    private static long seedLongCf;
    private static int seedIntHa;
    private static int seedIntDm;
    private static int seedIntEd;
    private static long seedLongM;
    private static long seedLongN;
    private static int seedIntFm;
    private static int seedIntHx;
    private static int seedIntCm;
    private static int seedIntEy;
    private static int seedIntCt;
    private static int seedIntDw;
    private static long seedLongDk;
    private static long seedLongJe;
    private static long seedLongBj;
    private static long seedLongGx;
    private static long seedLongCk;
    private static long keySeed;
    private static int seedIntEm;
    private static int seedIntFo;
    private static long seedLongJb;
    private static long seedLongDv;
    private static int seedIntAg;
    private static long seedLongDp;
    private static long seedLongFp;
    private static int seedIntAl;
    private static int seedIntDx;
    private static int seedIntGq;
    private static int seedIntCy;
    private static int seedIntGm;
    private static long seedLongW;
    private static long seedLongGp;
    private static int seedIntEq;
    /**
     * Seed for the permission string that the constructor decrypts from slot offsetB. It holds the
     * same value as seedA.
     */
    private static long seedB;
    private static int seedIntHc;
    private static int seedIntGk;
    private static int seedIntFr;
    private static int seedIntGj;
    private static int seedIntJc;
    private static int keyMask;
    private static int seedIntDb;
    private static long seedLongIc;
    private static int seedIntP;
    private static long seedLongEu;
    private static int seedIntAz;
    private static long seedLongFq;
    private static int seedIntGw;
    private static int seedIntIa;
    private static long seedLongEh;
    private static int seedIntCe;
    private static int seedIntBf;
    private static long seedLongFv;
    private static long seedLongCc;
    private static int seedIntBt;
    private static int seedIntIb;
    private static int seedIntHj;
    private static int seedIntEg;
    private static int seedIntDt;
    private static int seedIntCd;
    private static int seedIntCa;
    private static int seedIntCl;
    private static int seedIntAq;
    private static int seedIntEs;
    private static int seedIntBk;
    private static int seedIntHw;
    private static int seedIntBd;
    private static int seedIntDy;
    private static long seedLongK;
    private static long seedLongHb;
    private static long seedLongHp;
    private static int seedIntGy;
    private static long seedLongDr;
    private static int seedIntGn;
    private static long seedLongCv;
    private static double seedDoubleHq;
    private static long seedLongBm;
    private static int seedIntBc;
    private static long seedLongBp;
    private static int seedIntIr;
    private static int seedIntBr;
    private static int seedIntFe;
    private static int seedIntFw;
    private static long seedLongAw;
    private static int seedIntT;
    private static long seedLongIx;
    private static int seedIntIu;
    private static int seedIntHn;
    private static long seedLongAi;
    private static int seedIntGd;
    private static long seedLongGh;
    private static int seedIntIl;
    private static int seedIntDi;
    private static long seedLongHl;
    private static long seedLongEf;
    private static long seedLongEa;
    private static int seedIntHt;
    private static long seedLongEx;
    private static int seedIntFj;
    private static int seedIntAp;
    private static int seedIntCu;
    private static int seedIntIz;
    private static int seedIntHv;
    private static int seedIntIn;
    private static int seedIntGg;
    private static int seedIntIo;
    private static long seedLongDu;
    private static int seedIntIq;
    private static int seedIntHd;
    private static long seedLongV;
    private static int seedIntId;
    private static long seedLongAr;
    private static int seedIntAd;
    private static long seedLongEo;
    private static long seedLongBa;
    private static long seedLongEt;
    private static long seedLongHo;
    private static int seedIntIm;
    private static int seedIntFt;
    private static int seedIntEc;
    private static int seedIntEw;
    private static long seedLongHy;
    private static int seedIntCh;
    private static long seedLongBx;
    private static int seedIntGr;
    private static int seedIntIj;
    private static long seedLongR;
    private static long seedLongAy;
    private static int seedIntAe;
    private static long seedLongBi;
    private static int seedIntCi;
    private static int seedIntAs;
    private static long seedLongFu;
    private static int seedIntFy;
    /**
     * Set in the static block to 1, so the permission comes from the slot right after the command
     * name.
     */
    private static int offsetB;
    private static int seedIntIf;
    private static int seedIntGb;
    private static long seedLongEl;
    private static int seedIntFg;
    private static long seedLongAk;
    private static long seedLongCs;
    private static int seedIntFf;
    /**
     * Base64 ciphertexts, one per slot, written by initEncryptedStrings. decrypt reads a slot here
     * only while the matching decodedStrings slot is still null.
     */
    private static String[] encodedStrings;
    private static int seedIntEp;
    private static int seedIntIv;
    private static int seedIntGz;
    private static long seedLongEr;
    private static long seedLongY;
    private static int seedIntHh;
    private static int seedIntHu;
    private static int seedIntJd;
    private static long seedLongBg;
    private static long seedLongBe;
    private static int seedIntEv;
    private static long seedLongCz;
    private static int seedIntBq;
    private static int seedIntFb;
    private static long seedLongAf;
    private static int seedIntDj;
    /**
     * Assigned only inside initEncryptedStrings. There it is XORed with the same constant decrypt
     * uses, which gives the key for the cipher set up in that method.
     */
    private static long keyValue;
    private static long seedLongCw;
    private static long seedLongAm;
    private static int seedIntJa;
    private static long seedLongGt;
    private static long seedLongDe;
    private static int seedIntBv;
    private static long seedLongHm;
    private static long seedLongDs;
    private static long seedLongDl;
    private static long seedLongEz;
    private static long seedLongCn;
    private static long seedLongDz;
    private static int seedIntDq;
    private static int seedIntIe;
    private static int seedIntFs;
    /**
     * Fixed-size list over the four decrypted completion words. Arrays.asList is backed by the
     * array, so the list cannot grow or shrink.
     */
    private static final List<String> completionList;
    private static long seedLongFi;
    private static long seedLongCr;
    private static int seedIntX;
    private static long seedLongIt;
    private static int seedIntCq;
    private static int seedIntBz;
    private static int seedIntIk;
    private static int seedIntHk;
    private static double seedDoubleHs;
    private static int seedIntDc;
    private static long seedLongFd;
    private static int seedIntHf;
    private static long seedLongFa;
    private static int seedIntBn;
    private static int seedIntEj;
    private static long seedLongGe;
    private static long seedLongCg;
    private static int seedIntCx;
    private static int seedIntGc;
    private static int seedIntDn;
    private static int seedIntCp;
    private static int seedIntBu;
    private static int seedIntGs;

    static {
        // Long.reverse flips all 64 bits end to end, so the stored literal is not the seed itself
        // but its mirror image. Several seed fields below reuse the same few literals.
        seedA = Long.reverse(5716193546811501358L);
        // The pattern x >>> n | x << ~n + 1 rotates a 32-bit int right by n mod 32. ~n + 1 equals
        // -n, and Java keeps only the low five bits of an int shift count. Here 2^23 is rotated
        // right by 23 (55 mod 32), which gives 1.
        offsetB = 8388608 >>> 55 | 8388608 << ~55 + 1;
        seedB = Long.reverse(5716193546811501358L);
        // Wrapping the rotation in & ~0 changes nothing, since ~0 has every bit set. 2^21 rotated
        // right by 20 (180 mod 32) gives 2.
        pendingIndex = (2097152 >>> 180 | 2097152 << -180) & ~0;
        seedLongJ = Long.reverse(-6533597439636247762L);
        seedLongK = Long.reverse(-1585267068834414592L);
        // 24 rotated right by 3 (99 mod 32) gives 3. The left shift by 29 pushes both set bits
        // past bit 31, so it adds nothing.
        keyMask = 24 >>> 99 | 24 << ~99 + 1;
        seedLongM = Long.reverse(-6533597439636247762L);
        seedLongN = Long.reverse(-1585267068834414592L);
        // Integer.reverse moves bit k to bit 31 - k, so 536870912 (2^29) becomes 2^2, which is 4.
        seedIntP = Integer.reverse(536870912);
        seedLongR = Long.reverse(5716193546811501358L);
        seedIntT = 640 >>> 39 | 640 << -39;
        seedLongV = Long.reverse(-6533597439636247762L);
        seedLongW = Long.reverse(-1585267068834414592L);
        seedIntX = 96 >>> 164 | 96 << -164;
        seedLongY = Long.reverse(-6533597439636247762L);
        seedLongZ = Long.reverse(-1585267068834414592L);
        seedIntAd = 7340032 >>> 244 | 7340032 << -244;
        // Rotating -1 (all bits set) by any count gives -1 again.
        seedIntAe = (-1 >>> 255 | -1 << ~255 + 1) & ~0;
        seedLongAf = Long.reverse(5716193546811501358L);
        seedIntAg = 603979776 >>> 122 | 603979776 << -122;
        seedIntAh = 16384 >>> 107 | 16384 << -107;
        seedLongAi = Long.reverse(-6533597439636247762L);
        seedLongAk = Long.reverse(-1585267068834414592L);
        seedIntAl = (36864 >>> 44 | 36864 << -44) & ~0;
        seedLongAm = Long.reverse(5716193546811501358L);
        seedIntAp = Integer.reverse(1342177280);
        seedIntAq = -1 >>> 147 | -1 << -147;
        seedLongAr = Long.reverse(5716193546811501358L);
        seedIntAs = (-1342177280 >>> 60 | -1342177280 << ~60 + 1) & ~0;
        seedLongAt = Long.reverse(5716193546811501358L);
        seedIntAu = (50331648 >>> 86 | 50331648 << ~86 + 1) & ~0;
        seedLongAv = Long.reverse(-6533597439636247762L);
        seedLongAw = Long.reverse(-1585267068834414592L);
        seedIntAx = 104 >>> 195 | 104 << -195;
        seedLongAy = Long.reverse(5716193546811501358L);
        seedIntAz = Integer.reverse(1879048192);
        seedLongBa = Long.reverse(-6533597439636247762L);
        seedLongBb = Long.reverse(-1585267068834414592L);
        seedIntBc = -536870911 >>> 221 | -536870911 << ~221 + 1;
        seedIntBd = Integer.reverse(-1);
        seedLongBe = Long.reverse(5716193546811501358L);
        seedIntBf = Integer.reverse(134217728);
        seedLongBg = Long.reverse(5716193546811501358L);
        seedIntBh = Integer.reverse(-2013265920);
        seedLongBi = Long.reverse(-6533597439636247762L);
        seedLongBj = Long.reverse(-1585267068834414592L);
        seedIntBk = 147456 >>> 141 | 147456 << ~141 + 1;
        seedIntBl = (-1 >>> 54 | -1 << -54) & ~0;
        seedLongBm = Long.reverse(5716193546811501358L);
        seedIntBn = (76 >>> 66 | 76 << ~66 + 1) & ~0;
        seedLongBo = Long.reverse(-6533597439636247762L);
        seedLongBp = Long.reverse(-1585267068834414592L);
        seedIntBq = (640 >>> 197 | 640 << -197) & ~0;
        seedIntBr = Integer.reverse(-1);
        keySeed = Long.reverse(5716193546811501358L);
        seedIntBt = 4 >>> 34 | 4 << -34;
        seedIntBu = Integer.reverse(0);
        seedIntBv = Integer.reverse(-1476395008);
        seedLongBw = Long.reverse(-6533597439636247762L);
        seedLongBx = Long.reverse(-1585267068834414592L);
        seedIntBy = (0 >>> 34 | 0 << -34) & ~0;
        seedIntBz = 8 >>> 35 | 8 << -35;
        seedIntCa = Integer.reverse(-1);
        seedIntCb = 738197504 >>> 249 | 738197504 << -249;
        seedLongCc = Long.reverse(5716193546811501358L);
        seedIntCd = (0 >>> 20 | 0 << -20) & ~0;
        seedIntCe = Integer.reverse(-402653184);
        seedLongCf = Long.reverse(-6533597439636247762L);
        seedLongCg = Long.reverse(-1585267068834414592L);
        seedIntCh = 32768 >>> 15 | 32768 << ~15 + 1;
        seedIntCi = 3 >>> 125 | 3 << ~125 + 1;
        seedLongCj = Long.reverse(-6533597439636247762L);
        seedLongCk = Long.reverse(-1585267068834414592L);
        seedIntCl = 2048 >>> 106 | 2048 << ~106 + 1;
        seedIntCm = Integer.reverse(-1744830464);
        seedLongCn = Long.reverse(-6533597439636247762L);
        seedLongCo = Long.reverse(-1585267068834414592L);
        seedIntCp = Integer.reverse(-1073741824);
        seedIntCq = 425984 >>> 78 | 425984 << ~78 + 1;
        seedLongCr = Long.reverse(-6533597439636247762L);
        seedLongCs = Long.reverse(-1585267068834414592L);
        seedIntCt = Integer.reverse(536870912);
        seedIntCu = (1811939328 >>> 26 | 1811939328 << ~26 + 1) & ~0;
        seedLongCv = Long.reverse(-6533597439636247762L);
        seedLongCw = Long.reverse(-1585267068834414592L);
        seedIntCx = Integer.reverse(-1610612736);
        seedIntCy = 896 >>> 197 | 896 << ~197 + 1;
        seedLongCz = Long.reverse(-6533597439636247762L);
        seedLongDa = Long.reverse(-1585267068834414592L);
        seedIntDb = 1610612736 >>> 60 | 1610612736 << ~60 + 1;
        seedIntDc = Integer.reverse(-1207959552);
        seedLongDd = Long.reverse(-6533597439636247762L);
        seedLongDe = Long.reverse(-1585267068834414592L);
        seedIntDf = Integer.reverse(-536870912);
        seedIntDg = Integer.reverse(2013265920);
        seedLongDh = Long.reverse(5716193546811501358L);
        seedIntDi = Integer.reverse(268435456);
        seedIntDj = (31 >>> 160 | 31 << -160) & ~0;
        seedLongDk = Long.reverse(-6533597439636247762L);
        seedLongDl = Long.reverse(-1585267068834414592L);
        seedIntDm = Integer.reverse(-1879048192);
        seedIntDn = Integer.reverse(67108864);
        seedLongDo = Long.reverse(-6533597439636247762L);
        seedLongDp = Long.reverse(-1585267068834414592L);
        seedIntDq = Integer.reverse(-2080374784);
        seedLongDr = Long.reverse(-6533597439636247762L);
        seedLongDs = Long.reverse(-1585267068834414592L);
        seedIntDt = 71303168 >>> 117 | 71303168 << ~117 + 1;
        seedLongDu = Long.reverse(-6533597439636247762L);
        seedLongDv = Long.reverse(-1585267068834414592L);
        seedIntDw = Integer.reverse(Integer.MIN_VALUE);
        seedIntDx = (0 >>> 44 | 0 << ~44 + 1) & ~0;
        seedIntDy = Integer.reverse(-1006632960);
        seedLongDz = Long.reverse(-6533597439636247762L);
        seedLongEa = Long.reverse(-1585267068834414592L);
        seedIntEb = (8192 >>> 140 | 8192 << -140) & ~0;
        seedIntEc = Integer.reverse(0);
        seedIntEd = (32 >>> 101 | 32 << ~101 + 1) & ~0;
        seedIntEe = Integer.reverse(603979776);
        seedLongEf = Long.reverse(5716193546811501358L);
        seedIntEg = (592 >>> 36 | 592 << -36) & ~0;
        seedLongEh = Long.reverse(-6533597439636247762L);
        seedLongEi = Long.reverse(-1585267068834414592L);
        seedIntEj = 2490368 >>> 16 | 2490368 << -16;
        seedIntEk = (-1 >>> 112 | -1 << ~112 + 1) & ~0;
        seedLongEl = Long.reverse(5716193546811501358L);
        seedIntEm = 9984 >>> 200 | 9984 << -200;
        seedLongEn = Long.reverse(-6533597439636247762L);
        seedLongEo = Long.reverse(-1585267068834414592L);
        seedIntEp = Integer.reverse(335544320);
        seedIntEq = Integer.reverse(-1);
        seedLongEr = Long.reverse(5716193546811501358L);
        seedIntEs = Integer.reverse(-1811939328);
        seedLongEt = Long.reverse(-6533597439636247762L);
        seedLongEu = Long.reverse(-1585267068834414592L);
        seedIntEv = (11010048 >>> 114 | 11010048 << ~114 + 1) & ~0;
        seedIntEw = Integer.reverse(-1);
        seedLongEx = Long.reverse(5716193546811501358L);
        seedIntEy = 86 >>> 129 | 86 << -129;
        seedLongEz = Long.reverse(-6533597439636247762L);
        seedLongFa = Long.reverse(-1585267068834414592L);
        seedIntFb = Integer.reverse(872415232);
        seedLongFc = Long.reverse(-6533597439636247762L);
        seedLongFd = Long.reverse(-1585267068834414592L);
        seedIntFe = (16 >>> 36 | 16 << ~36 + 1) & ~0;
        seedIntFf = Integer.reverse(0);
        seedIntFg = (-2147483626 >>> 95 | -2147483626 << -95) & ~0;
        seedIntFh = -1 >>> 4 | -1 << -4;
        seedLongFi = Long.reverse(5716193546811501358L);
        seedIntFj = Integer.reverse(1946157056);
        seedIntFk = Integer.reverse(-1);
        seedLongFl = Long.reverse(5716193546811501358L);
        seedIntFm = Integer.reverse(0);
        seedIntFn = 0 >>> 187 | 0 << -187;
        seedIntFo = Integer.reverse(-201326592);
        seedLongFp = Long.reverse(-6533597439636247762L);
        seedLongFq = Long.reverse(-1585267068834414592L);
        seedIntFr = 32 >>> 69 | 32 << -69;
        seedIntFs = 0 >>> 185 | 0 << ~185 + 1;
        seedIntFt = Integer.reverse(201326592);
        seedLongFu = Long.reverse(-6533597439636247762L);
        seedLongFv = Long.reverse(-1585267068834414592L);
        seedIntFw = Integer.reverse(0);
        seedIntFx = Integer.reverse(1073741824);
        seedIntFy = 0 >>> 40 | 0 << ~40 + 1;
        seedIntFz = (128 >>> 103 | 128 << ~103 + 1) & ~0;
        seedIntGa = 2097152 >>> 53 | 2097152 << ~53 + 1;
        seedIntGb = 4096 >>> 75 | 4096 << -75;
        seedIntGc = Integer.reverse(-1);
        seedIntGd = 12845056 >>> 242 | 12845056 << -242;
        seedLongGe = Long.reverse(5716193546811501358L);
        seedIntGf = Integer.reverse(0);
        seedIntGg = (-939524096 >>> 58 | -939524096 << ~58 + 1) & ~0;
        seedLongGh = Long.reverse(5716193546811501358L);
        seedIntGi = (2048 >>> 11 | 2048 << ~11 + 1) & ~0;
        seedIntGj = Integer.reverse(-872415232);
        seedIntGk = (-1 >>> 50 | -1 << ~50 + 1) & ~0;
        seedLongGl = Long.reverse(5716193546811501358L);
        seedIntGm = (134217728 >>> 154 | 134217728 << ~154 + 1) & ~0;
        seedIntGn = 872415232 >>> 120 | 872415232 << -120;
        seedLongGo = Long.reverse(-6533597439636247762L);
        seedLongGp = Long.reverse(-1585267068834414592L);
        seedIntGq = Integer.reverse(-1073741824);
        seedIntGr = (434176 >>> 45 | 434176 << -45) & ~0;
        seedIntGs = (-1 >>> 23 | -1 << ~23 + 1) & ~0;
        seedLongGt = Long.reverse(5716193546811501358L);
        seedIntGu = Integer.reverse(536870912);
        seedIntGv = (3456 >>> 166 | 3456 << -166) & ~0;
        seedIntGw = Integer.reverse(-1);
        seedLongGx = Long.reverse(5716193546811501358L);
        seedIntGy = Integer.reverse(Integer.MIN_VALUE);
        seedIntGz = (0 >>> 217 | 0 << -217) & ~0;
        seedIntHa = Integer.reverse(-335544320);
        seedLongHb = Long.reverse(5716193546811501358L);
        seedIntHc = Integer.reverse(1073741824);
        seedIntHd = 0 >>> 69 | 0 << ~69 + 1;
        seedIntHe = Integer.reverse(Integer.MIN_VALUE);
        seedIntHf = 268435456 >>> 156 | 268435456 << -156;
        seedIntHg = Integer.reverse(0);
        seedIntHh = Integer.reverse(Integer.MIN_VALUE);
        seedIntHi = Integer.reverse(Integer.MIN_VALUE);
        seedIntHj = (0 >>> 198 | 0 << ~198 + 1) & ~0;
        seedIntHk = 114688 >>> 107 | 114688 << -107;
        seedLongHl = Long.reverse(-6533597439636247762L);
        seedLongHm = Long.reverse(-1585267068834414592L);
        seedIntHn = Integer.reverse(-1677721600);
        seedLongHo = Long.reverse(-6533597439636247762L);
        seedLongHp = Long.reverse(-1585267068834414592L);
        // Double.longBitsToDouble takes the reversed pattern as the raw IEEE bits of a double. It
        // does not convert the number's value.
        seedDoubleHq = Double.longBitsToDouble(Long.reverse(192770L));
        seedDoubleHr = Double.longBitsToDouble(Long.reverse(37378L));
        seedDoubleHs = Double.longBitsToDouble(Long.reverse(10242L));
        seedIntHt = 512 >>> 233 | 512 << -233;
        seedIntHu = Integer.reverse(1073741824);
        seedIntHv = 0 >>> 119 | 0 << ~119 + 1;
        seedIntHw = Integer.reverse(Integer.MIN_VALUE);
        seedIntHx = Integer.reverse(1543503872);
        seedLongHy = Long.reverse(5716193546811501358L);
        seedIntHz = Integer.reverse(Integer.MIN_VALUE);
        seedIntIa = (0 >>> 253 | 0 << -253) & ~0;
        seedIntIb = (30208 >>> 41 | 30208 << -41) & ~0;
        seedLongIc = Long.reverse(5716193546811501358L);
        seedIntId = (16 >>> 131 | 16 << ~131 + 1) & ~0;
        seedIntIe = Integer.reverse(0);
        seedIntIf = 128 >>> 231 | 128 << -231;
        seedIntIg = (33554432 >>> 153 | 33554432 << -153) & ~0;
        seedIntIh = (0 >>> 237 | 0 << ~237 + 1) & ~0;
        seedIntIi = (0 >>> 128 | 0 << ~128 + 1) & ~0;
        seedIntIj = (67108864 >>> 89 | 67108864 << -89) & ~0;
        seedIntIk = (0 >>> 43 | 0 << -43) & ~0;
        seedIntIl = Integer.reverse(Integer.MIN_VALUE);
        seedIntIm = (32 >>> 5 | 32 << ~5 + 1) & ~0;
        seedIntIn = Integer.reverse(33554432);
        seedIntIo = (2048 >>> 37 | 2048 << ~37 + 1) & ~0;
        seedIntIp = 8192 >>> 203 | 8192 << -203;
        seedIntIq = (0 >>> 153 | 0 << ~153 + 1) & ~0;
        seedIntIr = 15728640 >>> 210 | 15728640 << ~210 + 1;
        seedLongIs = Long.reverse(-6533597439636247762L);
        seedLongIt = Long.reverse(-1585267068834414592L);
        seedIntIu = Integer.reverse(Integer.MIN_VALUE);
        seedIntIv = (3997696 >>> 80 | 3997696 << -80) & ~0;
        seedLongIw = Long.reverse(-6533597439636247762L);
        seedLongIx = Long.reverse(-1585267068834414592L);
        seedIntIy = 524288 >>> 178 | 524288 << -178;
        seedIntIz = (248 >>> 98 | 248 << -98) & ~0;
        seedIntJa = Integer.reverse(-1);
        seedLongJb = Long.reverse(5716193546811501358L);
        seedIntJc = (768 >>> 8 | 768 << ~8 + 1) & ~0;
        seedIntJd = (516096 >>> 237 | 516096 << ~237 + 1) & ~0;
        seedLongJe = Long.reverse(5716193546811501358L);
        // Integer.reverse(2^25) is 2^6, so the plaintext cache has 64 slots.
        decodedStrings = new String[seedIntIn];
        // 2048 rotated right by 5 (37 mod 32) is 64, the same size as decodedStrings. Every index
        // used with decrypt must fall in 0 to 63.
        encodedStrings = new String[seedIntIo];
        // Must run after both arrays exist and before the decodeSite calls below. decrypt
        // Base64-decodes encodedStrings[index], so an unfilled slot would fail there.
        initEncryptedStrings();
        // Tab-completion suggestions offered by this command
        String[] ss = new String[seedIntIp];
        // ss has 4 slots (8192 rotated right by 11, from 203 mod 32). This first word goes to slot
        // 0 and comes from ciphertext slot 60: 15728640 is 15 × 2^20, and rotating it right by 18
        // gives 60.
        ss[seedIntIq] = decodeSite0(seedIntIr, seedLongIs ^ seedLongIt);
        // Fills slot 1 (Integer.reverse of Integer.MIN_VALUE) from ciphertext slot 61 (61 × 2^16
        // rotated right by 16). Its seed is the XOR of two reversed constants.
        ss[seedIntIu] = decodeSite1(seedIntIv, seedLongIw ^ seedLongIx);
        // Fills slot 2 (2^19 rotated right by 18) from ciphertext slot 62: 248 rotated right by 2
        // gives 62, and the AND with Integer.reverse(-1), which is -1, leaves it as is.
        ss[seedIntIy] = decodeSite2(seedIntIz & seedIntJa, seedLongJb);
        // Fills slot 3 (768 rotated right by 8) from ciphertext slot 63 (63 × 2^13 rotated right
        // by 13). This seed is passed without an XOR.
        ss[seedIntJc] = decodeSite3(seedIntJd, seedLongJe);
        completionList = Arrays.asList(ss);
    }

    // Suggests only while no argument or the first argument is being typed.
    @Override
    protected List<String> suggest(CommandSender2 sender, String label, String[] args) {
        // seedIntIm is 32 rotated right by 5, which is 1. So a call with two or more arguments
        // returns null, and an empty or one-word args array is filtered through
        // CompletionUtil.filterByPrefix.
        return args.length != 0 && args.length != seedIntIm ? null : CompletionUtil.filterByPrefix(completionList, args);
    }
    /**
     * The fields below come in groups, one per message. execute passes an Index, sometimes ANDed
     * with an IndexMask, and a Key, sometimes XORed with a Mask, to a wrapper that calls decrypt.
     * The Case fields give the dispatch numbers, and the ArgCount and Slot fields shape the
     * Messages argument arrays.
     */
    private static long helpUsagePrefixMask;
    private static int infoHeaderIndex;
    private static long alias114Key;
    private static int infoLicenseActiveIndex;
    private static int targetArgIndex;
    private static int channelDeletedArgCount;
    private static long aliasNeg1130475272Key;
    private static long targetAliasNeg1130475272Key;
    private static long targetAlias397809717Key;
    private static String[] stringCache;
    private static int reloadFailedIndexMask;
    private static long infoHeaderKey;
    private static int infoLicenseMissingIndex;
    private static int unknownSubcommandNameSlot;
    private static long infoLicenseLabelKey;
    private static int channelDeletedNameSlot;
    private static int targetAliasNeg308193456Case;
    private static int subcommandArgIndex;
    private static int helpUsageSuffixIndexMask;
    private static int targetAliasNeg2020599460Case;
    /**
     * Length of the commands array given to a new channel. commandSlot chooses which entry holds
     * the command name.
     */
    private static int commandCount;
    /**
     * Start of the substring taken from a new channel's name when it is longer than
     * maxCommandLength. commandEnd is the exclusive end.
     */
    private static int commandStart;
    /**
     * Per-message cost given to every channel that execute creates.
     */
    private static double defaultMessageCost;
    private static int deleteNoPermissionArgCount;
    private static int alias114Case;
    private static int aliasNeg308193456Index;
    private static long infoRecentLabelMask;
    private static long reloadFailedKey;
    private static long aliasNeg934641255Key;
    private static long channelPermissionKey;
    private static long alias397809717Mask;
    private static int channelExistsNameSlot;
    private static int infoFormatterLabelIndex;
    private static int infoStateWarningIndex;
    private static long infoEnabledTextMask;
    private static int infoFormatterSeparatorIndexMask;
    private static int reloadPermissionNameIndexMask;
    private static long alias3642Mask;
    private static long infoLicenseActiveKey;
    private static int helpHeaderIndex;
    private static int targetAlias1320814727Case;
    private static long infoFooterKey;
    private static int unknownSubcommandArgCount;
    private static int createPermissionIndex;
    private static long infoDividerKey;
    private static int playersOnlyArgCount;
    private static int subcommandUsageArgCount;
    private static long helpSecondUsagePrefixKey;
    private static long reloadPermissionKey;
    private static int aliasNeg934641255Index;
    private static int targetPlayersOnlyArgCount;
    private static long alias1320814727Key;
    private static int createPermissionNameIndex;
    private static int alias1895817970Case;
    private static int subcommandUsageNameSlot;
    private static long infoVersionLabelKey;
    private static long infoVersionLabelMask;
    private static int reloadedArgCount;
    private static int deletePermissionIndex;
    private static int alias397809717Index;
    private static int helpFooterIndex;
    private static int alias3198785Case;
    private static int channelNoPermissionArgCount;
    private static long alias1895817970Key;
    private static long infoFormatterLabelMask;
    private static long createPermissionKey;
    private static long aliasNeg1130475272Mask;
    private static long infoUsagePrefixKey;
    private static int helpSecondUsagePrefixIndex;
    private static int menuPermissionIndex;
    private static long tertiaryChannelPermissionMask;
    /**
     * Compared with the request client's getState(). When they are equal, the status screen adds
     * one extra warning line.
     */
    private static int warningState;
    private static long channelPermissionMask;
    private static long menuPermissionKey;
    private static int infoSeparatorIndex;
    private static int channelNoPermissionSlot;
    private static int targetAlias397809717Case;
    private static int alias3642Index;
    private static int targetAliasNeg1130475272Case;
    private static long infoStatusLabelMask;
    private static long targetAlias397809717Mask;
    private static int helpSecondUsageSuffixIndexMask;
    private static long keyOffset;
    private static int channelExistsArgCount;
    private static int targetAliasNeg1130475272IndexMask;
    private static int menuNoPermissionArgCount;
    private static int targetAliasNeg1130475272Index;
    private static int infoVersionLabelIndex;
    private static int alias3642Case;
    private static long deletePermissionNameKey;
    private static int infoBuildLabelIndex;
    private static long helpThirdUsagePrefixMask;
    private static int infoRecentLabelIndex;
    private static long menuPermissionMask;
    private static int createPermissionIndexMask;
    private static int deleteNoPermissionSlot;
    private static long helpUsagePrefixKey;
    private static int alias1320814727Index;
    private static int infoRecentMissingIndex;
    private static long menuPermissionNameMask;
    private static long aliasNeg308193456Key;
    private static int usageArgCount;
    private static int deletePermissionNameIndex;
    private static int commandSlot;
    private static int helpUsagePrefixIndex;
    private static int tertiaryChannelPermissionIndex;
    private static int aliasNeg308193456Case;
    /**
     * Starting value for the one-argument dispatch, kept when no alias matches. It has to differ
     * from every case label from 0 to 9, or an unmatched word would run that case instead of
     * getting the unknown-subcommand reply.
     */
    private static int noSubcommandMatch;
    private static int aliasNeg1130475272Case;
    private static int infoSectionTitleIndexMask;
    private static int helpThirdUsagePrefixIndex;
    private static int infoFormatterSeparatorIndex;
    private static int channelCreatedLabelSlot;
    private static int infoRecentPresentIndexMask;
    private static int channelPermissionNameIndex;
    private static long infoHeaderMask;
    private static long createPermissionNameKey;
    private static long channelPermissionPrefixMask;
    private static int createNoPermissionArgCount;
    private static long secondaryChannelPermissionKey;
    private static int targetAlias397809717Index;
    private static long alias63Key;
    /**
     * Minimum balance set on every channel created here.
     */
    private static double defaultMinBalance;
    private static long infoFormatterSeparatorKey;
    private static int infoRecentPresentIndex;
    private static long infoDividerMask;
    private static int infoUsagePrefixIndexMask;
    private static int reloadNoPermissionArgCount;
    /**
     * Non-zero passes true to owner.getExecutor when the menu is opened.
     */
    private static int menuExecutorFlag;
    private static long infoLicenseActiveMask;
    private static int infoStatusLabelIndex;
    private static int channelPermissionPrefixIndex;
    private static long infoStateWarningKey;
    private static int targetAliasNeg308193456Index;
    private static long targetAlias1320814727Key;
    private static int targetUnknownNameSlot;
    private static int aliasNeg934641255Case;
    private static long defaultChannelFormatKey;
    private static long helpHeaderKey;
    private static long channelPermissionNameMask;
    /**
     * Non-zero makes new channels mentionable.
     */
    private static int defaultMentionable;
    private static long helpThirdUsageSuffixKey;
    private static int reloadFailedIndex;
    private static int infoSectionTitleIndex;
    private static int alias63Index;
    private static int channelCreatedNameSlot;
    private static int targetAlias1320814727Index;
    private static long tertiaryChannelPermissionKey;
    private static int channelExistsLabelSlot;
    private static long infoStatusLabelKey;
    private static int channelMissingArgCount;
    private static long infoSectionTitleKey;
    private static int infoDisabledTextIndex;
    private static long helpSecondUsagePrefixMask;
    private static long infoRecentLabelKey;
    private static long helpThirdUsagePrefixKey;
    private static long channelPermissionPrefixKey;
    private static int menuPermissionNameIndex;
    private static int subcommandUsageLabelSlot;
    private static int helpThirdUsageSuffixIndexMask;
    private static long deletePermissionKey;
    private static int alias1320814727Case;
    private static long infoFooterMask;
    private static int targetAliasNeg2020599460Index;
    private static int targetUnknownArgCount;
    private static long infoBuildLabelKey;
    private static long infoLicenseMissingKey;
    private static int infoDisabledTextIndexMask;
    private static long infoFormatterLabelKey;
    private static int aliasNeg1130475272Index;
    private static int infoLicenseLabelIndex;
    private static long menuPermissionNameKey;
    private static int unknownSubcommandLabelSlot;
    private static int channelMissingNameSlot;
    private static int targetArgCount;
    private static long helpUsageSuffixKey;
    private static int reloadPermissionNameIndex;
    private static long infoStateWarningMask;
    private static long alias3198785Mask;
    private static int reloadNoPermissionSlot;
    private static int helpSecondUsageSuffixIndex;
    private static int createNoPermissionSlot;
    private static long helpSecondUsageSuffixKey;
    private static long infoEnabledTextKey;
    private static int commandEnd;
    private static int channelCreatedArgCount;
    private static long infoRecentMissingKey;
    private static long infoRecentPresentKey;
    private static int helpThirdUsageSuffixIndex;
    private static long alias3642Key;
    private static int infoUsagePrefixIndex;
    private static int reloadPermissionIndex;
    private static long infoDisabledTextKey;
    private static int alias1895817970Index;
    private static long keyMaskLong;
    private static long alias63Mask;
    private static long infoSeparatorKey;
    private static long targetAliasNeg2020599460Key;
    private static long alias114Mask;
    private static int infoFooterIndex;
    private static long defaultChannelFormatMask;
    private static long secondaryChannelPermissionMask;
    private static long alias1895817970Mask;
    private static long helpFooterKey;
    private static long alias397809717Key;
    private static long channelPermissionNameKey;
    private static int secondaryChannelPermissionIndex;
    private static int channelMissingLabelSlot;
    private static int menuNoPermissionSlot;
    private static List<String> aliases;
    private static long reloadPermissionNameKey;
    private static long alias3198785Key;
    private static int infoEnabledTextIndex;
    private static int alias3198785Index;
    private static int subcommandArgCount;
    private static int targetUnknownLabelSlot;
    private static int defaultChannelFormatIndex;
    /**
     * Message delay set on every channel created here.
     */
    private static double defaultMessageDelay;
    private static int alias114Index;
    private static long reloadPermissionMask;
    /**
     * Channel names longer than this are cut to commandStart to commandEnd for the channel
     * command. The full name is still used as the channel name.
     */
    private static int maxCommandLength;
    private static long helpFooterMask;
    private static int infoDividerIndex;
    private static int helpUsageSuffixIndex;
    private static long targetAliasNeg308193456Key;
    private static long alias1320814727Mask;
    private static int alias63Case;
    /**
     * Starting value for the two-argument dispatch. Like noSubcommandMatch, it must differ from
     * the case labels 0 to 4 for unmatched words to reach the default reply.
     */
    private static int noTargetSubcommandMatch;
    private static int channelPermissionIndex;
    private static int alias397809717Case;
    private static int usageLabelSlot;
    private static int targetAliasNeg2020599460IndexMask;

    /**
     * Branches on args.length. Zero prints the status screen. subcommandArgCount runs the
     * one-argument dispatch and targetArgCount the two-argument dispatch. Each dispatch first maps
     * the typed word to a case number, by hash code and then equals, and then acts on that number.
     * Every reply goes through sender.sendMessage.
     */
    @Override
    public void execute(CommandSenderView sender, String label, String[] args) {
        // Without arguments: print the plugin information screen
        if (args.length == 0) {
            // getRequestClient exists only on ChatCore, so owner is cast. The warning check below
            // fetches the same client again through a second cast.
            ChatRequestClient api = ((ChatCore) owner).getRequestClient();
            // May be null. The license line below tests it before calling getLicenseName.
            LicenseVerifier client = api.getLicenseVerifier();
            // May be null. Only a non-null entry has its timestamp formatted.
            TimedEntry recentInfo = api.getRecentEntry();
            ChatColorFormatter formatter = owner.getFormatter();
            // Each wrapper decrypts its slot on first use and then returns the cached string, so
            // showing this screen again does no further cipher work.
            sender.sendMessage(infoHeader(infoHeaderIndex, infoHeaderKey ^ infoHeaderMask));
            // Status line: decrypted labels alternate with owner.getVersion(), getBuildName() and
            // api.getStatus(). It ends with the enabled or the disabled text, chosen by the
            // settings flag.
            sender.sendMessage(infoVersionLabel(infoVersionLabelIndex, infoVersionLabelKey ^ infoVersionLabelMask)
                    + owner.getVersion() + infoBuildLabel(infoBuildLabelIndex, infoBuildLabelKey) + owner.getBuildName()
                    + infoStatusLabel(infoStatusLabelIndex, infoStatusLabelKey ^ infoStatusLabelMask) + api.getStatus()
                    + (owner.getSettings().isEnabled()
                    ? infoEnabledText(infoEnabledTextIndex, infoEnabledTextKey ^ infoEnabledTextMask)
                    : infoDisabledText(infoDisabledTextIndex & infoDisabledTextIndexMask, infoDisabledTextKey)));
            // The extra warning line appears only when the client's current state equals
            // warningState.
            if (((ChatCore) owner).getRequestClient().getState() == warningState) {
                sender.sendMessage(infoStateWarning(infoStateWarningIndex, infoStateWarningKey ^ infoStateWarningMask));
            }
            // Decrypted separator line that sits between the status block and the details block.
            sender.sendMessage(infoSeparator(infoSeparatorIndex, infoSeparatorKey));
            // The section title index is ANDed with its mask before lookup, the same Index &
            // IndexMask form that several calls here use. The result must stay within 0 to 63, the
            // size of both string tables.
            sender.sendMessage(infoSectionTitle(infoSectionTitleIndex & infoSectionTitleIndexMask, infoSectionTitleKey));
            // When client is null, the missing text replaces both the active text and the license
            // name, so getLicenseName is never called on null.
            sender.sendMessage(infoLicenseLabel(infoLicenseLabelIndex, infoLicenseLabelKey) + (client != null
                    ? infoLicenseActive(infoLicenseActiveIndex, infoLicenseActiveKey ^ infoLicenseActiveMask)
                    + client.getLicenseName()
                    : infoLicenseMissing(infoLicenseMissingIndex, infoLicenseMissingKey)));
            // When recentInfo is null, the missing text stands in for the present text and the
            // timestamp. Otherwise TextFormatUtil.formatLong renders the entry's timestamp.
            sender.sendMessage(infoRecentLabel(infoRecentLabelIndex, infoRecentLabelKey ^ infoRecentLabelMask)
                    + (recentInfo != null
                    ? infoRecentPresent(infoRecentPresentIndex & infoRecentPresentIndexMask, infoRecentPresentKey)
                    + TextFormatUtil.formatLong(recentInfo.getTimestamp())
                    : infoRecentMissing(infoRecentMissingIndex, infoRecentMissingKey)));
            // Formatter line: a label, the formatter plugin's name, a separator and the plugin
            // version, all read from owner.getFormatter().
            sender.sendMessage(infoFormatterLabel(infoFormatterLabelIndex, infoFormatterLabelKey ^ infoFormatterLabelMask)
                    + formatter.getPlugin().getName()
                    + infoFormatterSeparator(infoFormatterSeparatorIndex & infoFormatterSeparatorIndexMask, infoFormatterSeparatorKey)
                    + formatter.getPluginVersion());
            // Divider line that closes the details block before the usage hint.
            sender.sendMessage(infoDivider(infoDividerIndex, infoDividerKey ^ infoDividerMask));
            // The usage line starts with a decrypted prefix. The USAGE_HINT message is appended to
            // it below.
            StringBuilder builder = new StringBuilder().append(infoUsagePrefix(infoUsagePrefixIndex & infoUsagePrefixIndexMask, infoUsagePrefixKey));
            Messages message = Messages.USAGE_HINT;
            // The label goes into slot usageLabelSlot of an array with usageArgCount entries. Any
            // slot not written stays null when the message is formatted.
            Object[] messageArgs = new Object[usageArgCount];
            // Uses the default locale here, unlike the Locale.ROOT lower-casing applied to
            // subcommand and channel names.
            messageArgs[usageLabelSlot] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(messageArgs))
                    .toString());
            sender.sendMessage(infoFooter(infoFooterIndex, infoFooterKey ^ infoFooterMask));
            // This return matters: the code below reads args[subcommandArgIndex], and any index
            // into an empty array throws.
            return;
        }
        // Read before either length check. Both dispatches use this first word.
        String part = args[subcommandArgIndex];
        if (args.length == subcommandArgCount) {
            // Locale.ROOT makes the lower-casing independent of the server locale, so the same
            // typed word always gives the same key for the hash switch.
            String subCmd = part.toLowerCase(Locale.ROOT);
            // Resolve the subcommand alias to its case index
            int subcommandCase = noSubcommandMatch;
            // Hash first, then equals. The hash picks at most one candidate alias, and equals
            // rejects other words that happen to share its hash code. A word whose hash is not
            // listed keeps noSubcommandMatch.
            switch (subCmd.hashCode()) {
                case -1130475272:
                    // XORing key and mask rebuilds the seed passed to decrypt. The decrypted alias
                    // is compared with the lower-cased word, so an alias containing upper-case
                    // letters could never match here.
                    if (subCmd.equals(aliasNeg1130475272(aliasNeg1130475272Index, aliasNeg1130475272Key ^ aliasNeg1130475272Mask))) {
                        subcommandCase = aliasNeg1130475272Case;
                    }
                    break;
                case -934641255:
                    // This branch passes its key without a mask, while most others XOR one in.
                    // Either way decrypt receives a single long.
                    if (subCmd.equals(aliasNeg934641255(aliasNeg934641255Index, aliasNeg934641255Key))) {
                        subcommandCase = aliasNeg934641255Case;
                    }
                    break;
                case -308193456:
                    if (subCmd.equals(aliasNeg308193456(aliasNeg308193456Index, aliasNeg308193456Key))) {
                        subcommandCase = aliasNeg308193456Case;
                    }
                    break;
                case 63:
                    // Same pattern: the lower-cased word is compared with the decrypted alias, and
                    // its case number is recorded only when the two are equal.
                    if (subCmd.equals(alias63(alias63Index, alias63Key ^ alias63Mask))) {
                        subcommandCase = alias63Case;
                    }
                    break;
                case 114:
                    if (subCmd.equals(alias114(alias114Index, alias114Key ^ alias114Mask))) {
                        subcommandCase = alias114Case;
                    }
                    break;
                case 3642:
                    if (subCmd.equals(alias3642(alias3642Index, alias3642Key ^ alias3642Mask))) {
                        subcommandCase = alias3642Case;
                    }
                    break;
                case 3198785:
                    if (subCmd.equals(alias3198785(alias3198785Index, alias3198785Key ^ alias3198785Mask))) {
                        subcommandCase = alias3198785Case;
                    }
                    break;
                case 397809717:
                    if (subCmd.equals(alias397809717(alias397809717Index, alias397809717Key ^ alias397809717Mask))) {
                        subcommandCase = alias397809717Case;
                    }
                    break;
                case 1320814727:
                    if (subCmd.equals(alias1320814727(alias1320814727Index, alias1320814727Key ^ alias1320814727Mask))) {
                        subcommandCase = alias1320814727Case;
                    }
                    break;
                case 1895817970:
                    if (subCmd.equals(alias1895817970(alias1895817970Index, alias1895817970Key ^ alias1895817970Mask))) {
                        subcommandCase = alias1895817970Case;
                    }
                    break;
                default:
                    break;
            }
            // The case numbers come from the alias Case fields, so several aliases can land in the
            // same group below.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Holding any one of the three permissions is enough. The no-permission
                        // reply names only the permission text from channelPermissionName.
                        if (!sender.hasPermission(channelPermission(channelPermissionIndex, channelPermissionKey ^ channelPermissionMask))
                                && !sender.hasPermission(secondaryChannelPermission(secondaryChannelPermissionIndex, secondaryChannelPermissionKey ^ secondaryChannelPermissionMask))
                                && !sender.hasPermission(tertiaryChannelPermission(tertiaryChannelPermissionIndex, tertiaryChannelPermissionKey ^ tertiaryChannelPermissionMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[channelNoPermissionArgCount];
                            messageArgs[channelNoPermissionSlot] = channelPermissionName(channelPermissionNameIndex, channelPermissionNameKey ^ channelPermissionNameMask);
                            sender.sendMessage(message.format(messageArgs));
                            // The break leaves the switch, and the return after the switch ends
                            // execute.
                            break;
                        }
                        // With permission, this group only prints SUBCOMMAND_USAGE with the label
                        // and the typed word. Hash codes -1130475272, -308193456, 397809717 and
                        // 1320814727 also appear in the two-argument switch below.
                        Messages message = Messages.SUBCOMMAND_USAGE;
                        Object[] messageArgs = new Object[subcommandUsageArgCount];
                        messageArgs[subcommandUsageLabelSlot] = label.toLowerCase();
                        messageArgs[subcommandUsageNameSlot] = part.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 4:
                case 5:
                    // The help screen is five decrypted lines. Only the three usage lines include
                    // the label.
                    sender.sendMessage(helpHeader(helpHeaderIndex, helpHeaderKey));
                    // Each usage line places the lower-cased label between a decrypted prefix and
                    // a decrypted suffix, each with its own index and key pair.
                    sender.sendMessage(helpUsagePrefix(helpUsagePrefixIndex, helpUsagePrefixKey ^ helpUsagePrefixMask) + label.toLowerCase()
                            + helpUsageSuffix(helpUsageSuffixIndex & helpUsageSuffixIndexMask, helpUsageSuffixKey));
                    sender.sendMessage(helpSecondUsagePrefix(helpSecondUsagePrefixIndex, helpSecondUsagePrefixKey ^ helpSecondUsagePrefixMask) + label.toLowerCase()
                            + helpSecondUsageSuffix(helpSecondUsageSuffixIndex & helpSecondUsageSuffixIndexMask, helpSecondUsageSuffixKey));
                    sender.sendMessage(helpThirdUsagePrefix(helpThirdUsagePrefixIndex, helpThirdUsagePrefixKey ^ helpThirdUsagePrefixMask) + label.toLowerCase()
                            + helpThirdUsageSuffix(helpThirdUsageSuffixIndex & helpThirdUsageSuffixIndexMask, helpThirdUsageSuffixKey));
                    sender.sendMessage(helpFooter(helpFooterIndex, helpFooterKey ^ helpFooterMask));
                    break;
                case 6:
                case 7:
                case 8:
                    // Reload needs a single permission. Without it, the NO_PERMISSION reply names
                    // the decrypted reload permission text.
                    if (!sender.hasPermission(reloadPermission(reloadPermissionIndex, reloadPermissionKey ^ reloadPermissionMask))) {
                        Messages message = Messages.NO_PERMISSION;
                        Object[] messageArgs = new Object[reloadNoPermissionArgCount];
                        messageArgs[reloadNoPermissionSlot] = reloadPermissionName(reloadPermissionNameIndex & reloadPermissionNameIndexMask, reloadPermissionNameKey);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                    // owner.reload() reports success as a boolean. false sends the decrypted
                    // failure text and skips the RELOADED message.
                    if (!owner.reload()) {
                        sender.sendMessage(reloadFailed(reloadFailedIndex & reloadFailedIndexMask, reloadFailedKey));
                        break;
                    }
                    // RELOADED is formatted with an array of reloadedArgCount null entries, since
                    // nothing is filled in here.
                    sender.sendMessage(Messages.RELOADED.format(new Object[reloadedArgCount]));
                    break;
                case 9:
                    {
                        // Only RemoteChatPeer senders may open the menu; console and other
                        // senders get the players-only message.
                        if (!(sender instanceof RemoteChatPeer)) {
                            // Checked before the permission, so a console sender gets the
                            // players-only reply and not a no-permission reply.
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        // Reached only by a RemoteChatPeer sender. Without the menu permission,
                        // the reply names the decrypted permission text.
                        if (!sender.hasPermission(menuPermission(menuPermissionIndex, menuPermissionKey ^ menuPermissionMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[menuNoPermissionArgCount];
                            messageArgs[menuNoPermissionSlot] = menuPermissionName(menuPermissionNameIndex, menuPermissionNameKey ^ menuPermissionNameMask);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The menu is opened inside a task on the executor that getExecutor
                        // returns for the flag, not on the calling thread. The task casts
                        // sender.getHandle() to Player.
                        owner.getExecutor(menuExecutorFlag != 0)
                                .execute(() -> ChatSpoofGuard.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        // Unmatched words get UNKNOWN_SUBCOMMAND with the lower-cased label and
                        // word.
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] messageArgs = new Object[unknownSubcommandArgCount];
                        messageArgs[unknownSubcommandLabelSlot] = label.toLowerCase();
                        messageArgs[unknownSubcommandNameSlot] = part.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
            }
            // Ends the one-argument path, so the second-argument read below only happens for other
            // argument counts.
            return;
        }
        // Second argument, read as typed. The create and delete cases lower-case their own copy,
        // while the inventory case uses it unchanged.
        String parttwo = args[targetArgIndex];
        // When args.length differs from targetArgCount, execute ends after this check without
        // replying.
        if (args.length == targetArgCount) {
            // Unlike the one-argument path, the word is not lower-cased. Matching here is
            // therefore case-sensitive, and the unknown reply echoes the word exactly as typed.
            String subCmd = part;
            // Resolve the subcommand alias to its case index
            int targetCase = noTargetSubcommandMatch;
            // Five hash codes. Four of them also occur in the one-argument switch.
            switch (subCmd.hashCode()) {
                case -2020599460:
                    // For this alias the index is masked and the key is used without a mask.
                    if (subCmd.equals(targetAliasNeg2020599460(targetAliasNeg2020599460Index & targetAliasNeg2020599460IndexMask, targetAliasNeg2020599460Key))) {
                        targetCase = targetAliasNeg2020599460Case;
                    }
                    break;
                case -1130475272:
                    if (subCmd.equals(targetAliasNeg1130475272(targetAliasNeg1130475272Index & targetAliasNeg1130475272IndexMask, targetAliasNeg1130475272Key))) {
                        targetCase = targetAliasNeg1130475272Case;
                    }
                    break;
                case -308193456:
                    if (subCmd.equals(targetAliasNeg308193456(targetAliasNeg308193456Index, targetAliasNeg308193456Key))) {
                        targetCase = targetAliasNeg308193456Case;
                    }
                    break;
                case 397809717:
                    // Only this two-argument alias XORs its key with a mask. The others pass the
                    // key as stored.
                    if (subCmd.equals(targetAlias397809717(targetAlias397809717Index, targetAlias397809717Key ^ targetAlias397809717Mask))) {
                        targetCase = targetAlias397809717Case;
                    }
                    break;
                case 1320814727:
                    if (subCmd.equals(targetAlias1320814727(targetAlias1320814727Index, targetAlias1320814727Key))) {
                        targetCase = targetAlias1320814727Case;
                    }
                    break;
                default:
                    break;
            }
            // Create covers cases 0 and 1, delete covers 2 and 3, and case 4 opens a cached
            // inventory holder.
            switch (targetCase) {
                case 0:
                case 1:
                    {
                        // Lower-cased with Locale.ROOT before the permission check. The same form
                        // is used for the lookup, the save and the permission suffix.
                        String channelName = parttwo.toLowerCase(Locale.ROOT);
                        // The index is masked and the raw key is used to decrypt the create
                        // permission. Without that permission nothing is looked up or saved.
                        if (!sender.hasPermission(createPermission(createPermissionIndex & createPermissionIndexMask, createPermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[createNoPermissionArgCount];
                            messageArgs[createNoPermissionSlot] = createPermissionName(createPermissionNameIndex, createPermissionNameKey);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // A present Optional means the name is already taken. The CHANNEL_EXISTS
                        // reply is sent and nothing is saved.
                        if (owner.getChannelManager().getChannelByNameAndCommand(channelName).isPresent()) {
                            Messages message = Messages.CHANNEL_EXISTS;
                            Object[] messageArgs = new Object[channelExistsArgCount];
                            messageArgs[channelExistsLabelSlot] = label.toLowerCase();
                            messageArgs[channelExistsNameSlot] = channelName;
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The channel command is the name, cut when it is too long
                        String displayName = channelName.length() > maxCommandLength ? channelName.substring(commandStart, commandEnd) : channelName;
                        // The builder keeps the full lower-cased name, even when the command name
                        // was cut.
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        String[] commands = new String[commandCount];
                        // The command array holds the possibly shortened name at commandSlot. Any
                        // other entries stay null.
                        commands[commandSlot] = displayName;
                        // Every new channel gets the same decrypted format, a permission made of a
                        // decrypted prefix plus the channel name, and the default balance, cost,
                        // delay and mentionable values.
                        PublicChannel channel = builder.commands(commands).format(defaultChannelFormat(defaultChannelFormatIndex, defaultChannelFormatKey ^ defaultChannelFormatMask))
                                .permission(channelPermissionPrefix(channelPermissionPrefixIndex, channelPermissionPrefixKey ^ channelPermissionPrefixMask) + channelName)
                                .minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChatService service = owner.getChannelManager();
                        // reloadChannels follows saveChannel on the same service. Delete below
                        // uses the same order: change first, then reload.
                        service.saveChannel(channel);
                        service.reloadChannels();
                        Messages message = Messages.CHANNEL_CREATED;
                        Object[] messageArgs = new Object[channelCreatedArgCount];
                        // Fills the name and label slots of an array with channelCreatedArgCount
                        // entries for CHANNEL_CREATED.
                        messageArgs[channelCreatedNameSlot] = channelName;
                        messageArgs[channelCreatedLabelSlot] = label.toLowerCase();
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 2:
                case 3:
                    {
                        // This name is lower-cased with Locale.ROOT, the same as at creation.
                        String channelName = parttwo.toLowerCase(Locale.ROOT);
                        // The delete permission uses its own index and key, separate from create.
                        if (!sender.hasPermission(deletePermission(deletePermissionIndex, deletePermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] messageArgs = new Object[deleteNoPermissionArgCount];
                            messageArgs[deleteNoPermissionSlot] = deletePermissionName(deletePermissionNameIndex, deletePermissionNameKey);
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // Looked up with the lower-cased name, so a channel created through this
                        // command is found however the name is typed.
                        Optional<?> channelOpt = owner.getChannelManager().getChannelByNameAndCommand(channelName);
                        if (!channelOpt.isPresent()) {
                            // Without a match, CHANNEL_NOT_FOUND gets the label and the
                            // lower-cased name, and nothing is deleted.
                            Messages message = Messages.CHANNEL_NOT_FOUND;
                            Object[] messageArgs = new Object[channelMissingArgCount];
                            messageArgs[channelMissingLabelSlot] = label.toLowerCase();
                            messageArgs[channelMissingNameSlot] = channelName;
                            sender.sendMessage(message.format(messageArgs));
                            break;
                        }
                        // The found value is cast to PublicChannel. A channel of another type
                        // would throw ClassCastException here.
                        PublicChannel channel = (PublicChannel) channelOpt.get();
                        owner.getChannelManager().deleteChannel(channel);
                        // Reload after the delete, in the same order create uses.
                        owner.getChannelManager().reloadChannels();
                        Messages message = Messages.CHANNEL_DELETED;
                        Object[] messageArgs = new Object[channelDeletedArgCount];
                        messageArgs[channelDeletedNameSlot] = channelName;
                        // Only the channel name is passed. Unlike create and the not-found reply,
                        // no label slot is filled.
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
                case 4:
                    {
                        // Only a RemoteChatPeer can be shown the holder. Other senders get the
                        // players-only reply with targetPlayersOnlyArgCount null entries.
                        if (!(sender instanceof RemoteChatPeer)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[targetPlayersOnlyArgCount]));
                            break;
                        }
                        // Looks the holder up by the raw second argument. getIfPresent does not
                        // load missing entries, so an absent key gives null.
                        PlayerInventoryHolder holder = (PlayerInventoryHolder) owner.getInventoryHolders()
                                .getCache().getIfPresent(parttwo);
                        // A missing holder ends the command with no message to the sender.
                        if (holder == null) {
                            break;
                        }
                        // Opens the holder for the sender, cast to RemoteChatPeer, which the check
                        // above confirmed.
                        holder.open((RemoteChatPeer) sender);
                        break;
                    }
                default:
                    {
                        // Unmatched words get UNKNOWN_SUBCOMMAND with the lower-cased label and
                        // the word as typed.
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] messageArgs = new Object[targetUnknownArgCount];
                        messageArgs[targetUnknownLabelSlot] = label.toLowerCase();
                        messageArgs[targetUnknownNameSlot] = part;
                        sender.sendMessage(message.format(messageArgs));
                        break;
                    }
            }
        }
    }

    // Decrypts the encoded string at the given index once and caches the result.
    private static String decrypt(int index, long seed)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // Both XORs run on every call, cached or not, but they only matter when a slot is
        // decrypted. The resulting 64-bit value supplies the eight key bytes.
        seed ^= 87L;
        seed ^= 0x3bb18f4f0217b269L;
        // A null slot is the only trigger. Nothing synchronizes this check, so two threads can
        // both decrypt one slot, and the later write replaces the earlier one.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            // The cipher and key factory are looked up again each time a slot is filled. A failed
            // lookup becomes a RuntimeException with a message from ErrorStrings, which the
            // wrappers do not catch.
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ErrorStrings.A("", (byte) 47, 65));
            }

            // Key bytes are the big-endian bytes of the seed.
            byte[] keyBytes = new byte[8];
            // keyBytes[0] takes bits 63 to 56 of the seed.
            keyBytes[0] = (byte) (int) (seed >>> 56);

            for (int i = 1; i < 8; ++i) {
                // Shifting left by 8 × i drops the higher bytes, and >>> 56 keeps the next one. i
                // = 1 gives bits 55 to 48 and i = 7 gives bits 7 to 0, so the array holds the seed
                // in big-endian order.
                keyBytes[i] = (byte) (int) (seed << i * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec takes its key from the first 8 bytes of
            // keyBytes, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The slot's text is Base64-decoded, decrypted in a single doFinal call and read as
            // UTF-8. Bad padding or a wrong block length surfaces as BadPaddingException or
            // IllegalBlockSizeException.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }

        // Returns the cached plaintext, whether it was written just now or by an earlier call.
        return decodedStrings[index];
    }

    /**
     * Called once from the static initializer, after encodedStrings exists. It sets keyValue,
     * builds a cipher the same way decrypt does, and fills the ciphertext table.
     */
    private static void initEncryptedStrings() {
        try {
            keyValue = 8418961098635463333L;
            // Same XOR constant as decrypt's second step, applied to keyValue.
            long key = keyValue ^ 0x3bb18f4f0217b269L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian key layout as decrypt: the top byte first, then one byte per loop
            // pass.
            keyBytes[0] = (byte) (int) (key >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }

            // Decrypt mode with a DES key and a zero IV, matching the setup in decrypt.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With stages at 1 the loop runs only stage 0, whose case writes slots 0 through 63
            // and so fills the whole 64-slot table.
            int stages = 1;
            for (int stage = 0; stage < stages; stage++) {
                switch (stage) {
                    case 0:
                        // Each helper is called with an empty string, the byte 101 (written as 'e'
                        // in the first rows) and an int from 65 to 70. The int matches the
                        // helper's method letter, A giving 65 up to F giving 70. The result is
                        // stored as that slot's Base64 text.
                        encodedStrings[0] = DescriptorDecoder.F("", (byte) 'e', 70);
                        encodedStrings[1] = StringDecoderI.B("", (byte) 'e', 66);
                        encodedStrings[2] = ExceptionMessages.F("", (byte) 'e', 70);
                        encodedStrings[3] = StringCipher.C("", (byte) 'e', 67);
                        encodedStrings[4] = StringCipher.C("", (byte) 'e', 67);
                        encodedStrings[5] = StringDecoderE.D("", (byte) 'e', 68);
                        encodedStrings[6] = StringDecoderI.D("", (byte) 'e', 68);
                        // Slots can repeat a helper call; slots 3 and 4 here use the same call and
                        // arguments.
                        encodedStrings[7] = ChatStrings.F("", (byte) 'e', 70);
                        encodedStrings[8] = ChatStrings.C("", (byte) 'e', 67);
                        encodedStrings[9] = ExceptionMessages.C("", (byte) 101, 67);
                        encodedStrings[10] = StringDecoder16Helper.A("", (byte) 101, 65);
                        encodedStrings[11] = ExceptionMessages.B("", (byte) 101, 66);
                        encodedStrings[12] = StringDecoderEHelper.A("", (byte) 101, 65);
                        encodedStrings[13] = ServerStrings.F("", (byte) 101, 70);
                        encodedStrings[14] = StringDecoderC.D("", (byte) 101, 68);
                        encodedStrings[15] = StringCipherHelper.F("", (byte) 101, 70);
                        encodedStrings[16] = ChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[17] = SoundStrings.E("", (byte) 101, 69);
                        encodedStrings[18] = ConfigStrings.A("", (byte) 101, 65);
                        encodedStrings[19] = PlayerStrings.A("", (byte) 101, 65);
                        encodedStrings[20] = ActionStrings.F("", (byte) 101, 70);
                        encodedStrings[21] = Base64Util.E("", (byte) 101, 69);
                        encodedStrings[22] = MessageDecoderHelper.F("", (byte) 101, 70);
                        encodedStrings[23] = ChatStringsHelper.C("", (byte) 101, 67);
                        encodedStrings[24] = DescriptorDecoder2.E("", (byte) 101, 69);
                        encodedStrings[25] = ChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[26] = ErrorMessageDecoder.B("", (byte) 101, 66);
                        encodedStrings[27] = ChatChannelStrings.D("", (byte) 101, 68);
                        encodedStrings[28] = StringDecoder16Helper.A("", (byte) 101, 65);
                        encodedStrings[29] = SoundStrings.B("", (byte) 101, 66);
                        encodedStrings[30] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[31] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[32] = DescriptorDecoder.F("", (byte) 101, 70);
                        encodedStrings[33] = ErrorStrings.F("", (byte) 101, 70);
                        encodedStrings[34] = StringDecoderM.B("", (byte) 101, 66);
                        encodedStrings[35] = FriendStrings.A("", (byte) 101, 65);
                        encodedStrings[36] = CommandStrings.C("", (byte) 101, 67);
                        encodedStrings[37] = StringDecoderEHelper.E("", (byte) 101, 69);
                        encodedStrings[38] = CommandStrings.E("", (byte) 101, 69);
                        encodedStrings[39] = ItemStrings.E("", (byte) 101, 69);
                        encodedStrings[40] = StringDecoderC.C("", (byte) 101, 67);
                        encodedStrings[41] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[42] = CommandStrings.F("", (byte) 101, 70);
                        encodedStrings[43] = CommandStrings.D("", (byte) 101, 68);
                        encodedStrings[44] = ItemStrings.F("", (byte) 101, 70);
                        encodedStrings[45] = DescriptorDecoder.F("", (byte) 101, 70);
                        encodedStrings[46] = StringDecoder16Helper.E("", (byte) 101, 69);
                        encodedStrings[47] = NoticeStrings.D("", (byte) 101, 68);
                        encodedStrings[48] = FriendStrings.E("", (byte) 101, 69);
                        encodedStrings[49] = ItemStrings.E("", (byte) 101, 69);
                        encodedStrings[50] = HelpStrings.A("", (byte) 101, 65);
                        encodedStrings[51] = MessageDecoderHelper.E("", (byte) 101, 69);
                        encodedStrings[52] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[53] = ExceptionMessages.E("", (byte) 101, 69);
                        encodedStrings[54] = StringDecoderC.B("", (byte) 101, 66);
                        encodedStrings[55] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[56] = ChannelStrings.A("", (byte) 101, 65);
                        encodedStrings[57] = StringDecoder3Helper.D("", (byte) 101, 68);
                        encodedStrings[58] = StringDecoder3Helper.A("", (byte) 101, 65);
                        encodedStrings[59] = ErrorMessageDecoder.A("", (byte) 101, 65);
                        encodedStrings[60] = StringDecoder3Helper.D("", (byte) 101, 68);
                        encodedStrings[61] = SoundStrings.A("", (byte) 101, 65);
                        encodedStrings[62] = StringDecoderEHelper.A("", (byte) 101, 65);
                        // Slot 63 is the last write of this case. The static block decrypts slots
                        // 60 to 63 for the completion list right after this method returns.
                        encodedStrings[63] = ItemStrings.F("", (byte) 101, 70);
                        break;
                    case 1:
                        encodedStrings[0] = ErrorMessageDecoder.D("", (byte) 101, 68);
                        encodedStrings[1] = ServerStrings.E("", (byte) 101, 69);
                        encodedStrings[2] = ExceptionMessages.D("", (byte) 101, 68);
                        encodedStrings[3] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[4] = CommandStrings.E("", (byte) 101, 69);
                        encodedStrings[5] = PlayerStrings.B("", (byte) 101, 66);
                        encodedStrings[6] = ErrorStrings.F("", (byte) 101, 70);
                        encodedStrings[7] = DescriptorDecoder2.D("", (byte) 101, 68);
                        encodedStrings[8] = StringDecoder16Helper.A("", (byte) 101, 65);
                        encodedStrings[9] = DescriptorDecoder.E("", (byte) 101, 69);
                        encodedStrings[10] = StringDecoder16Helper.F("", (byte) 101, 70);
                        encodedStrings[11] = MessageDecoderHelper.D("", (byte) 101, 68);
                        encodedStrings[12] = StringDecoder16Helper.C("", (byte) 101, 67);
                        encodedStrings[13] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[14] = DescriptorDecoder.F("", (byte) 101, 70);
                        encodedStrings[15] = StringCipherHelper.B("", (byte) 101, 66);
                        encodedStrings[16] = DescriptorDecoder.E("", (byte) 101, 69);
                        encodedStrings[17] = ChannelStrings.A("", (byte) 101, 65);
                        encodedStrings[18] = StringDecoder3Helper.B("", (byte) 101, 66);
                        encodedStrings[19] = ServerStrings.B("", (byte) 101, 66);
                        encodedStrings[20] = DescriptorDecoder2.D("", (byte) 101, 68);
                        encodedStrings[21] = PermissionStrings.F("", (byte) 101, 70);
                        encodedStrings[22] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[23] = HelpStrings.A("", (byte) 101, 65);
                        encodedStrings[24] = Base64Util.B("", (byte) 101, 66);
                        encodedStrings[25] = ErrorStrings.E("", (byte) 101, 69);
                        encodedStrings[26] = SoundStrings.D("", (byte) 101, 68);
                        encodedStrings[27] = PermissionStrings.A("", (byte) 101, 65);
                        encodedStrings[28] = ServerStrings.A("", (byte) 101, 65);
                        encodedStrings[29] = StringDecoderC.D("", (byte) 101, 68);
                        encodedStrings[30] = StringDecoder16Helper.F("", (byte) 101, 70);
                        encodedStrings[31] = ServerStrings.F("", (byte) 101, 70);
                        encodedStrings[32] = StringCipherHelper.F("", (byte) 101, 70);
                        encodedStrings[33] = PermissionStrings.E("", (byte) 101, 69);
                        encodedStrings[34] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[35] = StringDecoder3Helper.D("", (byte) 101, 68);
                        encodedStrings[36] = ItemStrings.C("", (byte) 101, 67);
                        encodedStrings[37] = CommandStrings.D("", (byte) 101, 68);
                        encodedStrings[38] = StringDecoderC.C("", (byte) 101, 67);
                        encodedStrings[39] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[40] = PlayerStrings.B("", (byte) 101, 66);
                        encodedStrings[41] = ConfigStrings.A("", (byte) 101, 65);
                        encodedStrings[42] = PermissionStrings.F("", (byte) 101, 70);
                        encodedStrings[43] = ExceptionMessages.B("", (byte) 101, 66);
                        encodedStrings[44] = PermissionStrings.B("", (byte) 101, 66);
                        encodedStrings[45] = StringDecoder3Helper.E("", (byte) 101, 69);
                        encodedStrings[46] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[47] = HelpStrings.C("", (byte) 101, 67);
                        encodedStrings[48] = StringDecoderEHelper.B("", (byte) 101, 66);
                        encodedStrings[49] = StringDecoderM.C("", (byte) 101, 67);
                        encodedStrings[50] = DescriptorDecoder.A("", (byte) 101, 65);
                        encodedStrings[51] = Base64Util.D("", (byte) 101, 68);
                        encodedStrings[52] = StringDecoder16Helper.D("", (byte) 101, 68);
                        encodedStrings[53] = ActionStrings.A("", (byte) 101, 65);
                        encodedStrings[54] = StringDecoderM.E("", (byte) 101, 69);
                        encodedStrings[55] = ErrorMessageDecoder.A("", (byte) 101, 65);
                        encodedStrings[56] = SoundStrings.B("", (byte) 101, 66);
                        encodedStrings[57] = SoundStrings.C("", (byte) 101, 67);
                        encodedStrings[58] = ChannelStrings.B("", (byte) 101, 66);
                        encodedStrings[59] = PermissionStrings.D("", (byte) 101, 68);
                        encodedStrings[60] = MessageStrings.A("", (byte) 101, 65);
                        encodedStrings[61] = MessageStrings.B("", (byte) 101, 66);
                        encodedStrings[62] = DescriptorDecoder.C("", (byte) 101, 67);
                        encodedStrings[63] = FriendStrings.B("", (byte) 101, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderEHelper.B("", (byte) 101, 66);
                        break;
                    case 4:
                        encodedStrings[0] = PlayerStrings.C("", (byte) 101, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The catch hands every Throwable, checked ones included, to rethrow$, so a failure
            // here ends class initialization instead of returning normally.
            throw rethrow$(thrown);
        }
    }

   /**
    * Decrypts slot offsetA (0) for the name passed to the base constructor, then calls init(),
    * then decrypts slot offsetB (1) for setPermission. The static initializer has already filled
    * both tables before any instance exists.
    */
   public ChatCommand2() {
      super(decryptSite62(offsetA, seedA));
      init();
      setPermission(decryptSite63(offsetB, seedB));
   }

   // Bootstrap for the string call sites: links each one to the static method named "a" of this class.
   private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
      try {
         // The site's name does not choose the target. Every site links to the same static method,
         // adapted with asType to the requested type, so sites differ only in their CallSiteCell
         // slot.
         return new MutableCallSite(lookup.findStatic(ChatCommand2.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(DescriptorDecoder.unmask("\u0532\u0554\u0556\u0536\u055a\u0579\u0571\u0587\u0573\u0542\u0580\u0576\u0584\u057e\u0547\u056c\u058e\u058d\u0585\u058b\u0585\u055a", (byte)78, 70), ChatCommand2.class.getClassLoader())).asType(type));
      } catch (Exception e) {
         // On failure, the cause is wrapped in a RuntimeException whose message ends with the site
         // name and the requested type.
         throw new RuntimeException(ExceptionMessages.decode("\u0502\u050f\u050e\u04d1\u0511\u050d\u0508\u0511\u051c\u050b\u04d8\u050d\u0513\u050d\u0521\u04dd\u0863\u0843\u0863\u0874\u0869\u0857\u087d\u0856\u04f1", (byte)78, 67) + name + DescriptorDecoder.decode("\u04d9", (byte)78, 68) + type.toString(), e);
      }
   }

   /**
    * Throws any Throwable without declaring it. T is inferred as an unchecked type at the call
    * site and the cast to T is erased, so checked exceptions pass through unchanged.
    */
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      throw (T)thrown;
   }

   // Each decryptSite method lazily links its own call site and caches it in a cell.
   private static String decryptSite0(int offset, long seed) {
      // Slot 0 of CallSiteCell.cells. bootstrapHandle takes slot 1, so decryptSite n uses slot n +
      // 1 for n from 1 to 31, and lookupString n uses slot 32 + n.
      CallSiteCell linked = CallSiteCell.cells.get(0);
      if (linked == null) {
         try {
            // Linking goes through bootstrapHandle, which links lazily too, so the first call of
            // any site method may fill two slots.
            linked = CallSiteCell.keep(0, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            // A LinkageError is stored rather than thrown here. The get() below then throws it on
            // this call and on every later one.
            linked = CallSiteCell.keep(0, null, error);
         }
      }

      try {
         // invokeExact requires the target's type to be exactly (int, long)String. site() has
         // already compared it with decryptType, and the (String) cast fixes the return type at
         // the call.
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         // pass rethrows whatever the target threw, without wrapping it.
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Resolves method c once into slot 1 and returns it. A ReflectiveOperationException is turned
    * into a LinkageError by failure, so it is cached and rethrown like any linking error.
    */
   private static MethodHandle bootstrapHandle() {
      CallSiteCell linked = CallSiteCell.cells.get(1);
      if (linked == null) {
         try {
            // findStatic needs the name and the exact type of c, and bootstrapType supplies that
            // type.
            linked = CallSiteCell.keep(1, MethodHandles.lookup().findStatic(ChatCommand2.class, "c", bootstrapType()), null);
         } catch (ReflectiveOperationException error) {
            // failure reuses a LinkageError cause when there is one. Otherwise it maps the
            // reflective exception to the closest LinkageError subclass.
            linked = CallSiteCell.keep(1, null, CallSiteCell.failure(error));
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(1, null, error);
         }
      }

      // Throws the cached error if linking failed. Otherwise it returns the handle that every site
      // method passes to CallSiteCell.site.
      return (MethodHandle)linked.get();
   }

   /**
    * Matches the signature of c, (Lookup, String, MethodType) returning Object. findStatic fails
    * if the types differ.
    */
   private static MethodType bootstrapType() {
      Class<?>[] parameters = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
      return MethodType.methodType(Object.class, parameters);
   }

   /**
    * (int, long)String, the only shape every site method invokes. site() rejects a linked target
    * of any other type.
    */
   private static MethodType decryptType() {
      Class<?>[] parameters = new Class[]{Integer.TYPE, Long.TYPE};
      return MethodType.methodType(String.class, parameters);
   }

   /**
    * Same steps as decryptSite0, cached in slot 2. The name string it passes is shared with
    * decryptSite5 and lookupString32.
    */
   private static String decryptSite1(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(2);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(2, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(2, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 3. Its name string is also used by decryptSite6, and c ignores the name when
    * picking the target.
    */
   private static String decryptSite2(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(3);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(3, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(3, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 4. Its name string is also used by decryptSite7.
    */
   private static String decryptSite3(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(4);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(4, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(4, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 5, with the same name string as decryptSite0. Since c ignores the name when
    * choosing the target, both sites link to the same method, each with its own cell.
    */
   private static String decryptSite4(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(5);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(5, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(5, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 6, with the same name string as decryptSite1.
    */
   private static String decryptSite5(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(6);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(6, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(6, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 7, with the same name string as decryptSite2.
    */
   private static String decryptSite6(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(7);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(7, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(7, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 8, with the same name string as decryptSite3.
    */
   private static String decryptSite7(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(8);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(8, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(8, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 9. From this site through decryptSite31, each name string appears in only one
    * decryptSite method, though the target stays the same.
    */
   private static String decryptSite8(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(9);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(9, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(9, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 10. A LinkageError here is stored, and then thrown on every call.
    */
   private static String decryptSite9(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(10);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(10, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(10, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 11. Linking happens on the first call only; later calls reuse the cell.
    */
   private static String decryptSite10(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(11);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(11, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(11, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 12. Its arguments go to the target through invokeExact, with the int first and
    * the long second.
    */
   private static String decryptSite11(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(12);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(12, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(12, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 13. If two threads link it at once, keep returns the first stored cell to
    * both.
    */
   private static String decryptSite12(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(13);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(13, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(13, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 14. Anything the target throws leaves unchanged through CallSiteCell.pass.
    */
   private static String decryptSite13(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(14);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(14, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(14, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 15, following the same link-once, invoke-exact pattern.
    */
   private static String decryptSite14(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(15);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(15, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(15, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 16. The returned value is cast to String to match decryptType.
    */
   private static String decryptSite15(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(16);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(16, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(16, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 17. A failed bootstrap lookup in slot 1 makes this link fail as well.
    */
   private static String decryptSite16(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(17);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(17, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(17, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 18. The cell stores the linked MutableCallSite, and getTarget is read on every
    * call.
    */
   private static String decryptSite17(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(18);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(18, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(18, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 19, with the same linking and error caching as the other sites.
    */
   private static String decryptSite18(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(19);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(19, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(19, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 20. Moving it to another slot would clash with the index of another site.
    */
   private static String decryptSite19(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(20);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(20, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(20, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 21, linked through bootstrapHandle like every other site.
    */
   private static String decryptSite20(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(21);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(21, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(21, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 22. The type check in site() guards the invokeExact below.
    */
   private static String decryptSite21(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(22);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(22, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(22, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 23. A linking error is remembered and never retried.
    */
   private static String decryptSite22(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(23);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(23, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(23, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 24, following the same link-once pattern.
    */
   private static String decryptSite23(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(24);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(24, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(24, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 25. Its name string is unique to this site method.
    */
   private static String decryptSite24(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(25);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(25, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(25, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 26. The invoke passes the int and long arguments straight through.
    */
   private static String decryptSite25(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(26);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(26, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(26, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 27, reusing the cell after the first call.
    */
   private static String decryptSite26(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(27);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(27, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(27, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 28. Errors from the target propagate unchanged through pass.
    */
   private static String decryptSite27(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(28);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(28, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(28, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 29, with the same cached-link behaviour.
    */
   private static String decryptSite28(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(29);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(29, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(29, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 30. Its name string is unique among the site methods.
    */
   private static String decryptSite29(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(30);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(30, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(30, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 31, the second-to-last decryptSite slot.
    */
   private static String decryptSite30(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(31);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(31, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(31, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

   /**
    * Cached in slot 32, the last decryptSite slot. The lookupString methods start at slot 33.
    */
   private static String decryptSite31(int offset, long seed) {
      CallSiteCell linked = CallSiteCell.cells.get(32);
      if (linked == null) {
         try {
            linked = CallSiteCell.keep(32, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", decryptType()), null);
         } catch (LinkageError error) {
            linked = CallSiteCell.keep(32, null, error);
         }
      }

      try {
         return (String)((CallSite)linked.get()).getTarget().invokeExact(offset, seed);
      } catch (Throwable thrown) {
         throw CallSiteCell.pass(thrown);
      }
   }

    /**
     * Same pattern as the decryptSite methods, cached in slot 33, with code and key passed as the
     * int and long of the (int, long)String type.
     */
    private static String lookupString1(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(33);
        if (cell == null) {
            try {
               // The cast of null to LinkageError only selects the keep overload. It does not
               // change what gets stored.
               cell = CallSiteCell.keep(33, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(33, (Object) null, error);
            }

         }

         try {
            // Exact invocation of the linked target. site() has already confirmed its type matches
            // decryptType.
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            // Passes any target failure through without wrapping it.
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 34. Linking happens on the first call only.
     */
    private static String lookupString2(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(34);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(34, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(34, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 35. Its name string is used by no other site.
     */
    private static String lookupString3(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(35);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(35, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(35, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 36, with the same cached-link behaviour.
     */
    private static String lookupString4(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(36);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(36, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(36, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 37. A linking error is stored and rethrown on each call.
     */
    private static String lookupString5(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(37);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(37, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(37, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 38, following the shared pattern.
     */
    private static String lookupString6(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(38);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(38, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(38, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 39. If two threads race, keep returns the first stored cell.
     */
    private static String lookupString7(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(39);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(39, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(39, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 40, linked through bootstrapHandle.
     */
    private static String lookupString8(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(40);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(40, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(40, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 41. The target is the same static method as for every other site.
     */
    private static String lookupString9(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(41);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(41, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(41, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 42, following the shared pattern.
     */
    private static String lookupString10(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(42);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(42, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(42, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 43. The invocation passes code and key unchanged.
     */
    private static String lookupString11(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(43);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(43, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(43, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 44, with the same cached-link behaviour.
     */
    private static String lookupString12(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(44);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(44, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(44, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 45. Errors from the target leave through pass.
     */
    private static String lookupString13(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(45);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(45, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(45, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 46, following the shared pattern.
     */
    private static String lookupString14(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(46);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(46, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(46, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 47. Linking happens once per slot.
     */
    private static String lookupString15(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(47);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(47, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(47, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 48, with the same cached-link behaviour.
     */
    private static String lookupString16(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(48);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(48, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(48, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 49, linked through bootstrapHandle.
     */
    private static String lookupString17(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(49);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(49, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(49, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 50, following the shared pattern.
     */
    private static String lookupString18(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(50);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(50, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(50, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 51. Its name string is used by no other site.
     */
    private static String lookupString19(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(51);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(51, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(51, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 52, with the same cached-link behaviour.
     */
    private static String lookupString20(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(52);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(52, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(52, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 53. A failed link is remembered.
     */
    private static String lookupString21(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(53);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(53, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(53, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 54, following the shared pattern.
     */
    private static String lookupString22(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(54);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(54, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(54, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 55, linked through bootstrapHandle.
     */
    private static String lookupString23(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(55);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(55, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(55, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 56, with the same cached-link behaviour.
     */
    private static String lookupString24(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(56);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(56, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(56, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 57. Exact invocation requires the (int, long)String type.
     */
    private static String lookupString25(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(57);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(57, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(57, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 58, following the shared pattern.
     */
    private static String lookupString26(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(58);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(58, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(58, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 59. Linking happens on the first call only.
     */
    private static String lookupString27(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(59);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(59, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(59, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 60. This is a CallSiteCell index, unrelated to string slot 60.
     */
    private static String lookupString28(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(60);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(60, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(60, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 61, following the shared pattern.
     */
    private static String lookupString29(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(61);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(61, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(61, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 62, with the same cached-link behaviour.
     */
    private static String lookupString30(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(62);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(62, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2b", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(62, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 63, with the same name string as decryptSite0 and decryptSite4.
     */
    private static String lookupString31(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(63);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(63, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(63, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    /**
     * Cached in slot 64, the last index of the 65-slot array, with the same name string as
     * decryptSite1 and decryptSite5.
     */
    private static String lookupString32(int code, long key) {
        CallSiteCell cell = CallSiteCell.cells.get(64);
        if (cell == null) {
            try {
               cell = CallSiteCell.keep(64, CallSiteCell.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), (LinkageError) null);
            } catch (LinkageError error) {
               cell = CallSiteCell.keep(64, (Object) null, error);
            }

         }

         try {
            return (String)(((CallSite)cell.get()).getTarget().invokeExact(code, key));
         } catch (Throwable thrown) {
            throw CallSiteCell.<RuntimeException>pass(thrown);
         }

    }

    // Caches each lazily linked call site, or the error its linking raised.
    private static final class CallSiteCell {

      /**
       * 65 slots: 0 for decryptSite0, 1 for bootstrapHandle, 2 to 32 for decryptSite1 to 31, and
       * 33 to 64 for lookupString1 to 32. A new site needs a new index and a larger array.
       */
      static final AtomicReferenceArray<CallSiteCell> cells = new AtomicReferenceArray<>(65);

      /**
       * Each keep call passes either a value with a null error or a null value with an error.
       */
      final Object value;
      final LinkageError error;

      CallSiteCell(Object value, LinkageError error) {
         this.value = value;
         this.error = error;
      }

      /**
       * compareAndSet stores only while the slot is still null. When two threads link the same
       * site, the first stored cell wins, and both callers get it back from cells.get.
       */
      static CallSiteCell keep(int index, Object value, LinkageError error) {
         cells.compareAndSet(index, (CallSiteCell) null, new CallSiteCell(value, error));
         return cells.get(index);
      }

      /**
       * A cached error is thrown on every call, so a failed link is never retried.
       */
      Object get() {
         if (this.error != null) {
            throw this.error;
         }
         return this.value;
      }

      /**
       * arguments are the lookup, the site name and the requested MethodType, in the order c takes
       * them.
       */
      static Object site(MethodHandle bootstrap, Object... arguments) {
         try {
            Object made = bootstrap.invokeWithArguments(arguments);
            // The bootstrap must return a CallSite. Anything else is rejected before it can be
            // cached.
            if (!(made instanceof CallSite)) {
               throw new ClassCastException();
            }
            // arguments[2] is the requested MethodType. A target of any other type is refused,
            // because the callers' invokeExact would fail on it.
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

      /**
       * Variant for constant-style bootstraps. The bootstrap's result goes through an identity
       * handle of the requested class.
       */
      static Object constant(MethodHandle bootstrap, Object... arguments) {
         try {
            // The bootstrap must take at least two parameters, the first of them a Lookup.
            // Otherwise it is refused.
            if ((bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)) {
               throw new BootstrapMethodError();
            }
            // Here arguments[2] is a Class. identity(Class).invoke converts the bootstrap result
            // to that type, and a result that does not fit throws, which the catch below wraps.
            return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
         } catch (Error error) {
            throw error;
         } catch (Throwable thrown) {
            throw new BootstrapMethodError(thrown);
         }
      }

      /**
       * Maps a reflective failure to the LinkageError that linking at run time would raise.
       */
      static LinkageError failure(ReflectiveOperationException thrown) {
         LinkageError error;
         // A cause that is already a LinkageError is returned as it is.
         if (thrown.getCause() instanceof LinkageError) {
            error = (LinkageError) thrown.getCause();
            return error;
         }
         // IncompatibleClassChangeError is the fallback. The three checks below replace it for
         // access, method and field failures.
         error = new IncompatibleClassChangeError(thrown.getMessage());
         if (thrown instanceof IllegalAccessException) {
            error = new IllegalAccessError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchMethodException) {
            error = new NoSuchMethodError(thrown.getMessage());
         }
         if (thrown instanceof NoSuchFieldException) {
            error = new NoSuchFieldError(thrown.getMessage());
         }
         // The cause is the reflective exception's own cause when it has one, or the exception
         // itself otherwise.
         error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
         return error;
      }

      /**
       * Same unchecked rethrow as rethrow. Callers write throw pass(...) so the compiler sees the
       * method end.
       */
      static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
         throw (T) thrown;
      }

    }

    /**
     * Decrypts the alias tested in the hash 114 branch of the one-argument switch. Every
     * GeneralSecurityException that decrypt declares becomes an IllegalStateException. The
     * RuntimeException decrypt throws on a failed provider lookup passes through as it is.
     */
    private static String alias114(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 1320814727 in the one-argument switch. Security exceptions
     * become IllegalStateException.
     */
    private static String alias1320814727(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 1895817970, matched only in the one-argument switch.
     */
    private static String alias1895817970(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 3198785 in the one-argument switch.
     */
    private static String alias3198785(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 3642 in the one-argument switch.
     */
    private static String alias3642(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 397809717 in the one-argument switch. The two-argument switch
     * has its own wrapper for that hash.
     */
    private static String alias397809717(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 63 in the one-argument switch.
     */
    private static String alias63(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -1130475272 in the one-argument switch.
     */
    private static String aliasNeg1130475272(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -308193456 in the one-argument switch. It is called with an
     * unmasked key.
     */
    private static String aliasNeg308193456(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -934641255. Its key is passed without a mask.
     */
    private static String aliasNeg934641255(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the first of the three permissions that admit cases 0 to 3.
     */
    private static String channelPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission text named in the NO_PERMISSION reply for cases 0 to 3.
     */
    private static String channelPermissionName(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the prefix that is joined with the lower-cased name to form a new channel's
     * permission.
     */
    private static String channelPermissionPrefix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission checked before a channel is created.
     */
    private static String createPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission text named when creation is refused.
     */
    private static String createPermissionName(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts completion word 0 from slot 60 during class initialization. A failure here makes
     * the class fail to initialize.
     */
    private static String decodeSite0(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts completion word 1 from slot 61 during class initialization.
     */
    private static String decodeSite1(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts completion word 2 from slot 62 during class initialization.
     */
    private static String decodeSite2(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts completion word 3 from slot 63 during class initialization.
     */
    private static String decodeSite3(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the command name that the constructor passes to the base class, from slot offsetA.
     */
    private static String decryptSite62(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission the constructor passes to setPermission, from slot offsetB.
     */
    private static String decryptSite63(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the format string given to every new channel.
     */
    private static String defaultChannelFormat(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission checked before a channel is deleted.
     */
    private static String deletePermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission text named when deletion is refused.
     */
    private static String deletePermissionName(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the last line of the help screen.
     */
    private static String helpFooter(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the first line of the help screen.
     */
    private static String helpHeader(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed before the label on the second help usage line.
     */
    private static String helpSecondUsagePrefix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed after the label on the second help usage line. Its index is masked
     * at the call.
     */
    private static String helpSecondUsageSuffix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed before the label on the third help usage line.
     */
    private static String helpThirdUsagePrefix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed after the label on the third help usage line.
     */
    private static String helpThirdUsageSuffix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed before the label on the first help usage line.
     */
    private static String helpUsagePrefix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed after the label on the first help usage line.
     */
    private static String helpUsageSuffix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label that sits between the version and the build name on the status line.
     */
    private static String infoBuildLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text that ends the status line when settings report disabled.
     */
    private static String infoDisabledText(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the divider line placed before the usage hint.
     */
    private static String infoDivider(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text that ends the status line when settings report enabled.
     */
    private static String infoEnabledText(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the last line of the status screen.
     */
    private static String infoFooter(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label placed before the formatter plugin's name.
     */
    private static String infoFormatterLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the separator between the formatter plugin's name and its version.
     */
    private static String infoFormatterSeparator(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the first line of the status screen.
     */
    private static String infoHeader(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed before the license name when a license verifier exists.
     */
    private static String infoLicenseActive(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label that starts the license line.
     */
    private static String infoLicenseLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text shown when getLicenseVerifier returned null.
     */
    private static String infoLicenseMissing(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label that starts the recent-entry line.
     */
    private static String infoRecentLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text shown when getRecentEntry returned null.
     */
    private static String infoRecentMissing(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the text placed before the formatted timestamp of the recent entry.
     */
    private static String infoRecentPresent(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the title that opens the details block.
     */
    private static String infoSectionTitle(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the separator after the status block.
     */
    private static String infoSeparator(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the extra line shown when the client state equals warningState.
     */
    private static String infoStateWarning(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label placed before api.getStatus() on the status line.
     */
    private static String infoStatusLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the prefix of the usage line, placed before the USAGE_HINT text.
     */
    private static String infoUsagePrefix(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the label that starts the status line, placed before owner.getVersion().
     */
    private static String infoVersionLabel(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission checked before the menu task is scheduled.
     */
    private static String menuPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission text named when the menu is refused.
     */
    private static String menuPermissionName(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the reply sent when owner.reload() returns false.
     */
    private static String reloadFailed(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission checked before owner.reload() is called.
     */
    private static String reloadPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the permission text named when reload is refused.
     */
    private static String reloadPermissionName(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the second of the three permissions that admit cases 0 to 3.
     */
    private static String secondaryChannelPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 1320814727 in the case-sensitive two-argument switch.
     */
    private static String targetAlias1320814727(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash 397809717 in the two-argument switch. The only masked key there.
     */
    private static String targetAlias397809717(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -1130475272 in the two-argument switch. Its index is masked at
     * the call.
     */
    private static String targetAliasNeg1130475272(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -2020599460, which only the two-argument switch tests.
     */
    private static String targetAliasNeg2020599460(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the alias for hash -308193456 in the two-argument switch.
     */
    private static String targetAliasNeg308193456(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Decrypts the third of the three permissions that admit cases 0 to 3.
     */
    private static String tertiaryChannelPermission(int index, long key) {
        try {
            return decrypt(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
