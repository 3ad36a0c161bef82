package com.prisarel.chat;
import java.lang.reflect.Method;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Chat component that stores its text in content, plus a child list, an extras flag and a
 * BungeeCord BaseComponent. It also owns shared static instances that are built once when the
 * class initializes.
 */
public class ChatBuilderImpl implements ChatComponent, Cloneable {

    /**
     * Not final, because these arrays are allocated inside the static block, after slot252 and
     * slot253 hold their lengths.
     */
    private static String[] strings2;
    private static String[] strings;
    /**
     * The static block assigns this exactly once. Its ReadOnlyChatComponent value compiles here
     * only because that type is a ChatBuilderImpl.
     */
    public static final ChatBuilderImpl EMPTY;
    private static final TextComponent separator;
    /**
     * Resolved once by name on ItemMeta during class initialization. If initialization fails,
     * every later use of the class fails with NoClassDefFoundError.
     */
    private static final Method itemMetaMethod;

    /**
     * Integer.reverse mirrors all 32 bits, so bit 31 of MIN_VALUE moves to bit 0 and the result is
     * 1.
     */
    private static int baseSlot = Integer.reverse(Integer.MIN_VALUE);

    /**
     * Int slots and long keys are filled only in the static block below. Near the end, slot252 and
     * slot253 size the two string arrays. slot254/key255, slot256/key257 and slot258/key260 feed
     * the three decrypt calls, and slot261 sizes the parameter-type array.
     */
    private static int slot1;
    private static int slot2;
    private static int slot3;
    private static int slot4;
    private static int slot5;
    private static int slot6;
    private static long key7;
    private static int slot8;
    private static long key9;
    private static long key10;
    private static int slot11;
    private static long key12;
    private static int slot13;
    private static int slot14;
    private static long key15;
    private static long key16;
    private static int slot17;
    private static long key18;
    private static int slot19;
    private static long key20;
    private static long key21;
    private static int slot22;
    private static int slot23;
    private static int slot24;
    private static int slot25;
    private static long key26;
    private static long key27;
    private static int slot28;
    private static int slot29;
    private static long key30;
    private static int slot31;
    private static int slot32;
    private static int slot33;
    private static long key34;
    private static int slot35;
    private static int slot36;
    private static long key37;
    private static long key38;
    private static int slot39;
    private static long key40;
    private static int slot41;
    private static int slot42;
    private static int slot43;
    private static int slot44;
    private static int slot45;
    private static int slot46;
    private static long key47;
    private static long key48;
    private static int slot49;
    private static long key50;
    private static long key51;
    private static int slot52;
    private static int slot53;
    private static long key54;
    private static int slot55;
    private static int slot56;
    private static long key57;
    private static int slot58;
    private static int slot59;
    private static int slot60;
    private static int slot61;
    private static int slot62;
    private static long key63;
    private static long key64;
    private static int slot65;
    private static int slot66;
    private static int slot67;
    private static int slot68;
    private static int slot69;
    private static int slot70;
    private static int slot71;
    private static int slot72;
    private static long key73;
    private static long key74;
    private static int slot75;
    private static long key76;
    private static long key77;
    private static int slot78;
    private static long key79;
    private static long key80;
    private static int slot81;
    private static int slot82;
    private static long key83;
    private static int slot84;
    private static long key85;
    private static int slot86;
    private static long key87;
    private static long key88;
    private static int slot89;
    private static int slot90;
    private static long key91;
    private static int slot92;
    private static long key93;
    private static long key94;
    private static int slot95;
    private static int slot96;
    private static long key97;
    private static int slot98;
    private static long key99;
    private static int slot100;
    private static long key101;
    private static long key102;
    private static int slot103;
    private static long key104;
    private static long key105;
    private static int slot106;
    private static int slot107;
    private static long key108;
    private static int slot109;
    private static int slot110;
    private static long key111;
    private static int slot112;
    private static int slot113;
    private static long key114;
    private static long key115;
    private static int slot116;
    private static int slot117;
    private static long key118;
    private static long key119;
    private static int slot120;
    private static int slot121;
    private static int slot122;
    private static long key123;
    private static int slot124;
    private static int slot125;
    private static long key126;
    private static int slot127;
    private static int slot128;
    private static long key129;
    private static long key130;
    private static int slot131;
    private static int slot132;
    private static long key133;
    private static long key134;
    private static int slot135;
    private static long key136;
    private static long key137;
    private static int slot138;
    private static long key139;
    private static int slot140;
    private static long key141;
    private static long key142;
    private static int slot143;
    private static long key144;
    private static long key145;
    private static int slot146;
    private static int slot147;
    private static long key148;
    private static int slot149;
    private static long key150;
    private static long key151;
    private static int slot152;
    private static int slot153;
    private static int slot154;
    private static long key155;
    private static long key156;
    private static int slot157;
    private static int slot158;
    private static long key159;
    private static int slot160;
    private static int slot161;
    private static int slot162;
    private static long key163;
    private static int slot164;
    private static int slot165;
    private static long key166;
    private static long key167;
    private static int slot168;
    private static int slot169;
    private static long key170;
    private static long key171;
    private static int slot172;
    private static int slot173;
    private static int slot174;
    private static long key175;
    private static int slot176;
    private static long key177;
    private static int slot178;
    private static long key179;
    private static int slot180;
    private static long key181;
    private static int slot182;
    private static long key183;
    private static long key184;
    private static int slot185;
    private static long key186;
    private static int slot187;
    private static long key188;
    private static long key189;
    private static int slot190;
    private static int slot191;
    private static long key192;
    private static int slot193;
    private static int slot194;
    private static int slot195;
    private static long key196;
    private static int slot197;
    private static long key198;
    private static long key199;
    private static int slot200;
    private static long key201;
    private static long key202;
    private static int slot203;
    private static long key204;
    private static int slot205;
    private static long key206;
    private static long key207;
    private static int slot208;
    private static long key209;
    private static long key210;
    private static int slot211;
    private static long key212;
    private static int slot213;
    private static long key214;
    private static int slot215;
    private static long key216;
    private static long key217;
    private static int slot218;
    private static int slot219;
    private static long key220;
    private static long key221;
    private static int slot222;
    private static int slot223;
    private static int slot224;
    private static int slot225;
    private static long key226;
    private static int slot227;
    private static int slot228;
    private static long key229;
    private static int slot230;
    private static int slot231;
    private static int slot232;
    private static long key233;
    private static int slot234;
    private static int slot235;
    private static long key236;
    private static long key237;
    private static int slot238;
    private static long key239;
    private static long key240;
    private static int slot241;
    private static int slot242;
    private static long key243;
    private static int slot244;
    private static long key245;
    private static int slot246;
    private static long key247;
    private static long key248;
    private static int slot249;
    private static int slot250;
    private static long key251;
    private static int slot252;
    private static int slot253;
    private static int slot254;
    private static long key255;
    private static int slot256;
    private static long key257;
    private static int slot258;
    private static int slot259;
    private static long key260;
    private static int slot261;

