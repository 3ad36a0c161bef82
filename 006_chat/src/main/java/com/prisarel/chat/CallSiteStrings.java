package com.prisarel.chat;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Holds constants, lookup caches and a fixed list of strings, all built once when the class is
 * initialized. It also serves as the bootstrap target for linked call sites.
 */
public class CallSiteStrings extends ChatBaseHelper<nChat> {
    /**
     * Every field below except cipherInt0 is written only in the static block. Declaration order
     * is free, but the assignment order in the static block is not.
     */
    private static long cipherLong84;
    private static long cipherLong184;
    private static long cipherLong73;
    private static int cipherInt101;
    private static String[] decodedSites;
    private static long cipherLong171;
    private static int cipherInt85;
    private static int cipherInt61;
    private static long cipherLong207;
    private static int cipherInt141;
    private static int cipherInt75;
    private static long cipherLong103;
    private static long cipherLong179;
    private static int cipherInt198;
    private static int cipherInt93;
    private static int cipherInt154;
    private static long cipherLong132;
    private static int cipherInt13;
    private static int cipherInt146;
    private static int cipherInt178;
    private static int cipherInt47;
    private static int cipherInt38;
    private static long cipherLong91;
    private static int cipherInt200;
    private static long cipherLong11;
    private static int cipherInt189;
    private static int cipherInt6;
    private static int cipherInt139;
    private static long cipherLong126;
    private static int cipherInt213;
    private static int cipherInt15;
    private static int cipherInt147;
    private static int cipherInt112;
    private static long cipherLong162;
    private static int cipherInt231;
    private static int siteSlot0;
    private static int cipherInt136;
    private static int cipherInt163;
    private static long cipherLong203;
    private static int cipherInt173;
    private static int cipherInt68;
    private static long cipherLong145;
    private static long cipherLong240;
    private static int cipherInt229;
    private static int cipherInt186;
    private static long cipherLong96;
    private static long cipherLong77;
    private static int cipherInt164;
    private static int cipherInt137;
    private static int cipherInt201;
    private static long cipherLong80;
    private static int cipherInt29;
    private static long cipherLong5;
    private static int cipherInt33;
    private static long cipherLong63;
    private static int cipherInt18;
    private static int cipherInt116;
    private static int cipherInt212;
    private static int cipherInt122;
    private static int cipherInt54;
    private static int cipherInt185;
    private static long cipherLong117;
    private static int cipherInt166;
    private static long cipherLong52;
    private static long cipherLong140;
    private static int cipherInt102;
    private static int cipherInt78;
    private static int cipherInt191;
    private static int cipherInt182;
    private static int cipherInt3;
    private static int cipherInt215;
    private static int cipherInt66;
    private static double cipherDouble210;
    private static int cipherInt94;
    private static long cipherLong144;
    private static int cipherInt165;
    private static int cipherInt151;
    private static long cipherLong249;
    private static int cipherInt133;
    private static long cipherLong216;
    private static int cipherInt56;
    private static long cipherLong124;
    private static int siteCount;
    private static int cipherInt53;
    private static int cipherInt60;
    private static long cipherLong161;
    private static int cipherInt128;
    private static int cipherInt246;
    private static int cipherInt72;
    private static int cipherInt196;
    private static long cipherLong204;
    private static long cipherLong69;
    private static long cipherLong46;
    private static int cipherInt225;
    private static int cipherInt129;
    private static int siteSlot2;
    private static long cipherLong17;
    private static int siteSlot1;
    private static int cipherInt227;
    private static long cipherLong176;
    private static long cipherLong26;
    private static int cipherInt107;
    private static int cipherInt247;
    private static long cipherLong2;
    private static int cipherInt45;
    private static long cipherLong19;
    private static int cipherInt9;
    private static int cipherInt158;
    private static int cipherInt159;
    private static int cipherInt221;
    private static long cipherLong187;
    private static long cipherLong111;
    private static int cipherInt205;
    private static int cipherInt115;
    private static long cipherLong222;
    private static long cipherLong142;
    private static long cipherLong30;
    private static long cipherLong22;
    private static int cipherInt79;
    private static long cipherLong43;
    private static int cipherInt167;
    private static int cipherInt169;
    private static long cipherLong248;
    private static long cipherLong138;
    private static int cipherInt223;
    private static int cipherInt109;
    private static int cipherInt224;
    private static int cipherInt106;
    private static long cipherLong59;
    private static long cipherLong37;
    private static int cipherInt65;
    private static int cipherInt174;
    private static int cipherInt155;
    private static int cipherInt39;
    private static int cipherInt125;
    private static int cipherInt226;
    private static long cipherLong244;
    private static int cipherInt228;
    private static int cipherInt156;
    private static long cipherLong10;
    private static long cipherLong237;
    private static int cipherInt190;
    private static long cipherLong48;
    private static long cipherLong217;
    private static long cipherLong70;
    private static long cipherLong1;
    private static int cipherInt86;
    private static int cipherInt242;
    private static double cipherDouble208;
    private static int cipherInt119;
    private static int cipherInt44;
    private static int cipherInt67;
    private static int cipherInt149;
    private static int cipherInt21;
    private static long cipherLong127;
    private static int cipherInt236;
    private static long cipherLong92;
    private static int cipherInt83;
    private static long cipherLong49;
    private static int cipherInt121;
    private static long cipherLong118;
    private static String[] decodedNames;
    private static long cipherLong192;
    private static int cipherInt211;
    private static int cipherInt120;
    private static long cipherLong99;
    /**
     * This is the only field with an initializer. It runs in textual order before the static
     * block, so cipherInt0 is already set when the constructor reads it.
     */
    private static int cipherInt0 = Integer.reverse(0);
    private static long cipherLong110;
    private static long cipherLong14;
    private static long cipherLong243;
    private static int cipherInt16;
    private static long cipherLong134;
    private static long cipherLong100;
    private static long cipherLong113;
    private static int cipherInt105;
    private static int cipherInt143;
    private static int siteCacheSize;
    /**
     * Assigned exactly once, at the end of the static block. Arrays.asList gives a fixed-size view
     * over the array, so set() works but add() and remove() throw UnsupportedOperationException.
     */
    private static final List<String> siteStrings;
    private static int cipherInt220;
    private static long cipherLong34;
    private static int nameCacheSize;
    private static int cipherInt41;
    private static int cipherInt194;
    private static int cipherInt218;
    private static int cipherInt114;
    private static int cipherInt35;
    private static int cipherInt160;
    private static int cipherInt199;
    private static long cipherLong55;
    private static int cipherInt62;
    private static int cipherInt23;
    private static long cipherLong95;
    private static long cipherLong153;
    private static long cipherLong87;
    private static long cipherLong8;
    private static int cipherInt195;
    private static long cipherLong172;
    private static int cipherInt214;
    private static long cipherLong206;
    private static int cipherInt7;
    private static int cipherInt89;
    private static int cipherInt32;
    private static long cipherLong4;
    private static int cipherInt24;
    private static int cipherInt90;
    private static long cipherLong188;
    private static int cipherInt239;
    private static int cipherInt168;
    private static long cipherLong193;
    private static int cipherInt181;
    private static long cipherLong108;
    private static int cipherInt202;
    private static int cipherInt50;
    private static long cipherLong104;
    private static long cipherLong180;
    private static int cipherInt82;
    private static long cipherLong88;
    private static long cipherLong130;
    private static int cipherInt71;
    private static long cipherLong28;
    private static long cipherLong150;
    private static int siteSlot3;
    private static long cipherLong40;
    private static long cipherLong123;
    private static int cipherInt197;
    private static int cipherInt175;
    private static long cipherLong157;
    private static int cipherInt27;
    private static int cipherInt25;
    private static int cipherInt177;
    private static long cipherLong81;
    private static int cipherInt58;
    private static long cipherLong20;
    private static int cipherInt97;
    private static int cipherInt183;
    private static int cipherInt170;
    private static long cipherLong64;
    private static long cipherLong31;
    private static int cipherInt230;
    private static long cipherLong74;
    private static long cipherLong135;
    private static int cipherInt152;
    private static long cipherLong51;
    private static int cipherInt12;
    private static double cipherDouble209;
    private static int cipherInt131;
    private static int cipherInt98;
    private static int cipherInt36;
    private static long cipherLong42;
    private static int cipherInt148;
    private static long cipherLong57;
    private static int cipherInt219;
    private static int cipherInt76;

