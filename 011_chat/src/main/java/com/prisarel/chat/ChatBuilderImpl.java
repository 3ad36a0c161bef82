package com.prisarel.chat;
import java.lang.reflect.Method;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import org.bukkit.inventory.meta.ItemMeta;
import org.json.JSONArray;
import org.json.JSONObject;
import java.util.Collections;
import java.util.UUID;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.ItemTag;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Item;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.Map;
import java.util.function.Function;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import lombok.Generated;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Chat component that stores its text in content, plus a child list, an extras flag and a
 * BungeeCord BaseComponent. It also owns shared static instances that are built once when the
 * class initializes.
 */
public class ChatBuilderImpl implements ChatComponent2, Cloneable {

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
    private static String[] stringCache;
    private static int nullChainColorIndex;
    private static int ignoredHoverActionArgCount;
    private static int componentArraySize;
    private static int secondClickActionCase;
    private static long itemTagSeedMask;
    private static int itemTagIndex;
    private static int noClickActionCase;
    private static int extraIndexMask;
    private static long fourthHoverActionSeedMask;
    private static int textKeyIndexMask;
    private static int itemSubtitleIndex;
    private static long nullEntitySeedMask;
    private static int chainColorSuffixIndex;
    private static int fourthClickActionCase;
    private static int textKeyIndex;
    private static int caseFourClickKeyIndex;
    private static int itemIdIndex;
    private static long firstClickActionSeedMask;
    private static long caseZeroClickKeySeedMask;
    private static long playerUuidSeed;
    /**
     * Integer.MIN_VALUE has only bit 31 set. Reversing the bits leaves only bit 0, so this is 1.
     */
    private static int constantOne = Integer.reverse(Integer.MIN_VALUE);
    private static long itemContentSeed;
    private static long firstHoverActionSeed;
    private static int ignoredHoverActionIndex;
    private static int fourthClickActionIndex;
    private static long nullOpenFileSeedMask;
    private static int firstHoverActionIndex;
    private static int hoverTextIndex;
    private static long fourthHoverActionSeed;
    private static int itemTextIndex;
    private static int invokeArgCount;
    private static int thirdClickActionIndex;
    private static int firstClickActionCase;
    private static long nullEntitySeed;
    private static int componentArrayIndex;
    private static int entityTypeIndex;
    private static long caseTwoClickKeySeed;
    private static int itemHoverValueIndex;
    private static int appendStartIndex;
    private static long invalidChildSeed;
    private static int playerNameIndex;
    private static long caseOneClickKeySeedMask;
    private static int itemCountIndex;
    private static long nullSuggestCommandSeedMask;
    private static int caseOneClickKeyIndex;
    private static int secondHoverActionIndexMask;
    private static long invalidMappedChildSeed;
    private static int nullEntityIndex;
    private static long nullItemStackSeed;
    private static long itemIdSeed;
    private static long fifthClickActionSeed;
    private static int itemTitleIndex;
    private static long extraSeed;
    private static int fifthClickActionIndex;
    private static int thirdHoverActionIndex;
    private static int sixthClickActionIndexMask;
    private static int itemTitleIndexMask;
    private static long itemSubtitleSeed;
    private static int secondHoverActionIndex;
    private static int invalidComponentIndex;
    private static long playerNameSeed;
    private static long caseOneClickKeySeed;
    private static int entityNameIndex;
    private static long hoverTextSeedMask;
    private static long itemTagSeed;
    private static int defaultExtrasFlag;
    private static int playerDisplayNameIndex;
    private static long entityTypeSeed;
    private static int secondHoverActionCase;
    private static int fourthHoverActionIndex;
    private static long hoverTextSeed;
    private static int invalidChildIndex;
    private static int caseFiveClickKeyIndexMask;
    private static long secondClickActionSeedMask;
    private static int unsupportedHoverActionIndex;
    private static long unsupportedClickActionSeedMask;
    private static int fifthClickActionCase;
    private static long caseThreeClickKeySeed;
    private static int secondClickActionIndex;
    private static int unsupportedHoverActionArgCount;
    private static long entityContentSeed;
    private static long invalidComponentSeed;
    private static long entityTypeSeedMask;
    private static long fourthClickActionSeed;
    private static int firstHoverActionCase;
    private static int invalidMappedChildIndex;
    private static long caseThreeClickKeySeedMask;
    private static int reservedIndex;
    private static int itemProfileIndex;
    private static int caseFiveClickKeyIndex;
    private static long fifthClickActionSeedMask;
    private static int firstClickActionIndex;
    private static int reservedValue;
    private static int extraStartIndex;
    private static int nullSuggestCommandIndex;
    private static long chainColorSuffixSeedMask;
    private static int caseZeroClickKeyIndex;
    private static int entityUuidIndex;
    private static int nullAppendTextIndex;
    private static long caseZeroClickKeySeed;
    private static long nullChainColorSeed;
    private static long ignoredHoverActionSeedMask;
    private static long entityUuidSeed;
    private static int sixthClickActionIndex;
    private static long caseFourClickKeySeedMask;
    private static long unsupportedHoverActionSeed;
    private static int sixthClickActionCase;
    private static int chainColorComponentIndex;
    private static int thirdClickActionCase;
    private static long entityNameSeed;
    private static long playerDisplayNameSeed;
    private static long itemProfileSeed;
    private static int playerNameIndexMask;
    private static long caseFourClickKeySeed;
    private static int playerUuidIndex;
    private static int extraIndex;
    private static long itemMetaFailureSeed;
    private static int nullOpenFileIndex;
    private static long nullAppendTextSeed;
    private static long playerUuidSeedMask;
    private static long invalidChildSeedMask;
    private static int nullItemStackIndexMask;
    private static long itemIdSeedMask;
    private static int caseThreeClickKeyIndex;
    private static long nullOpenFileSeed;
    private static int playerProfileIndex;
    private static long secondHoverActionSeed;
    private static int entityHoverValueIndex;
    private static long unsupportedClickActionSeed;
    private static long entityUuidSeedMask;
    private static long thirdHoverActionSeed;
    private static int thirdHoverActionCase;
    private static int itemContentIndexMask;
    private static long playerDisplayNameSeedMask;
    private static int fourthHoverActionCase;
    private static int nullItemStackIndex;
    private static long unsupportedHoverActionSeedMask;
    private static int itemMetaFailureIndexMask;
    private static long caseFiveClickKeySeed;
    private static long sixthClickActionSeed;
    private static int invalidMappedChildIndexMask;
    private static long thirdClickActionSeed;
    private static int unsupportedClickActionArgCount;
    private static long ignoredHoverActionSeed;
    private static long itemTitleSeed;
    private static long itemTextSeed;
    private static int noHoverActionCase;
    private static int invalidComponentIndexMask;
    private static int itemMetaFailureIndex;
    private static long itemCountSeed;
    private static long firstClickActionSeed;
    private static long nullSuggestCommandSeed;
    private static long firstHoverActionSeedMask;
    private static int itemMetaFailureArgCount;
    private static long textKeySeed;
    private static int unsupportedClickActionIndex;
    private static long secondClickActionSeed;
    private static long chainColorSuffixSeed;
    private static long playerProfileSeed;
    private static int entityContentIndex;
    private static int itemContentIndex;
    private static int caseTwoClickKeyIndex;

    @Override
    public ChatBuilderImpl editShowEntity(Entity entity) {
        if (entity == null) {
            throw new IllegalArgumentException(nullEntityMessage(nullEntityIndex, nullEntitySeed ^ nullEntitySeedMask));
        }
        // The type key has the namespaced form, for example "minecraft:zombie". The custom name
        // may be null.
        return editShowEntity(entity.getType().getKey().toString(), entity.getUniqueId(), entity.getCustomName());
    }

    @Override
    public ChatBuilderImpl editSuggestCommand(String command) {
        if (command == null) {
            throw new IllegalArgumentException(nullSuggestCommandMessage(nullSuggestCommandIndex, nullSuggestCommandSeed ^ nullSuggestCommandSeedMask));
        }
        return editClickEvent(ClickEvent.Action.SUGGEST_COMMAND, ChatColorFormatter.replaceSymbolsB(command));
    }

    @Override
    public ChatBuilderImpl editOpenFile(String path) {
        if (path == null) {
            throw new IllegalArgumentException(nullOpenFileMessage(nullOpenFileIndex, nullOpenFileSeed ^ nullOpenFileSeedMask));
        }
        return editClickEvent(ClickEvent.Action.OPEN_FILE, ChatColorFormatter.replaceSymbolsB(path));
    }