    /**
     * Returned as is by text(), with no copy or default applied.
     */
    private String content;

    private List<ChatBuilderImpl> childList;
    private boolean hasExtras;
    private BaseComponent component;

    // Decodes the obfuscated constant pool, then builds the shared instances from the decrypted strings.
    static {
        slot1 = Integer.reverse(Integer.MIN_VALUE);
        // Java uses only the low 5 bits of an int shift count, so ">>> 52" acts as ">>> 20" and
        // "<< -52" as "<< 12". Each "x >>> n | x << -n" pair is therefore a rotate right by n mod
        // 32. Zero rotates to zero, and "& ~0" changes nothing.
        slot2 = (0 >>> 52 | 0 << -52) & ~0;
        // "~n + 1" equals -n in two's complement, so this is the same rotate written another way.
        slot3 = 0 >>> 178 | 0 << ~178 + 1;
        slot4 = Integer.reverse(0);
        slot5 = Integer.reverse(0);
        slot6 = (-1 >>> 37 | -1 << ~37 + 1) & ~0;
        // The long keys take only two distinct values after reversal, and the same pair repeats
        // down the block. Long.reverse mirrors all 64 bits.
        key7 = Long.reverse(-5163800493626298546L);
        // Worked rotate: 8192 is 2^13, so rotating it right by 13 leaves 1.
        slot8 = (8192 >>> 13 | 8192 << ~13 + 1) & ~0;
        key9 = Long.reverse(-1128575227502334130L);
        key10 = Long.reverse(5188146770730811392L);
        slot11 = (4 >>> 161 | 4 << ~161 + 1) & ~0;
        key12 = Long.reverse(-5163800493626298546L);
        slot13 = 0 >>> 136 | 0 << ~136 + 1;
        slot14 = Integer.reverse(-1073741824);
        key15 = Long.reverse(-1128575227502334130L);
        key16 = Long.reverse(5188146770730811392L);
        slot17 = (536870912 >>> 187 | 536870912 << -187) & ~0;
        key18 = Long.reverse(-5163800493626298546L);
        slot19 = 20480 >>> 108 | 20480 << -108;
        key20 = Long.reverse(-1128575227502334130L);
        key21 = Long.reverse(5188146770730811392L);
        slot22 = 0 >>> 82 | 0 << -82;
        slot23 = Integer.reverse(Integer.MIN_VALUE);
        slot24 = 0 >>> 36 | 0 << ~36 + 1;
        // 1572864 is 3 shifted left 19; rotating right by 18 leaves 6.
        slot25 = 1572864 >>> 18 | 1572864 << ~18 + 1;
        key26 = Long.reverse(-1128575227502334130L);
        key27 = Long.reverse(5188146770730811392L);
        slot28 = Integer.reverse(-536870912);
        slot29 = (-1 >>> 165 | -1 << ~165 + 1) & ~0;
        key30 = Long.reverse(-5163800493626298546L);
        slot31 = 0 >>> 237 | 0 << ~237 + 1;
        slot32 = (2097152 >>> 114 | 2097152 << -114) & ~0;
        slot33 = -1 >>> 73 | -1 << -73;
        key34 = Long.reverse(-5163800493626298546L);
        slot35 = Integer.reverse(0);
        slot36 = (9216 >>> 106 | 9216 << ~106 + 1) & ~0;
        key37 = Long.reverse(-1128575227502334130L);
        key38 = Long.reverse(5188146770730811392L);
        slot39 = Integer.reverse(1342177280);
        key40 = Long.reverse(-5163800493626298546L);
        slot41 = Integer.reverse(1073741824);
        slot42 = Integer.reverse(0);
        slot43 = Integer.reverse(Integer.MIN_VALUE);
        slot44 = Integer.reverse(Integer.MIN_VALUE);
        slot45 = (0 >>> 81 | 0 << ~81 + 1) & ~0;
        slot46 = Integer.reverse(-805306368);
        key47 = Long.reverse(-1128575227502334130L);
        key48 = Long.reverse(5188146770730811392L);
        slot49 = Integer.reverse(805306368);
        key50 = Long.reverse(-1128575227502334130L);
        key51 = Long.reverse(5188146770730811392L);
        slot52 = Integer.reverse(-1342177280);
        // Reversing -1 (all bits set) gives -1 again.
        slot53 = Integer.reverse(-1);
        key54 = Long.reverse(-5163800493626298546L);
        slot55 = 57344 >>> 76 | 57344 << ~76 + 1;
        slot56 = Integer.reverse(-1);
        key57 = Long.reverse(-5163800493626298546L);
        slot58 = Integer.reverse(-1073741824);
        slot59 = Integer.reverse(0);
        slot60 = Integer.reverse(Integer.MIN_VALUE);
        slot61 = Integer.reverse(1073741824);
        slot62 = Integer.reverse(-268435456);
        key63 = Long.reverse(-1128575227502334130L);
        key64 = Long.reverse(5188146770730811392L);
        slot65 = (536870912 >>> 251 | 536870912 << ~251 + 1) & ~0;
        slot66 = Integer.reverse(0);
        slot67 = (524288 >>> 179 | 524288 << -179) & ~0;
        slot68 = Integer.reverse(1073741824);
        slot69 = Integer.reverse(-1073741824);
        slot70 = (2097152 >>> 85 | 2097152 << -85) & ~0;
        slot71 = (0 >>> 164 | 0 << ~164 + 1) & ~0;
        slot72 = Integer.reverse(134217728);
        key73 = Long.reverse(-1128575227502334130L);
        key74 = Long.reverse(5188146770730811392L);
        slot75 = 1140850688 >>> 250 | 1140850688 << -250;
        key76 = Long.reverse(-1128575227502334130L);
        key77 = Long.reverse(5188146770730811392L);
        slot78 = Integer.reverse(1207959552);
        key79 = Long.reverse(-1128575227502334130L);
        key80 = Long.reverse(5188146770730811392L);
        slot81 = 1245184 >>> 208 | 1245184 << ~208 + 1;
        slot82 = Integer.reverse(-1);
        key83 = Long.reverse(-5163800493626298546L);
        slot84 = Integer.reverse(671088640);
        key85 = Long.reverse(-5163800493626298546L);
        slot86 = 1409286144 >>> 90 | 1409286144 << -90;
        key87 = Long.reverse(-1128575227502334130L);
        key88 = Long.reverse(5188146770730811392L);
        slot89 = 180224 >>> 173 | 180224 << ~173 + 1;
        slot90 = (-1 >>> 84 | -1 << -84) & ~0;
        key91 = Long.reverse(-5163800493626298546L);
        slot92 = 5888 >>> 40 | 5888 << ~40 + 1;
        key93 = Long.reverse(-1128575227502334130L);
        key94 = Long.reverse(5188146770730811392L);
        slot95 = Integer.reverse(402653184);
        slot96 = (-1 >>> 129 | -1 << ~129 + 1) & ~0;
        key97 = Long.reverse(-5163800493626298546L);
        slot98 = 6400 >>> 168 | 6400 << -168;
        key99 = Long.reverse(-5163800493626298546L);
        slot100 = 416 >>> 36 | 416 << ~36 + 1;
        key101 = Long.reverse(-1128575227502334130L);
        key102 = Long.reverse(5188146770730811392L);
        slot103 = 3538944 >>> 49 | 3538944 << -49;
        key104 = Long.reverse(-1128575227502334130L);
        key105 = Long.reverse(5188146770730811392L);
        slot106 = Integer.reverse(939524096);
        slot107 = -1 >>> 107 | -1 << ~107 + 1;
        key108 = Long.reverse(-5163800493626298546L);
        slot109 = (-1 >>> 50 | -1 << ~50 + 1) & ~0;
        slot110 = Integer.reverse(-1207959552);
        key111 = Long.reverse(-5163800493626298546L);
        slot112 = Integer.reverse(0);
        slot113 = Integer.reverse(2013265920);
        key114 = Long.reverse(-1128575227502334130L);
        key115 = Long.reverse(5188146770730811392L);
        slot116 = 8192 >>> 13 | 8192 << ~13 + 1;
        slot117 = (32505856 >>> 84 | 32505856 << ~84 + 1) & ~0;
        key118 = Long.reverse(-1128575227502334130L);
        key119 = Long.reverse(5188146770730811392L);
        slot120 = Integer.reverse(1073741824);
        slot121 = Integer.reverse(67108864);
        slot122 = Integer.reverse(-1);
        key123 = Long.reverse(-5163800493626298546L);
        slot124 = Integer.reverse(-1073741824);
        slot125 = 536870916 >>> 29 | 536870916 << -29;
        key126 = Long.reverse(-5163800493626298546L);
        slot127 = (8192 >>> 75 | 8192 << -75) & ~0;
        slot128 = Integer.reverse(1140850688);
        key129 = Long.reverse(-1128575227502334130L);
        key130 = Long.reverse(5188146770730811392L);
        slot131 = 1280 >>> 168 | 1280 << -168;
        slot132 = Integer.reverse(-1006632960);
        key133 = Long.reverse(-1128575227502334130L);
        key134 = Long.reverse(5188146770730811392L);
        slot135 = Integer.reverse(603979776);
        key136 = Long.reverse(-1128575227502334130L);
        key137 = Long.reverse(5188146770730811392L);
        slot138 = 1073741833 >>> 30 | 1073741833 << -30;
        key139 = Long.reverse(-5163800493626298546L);
        slot140 = 1216 >>> 69 | 1216 << -69;
        key141 = Long.reverse(-1128575227502334130L);
        key142 = Long.reverse(5188146770730811392L);
        slot143 = (1277952 >>> 15 | 1277952 << -15) & ~0;
        key144 = Long.reverse(-1128575227502334130L);
        key145 = Long.reverse(5188146770730811392L);
        slot146 = Integer.reverse(335544320);
        slot147 = Integer.reverse(-1);
        key148 = Long.reverse(-5163800493626298546L);
        slot149 = -1879048190 >>> 124 | -1879048190 << -124;
        key150 = Long.reverse(-1128575227502334130L);
        key151 = Long.reverse(5188146770730811392L);
        slot152 = Integer.reverse(0);
        slot153 = (-1 >>> 219 | -1 << -219) & ~0;
        slot154 = (5376 >>> 135 | 5376 << ~135 + 1) & ~0;
        key155 = Long.reverse(-1128575227502334130L);
        key156 = Long.reverse(5188146770730811392L);
        slot157 = 0 >>> 63 | 0 << -63;
        slot158 = Integer.reverse(-738197504);
        key159 = Long.reverse(-5163800493626298546L);
        slot160 = Integer.reverse(Integer.MIN_VALUE);
        slot161 = -1073741822 >>> 60 | -1073741822 << ~60 + 1;
        slot162 = -1 >>> 99 | -1 << -99;
        key163 = Long.reverse(-5163800493626298546L);
        slot164 = Integer.reverse(1073741824);
        slot165 = 94371840 >>> 117 | 94371840 << ~117 + 1;
        key166 = Long.reverse(-1128575227502334130L);
        key167 = Long.reverse(5188146770730811392L);
        slot168 = 50331648 >>> 152 | 50331648 << -152;
        slot169 = Integer.reverse(1946157056);
        key170 = Long.reverse(-1128575227502334130L);
        key171 = Long.reverse(5188146770730811392L);
        slot172 = 0 >>> 140 | 0 << ~140 + 1;
        slot173 = (788529152 >>> 24 | 788529152 << ~24 + 1) & ~0;
        slot174 = (-1 >>> 200 | -1 << -200) & ~0;
        key175 = Long.reverse(-5163800493626298546L);
        slot176 = Integer.reverse(201326592);
        key177 = Long.reverse(-5163800493626298546L);
        slot178 = Integer.reverse(-1946157056);
        key179 = Long.reverse(-5163800493626298546L);
        slot180 = Integer.reverse(1275068416);
        key181 = Long.reverse(-5163800493626298546L);
        slot182 = Integer.reverse(-872415232);
        key183 = Long.reverse(-1128575227502334130L);
        key184 = Long.reverse(5188146770730811392L);
        slot185 = Integer.reverse(738197504);
        key186 = Long.reverse(-5163800493626298546L);
        slot187 = (-1476395007 >>> 187 | -1476395007 << -187) & ~0;
        key188 = Long.reverse(-1128575227502334130L);
        key189 = Long.reverse(5188146770730811392L);
        slot190 = Integer.reverse(1811939328);
        slot191 = (-1 >>> 80 | -1 << -80) & ~0;
        key192 = Long.reverse(-5163800493626298546L);
        slot193 = 0 >>> 89 | 0 << -89;
        slot194 = Integer.reverse(-335544320);
        slot195 = -1 >>> 71 | -1 << -71;
        key196 = Long.reverse(-5163800493626298546L);
        slot197 = Integer.reverse(469762048);
        key198 = Long.reverse(-1128575227502334130L);
        key199 = Long.reverse(5188146770730811392L);
        slot200 = Integer.reverse(-1677721600);
        key201 = Long.reverse(-1128575227502334130L);
        key202 = Long.reverse(5188146770730811392L);
        slot203 = (7602176 >>> 145 | 7602176 << -145) & ~0;
        key204 = Long.reverse(-5163800493626298546L);
        slot205 = 61865984 >>> 148 | 61865984 << -148;
        key206 = Long.reverse(-1128575227502334130L);
        key207 = Long.reverse(5188146770730811392L);
        slot208 = Integer.reverse(1006632960);
        key209 = Long.reverse(-1128575227502334130L);
        key210 = Long.reverse(5188146770730811392L);
        slot211 = (976 >>> 100 | 976 << -100) & ~0;
        key212 = Long.reverse(-5163800493626298546L);
        slot213 = Integer.reverse(2080374784);
        key214 = Long.reverse(-5163800493626298546L);
        slot215 = Integer.reverse(-67108864);
        key216 = Long.reverse(-1128575227502334130L);
        key217 = Long.reverse(5188146770730811392L);
        slot218 = (0 >>> 23 | 0 << -23) & ~0;
        slot219 = (268435456 >>> 150 | 268435456 << ~150 + 1) & ~0;
        key220 = Long.reverse(-1128575227502334130L);
        key221 = Long.reverse(5188146770730811392L);
        slot222 = Integer.reverse(0);
        slot223 = Integer.reverse(0);
        slot224 = 136314880 >>> 21 | 136314880 << ~21 + 1;
        slot225 = (-1 >>> 214 | -1 << ~214 + 1) & ~0;
        key226 = Long.reverse(-5163800493626298546L);
        slot227 = Integer.reverse(1107296256);
        slot228 = -1 >>> 103 | -1 << ~103 + 1;
        key229 = Long.reverse(-5163800493626298546L);
        slot230 = (0 >>> 115 | 0 << ~115 + 1) & ~0;
        slot231 = 281018368 >>> 22 | 281018368 << -22;
        slot232 = -1 >>> 6 | -1 << ~6 + 1;
        key233 = Long.reverse(-5163800493626298546L);
        slot234 = Integer.reverse(0);
        slot235 = Integer.reverse(570425344);
        key236 = Long.reverse(-1128575227502334130L);
        key237 = Long.reverse(5188146770730811392L);
        slot238 = (1342177284 >>> 124 | 1342177284 << -124) & ~0;
        key239 = Long.reverse(-1128575227502334130L);
        key240 = Long.reverse(5188146770730811392L);
        slot241 = 9175040 >>> 113 | 9175040 << ~113 + 1;
        slot242 = -1 >>> 204 | -1 << -204;
        key243 = Long.reverse(-5163800493626298546L);
        slot244 = Integer.reverse(-503316480);
        key245 = Long.reverse(-5163800493626298546L);
        slot246 = 18432 >>> 232 | 18432 << ~232 + 1;
        key247 = Long.reverse(-1128575227502334130L);
        key248 = Long.reverse(5188146770730811392L);
        slot249 = Integer.reverse(-1845493760);
        slot250 = (-1 >>> 34 | -1 << -34) & ~0;
        key251 = Long.reverse(-5163800493626298546L);
        slot252 = (645922816 >>> 119 | 645922816 << -119) & ~0;
        slot253 = (-1610612727 >>> 221 | -1610612727 << -221) & ~0;
        slot254 = Integer.reverse(1375731712);
        key255 = Long.reverse(-5163800493626298546L);
        slot256 = Integer.reverse(-771751936);
        key257 = Long.reverse(-5163800493626298546L);
        slot258 = Integer.reverse(838860800);
        slot259 = Integer.reverse(-1);
        key260 = Long.reverse(-5163800493626298546L);
        // Zero rotated any amount stays zero, so this is 0 and the Class array below has length
        // zero.
        slot261 = 0 >>> 16 | 0 << ~16 + 1;
        // Must come after slot252 and slot253 are assigned above. A negative length here throws
        // NegativeArraySizeException, which aborts class initialization.
        strings2 = new String[slot252];
        strings = new String[slot253];
        // Must stay after both allocations, so the arrays exist when it runs, and before the three
        // decrypt calls below, which are the first readers in this block.
        initStrings();
        // Static finals must be assigned exactly once on every path of the initializer. Reordering
        // these three lines is allowed, but dropping one will not compile.
        separator = new TextComponent(decryptFirst(slot254, key255));
        // This builds a subclass instance while ChatBuilderImpl is still initializing. Same-thread
        // access during initialization sees the fields already set above, so everything it relies
        // on must be assigned before this line.
        EMPTY = new ReadOnlyChatComponent(decryptSecond(slot256, key257));
        // slot259 is -1 (all bits set), so "slot258 & slot259" leaves slot258 unchanged. The
        // zero-length Class array asks for a method with no parameters.
        itemMetaMethod = FieldResolver.findMethodByName(ItemMeta.class, decryptThird(slot258 & slot259, key260),
                new Class[slot261]);
    }

    @Override
    public String text() {
        return content;
    }

}