    // Sets up the constants, the string caches and the list of decoded site strings.
    static {
        // Long.reverse mirrors the bit order of a long, so bit 0 becomes bit 63. The same source
        // values recur throughout. Use sites combine a consecutive pair with XOR, as at 522, 528
        // and 530, so neither field of a pair means anything alone.
        cipherLong1 = Long.reverse(-7247858396230475406L);
        cipherLong2 = Long.reverse(-3602879701896396800L);
        // The form (x >>> n | x << -n) is a rotate right by n. Java masks an int shift distance to
        // its low five bits, so n = 248 acts as 248 & 31 = 24. The trailing & ~0 ANDs with all
        // ones and leaves the value unchanged.
        cipherInt3 = (16777216 >>> 248 | 16777216 << -248) & ~0;
        cipherLong4 = Long.reverse(-7247858396230475406L);
        cipherLong5 = Long.reverse(-3602879701896396800L);
        // ~n + 1 is two's-complement negation and equals -n. This line is therefore the same
        // rotate-right form as 270.
        cipherInt6 = (33554432 >>> 120 | 33554432 << ~120 + 1) & ~0;
        // Integer.reverse mirrors the bit order of an int. For example, Integer.reverse(1) is
        // Integer.MIN_VALUE. Reversing all ones gives all ones.
        cipherInt7 = Integer.reverse(-1);
        cipherLong8 = Long.reverse(6154854094824120690L);
        cipherInt9 = Integer.reverse(-1073741824);
        cipherLong10 = Long.reverse(-7247858396230475406L);
        cipherLong11 = Long.reverse(-3602879701896396800L);
        cipherInt12 = Integer.reverse(536870912);
        cipherInt13 = (-1 >>> 190 | -1 << -190) & ~0;
        cipherLong14 = Long.reverse(6154854094824120690L);
        cipherInt15 = Integer.reverse(-1610612736);
        cipherInt16 = (-1 >>> 96 | -1 << ~96 + 1) & ~0;
        cipherLong17 = Long.reverse(6154854094824120690L);
        cipherInt18 = Integer.reverse(1610612736);
        cipherLong19 = Long.reverse(-7247858396230475406L);
        cipherLong20 = Long.reverse(-3602879701896396800L);
        cipherInt21 = (7340032 >>> 244 | 7340032 << -244) & ~0;
        cipherLong22 = Long.reverse(6154854094824120690L);
        cipherInt23 = Integer.reverse(-1879048192);
        cipherInt24 = Integer.reverse(268435456);
        cipherInt25 = Integer.reverse(-1);
        cipherLong26 = Long.reverse(6154854094824120690L);
        cipherInt27 = 1152 >>> 39 | 1152 << -39;
        cipherLong28 = Long.reverse(6154854094824120690L);
        cipherInt29 = Integer.reverse(1342177280);
        cipherLong30 = Long.reverse(-7247858396230475406L);
        cipherLong31 = Long.reverse(-3602879701896396800L);
        cipherInt32 = Integer.reverse(-805306368);
        cipherInt33 = -1 >>> 125 | -1 << -125;
        cipherLong34 = Long.reverse(6154854094824120690L);
        cipherInt35 = (196608 >>> 142 | 196608 << ~142 + 1) & ~0;
        cipherInt36 = -1 >>> 101 | -1 << ~101 + 1;
        cipherLong37 = Long.reverse(6154854094824120690L);
        cipherInt38 = Integer.reverse(-1342177280);
        cipherInt39 = Integer.reverse(-1);
        cipherLong40 = Long.reverse(6154854094824120690L);
        cipherInt41 = 56 >>> 130 | 56 << ~130 + 1;
        cipherLong42 = Long.reverse(-7247858396230475406L);
        cipherLong43 = Long.reverse(-3602879701896396800L);
        cipherInt44 = Integer.reverse(-268435456);
        cipherInt45 = Integer.reverse(-1);
        cipherLong46 = Long.reverse(6154854094824120690L);
        cipherInt47 = Integer.reverse(134217728);
        cipherLong48 = Long.reverse(-7247858396230475406L);
        cipherLong49 = Long.reverse(-3602879701896396800L);
        cipherInt50 = 278528 >>> 142 | 278528 << ~142 + 1;
        cipherLong51 = Long.reverse(-7247858396230475406L);
        cipherLong52 = Long.reverse(-3602879701896396800L);
        cipherInt53 = Integer.reverse(1207959552);
        cipherInt54 = Integer.reverse(-1);
        cipherLong55 = Long.reverse(6154854094824120690L);
        cipherInt56 = 1275068416 >>> 250 | 1275068416 << -250;
        cipherLong57 = Long.reverse(6154854094824120690L);
        cipherInt58 = Integer.reverse(671088640);
        cipherLong59 = Long.reverse(6154854094824120690L);
        cipherInt60 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt61 = 0 >>> 185 | 0 << ~185 + 1;
        cipherInt62 = 1376256 >>> 48 | 1376256 << ~48 + 1;
        cipherLong63 = Long.reverse(-7247858396230475406L);
        cipherLong64 = Long.reverse(-3602879701896396800L);
        cipherInt65 = 0 >>> 158 | 0 << -158;
        cipherInt66 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt67 = Integer.reverse(-1);
        cipherInt68 = -1342177280 >>> 27 | -1342177280 << ~27 + 1;
        cipherLong69 = Long.reverse(-7247858396230475406L);
        cipherLong70 = Long.reverse(-3602879701896396800L);
        cipherInt71 = 0 >>> 234 | 0 << ~234 + 1;
        cipherInt72 = 5888 >>> 72 | 5888 << -72;
        cipherLong73 = Long.reverse(-7247858396230475406L);
        cipherLong74 = Long.reverse(-3602879701896396800L);
        cipherInt75 = (262144 >>> 82 | 262144 << ~82 + 1) & ~0;
        cipherInt76 = 6144 >>> 200 | 6144 << -200;
        cipherLong77 = Long.reverse(6154854094824120690L);
        cipherInt78 = (512 >>> 72 | 512 << -72) & ~0;
        cipherInt79 = 209715200 >>> 55 | 209715200 << -55;
        cipherLong80 = Long.reverse(-7247858396230475406L);
        cipherLong81 = Long.reverse(-3602879701896396800L);
        cipherInt82 = Integer.reverse(-1073741824);
        cipherInt83 = (52 >>> 193 | 52 << ~193 + 1) & ~0;
        cipherLong84 = Long.reverse(6154854094824120690L);
        cipherInt85 = Integer.reverse(536870912);
        cipherInt86 = 14155776 >>> 179 | 14155776 << ~179 + 1;
        cipherLong87 = Long.reverse(-7247858396230475406L);
        cipherLong88 = Long.reverse(-3602879701896396800L);
        cipherInt89 = 2621440 >>> 19 | 2621440 << ~19 + 1;
        cipherInt90 = Integer.reverse(939524096);
        cipherLong91 = Long.reverse(-7247858396230475406L);
        cipherLong92 = Long.reverse(-3602879701896396800L);
        cipherInt93 = (805306368 >>> 27 | 805306368 << ~27 + 1) & ~0;
        cipherInt94 = 121634816 >>> 246 | 121634816 << -246;
        cipherLong95 = Long.reverse(-7247858396230475406L);
        cipherLong96 = Long.reverse(-3602879701896396800L);
        cipherInt97 = Integer.reverse(-536870912);
        cipherInt98 = 251658240 >>> 23 | 251658240 << -23;
        cipherLong99 = Long.reverse(-7247858396230475406L);
        cipherLong100 = Long.reverse(-3602879701896396800L);
        cipherInt101 = 262144 >>> 239 | 262144 << -239;
        cipherInt102 = Integer.reverse(-134217728);
        cipherLong103 = Long.reverse(-7247858396230475406L);
        cipherLong104 = Long.reverse(-3602879701896396800L);
        cipherInt105 = Integer.reverse(-1879048192);
        cipherInt106 = Integer.reverse(67108864);
        cipherInt107 = -1 >>> 223 | -1 << ~223 + 1;
        cipherLong108 = Long.reverse(6154854094824120690L);
        cipherInt109 = (1056 >>> 5 | 1056 << ~5 + 1) & ~0;
        cipherLong110 = Long.reverse(-7247858396230475406L);
        cipherLong111 = Long.reverse(-3602879701896396800L);
        cipherInt112 = 139264 >>> 204 | 139264 << -204;
        cipherLong113 = Long.reverse(6154854094824120690L);
        cipherInt114 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt115 = (0 >>> 70 | 0 << -70) & ~0;
        cipherInt116 = Integer.reverse(-1006632960);
        cipherLong117 = Long.reverse(-7247858396230475406L);
        cipherLong118 = Long.reverse(-3602879701896396800L);
        cipherInt119 = Integer.reverse(1073741824);
        cipherInt120 = 0 >>> 52 | 0 << -52;
        cipherInt121 = 33554432 >>> 249 | 33554432 << -249;
        cipherInt122 = 589824 >>> 78 | 589824 << -78;
        cipherLong123 = Long.reverse(-7247858396230475406L);
        cipherLong124 = Long.reverse(-3602879701896396800L);
        cipherInt125 = 18944 >>> 233 | 18944 << ~233 + 1;
        cipherLong126 = Long.reverse(-7247858396230475406L);
        cipherLong127 = Long.reverse(-3602879701896396800L);
        cipherInt128 = Integer.reverse(1677721600);
        cipherInt129 = -1 >>> 209 | -1 << ~209 + 1;
        cipherLong130 = Long.reverse(6154854094824120690L);
        cipherInt131 = (4992 >>> 135 | 4992 << -135) & ~0;
        cipherLong132 = Long.reverse(6154854094824120690L);
        cipherInt133 = Integer.reverse(335544320);
        cipherLong134 = Long.reverse(-7247858396230475406L);
        cipherLong135 = Long.reverse(-3602879701896396800L);
        cipherInt136 = Integer.reverse(-1811939328);
        cipherInt137 = Integer.reverse(-1);
        cipherLong138 = Long.reverse(6154854094824120690L);
        cipherInt139 = (1342177281 >>> 91 | 1342177281 << -91) & ~0;
        cipherLong140 = Long.reverse(6154854094824120690L);
        cipherInt141 = 721420288 >>> 152 | 721420288 << ~152 + 1;
        cipherLong142 = Long.reverse(6154854094824120690L);
        cipherInt143 = -1342177280 >>> 218 | -1342177280 << -218;
        cipherLong144 = Long.reverse(-7247858396230475406L);
        cipherLong145 = Long.reverse(-3602879701896396800L);
        cipherInt146 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt147 = (0 >>> 13 | 0 << ~13 + 1) & ~0;
        cipherInt148 = Integer.reverse(-1275068416);
        cipherInt149 = Integer.reverse(-1);
        cipherLong150 = Long.reverse(6154854094824120690L);
        cipherInt151 = (771751936 >>> 56 | 771751936 << ~56 + 1) & ~0;
        cipherInt152 = -1 >>> 20 | -1 << ~20 + 1;
        cipherLong153 = Long.reverse(6154854094824120690L);
        cipherInt154 = (0 >>> 30 | 0 << ~30 + 1) & ~0;
        cipherInt155 = 0 >>> 222 | 0 << ~222 + 1;
        cipherInt156 = 6160384 >>> 49 | 6160384 << -49;
        cipherLong157 = Long.reverse(6154854094824120690L);
        cipherInt158 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt159 = 0 >>> 124 | 0 << -124;
        cipherInt160 = Integer.reverse(201326592);
        cipherLong161 = Long.reverse(-7247858396230475406L);
        cipherLong162 = Long.reverse(-3602879701896396800L);
        cipherInt163 = Integer.reverse(0);
        cipherInt164 = Integer.reverse(1073741824);
        cipherInt165 = Integer.reverse(0);
        cipherInt166 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt167 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt168 = Integer.reverse(1073741824);
        cipherInt169 = (-1 >>> 6 | -1 << -6) & ~0;
        cipherInt170 = 822083584 >>> 184 | 822083584 << -184;
        cipherLong171 = Long.reverse(-7247858396230475406L);
        cipherLong172 = Long.reverse(-3602879701896396800L);
        cipherInt173 = Integer.reverse(0);
        cipherInt174 = Integer.reverse(1275068416);
        cipherInt175 = (-1 >>> 66 | -1 << -66) & ~0;
        cipherLong176 = Long.reverse(6154854094824120690L);
        cipherInt177 = 128 >>> 71 | 128 << -71;
        cipherInt178 = 408 >>> 163 | 408 << ~163 + 1;
        cipherLong179 = Long.reverse(-7247858396230475406L);
        cipherLong180 = Long.reverse(-3602879701896396800L);
        cipherInt181 = 4 >>> 97 | 4 << ~97 + 1;
        cipherInt182 = (3328 >>> 134 | 3328 << ~134 + 1) & ~0;
        cipherInt183 = -1 >>> 253 | -1 << -253;
        cipherLong184 = Long.reverse(6154854094824120690L);
        cipherInt185 = Integer.reverse(-1073741824);
        cipherInt186 = (1342177283 >>> 60 | 1342177283 << ~60 + 1) & ~0;
        cipherLong187 = Long.reverse(-7247858396230475406L);
        cipherLong188 = Long.reverse(-3602879701896396800L);
        cipherInt189 = (33554432 >>> 217 | 33554432 << -217) & ~0;
        cipherInt190 = (0 >>> 148 | 0 << ~148 + 1) & ~0;
        cipherInt191 = 442368 >>> 205 | 442368 << ~205 + 1;
        cipherLong192 = Long.reverse(-7247858396230475406L);
        cipherLong193 = Long.reverse(-3602879701896396800L);
        cipherInt194 = Integer.reverse(1073741824);
        cipherInt195 = Integer.reverse(0);
        cipherInt196 = 524288 >>> 211 | 524288 << -211;
        cipherInt197 = (32768 >>> 79 | 32768 << -79) & ~0;
        cipherInt198 = Integer.reverse(0);
        cipherInt199 = Integer.reverse(Integer.MIN_VALUE);
        cipherInt200 = 131072 >>> 145 | 131072 << -145;
        cipherInt201 = Integer.reverse(0);
        cipherInt202 = Integer.reverse(-335544320);
        cipherLong203 = Long.reverse(-7247858396230475406L);
        cipherLong204 = Long.reverse(-3602879701896396800L);
        cipherInt205 = Integer.reverse(469762048);
        cipherLong206 = Long.reverse(-7247858396230475406L);
        cipherLong207 = Long.reverse(-3602879701896396800L);
        // Double.longBitsToDouble reads the reversed long as raw IEEE 754 bits. The result is
        // whatever those bits encode, not the number written in the source.
        cipherDouble208 = Double.longBitsToDouble(Long.reverse(192770L));
        cipherDouble209 = Double.longBitsToDouble(Long.reverse(37378L));
        cipherDouble210 = Double.longBitsToDouble(Long.reverse(10242L));
        cipherInt211 = 8388608 >>> 151 | 8388608 << -151;
        cipherInt212 = 256 >>> 135 | 256 << -135;
        cipherInt213 = 0 >>> 126 | 0 << -126;
        cipherInt214 = 16384 >>> 46 | 16384 << ~46 + 1;
        cipherInt215 = 228 >>> 66 | 228 << -66;
        cipherLong216 = Long.reverse(-7247858396230475406L);
        cipherLong217 = Long.reverse(-3602879701896396800L);
        cipherInt218 = 1 >>> 224 | 1 << ~224 + 1;
        cipherInt219 = Integer.reverse(0);
        cipherInt220 = 7424 >>> 199 | 7424 << ~199 + 1;
        cipherInt221 = (-1 >>> 31 | -1 << ~31 + 1) & ~0;
        cipherLong222 = Long.reverse(6154854094824120690L);
        cipherInt223 = Integer.reverse(1073741824);
        cipherInt224 = Integer.reverse(0);
        cipherInt225 = 256 >>> 232 | 256 << -232;
        cipherInt226 = 4096 >>> 204 | 4096 << -204;
        cipherInt227 = 0 >>> 224 | 0 << ~224 + 1;
        cipherInt228 = 524288 >>> 210 | 524288 << -210;
        cipherInt229 = Integer.reverse(0);
        cipherInt230 = 16 >>> 132 | 16 << ~132 + 1;
        cipherInt231 = Integer.reverse(Integer.MIN_VALUE);
        // nameCacheSize, siteCacheSize and siteCount are used as array lengths at 516, 517 and
        // 519. A negative result would throw NegativeArraySizeException during class
        // initialization.
        nameCacheSize = 264241152 >>> 150 | 264241152 << -150;
        siteCacheSize = Integer.reverse(-67108864);
        siteCount = (262144 >>> 240 | 262144 << ~240 + 1) & ~0;
        // siteSlot0 through siteSlot3 index the sites array at 520 to 523. Each must be in
        // 0..siteCount-1, or class initialization fails with ArrayIndexOutOfBoundsException.
        siteSlot0 = Integer.reverse(0);
        cipherInt236 = (118 >>> 193 | 118 << -193) & ~0;
        cipherLong237 = Long.reverse(6154854094824120690L);
        siteSlot1 = (32768 >>> 207 | 32768 << ~207 + 1) & ~0;
        cipherInt239 = 491520 >>> 205 | 491520 << -205;
        cipherLong240 = Long.reverse(6154854094824120690L);
        siteSlot2 = Integer.reverse(1073741824);
        cipherInt242 = Integer.reverse(-1140850688);
        cipherLong243 = Long.reverse(-7247858396230475406L);
        cipherLong244 = Long.reverse(-3602879701896396800L);
        siteSlot3 = (6291456 >>> 53 | 6291456 << ~53 + 1) & ~0;
        cipherInt246 = 1984 >>> 133 | 1984 << -133;
        cipherInt247 = -1 >>> 92 | -1 << ~92 + 1;
        cipherLong248 = Long.reverse(6154854094824120690L);
        // Both arrays are sized from fields assigned above, so these lines must stay after those
        // assignments. Moved earlier, the sizes would still be the default 0.
        decodedNames = new String[nameCacheSize];
        decodedSites = new String[siteCacheSize];
        // Runs after both arrays exist and before any entry of the sites array is filled.
        getMessages();
        // If any exception escapes this static block, the JVM raises ExceptionInInitializerError.
        // Every later use of the class then fails with NoClassDefFoundError.
        String[] sites = new String[siteCount];
        // Each decode call reads fields assigned earlier in this block. Moving these calls above
        // those assignments would pass default zeros instead.
        sites[siteSlot0] = decodeSite0(cipherInt236, cipherLong237);
        sites[siteSlot1] = decodeSite1(cipherInt239, cipherLong240);
        // The long argument is the XOR of a consecutive pair, as described at 268.
        sites[siteSlot2] = decodeSite2(cipherInt242, cipherLong243 ^ cipherLong244);
        // The int argument is the bitwise AND of two fields, not either field alone.
        sites[siteSlot3] = decodeSite3(cipherInt246 & cipherInt247, cipherLong248);
        // Any slot that 520 to 523 did not write stays null in the list.
        siteStrings = Arrays.asList(sites);
    }