    /**
     * Anything that is not a BaseComponent is rejected, and its class name is added to the
     * message.
     */
    public static void sendComponent(Player player, Object message) {
        if (!(message instanceof BaseComponent)) {
            throw new IllegalArgumentException(invalidComponentMessage(invalidComponentIndex & invalidComponentIndexMask, invalidComponentSeed) + message.getClass().getCanonicalName());
        }
        player.spigot().sendMessage((BaseComponent) message);
    }

    @Override
    public ChatBuilderImpl editShowItem(ItemStack itemStack) {
        if (itemStack == null) {
            throw new IllegalArgumentException(nullItemStackMessage(nullItemStackIndex & nullItemStackIndexMask, nullItemStackSeed));
        }
        String meta;
        // Without item meta, only the type key and amount are shown.
        if (itemStack.hasItemMeta()) {
            ItemMeta itemMeta = itemStack.getItemMeta();
            try {
                if (itemMetaMethod != null) {
                    meta = itemMetaMethod.invoke(itemMeta, new Object[invokeArgCount]).toString();
                } else {
                    meta = itemMeta.toString();
                }
            } catch (ReflectiveOperationException error) {
                // On a reflection failure the builder is returned unchanged, and no show-item
                // hover is set.
                ErrorLogger.logWarning(itemMetaFailureMessage(itemMetaFailureIndex & itemMetaFailureIndexMask, itemMetaFailureSeed), error, new Object[itemMetaFailureArgCount]);
                return this;
            }
            // Meta that fails checkLimit for this item type is dropped. The item id and amount are
            // still shown.
            if (!checkLimit(itemStack.getType().getKey().toString(), meta.length())) {
                meta = null;
            }
        } else {
            meta = null;
        }
        return editShowItem(itemStack.getType().getKey().toString(), itemStack.getAmount(), meta, Collections.emptyMap());
    }

