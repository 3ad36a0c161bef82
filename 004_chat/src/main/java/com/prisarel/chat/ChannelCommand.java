package com.prisarel.chat;
import java.util.Arrays;
import java.util.List;

/**
 * Command class that builds its name, description and completion list from values computed once in
 * the static initializer, so every field read by the constructor must be assigned before any
 * instance exists.
 */
public class ChannelCommand
        extends ChatCommand4<nChat> {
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
     * Fixed-size list backed by the array filled at the end of the static block; set and get work,
     * but add and remove throw UnsupportedOperationException.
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
     * This initializer runs before the static block because Java runs static initializers in
     * textual order, so its value is ready when the constructor masks it with stringMask0.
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
        // Each int here is a 32-bit rotate built from >>> and <<; Java uses only the low five bits
        // of an int shift distance, so a distance like 179 acts as 179 mod 32.
        stringMask0 = (-1 >>> 8 | -1 << -8) & ~0;
        // Every key is passed through Long.reverse at run time, so the stored literal and the
        // value used by the decrypt methods differ in bit order; changing one without reversing it
        // breaks that lookup.
        stringKey0 = Long.reverse(2869144496932540677L);
        stringIndex1 = (524288 >>> 179 | 524288 << -179) & ~0;
        stringKey1 = Long.reverse(2869144496932540677L);
        // ~222 + 1 is the two's-complement negation of 222, so this is the same left-then-right
        // rotate form as the lines that write -179 directly.
        stringIndex2 = (Integer.MIN_VALUE >>> 222 | Integer.MIN_VALUE << ~222 + 1) & ~0;
        stringKey2 = Long.reverse(2869144496932540677L);
        stringIndex3 = (100663296 >>> 153 | 100663296 << -153) & ~0;
        stringMask3 = (-1 >>> 145 | -1 << ~145 + 1) & ~0;
        stringKey3 = Long.reverse(2869144496932540677L);
        stringIndex4 = 16777216 >>> 118 | 16777216 << -118;
        stringMask4 = (-1 >>> 29 | -1 << -29) & ~0;
        stringKey4 = Long.reverse(2869144496932540677L);
        // Integer.reverse mirrors all 32 bits, giving another way to reach a small index from a
        // large literal; the result depends on the full bit pattern, not on the decimal size.
        stringIndex5 = Integer.reverse(-1610612736);
        stringKey5 = Long.reverse(-157274452660432635L);
        // Salt fields are assigned next to some keys, but no code in this class reads them.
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
        // The fields named for small numbers are computed in the same rotated or reversed way;
        // nothing in this class reads most of them, so their order here does not matter.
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
        // Double.longBitsToDouble takes the reversed long as raw IEEE 754 bits; the value comes
        // from the bit pattern, not from numeric conversion.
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
        // The two table sizes must be set before the arrays are allocated below; an index at or
        // above either size would throw ArrayIndexOutOfBoundsException inside a decrypt call.
        stringCacheSize = (8388608 >>> 17 | 8388608 << ~17 + 1) & ~0;
        stringDataSize = Integer.reverse(33554432);
        // completionCount sizes the completion array, and the four slot fields must each be a
        // distinct index below it, or an entry is overwritten or left null.
        completionCount = Integer.reverse(536870912);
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
        // Both tables are allocated before loadStringData and the decrypt calls run; if either
        // step moved above this line, the static initializer would fail with a
        // NullPointerException and the class could not load.
        stringCache = new String[stringCacheSize];
        stringData = new String[stringDataSize];
        // The string tables must be filled before any decrypt call below reads them.
        loadStringData();
        String[] ss = new String[completionCount];
        // Each completion is decoded once at class load with its own index and key pair; slots 0
        // to 3 are filled in a fixed order, and a slot without an assignment would stay null in
        // the list.
        ss[completionSlot0] = decryptString0(stringIndex60, stringKey60);
        // Only some indices are ANDed with a mask before use; the masked and unmasked calls take
        // the same argument shape, so keep the mask beside its index when editing.
        ss[completionSlot1] = decryptString1(stringIndex61 & stringMask61, stringKey61);
        ss[completionSlot2] = decryptString2(stringIndex62, stringKey62);
        ss[completionSlot3] = decryptString3(stringIndex63, stringKey63);
        // Arrays.asList wraps the array without copying, so the list is fixed at the
        // completionCount entries assigned above.
        completions = Arrays.asList(ss);
    }

    /**
     * Each instance reuses the static tables, so creating more instances does not decode the
     * completion strings again.
     */
    public ChannelCommand() {
        // The super call must come first in a Java constructor, so the name is decoded from the
        // static index, mask and key before any other setup.
        super(decryptString4(stringIndex0 & stringMask0, stringKey0));
        // Async mode is switched on before the description is set; both happen inside the
        // constructor, before the instance is handed to any caller.
        enableAsync();
        setDescription(decryptString5(stringIndex1, stringKey1));
    }
}
