package com.prisarel.chat;
import java.util.Arrays;
import java.util.List;

/**
 * Every static field below is assigned once, in the static initializer, and nothing else in this
 * class writes to it.
 */
public class ChatCommandHandler extends ChatCommandBase<nChat> {
   private static int zeroAfterSite46B;
   private static int threeAfterSite25;
   private static int zeroAfterSite57;
   private static long site57KeyLow;
   private static long site27Key;
   private static int site13;
   private static int site10;
   private static int twoAfterSite48B;
   private static int site25;
   private static int oneAfterSite58B;
   private static int site4;
   private static int site2;
   private static long site48KeyLow;
   private static int site18;
   private static long site47KeyHigh;
   private static long site5KeyHigh;
   private static int site27;
   private static int oneAfterSite34;
   private static long site54Key;
   private static long site19Key;
   private static int twoAfterSite48;
   private static long site15Key;
   private static int site20;
   private static int site38;
   private static int site24;
   private static long site21Key;
   private static int site58;
   private static int zeroAfterSite20;
   private static long site50KeyLow;
   private static int oneAfterSite58C;
   private static int zeroAfterSite58B;
   private static long site32KeyLow;
   private static long site46Key;
   private static long site44KeyLow;
   private static final List<String> sites;
   private static int zeroAfterSite58C;
   private static int site41;
   private static int site30Mask;
   private static int zeroAfterSite53;
   private static String[] altStringTable;
   private static long site36KeyHigh;
   private static int oneAfterSite35;
   private static int twoAfterSite35;
   private static long site45Key;
   private static int twoAfterSite24;
   private static int site24Mask;
   private static int sevenAfterSite29;
   private static long site10KeyLow;
   private static int site1;
   private static int site44;
   private static int oneAfterSite53;
   private static int fiveAfterSite27;
   private static int site31;
   private static int twoAfterSite58;
   private static int site28;
   private static int zeroAfterSite21;
   private static int site42;
   private static int zeroAfterSite46;
   private static int oneAfterSite54C;
   private static int oneAfterSite48B;
   private static long site58KeyLow;
   private static long site10KeyHigh;
   private static int site13Mask;
   private static int site62;
   private static int site54Mask;
   private static int sixAfterSite28;
   private static int site56;
   private static int site45;
   private static int oneAfterSite56;
   private static long site20KeyHigh;
   private static long site12KeyHigh;
   private static long site40Key;
   private static int site3;
   private static int site62Mask;
   private static String[] stringTable;
   private static int twoAfterSite51;
   private static int oneAfterSite50;
   private static long site47KeyLow;
   private static int site27Mask;
   private static int twoAfterSite58B;
   private static int site33;
   private static long site41Key;
   private static int site49;
   private static long site58KeyHigh;
   private static long site44KeyHigh;
   /**
    * Both shifts are by multiples of 32, so each acts as a shift by zero. The expression reduces
    * to 0 | 0, so the seed starts at 0.
    */
   private static int stringSeed = (0 >>> 161 | 0 << ~161 + 1) & ~0;
   private static long site51Key;
   private static long site56KeyLow;
   private static int minusOneAfterSite48;
   private static int zeroAfterSite49;
   private static long site12KeyLow;
   private static long site8Key;
   private static long site7KeyLow;
   private static int site29;
   private static long cachedKey;
   private static int site55;
   private static int twoAfterSite56;
   private static int fourAfterSite26;
   private static long site55KeyLow;
   private static long site24Key;
   private static int sitesIndex0;
   private static long site42Key;
   private static int site57;
   private static long site39KeyHigh;
   private static long site62Key;
   private static long site34Key;
   private static int eightAfterSite30;
   private static int site19;
   private static int oneAfterSite54D;
   private static int zeroAfterSite22;
   private static int altStringTableSize;
   private static int oneAfterSite21;
   private static long site11Key;
   private static long site59KeyHigh;
   private static int oneAfterSite58D;
   private static long site39KeyLow;
   private static int site19Mask;
   private static int site16;
   private static int threeAfterSite52;
   private static long site32KeyHigh;
   private static long site28Key;
   private static long site57KeyHigh;
   private static long site43Key;
   private static int site23;
   private static int site48;
   private static int zeroAfterSite35;
   private static int site37;
   private static int stringTableSize;
   private static long site20KeyLow;
   private static long site52Key;
   private static long site50KeyHigh;
   private static int site8;
   private static long site48KeyHigh;
   private static int site14;
   private static double fiftyAfterSite56;
   private static int zeroAfterSite44;
   private static long site38Key;
   private static long site35Key;
   private static long site1KeyLow;
   private static int site32;
   private static long site53KeyHigh;
   private static int site11;
   private static int oneAfterSite56B;
   private static long site5KeyLow;
   private static long site26Key;
   private static int site36;
   private static long site37KeyHigh;
   private static int site17;
   private static long site13Key;
   private static int site5;
   private static int zeroAfterSite48B;
   private static double fiveAfterSite56;
   private static int site61Mask;
   private static int site54;
   private static long site14Key;
   private static int oneAfterSite48;
   private static int oneAfterSite20;
   private static int site60;
   private static int site43;
   private static long site56KeyHigh;
   private static int site41Mask;
   private static int oneAfterSite23;
   private static long site4Key;
   private static int oneAfterSite58;
   private static int site43Mask;
   private static long site29KeyHigh;
   private static int zeroAfterSite54B;
   private static int twoAfterSite54;
   private static long site16Key;
   private static int nineAfterSite31;
   private static int site52;
   private static int site22;
   private static long site37KeyLow;
   private static int site40;
   private static int nineAfterSite7;
   private static int zeroAfterSite54C;
   private static long site30Key;
   private static long site9Key;
   private static long site3Key;
   private static int site15;
   private static int site45Mask;
   private static int sitesSize;
   private static int site12;
   private static long site22KeyLow;
   private static long site49KeyLow;
   private static int site21;
   private static int site26;
   private static int site59;
   private static long site33KeyLow;
   private static long site6KeyLow;
   private static int site34Mask;
   private static int site28Mask;
   private static int oneAfterSite47;
   /**
    * Long.reverse flips the bit order of the literal. The stored value is that mirror image, not
    * the literal itself.
    */
   private static long seedKeyHigh = Long.reverse(6112459319907100013L);
   private static long site31Key;
   private static long site59KeyLow;
   private static int site11Mask;
   private static long site29KeyLow;
   private static int site9;
   private static long site2Key;
   /**
    * This is paired with seedKeyHigh. The callers below XOR each High/Low pair into one long key,
    * so both halves must keep their reversed form.
    */
   private static long seedKeyLow = Long.reverse(-432345564227567616L);
   private static long site53KeyLow;
   private static long site23KeyHigh;
   private static int oneAfterSite44;
   private static long site18KeyHigh;
   private static int sitesIndex3;
   private static long site49KeyHigh;
   private static int site26Mask;
   private static int zeroAfterSite48;
   private static int site53;
   private static long site60Key;
   private static int site6;
   private static long site1KeyHigh;
   private static int zeroAfterSite47;
   private static int site51;
   private static long site17Key;
   private static int oneAfterSite54B;
   private static int zeroAfterSite58;
   private static long site25Key;
   private static long site55KeyHigh;
   private static int site35;
   private static int site15Mask;
   private static int zeroAfterSite54;
   private static int site46;
   private static int site34;
   private static long site23KeyLow;
   private static double thousandAfterSite56;
   private static int sitesIndex1;
   private static int minusOneAfterSite21;
   private static int site30;
   private static int site39;
   private static long site18KeyLow;
   private static long site22KeyHigh;
   private static int site7;
   private static long site7KeyHigh;
   private static int sitesIndex2;
   private static int oneAfterSite57;
   private static int site61;
   private static int zeroAfterSite34;
   private static int site50;
   private static int zeroAfterSite56;
   private static int oneAfterSite54;
   private static long site6KeyHigh;
   private static long site33KeyHigh;
   private static long site61Key;
   private static long site36KeyLow;
   private static int site47;

