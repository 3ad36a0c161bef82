/*
 * Handles a chat command whose behaviour depends on how many arguments it gets. With none it sends
 * an information screen; with one it runs a one-word subcommand; with two it creates or deletes a
 * channel named by the second word, or resumes a pending edit. Subcommand words are matched by
 * String.hashCode and then by equality against texts decoded at run time, and most messages,
 * permission nodes and aliases come from static helper calls rather than literals. The static
 * initializer sets the numeric fields, allocates the string tables, runs loadStringData and builds
 * the tab-completion list, and the JVM finishes it before the constructor or perform can run.
 * Beside this, decodeString decrypts Base64 entries with a key built through DESKeySpec, and the
 * decodeString and decodeSite families link a call site on first use and cache it per cell in
 * atomic arrays.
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

public class ChannelCommand
        extends ChatCommand4<nChat> {
    /**
     * These static fields are assigned only in the static initializer below. The stringIndex,
     * stringMask and stringKey groups pair up by number: an index, sometimes ANDed with its mask,
     * and a key are passed together to one decoder call, as the constructor and the completion
     * list show. Some numbers also have a stringSalt computed the same way.
     */
    private static int stringIndex50;
    private static long stringKey16;
    private static int stringIndex24;
    private static int stringIndex29;
    private static int stringIndex47;
    private static int stringIndex6;
    private static int stringMask53;
    private static int stringCacheSize;
    private static int stringMask0;
    private static long stringKey44;
    private static long stringKey25;
    private static int one16;
    private static int one20;
    private static int one1;
    private static int zero13;
    private static int stringIndex37;
    private static int stringMask42;
    private static int stringIndex3;
    private static long stringKey45;
    private static int zero21;
    private static long stringKey11;
    private static int two9;
    private static long stringSalt50;
    /**
     * Cache array whose length is stringCacheSize. The static initializer allocates it just before
     * loadStringData runs, and it is null until then, so nothing that reads it may run earlier
     * during class initialization.
     */
    private static String[] stringCache;
    private static int five;
    private static long stringKey49;
    private static int stringIndex27;
    private static long stringKey13;
    private static long stringKey19;
    private static int completionSlot3;
    private static int stringIndex60;
    private static int two2;
    private static int stringMask22;
    private static long stringSalt5;
    private static int stringMask25;
    private static int zero6;
    private static int stringMask35;
    private static int stringIndex20;
    private static long longState;
    private static long stringKey58;
    private static int nine1;
    private static int four1;
    private static int stringIndex19;
    private static int stringIndex10;
    private static int completionCount;
    private static long stringSalt51;
    private static int one12;
    private static int one13;
    private static int one7;
    private static long stringSalt19;
    private static int stringMask14;
    private static int stringIndex48;
    private static int two5;
    private static int two1;
    private static int stringIndex13;
    private static int stringMask4;
    private static int stringIndex34;
    private static int stringIndex1;
    private static int one17;
    private static int stringIndex36;
    private static int stringMask12;
    private static int seven;
    private static double doubleFifty;
    private static int stringMask41;
    private static int eight;
    private static int stringMask20;
    private static int zero3;
    private static int zero2;
    private static long stringSalt58;
    private static long stringKey55;
    private static int one9;
    private static int stringIndex31;
    /**
     * Table whose length is stringDataSize, allocated next to stringCache and filled by
     * loadStringData in the static initializer.
     */
    private static String[] stringData;
    private static long stringKey39;
    private static long stringKey34;
    private static long stringKey37;
    private static int one19;
    private static int minusOne1;
    private static int stringMask17;
    private static int stringMask11;
    private static int six;
    private static long stringKey6;
    private static int stringMask39;
    private static int zero11;
    private static long stringKey61;
    private static long stringKey59;
    private static int zero7;
    private static long stringKey18;
    private static long stringSalt18;
    private static int stringIndex40;
    private static int stringIndex7;
    private static int stringMask32;
    private static long stringSalt24;
    private static long stringSalt6;
    private static int stringIndex32;
    private static int zero20;
    private static int stringMask48;
    private static int zero16;
    private static int zero17;
    private static int one3;
    private static int stringIndex2;
    private static int one15;
    private static long stringKey38;
    private static int completionSlot2;
    private static int stringIndex51;
    private static int two6;
    private static int stringIndex23;
    private static long stringKey9;
    private static long stringKey35;
    private static long stringKey2;
    private static int three1;
    private static long stringSalt55;
    private static int stringIndex62;
    private static double doubleThousand;
    private static int completionSlot0;
    private static int stringIndex55;
    private static int three2;
    private static long stringKey24;
    private static int stringMask45;
    private static long stringKey57;
    private static int stringIndex15;
    private static int stringIndex21;
    private static int two3;
    private static int two4;
    private static long stringKey48;
    private static int stringIndex25;
    private static int zero12;
    private static int stringIndex4;
    private static long stringKey12;
    private static int stringIndex57;
    private static int stringMask59;
    private static long stringSalt54;
    private static long stringKey53;
    private static int stringIndex22;
    private static int one21;
    private static int stringMask38;
    private static int zero19;
    private static long stringKey1;
    private static long stringKey36;
    private static int stringIndex17;
    private static long stringKey41;
    private static int stringIndex12;
    private static long stringKey10;
    private static long stringSalt15;
    private static int stringIndex30;
    private static int stringMask61;
    private static int stringIndex43;
    private static int stringIndex5;
    private static long stringKey3;
    private static int stringIndex58;
    private static int one11;
    private static int one18;
    private static long stringKey22;
    private static long stringKey14;
    private static long stringKey0;
    private static int stringIndex52;
    private static int four2;
    private static int stringIndex56;
    private static long stringKey62;
    private static long stringKey4;
    private static int stringIndex33;
    private static int zero5;
    private static long stringSalt47;
    private static long stringKey50;
    private static int zero1;
    private static long stringKey7;
    private static int one5;
    private static int stringMask9;
    private static int stringIndex26;
    private static long stringKey40;
    private static long stringKey63;
    private static int two7;
    private static long stringSalt56;
    private static int zero9;
    private static long stringKey33;
    private static long stringKey30;
    private static int stringIndex45;
    private static int stringIndex59;
    private static int zero4;
    private static int one22;
    private static int one14;
    private static long stringKey43;
    private static int stringDataSize;
    private static long stringKey28;
    private static long stringKey17;
    private static long stringSalt57;
    private static long stringKey42;
    private static long stringKey23;
    private static long stringKey29;
    private static long stringSalt52;
    /**
     * Tab-completion candidates, built once from four decoded texts at the end of the static
     * initializer. Arrays.asList gives a fixed-size list backed by its array, so add or remove on
     * it throws UnsupportedOperationException.
     */
    private static final List<String> completions;
    private static long stringKey27;
    private static int stringIndex28;
    private static long stringSalt23;
    private static long stringKey31;
    private static long stringKey21;
    private static long stringSalt27;
    private static int one10;
    private static int stringMask13;
    private static int stringIndex39;
    private static int stringIndex14;
    private static int zero14;
    private static long stringKey20;
    private static int stringMask43;
    private static long stringKey46;
    private static int stringIndex46;
    private static long stringKey60;
    private static int stringIndex42;
    private static int stringMask3;
    private static int zero8;
    private static int stringIndex53;
    private static long stringKey52;
    private static int completionSlot1;
    private static int one8;
    private static int one6;
    private static int stringIndex54;
    private static long stringKey54;
    private static double doubleFive;
    /**
     * Java uses only the low five bits of an int shift distance, so 79 and -79 each rotate by a
     * fixed amount. Rotating zero gives zero either way, so stringIndex0 starts at 0. Field
     * initializers and static blocks run in textual order, so this value is set before the static
     * block below.
     */
    private static int stringIndex0 = 0 >>> 79 | 0 << -79;
    private static int minusOne2;
    private static long stringKey47;
    private static long stringKey5;
    private static int stringIndex18;
    private static long stringKey32;
    private static int stringIndex9;
    private static int stringIndex38;
    private static int one2;
    private static long stringKey26;
    private static int zero22;
    private static int stringIndex35;
    private static long stringKey15;
    private static int stringIndex61;
    private static int two8;
    private static int zero18;
    private static int zero10;
    private static int stringIndex11;
    private static int stringIndex63;
    private static int nine2;
    private static int one4;
    private static long stringSalt44;
    private static long stringKey51;
    private static int stringIndex16;
    private static int stringIndex41;
    private static int stringMask26;
    private static int stringIndex44;
    private static long stringKey8;
    private static long stringKey56;
    private static int stringMask30;
    private static long stringSalt49;
    private static int stringIndex49;
    private static int stringIndex8;
    private static long stringSalt29;
    private static int zero15;

    // Obfuscated constant pool: string indices, masks and decode keys, followed by the string tables
    static {
        // The form x >>> n | x << -n rotates the 32-bit value right by n modulo 32. The trailing &
        // ~0 ANDs with all ones and changes nothing. Rotating -1 by any amount gives -1, so
        // stringMask0 keeps every bit of the index it is applied to.
        stringMask0 = (-1 >>> 8 | -1 << -8) & ~0;
        // Long.reverse flips the bit order of the 64-bit literal, so the key used at run time is
        // the reversed value, not the literal as written. The same literal recurs for many
        // stringKey fields, so those fields hold equal keys.
        stringKey0 = Long.reverse(2869144496932540677L);
        stringIndex1 = (524288 >>> 179 | 524288 << -179) & ~0;
        stringKey1 = Long.reverse(2869144496932540677L);
        // ~222 + 1 parses as (~222) + 1, which is -222 in two's complement. This is the same
        // rotate form as x << -222, and only 222 modulo 32 affects the result.
        stringIndex2 = (Integer.MIN_VALUE >>> 222 | Integer.MIN_VALUE << ~222 + 1) & ~0;
        stringKey2 = Long.reverse(2869144496932540677L);
        stringIndex3 = (100663296 >>> 153 | 100663296 << -153) & ~0;
        stringMask3 = (-1 >>> 145 | -1 << ~145 + 1) & ~0;
        stringKey3 = Long.reverse(2869144496932540677L);
        stringIndex4 = 16777216 >>> 118 | 16777216 << -118;
        stringMask4 = (-1 >>> 29 | -1 << -29) & ~0;
        stringKey4 = Long.reverse(2869144496932540677L);
        // Integer.reverse mirrors all 32 bits, so the stored index is the bit-reversed literal. A
        // negative literal just has its top bit set, and that bit becomes the lowest bit after
        // reversal.
        stringIndex5 = Integer.reverse(-1610612736);
        // Index 5 gets a different key literal and a salt, while indices 0 to 4 get only the
        // shared key. The salt is computed with Long.reverse like the keys.
        stringKey5 = Long.reverse(-157274452660432635L);
        stringSalt5 = Long.reverse(-2738188573441261568L);
        stringIndex6 = (98304 >>> 110 | 98304 << -110) & ~0;
        stringKey6 = Long.reverse(-157274452660432635L);
        stringSalt6 = Long.reverse(-2738188573441261568L);
        stringIndex7 = Integer.reverse(-536870912);
        stringKey7 = Long.reverse(2869144496932540677L);
        nine1 = -1879048192 >>> 124 | -1879048192 << -124;
        stringIndex8 = Integer.reverse(268435456);
        stringKey8 = Long.reverse(2869144496932540677L);
        stringIndex9 = 1073741826 >>> 190 | 1073741826 << ~190 + 1;
        // Integer.reverse(-1) is -1, so this mask, like every mask built this way, keeps all 32
        // bits of the value it is ANDed with.
        stringMask9 = Integer.reverse(-1);
        stringKey9 = Long.reverse(2869144496932540677L);
        stringIndex10 = Integer.reverse(1342177280);
        stringKey10 = Long.reverse(2869144496932540677L);
        stringIndex11 = Integer.reverse(-805306368);
        stringMask11 = -1 >>> 99 | -1 << -99;
        stringKey11 = Long.reverse(2869144496932540677L);
        stringIndex12 = 1536 >>> 231 | 1536 << ~231 + 1;
        stringMask12 = Integer.reverse(-1);
        stringKey12 = Long.reverse(2869144496932540677L);
        stringIndex13 = (436207616 >>> 249 | 436207616 << -249) & ~0;
        stringMask13 = -1 >>> 19 | -1 << ~19 + 1;
        stringKey13 = Long.reverse(2869144496932540677L);
        stringIndex14 = Integer.reverse(1879048192);
        stringMask14 = -1 >>> 201 | -1 << ~201 + 1;
        stringKey14 = Long.reverse(2869144496932540677L);
        stringIndex15 = Integer.reverse(-268435456);
        stringKey15 = Long.reverse(-157274452660432635L);
        stringSalt15 = Long.reverse(-2738188573441261568L);
        stringIndex16 = Integer.reverse(134217728);
        stringKey16 = Long.reverse(2869144496932540677L);
        stringIndex17 = Integer.reverse(-2013265920);
        stringMask17 = -1 >>> 3 | -1 << ~3 + 1;
        stringKey17 = Long.reverse(2869144496932540677L);
        stringIndex18 = (2359296 >>> 49 | 2359296 << -49) & ~0;
        stringKey18 = Long.reverse(-157274452660432635L);
        stringSalt18 = Long.reverse(-2738188573441261568L);
        stringIndex19 = 155648 >>> 13 | 155648 << ~13 + 1;
        stringKey19 = Long.reverse(-157274452660432635L);
        stringSalt19 = Long.reverse(-2738188573441261568L);
        stringIndex20 = Integer.reverse(671088640);
        stringMask20 = Integer.reverse(-1);
        stringKey20 = Long.reverse(2869144496932540677L);
        // The one, two, zero and minusOne fields use the same rotate and reverse forms. Rotating
        // or reversing zero always gives zero, and rotating -1 gives -1. So every zero field here
        // ends up 0 and both minusOne fields end up -1.
        one1 = (8 >>> 35 | 8 << -35) & ~0;
        zero1 = (0 >>> 113 | 0 << ~113 + 1) & ~0;
        stringIndex21 = Integer.reverse(-1476395008);
        stringKey21 = Long.reverse(2869144496932540677L);
        zero2 = Integer.reverse(0);
        one2 = Integer.reverse(Integer.MIN_VALUE);
        minusOne1 = (-1 >>> 33 | -1 << ~33 + 1) & ~0;
        stringIndex22 = (-1073741822 >>> 189 | -1073741822 << ~189 + 1) & ~0;
        stringMask22 = (-1 >>> 2 | -1 << ~2 + 1) & ~0;
        stringKey22 = Long.reverse(2869144496932540677L);
        zero3 = Integer.reverse(0);
        stringIndex23 = Integer.reverse(-402653184);
        stringKey23 = Long.reverse(-157274452660432635L);
        stringSalt23 = Long.reverse(-2738188573441261568L);
        one3 = (32 >>> 5 | 32 << -5) & ~0;
        stringIndex24 = Integer.reverse(402653184);
        stringKey24 = Long.reverse(-157274452660432635L);
        stringSalt24 = Long.reverse(-2738188573441261568L);
        two1 = Integer.reverse(1073741824);
        stringIndex25 = Integer.reverse(-1744830464);
        stringMask25 = -1 >>> 221 | -1 << -221;
        stringKey25 = Long.reverse(2869144496932540677L);
        three1 = 6144 >>> 75 | 6144 << ~75 + 1;
        stringIndex26 = (26 >>> 224 | 26 << ~224 + 1) & ~0;
        stringMask26 = Integer.reverse(-1);
        stringKey26 = Long.reverse(2869144496932540677L);
        four1 = Integer.reverse(536870912);
        stringIndex27 = Integer.reverse(-671088640);
        stringKey27 = Long.reverse(-157274452660432635L);
        stringSalt27 = Long.reverse(-2738188573441261568L);
        five = Integer.reverse(-1610612736);
        stringIndex28 = Integer.reverse(939524096);
        stringKey28 = Long.reverse(2869144496932540677L);
        six = (24576 >>> 172 | 24576 << ~172 + 1) & ~0;
        stringIndex29 = (1856 >>> 102 | 1856 << -102) & ~0;
        stringKey29 = Long.reverse(-157274452660432635L);
        stringSalt29 = Long.reverse(-2738188573441261568L);
        seven = 3584 >>> 105 | 3584 << ~105 + 1;
        stringIndex30 = (-2147483641 >>> 190 | -2147483641 << ~190 + 1) & ~0;
        stringMask30 = Integer.reverse(-1);
        stringKey30 = Long.reverse(2869144496932540677L);
        eight = Integer.reverse(268435456);
        stringIndex31 = 130023424 >>> 214 | 130023424 << -214;
        stringKey31 = Long.reverse(2869144496932540677L);
        nine2 = 301989888 >>> 185 | 301989888 << ~185 + 1;
        stringIndex32 = Integer.reverse(67108864);
        stringMask32 = -1 >>> 148 | -1 << ~148 + 1;
        stringKey32 = Long.reverse(2869144496932540677L);
        stringIndex33 = Integer.reverse(-2080374784);
        stringKey33 = Long.reverse(2869144496932540677L);
        stringIndex34 = (557056 >>> 174 | 557056 << ~174 + 1) & ~0;
        stringKey34 = Long.reverse(2869144496932540677L);
        one4 = (33554432 >>> 89 | 33554432 << -89) & ~0;
        zero4 = Integer.reverse(0);
        stringIndex35 = (1174405120 >>> 217 | 1174405120 << ~217 + 1) & ~0;
        stringMask35 = Integer.reverse(-1);
        stringKey35 = Long.reverse(2869144496932540677L);
        two2 = Integer.reverse(1073741824);
        zero5 = 0 >>> 150 | 0 << -150;
        one5 = (4096 >>> 204 | 4096 << -204) & ~0;
        stringIndex36 = 18874368 >>> 147 | 18874368 << ~147 + 1;
        stringKey36 = Long.reverse(2869144496932540677L);
        stringIndex37 = (671088641 >>> 251 | 671088641 << -251) & ~0;
        stringKey37 = Long.reverse(2869144496932540677L);
        stringIndex38 = Integer.reverse(1677721600);
        stringMask38 = (-1 >>> 81 | -1 << -81) & ~0;
        stringKey38 = Long.reverse(2869144496932540677L);
        stringIndex39 = (5111808 >>> 177 | 5111808 << -177) & ~0;
        stringMask39 = Integer.reverse(-1);
        stringKey39 = Long.reverse(2869144496932540677L);
        stringIndex40 = 81920 >>> 235 | 81920 << -235;
        stringKey40 = Long.reverse(2869144496932540677L);
        stringIndex41 = (10747904 >>> 210 | 10747904 << ~210 + 1) & ~0;
        stringMask41 = Integer.reverse(-1);
        stringKey41 = Long.reverse(2869144496932540677L);
        stringIndex42 = Integer.reverse(1409286144);
        stringMask42 = Integer.reverse(-1);
        stringKey42 = Long.reverse(2869144496932540677L);
        stringIndex43 = (721420288 >>> 216 | 721420288 << ~216 + 1) & ~0;
        stringMask43 = Integer.reverse(-1);
        stringKey43 = Long.reverse(2869144496932540677L);
        stringIndex44 = (1408 >>> 69 | 1408 << ~69 + 1) & ~0;
        stringKey44 = Long.reverse(-157274452660432635L);
        stringSalt44 = Long.reverse(-2738188573441261568L);
        one6 = Integer.reverse(Integer.MIN_VALUE);
        zero6 = Integer.reverse(0);
        stringIndex45 = Integer.reverse(-1275068416);
        stringMask45 = (-1 >>> 251 | -1 << ~251 + 1) & ~0;
        stringKey45 = Long.reverse(2869144496932540677L);
        stringIndex46 = 92 >>> 161 | 92 << ~161 + 1;
        stringKey46 = Long.reverse(2869144496932540677L);
        zero7 = Integer.reverse(0);
        zero8 = (0 >>> 210 | 0 << -210) & ~0;
        stringIndex47 = Integer.reverse(-201326592);
        stringKey47 = Long.reverse(-157274452660432635L);
        stringSalt47 = Long.reverse(-2738188573441261568L);
        one7 = Integer.reverse(Integer.MIN_VALUE);
        zero9 = 0 >>> 64 | 0 << -64;
        stringIndex48 = Integer.reverse(201326592);
        stringMask48 = Integer.reverse(-1);
        stringKey48 = Long.reverse(2869144496932540677L);
        zero10 = (0 >>> 65 | 0 << ~65 + 1) & ~0;
        two3 = 8192 >>> 12 | 8192 << ~12 + 1;
        zero11 = (0 >>> 69 | 0 << ~69 + 1) & ~0;
        one8 = 16777216 >>> 88 | 16777216 << -88;
        one9 = (16384 >>> 174 | 16384 << -174) & ~0;
        two4 = 65536 >>> 111 | 65536 << ~111 + 1;
        minusOne2 = (-1 >>> 24 | -1 << -24) & ~0;
        stringIndex49 = 12845056 >>> 114 | 12845056 << -114;
        stringKey49 = Long.reverse(-157274452660432635L);
        stringSalt49 = Long.reverse(-2738188573441261568L);
        zero12 = (0 >>> 215 | 0 << ~215 + 1) & ~0;
        stringIndex50 = 1600 >>> 101 | 1600 << -101;
        stringKey50 = Long.reverse(-157274452660432635L);
        stringSalt50 = Long.reverse(-2738188573441261568L);
        one10 = (32 >>> 133 | 32 << -133) & ~0;
        stringIndex51 = (52224 >>> 202 | 52224 << ~202 + 1) & ~0;
        stringKey51 = Long.reverse(-157274452660432635L);
        stringSalt51 = Long.reverse(-2738188573441261568L);
        two5 = Integer.reverse(1073741824);
        stringIndex52 = 208 >>> 34 | 208 << ~34 + 1;
        stringKey52 = Long.reverse(-157274452660432635L);
        stringSalt52 = Long.reverse(-2738188573441261568L);
        three2 = (6 >>> 193 | 6 << -193) & ~0;
        stringIndex53 = 13568 >>> 40 | 13568 << ~40 + 1;
        stringMask53 = Integer.reverse(-1);
        stringKey53 = Long.reverse(2869144496932540677L);
        four2 = Integer.reverse(536870912);
        stringIndex54 = (1610612739 >>> 252 | 1610612739 << ~252 + 1) & ~0;
        stringKey54 = Long.reverse(-157274452660432635L);
        stringSalt54 = Long.reverse(-2738188573441261568L);
        one11 = 67108864 >>> 58 | 67108864 << ~58 + 1;
        zero13 = 0 >>> 117 | 0 << -117;
        stringIndex55 = Integer.reverse(-335544320);
        stringKey55 = Long.reverse(-157274452660432635L);
        stringSalt55 = Long.reverse(-2738188573441261568L);
        two6 = Integer.reverse(1073741824);
        zero14 = Integer.reverse(0);
        one12 = 4096 >>> 172 | 4096 << -172;
        one13 = Integer.reverse(Integer.MIN_VALUE);
        zero15 = (0 >>> 102 | 0 << ~102 + 1) & ~0;
        one14 = 256 >>> 200 | 256 << ~200 + 1;
        one15 = Integer.reverse(Integer.MIN_VALUE);
        zero16 = (0 >>> 180 | 0 << ~180 + 1) & ~0;
        stringIndex56 = Integer.reverse(469762048);
        stringKey56 = Long.reverse(-157274452660432635L);
        stringSalt56 = Long.reverse(-2738188573441261568L);
        stringIndex57 = Integer.reverse(-1677721600);
        stringKey57 = Long.reverse(-157274452660432635L);
        stringSalt57 = Long.reverse(-2738188573441261568L);
        // Each of the three double fields reverses a long's bits and reads the result as an IEEE
        // 754 double. The literal shown is therefore not the numeric value the field holds.
        doubleThousand = Double.longBitsToDouble(Long.reverse(192770L));
        doubleFifty = Double.longBitsToDouble(Long.reverse(37378L));
        doubleFive = Double.longBitsToDouble(Long.reverse(10242L));
        one16 = Integer.reverse(Integer.MIN_VALUE);
        two7 = Integer.reverse(1073741824);
        zero17 = 0 >>> 131 | 0 << ~131 + 1;
        one17 = 128 >>> 167 | 128 << -167;
        stringIndex58 = 3801088 >>> 240 | 3801088 << -240;
        stringKey58 = Long.reverse(-157274452660432635L);
        stringSalt58 = Long.reverse(-2738188573441261568L);
        one18 = Integer.reverse(Integer.MIN_VALUE);
        zero18 = Integer.reverse(0);
        stringIndex59 = (1610612743 >>> 221 | 1610612743 << ~221 + 1) & ~0;
        stringMask59 = Integer.reverse(-1);
        stringKey59 = Long.reverse(2869144496932540677L);
        two8 = (4194304 >>> 213 | 4194304 << -213) & ~0;
        zero19 = 0 >>> 54 | 0 << ~54 + 1;
        one19 = Integer.reverse(Integer.MIN_VALUE);
        one20 = (1048576 >>> 212 | 1048576 << -212) & ~0;
        zero20 = Integer.reverse(0);
        zero21 = (0 >>> 83 | 0 << ~83 + 1) & ~0;
        two9 = Integer.reverse(1073741824);
        zero22 = Integer.reverse(0);
        one21 = 8388608 >>> 247 | 8388608 << -247;
        one22 = 128 >>> 103 | 128 << ~103 + 1;
        // These three sizes set the lengths of stringCache, stringData and the completion array.
        // Every index later written into one of those arrays must be below its size, or the write
        // throws ArrayIndexOutOfBoundsException.
        stringCacheSize = (8388608 >>> 17 | 8388608 << ~17 + 1) & ~0;
        stringDataSize = Integer.reverse(33554432);
        completionCount = Integer.reverse(536870912);
        // The four completionSlot values place each decoded completion in the array. If two of
        // them were equal, one text would be overwritten and another slot would stay null in the
        // final list.
        completionSlot0 = (0 >>> 88 | 0 << -88) & ~0;
        stringIndex60 = 30 >>> 191 | 30 << ~191 + 1;
        stringKey60 = Long.reverse(2869144496932540677L);
        completionSlot1 = Integer.reverse(Integer.MIN_VALUE);
        stringIndex61 = Integer.reverse(-1140850688);
        stringMask61 = (-1 >>> 86 | -1 << ~86 + 1) & ~0;
        stringKey61 = Long.reverse(2869144496932540677L);
        completionSlot2 = (8 >>> 66 | 8 << ~66 + 1) & ~0;
        stringIndex62 = 992 >>> 228 | 992 << ~228 + 1;
        stringKey62 = Long.reverse(2869144496932540677L);
        completionSlot3 = 3072 >>> 202 | 3072 << ~202 + 1;
        stringIndex63 = -1073741809 >>> 62 | -1073741809 << -62;
        stringKey63 = Long.reverse(2869144496932540677L);
        // Both tables are allocated before loadStringData runs, because it writes into them. The
        // completion texts are decoded only after that call returns.
        stringCache = new String[stringCacheSize];
        stringData = new String[stringDataSize];
        loadStringData();
        // The array length is completionCount. Its four slots are filled through four different
        // decryptor methods, each given the numbered index and key from fields 60 to 63; index 61
        // is ANDed with its mask first.
        String[] ss = new String[completionCount];
        ss[completionSlot0] = decryptString0(stringIndex60, stringKey60);
        ss[completionSlot1] = decryptString1(stringIndex61 & stringMask61, stringKey61);
        ss[completionSlot2] = decryptString2(stringIndex62, stringKey62);
        ss[completionSlot3] = decryptString3(stringIndex63, stringKey63);
        // Arrays.asList wraps ss without copying, so the list shows the array exactly as it was
        // filled here. No other reference to ss survives this block.
        completions = Arrays.asList(ss);
    }

    /**
     * The JVM completes the static initializer before any constructor runs, so the index, mask and
     * key fields are already set when they are passed here.
     */
    public ChannelCommand() {
        // The command name given to the parent is decoded from stringIndex0 ANDed with
        // stringMask0, plus stringKey0. stringIndex0 is 0, so the AND gives 0 whatever the mask
        // is.
        super(decryptString4(stringIndex0 & stringMask0, stringKey0));
        enableAsync();
        // The description uses index 1 with no mask, together with key 1.
        setDescription(decryptString5(stringIndex1, stringKey1));
    }
    /**
     * The fields from here to commandAliasStart feed perform. Seed and SeedMask fields are
     * combined by AND, and Key and KeyMask fields by XOR, into the two arguments of each text
     * helper. Index and ArgCount fields size and fill the parameter arrays passed to
     * Messages.format.
     */
    private static int channelAlias1320814727Seed;
    private static long timestampMissingKey;
    private static int aliasMinus1130475272Seed;
    private static int alias114Seed;
    private static int playerActionPermissionSeed;
    private static int enabledStateSeed;
    private static int channelAliasMinus2020599460SeedMask;
    private static int controlFlag;
    private static long actionPermissionKey;
    private static long alias397809717Key;
    private static int defaultMentionable;
    private static int channelDeletedArgCount;
    private static int usageArgCount;
    private static int createDeniedPermissionIndex;
    private static int topUsageStartSeed;
    private static int bottomUsageEndSeedMask;
    private static int versionLabelSeed;
    private static long actionDeniedPermissionKey;
    private static int editPlayersOnlyArgCount;
    private static long verifierLabelKey;
    private static int unknownChannelSubcommandArgCount;
    private static long channelAlias1320814727KeyMask;
    /**
     * Filled by initStrings at indices 0 to 63, so its length must be at least 64 by the time that
     * method runs.
     */
    private static String[] decodedStrings;
    private static int alias63Index;
    private static long channelAliasMinus308193456Key;
    private static int alias63Seed;
    private static long verifierMissingKey;
    private static long infoFooterKey;
    private static int subcommandUsageArgCount;
    private static int aliasMinus308193456SeedMask;
    private static long sectionLabelKeyMask;
    private static int alias397809717SeedMask;
    private static int actionDeniedPermissionIndex;
    private static int manageDeniedPermissionSeedMask;
    private static int usagePrefixSeed;
    private static long baseSeed;
    private static long deletePermissionKey;
    /**
     * Compared with the current mode from getCallSiteLinks() to decide whether the information
     * screen includes the mode notice line.
     */
    private static int noticeMode;
    private static int alias3198785Index;
    private static int infoFooterSeed;
    private static int infoTitleSeed;
    private static long channelAliasMinus1130475272KeyMask;
    private static int channelExistsNameIndex;
    /**
     * Name length above which a new channel's command alias is cut to substring(commandAliasStart,
     * commandAliasEnd). Names of this length or shorter are used whole.
     */
    private static int commandAliasMaxLength;
    private static int playerActionDeniedArgCount;
    private static long infoFooterKeyMask;
    private static int timestampLabelSeedMask;
    private static int playerActionDeniedPermissionSeed;
    private static int channelAliasMinus1130475272Index;
    private static int aliasMinus1130475272Index;
    private static int verifierMissingSeed;
    private static int versionSeparatorSeedMask;
    private static int manageFallbackPermissionSeed;
    private static int branchState;
    private static int channelCreatedLabelIndex;
    private static int subcommandHelpHeaderSeed;
    private static int verifierPrefixSeedMask;
    private static int alias114Index;
    /**
     * Passed to the channel builder as messageCost for each created channel. defaultMinBalance and
     * defaultMessageDelay fill the neighbouring builder settings the same way.
     */
    private static double defaultMessageCost;
    private static int bottomUsageStartSeedMask;
    private static int aliasMinus934641255Index;
    private static int usagePrefixSeedMask;
    private static int aliasMinus308193456Index;
    /**
     * Position in args of the subcommand word. It is read only after the empty-args case has
     * returned.
     */
    private static int subcommandArgIndex;
    private static long deletePermissionKeyMask;
    private static long createDeniedPermissionKey;
    /**
     * Position in args of the channel name or edit key. It is read before args.length is compared
     * with channelArgCount.
     */
    private static int channelNameArgIndex;
    private static int alias1895817970Seed;
    private static String[] encodedStrings;
    private static long middleUsageStartKey;
    private static long manageFallbackPermissionKey;
    private static long topUsageStartKey;
    private static int channelNotFoundNameIndex;
    /**
     * Starting value of the one-word dispatch index. It remains when no alias text matches, and
     * the second switch then acts on it.
     */
    private static int noSubcommandMatch;
    private static int kindLabelSeedMask;
    private static int verifierLabelSeedMask;
    private static int alias3642Index;
    private static long enabledStateKey;
    private static int middleUsageStartSeedMask;
    private static int unknownSubcommandLabelIndex;
    private static long deleteDeniedPermissionKey;
    private static int actionDoneArgCount;
    private static long authorLabelKey;
    private static long authorLabelKeyMask;
    private static int middleUsageEndSeed;
    private static int disabledStateSeed;
    private static int managePermissionSeedMask;
    private static long aliasMinus1130475272KeyMask;
    private static long enabledStateKeyMask;
    private static int managePermissionSeed;
    private static int channelDeletedNameIndex;
    private static int playerActionDeniedPermissionSeedMask;
    private static int commandAliasIndex;
    private static int channelCreatedNameIndex;
    private static int alias1320814727Index;
    private static int helpHeaderSeed;
    /**
     * Length of the commands array built for a new channel. Only the slot at commandAliasIndex is
     * set, so any other slots stay null.
     */
    private static int commandAliasCount;
    private static long topUsageEndKey;
    private static int channelAliasMinus1130475272Seed;
    private static int channelExistsArgCount;
    private static int alias1320814727Seed;
    private static long infoSeparatorKey;
    private static long manageDeniedPermissionKey;
    private static long helpHeaderKey;
    private static int alias397809717Index;
    private static long createDeniedPermissionKeyMask;
    private static double defaultMinBalance;
    private static int createDeniedPermissionSeed;
    private static int channelAlias397809717Index;
    private static long aliasMinus1130475272Key;
    private static int actionDeniedPermissionSeedMask;
    private static long channelPermissionPrefixKey;
    private static int timestampPrefixSeed;
    private static int helpFooterSeed;
    private static int unknownSubcommandArgCount;
    /**
     * The args.length that selects the two-word dispatch. Any other length past the one-word case
     * reaches no switch and sends nothing.
     */
    private static int channelArgCount;
    private static long playerActionDeniedPermissionKey;
    private static int alias397809717Seed;
    private static int channelAliasMinus308193456Index;
    private static int versionSeparatorSeed;
    private static long verifierPrefixKey;
    private static int channelPermissionPrefixSeed;
    private static int deleteDeniedPermissionSeedMask;
    private static long createPermissionKeyMask;
    private static long channelAliasMinus2020599460Key;
    private static int aliasMinus308193456Seed;
    private static int unknownChannelSubcommandNameIndex;
    private static int topUsageEndSeedMask;
    private static int channelNotFoundLabelIndex;
    private static long stringKey;
    private static long subcommandHelpHeaderKey;
    private static int kindLabelSeed;
    private static long bottomUsageStartKey;
    private static int verifierPrefixSeed;
    private static long infoTitleKey;
    private static long timestampPrefixKeyMask;
    private static int aliasMinus934641255Seed;
    private static int subcommandHelpFooterSeed;
    private static int sectionLabelSeed;
    private static long versionLabelKey;
    private static int deletePermissionSeed;
    private static int createDeniedArgCount;
    private static int deleteDeniedArgCount;
    private static long aliasMinus308193456Key;
    private static long timestampLabelKey;
    private static int channelAlias397809717Seed;
    private static int channelAliasMinus2020599460Index;
    private static int channelFormatSeed;
    private static long versionSeparatorKey;
    private static int manageAltPermissionSeed;
    private static int subcommandUsageLabelIndex;
    private static long playerActionPermissionKeyMask;
    private static long channelAlias1320814727Key;
    private static int usageLabelIndex;
    private static long disabledStateKey;
    private static int subcommandUsageNameIndex;
    private static int infoSeparatorSeedMask;
    private static int alias3198785Seed;
    private static long middleUsageEndKey;
    private static int channelCreatedArgCount;
    private static long channelFormatKeyMask;
    private static int playerActionDeniedPermissionIndex;
    private static long manageAltPermissionKey;
    private static long aliasMinus934641255Key;
    private static int actionDeniedPermissionSeed;
    private static int deleteDeniedPermissionSeed;
    private static int manageDeniedPermissionIndex;
    private static int commandAliasEnd;
    private static long subcommandHelpFooterKey;
    private static long alias3642Key;
    private static long kindLabelKey;
    private static long channelPermissionPrefixKeyMask;
    private static long bottomUsageEndKey;
    private static long alias1320814727Key;
    private static long alias114Key;
    private static long channelAlias397809717KeyMask;
    private static long alias63Key;
    private static int alias3642Seed;
    private static long alias1320814727KeyMask;
    private static long alias1895817970Key;
    private static long helpFooterKey;
    private static long alias63KeyMask;
    private static int channelAlias1320814727Index;
    private static int verifierMissingSeedMask;
    private static int middleUsageStartSeed;
    private static int timestampLabelSeed;
    private static int channelExistsLabelIndex;
    private static long usagePrefixKey;
    private static int subcommandHelpFooterSeedMask;
    private static long notReadyKey;
    private static int notReadySeed;
    private static int bottomUsageEndSeed;
    private static int versionLabelSeedMask;
    private static int playersOnlyArgCount;
    private static int channelAliasMinus2020599460Seed;
    private static long channelAlias397809717Key;
    private static int unknownSubcommandNameIndex;
    private static int actionDeniedArgCount;
    private static int createPermissionSeed;
    private static long createPermissionKey;
    private static double defaultMessageDelay;
    /**
     * Zero by the same rotate form as stringIndex0. Like that field, it is set before the static
     * block runs.
     */
    private static int initState = 0 >>> 79 | 0 << -79;
    /**
     * Starting value of the two-word dispatch choice. It remains when no channel alias matches.
     */
    private static int noChannelSubcommandMatch;
    private static long playerActionPermissionKey;
    private static long sectionLabelKey;
    private static int authorLabelSeed;
    private static long managePermissionKey;
    private static int infoSeparatorSeed;
    private static int topUsageEndSeed;
    /**
     * The args.length that selects the one-word subcommand dispatch.
     */
    private static int singleArgCount;
    private static long alias3198785Key;
    private static int unknownChannelSubcommandLabelIndex;
    private static int manageDeniedPermissionSeed;
    private static long timestampPrefixKey;
    private static int channelNotFoundArgCount;
    private static int deleteDeniedPermissionIndex;
    /**
     * Compared with zero to give the boolean passed to plugin.schedule for the player action.
     * defaultMentionable is turned into the builder's mentionable flag the same way.
     */
    private static int playerActionTaskFlag;
    private static int verifierLabelSeed;
    private static int alias1895817970Index;
    private static int manageDeniedArgCount;
    private static long actionPermissionKeyMask;
    private static long channelAliasMinus1130475272Key;
    private static int timestampMissingSeed;
    private static int bottomUsageStartSeed;
    private static int alias3198785SeedMask;
    private static int actionPermissionSeed;
    private static long modeNoticeKey;
    private static long channelFormatKey;
    private static int aliasMinus934641255SeedMask;
    private static long channelAliasMinus308193456KeyMask;
    private static int channelAliasMinus308193456Seed;
    private static int modeNoticeSeed;
    private static long alias114KeyMask;
    private static int commandAliasStart;

    @Override
    public void perform(ChatTarget sender, String label, String[] args) {
        // An empty args array must return inside this block, because the code after it reads
        // args[subcommandArgIndex] without a length test.
        if (args.length == 0) {
            // links is read once here and reused for the section, verifier and timed label. The
            // mode check below calls getCallSiteLinks() again instead of using it.
            CallSiteLinks links = plugin.getCallSiteLinks();
            SignedMessageVerifier verifier = links.getVerifier();
            TimedLabel timedLabel = links.getTimedLabel();
            EncryptedStrings encryptedStrings = plugin.getEncryptedStrings();
            sender.sendMessage(helpHeaderText(helpHeaderSeed, helpHeaderKey));
            // One line joins version, edition and section with decoded separators. It ends with
            // the enabled or the disabled text, chosen by plugin.getSettings().isEnabled().
            sender.sendMessage(versionLabelText(versionLabelSeed & versionLabelSeedMask, versionLabelKey) + plugin.getVersion()
                    + versionSeparatorText(versionSeparatorSeed & versionSeparatorSeedMask, versionSeparatorKey) + plugin.getEdition()
                    + sectionLabelText(sectionLabelSeed, sectionLabelKey ^ sectionLabelKeyMask) + links.getSection()
                    + (plugin.getSettings().isEnabled()
                    ? enabledStateText(enabledStateSeed, enabledStateKey ^ enabledStateKeyMask)
                    : disabledStateText(disabledStateSeed, disabledStateKey)));
            // The notice line is sent only when the current mode equals noticeMode. In every other
            // mode the screen goes straight to the separator.
            if (plugin.getCallSiteLinks().getMode() == noticeMode) {
                sender.sendMessage(modeNoticeText(modeNoticeSeed, modeNoticeKey));
            }
            sender.sendMessage(infoSeparatorText(infoSeparatorSeed & infoSeparatorSeedMask, infoSeparatorKey));
            sender.sendMessage(infoTitleText(infoTitleSeed, infoTitleKey));
            // A null verifier is allowed: the line then ends with the missing text, and getPrefix,
            // which would throw NullPointerException on null, is never called.
            sender.sendMessage(verifierLabelText(verifierLabelSeed & verifierLabelSeedMask, verifierLabelKey) + (verifier
                    != null ? verifierPrefixText(verifierPrefixSeed & verifierPrefixSeedMask, verifierPrefixKey) + verifier.getPrefix()
                    : verifierMissingText(verifierMissingSeed & verifierMissingSeedMask, verifierMissingKey)));
            // A null timedLabel is handled the same way. Otherwise the line shows a prefix
            // followed by the timestamp formatted by TextFormatter.formatLong.
            sender.sendMessage(timestampLabelText(timestampLabelSeed & timestampLabelSeedMask, timestampLabelKey) + (timedLabel != null
                    ? timestampPrefixText(timestampPrefixSeed, timestampPrefixKey ^ timestampPrefixKeyMask)
                    + TextFormatter.formatLong(timedLabel.getTimestamp())
                    : timestampMissingText(timestampMissingSeed, timestampMissingKey)));
            // encryptedStrings and its getKind() are used without a null test, so both must be
            // non-null whenever the command runs with no arguments.
            sender.sendMessage(kindLabelText(kindLabelSeed & kindLabelSeedMask, kindLabelKey)
                    + encryptedStrings.getKind().getName() + authorLabelText(authorLabelSeed, authorLabelKey ^ authorLabelKeyMask)
                    + encryptedStrings.getAuthor());
            sender.sendMessage(infoFooterText(infoFooterSeed, infoFooterKey ^ infoFooterKeyMask));
            // The usage line is a decoded prefix followed by the formatted USAGE_HINT message.
            StringBuilder builder = new StringBuilder().append(usagePrefixText(usagePrefixSeed & usagePrefixSeedMask, usagePrefixKey));
            Messages message = Messages.USAGE_HINT;
            // The parameter array has usageArgCount slots. Only usageLabelIndex is set, to the
            // lowercased label; any other slots are null when format runs.
            Object[] params = new Object[usageArgCount];
            // toLowerCase() with no locale uses the JVM default locale, unlike the subcommand
            // word, which is lowered with Locale.ROOT.
            params[usageLabelIndex] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(params))
                    .toString());
            sender.sendMessage(helpFooterText(helpFooterSeed, helpFooterKey));
            return;
        }
        // The first word. One-word input lowercases it before matching, but two-word input matches
        // it as typed.
        String subcommand = args[subcommandArgIndex];
        // Exactly singleArgCount arguments select the one-word subcommands.
        if (args.length == singleArgCount) {
            String lowered = subcommand.toLowerCase(Locale.ROOT);
            // If no case below finds a match, index keeps this value and the following switch acts
            // on it.
            int index = ChannelCommand.noSubcommandMatch;
            // Matches the subcommand by its hash first, then by its exact text.
            switch (lowered.hashCode()) {
                // Each case label is a precomputed String.hashCode of an alias. Equal hashes do
                // not prove equal strings, so the equals test decides; a word that only collides
                // in hash leaves index unchanged.
                case -1130475272:
                    if (lowered.equals(aliasMinus1130475272Text(aliasMinus1130475272Seed, aliasMinus1130475272Key ^ aliasMinus1130475272KeyMask))) {
                        index = aliasMinus1130475272Index;
                    }
                    break;
                case -934641255:
                    if (lowered.equals(aliasMinus934641255Text(aliasMinus934641255Seed & aliasMinus934641255SeedMask, aliasMinus934641255Key))) {
                        index = aliasMinus934641255Index;
                    }
                    break;
                case -308193456:
                    if (lowered.equals(aliasMinus308193456Text(aliasMinus308193456Seed & aliasMinus308193456SeedMask, aliasMinus308193456Key))) {
                        index = aliasMinus308193456Index;
                    }
                    break;
                case 63:
                    if (lowered.equals(alias63Text(alias63Seed, alias63Key ^ alias63KeyMask))) {
                        index = alias63Index;
                    }
                    break;
                case 114:
                    if (lowered.equals(alias114Text(alias114Seed, alias114Key ^ alias114KeyMask))) {
                        index = alias114Index;
                    }
                    break;
                case 3642:
                    if (lowered.equals(alias3642Text(alias3642Seed, alias3642Key))) {
                        index = alias3642Index;
                    }
                    break;
                case 3198785:
                    if (lowered.equals(alias3198785Text(alias3198785Seed & alias3198785SeedMask, alias3198785Key))) {
                        index = alias3198785Index;
                    }
                    break;
                case 397809717:
                    if (lowered.equals(alias397809717Text(alias397809717Seed & alias397809717SeedMask, alias397809717Key))) {
                        index = alias397809717Index;
                    }
                    break;
                case 1320814727:
                    if (lowered.equals(alias1320814727Text(alias1320814727Seed, alias1320814727Key ^ alias1320814727KeyMask))) {
                        index = alias1320814727Index;
                    }
                    break;
                case 1895817970:
                    if (lowered.equals(alias1895817970Text(alias1895817970Seed, alias1895817970Key))) {
                        index = alias1895817970Index;
                    }
                    break;
                default:
                    break;
            }
            // Several aliases share one action through fall-through. Indices 0 to 3 lead to the
            // usage block, 4 and 5 to the help listing, 6 to 8 to the reload, and 9 to the player
            // action. Any other value goes to default.
            switch (index) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Any one of three permissions is enough. The && chain stops at the first
                        // one the sender has, so the remaining checks are skipped.
                        if (!sender.hasPermission(managePermissionText(managePermissionSeed & managePermissionSeedMask, managePermissionKey))
                                && !sender.hasPermission(manageAltPermissionText(manageAltPermissionSeed, manageAltPermissionKey))
                                && !sender.hasPermission(manageFallbackPermissionText(manageFallbackPermissionSeed, manageFallbackPermissionKey))) {
                            Messages message = Messages.NO_PERMISSION;
                            // A denied sender gets NO_PERMISSION with the denied node at
                            // manageDeniedPermissionIndex. The break leaves the switch, and the
                            // method then returns.
                            Object[] params = new Object[manageDeniedArgCount];
                            params[manageDeniedPermissionIndex] = manageDeniedPermissionText(manageDeniedPermissionSeed & manageDeniedPermissionSeedMask, manageDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // A sender with permission gets SUBCOMMAND_USAGE naming both the command
                        // label and the lowered subcommand word.
                        Messages message = Messages.SUBCOMMAND_USAGE;
                        Object[] params = new Object[subcommandUsageArgCount];
                        params[subcommandUsageLabelIndex] = label.toLowerCase();
                        params[subcommandUsageNameIndex] = subcommand.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 4:
                case 5:
                    // The help block sends a header, three usage lines and a footer. Each usage
                    // line puts the lowercased label between a decoded start text and a decoded
                    // end text.
                    sender.sendMessage(subcommandHelpHeaderText(subcommandHelpHeaderSeed, subcommandHelpHeaderKey));
                    sender.sendMessage(topUsageStartText(topUsageStartSeed, topUsageStartKey) + label.toLowerCase() + topUsageEndText(topUsageEndSeed & topUsageEndSeedMask, topUsageEndKey));
                    sender.sendMessage(middleUsageStartText(middleUsageStartSeed & middleUsageStartSeedMask, middleUsageStartKey) + label.toLowerCase() + middleUsageEndText(middleUsageEndSeed, middleUsageEndKey));
                    sender.sendMessage(bottomUsageStartText(bottomUsageStartSeed & bottomUsageStartSeedMask, bottomUsageStartKey) + label.toLowerCase()
                            + bottomUsageEndText(bottomUsageEndSeed & bottomUsageEndSeedMask, bottomUsageEndKey));
                    sender.sendMessage(subcommandHelpFooterText(subcommandHelpFooterSeed & subcommandHelpFooterSeedMask, subcommandHelpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // The permission is checked before the reload, so a sender without permission
                    // never starts one.
                    if (!sender.hasPermission(actionPermissionText(actionPermissionSeed, actionPermissionKey ^ actionPermissionKeyMask))) {
                        // Denial of the reload permission uses its own argument count and index
                        // fields, separate from those of the manage branch.
                        Messages message = Messages.NO_PERMISSION;
                        Object[] params = new Object[actionDeniedArgCount];
                        params[actionDeniedPermissionIndex] = actionDeniedPermissionText(actionDeniedPermissionSeed & actionDeniedPermissionSeedMask, actionDeniedPermissionKey);
                        sender.sendMessage(message.format(params));
                        break;
                    }
                    // The reload reports failure through its return value, and success is only
                    // sent when it returns true.
                    if (!plugin.tryReload()) {
                        // When tryReload returns false, the sender gets the not-ready text and no
                        // success message.
                        sender.sendMessage(notReadyText(notReadySeed, notReadyKey));
                        break;
                    }
                    // ACTION_DONE is formatted with an array of actionDoneArgCount nulls, because
                    // no value is supplied for it.
                    sender.sendMessage(Messages.ACTION_DONE.format(new Object[actionDoneArgCount]));
                    break;
                case 9:
                    {
                        // Console and other non-player senders get PLAYERS_ONLY before any
                        // permission check, so they never see a permission error for this
                        // subcommand.
                        if (!(sender instanceof ChatPlayer)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        if (!sender.hasPermission(playerActionPermissionText(playerActionPermissionSeed, playerActionPermissionKey ^ playerActionPermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[playerActionDeniedArgCount];
                            params[playerActionDeniedPermissionIndex] = playerActionDeniedPermissionText(playerActionDeniedPermissionSeed & playerActionDeniedPermissionSeedMask, playerActionDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // plugin.schedule receives the flag as a boolean and returns an executor
                        // for the lambda. The cast of sender.getHandle() to Player happens when
                        // the task runs, not here; if the handle is not a Bukkit Player,
                        // ClassCastException is thrown on that thread.
                        plugin.schedule(playerActionTaskFlag != 0)
                                .execute(() -> ChatSpoofFilter.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        // An unmatched word gets UNKNOWN_SUBCOMMAND with the lowercased label and
                        // the subcommand lowered with Locale.ROOT.
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] params = new Object[unknownSubcommandArgCount];
                        params[unknownSubcommandLabelIndex] = label.toLowerCase();
                        params[unknownSubcommandNameIndex] = subcommand.toLowerCase(Locale.ROOT);
                        sender.sendMessage(message.format(params));
                        break;
                    }
            }
            // This return keeps one-word input from reaching the channel-name read below.
            return;
        }
        // args[channelNameArgIndex] is read for any length past the one-word case, before the
        // length is compared. So args must contain that index whenever this line runs.
        String argument = args[channelNameArgIndex];
        if (args.length == channelArgCount) {
            // requested is not lowercased, so these aliases match only in their exact case, unlike
            // the one-word aliases.
            String requested = subcommand;
            int choice = ChannelCommand.noChannelSubcommandMatch;
            // Same hash-then-equals pattern as the one-word switch. Some hash labels also appear
            // there, but each branch here compares against its own decoded text and sets its own
            // index field.
            switch (requested.hashCode()) {
                case -2020599460:
                    if (requested.equals(channelAliasMinus2020599460Text(channelAliasMinus2020599460Seed & channelAliasMinus2020599460SeedMask, channelAliasMinus2020599460Key))) {
                        choice = channelAliasMinus2020599460Index;
                    }
                    break;
                case -1130475272:
                    if (requested.equals(channelAliasMinus1130475272Text(channelAliasMinus1130475272Seed, channelAliasMinus1130475272Key ^ channelAliasMinus1130475272KeyMask))) {
                        choice = channelAliasMinus1130475272Index;
                    }
                    break;
                case -308193456:
                    if (requested.equals(channelAliasMinus308193456Text(channelAliasMinus308193456Seed, channelAliasMinus308193456Key ^ channelAliasMinus308193456KeyMask))) {
                        choice = channelAliasMinus308193456Index;
                    }
                    break;
                case 397809717:
                    if (requested.equals(channelAlias397809717Text(channelAlias397809717Seed, channelAlias397809717Key ^ channelAlias397809717KeyMask))) {
                        choice = channelAlias397809717Index;
                    }
                    break;
                case 1320814727:
                    if (requested.equals(channelAlias1320814727Text(channelAlias1320814727Seed, channelAlias1320814727Key ^ channelAlias1320814727KeyMask))) {
                        choice = channelAlias1320814727Index;
                    }
                    break;
                default:
                    break;
            }
            // Choices 0 and 1 create a channel, 2 and 3 delete one, and 4 resumes a pending edit.
            // Any other choice sends UNKNOWN_SUBCOMMAND.
            switch (choice) {
                case 0:
                case 1:
                    {
                        // The channel name is lowercased with Locale.ROOT, so it is looked up,
                        // stored, used in the permission node and reported in that form.
                        String channelName = argument.toLowerCase(Locale.ROOT);
                        // The permission check comes before the existence lookup, so a sender
                        // without permission gets no reply that depends on which channels exist.
                        if (!sender.hasPermission(createPermissionText(createPermissionSeed, createPermissionKey ^ createPermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[createDeniedArgCount];
                            params[createDeniedPermissionIndex] = createDeniedPermissionText(createDeniedPermissionSeed, createDeniedPermissionKey ^ createDeniedPermissionKeyMask);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // Any channel the registry returns for this name blocks creation. The
                        // sender gets CHANNEL_EXISTS and nothing is saved.
                        if (plugin.getChannelRegistry().getChannelByNameAndCommand(channelName).isPresent()) {
                            Messages message = Messages.CHANNEL_EXISTS;
                            Object[] params = new Object[channelExistsArgCount];
                            params[channelExistsLabelIndex] = label.toLowerCase();
                            params[channelExistsNameIndex] = channelName;
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // Names longer than commandAliasMaxLength are cut to form the command
                        // alias. substring needs commandAliasStart <= commandAliasEnd <= name
                        // length, and the length test only guarantees at least
                        // commandAliasMaxLength + 1 characters. So commandAliasEnd must not exceed
                        // that, or StringIndexOutOfBoundsException is thrown.
                        String alias = channelName.length() > commandAliasMaxLength ? channelName.substring(commandAliasStart, commandAliasEnd) : channelName;
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        // The commands array has commandAliasCount slots, and only the alias at
                        // commandAliasIndex is set.
                        String[] commands = new String[commandAliasCount];
                        commands[commandAliasIndex] = alias;
                        // Each new channel gets the decoded format and a permission node made of a
                        // decoded prefix plus the lowercased name. It also gets the default
                        // balance, cost, delay and mentionable values from the static fields.
                        PublicChannel channel = builder.commands(commands).format(channelFormatText(channelFormatSeed, channelFormatKey ^ channelFormatKeyMask))
                                .permission(channelPermissionPrefixText(channelPermissionPrefixSeed, channelPermissionPrefixKey ^ channelPermissionPrefixKeyMask) + channelName)
                                .minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChannelRegistry registry = plugin.getChannelRegistry();
                        // saveChannel runs before reloadChannels, so the reload happens after the
                        // new channel has been handed to the registry.
                        registry.saveChannel(channel);
                        registry.reloadChannels();
                        Messages message = Messages.CHANNEL_CREATED;
                        // CHANNEL_CREATED gets the name and the lowercased label, each at its own
                        // index field.
                        Object[] params = new Object[channelCreatedArgCount];
                        params[channelCreatedNameIndex] = channelName;
                        params[channelCreatedLabelIndex] = label.toLowerCase();
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 2:
                case 3:
                    {
                        // Delete lower-cases with Locale.ROOT, as create does, so a name created
                        // by one is found by the other under any default locale.
                        String channelName = argument.toLowerCase(Locale.ROOT);
                        if (!sender.hasPermission(deletePermissionText(deletePermissionSeed, deletePermissionKey ^ deletePermissionKeyMask))) {
                            Messages message = Messages.NO_PERMISSION;
                            Object[] params = new Object[deleteDeniedArgCount];
                            params[deleteDeniedPermissionIndex] = deleteDeniedPermissionText(deleteDeniedPermissionSeed & deleteDeniedPermissionSeedMask, deleteDeniedPermissionKey);
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // The Optional is raw here, so get() returns Object and the channel has to
                        // be cast below.
                        Optional channelByNameAndCommand = plugin.getChannelRegistry().getChannelByNameAndCommand(channelName);
                        // A name with no channel sends CHANNEL_NOT_FOUND with the label and name,
                        // and nothing is deleted.
                        if (!channelByNameAndCommand.isPresent()) {
                            Messages message = Messages.CHANNEL_NOT_FOUND;
                            Object[] params = new Object[channelNotFoundArgCount];
                            params[channelNotFoundLabelIndex] = label.toLowerCase();
                            params[channelNotFoundNameIndex] = channelName;
                            sender.sendMessage(message.format(params));
                            break;
                        }
                        // The cast throws ClassCastException if the registry returns a channel
                        // that is not a PublicChannel.
                        PublicChannel channel = (PublicChannel) channelByNameAndCommand.get();
                        // Deletion is followed by reloadChannels, the same order as save then
                        // reload in the create branch.
                        plugin.getChannelRegistry().deleteChannel(channel);
                        plugin.getChannelRegistry().reloadChannels();
                        Messages message = Messages.CHANNEL_DELETED;
                        // CHANNEL_DELETED carries only the channel name; the label is not passed
                        // to it.
                        Object[] params = new Object[channelDeletedArgCount];
                        params[channelDeletedNameIndex] = channelName;
                        sender.sendMessage(message.format(params));
                        break;
                    }
                case 4:
                    {
                        // Only a ChatPlayer can resume an edit. The cast to ChatPlayer in resume
                        // below depends on this test.
                        if (!(sender instanceof ChatPlayer)) {
                            sender.sendMessage(Messages.PLAYERS_ONLY.format(new Object[editPlayersOnlyArgCount]));
                            break;
                        }
                        // The pending edit is looked up by the raw second argument, not
                        // lowercased, so the key must match exactly.
                        PendingChatEdit edit = (PendingChatEdit) plugin.getEditSessions()
                                .getPending().getIfPresent(argument);
                        // An unknown key ends the command without any message to the sender.
                        if (edit == null) {
                            break;
                        }
                        // resume receives the sender as the ChatPlayer who continues the edit.
                        edit.resume((ChatPlayer) sender);
                        break;
                    }
                default:
                    {
                        // This branch reports the subcommand as typed, because it is never
                        // lowercased on the two-word path.
                        Messages message = Messages.UNKNOWN_SUBCOMMAND;
                        Object[] params = new Object[unknownChannelSubcommandArgCount];
                        params[unknownChannelSubcommandLabelIndex] = label.toLowerCase();
                        params[unknownChannelSubcommandNameIndex] = subcommand;
                        sender.sendMessage(message.format(params));
                        break;
                    }
            }
        }
    }

    /**
     * Decrypted results of decodeString, indexed like decodedStrings2. A null slot means that
     * entry has not been decrypted yet.
     */
    private static String[] decryptedCache;

    /**
     * Base64 ciphertexts that decodeString reads at the same index it uses in decryptedCache.
     */
    private static String[] decodedStrings2;

    private static int argCount2;

    /**
     * Assigned in initStrings and XORed there with a constant to form the key bits.
     */
    private static long key;

    // Decrypts the encoded string at index i with a DES key derived from L and caches the result.
    private static String decodeString(int i, long L) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's long is XORed with two constants to give the 64 key bits. This runs on
        // every call, even when the result is already cached.
        long L2 = L ^ 0x5bL ^ 0x2c397ae775fcbd3eL;
        // A non-null slot is returned at once, so a stored entry is never decrypted again. Two
        // threads that arrive first at the same time may both decrypt the entry and both store the
        // result.
        if (decryptedCache[i] == null) {
            byte[] bs;
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            // If either the cipher lookup or the key factory lookup fails, the exception becomes
            // one unchecked RuntimeException with a decoded message, and the original exception is
            // not kept.
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception exception) {
                throw new RuntimeException(StringDecoder8.decode("", (byte) 62, 70));
            }
            // The eight key bytes are L2 in big-endian order. Byte 0 is bits 63 to 56, and byte n
            // comes from shifting left by n times 8 and keeping the top byte. For L2 =
            // 0x0102030405060708 the bytes are 01 through 08.
            bs = new byte[8];
            bs[0] = (byte) (L2 >>> 56);
            for (int n4 = 1; n4 < 8; n4++) {
                bs[n4] = (byte) (L2 << n4 * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so every entry decrypts
            // with the same fixed IV.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(bs)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded before decryption, and the plaintext bytes are
            // read as UTF-8. Bad padding or a wrong block size throws one of the checked
            // exceptions the method declares.
            decryptedCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings2[i])), StandardCharsets.UTF_8);
        }
        return decryptedCache[i];
    }

    @Override
    protected List<String> complete(ChatTarget sender, String label, String[] args) {
        if (args.length == 0 || args.length == argCount2) {
            return CompletionFilter.filterByPrefix(completions, args);
        }
        return null;
    }

	private static int stringCount;

	private static long desKeyBits;

	// Builds a DES key from the key field and fills the decoded string table.
	private static void initStrings() {
		try {
			// key is assigned here, so the key bits depend only on these two constants and not on
			// any earlier state of the field.
			key = -6878554433115092033L;
			long keyBits = key ^ 0x2c397ae775fcbd3eL;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			// Same big-endian split as in decodeString: byte 0 is the top eight bits and byte i is
			// the i-th byte counted from the top.
			keyBytes[0] = (byte) (int) (keyBits >>> 56);
			for (int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) (int) (keyBits << i * 8 >>> 56);
			}
			// The cipher is set up for decryption with a zero IV before the table is filled.
			cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			// passCount bounds the loop. With passCount at 1, only pass 0 runs, and it assigns
			// decodedStrings 0 to 63 from the helper decoders.
			int passCount = 1;
			for (int pass = 0; pass < passCount; pass++) {
				switch (pass) {
					case 0:
						// Each entry comes from a helper decoder given an empty first argument,
						// the byte 18 and a small selector number. The helper class and method
						// vary from slot to slot.
						decodedStrings[0] = GammaPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[1] = LambdaOmicronStrings.decode("", (byte) 18, 65);
						decodedStrings[2] = LambdaEpsilonNuStrings.decrypt("", (byte) 18, 66);
						decodedStrings[3] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[4] = AlphaSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[5] = PsiEtaStrings.unmask("", (byte) 18, 67);
						decodedStrings[6] = PiBetaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[7] = PhiPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[8] = AlphaSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[9] = XiSigmaStrings.unpack("", (byte) 18, 69);
						decodedStrings[10] = XiSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[11] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[12] = GammaLambdaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[13] = OmicronSigmaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[14] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[15] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[16] = XiLambdaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[17] = MuXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[18] = PhiPsiStrings.decode("", (byte) 18, 65);
						decodedStrings[19] = GammaLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[20] = OmicronGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[21] = IotaSigmaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[22] = GammaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[23] = GammaGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[24] = PsiEtaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[25] = PhiPsiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[26] = LambdaOmicronStrings.decrypt("", (byte) 18, 66);
						decodedStrings[27] = RhoPsiStrings.unmask("", (byte) 18, 67);
						decodedStrings[28] = RhoPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[29] = OmicronSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[30] = XiLambdaXiStrings.restore("", (byte) 18, 70);
						decodedStrings[31] = GammaPhiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[32] = XiLambdaXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[33] = PhiLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[34] = DeltaEpsilonStrings.unscramble("", (byte) 18, 68);
						decodedStrings[35] = UpsilonPhiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[36] = SigmaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[37] = UpsilonChiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[38] = XiDeltaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[39] = PhiPsiStrings.unpack("", (byte) 18, 69);
						decodedStrings[40] = XiLambdaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[41] = MuXiStrings.restore("", (byte) 18, 70);
						decodedStrings[42] = DeltaOmegaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[43] = PhiPsiStrings.unmask("", (byte) 18, 67);
						decodedStrings[44] = LambdaEpsilonNuStrings.restore("", (byte) 18, 70);
						decodedStrings[45] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[46] = GammaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[47] = RhoPsiStrings.restore("", (byte) 18, 70);
						decodedStrings[48] = XiDeltaStrings.restore("", (byte) 18, 70);
						decodedStrings[49] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[50] = LambdaOmicronStrings.unscramble("", (byte) 18, 68);
						decodedStrings[51] = LambdaOmicronStrings.unmask("", (byte) 18, 67);
						decodedStrings[52] = OmicronGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[53] = SigmaGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[54] = MuXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[55] = DeltaEpsilonStrings.unpack("", (byte) 18, 69);
						decodedStrings[56] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[57] = XiLambdaXiStrings.unpack("", (byte) 18, 69);
						decodedStrings[58] = PhiLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[59] = ChiDeltaStrings.decode("", (byte) 18, 65);
						decodedStrings[60] = IotaSigmaStrings.unmask("", (byte) 18, 67);
						decodedStrings[61] = PsiEtaStrings.decode("", (byte) 18, 65);
						decodedStrings[62] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[63] = PhiPsiStrings.decrypt("", (byte) 18, 66);
						break;
					case 1:
						decodedStrings[0] = GammaPhiStrings.unmask("", (byte) 18, 67);
						decodedStrings[1] = MuXiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[2] = GammaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[3] = PiBetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[4] = PiBetaStrings.unmask("", (byte) 18, 67);
						decodedStrings[5] = ChiDeltaStrings.decode("", (byte) 18, 65);
						decodedStrings[6] = LambdaEpsilonGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[7] = GammaZetaStrings.decode("", (byte) 18, 65);
						decodedStrings[8] = OmicronGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[9] = LambdaPiStrings.unpack("", (byte) 18, 69);
						decodedStrings[10] = LambdaEpsilonNuStrings.decode("", (byte) 18, 65);
						decodedStrings[11] = UpsilonPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[12] = MuXiStrings.unmask("", (byte) 18, 67);
						decodedStrings[13] = OmicronSigmaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[14] = GammaGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[15] = GammaGammaStrings.restore("", (byte) 18, 70);
						decodedStrings[16] = XiSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[17] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[18] = XiDeltaStrings.unmask("", (byte) 18, 67);
						decodedStrings[19] = XiLambdaXiStrings.unscramble("", (byte) 18, 68);
						decodedStrings[20] = ChiDeltaStrings.unpack("", (byte) 18, 69);
						decodedStrings[21] = GammaPhiStrings.decode("", (byte) 18, 65);
						decodedStrings[22] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[23] = XiDeltaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[24] = GammaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[25] = LambdaEpsilonGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[26] = UpsilonPhiStrings.unpack("", (byte) 18, 69);
						decodedStrings[27] = IotaThetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[28] = LambdaEpsilonGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[29] = UpsilonChiStrings.restore("", (byte) 18, 70);
						decodedStrings[30] = GammaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[31] = XiLambdaXiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[32] = PsiEtaStrings.decode("", (byte) 18, 65);
						decodedStrings[33] = PhiLambdaStrings.unmask("", (byte) 18, 67);
						decodedStrings[34] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[35] = OmicronSigmaStrings.restore("", (byte) 18, 70);
						decodedStrings[36] = PiBetaStrings.unpack("", (byte) 18, 69);
						decodedStrings[37] = UpsilonChiStrings.decrypt("", (byte) 18, 66);
						decodedStrings[38] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[39] = LambdaOmicronStrings.restore("", (byte) 18, 70);
						decodedStrings[40] = XiLambdaGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[41] = XiLambdaGammaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[42] = ChiDeltaStrings.unmask("", (byte) 18, 67);
						decodedStrings[43] = SigmaGammaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[44] = DeltaLambdaStrings.decode("", (byte) 18, 65);
						decodedStrings[45] = PhiLambdaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[46] = SigmaGammaStrings.decode("", (byte) 18, 65);
						decodedStrings[47] = GammaLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[48] = GammaPhiStrings.unpack("", (byte) 18, 69);
						decodedStrings[49] = GammaPhiStrings.restore("", (byte) 18, 70);
						decodedStrings[50] = SigmaGammaStrings.unpack("", (byte) 18, 69);
						decodedStrings[51] = AlphaSigmaStrings.unpack("", (byte) 18, 69);
						decodedStrings[52] = LambdaEpsilonGammaStrings.unmask("", (byte) 18, 67);
						decodedStrings[53] = PsiEtaStrings.unscramble("", (byte) 18, 68);
						decodedStrings[54] = ChiDeltaStrings.unpack("", (byte) 18, 69);
						decodedStrings[55] = OmicronSigmaStrings.decode("", (byte) 18, 65);
						decodedStrings[56] = PhiLambdaStrings.unpack("", (byte) 18, 69);
						decodedStrings[57] = DeltaOmegaStrings.decode("", (byte) 18, 65);
						decodedStrings[58] = XiLambdaXiStrings.unpack("", (byte) 18, 69);
						decodedStrings[59] = PhiLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[60] = GammaPhiStrings.unmask("", (byte) 18, 67);
						decodedStrings[61] = UpsilonChiStrings.unpack("", (byte) 18, 69);
						decodedStrings[62] = DeltaLambdaStrings.decrypt("", (byte) 18, 66);
						decodedStrings[63] = DeltaEpsilonStrings.decode("", (byte) 18, 65);
						break;
					case 2:
						decodedStrings[0] = RhoPsiStrings.unscramble("", (byte) 18, 68);
						break;
					case 4:
						decodedStrings[0] = UpsilonPhiStrings.decrypt("", (byte) 18, 66);
						break;
					default:
						break;
				}
			}
		} catch (Throwable thrown) {
			// Any Throwable, checked or not, leaves through rethrow unwrapped, so callers see the
			// original exception type.
			throw rethrow(thrown);
		}
	}
    private static String[] stringTable;

    /**
     * Acts as a bootstrap for a call site. It resolves a static method of this class by a one-byte
     * name and a descriptor decoded at run time, adapts it to the requested type with asType, and
     * wraps it in a MutableCallSite.
     */
    private static Object bootstrap(
            MethodHandles.Lookup lookup,
            String name,
            MethodType type
    ) {
        try {
            // fromMethodDescriptorString resolves the class names in the descriptor through this
            // class's own loader.
            MethodHandle mh = lookup.findStatic(ChannelCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE.decode("", (byte) 61, 68), ChannelCommand.class.getClassLoader()));
            // asType throws WrongMethodTypeException when the method found cannot be converted to
            // type. That failure and any lookup failure end in the catch below.
            MutableCallSite site = new MutableCallSite(mh.asType(type));
            return site;
        } catch (Exception e) {
            // The RuntimeException keeps the original exception as its cause and puts the
            // call-site name and type into its message.
            throw new RuntimeException(MessageDecoder.decode("", (byte) 61, 69) + name + StringDecoderB.decode("", (byte) 61, 68) + type.toString(), e);
        }
    }

    /**
     * The cast to T is erased at run time, so the original throwable is thrown unchanged. Callers
     * write throw rethrow(x) so the compiler treats the statement as never completing normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Cell 1 of CallSiteLink holds the bootstrap handle, which is why the decodeString call sites
     * skip that cell.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink handle = CallSiteLink.cells.get(1);
        if (handle == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // A reflective failure is converted by CallSiteLink.failure, and a LinkageError is
                // stored as it is. Either one goes into the same cell a successful handle would
                // use.
                handle = CallSiteLink.keep(1, lookup.findStatic(ChannelCommand.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException ex) {
                handle = CallSiteLink.keep(1, null, CallSiteLink.failure(ex));
            } catch (LinkageError ex) {
                handle = CallSiteLink.keep(1, null, ex);
            }
        }
        // The cast assumes cell 1 holds a MethodHandle whenever get() returns normally.
        return (MethodHandle) handle.get();
    }

    private static MethodType bootstrapType() {
        // These three parameter types, with an Object return, form the type used to find the
        // bootstrap handle by lookup.
        Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, args);
    }

    private static MethodType decodeStringType() {
        // The call-site type is (int, long) returning String. Each invokeExact in decodeString0 to
        // decodeString31 must match it exactly.
        Class<?>[] args = {int.class, long.class};
        return MethodType.methodType(String.class, args);
    }

    // Each of these links its cached call site on first use, then invokes it.
    private static String decodeString0(int index, long rnd) {
        // decodeString0 uses cell 0. From decodeString1 on, method N uses cell N + 1, because cell
        // 1 holds the bootstrap handle; so decodeString31 uses cell 32.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(0);
        if (anInvokeDynamic == null) {
            try {
                // Linking passes the bootstrap handle a fresh lookup, an empty name and
                // decodeStringType(). A LinkageError raised while linking is stored in the cell
                // instead of being thrown here.
                anInvokeDynamic = CallSiteLink.keep(0,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(0, null, ex);
            }
        }
        try {
            // invokeExact needs a call of exactly type (int, long) returning String. The String
            // cast and the primitive arguments give that shape; any other shape throws
            // WrongMethodTypeException.
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            // Any failure, including an error stored while linking, is rethrown unchanged through
            // CallSiteLink.pass.
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString1(int index, long rnd) {
        // Cell 2 belongs to decodeString1, one past its number, since cell 1 holds the bootstrap
        // handle.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(2);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(2,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(2, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString2(int index, long rnd) {
        // Cell 3 for decodeString2. Its link and call steps are the same as in decodeString0.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(3);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(3,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(3, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString3(int index, long rnd) {
        // Cell 4 for decodeString3. Both the stored call site and any stored error are read back
        // from this cell.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(4);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(4,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(4, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString4(int index, long rnd) {
        // Cell 5 for decodeString4. The cell is linked once and then reused on every later call.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(5);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(5,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(5, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString5(int index, long rnd) {
        // Cell 6 for decodeString5. Only the cell number differs from the neighbouring methods.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(6);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(6,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(6, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString6(int index, long rnd) {
        // Cell 7 for decodeString6. The call site comes from the shared bootstrap handle in cell
        // 1.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(7);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(7,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(7, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString7(int index, long rnd) {
        // Cell 8 for decodeString7. The index and long arguments pass straight to the linked
        // target.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(8);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(8,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(8, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString8(int index, long rnd) {
        // Cell 9 for decodeString8. Giving two methods the same cell would make them share one
        // call site.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(9);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(9,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(9, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString9(int index, long rnd) {
        // Cell 10 for decodeString9, following the rule that method N uses cell N + 1.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(10);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(10,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(10, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString10(int index, long rnd) {
        // Cell 11 for decodeString10. The first call links; later calls only read the cell.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(11);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(11,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(11, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString11(int index, long rnd) {
        // Cell 12 for decodeString11. Linking failures are kept in this cell and surface through
        // get().
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(12);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(12,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(12, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString12(int index, long rnd) {
        // Cell 13 for decodeString12. The same (int, long) String type is used to link and to
        // invoke.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(13);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(13,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(13, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString13(int index, long rnd) {
        // Cell 14 for decodeString13.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(14);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(14,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(14, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString14(int index, long rnd) {
        // Cell 15 for decodeString14.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(15);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(15,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(15, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString15(int index, long rnd) {
        // Cell 16 for decodeString15.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(16);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(16,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(16, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString16(int index, long rnd) {
        // Cell 17 for decodeString16.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(17);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(17,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(17, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString17(int index, long rnd) {
        // Cell 18 for decodeString17.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(18);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(18,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(18, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString18(int index, long rnd) {
        // Cell 19 for decodeString18.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(19);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(19,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(19, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString19(int index, long rnd) {
        // Cell 20 for decodeString19.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(20);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(20,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(20, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString20(int index, long rnd) {
        // Cell 21 for decodeString20.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(21);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(21,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(21, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString21(int index, long rnd) {
        // Cell 22 for decodeString21.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(22);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(22,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(22, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString22(int index, long rnd) {
        // Cell 23 for decodeString22.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(23);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(23,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(23, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString23(int index, long rnd) {
        // Cell 24 for decodeString23.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(24);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(24,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(24, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString24(int index, long rnd) {
        // Cell 25 for decodeString24.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(25);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(25,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(25, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString25(int index, long rnd) {
        // Cell 26 for decodeString25.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(26);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(26,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(26, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString26(int index, long rnd) {
        // Cell 27 for decodeString26.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(27);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(27,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(27, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString27(int index, long rnd) {
        // Cell 28 for decodeString27.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(28);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(28,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(28, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString28(int index, long rnd) {
        // Cell 29 for decodeString28.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(29);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(29,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(29, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString29(int index, long rnd) {
        // Cell 30 for decodeString29.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(30);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(30,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(30, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString30(int index, long rnd) {
        // Cell 31 for decodeString30.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(31);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(31,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(31, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    private static String decodeString31(int index, long rnd) {
        // Cell 32 for decodeString31, the last CallSiteLink cell used by this family.
        CallSiteLink anInvokeDynamic = CallSiteLink.cells.get(32);
        if (anInvokeDynamic == null) {
            try {
                anInvokeDynamic = CallSiteLink.keep(32,
                        CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeStringType()), null);
            } catch (LinkageError ex) {
                anInvokeDynamic = CallSiteLink.keep(32, null, ex);
            }
        }
        try {
            return (String) ((CallSite) anInvokeDynamic.get()).getTarget().invokeExact(index, rnd);
        } catch (Throwable t) {
            throw CallSiteLink.pass(t);
        }
    }

    /**
     * The decodeSite family uses CallSiteCache rather than CallSiteLink. decodeSiteN reads cell N
     * + 1, so decodeSite32 uses cell 33 and decodeSite63 uses cell 64, the last index of the
     * 65-entry array.
     */
    private static String decodeSite32(int cell, long argument) {
        CallSiteCache result = CallSiteCache.cells.get(33);
        if (result == null) {
            try {
                // The call-site name is a one-character string that differs in each method, and
                // the type comes from callSiteType(). CallSiteCache.site rejects a linked target
                // whose type differs from it.
                result = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", callSiteType()), null);
            } catch (LinkageError error) {
                // A LinkageError from linking is stored in the cell, and get() rethrows it on this
                // and every later call. Linking is not retried unless another thread stored an
                // entry first.
                result = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            // The arguments and the String cast must match callSiteType() exactly, or invokeExact
            // throws WrongMethodTypeException.
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            // pass rethrows the failure unchanged, so a stored LinkageError reaches the caller as
            // itself.
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite33(int cell, long argument) {
        // Cell 34 for decodeSite33, with its own one-character call-site name.
        CallSiteCache result = CallSiteCache.cells.get(34);
        if (result == null) {
            try {
                result = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite34(int cell, long argument) {
        // Cell 35 for decodeSite34.
        CallSiteCache result = CallSiteCache.cells.get(35);
        if (result == null) {
            try {
                result = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite35(int cell, long argument) {
        // Cell 36 for decodeSite35.
        CallSiteCache result = CallSiteCache.cells.get(36);
        if (result == null) {
            try {
                result = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite36(int cell, long argument) {
        // Cell 37 for decodeSite36.
        CallSiteCache result = CallSiteCache.cells.get(37);
        if (result == null) {
            try {
                result = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite37(int cell, long argument) {
        // Cell 38 for decodeSite37.
        CallSiteCache result = CallSiteCache.cells.get(38);
        if (result == null) {
            try {
                result = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite38(int cell, long argument) {
        // Cell 39 for decodeSite38.
        CallSiteCache result = CallSiteCache.cells.get(39);
        if (result == null) {
            try {
                result = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite39(int cell, long argument) {
        // Cell 40 for decodeSite39.
        CallSiteCache result = CallSiteCache.cells.get(40);
        if (result == null) {
            try {
                result = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite40(int cell, long argument) {
        // Cell 41 for decodeSite40.
        CallSiteCache result = CallSiteCache.cells.get(41);
        if (result == null) {
            try {
                result = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite41(int cell, long argument) {
        // Cell 42 for decodeSite41.
        CallSiteCache result = CallSiteCache.cells.get(42);
        if (result == null) {
            try {
                result = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite42(int cell, long argument) {
        // Cell 43 for decodeSite42.
        CallSiteCache result = CallSiteCache.cells.get(43);
        if (result == null) {
            try {
                result = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite43(int cell, long argument) {
        // Cell 44 for decodeSite43.
        CallSiteCache result = CallSiteCache.cells.get(44);
        if (result == null) {
            try {
                result = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite44(int cell, long argument) {
        // Cell 45 for decodeSite44.
        CallSiteCache result = CallSiteCache.cells.get(45);
        if (result == null) {
            try {
                result = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite45(int cell, long argument) {
        // Cell 46 for decodeSite45.
        CallSiteCache result = CallSiteCache.cells.get(46);
        if (result == null) {
            try {
                result = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite46(int cell, long argument) {
        // Cell 47 for decodeSite46.
        CallSiteCache result = CallSiteCache.cells.get(47);
        if (result == null) {
            try {
                result = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite47(int cell, long argument) {
        // Cell 48 for decodeSite47.
        CallSiteCache result = CallSiteCache.cells.get(48);
        if (result == null) {
            try {
                result = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite48(int cell, long argument) {
        // Cell 49 for decodeSite48.
        CallSiteCache result = CallSiteCache.cells.get(49);
        if (result == null) {
            try {
                result = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite49(int cell, long argument) {
        // Cell 50 for decodeSite49.
        CallSiteCache result = CallSiteCache.cells.get(50);
        if (result == null) {
            try {
                result = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite50(int cell, long argument) {
        // Cell 51 for decodeSite50.
        CallSiteCache result = CallSiteCache.cells.get(51);
        if (result == null) {
            try {
                result = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite51(int cell, long argument) {
        // Cell 52 for decodeSite51.
        CallSiteCache result = CallSiteCache.cells.get(52);
        if (result == null) {
            try {
                result = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite52(int cell, long argument) {
        // Cell 53 for decodeSite52.
        CallSiteCache result = CallSiteCache.cells.get(53);
        if (result == null) {
            try {
                result = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite53(int cell, long argument) {
        // Cell 54 for decodeSite53.
        CallSiteCache result = CallSiteCache.cells.get(54);
        if (result == null) {
            try {
                result = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite54(int cell, long argument) {
        // Cell 55 for decodeSite54.
        CallSiteCache result = CallSiteCache.cells.get(55);
        if (result == null) {
            try {
                result = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite55(int cell, long argument) {
        // Cell 56 for decodeSite55.
        CallSiteCache result = CallSiteCache.cells.get(56);
        if (result == null) {
            try {
                result = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite56(int cell, long argument) {
        // Cell 57 for decodeSite56.
        CallSiteCache result = CallSiteCache.cells.get(57);
        if (result == null) {
            try {
                result = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite57(int cell, long argument) {
        // Cell 58 for decodeSite57.
        CallSiteCache result = CallSiteCache.cells.get(58);
        if (result == null) {
            try {
                result = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite58(int cell, long argument) {
        // Cell 59 for decodeSite58.
        CallSiteCache result = CallSiteCache.cells.get(59);
        if (result == null) {
            try {
                result = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite59(int cell, long argument) {
        // Cell 60 for decodeSite59.
        CallSiteCache result = CallSiteCache.cells.get(60);
        if (result == null) {
            try {
                result = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite60(int cell, long argument) {
        // Cell 61 for decodeSite60.
        CallSiteCache result = CallSiteCache.cells.get(61);
        if (result == null) {
            try {
                result = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite61(int cell, long argument) {
        // Cell 62 for decodeSite61.
        CallSiteCache result = CallSiteCache.cells.get(62);
        if (result == null) {
            try {
                result = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite62(int cell, long argument) {
        // Cell 63 for decodeSite62.
        CallSiteCache result = CallSiteCache.cells.get(63);
        if (result == null) {
            try {
                result = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String decodeSite63(int cell, long argument) {
        // Cell 64 for decodeSite63, the highest index the 65-cell array allows.
        CallSiteCache result = CallSiteCache.cells.get(64);
        if (result == null) {
            try {
                result = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f2b", callSiteType()), null);
            } catch (LinkageError error) {
                result = CallSiteCache.keep(64, null, error);
            }
        }
        try {
            return (String) ((CallSite) result.get()).getTarget().invokeExact(cell, argument);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    // Holds each linked call site, or the error its linking raised, once per cell.
    private static final class CallSiteCache {

        /**
         * The 65 cells cover indices 0 to 64, the range the decodeSite methods use. An index of 65
         * or more would throw IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<CallSiteCache>(65);

        /**
         * In every keep call shown, exactly one of value and error is non-null: a successful link
         * passes a null error, and a failed link passes a null value.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) { this.value = value; this.error = error; }

        // The first stored entry wins; later ones are discarded.
        static CallSiteCache keep(int index, Object value, LinkageError error) { cells.compareAndSet(index, null, new CallSiteCache(value, error)); return cells.get(index); }

        /**
         * A stored error is rethrown on every call, so a failed link fails the same way each time
         * instead of returning null.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and accepts the result only if it is a
         * CallSite whose target type equals arguments[2]. For the decodeSite methods, that is the
         * type from callSiteType().
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object value = bootstrap.invokeWithArguments(arguments);
                if (!(value instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // MethodType.equals compares the return and parameter types. So a site linked for
                // a different shape is rejected here rather than failing later at invokeExact.
                if (!((CallSite) value).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return value;
            } catch (Error error) {
                // An Error from the bootstrap passes through unchanged. The ClassCastException and
                // WrongMethodTypeException thrown above are not Errors, so they reach the next
                // catch and come out wrapped in BootstrapMethodError.
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first. It then
         * runs the bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts it to that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Turns a reflective exception into the LinkageError subclass for the same kind of
         * failure. A LinkageError cause is returned unchanged.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            // IncompatibleClassChangeError is the fallback. The three instanceof tests below
            // replace it for access, method and field failures, and at most one can match because
            // those exception classes are unrelated.
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            // The new error has no cause yet, so initCause cannot throw IllegalStateException. It
            // records the exception's cause if there is one, and otherwise the exception itself.
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        // Rethrows any throwable without the compiler's checked-exception rules.
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            // Callers write throw CallSiteCache.pass(error), so T is inferred as RuntimeException
            // and the calling methods need no throws clause.
            throw (T) exception;
        }
    }
}