    /**
     * This fills json for one component and recurses into its extras. Content, when given,
     * replaces the text extracted from the component.
     */
    private void writeJson(BaseComponent component, @Nullable String content, JSONObject json) {
        List<BaseComponent> extras = component.getExtra();
        // Children are written with null content, so their text always comes from their own
        // component.
        json.put(textKey(textKeyIndex & textKeyIndexMask, textKeySeed), content != null ? content : ComponentUtils.extractPlainText(component));

        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            ClickEvent.Action action = clickEvent.getAction();
            String actionName = action.name();
            // Matches the action name against the decrypted names, then dispatches by case index.
            int actionCase = noClickActionCase;
            // Dispatch first on the hash of the action name, then confirm with equals, because
            // different names can share a hash. If nothing matches, actionCase keeps
            // noClickActionCase and the event ends in the unsupported-action warning. The case
            // labels are fixed hash values, so they must stay in step with the names compared
            // inside them.
            switch (actionName.hashCode()) {
                case -360794793:
                    if (actionName.equals(firstClickActionName(firstClickActionIndex, firstClickActionSeed ^ firstClickActionSeedMask))) {
                        actionCase = firstClickActionCase;
                    }
                    break;
                case 67102289:
                    if (actionName.equals(secondClickActionName(secondClickActionIndex, secondClickActionSeed ^ secondClickActionSeedMask))) {
                        actionCase = secondClickActionCase;
                    }
                    break;
                case 279273946:
                    if (actionName.equals(thirdClickActionName(thirdClickActionIndex, thirdClickActionSeed))) {
                        actionCase = thirdClickActionCase;
                    }
                    break;
                case 527915454:
                    if (actionName.equals(fourthClickActionName(fourthClickActionIndex, fourthClickActionSeed))) {
                        actionCase = fourthClickActionCase;
                    }
                    break;
                case 1016503612:
                    if (actionName.equals(fifthClickActionName(fifthClickActionIndex, fifthClickActionSeed ^ fifthClickActionSeedMask))) {
                        actionCase = fifthClickActionCase;
                    }
                    break;
                case 1431071056:
                    if (actionName.equals(sixthClickActionName(sixthClickActionIndex & sixthClickActionIndexMask, sixthClickActionSeed))) {
                        actionCase = sixthClickActionCase;
                    }
                    break;
                default:
                    break;
            }
            switch (actionCase) {
                case 0:
                    json.put(caseZeroClickKey(caseZeroClickKeyIndex, caseZeroClickKeySeed ^ caseZeroClickKeySeedMask), clickEvent.getValue());
                    break;
                case 1:
                    json.put(caseOneClickKey(caseOneClickKeyIndex, caseOneClickKeySeed ^ caseOneClickKeySeedMask), clickEvent.getValue());
                    break;
                case 2:
                    json.put(caseTwoClickKey(caseTwoClickKeyIndex, caseTwoClickKeySeed), clickEvent.getValue());
                    break;
                case 3:
                    json.put(caseThreeClickKey(caseThreeClickKeyIndex, caseThreeClickKeySeed ^ caseThreeClickKeySeedMask), clickEvent.getValue());
                    break;
                case 4:
                    // This value must be a decimal integer. Integer.parseInt throws
                    // NumberFormatException on anything else, and that exception escapes writeJson
                    // without being caught.
                    json.put(caseFourClickKey(caseFourClickKeyIndex, caseFourClickKeySeed ^ caseFourClickKeySeedMask), Integer.parseInt(clickEvent.getValue()));
                    break;
                case 5:
                    json.put(caseFiveClickKey(caseFiveClickKeyIndex & caseFiveClickKeyIndexMask, caseFiveClickKeySeed), clickEvent.getValue());
                    break;
                default:
                    ErrorLogger.logWarning(unsupportedClickActionMessage(unsupportedClickActionIndex, unsupportedClickActionSeed ^ unsupportedClickActionSeedMask) + action, new Object[unsupportedClickActionArgCount]);
                    break;
            }
        }

        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null) {
            HoverEvent.Action action = hoverEvent.getAction();
            String actionName = action.name();
            // Matches the action name against the decrypted names, then dispatches by case index.
            int actionCase = noHoverActionCase;
            // Same hash-then-equals dispatch as the click switch. A name that matches no label
            // keeps noHoverActionCase and lands in the unsupported-action warning.
            switch (actionName.hashCode()) {
                case -312229683:
                    if (actionName.equals(firstHoverActionName(firstHoverActionIndex, firstHoverActionSeed ^ firstHoverActionSeedMask))) {
                        actionCase = firstHoverActionCase;
                    }
                    break;
                case 622009189:
                    if (actionName.equals(secondHoverActionName(secondHoverActionIndex & secondHoverActionIndexMask, secondHoverActionSeed))) {
                        actionCase = secondHoverActionCase;
                    }
                    break;
                case 912502549:
                    if (actionName.equals(thirdHoverActionName(thirdHoverActionIndex, thirdHoverActionSeed))) {
                        actionCase = thirdHoverActionCase;
                    }
                    break;
                case 912816431:
                    if (actionName.equals(fourthHoverActionName(fourthHoverActionIndex, fourthHoverActionSeed ^ fourthHoverActionSeedMask))) {
                        actionCase = fourthHoverActionCase;
                    }
                    break;
                default:
                    break;
            }
            switch (actionCase) {
                case 0:
                    // The hover value is wrapped in a single TextComponent before serializing.
                    json.put(hoverTextKey(hoverTextIndex, hoverTextSeed ^ hoverTextSeedMask), ComponentUtils.serializeText(new TextComponent(hoverEvent.getValue())));
                    break;
                case 1: {
                    // The modern path parses the hover's plain text. The other path reads
                    // structured hover contents.
                    if (ComponentUtils.useModernHover) {
                        BaseComponent[] value = hoverEvent.getValue();
                        // The length check keeps an empty array from being indexed. An empty value
                        // gives null, and then no item key is written.
                        BaseComponent hoverComponent = value.length > 0 ? value[itemHoverValueIndex] : null;

                        if (hoverComponent == null) {
                            // ignore
                        } else {
                            // A null result from parsing the plain text means the hover adds
                            // nothing to the JSON.
                            TextEntry textEntry = ComponentUtils.parseItemProfile(hoverComponent.toPlainText());
                            if (textEntry != null) {
                                JSONObject itemProfile = new JSONObject();
                                itemProfile.put(itemTitleKey(itemTitleIndex & itemTitleIndexMask, itemTitleSeed), textEntry.title);
                                itemProfile.put(itemTextKey(itemTextIndex, itemTextSeed), textEntry.text);

                                // The subtitle key is optional and appears only when the parsed
                                // entry has one.
                                if (textEntry.subtitle != null) {
                                    itemProfile.put(itemSubtitleKey(itemSubtitleIndex, itemSubtitleSeed), textEntry.subtitle);
                                }
                                json.put(itemProfileKey(itemProfileIndex, itemProfileSeed), itemProfile);
                            }
                        }
                    } else {
                        // The loop handles only the first content and then breaks, so any further
                        // contents are never written. assertAction throws if the content does not
                        // belong to this action, which makes the cast to Item below depend on that
                        // check passing.
                        for (Content hoverContent : hoverEvent.getContents()) {
                            hoverContent.assertAction(action);
                            Item itemContent = (Item) hoverContent;

                            JSONObject item = new JSONObject();
                            item.put(itemIdKey(itemIdIndex, itemIdSeed ^ itemIdSeedMask), itemContent.getId());
                            item.put(itemCountKey(itemCountIndex, itemCountSeed), itemContent.getCount());

                            ItemTag nbt = itemContent.getTag();
                            // The tag key is written only when the item carries NBT. The id and
                            // count are always present.
                            if (nbt != null) {
                                item.put(itemTagKey(itemTagIndex, itemTagSeed ^ itemTagSeedMask), nbt.getNbt());
                            }
                            json.put(itemContentKey(itemContentIndex & itemContentIndexMask, itemContentSeed), item);
                            break;
                        }
                    }
                    break;
                }
                case 2: {
                    if (ComponentUtils.useModernHover) {
                        BaseComponent[] value = hoverEvent.getValue();
                        // An empty value array gives null and writes no player profile. A
                        // non-empty one is read at entityHoverValueIndex.
                        BaseComponent hoverComponent = value.length > 0 ? value[entityHoverValueIndex] : null;

                        if (hoverComponent == null) {
                            // ignore
                        } else {
                            PlayerNameRecord identity = ComponentUtils.parsePlayerProfile(hoverComponent.toPlainText());
                            if (identity != null) {
                                JSONObject playerProfile = new JSONObject();
                                playerProfile.put(playerNameKey(playerNameIndex & playerNameIndexMask, playerNameSeed), identity.name);
                                playerProfile.put(playerUuidKey(playerUuidIndex, playerUuidSeed ^ playerUuidSeedMask), identity.uuid.toString());

                                // The display name is optional. Name and UUID are always written
                                // once the profile parses.
                                if (identity.displayName != null) {
                                    playerProfile.put(playerDisplayNameKey(playerDisplayNameIndex, playerDisplayNameSeed ^ playerDisplayNameSeedMask), identity.displayName);
                                }
                                json.put(playerProfileKey(playerProfileIndex, playerProfileSeed), playerProfile);
                            }
                        }
                    } else {
                        // Only the first content is written, as in the item branch. assertAction
                        // guards the cast to the entity content type.
                        for (Content hoverContent : hoverEvent.getContents()) {
                            hoverContent.assertAction(action);
                            net.md_5.bungee.api.chat.hover.content.Entity entityContent = (net.md_5.bungee.api.chat.hover.content.Entity) hoverContent;

                            JSONObject entity = new JSONObject();
                            entity.put(entityTypeKey(entityTypeIndex, entityTypeSeed ^ entityTypeSeedMask), entityContent.getType());
                            // UUID.fromString throws IllegalArgumentException when the id is not
                            // in UUID form, so a malformed id aborts the whole serialization.
                            entity.put(entityUuidKey(entityUuidIndex, entityUuidSeed ^ entityUuidSeedMask), UUID.fromString(entityContent.getId()));

                            BaseComponent name = entityContent.getName();
                            if (name != null) {
                                entity.put(entityNameKey(entityNameIndex, entityNameSeed), name.toLegacyText());
                            }
                            json.put(entityContentKey(entityContentIndex, entityContentSeed), entity);
                            break;
                        }
                    }
                    break;
                }
                case 3:
                    // This action is logged at info level and produces no JSON. Only unknown
                    // actions warn.
                    ErrorLogger.logInfo(ignoredHoverActionMessage(ignoredHoverActionIndex, ignoredHoverActionSeed ^ ignoredHoverActionSeedMask) + action, new Object[ignoredHoverActionArgCount]);
                    break;
                default:
                    ErrorLogger.logWarning(unsupportedHoverActionMessage(unsupportedHoverActionIndex, unsupportedHoverActionSeed ^ unsupportedHoverActionSeedMask) + action, new Object[unsupportedHoverActionArgCount]);
                    break;
            }
        }

        // Null or empty extras add no extra key.
        if (extras != null && !extras.isEmpty()) {
            JSONArray extra = new JSONArray();
            // Each extra is serialized recursively into its own object and stored at the same
            // index it has in the list.
            for (int index = extraStartIndex; index < extras.size(); index++) {
                JSONObject json1 = new JSONObject();
                writeJson(extras.get(index), null, json1);
                extra.put(index, json1);
            }
            json.put(extraKey(extraIndex & extraIndexMask, extraSeed), extra);
        }
    }

    @Override
    public ChatBuilderImpl editChildren(List<ChatComponent2> children) {
        // An empty list returns early, so existing children and extras are kept, not cleared.
        if (children.isEmpty()) {
            return this;
        }

        // Every child is type-checked before anything is mutated. A bad child therefore throws
        // while the existing extras and childList are left untouched.
        for (ChatComponent2 child : children) {
            if (!(child instanceof ChatBuilderImpl)) {
                throw new IllegalArgumentException(invalidChildMessage(invalidChildIndex, invalidChildSeed ^ invalidChildSeedMask) + child.getClass().getCanonicalName());
            }
        }

        List<BaseComponent> extra = component.getExtra();
        if (extra != null) {
            extra.clear();
        }

        childList = children.stream().map(chatComponent -> {
            if (!(chatComponent instanceof ChatBuilderImpl)) {
                throw new IllegalArgumentException(invalidMappedChildMessage(invalidMappedChildIndex & invalidMappedChildIndexMask, invalidMappedChildSeed) + chatComponent.getClass().getCanonicalName());
            }
            return (ChatBuilderImpl) chatComponent;
        }).collect(Collectors.toList());

        // The component's extras are rebuilt from childList in the same order, keeping the two
        // lists aligned. Content is then recomputed from the legacy text, which includes the
        // children.
        component.setExtra(childList.stream().map(ChatBuilderImpl::component).collect(Collectors.toList()));
        content = component.toLegacyText();
        return this;
    }

    /**
     * The single component is placed at componentArrayIndex in an array of componentArraySize
     * before setComponents is called.
     */
    private ChatBuilderImpl(BaseComponent component) {
        BaseComponent[] components = new BaseComponent[componentArraySize];
        components[componentArrayIndex] = component;
        setComponents(components);
        // hasExtras is true exactly when defaultExtrasFlag is non-zero.
        hasExtras = defaultExtrasFlag != 0;
    }

    @Override
    public ChatComponent2 append(String text) {
        if (text == null) {
            throw new IllegalArgumentException(nullAppendTextMessage(nullAppendTextIndex, nullAppendTextSeed));
        }

        // fromLegacyText can split colored text into several components. Each one is appended as
        // an extra in order. These extras are not added to childList, so applyChainColor does not
        // recurse into them.
        BaseComponent[] components = TextComponent.fromLegacyText(ColorUtils.colorize(text));
        int length = components.length;
        for (int index = appendStartIndex; index < length; index++) {
            BaseComponent component = components[index];
            this.component.addExtra(component);
        }
        return this;
    }

    @Override
    public ChatComponent2 applyChainColor(String code) {
        if (code == null) {
            throw new IllegalArgumentException(nullChainColorMessage(nullChainColorIndex, nullChainColorSeed));
        }
        // An empty code changes nothing. A null code throws.
        if (code.isEmpty()) {
            return this;
        }

        // The code is parsed together with a suffix, and the first resulting component is read
        // only for the color and font that the code produces.
        BaseComponent[] components = TextComponent.fromLegacyText(code + chainColorSuffix(chainColorSuffixIndex, chainColorSuffixSeed ^ chainColorSuffixSeedMask));
        BaseComponent component = components.length > 0 ? components[chainColorComponentIndex] : null;
        if (component == null) {
            return this;
        }

        // An explicit color already on this component wins. The chain color only fills an unset
        // one.
        if (this.component.getColorRaw() == null) {
            this.component.setColor(component.getColorRaw());
        }
        // The font is copied only on modern chat and only when none is set.
        if (ComponentType.isModernChat() && this.component.getFont() == null) {
            this.component.setFont(component.getFont());
        }

        // The recursion gives each child the same chain color under the same fill-only-if-unset
        // rule.
        for (ChatBuilderImpl child : childList) {
            child.applyChainColor(code);
        }
        // The cached content gets the code prefixed before colorizing, so the text form carries
        // the chain color too.
        this.content = ColorUtils.colorize(code + this.content);
        return this;
    }

    @Override
    public ChatBuilderImpl editChangePage(int page) {
        // The page becomes its decimal string, for example 3 becomes "3". No range is checked
        // here.
        return editClickEvent(ClickEvent.Action.CHANGE_PAGE, Integer.toString(page));
    }

    private static int openUrlMessageId;
    private static long openUrlMessageKey;

    private static int nullComponentIdA;
    private static int nullComponentIdB;
    private static long nullComponentKey;

    private static int wrongTypeId;
    private static long wrongTypeKeyA;
    private static long wrongTypeKeyB;

    private static int notBaseIdA;
    private static int notBaseIdB;
    private static long notBaseKey;

    private static int nullActionId;
    private static long nullActionKeyA;
    private static long nullActionKeyB;

    private static int nullValueId;
    private static long nullValueKeyA;
    private static long nullValueKeyB;

    private static int firstIndex;
    private static int sendArraySize;
    private static int childArraySize;
    private static int extraKey;
    /**
     * Integer.reverse moves the sign bit of MIN_VALUE to bit 0, giving 1, so new builders start
     * with hasExtras true.
     */
    private static int enabledFlag = Integer.reverse(Integer.MIN_VALUE);

    public ChatBuilderImpl(String text) {
        editText(text);
        hasExtras = enabledFlag != 0;
    }

    @Override
    public ChatComponent2 append(ChatComponent2 component) {
        if (component == null) {
            throw new IllegalArgumentException(nullComponentMessage(nullComponentIdA & nullComponentIdB, nullComponentKey));
        }

        if (!(component instanceof ChatBuilderImpl)) {
            // getCanonicalName returns null for anonymous and local classes, so the message can
            // end in "null".
            throw new IllegalArgumentException(wrongComponentTypeMessage(wrongTypeId, wrongTypeKeyA ^ wrongTypeKeyB) + component.getClass().getCanonicalName());
        }

        ChatBuilderImpl builder = (ChatBuilderImpl) component;
        // The child's component goes into this component's extras and the builder into childList,
        // so the rendered order and children() stay in step.
        this.component.addExtra(builder.component);
        this.childList.add(builder);

        return this;
    }

    @Override
    public ChatBuilderImpl editOpenUrl(String url) {
        if (url == null) {
            throw new IllegalArgumentException(nullUrlMessage(openUrlMessageId, openUrlMessageKey));
        }

        return this.editClickEvent(ClickEvent.Action.OPEN_URL, ChatColorFormatter.replaceSymbolsB(url));
    }

    public ChatBuilderImpl editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action action, String value) {
        if (action == null) {
            throw new IllegalArgumentException(nullActionMessage(nullActionId, nullActionKeyA ^ nullActionKeyB));
        }

        if (value == null) {
            throw new IllegalArgumentException(nullValueMessage(nullValueId, nullValueKeyA ^ nullValueKeyB));
        }

        this.component.setClickEvent(new net.md_5.bungee.api.chat.ClickEvent(action, value));
        return this;
    }

    @Override
    public BaseComponent component() {
        return this.component;
    }

    @Override
    public List<ChatComponent2> children() {
        // toArray allocates a right-sized array when the one given is shorter, so every child is
        // returned.
        return ListCopies.wrapList(this.childList.toArray(new ChatComponent2[childArraySize]));
    }

    @Override
    public ChatBuilderImpl clone() {
        return this.copy();
    }

    public static void sendComponents(Player player, Object[] components, boolean separator) {
        List<BaseComponent> componentList = new ArrayList<>();

        // With separator set, the same separator component frames the message at both ends.
        if (separator) {
            componentList.add(ChatBuilderImpl.separator);
        }

        int length = components.length;
        // Elements before firstIndex are skipped.
        for (int index = firstIndex; index < length; index++) {
            Object component = components[index];
            // The first element that is not a BaseComponent aborts the send before anything
            // reaches the player.
            if (!(component instanceof BaseComponent)) {
                throw new IllegalArgumentException(notBaseComponentMessage(notBaseIdA & notBaseIdB, notBaseKey) + component.getClass().getCanonicalName());
            }
            componentList.add((BaseComponent) component);
        }

        if (separator) {
            componentList.add(ChatBuilderImpl.separator);
        }

        // Everything goes out as one message, not one message per component.
        player.spigot().sendMessage(componentList.toArray(new BaseComponent[sendArraySize]));
    }
	private static int flags;
	private static long desKey;
	private static int counter;
	private static int toggle;
	private static int seed;

	// Sets up the DES cipher from the packed key and fills the string table
	private static void initStrings() {
		try {
			desKey = 8284185125642463759L;
			long key = desKey ^ 0x10ab8060d33db615L;
			Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
					StandardCharsets.UTF_8));
			byte[] keyBytes = new byte[8];
			keyBytes[0] = (byte) (key >>> 56);
			for(int i = 1; i < 8; i++) {
				keyBytes[i] = (byte) ((key << i * 8) >>> 56);
			}
			cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
			int steps = 1;
			for(int step = 0; step < steps; step++) {
				switch(step) {
				case 0:
					strings[0] = AlphaStrings.unscramble("", (byte) 0x5d, 67);
					strings[1] = BetaStrings.decrypt("", (byte) 0x5d, 66);
					strings[2] = GammaStrings.decrypt("", (byte) 0x5d, 66);
					strings[3] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[4] = EpsilonStrings.decrypt("", (byte) 0x5d, 66);
					strings[5] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[6] = EpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[7] = EtaStrings.decrypt("", (byte) 0x5d, 66);
					strings[8] = ThetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[9] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[10] = KappaStrings.reveal("", (byte) 0x5d, 69);
					strings[11] = AlphaStrings.decrypt("", (byte) 0x5d, 66);
					strings[12] = LambdaStrings.reveal("", (byte) 0x5d, 69);
					strings[13] = MuStrings.decode("", (byte) 0x5d, 65);
					strings[14] = EpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[15] = GammaStrings.unscramble("", (byte) 0x5d, 67);
					strings[16] = NuStrings.decrypt("", (byte) 0x5d, 66);
					strings[17] = ZetaStrings.restore("", (byte) 0x5d, 70);
					strings[18] = ThetaStrings.decode("", (byte) 0x5d, 65);
					strings[19] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[20] = OmicronStrings.restore("", (byte) 0x5d, 70);
					strings[21] = ZetaStrings.restore("", (byte) 0x5d, 70);
					strings[22] = EtaStrings.restore("", (byte) 0x5d, 70);
					strings[23] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[24] = PiStrings.decode("", (byte) 0x5d, 65);
					strings[25] = ZetaStrings.reveal("", (byte) 0x5d, 69);
					strings[26] = NuStrings.decode("", (byte) 0x5d, 65);
					strings[27] = RhoStrings.restore("", (byte) 0x5d, 70);
					strings[28] = MuStrings.decrypt("", (byte) 0x5d, 66);
					strings[29] = EtaStrings.unscramble("", (byte) 0x5d, 67);
					strings[30] = SigmaStrings.unscramble("", (byte) 0x5d, 67);
					strings[31] = XiStrings.decode("", (byte) 0x5d, 65);
					strings[32] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[33] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[34] = TauStrings.reveal("", (byte) 0x5d, 69);
					strings[35] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[36] = TauStrings.decode("", (byte) 0x5d, 65);
					strings[37] = UpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[38] = RhoStrings.decode("", (byte) 0x5d, 65);
					strings[39] = UpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[40] = BetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[41] = PiStrings.decrypt("", (byte) 0x5d, 66);
					strings[42] = PhiStrings.restore("", (byte) 0x5d, 70);
					strings[43] = MuStrings.unscramble("", (byte) 0x5d, 67);
					strings[44] = GammaStrings.reveal("", (byte) 0x5d, 69);
					strings[45] = ChiStrings.unscramble("", (byte) 0x5d, 67);
					strings[46] = PsiStrings.decrypt("", (byte) 0x5d, 66);
					strings[47] = PsiStrings.reveal("", (byte) 0x5d, 69);
					strings[48] = EpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[49] = ChiStrings.decode("", (byte) 0x5d, 65);
					strings[50] = ChiStrings.decode("", (byte) 0x5d, 65);
					strings[51] = PhiStrings.decode("", (byte) 0x5d, 65);
					strings[52] = UpsilonStrings.unscramble("", (byte) 0x5d, 67);
					strings[53] = OmegaStrings.decrypt("", (byte) 0x5d, 66);
					strings[54] = IotaStrings.decode("", (byte) 0x5d, 65);
					strings[55] = IotaStrings.reveal("", (byte) 0x5d, 69);
					strings[56] = PhiStrings.unscramble("", (byte) 0x5d, 67);
					strings[57] = DeltaStrings.restore("", (byte) 0x5d, 70);
					strings[58] = EtaStrings.reveal("", (byte) 0x5d, 69);
					strings[59] = DigammaStrings.decode("", (byte) 0x5d, 65);
					strings[60] = SigmaStrings.unscramble("", (byte) 0x5d, 67);
					strings[61] = StigmaStrings.reveal("", (byte) 0x5d, 69);
					strings[62] = DigammaStrings.reveal("", (byte) 0x5d, 69);
					strings[63] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[64] = GammaStrings.reveal("", (byte) 0x5d, 69);
					strings[65] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[66] = HetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[67] = EpsilonStrings.unmask("", (byte) 0x5d, 68);
					strings[68] = BetaStrings.unmask("", (byte) 0x5d, 68);
					strings[69] = SampiStrings.unscramble("", (byte) 0x5d, 67);
					strings[70] = RhoStrings.unscramble("", (byte) 0x5d, 67);
					strings[71] = PiStrings.unscramble("", (byte) 0x5d, 67);
					strings[72] = OmicronStrings.unmask("", (byte) 0x5d, 68);
					strings[73] = EpsilonStrings.decode("", (byte) 0x5d, 65);
					strings[74] = KoppaStrings.unmask("", (byte) 0x5d, 68);
					strings[75] = ThetaStrings.reveal("", (byte) 0x5d, 69);
					strings[76] = ZetaStrings.unmask("", (byte) 0x5d, 68);
					break;
				case 1:
					strings[0] = OmegaStrings.decrypt("", (byte) 0x5d, 66);
					strings[1] = EtaStrings.unmask("", (byte) 0x5d, 68);
					strings[2] = RhoStrings.unscramble("", (byte) 0x5d, 67);
					strings[3] = SanStrings.unmask("", (byte) 0x5d, 68);
					strings[4] = PhiStrings.restore("", (byte) 0x5d, 70);
					strings[5] = NuStrings.unscramble("", (byte) 0x5d, 67);
					strings[6] = KoppaStrings.unscramble("", (byte) 0x5d, 67);
					strings[7] = GammaStrings.restore("", (byte) 0x5d, 70);
					strings[8] = StigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[9] = LambdaStrings.decode("", (byte) 0x5d, 65);
					strings[10] = StigmaStrings.decode("", (byte) 0x5d, 65);
					strings[11] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[12] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[13] = NuStrings.unscramble("", (byte) 0x5d, 67);
					strings[14] = OmicronStrings.unscramble("", (byte) 0x5d, 67);
					strings[15] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[16] = SampiStrings.decrypt("", (byte) 0x5d, 66);
					strings[17] = TauStrings.unscramble("", (byte) 0x5d, 67);
					strings[18] = AlphaStrings.unscramble("", (byte) 0x5d, 67);
					strings[19] = DeltaStrings.unscramble("", (byte) 0x5d, 67);
					strings[20] = ZetaStrings.decrypt("", (byte) 0x5d, 66);
					strings[21] = SigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[22] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[23] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[24] = SanStrings.decode("", (byte) 0x5d, 65);
					strings[25] = EpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[26] = PsiStrings.reveal("", (byte) 0x5d, 69);
					strings[27] = ChiStrings.unscramble("", (byte) 0x5d, 67);
					strings[28] = RhoStrings.reveal("", (byte) 0x5d, 69);
					strings[29] = RhoStrings.unmask("", (byte) 0x5d, 68);
					strings[30] = IotaStrings.restore("", (byte) 0x5d, 70);
					strings[31] = StigmaStrings.restore("", (byte) 0x5d, 70);
					strings[32] = XiStrings.restore("", (byte) 0x5d, 70);
					strings[33] = HetaStrings.restore("", (byte) 0x5d, 70);
					strings[34] = AlphaStrings.decode("", (byte) 0x5d, 65);
					strings[35] = EpsilonStrings.decrypt("", (byte) 0x5d, 66);
					strings[36] = PiStrings.unscramble("", (byte) 0x5d, 67);
					strings[37] = KappaStrings.unscramble("", (byte) 0x5d, 67);
					strings[38] = UpsilonStrings.restore("", (byte) 0x5d, 70);
					strings[39] = SigmaStrings.decode("", (byte) 0x5d, 65);
					strings[40] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					strings[41] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[42] = RhoStrings.reveal("", (byte) 0x5d, 69);
					strings[43] = AlphaStrings.reveal("", (byte) 0x5d, 69);
					strings[44] = BetaStrings.unscramble("", (byte) 0x5d, 67);
					strings[45] = SigmaStrings.unmask("", (byte) 0x5d, 68);
					strings[46] = SanStrings.decode("", (byte) 0x5d, 65);
					strings[47] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[48] = TauStrings.reveal("", (byte) 0x5d, 69);
					strings[49] = LambdaStrings.decrypt("", (byte) 0x5d, 66);
					strings[50] = SampiStrings.unmask("", (byte) 0x5d, 68);
					strings[51] = IotaStrings.unmask("", (byte) 0x5d, 68);
					strings[52] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[53] = ChiStrings.restore("", (byte) 0x5d, 70);
					strings[54] = UpsilonStrings.restore("", (byte) 0x5d, 70);
					strings[55] = AlphaStrings.decode("", (byte) 0x5d, 65);
					strings[56] = StigmaStrings.decode("", (byte) 0x5d, 65);
					strings[57] = ChiStrings.restore("", (byte) 0x5d, 70);
					strings[58] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[59] = EtaStrings.decode("", (byte) 0x5d, 65);
					strings[60] = TauStrings.decrypt("", (byte) 0x5d, 66);
					strings[61] = KoppaStrings.reveal("", (byte) 0x5d, 69);
					strings[62] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[63] = KoppaStrings.decrypt("", (byte) 0x5d, 66);
					strings[64] = ChiStrings.reveal("", (byte) 0x5d, 69);
					strings[65] = DeltaStrings.decrypt("", (byte) 0x5d, 66);
					strings[66] = OmicronStrings.decrypt("", (byte) 0x5d, 66);
					strings[67] = SanStrings.unscramble("", (byte) 0x5d, 67);
					strings[68] = OmegaStrings.restore("", (byte) 0x5d, 70);
					strings[69] = NuStrings.decrypt("", (byte) 0x5d, 66);
					strings[70] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[71] = AlphaStrings.unmask("", (byte) 0x5d, 68);
					strings[72] = XiStrings.unscramble("", (byte) 0x5d, 67);
					strings[73] = ZetaStrings.decode("", (byte) 0x5d, 65);
					strings[74] = BetaStrings.decode("", (byte) 0x5d, 65);
					strings[75] = OmegaStrings.reveal("", (byte) 0x5d, 69);
					strings[76] = SigmaStrings.decode("", (byte) 0x5d, 65);
					break;
				case 2:
					strings[0] = UpsilonStrings.reveal("", (byte) 0x5d, 69);
					break;
				case 4:
					strings[0] = EtaStrings.reveal("", (byte) 0x5d, 69);
					break;
				default:
					break;
				}
			}
		} catch(Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

    // Constants used as string lookup indices, decryption keys, array sizes and array slots
    private static String[] decodedCache;
    private static long entityUuidKey;
    private static int spareIndex;
    private static long toStringPrefixKey;
    private static long runCommandKey;
    private static long editTextKey;
    private static int entityTypeIndexMask;
    private static int entityFormatIndexMask;
    private static long componentArrayKeyMask;
    private static long itemIdKey;
    private static int itemIdSlot;
    private static int toStringTextIndex;
    private static int contentActionIndexMask;

    // Private Fields

    private List<ChatBuilderImpl> children;
    private static int contentListIndex;
    private static int toStringFlagIndex;
    private static int toStringChildrenIndex;
    private static long contentActionKey;
    private static long showTextKey;
    private static int spareMask;
    private static int entityArgCount;
    private static int itemHoverLength;
    private static int editTextIndex;
    private static long entityUuidKeyMask;
    private boolean flag;
    private static String[] cipherTexts;
    private static int itemFormatIndex;
    private static int showTextIndex;
    private static int toStringSuffixIndex;
    private static int toStringPrefixIndex;
    private static int itemArgCount;
    private static int namedEntityNameSlot;
    private static long toStringSuffixKey;
    private static int toStringTextIndexMask;
    private static int runCommandIndex;
    private static int itemCountSlot;
    private static int namedEntityTypeSlot;
    private static int componentActionIndex;
    private static int spareSlot;
    private static long namedEntityFormatKey;
    private static int spareCount;
    private static long spareKey;
    private static long toStringChildrenKey;
    private static long toStringSuffixKeyMask;
    private static int componentActionIndexMask;
    private static int componentActionMaskSpare;
    private static int clipboardIndex;
    private static int spareOffset;
    private static int namedEntityMostBitsSlot;
    private static int singleComponentLength;
    private static long editTextKeyMask;
    private static int entityHoverLength;
    private static int entityMostBitsSlot;
    private static long toStringFlagKey;
    private static long itemIdKeyMask;
    private static int entityTypeSlot;
    private static int namedEntityArgCount;
    private static long clipboardKey;
    private static long runCommandKeyMask;
    private static int entityFormatIndex;
    private static long itemFormatKey;
    private static long showTextKeyMask;
    private static long entityTypeKey;
    private static int namedEntityFormatIndex;
    private static int namedEntityLeastBitsSlot;
    private static int itemHoverSlot;
    private String text;
    private static long namedEntityFormatKeyMask;
    private static long toStringChildrenKeyMask;
    private static long componentActionKey;
    private static int firstComponentSlot;
    private static long contentListKey;
    private static int entityLeastBitsSlot;
    private static long entityFormatKey;
    private static int entityHoverSlot;
    private static long componentArrayKey;
    private static long toStringPrefixKeyMask;
    private static long toStringTextKey;
    private static int clipboardIndexMask;

    @Override
    public ChatBuilderImpl editShowEntity(String type, UUID entityUUID, @Nullable String customName) {
        if (entityUUID == null) throw new IllegalArgumentException(decodeString58(entityUuidIndex, entityUuidKey ^ entityUuidKeyMask));
        if (type == null) throw new IllegalArgumentException(decodeString59(entityTypeIndex & entityTypeIndexMask, entityTypeKey));

        if (ComponentUtils.legacyHoverEvents) {
            String text;
            if (customName == null) {
                String format = decodeString60(entityFormatIndex & entityFormatIndexMask, entityFormatKey);
                Object[] args = new Object[entityArgCount];
                args[entityTypeSlot] = type;
                args[entityMostBitsSlot] = entityUUID.getMostSignificantBits();
                args[entityLeastBitsSlot] = entityUUID.getLeastSignificantBits();
                text = String.format(format, args);
            } else {
                String format = decodeString61(namedEntityFormatIndex, namedEntityFormatKey ^ namedEntityFormatKeyMask);
                Object[] args = new Object[namedEntityArgCount];
                args[namedEntityTypeSlot] = type;
                args[namedEntityMostBitsSlot] = entityUUID.getMostSignificantBits();
                args[namedEntityLeastBitsSlot] = entityUUID.getLeastSignificantBits();
                args[namedEntityNameSlot] = customName;
                text = String.format(format, args);
            }
            BaseComponent[] components = new BaseComponent[entityHoverLength];
            components[entityHoverSlot] = new TextComponent(text);
            return editHoverEvent(HoverEvent.Action.SHOW_ENTITY, components);
        }
        net.md_5.bungee.api.chat.hover.content.Entity entity = new net.md_5.bungee.api.chat.hover.content.Entity(type,
                entityUUID.toString(), customName != null ? new TextComponent(TextComponent.fromLegacyText(customName)) : null);
        return editHoverEvent(HoverEvent.Action.SHOW_ENTITY, Collections.singletonList(entity));
    }

    @Override
    public ChatBuilderImpl editRunCommand(String command) {
        if (command == null) throw new IllegalArgumentException(decodeString62(runCommandIndex, runCommandKey ^ runCommandKeyMask));

        return editClickEvent(ClickEvent.Action.RUN_COMMAND, ChatColorFormatter.replaceSymbolsB(command));
    }

    @Override
    public ChatBuilderImpl applyReplacement(Function<String, String> op) {
        HoverEvent hoverEvent = component.getHoverEvent();
        if (hoverEvent != null && hoverEvent.getAction() == HoverEvent.Action.SHOW_TEXT) {
            String format = op.apply(ComponentUtils.toLegacyText(new TextComponent(hoverEvent.getValue())));
            component.setHoverEvent(new HoverEvent(hoverEvent.getAction(), TextComponent.fromLegacyText(format)));
        }
        ClickEvent clickEvent = component.getClickEvent();
        if (clickEvent != null) {
            String format = op.apply(clickEvent.getValue());
            component.setClickEvent(new ClickEvent(clickEvent.getAction(), format));
        }
        return this;
    }

    private void setComponents(BaseComponent... components) {
        component = components.length == singleComponentLength ? components[firstComponentSlot] : new TextComponent(components);
        List<BaseComponent> extra = component.getExtra();
        children = extra != null ? extra.stream().map(ChatBuilderImpl::new).collect(Collectors.toList()) : new ArrayList<>();
    }

    public ChatBuilderImpl editHoverEvent(HoverEvent.Action action, List<Content> hoverValue) {
        if (action == null) throw new IllegalArgumentException(decodeString63(contentActionIndex & contentActionIndexMask, contentActionKey));
        if (hoverValue == null) throw new IllegalArgumentException(decodeString64(contentListIndex, contentListKey));
        component.setHoverEvent(new HoverEvent(action, hoverValue));
        return this;
    }

    @Override
    public ChatBuilderImpl editCopyToClipboard(String text) {
        if (text == null) throw new IllegalArgumentException(decodeString65(clipboardIndex & clipboardIndexMask, clipboardKey));
        return editClickEvent(ClickEvent.Action.COPY_TO_CLIPBOARD, ChatColorFormatter.replaceSymbolsB(text));
    }

    @Override
    public ChatBuilderImpl editShowItem(String id, int count, @Nullable String metadata, Map<String, String> customItemNames) {
        if (id == null) throw new IllegalArgumentException(decodeString66(itemIdIndex, itemIdKey ^ itemIdKeyMask));
        if (metadata != null) {
            if (!checkLimit(id, metadata.length())) metadata = null;
        }

        if (ComponentUtils.legacyHoverEvents) {
            String text;
            if (metadata == null) {
                String format = decodeString67(itemFormatIndex, itemFormatKey);
                Object[] args = new Object[itemArgCount];
                args[itemIdSlot] = id;
                args[itemCountSlot] = count;
                text = String.format(format, args);
            } else {
                text = metadata;
            }
            BaseComponent[] components = new BaseComponent[itemHoverLength];
            components[itemHoverSlot] = new TextComponent(text);
            return editHoverEvent(HoverEvent.Action.SHOW_ITEM, components);
        }
        Item item = new Item(id, count, metadata != null ? ItemTag.ofNbt(metadata) : null);
        return editHoverEvent(HoverEvent.Action.SHOW_ITEM, Collections.singletonList(item));
    }

    @Override
    public @Generated String toString() {
        return decodeString68(toStringPrefixIndex, toStringPrefixKey ^ toStringPrefixKeyMask) + this.component + decodeString69(toStringChildrenIndex, toStringChildrenKey ^ toStringChildrenKeyMask) + this.children + decodeString70(toStringTextIndex & toStringTextIndexMask, toStringTextKey) + this.text + decodeString71(toStringFlagIndex, toStringFlagKey) + this.flag + decodeString72(toStringSuffixIndex, toStringSuffixKey ^ toStringSuffixKeyMask);
    }

    @Override
    public ChatBuilderImpl editShowText(String value) {
        if (value == null) throw new IllegalArgumentException(decodeString73(showTextIndex, showTextKey ^ showTextKeyMask));
        return editHoverEvent(HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(value));
    }

    @Override
    public void serialize(JSONObject json) {
        writeJson(component, text, json);
    }

    @Override
    public ChatBuilderImpl editText(String text) {
        if (text == null) throw new IllegalArgumentException(decodeString74(editTextIndex, editTextKey ^ editTextKeyMask));
        String v = ColorUtils.colorize(text);
        BaseComponent childF = component;
        setComponents(TextComponent.fromLegacyText(v));
        if (childF != null) this.component.setHoverEvent(childF.getHoverEvent());
        if (childF != null) this.component.setClickEvent(childF.getClickEvent());
        this.text = v;
        return this;
    }

    @Override
    public ChatBuilderImpl copy() {
        try {
            ChatBuilderImpl copy = (ChatBuilderImpl) super.clone();
            copy.component = component.duplicate();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new RuntimeException(e);
        }
    }

    public ChatBuilderImpl editHoverEvent(HoverEvent.Action action, BaseComponent[] hoverValue) {
        if (action == null) throw new IllegalArgumentException(decodeString75(componentActionIndex & componentActionMaskSpare, componentActionKey));
        if (hoverValue == null) throw new IllegalArgumentException(decodeString76(componentArrayIndex, componentArrayKey ^ componentArrayKeyMask));
        component.setHoverEvent(new HoverEvent(action, hoverValue));
        return this;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // Bootstrap for the string call sites; looked up by name, so it keeps its short name
    private static Object c(MethodHandles.Lookup caller, String name, MethodType methodType) {
        MutableCallSite callSite;
        try {
            callSite = new MutableCallSite(caller.findStatic(ChatBuilderImpl.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderHelper.decode("\u013b\u015d\u015f\u013f\u0163\u0182\u017a\u0190\u017c\u014b\u0189\u017f\u018d\u0187\u0150\u0175\u0197\u0196\u018e\u0194\u018e\u0163", (byte) 74, 66), ChatBuilderImpl.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(ActionStrings.decode("\u04f6\u0503\u0502\u04c5\u0505\u0501\u04fc\u0505\u0510\u04ff\u04cc\u0501\u0507\u0501\u0515\u04d1\u0837\u0863\u0845\u0839\u0862\u0870\u085c\u085c\u086d\u086b\u0853\u04e8", (byte) 74, 67) + name + MessageFormatterHelper.decode("\u0540", (byte) 74, 69) + methodType.toString(), e);
        }
        return callSite;
    }

    // Decrypts and caches the string at the given index; looked up by name, so it keeps its short name
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long seed = j ^ 0x12L ^ 0x10ab8060d33db615L;
        if (decodedCache[i] == null) {
            Cipher instance;
            SecretKeyFactory secretKeyFactory;
            try {
                instance = Cipher.getInstance(new String(new byte[]{(byte) (11 + 57), (byte) (35 + 34),
                        (byte) (68 + 15), 47, (byte) (20 + 47), 66, (byte) (21 + 46), (byte) (12 + 35),
                        (byte) (17 + 63), (byte) (31 + 44), (byte) (3 + 64), (byte) (70 + 13), (byte) (52 + 1),
                        (byte) (15 + 65), (byte) (87 + 10), (byte) (14 + 86), (byte) (39 + 61), (byte) (80 + 25),
                        (byte) (43 + 67), (byte) (58 + 45)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (66 + 3), 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(Base64Util.decode("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08ac\u08d8\u08ba\u08ae\u08d7\u08e5\u08d1\u08d1\u08e2\u08e0\u08c8", (byte) 76, 70));
            }
            byte[] key = new byte[8];
            key[0] = (byte) (seed >>> 56);
            for (int i2 = 1; i2 < 8; i2++) {
                key[i2] = (byte) (((seed << (i2 * 8)) >>> 56));
            }
            instance.init(Cipher.DECRYPT_MODE, secretKeyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            decodedCache[i] = new String(instance.doFinal(Base64.getDecoder().decode(cipherTexts[i])), StandardCharsets.UTF_8);
        }
        return decodedCache[i];
    }

    private static MethodType bootstrapMethodType() {
        Class<?>[] nodes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, nodes);
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatBuilderImpl.class, "c", bootstrapMethodType()), null);
            } catch (ReflectiveOperationException e) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e2) {
                cache = CallSiteCache.keep(1, null, e2);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType decodeStringType() {
        Class<?>[] nodes = {int.class, long.class};
        return MethodType.methodType(String.class, nodes);
    }

    // Links the call site on first use, then invokes it to obtain the decoded string
    private static String decodeString0(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString1(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString2(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString3(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString4(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString5(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString6(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString7(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeString8(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }
    // Each method links its call site once, caches it (or the linkage error) by index, then invokes it.
    private static String linkedString9(int code, long seed) {
        // linkedString9 reads cell 10. Every helper in this file uses the cell one above the
        // number in its own name, so linkedString44 uses 45. The index read here must equal the
        // index passed to keep in both branches below, or this helper's entry is stored under a
        // cell that another helper reads.
        CallSiteCache linked = CallSiteCache.cells.get(10);
        // A null entry means nothing has been kept for this index yet. A non-null entry is used as
        // it stands, whether it holds a linked site or a recorded error, so linking is attempted
        // again only while the cell stays empty.
        if (linked == null) {
            try {
                // MethodHandles.lookup() is evaluated in this class, so the lookup carries this
                // class's access rights. The same call placed in another class would resolve the
                // name with that class's access instead. Only LinkageError is caught around this
                // step. Any other exception from handle(), type() or site leaves the method with
                // nothing kept for this index.
                linked = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                // When linking fails, the error is handed to keep in place of a site, with null as
                // the site. The call below then works on whatever get() gives back for that entry.
                linked = CallSiteCache.keep(10, null, error);
            }
        }
        // The invocation sits outside the linking try. Failures raised by the target are therefore
        // never treated as linkage errors and are never handed to keep.
        try {
            // invokeExact demands an exact type match. The target's type, which a CallSite fixes
            // when it is created, must be exactly (int, long)String, and the String cast is part
            // of that match. Changing either the arguments or the cast gives
            // WrongMethodTypeException at run time. getTarget() is read on every call, so a site
            // whose target is changed later is followed without relinking.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            // Every Throwable goes through pass, checked ones included, and whatever pass returns
            // is thrown. This lets a method with no throws clause let them out.
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString10(int code, long seed) {
        // Cell 11 belongs to linkedString10 alone. Reusing 11 in another helper would make the two
        // share one linked entry, even though their name strings differ.
        CallSiteCache linked = CallSiteCache.cells.get(11);
        if (linked == null) {
            try {
                // The name string passed here must stay distinct from those of the other helpers.
                // This name and this index are the only inputs that set this helper apart from the
                // rest.
                linked = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(11, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString11(int code, long seed) {
        // Same pattern with cell 12. A failed first link leaves its error in this cell, and the
        // next call goes straight to get() without linking again.
        CallSiteCache linked = CallSiteCache.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(12, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString12(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(13);
        if (linked == null) {
            try {
                // The arguments to site are evaluated left to right: handle(), then the lookup,
                // then the name, then type(). A LinkageError thrown by handle() or type() lands in
                // the same catch as one thrown by site itself.
                linked = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(13, null, error);
            }
        }
        try {
            // code and seed are passed through unchanged. Their meaning lies with the linked
            // target, not with this helper.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString13(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(14, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString14(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(15);
        if (linked == null) {
            try {
                // Cell 15. Keeping the index in step with the helper's number plus one makes a
                // wrong pairing visible at a glance.
                linked = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(15, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString15(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(16, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString16(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(17, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString17(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(18, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString18(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(19, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString19(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(20, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString20(int code, long seed) {
        // Cell 21. The entry is read once per call into a local, so the rest of the call uses that
        // one entry even if the cell changes meanwhile.
        CallSiteCache linked = CallSiteCache.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(21, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString21(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(22, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString22(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(23, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString23(int code, long seed) {
        // Cell 24. Name strings do not follow cell order here: this one and the next run in the
        // other direction. The index, not the name, fixes which cell is used.
        CallSiteCache linked = CallSiteCache.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(24, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString24(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(25, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString25(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(26, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString26(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(27, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString27(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(28);
        if (linked == null) {
            try {
                // Cell 28. A LinkageError is recorded instead of being thrown at this point, so
                // the first call that hits it fails in the invocation step below.
                linked = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(28, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString28(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(29, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString29(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(30, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString30(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(31, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString31(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(32);
        if (linked == null) {
            try {
                // Cell 32. The catch here takes LinkageError and its subclasses only. An Error of
                // any other kind passes up uncaught and is never kept.
                linked = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(32, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString32(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(33, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString33(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(34, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(34, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString34(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(35, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(35, null, error);
            }
        }
        try {
            // A ClassCastException from the CallSite cast is also a Throwable, so it too leaves
            // through pass rather than directly.
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString35(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(36, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(36, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString36(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(37, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(37, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString37(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(38, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(38, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString38(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(39, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(39, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString39(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(40, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(40, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString40(int code, long seed) {
        // Cell 41. Copying a helper means changing the index in all three places and the name
        // string together. Leaving any one unchanged makes two helpers share state.
        CallSiteCache linked = CallSiteCache.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(41, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(41, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString41(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(42, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(42, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString42(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(43);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(43, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(43, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString43(int code, long seed) {
        CallSiteCache linked = CallSiteCache.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(44, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(44, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }
    private static String linkedString44(int code, long seed) {
        // linkedString44 takes cell 45, the highest index used in this file. The indexes 10
        // through 45 are taken in order, one per helper, so a further helper added in the same way
        // would take 46.
        CallSiteCache linked = CallSiteCache.cells.get(45);
        if (linked == null) {
            try {
                // Like every other helper, this one keeps its index rather than retrying on error.
                // A link that has failed once for index 45 is not attempted again while that entry
                // stays in the cell.
                linked = CallSiteCache.keep(45, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", decodeStringType()), null);
            } catch (LinkageError error) {
                linked = CallSiteCache.keep(45, null, error);
            }
        }
        try {
            return (String)((CallSite) linked.get()).getTarget().invokeExact(code, seed);
        } catch (Throwable thrown) {
            throw CallSiteCache.pass(thrown);
        }
    }

    /**
     * Returns the String produced by the call site in cell 46 for the given pair. The site is
     * linked on first use and reused after that.
     */
    private static String linkString0(int v1, long v2) {
        // A null cell means no link attempt has finished yet. Two threads may both bootstrap, but
        // keep stores only the first result and both threads use that one.
        CallSiteCache cache0 = CallSiteCache.cells.get(46);
        if (cache0 == null) {
            try {
                // bootstrapType() must describe exactly (int, long) String, because site rejects a
                // target of any other type and invokeExact below needs an exact match.
                cache0 = CallSiteCache.keep(46, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", decodeStringType()), null);
            } catch (LinkageError error) {
                // Only LinkageError is cached here, which includes the BootstrapMethodError that
                // site wraps its failures in. Any other Error escapes without being cached, so the
                // next call tries linking again.
                cache0 = CallSiteCache.keep(46, null, error);
            }
        }
        try {
            // get rethrows a cached linkage failure here, and the catch below passes it on
            // unchanged, so a failed cell fails the same way on every call without retrying.
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            // The cast to String and the int and long arguments fix the symbolic type for
            // invokeExact. Changing either parameter type or the cast makes this throw
            // WrongMethodTypeException.
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            // Anything the target throws, checked exceptions included, leaves with its own type
            // rather than wrapped.
            throw CallSiteCache.pass(helperStack);
        }
    }

    /**
     * Same pattern as above with cell 47. Every such method needs its own cell index, below 78.
     */
    private static String linkString1(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(47);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(47, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(47, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString2(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(48);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(48, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(48, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString3(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(49);
        if (cache0 == null) {
            try {
                // Shares its name argument with the method using cell 48, but links in its own
                // cell, so each gets a separate call site.
                cache0 = CallSiteCache.keep(49, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(49, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString4(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(50);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(50, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(50, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString5(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(51);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(51, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(51, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString6(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(52);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(52, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(52, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString7(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(53);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(53, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(53, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString8(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(54);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(54, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(54, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString9(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(55);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(55, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(55, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString10(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(56);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(56, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(56, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString11(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(57);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(57, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(57, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString12(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(58);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(58, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(58, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString13(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(59);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(59, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(59, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString14(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(60);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(60, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(60, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString15(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(61);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(61, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(61, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString16(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(62);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(62, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(62, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString17(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(63);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(63, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(63, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString18(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(64);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(64, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(64, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString19(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(65);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(65, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(65, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString20(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(66);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(66, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(66, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString21(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(67);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(67, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(67, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString22(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(68);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(68, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(68, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString23(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(69);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(69, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(69, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString24(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(70);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(70, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(70, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString25(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(71);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(71, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(71, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString26(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(72);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(72, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(72, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString27(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(73);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(73, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(73, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString28(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(74);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(74, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(74, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString29(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(75);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(75, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(75, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString30(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(76);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(76, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(76, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    private static String linkString31(int v1, long v2) {
        CallSiteCache cache0 = CallSiteCache.cells.get(77);
        if (cache0 == null) {
            try {
                cache0 = CallSiteCache.keep(77, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeStringType()), null);
            } catch (LinkageError error) {
                cache0 = CallSiteCache.keep(77, null, error);
            }
        }
        try {
            MethodHandle entry = ((java.lang.invoke.CallSite) cache0.get()).getTarget();
            return (java.lang.String) entry.invokeExact(v1, v2);
        } catch (Throwable helperStack) {
            throw CallSiteCache.pass(helperStack);
        }
    }

    // Lazily linked call sites, one cell per site; a linkage failure is kept and rethrown on every use.
    private static final class CallSiteCache {

        /**
         * Sized 78, so cell indices run from 0 to 77. The methods here use 46 through 77, and an
         * index of 78 or more throws IndexOutOfBoundsException.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(78);

        /**
         * Holds the linked CallSite, or null when error is set.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        // The first result stored for a cell wins; later callers get that one.
        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // A failure stored here sticks just like a success, since nothing ever clears a cell.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            // Reads the cell back instead of returning the new object, so a thread that lost the
            // race returns the winner's entry.
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is thrown as the same instance each time.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * call holds the bootstrap arguments in order: lookup, name, method type. call[2] is
         * compared with the target's type below.
         */
        static Object site(MethodHandle bootstrap, Object... call) {
            // Errors pass through unchanged. Any other throwable, including the two checks below,
            // is wrapped in BootstrapMethodError, which is a LinkageError and so gets cached by
            // the callers.
            try {
                Object result = bootstrap.invokeWithArguments(call);
                if (!(result instanceof java.lang.invoke.CallSite)) {
                    throw new ClassCastException();
                }
                // Requires exact equality with the requested type, so a target that would only fit
                // after conversion is rejected.
                if (!((java.lang.invoke.CallSite) result).getTarget().type().equals(call[2])) {
                    throw new java.lang.invoke.WrongMethodTypeException();
                }
                return result;
            } catch (Error fail) {
                throw fail;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        /**
         * Links a constant by converting the bootstrap result to the class in call[2]. For
         * example, an Integer result is unboxed when call[2] is int.class.
         */
        static Object constant(MethodHandle bootstrap, Object... call) {
            try {
                // The bootstrap must take a Lookup first and at least one more parameter. Any
                // other shape fails with BootstrapMethodError without the bootstrap being called.
                if (bootstrap.type().parameterCount() >= 2
                        && bootstrap.type().parameterType(0) == MethodHandles.Lookup.class) {
                    // invoke, unlike invokeExact, applies asType conversion, so a result that
                    // cannot convert throws ClassCastException, which is then wrapped.
                    return MethodHandles.identity((Class<?>) call[2]).invoke(
                            bootstrap.invokeWithArguments(call));
                }
                throw new BootstrapMethodError();
            } catch (Error fail) {
                throw fail;
            } catch (Throwable fail) {
                throw new BootstrapMethodError(fail);
            }
        }

        /**
         * Turns a reflective lookup failure into the matching LinkageError: IllegalAccessException
         * to IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException
         * to NoSuchFieldError, and anything else to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException fail) {
            // A cause that is already a LinkageError is returned itself, not wrapped again.
            if (fail.getCause() instanceof LinkageError) {
                return (LinkageError) fail.getCause();
            }
            LinkageError out = new IncompatibleClassChangeError(fail.getMessage());
            // These three exception types are unrelated, so at most one of the checks below
            // replaces the default.
            if (fail instanceof IllegalAccessException) {
                out = new IllegalAccessError(fail.getMessage());
            }
            if (fail instanceof NoSuchMethodException) {
                out = new NoSuchMethodError(fail.getMessage());
            }
            if (fail instanceof NoSuchFieldException) {
                out = new NoSuchFieldError(fail.getMessage());
            }
            // The cause is the underlying one when present, otherwise the reflective exception
            // itself. out is always freshly built here, so initCause never finds a cause already
            // set.
            out.initCause(fail.getCause() == null ? fail : fail.getCause());
            return out;
        }

        // Rethrows any throwable unchecked; the return type only lets callers write "throw pass(...)".
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable fail) throws T {
            // T is erased, so this cast is never checked at run time and the original throwable is
            // thrown with its own type.
            throw (T) fail;
        }
    }

    private static String caseFiveClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String caseFourClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String caseOneClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String caseThreeClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String caseTwoClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String caseZeroClickKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String chainColorSuffix(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString58(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString59(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString60(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString61(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString62(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString64(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString65(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString66(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString67(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString68(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString69(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString70(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString71(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString72(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString73(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString74(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString75(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decodeString76(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptFirst(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptSecond(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decryptThird(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String entityContentKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String entityNameKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String entityTypeKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String entityUuidKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String extraKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fifthClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String firstClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String firstHoverActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fourthClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String fourthHoverActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hoverTextKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String ignoredHoverActionMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String invalidChildMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String invalidComponentMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String invalidMappedChildMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemContentKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemCountKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemIdKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemMetaFailureMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemProfileKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemSubtitleKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemTagKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemTextKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String itemTitleKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String notBaseComponentMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullActionMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullAppendTextMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullChainColorMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullComponentMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullEntityMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullItemStackMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullOpenFileMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullSuggestCommandMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullUrlMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String nullValueMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String playerDisplayNameKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String playerNameKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String playerProfileKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String playerUuidKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String secondClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String secondHoverActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sixthClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String textKey(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String thirdClickActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String thirdHoverActionName(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unsupportedClickActionMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String unsupportedHoverActionMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String wrongComponentTypeMessage(int index, long key) {
        try {
            return a(index, key);
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