   // Constants are stored as bit-reversed or rotated encodings of their values.
   static {
      // Integer.reverse of MIN_VALUE moves the single top bit to bit 0, so site1 is 1.
      site1 = Integer.reverse(Integer.MIN_VALUE);
      site1KeyHigh = Long.reverse(6112459319907100013L);
      site1KeyLow = Long.reverse(-432345564227567616L);
      // Java masks int shift counts to their low five bits, so 144 acts as 16 here. The result is
      // a 32-bit rotate right by 16. For example, 131072 (2^17) becomes 2^1 = 2, and the
      // left-shift half overflows to 0.
      site2 = 131072 >>> 144 | 131072 << -144;
      site2Key = Long.reverse(-5849101290388937363L);
      // The & ~0 at the end ANDs with all ones and changes nothing. The value comes only from the
      // rotate.
      site3 = (100663296 >>> 185 | 100663296 << -185) & ~0;
      site3Key = Long.reverse(-5849101290388937363L);
      // ~214 + 1 is the two's-complement negation of 214. After masking, the left shift uses
      // (-214) & 31, which completes the same rotate as the >>> half.
      site4 = (16777216 >>> 214 | 16777216 << ~214 + 1) & ~0;
      site4Key = Long.reverse(-5849101290388937363L);
      site5 = (167772160 >>> 217 | 167772160 << -217) & ~0;
      site5KeyHigh = Long.reverse(6112459319907100013L);
      site5KeyLow = Long.reverse(-432345564227567616L);
      site6 = (-2147483647 >>> 126 | -2147483647 << -126) & ~0;
      site6KeyHigh = Long.reverse(6112459319907100013L);
      site6KeyLow = Long.reverse(-432345564227567616L);
      site7 = Integer.reverse(-536870912);
      site7KeyHigh = Long.reverse(6112459319907100013L);
      site7KeyLow = Long.reverse(-432345564227567616L);
      nineAfterSite7 = Integer.reverse(-1879048192);
      site8 = 1024 >>> 71 | 1024 << ~71 + 1;
      site8Key = Long.reverse(-5849101290388937363L);
      site9 = (9216 >>> 202 | 9216 << -202) & ~0;
      site9Key = Long.reverse(-5849101290388937363L);
      site10 = Integer.reverse(1342177280);
      site10KeyHigh = Long.reverse(6112459319907100013L);
      site10KeyLow = Long.reverse(-432345564227567616L);
      site11 = Integer.reverse(-805306368);
      // A rotate of -1 by any distance is still -1. Masks built this way keep every bit, so site11
      // & site11Mask equals site11.
      site11Mask = (-1 >>> 243 | -1 << -243) & ~0;
      site11Key = Long.reverse(-5849101290388937363L);
      site12 = 6291456 >>> 83 | 6291456 << -83;
      site12KeyHigh = Long.reverse(6112459319907100013L);
      site12KeyLow = Long.reverse(-432345564227567616L);
      site13 = Integer.reverse(-1342177280);
      // This is the same as above: rotating all ones gives all ones, so site13Mask is -1.
      site13Mask = -1 >>> 15 | -1 << ~15 + 1;
      site13Key = Long.reverse(-5849101290388937363L);
      site14 = Integer.reverse(1879048192);
      site14Key = Long.reverse(-5849101290388937363L);
      site15 = (245760 >>> 110 | 245760 << ~110 + 1) & ~0;
      // Reversing -1 also gives -1. Every *Mask field set with Integer.reverse(-1) is an identity
      // mask.
      site15Mask = Integer.reverse(-1);
      site15Key = Long.reverse(-5849101290388937363L);
      site16 = Integer.reverse(134217728);
      site16Key = Long.reverse(-5849101290388937363L);
      site17 = 2176 >>> 135 | 2176 << -135;
      site17Key = Long.reverse(-5849101290388937363L);
      site18 = 18874368 >>> 116 | 18874368 << -116;
      site18KeyHigh = Long.reverse(6112459319907100013L);
      site18KeyLow = Long.reverse(-432345564227567616L);
      site19 = 2490368 >>> 81 | 2490368 << ~81 + 1;
      site19Mask = Integer.reverse(-1);
      site19Key = Long.reverse(-5849101290388937363L);
      site20 = Integer.reverse(671088640);
      site20KeyHigh = Long.reverse(6112459319907100013L);
      site20KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite20 = (512 >>> 41 | 512 << -41) & ~0;
      // Reversing or rotating 0 always yields 0, so every zeroAfter* field holds 0.
      zeroAfterSite20 = Integer.reverse(0);
      site21 = Integer.reverse(-1476395008);
      site21Key = Long.reverse(-5849101290388937363L);
      zeroAfterSite21 = (0 >>> 184 | 0 << ~184 + 1) & ~0;
      oneAfterSite21 = Integer.reverse(Integer.MIN_VALUE);
      // Reversing all ones leaves all ones, so minusOneAfterSite21 is -1.
      minusOneAfterSite21 = Integer.reverse(-1);
      site22 = Integer.reverse(1744830464);
      site22KeyHigh = Long.reverse(6112459319907100013L);
      site22KeyLow = Long.reverse(-432345564227567616L);
      zeroAfterSite22 = 0 >>> 221 | 0 << -221;
      site23 = 1507328 >>> 208 | 1507328 << -208;
      site23KeyHigh = Long.reverse(6112459319907100013L);
      site23KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite23 = 524288 >>> 179 | 524288 << -179;
      site24 = Integer.reverse(402653184);
      site24Mask = Integer.reverse(-1);
      site24Key = Long.reverse(-5849101290388937363L);
      twoAfterSite24 = (128 >>> 198 | 128 << -198) & ~0;
      site25 = (-939524096 >>> 123 | -939524096 << ~123 + 1) & ~0;
      site25Key = Long.reverse(-5849101290388937363L);
      threeAfterSite25 = Integer.reverse(-1073741824);
      site26 = 416 >>> 228 | 416 << ~228 + 1;
      site26Mask = Integer.reverse(-1);
      site26Key = Long.reverse(-5849101290388937363L);
      fourAfterSite26 = Integer.reverse(536870912);
      site27 = (221184 >>> 13 | 221184 << -13) & ~0;
      site27Mask = Integer.reverse(-1);
      site27Key = Long.reverse(-5849101290388937363L);
      fiveAfterSite27 = 40960 >>> 13 | 40960 << ~13 + 1;
      site28 = (-2147483645 >>> 157 | -2147483645 << ~157 + 1) & ~0;
      site28Mask = Integer.reverse(-1);
      site28Key = Long.reverse(-5849101290388937363L);
      // The shift count 255 masks to 31. A rotate right by 31 is a rotate left by 1, so 3 becomes
      // 6.
      sixAfterSite28 = (3 >>> 255 | 3 << -255) & ~0;
      site29 = 237568 >>> 45 | 237568 << -45;
      site29KeyHigh = Long.reverse(6112459319907100013L);
      site29KeyLow = Long.reverse(-432345564227567616L);
      sevenAfterSite29 = Integer.reverse(-536870912);
      site30 = Integer.reverse(2013265920);
      site30Mask = Integer.reverse(-1);
      site30Key = Long.reverse(-5849101290388937363L);
      // Shift count 92 masks to 28. Rotating MIN_VALUE (bit 31) right by 28 lands on bit 3, so the
      // value is 8.
      eightAfterSite30 = (Integer.MIN_VALUE >>> 92 | Integer.MIN_VALUE << ~92 + 1) & ~0;
      site31 = -268435455 >>> 92 | -268435455 << -92;
      site31Key = Long.reverse(-5849101290388937363L);
      nineAfterSite31 = Integer.reverse(-1879048192);
      site32 = Integer.reverse(67108864);
      site32KeyHigh = Long.reverse(6112459319907100013L);
      site32KeyLow = Long.reverse(-432345564227567616L);
      site33 = Integer.reverse(-2080374784);
      site33KeyHigh = Long.reverse(6112459319907100013L);
      site33KeyLow = Long.reverse(-432345564227567616L);
      site34 = 35651584 >>> 244 | 35651584 << ~244 + 1;
      site34Mask = Integer.reverse(-1);
      site34Key = Long.reverse(-5849101290388937363L);
      oneAfterSite34 = Integer.reverse(Integer.MIN_VALUE);
      zeroAfterSite34 = 0 >>> 63 | 0 << ~63 + 1;
      site35 = (4587520 >>> 17 | 4587520 << -17) & ~0;
      site35Key = Long.reverse(-5849101290388937363L);
      twoAfterSite35 = Integer.reverse(1073741824);
      zeroAfterSite35 = Integer.reverse(0);
      oneAfterSite35 = 262144 >>> 114 | 262144 << -114;
      site36 = (36864 >>> 234 | 36864 << ~234 + 1) & ~0;
      site36KeyHigh = Long.reverse(6112459319907100013L);
      site36KeyLow = Long.reverse(-432345564227567616L);
      site37 = 19398656 >>> 83 | 19398656 << ~83 + 1;
      site37KeyHigh = Long.reverse(6112459319907100013L);
      site37KeyLow = Long.reverse(-432345564227567616L);
      site38 = (152 >>> 162 | 152 << ~162 + 1) & ~0;
      site38Key = Long.reverse(-5849101290388937363L);
      site39 = Integer.reverse(-469762048);
      site39KeyHigh = Long.reverse(6112459319907100013L);
      site39KeyLow = Long.reverse(-432345564227567616L);
      site40 = Integer.reverse(335544320);
      site40Key = Long.reverse(-5849101290388937363L);
      site41 = 328 >>> 131 | 328 << ~131 + 1;
      site41Mask = Integer.reverse(-1);
      site41Key = Long.reverse(-5849101290388937363L);
      site42 = Integer.reverse(1409286144);
      site42Key = Long.reverse(-5849101290388937363L);
      site43 = Integer.reverse(-738197504);
      site43Mask = Integer.reverse(-1);
      site43Key = Long.reverse(-5849101290388937363L);
      site44 = Integer.reverse(872415232);
      site44KeyHigh = Long.reverse(6112459319907100013L);
      site44KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite44 = Integer.reverse(Integer.MIN_VALUE);
      zeroAfterSite44 = Integer.reverse(0);
      site45 = Integer.reverse(-1275068416);
      site45Mask = -1 >>> 125 | -1 << ~125 + 1;
      site45Key = Long.reverse(-5849101290388937363L);
      site46 = Integer.reverse(1946157056);
      site46Key = Long.reverse(-5849101290388937363L);
      zeroAfterSite46 = 0 >>> 6 | 0 << -6;
      zeroAfterSite46B = (0 >>> 247 | 0 << -247) & ~0;
      site47 = Integer.reverse(-201326592);
      site47KeyHigh = Long.reverse(6112459319907100013L);
      site47KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite47 = 268435456 >>> 60 | 268435456 << ~60 + 1;
      zeroAfterSite47 = Integer.reverse(0);
      site48 = Integer.reverse(201326592);
      site48KeyHigh = Long.reverse(6112459319907100013L);
      site48KeyLow = Long.reverse(-432345564227567616L);
      zeroAfterSite48 = 0 >>> 159 | 0 << -159;
      twoAfterSite48 = (524288 >>> 82 | 524288 << ~82 + 1) & ~0;
      zeroAfterSite48B = 0 >>> 187 | 0 << ~187 + 1;
      oneAfterSite48 = 1073741824 >>> 126 | 1073741824 << ~126 + 1;
      oneAfterSite48B = (65536 >>> 48 | 65536 << -48) & ~0;
      twoAfterSite48B = Integer.reverse(1073741824);
      minusOneAfterSite48 = (-1 >>> 36 | -1 << ~36 + 1) & ~0;
      site49 = 50176 >>> 42 | 50176 << ~42 + 1;
      site49KeyHigh = Long.reverse(6112459319907100013L);
      site49KeyLow = Long.reverse(-432345564227567616L);
      zeroAfterSite49 = Integer.reverse(0);
      site50 = 51200 >>> 42 | 51200 << ~42 + 1;
      site50KeyHigh = Long.reverse(6112459319907100013L);
      site50KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite50 = Integer.reverse(Integer.MIN_VALUE);
      site51 = Integer.reverse(-872415232);
      site51Key = Long.reverse(-5849101290388937363L);
      twoAfterSite51 = Integer.reverse(1073741824);
      site52 = Integer.reverse(738197504);
      site52Key = Long.reverse(-5849101290388937363L);
      threeAfterSite52 = (1536 >>> 233 | 1536 << -233) & ~0;
      // Shift count 31 is a rotate right by 31, which is a one-bit rotate left. The sign bit wraps
      // around into bit 0.
      site53 = -2147483622 >>> 31 | -2147483622 << ~31 + 1;
      site53KeyHigh = Long.reverse(6112459319907100013L);
      site53KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite53 = Integer.reverse(Integer.MIN_VALUE);
      zeroAfterSite53 = Integer.reverse(0);
      site54 = Integer.reverse(1811939328);
      site54Mask = Integer.reverse(-1);
      site54Key = Long.reverse(-5849101290388937363L);
      twoAfterSite54 = 32768 >>> 206 | 32768 << ~206 + 1;
      // A shift by 64 masks to 0, and 0 rotated is still 0.
      zeroAfterSite54 = 0 >>> 64 | 0 << -64;
      oneAfterSite54 = Integer.reverse(Integer.MIN_VALUE);
      oneAfterSite54B = Integer.reverse(Integer.MIN_VALUE);
      zeroAfterSite54B = Integer.reverse(0);
      oneAfterSite54C = (32 >>> 37 | 32 << ~37 + 1) & ~0;
      oneAfterSite54D = 32 >>> 197 | 32 << ~197 + 1;
      zeroAfterSite54C = Integer.reverse(0);
      site55 = (28835840 >>> 179 | 28835840 << -179) & ~0;
      site55KeyHigh = Long.reverse(6112459319907100013L);
      site55KeyLow = Long.reverse(-432345564227567616L);
      site56 = Integer.reverse(469762048);
      site56KeyHigh = Long.reverse(6112459319907100013L);
      site56KeyLow = Long.reverse(-432345564227567616L);
      // These doubles are rebuilt from reversed long bit patterns with Double.longBitsToDouble.
      // The reversal must happen on the long before the conversion, not on the double.
      thousandAfterSite56 = Double.longBitsToDouble(Long.reverse(192770L));
      fiftyAfterSite56 = Double.longBitsToDouble(Long.reverse(37378L));
      fiveAfterSite56 = Double.longBitsToDouble(Long.reverse(10242L));
      oneAfterSite56 = Integer.reverse(Integer.MIN_VALUE);
      twoAfterSite56 = (128 >>> 134 | 128 << ~134 + 1) & ~0;
      zeroAfterSite56 = Integer.reverse(0);
      oneAfterSite56B = (2097152 >>> 85 | 2097152 << -85) & ~0;
      site57 = Integer.reverse(-1677721600);
      site57KeyHigh = Long.reverse(6112459319907100013L);
      site57KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite57 = 64 >>> 230 | 64 << ~230 + 1;
      zeroAfterSite57 = 0 >>> 84 | 0 << -84;
      site58 = 973078528 >>> 248 | 973078528 << ~248 + 1;
      site58KeyHigh = Long.reverse(6112459319907100013L);
      site58KeyLow = Long.reverse(-432345564227567616L);
      twoAfterSite58 = Integer.reverse(1073741824);
      zeroAfterSite58 = (0 >>> 176 | 0 << -176) & ~0;
      // Shift count 224 is a multiple of 32, so both halves shift by zero and the value stays 1.
      oneAfterSite58 = 1 >>> 224 | 1 << ~224 + 1;
      oneAfterSite58B = 256 >>> 136 | 256 << -136;
      zeroAfterSite58B = Integer.reverse(0);
      twoAfterSite58B = Integer.reverse(1073741824);
      zeroAfterSite58C = Integer.reverse(0);
      oneAfterSite58C = (32768 >>> 175 | 32768 << ~175 + 1) & ~0;
      oneAfterSite58D = (4194304 >>> 182 | 4194304 << ~182 + 1) & ~0;
      // This sets the length of stringTable, which is allocated below. Any index the string
      // helpers use must stay below this value.
      stringTableSize = 16128 >>> 40 | 16128 << ~40 + 1;
      // This sets the length of altStringTable. The same bound rule applies to that table.
      altStringTableSize = Integer.reverse(-67108864);
      // This sets the length of the array that backs sites. sitesIndex0 through sitesIndex3 must
      // each fall below it, or filling the array throws ArrayIndexOutOfBoundsException during
      // class initialization.
      sitesSize = (16 >>> 2 | 16 << -2) & ~0;
      // The four sitesIndex values pick the slots in the sites array. They must be distinct, or a
      // later assignment overwrites an earlier one and leaves a slot null.
      sitesIndex0 = Integer.reverse(0);
      site59 = 7733248 >>> 241 | 7733248 << ~241 + 1;
      site59KeyHigh = Long.reverse(6112459319907100013L);
      site59KeyLow = Long.reverse(-432345564227567616L);
      sitesIndex1 = Integer.reverse(Integer.MIN_VALUE);
      site60 = Integer.reverse(1006632960);
      site60Key = Long.reverse(-5849101290388937363L);
      sitesIndex2 = 1 >>> 95 | 1 << -95;
      site61 = (31232 >>> 105 | 31232 << ~105 + 1) & ~0;
      site61Mask = Integer.reverse(-1);
      site61Key = Long.reverse(-5849101290388937363L);
      sitesIndex3 = Integer.reverse(-1073741824);
      site62 = (-536870909 >>> 60 | -536870909 << -60) & ~0;
      site62Mask = Integer.reverse(-1);
      site62Key = Long.reverse(-5849101290388937363L);
      // Both tables must be allocated before initStrings runs, because that call fills them.
      // Moving these lines below it would make the fill hit null arrays.
      stringTable = new String[stringTableSize];
      altStringTable = new String[altStringTableSize];
      // initStrings must finish before the decryptSite calls below, since they run after it and
      // may read the tables it fills. An exception here aborts class loading, and any later use of
      // the class then fails with NoClassDefFoundError.
      initStrings();
      String[] ss = new String[sitesSize];
      // The High and Low halves are XORed into one key for the call. Passing either half alone
      // gives a different key.
      ss[sitesIndex0] = decryptSite0(site59, site59KeyHigh ^ site59KeyLow);
      ss[sitesIndex1] = decryptSite1(site60, site60Key);
      // The mask is all ones, so the AND leaves site61 unchanged. It is kept only so the argument
      // matches how the value was stored.
      ss[sitesIndex2] = decryptSite2(site61 & site61Mask, site61Key);
      ss[sitesIndex3] = decryptSite3(site62 & site62Mask, site62Key);
      // Arrays.asList wraps ss without copying and returns a fixed-size list. Add and remove throw
      // UnsupportedOperationException, and ss is not kept anywhere else, so sites cannot be
      // changed after this point.
      sites = Arrays.asList(ss);
   }
}