    /**
     * Static initialization has finished before any constructor runs, so every field used here is
     * already set.
     */
    public CallSiteStrings() {
        // The argument to super is evaluated before the superclass constructor runs, so
        // decodeSite4 cannot touch instance state. Only static fields are passed to it.
        super(decodeSite4(cipherInt0, cipherLong1 ^ cipherLong2));
        // Called after the superclass constructor and before setPrefix. Keep this order when
        // adding steps.
        getName2();
        setPrefix(decodeSite5(cipherInt3, cipherLong4 ^ cipherLong5));
    }

    // Bootstrap method: links a call site to this class's static method "a".
    private static Object bootstrap2(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The descriptor is resolved against this class's own class loader. Types that only
            // that loader can see will still resolve here.
            MethodHandle methodHandle = lookup.findStatic(CallSiteStrings.class, new String(new byte[]{0x61}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(
                    UtilStrings.decodeDescriptor("\u0510\u0532\u0534\u0514\u0538\u0557\u054f\u0565\u0551\u0520\u055e\u0554\u0562\u055c\u0525\u054a\u056c\u056b\u0563\u0569\u0563\u0538",
                            (byte) 44, 69), CallSiteStrings.class.getClassLoader()));
            // asType adapts the found handle to the exact type the call site expects. If the types
            // cannot be converted, it throws WrongMethodTypeException, which the catch below also
            // handles. A MutableCallSite allows its target to be replaced after linking.
            return new MutableCallSite(methodHandle.asType(type));
        } catch (Exception exception) {
            // Any failure from lookup, descriptor parsing or asType is wrapped here, with the
            // call-site name and type appended and the original kept as the cause. The JVM then
            // reports the linkage failure as BootstrapMethodError at the invokedynamic
            // instruction.
            throw new RuntimeException(
                    UtilStrings.decodeMessage("\u049c\u04a9\u04a8\u046b\u04ab\u04a7\u04a2\u04ab\u04b6\u04a5\u0472\u04a7\u04ad\u04a7\u04bb\u0477\u07e4\u07ed\u07fd\u07fe\u0812\u0816\u07e3\u080c\u080b\u07f5\u0809\u07f7\u081c\u07fc\u081b\u0492",
                            (byte) 44, 67) + name
                            + StringDecoderC.decodeText("\u0111", (byte) 44, 66) + type.toString(), exception);
        }
    }
}
