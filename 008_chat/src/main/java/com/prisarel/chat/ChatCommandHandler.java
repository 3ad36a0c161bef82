/*
 * Runs a chat command. With no arguments it sends a status screen. With singleArgCount arguments
 * it dispatches a sub-command keyword to permission-checked actions. With channelArgsCount
 * arguments it creates or deletes a public channel. The strings and numbers that execute and the
 * constructor use come from static fields: the static initializer computes ints by bit reversal or
 * rotation and longs by bit reversal, and their id and key pairs are handed to lookup helpers. The
 * static initializer also allocates the string tables, runs initStrings and builds the four-entry
 * sites list that onTabComplete offers. Method a decrypts one Base64 entry of encodedValues per
 * slot and caches it in aliases. The decryptSiteN methods link a call site through bootstrapHandle
 * and cache the link, or its failure, in a per-method cell of CallSiteCache or CallSiteLinkage.
 */
package com.prisarel.chat;


import java.util.Arrays;
import java.util.List;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import com.prisarel.chat.channel.PublicChannel;
import java.util.Optional;
import org.bukkit.entity.Player;
import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.WrongMethodTypeException;
import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * The class extends ChatCommandBase with the nChat type argument. The plugin field that execute
 * reads is never declared in this class, so it is inherited from that base.
 */
public class ChatCommandHandler extends ChatCommandBase<nChat> {
   /**
    * These int and long statics are assigned in the static initializer. Of them, site59 to site62
    * with their masks and keys, sitesSize and sitesIndex0 to sitesIndex3 are read there to build
    * sites.
    */
   private static int zeroAfterSite46B;
   private static int threeAfterSite25;
   private static int zeroAfterSite57;
   /**
    * Every KeyLow field is the bit-reverse of the same constant, and every KeyHigh field the
    * bit-reverse of another single constant. Where a pair is used, as for site59, the two halves
    * are combined with XOR before being passed on.
    */
   private static long site57KeyLow;
   /**
    * Fields named plainly Key, with no High or Low, all hold the bit-reverse of one shared
    * constant and are passed on without an XOR partner.
    */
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
   /**
    * Holds the four tab-completion candidates. Arrays.asList wraps the array built at the end of
    * the static initializer, so set works on this list, but add and remove throw
    * UnsupportedOperationException.
    */
   private static final List<String> sites;
   private static int zeroAfterSite58C;
   private static int site41;
   private static int site30Mask;
   private static int zeroAfterSite53;
   /**
    * Allocated with altStringTableSize slots next to stringTable, before initStrings runs.
    */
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
   /**
    * Allocated with stringTableSize slots in the static initializer, just before initStrings is
    * called.
    */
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
    * Declared with an initializer above the static block, so it is already set when the block
    * starts. The constructor passes it as the id to resolveName, together with keyHigh ^ keyLow.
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
   /**
    * Computed in the static initializer from a rotated constant and used there to size
    * stringTable.
    */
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
   /**
    * Length of the array behind sites. It is computed as 4 in the static initializer, which
    * matches sitesIndex0 through sitesIndex3.
    */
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
    * seedKeyHigh and seedKeyLow repeat the two reversed constants used by the KeyHigh and KeyLow
    * pairs. Because they are declared above the static block, their initializers run before it.
    */
   private static long seedKeyHigh = Long.reverse(6112459319907100013L);
   private static long site31Key;
   private static long site59KeyLow;
   private static int site11Mask;
   private static long site29KeyLow;
   private static int site9;
   private static long site2Key;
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
      // Integer.reverse flips the bit order. Integer.MIN_VALUE has only bit 31 set, so its reverse
      // has only bit 0 set and site1 becomes 1.
      site1 = Integer.reverse(Integer.MIN_VALUE);
      // Every KeyHigh and KeyLow pair uses the same two reversed constants. A pair combined with
      // XOR where it is used, as site59's is below, therefore gives the same long for every site.
      site1KeyHigh = Long.reverse(6112459319907100013L);
      site1KeyLow = Long.reverse(-432345564227567616L);
      // x >>> n | x << -n rotates x right by n. Java keeps only the low five bits of an int shift
      // count, so 144 acts as 16, and -144 acts as a left shift of 16. 131072 is bit 17, which
      // moves to bit 1, so site2 is 2.
      site2 = 131072 >>> 144 | 131072 << -144;
      site2Key = Long.reverse(-5849101290388937363L);
      // ANDing with ~0 keeps all 32 bits, so the value is the plain rotation. 100663296 has bits
      // 25 and 26 set, and 185 masks to 25, which leaves bits 0 and 1: site3 is 3.
      site3 = (100663296 >>> 185 | 100663296 << -185) & ~0;
      site3Key = Long.reverse(-5849101290388937363L);
      // ~214 + 1 is two's-complement negation, equal to -214, so this is the same right rotation
      // written another way. 214 masks to 22, and bit 24 of 16777216 moves to bit 2, giving 4.
      site4 = (16777216 >>> 214 | 16777216 << ~214 + 1) & ~0;
      site4Key = Long.reverse(-5849101290388937363L);
      site5 = (167772160 >>> 217 | 167772160 << -217) & ~0;
      site5KeyHigh = Long.reverse(6112459319907100013L);
      site5KeyLow = Long.reverse(-432345564227567616L);
      // -2147483647 has bits 31 and 0 set. A right rotation by 126, which masks to 30, equals a
      // left rotation by 2 and moves those bits to 1 and 2, so site6 is 6.
      site6 = (-2147483647 >>> 126 | -2147483647 << -126) & ~0;
      site6KeyHigh = Long.reverse(6112459319907100013L);
      site6KeyLow = Long.reverse(-432345564227567616L);
      site7 = Integer.reverse(-536870912);
      site7KeyHigh = Long.reverse(6112459319907100013L);
      site7KeyLow = Long.reverse(-432345564227567616L);
      // -1879048192 has bits 31 and 28 set. Reversal maps them to bits 0 and 3, so nineAfterSite7
      // is 9.
      nineAfterSite7 = Integer.reverse(-1879048192);
      site8 = 1024 >>> 71 | 1024 << ~71 + 1;
      site8Key = Long.reverse(-5849101290388937363L);
      site9 = (9216 >>> 202 | 9216 << -202) & ~0;
      site9Key = Long.reverse(-5849101290388937363L);
      site10 = Integer.reverse(1342177280);
      site10KeyHigh = Long.reverse(6112459319907100013L);
      site10KeyLow = Long.reverse(-432345564227567616L);
      site11 = Integer.reverse(-805306368);
      // -1 has all 32 bits set, and rotating or reversing it still gives -1. This mask and every
      // other int Mask field set here are therefore all ones, and ANDing a value with one returns
      // the value unchanged.
      site11Mask = (-1 >>> 243 | -1 << -243) & ~0;
      site11Key = Long.reverse(-5849101290388937363L);
      site12 = 6291456 >>> 83 | 6291456 << -83;
      site12KeyHigh = Long.reverse(6112459319907100013L);
      site12KeyLow = Long.reverse(-432345564227567616L);
      site13 = Integer.reverse(-1342177280);
      site13Mask = -1 >>> 15 | -1 << ~15 + 1;
      site13Key = Long.reverse(-5849101290388937363L);
      site14 = Integer.reverse(1879048192);
      site14Key = Long.reverse(-5849101290388937363L);
      site15 = (245760 >>> 110 | 245760 << ~110 + 1) & ~0;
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
      zeroAfterSite20 = Integer.reverse(0);
      site21 = Integer.reverse(-1476395008);
      site21Key = Long.reverse(-5849101290388937363L);
      zeroAfterSite21 = (0 >>> 184 | 0 << ~184 + 1) & ~0;
      // Integer.reverse(Integer.MIN_VALUE) gives 1 and Integer.reverse(-1) gives -1 on the next
      // line. Many of these helper ints are small values encoded the same way.
      oneAfterSite21 = Integer.reverse(Integer.MIN_VALUE);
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
      sixAfterSite28 = (3 >>> 255 | 3 << -255) & ~0;
      site29 = 237568 >>> 45 | 237568 << -45;
      site29KeyHigh = Long.reverse(6112459319907100013L);
      site29KeyLow = Long.reverse(-432345564227567616L);
      sevenAfterSite29 = Integer.reverse(-536870912);
      site30 = Integer.reverse(2013265920);
      site30Mask = Integer.reverse(-1);
      site30Key = Long.reverse(-5849101290388937363L);
      // Integer.MIN_VALUE is bit 31. A shift of 92 masks to 28, so the right rotation lands it on
      // bit 3 and eightAfterSite30 is 8.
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
      // Rotating -1 by any count, here 36 masked to 4, leaves all bits set, so minusOneAfterSite48
      // is -1.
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
      // A right rotation by 31 equals a left rotation by 1. -2147483622 is 0x8000001A: bit 31
      // wraps to bit 0 and 0x1A doubles to 0x34, giving 0x35, which is 53.
      site53 = -2147483622 >>> 31 | -2147483622 << ~31 + 1;
      site53KeyHigh = Long.reverse(6112459319907100013L);
      site53KeyLow = Long.reverse(-432345564227567616L);
      oneAfterSite53 = Integer.reverse(Integer.MIN_VALUE);
      zeroAfterSite53 = Integer.reverse(0);
      site54 = Integer.reverse(1811939328);
      site54Mask = Integer.reverse(-1);
      site54Key = Long.reverse(-5849101290388937363L);
      twoAfterSite54 = 32768 >>> 206 | 32768 << ~206 + 1;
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
      // Double.longBitsToDouble reinterprets the reversed 64 bits as an IEEE 754 double instead of
      // converting an integer value. This is how the three double fields receive their values.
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
      oneAfterSite58 = 1 >>> 224 | 1 << ~224 + 1;
      oneAfterSite58B = 256 >>> 136 | 256 << -136;
      zeroAfterSite58B = Integer.reverse(0);
      twoAfterSite58B = Integer.reverse(1073741824);
      zeroAfterSite58C = Integer.reverse(0);
      oneAfterSite58C = (32768 >>> 175 | 32768 << ~175 + 1) & ~0;
      oneAfterSite58D = (4194304 >>> 182 | 4194304 << ~182 + 1) & ~0;
      // 16128 is 0x3F00. A shift of 40 masks to 8, and rotating right by 8 gives 0x3F, so
      // stringTableSize is 63.
      stringTableSize = 16128 >>> 40 | 16128 << ~40 + 1;
      // -67108864 is 0xFC000000, bits 26 to 31. Reversal moves them to bits 0 to 5, so
      // altStringTableSize is also 63.
      altStringTableSize = Integer.reverse(-67108864);
      // Rotating 16 right by 2 gives 4, the number of entries filled into the sites array below.
      sitesSize = (16 >>> 2 | 16 << -2) & ~0;
      sitesIndex0 = Integer.reverse(0);
      site59 = 7733248 >>> 241 | 7733248 << ~241 + 1;
      site59KeyHigh = Long.reverse(6112459319907100013L);
      site59KeyLow = Long.reverse(-432345564227567616L);
      // The four index fields come out as 0, 1, 2 and 3. Reversing Integer.MIN_VALUE gives 1, and
      // 1 rotated right by 95 (masked to 31) equals 1 rotated left by 1, which is 2.
      sitesIndex1 = Integer.reverse(Integer.MIN_VALUE);
      site60 = Integer.reverse(1006632960);
      site60Key = Long.reverse(-5849101290388937363L);
      sitesIndex2 = 1 >>> 95 | 1 << -95;
      site61 = (31232 >>> 105 | 31232 << ~105 + 1) & ~0;
      site61Mask = Integer.reverse(-1);
      site61Key = Long.reverse(-5849101290388937363L);
      // -1073741824 is 0xC0000000, bits 30 and 31. Reversed they become bits 0 and 1, so
      // sitesIndex3 is 3.
      sitesIndex3 = Integer.reverse(-1073741824);
      site62 = (-536870909 >>> 60 | -536870909 << -60) & ~0;
      site62Mask = Integer.reverse(-1);
      site62Key = Long.reverse(-5849101290388937363L);
      // Both tables must exist before initStrings runs.
      stringTable = new String[stringTableSize];
      altStringTable = new String[altStringTableSize];
      // initStrings runs before any decryptSite call. If it throws anything other than an Error,
      // the JVM reports the failure as ExceptionInInitializerError and the class cannot be used.
      initStrings();
      String[] ss = new String[sitesSize];
      // Site 0 gets the XOR of its KeyHigh and KeyLow halves, while sites 1 to 3 each take a
      // single key. Sites 2 and 3 AND their int with an all-ones mask, which leaves it as it is.
      ss[sitesIndex0] = decryptSite0(site59, site59KeyHigh ^ site59KeyLow);
      ss[sitesIndex1] = decryptSite1(site60, site60Key);
      ss[sitesIndex2] = decryptSite2(site61 & site61Mask, site61Key);
      ss[sitesIndex3] = decryptSite3(site62 & site62Mask, site62Key);
      // The list is backed by ss, so it has exactly sitesSize entries in index order 0 to 3.
      sites = Arrays.asList(ss);
   }

    private static int blockSize;
    private static String[] encodedValues;
    private static int index;
    private static long key;
    private static long keySalt;

    /**
     * Builds a cipher key from key XOR a fixed constant and initializes a cipher in decrypt mode.
     * It then fills encodedValues slot by slot in one pass of the step loop. Any throwable is
     * handed to rethrow$ and the result is thrown.
     */
    private static void initStrings() {
        try {
            // key is a static field, so it stays set after this method returns. derivedKey XORs it
            // with the same constant that a() mixes into its own key material.
            key = -5285703397791773910L;
            long derivedKey = key ^ 0x45447d53d61ac34aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            // Split the derived key into eight bytes, most significant first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                // For a long 0x0102030405060708, i = 1 shifts left by 8 so 0x02 reaches the top
                // byte, and >>> 56 brings it down. i = 7 yields 0x08. The byte cast keeps the low
                // eight bits, so values above 0x7F become negative Java bytes.
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            // Mode 2 is the value of Cipher.DECRYPT_MODE. DESKeySpec reads the first eight bytes
            // of keyBytes, and the IV is a newly created eight-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With stepCount at 1, the loop body runs once with step 0, so only case 0 of the
            // switch executes.
            int stepCount = 1;
            for (int step = 0; step < stepCount; step++) {
                switch (step) {
                    case 0:

                        // This fills slots 0 through 62, the same 63 slots that a() later
                        // Base64-decodes and decrypts by index.
                        encodedValues[0] = StringPool.decode("", (byte) 85, 65);
                        encodedValues[1] = CharScrambler.decrypt("", (byte) 85, 66);
                        encodedValues[2] = StringStore.decode("", (byte) 85, 65);
                        encodedValues[3] = StringCache.unmask("", (byte) 85, 67);
                        encodedValues[4] = StringCache.unscramble("", (byte) 85, 68);
                        encodedValues[5] = StringVault.decode("", (byte) 85, 65);
                        encodedValues[6] = StringBank.unscramble("", (byte) 85, 68);
                        encodedValues[7] = StringBank.decode("", (byte) 85, 65);
                        encodedValues[8] = StringLedger.decode("", (byte) 85, 65);
                        encodedValues[9] = StringArchive.unscramble("", (byte) 85, 68);
                        encodedValues[10] = StringPool.reveal("", (byte) 85, 70);
                        encodedValues[11] = StringRegistry.unscramble("", (byte) 85, 68);
                        encodedValues[12] = StringCatalog.decrypt("", (byte) 85, 66);
                        encodedValues[13] = StringDepot.decrypt("", (byte) 85, 66);
                        encodedValues[14] = StringReserve.decode("", (byte) 85, 65);
                        encodedValues[15] = StringHoard.decode("", (byte) 85, 65);
                        encodedValues[16] = StringArchive.unscramble("", (byte) 85, 68);
                        encodedValues[17] = StringStock.unscramble("", (byte) 85, 68);
                        encodedValues[18] = StringSupply.reveal("", (byte) 85, 70);
                        encodedValues[19] = StringBin.decode("", (byte) 85, 65);
                        encodedValues[20] = StringBox.decrypt("", (byte) 85, 66);
                        encodedValues[21] = StringCrate.resolve("", (byte) 85, 69);
                        encodedValues[22] = StringStore.decode("", (byte) 85, 65);
                        encodedValues[23] = StringChest.reveal("", (byte) 85, 70);
                        encodedValues[24] = StringBin.resolve("", (byte) 85, 69);
                        encodedValues[25] = StringPool.unscramble("", (byte) 85, 68);
                        encodedValues[26] = StringCache.unmask("", (byte) 85, 67);
                        encodedValues[27] = StringCatalog.reveal("", (byte) 85, 70);
                        encodedValues[28] = StringStore.unmask("", (byte) 85, 67);
                        encodedValues[29] = StringCrate.unscramble("", (byte) 85, 68);
                        encodedValues[30] = StringShelf.reveal("", (byte) 85, 70);
                        encodedValues[31] = StringRack.unscramble("", (byte) 85, 68);
                        encodedValues[32] = StringCache.decrypt("", (byte) 85, 66);
                        encodedValues[33] = StringBox.reveal("", (byte) 85, 70);
                        encodedValues[34] = StringRack.resolve("", (byte) 85, 69);
                        encodedValues[35] = StringCatalog.unmask("", (byte) 85, 67);
                        encodedValues[36] = StringDrawer.unscramble("", (byte) 85, 68);
                        encodedValues[37] = StringFolder.resolve("", (byte) 85, 69);
                        encodedValues[38] = StringChest.resolve("", (byte) 85, 69);
                        encodedValues[39] = CharScrambler.decrypt("", (byte) 85, 66);
                        encodedValues[40] = StringShelf.decrypt("", (byte) 85, 66);
                        encodedValues[41] = StringBox.unscramble("", (byte) 85, 68);
                        encodedValues[42] = StringVault.unscramble("", (byte) 85, 68);
                        encodedValues[43] = DescriptorStrings.resolve("", (byte) 85, 69);
                        encodedValues[44] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[45] = StringArchive.decode("", (byte) 85, 65);
                        encodedValues[46] = StringStock.decode("", (byte) 85, 65);
                        encodedValues[47] = StringDrawer.decrypt("", (byte) 85, 66);
                        encodedValues[48] = StringChest.unmask("", (byte) 85, 67);
                        encodedValues[49] = StringHoard.unscramble("", (byte) 85, 68);
                        encodedValues[50] = StringBatch.decrypt("", (byte) 85, 66);
                        encodedValues[51] = StringDepot.reveal("", (byte) 85, 70);
                        encodedValues[52] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[53] = StringCache.unscramble("", (byte) 85, 68);
                        encodedValues[54] = StringShelf.decode("", (byte) 85, 65);
                        encodedValues[55] = BackupLabelStrings.unmask("", (byte) 85, 67);
                        encodedValues[56] = StringDepot.resolve("", (byte) 85, 69);
                        encodedValues[57] = StringRack.decode("", (byte) 85, 65);
                        encodedValues[58] = StringPool.unscramble("", (byte) 85, 68);
                        encodedValues[59] = StringBank.resolve("", (byte) 85, 69);
                        encodedValues[60] = StringRoster.unmask("", (byte) 85, 67);
                        encodedValues[61] = StringArchive.reveal("", (byte) 85, 70);
                        encodedValues[62] = StringBank.decrypt("", (byte) 85, 66);
                        break;

                    case 1:

                        encodedValues[0] = StringRack.reveal("", (byte) 85, 70);
                        encodedValues[1] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[2] = StringPool.decode("", (byte) 85, 65);
                        encodedValues[3] = StringShelf.reveal("", (byte) 85, 70);
                        encodedValues[4] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[5] = StringRoster.resolve("", (byte) 85, 69);
                        encodedValues[6] = StringVault.decode("", (byte) 85, 65);
                        encodedValues[7] = StringStock.unscramble("", (byte) 85, 68);
                        encodedValues[8] = StringSupply.unmask("", (byte) 85, 67);
                        encodedValues[9] = StringDepot.unmask("", (byte) 85, 67);
                        encodedValues[10] = StringLedger.decrypt("", (byte) 85, 66);
                        encodedValues[11] = DescriptorStrings.resolve("", (byte) 85, 69);
                        encodedValues[12] = StringCatalog.unmask("", (byte) 85, 67);
                        encodedValues[13] = StringRegistry.resolve("", (byte) 85, 69);
                        encodedValues[14] = StringBatch.decrypt("", (byte) 85, 66);
                        encodedValues[15] = CharScrambler.decrypt("", (byte) 85, 66);
                        encodedValues[16] = BlockSource.unscramble("", (byte) 85, 68);
                        encodedValues[17] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[18] = StringBank.unmask("", (byte) 85, 67);
                        encodedValues[19] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[20] = StringRack.unmask("", (byte) 85, 67);
                        encodedValues[21] = CharScrambler.decrypt("", (byte) 85, 66);
                        encodedValues[22] = StringCache.resolve("", (byte) 85, 69);
                        encodedValues[23] = StringPack.unscramble("", (byte) 85, 68);
                        encodedValues[24] = StringBank.reveal("", (byte) 85, 70);
                        encodedValues[25] = StringBatch.unmask("", (byte) 85, 67);
                        encodedValues[26] = StringCrate.unmask("", (byte) 85, 67);
                        encodedValues[27] = StringPool.resolve("", (byte) 85, 69);
                        encodedValues[28] = StringPack.decode("", (byte) 85, 65);
                        encodedValues[29] = StringCache.resolve("", (byte) 85, 69);
                        encodedValues[30] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[31] = StringQuiver.unmask("", (byte) 85, 67);
                        encodedValues[32] = StringBin.reveal("", (byte) 85, 70);
                        encodedValues[33] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[34] = StringLedger.resolve("", (byte) 85, 69);
                        encodedValues[35] = StringReserve.reveal("", (byte) 85, 70);
                        encodedValues[36] = StringFolder.reveal("", (byte) 85, 70);
                        encodedValues[37] = StringQuiver.resolve("", (byte) 85, 69);
                        encodedValues[38] = StringCache.decode("", (byte) 85, 65);
                        encodedValues[39] = StringCellar.decrypt("", (byte) 85, 66);
                        encodedValues[40] = StringFolder.unmask("", (byte) 85, 67);
                        encodedValues[41] = StringBin.resolve("", (byte) 85, 69);
                        encodedValues[42] = StringArchive.unmask("", (byte) 85, 67);
                        encodedValues[43] = StringRegistry.unmask("", (byte) 85, 67);
                        encodedValues[44] = StringFolder.unscramble("", (byte) 85, 68);
                        encodedValues[45] = StringCrate.reveal("", (byte) 85, 70);
                        encodedValues[46] = StringStore.unscramble("", (byte) 85, 68);
                        encodedValues[47] = StringReserve.decode("", (byte) 85, 65);
                        encodedValues[48] = StringChest.reveal("", (byte) 85, 70);
                        encodedValues[49] = StringChest.decode("", (byte) 85, 65);
                        encodedValues[50] = StringHoard.reveal("", (byte) 85, 70);
                        encodedValues[51] = StringPack.resolve("", (byte) 85, 69);
                        encodedValues[52] = StringStock.reveal("", (byte) 85, 70);
                        encodedValues[53] = StringPack.decrypt("", (byte) 85, 66);
                        encodedValues[54] = StringFolder.decode("", (byte) 85, 65);
                        encodedValues[55] = StringDrawer.reveal("", (byte) 85, 70);
                        encodedValues[56] = StringDepot.resolve("", (byte) 85, 69);
                        encodedValues[57] = StringRoster.decode("", (byte) 85, 65);
                        encodedValues[58] = StringStock.decode("", (byte) 85, 65);
                        encodedValues[59] = StringCellar.reveal("", (byte) 85, 70);
                        encodedValues[60] = StringArchive.resolve("", (byte) 85, 69);
                        encodedValues[61] = StringBank.unscramble("", (byte) 85, 68);
                        encodedValues[62] = StringBatch.decrypt("", (byte) 85, 66);
                        break;

                    case 2:

                        encodedValues[0] = StringReserve.reveal("", (byte) 85, 70);
                        break;

                    case 4:

                        encodedValues[0] = StringPack.decode("", (byte) 85, 65);
                        break;

                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Catching Throwable routes checked cipher exceptions and errors into one unchecked
            // throw. That is why initStrings declares no exceptions even though Cipher.getInstance
            // and init declare checked ones.
            throw rethrow$(thrown);
        }
    }

    private static int bufferSize;
    /**
     * Per-slot cache written by a(). A null entry means that slot has not yet been decrypted
     * successfully.
     */
    private static String[] aliases;
    /**
     * The only argument count other than zero at which onTabComplete returns suggestions instead
     * of null.
     */
    private static int expectedArgCount;
    /**
     * keyHigh and keyLow are declared after the static block, so their initializers run after it.
     * The constructor combines them with XOR for resolveName, and by then class initialization has
     * finished.
     */
    private static long keyHigh = Long.reverse(6112459319907100013L);
    private static long keyLow = Long.reverse(-432345564227567616L);
    /**
     * XORed with keySalt in the constructor to form the key passed to resolveDetail, alongside
     * index.
     */
    private static long keyMask;

    // Links a call site to the static method "a" of this class
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        // findStatic resolves a static method of this class by name and by the type parsed from a
        // descriptor string through this class's loader. asType then adapts that handle to the
        // requested type, and the MutableCallSite holds the adapted handle as its target.
        try {
            return new MutableCallSite(lookup.findStatic(ChatCommandHandler.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("\u00d1\u00f3\u00f5\u00d5\u00f9\u0118\u0110\u0126\u0112\u00e1\u011f\u0115\u0123\u011d\u00e6\u010b\u012d\u012c\u0124\u012a\u0124\u00f9",
                    (byte) 21, 66), ChatCommandHandler.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // Any Exception from the lookup, the descriptor parsing or asType is wrapped in a
            // RuntimeException, with the original as its cause. The message ends with the
            // requested name and the requested type's toString, so a failure shows which link was
            // asked for.
            throw new RuntimeException(LinkFailureText.decode("\u010c\u0119\u0118\u00db\u011b\u0117\u0112\u011b\u0126\u0115\u00e2\u0117\u011d\u0117\u012b\u00e7\u0454\u045d\u046d\u046e\u0482\u0486\u0453\u047c\u047b\u0465\u0479\u0467\u048c\u046c\u048b\u0102",
                    (byte) 21, 65) + name + JoinText.decode("\u042e", (byte) 21, 67)
                    + type.toString(), e);
        }
    }

    @Override
    protected List<String> onTabComplete(ChatRecipient sender, String label, String[] args) {
        // With zero arguments, or exactly expectedArgCount arguments, SuggestionFilter narrows
        // sites by prefix using args. Any other count returns null, so no list is built for it.
        return args.length == 0 || args.length == expectedArgCount ? SuggestionFilter.filterByPrefix(sites, args) : null;
    }

    public ChatCommandHandler() {
        // Java requires the super call to come first, so the name is resolved from stringSeed and
        // keyHigh ^ keyLow before setup or setDetail can run.
        super(resolveName(stringSeed, keyHigh ^ keyLow));
        // setDetail is called only after setup returns. Its value comes from resolveDetail with
        // index and keyMask ^ keySalt.
        setup();
        setDetail(resolveDetail(index, keyMask ^ keySalt));
    }

    // Decrypts the encoded value at the given slot once and caches it
    private static String a(int slot, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // keyMaterial mixes the caller's seed with 0x5f and the same constant initStrings uses. It
        // is computed on every call but used only when the slot is not yet cached.
        long keyMaterial = seed ^ 0x5fL ^ 0x45447d53d61ac34aL;
        // Once a slot holds a string, later calls return it without decrypting, whatever seed they
        // pass. The first seed that decrypts a slot successfully decides what it returns from then
        // on.
        if (aliases[slot] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // The transformation name and the key-factory algorithm name are built from byte
                // sums. A lookup failure for either is caught just below and rethrown as a
                // RuntimeException.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (58 + 11), (byte) (30 + 53),
                        (byte) (5 + 42), 67, (byte) (13 + 53), (byte) (36 + 31), (byte) (2 + 45), (byte) (15 + 65),
                        (byte) (28 + 47), (byte) (13 + 54), (byte) (60 + 23), (byte) (49 + 4), (byte) (41 + 39),
                        (byte) (42 + 55), (byte) (2 + 98), (byte) (45 + 55), 105, (byte) (103 + 7), (byte) (16 + 87)},
                        StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (60 + 8), (byte) (37 + 32), 83},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The RuntimeException carries only the decoded message text. The caught exception
                // is not attached as its cause.
                throw new RuntimeException(CipherFailureText.decode("\u017a\u0187\u0186\u0149\u0189\u0185\u0180\u0189\u0194\u0183\u0150\u0185\u018b\u0185\u0199\u0155\u04c2\u04cb\u04db\u04dc\u04f0\u04f4\u04c1\u04ea\u04e9\u04d3\u04e7\u04d5\u04fa\u04da\u04f9",
                        (byte) 76, 65));
            }

            // This is the same most-significant-first split as in initStrings, so the same long
            // always gives the same eight key bytes.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (keyMaterial >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (keyMaterial << i * 8 >>> 56);
            }

            // generateSecret can throw InvalidKeySpecException, and init can throw
            // InvalidKeyException or InvalidAlgorithmParameterException, which is why a() declares
            // them. The IV is a new eight-byte array on each call.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded first, then decrypted. doFinal throws
            // BadPaddingException or IllegalBlockSizeException when the bytes do not decrypt
            // cleanly; in that case nothing is cached, so a later call tries the slot again.
            aliases[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedValues[slot])), StandardCharsets.UTF_8);
        }
        return aliases[slot];
    }

    /**
     * The fields from here to menuPermissionId configure execute. Id and Key pairs, some masked or
     * XORed, go to the lookup helpers for message text, keywords and permissions. Case fields give
     * sub-command case numbers. ArgCount and Index fields size and fill the message-format
     * argument arrays.
     */
    private static int playersOnlyArgCount;
    private static int eighthKeywordCase;
    private static int deleteDeniedIndex;
    private static long deletePermissionMask;
    private static long fourthKeywordKey;
    private static int noAccountId;
    private static int accountHeaderId;
    private static int channelArgsCount;
    private static int eighthKeywordId;
    private static int channelDeletedArgCount;
    private static int buildLabelId;
    private static int infoTitleId;
    private static long menuDeniedPermissionMask;
    private static int storageSeparatorId;
    private static long menuPermissionKey;
    private static long statusLabelKey;
    private static int fourthKeywordId;
    private static int manageDeniedArgCount;
    private static long createDeniedPermissionKey;
    private static long spacerKey;
    private static int unknownArgCount;
    private static long licenseExpiryKey;
    private static int usagePrefixId;
    private static int helpFirstLineSuffixId;
    private static int firstKeywordId;
    private static long footerKey;
    private static int deleteDeniedPermissionId;
    private static int usageLabelIndex;
    private static long channelFourthKeywordMask;
    private static int unknownChannelSubcommandIndex;
    private static int channelDeletedNameIndex;
    private static long managePermissionMask;
    private static long notReadyKey;
    private static long actionPermissionMask;
    private static int unknownChannelLabelIndex;
    private static int helpThirdLinePrefixId;
    private static int secondKeywordIdMask;
    private static int createDeniedIndex;
    private static long helpHeaderKey;
    private static int missingSubcommandIndex;
    private static int missingArgCount;
    private static long actionDeniedPermissionKey;
    private static int firstKeywordCase;
    private static int firstKeywordIdMask;
    private static int fifthKeywordCase;
    private static long accountHeaderMask;
    private static int sharedIndex;
    private static int actionPermissionId;
    private static int createDeniedArgCount;
    private static int fourthKeywordCase;
    private static int tenthKeywordId;
    private static int channelNotFoundArgCount;
    private static int sixthKeywordId;
    private static int subcommandArgIndex;
    private static int helpThirdLineSuffixId;
    private static int actionDoneArgCount;
    private static int commandEnd;
    private static int channelArgIndex;
    private static long deleteDeniedPermissionMask;
    private static long accountHeaderKey;
    private static int noAccountIdMask;
    private static int createDeniedPermissionIdMask;
    private static int sixthKeywordCase;
    private static int channelPermissionId;
    private static int actionDeniedPermissionId;
    private static int defaultMentionable;
    private static long usagePrefixKey;
    private static long accountNamePrefixKey;
    private static long helpSecondLineSuffixKey;
    private static int versionLabelId;
    private static String[] stringCache;
    private static int channelFirstKeywordCase;
    private static int channelFourthKeywordCase;
    private static long menuPermissionMask;
    private static int fourthKeywordIdMask;
    private static int unknownChannelArgCount;
    private static int manageAltPermissionId;
    private static long helpThirdLinePrefixKey;
    private static int channelSecondKeywordId;
    private static long deleteDeniedPermissionKey;
    private static long actionPermissionKey;
    private static long channelFirstKeywordKey;
    private static long channelPermissionMask;
    /**
     * channelCase starts with this value and keeps it when no channel keyword matches. The second
     * channel switch then treats it like any other number.
     */
    private static int noChannelSubcommand;
    private static int channelSecondKeywordCase;
    private static long accountNamePrefixMask;
    private static long statusNoticeKey;
    private static long disabledSuffixMask;
    private static int fifthKeywordId;
    private static long sharedKey;
    private static int channelFormatId;
    private static int channelCreatedArgCount;
    private static int seventhKeywordCase;
    private static long channelFormatMask;
    private static long firstKeywordKey;
    private static long helpThirdLineSuffixKey;
    private static int deletePermissionId;
    private static long helpSecondLinePrefixKey;
    private static long manageAdminPermissionKey;
    private static int secondKeywordCase;
    private static int spacerId;
    private static int commandCount;
    private static int thirdKeywordCase;
    private static int singleArgCount;
    private static long accountLabelKey;
    private static long helpSecondLinePrefixMask;
    private static int spacerIdMask;
    private static int noLicenseId;
    private static int channelThirdKeywordCase;
    private static long managePermissionKey;
    private static long sixthKeywordKey;
    private static long deletePermissionKey;
    private static long helpFooterKey;
    private static int ninthKeywordId;
    private static int menuDeniedPermissionId;
    private static int missingLabelIndex;
    private static int helpFirstLinePrefixId;
    private static long usagePrefixMask;
    private static long channelThirdKeywordKey;
    private static long channelFourthKeywordKey;
    private static int statusNoticeId;
    private static long menuDeniedPermissionKey;
    private static int licenseLabelId;
    /**
     * Passed, with defaultMinBalance and defaultMessageDelay, to the PublicChannel builder for
     * each channel that execute creates.
     */
    private static double defaultMessageCost;
    private static int actionDeniedIndex;
    private static long helpFirstLineSuffixKey;
    private static long manageDeniedPermissionKey;
    private static int managePermissionId;
    private static long createPermissionKey;
    private static int accountLabelId;
    private static int channelCreatedLabelIndex;
    private static long statusLabelMask;
    private static long seventhKeywordKey;
    private static int helpHeaderId;
    private static long helpFirstLinePrefixKey;
    private static int storageLabelId;
    private static long noAccountKey;
    private static int statusLabelId;
    private static int unknownLabelIndex;
    private static double defaultMessageDelay;
    private static int createDeniedPermissionId;
    private static long licenseLabelKey;
    private static int unknownSubcommandIndex;
    private static int usageArgCount;
    private static int helpFooterId;
    private static long channelPermissionKey;
    private static int helpThirdLinePrefixIdMask;
    private static int ninthKeywordCase;
    private static long buildLabelKey;
    private static int channelNotFoundNameIndex;
    private static int helpFooterIdMask;
    private static long fifthKeywordKey;
    private static int commandStart;
    private static int channelExistsArgCount;
    private static long noLicenseKey;
    private static int tenthKeywordCase;
    private static int channelThirdKeywordId;
    private static int thirdKeywordId;
    private static long helpFirstLinePrefixMask;
    private static int helpSecondLineSuffixId;
    private static int noticeStatusCode;
    private static int commandIndex;
    private static long secondKeywordKey;
    private static long separatorKey;
    private static long versionLabelKey;
    private static int licenseExpiryId;
    private static int actionDeniedPermissionIdMask;
    private static int accountNamePrefixId;
    private static long thirdKeywordMask;
    private static long channelSecondKeywordMask;
    private static int footerId;
    private static int seventhKeywordId;
    private static long manageAltPermissionMask;
    private static long enabledSuffixMask;
    private static int manageAdminPermissionIdMask;
    private static int sixthKeywordIdMask;
    private static int menuDeniedArgCount;
    private static long seed = Long.reverse(6112459319907100013L);
    private static long tenthKeywordKey;
    private static int accountLabelIdMask;
    private static long fifthKeywordMask;
    private static int separatorId;
    private static long infoTitleKey;
    private static long createPermissionMask;
    private static long ninthKeywordKey;
    private static int actionDeniedArgCount;
    private static long storageSeparatorKey;
    private static long channelSecondKeywordKey;
    private static int seventhKeywordIdMask;
    /**
     * Read as a boolean (non-zero means true) for the first argument of the scheduler run call
     * that opens the player menu.
     */
    private static int menuRunFlag;
    private static int createPermissionId;
    private static int enabledSuffixId;
    private static long sharedMask;
    private static int menuDeniedIndex;
    private static int channelFirstKeywordId;
    private static long storageLabelKey;
    /**
     * Channel names longer than this are cut to the range commandStart to commandEnd before being
     * used as the channel's command.
     */
    private static int maxCommandLength;
    private static int channelNotFoundLabelIndex;
    private static long eighthKeywordKey;
    private static long channelFormatKey;
    private static int manageDeniedPermissionId;
    private static int licenseExpiryIdMask;
    private static int channelExistsLabelIndex;
    private static int notReadyId;
    private static int manageAdminPermissionId;
    private static long ninthKeywordMask;
    private static double defaultMinBalance;
    /**
     * subcommandCase starts with this value and keeps it when no keyword matches. The second
     * switch then sends it to whichever branch handles that number.
     */
    private static int noSubcommand;
    private static int secondKeywordId;
    private static int helpSecondLinePrefixId;
    private static long storageSeparatorMask;
    private static long thirdKeywordKey;
    private static int disabledSuffixId;
    private static long disabledSuffixKey;
    private static int deleteDeniedArgCount;
    private static int manageDeniedIndex;
    private static int channelFourthKeywordId;
    private static int channelCreatedNameIndex;
    private static int channelExistsNameIndex;
    private static long enabledSuffixKey;
    private static long manageAltPermissionKey;
    private static long helpHeaderMask;
    private static int menuPermissionId;

    /**
     * Dispatches on args.length. Zero sends the status screen, singleArgCount runs a one-keyword
     * sub-command, and channelArgsCount runs a channel sub-command on args[channelArgIndex]. Each
     * path returns after sending its messages.
     */
    @Override
    public void execute(ChatSender sender, String label, String[] args) {
        if (args.length == 0) {
            // account and license are read from this single ServerStatus. The notice check further
            // down calls getServerStatus again instead of reusing it.
            ServerStatus serverStatus = plugin.getServerStatus();
            AccountInfo account = serverStatus.getAccount();
            LicenseInfo license = serverStatus.getLicense();
            StorageInfo storage = plugin.getStorageInfo();
            // Each line is sent as a separate message, in the order built here, so the screen's
            // layout is the order of these calls.
            sender.sendMessage(infoTitle(infoTitleId, infoTitleKey));
            // The enabled or disabled suffix is chosen from plugin.getSettings().isEnabled() at
            // the moment of the call. Version, build and status name are joined into one line
            // after their labels.
            sender.sendMessage(versionLabel(versionLabelId, versionLabelKey) + plugin.getVersion() + buildLabel(buildLabelId, buildLabelKey) + plugin.getBuild()
                    + statusLabel(statusLabelId, statusLabelKey ^ statusLabelMask) + serverStatus.getStatusName()
                    + (plugin.getSettings().isEnabled() ? enabledSuffix(enabledSuffixId, enabledSuffixKey ^ enabledSuffixMask) : disabledSuffix(disabledSuffixId, disabledSuffixKey ^ disabledSuffixMask)));
            // The extra notice line is sent only when the live status code equals
            // noticeStatusCode. Every other code skips it.
            if (plugin.getServerStatus().getStatusCode() == noticeStatusCode) {
                sender.sendMessage(statusNotice(statusNoticeId, statusNoticeKey));
            }
            sender.sendMessage(separator(separatorId, separatorKey));
            sender.sendMessage(accountHeader(accountHeaderId, accountHeaderKey ^ accountHeaderMask));
            // A null account shows the noAccount text in place of the name prefix and name, so
            // getName is never called on null.
            sender.sendMessage(accountLabel(accountLabelId & accountLabelIdMask, accountLabelKey)
                    + (account != null
                    ? accountNamePrefix(accountNamePrefixId, accountNamePrefixKey ^ accountNamePrefixMask) + account.getName()
                    : noAccount(noAccountId & noAccountIdMask, noAccountKey)));
            // With a license, the expiry label is followed by TimeFormatter's rendering of
            // getExpiration(). A null license shows the noLicense text instead.
            sender.sendMessage(licenseLabel(licenseLabelId, licenseLabelKey) + (license != null
                    ? licenseExpiry(licenseExpiryId & licenseExpiryIdMask, licenseExpiryKey)
                    + TimeFormatter.format(license.getExpiration())
                    : noLicense(noLicenseId, noLicenseKey)));
            // The storage line joins the storage type's name and its description, with the
            // separator text between them.
            sender.sendMessage(storageLabel(storageLabelId, storageLabelKey)
                    + storage.getType().getName() + storageSeparator(storageSeparatorId, storageSeparatorKey ^ storageSeparatorMask)
                    + storage.getDescription());
            sender.sendMessage(spacer(spacerId & spacerIdMask, spacerKey));
            // The usage line is usagePrefix followed by INFO_USAGE, formatted with usageArgCount
            // slots. Only usageLabelIndex is filled, with the lowercased label, and the other
            // slots stay null.
            StringBuilder builder = new StringBuilder().append(usagePrefix(usagePrefixId, usagePrefixKey ^ usagePrefixMask));
            Message message = Message.INFO_USAGE;
            Object[] formatArgs = new Object[usageArgCount];
            formatArgs[usageLabelIndex] = label.toLowerCase();
            sender.sendMessage(builder.append(message.format(formatArgs))
                    .toString());
            sender.sendMessage(footer(footerId, footerKey));
            return;
        }
        // The keyword is lowercased before matching, so letter case typed by the sender does not
        // matter when compared against lowercase keyword text.
        String subcommand = args[subcommandArgIndex].toLowerCase();
        if (args.length == singleArgCount) {
            String keyword = subcommand;
            // Case index of the matching sub-command keyword, or the no-match value
            int subcommandCase = ChatCommandHandler.noSubcommand;
            // The hashCode switch followed by equals is the usual string-switch pattern. The hash
            // only narrows the choice, and a string that shares a hash but differs in text fails
            // equals and leaves subcommandCase unchanged.
            switch (keyword.hashCode()) {
                case -1130475272:
                    if (keyword.equals(firstKeyword(firstKeywordId & firstKeywordIdMask, firstKeywordKey))) {
                        subcommandCase = firstKeywordCase;
                    }
                    break;
                case -934641255:
                    if (keyword.equals(secondKeyword(secondKeywordId & secondKeywordIdMask, secondKeywordKey))) {
                        subcommandCase = secondKeywordCase;
                    }
                    break;
                case -308193456:
                    if (keyword.equals(thirdKeyword(thirdKeywordId, thirdKeywordKey ^ thirdKeywordMask))) {
                        subcommandCase = thirdKeywordCase;
                    }
                    break;
                case 63:
                    if (keyword.equals(fourthKeyword(fourthKeywordId & fourthKeywordIdMask, fourthKeywordKey))) {
                        subcommandCase = fourthKeywordCase;
                    }
                    break;
                case 114:
                    if (keyword.equals(fifthKeyword(fifthKeywordId, fifthKeywordKey ^ fifthKeywordMask))) {
                        subcommandCase = fifthKeywordCase;
                    }
                    break;
                case 3642:
                    if (keyword.equals(sixthKeyword(sixthKeywordId & sixthKeywordIdMask, sixthKeywordKey))) {
                        subcommandCase = sixthKeywordCase;
                    }
                    break;
                case 3198785:
                    if (keyword.equals(seventhKeyword(seventhKeywordId & seventhKeywordIdMask, seventhKeywordKey))) {
                        subcommandCase = seventhKeywordCase;
                    }
                    break;
                case 397809717:
                    if (keyword.equals(eighthKeyword(eighthKeywordId, eighthKeywordKey))) {
                        subcommandCase = eighthKeywordCase;
                    }
                    break;
                case 1320814727:
                    if (keyword.equals(ninthKeyword(ninthKeywordId, ninthKeywordKey ^ ninthKeywordMask))) {
                        subcommandCase = ninthKeywordCase;
                    }
                    break;
                case 1895817970:
                    if (keyword.equals(tenthKeyword(tenthKeywordId, tenthKeywordKey))) {
                        subcommandCase = tenthKeywordCase;
                    }
                    break;
                default:
                    break;
            }
            // Case numbers fall into four groups that share code: 0 to 3, 4 to 5, 6 to 8, and 9.
            // Which keyword reaches which action depends on the Case value each keyword field
            // holds.
            switch (subcommandCase) {
                case 0:
                case 1:
                case 2:
                case 3:
                    {
                        // Access is refused only when all three permissions are missing. &&
                        // short-circuits, so checking stops at the first permission the sender
                        // does hold.
                        if (!sender.hasPermission(managePermission(managePermissionId, managePermissionKey ^ managePermissionMask))
                                && !sender.hasPermission(manageAltPermission(manageAltPermissionId, manageAltPermissionKey ^ manageAltPermissionMask))
                                && !sender.hasPermission(manageAdminPermission(manageAdminPermissionId & manageAdminPermissionIdMask, manageAdminPermissionKey))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[manageDeniedArgCount];
                            // The denial message fills one slot with the text from
                            // manageDeniedPermission. That text is looked up separately from the
                            // three permissions checked above.
                            formatArgs[manageDeniedIndex] = manageDeniedPermission(manageDeniedPermissionId, manageDeniedPermissionKey);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // A permitted sender still gets MISSING_ARGUMENT on this path, because
                        // only one argument was given. It is formatted with the lowercased label
                        // and sub-command.
                        Message message = Message.MISSING_ARGUMENT;
                        Object[] formatArgs = new Object[missingArgCount];
                        formatArgs[missingLabelIndex] = label.toLowerCase();
                        formatArgs[missingSubcommandIndex] = subcommand.toLowerCase();
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                case 4:
                case 5:
                    // The three help lines each put the lowercased label between a prefix and a
                    // suffix, so the commands shown use the label passed to execute.
                    sender.sendMessage(helpHeader(helpHeaderId, helpHeaderKey ^ helpHeaderMask));
                    sender.sendMessage(helpFirstLinePrefix(helpFirstLinePrefixId, helpFirstLinePrefixKey ^ helpFirstLinePrefixMask) + label.toLowerCase()
                            + helpFirstLineSuffix(helpFirstLineSuffixId, helpFirstLineSuffixKey));
                    sender.sendMessage(helpSecondLinePrefix(helpSecondLinePrefixId, helpSecondLinePrefixKey ^ helpSecondLinePrefixMask) + label.toLowerCase()
                            + helpSecondLineSuffix(helpSecondLineSuffixId, helpSecondLineSuffixKey));
                    sender.sendMessage(helpThirdLinePrefix(helpThirdLinePrefixId & helpThirdLinePrefixIdMask, helpThirdLinePrefixKey) + label.toLowerCase()
                            + helpThirdLineSuffix(helpThirdLineSuffixId, helpThirdLineSuffixKey));
                    sender.sendMessage(helpFooter(helpFooterId & helpFooterIdMask, helpFooterKey));
                    break;
                case 6:
                case 7:
                case 8:
                    // The permission check comes before the reload. A sender without permission
                    // is told about the permission and nothing is reloaded.
                    if (!sender.hasPermission(actionPermission(actionPermissionId, actionPermissionKey ^ actionPermissionMask))) {
                        Message message = Message.NO_PERMISSION;
                        Object[] formatArgs = new Object[actionDeniedArgCount];
                        formatArgs[actionDeniedIndex] = actionDeniedPermission(actionDeniedPermissionId & actionDeniedPermissionIdMask, actionDeniedPermissionKey);
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                    // The reload is attempted before its boolean is checked. false sends the
                    // not-ready text, and true sends ACTION_DONE.
                    if (!plugin.reload()) {
                        sender.sendMessage(notReady(notReadyId, notReadyKey));
                        break;
                    }
                    // ACTION_DONE receives an array of actionDoneArgCount slots that are all left
                    // null.
                    sender.sendMessage(Message.ACTION_DONE.format(new Object[actionDoneArgCount]));
                    break;
                case 9:
                    {
                        // The player check comes before the permission check. A non-player sender
                        // gets PLAYERS_ONLY whether or not it holds the menu permission.
                        if (!(sender instanceof PlayerSender)) {
                            sender.sendMessage(Message.PLAYERS_ONLY.format(new Object[playersOnlyArgCount]));
                            break;
                        }
                        if (!sender.hasPermission(menuPermission(menuPermissionId, menuPermissionKey ^ menuPermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[menuDeniedArgCount];
                            formatArgs[menuDeniedIndex] = menuDeniedPermission(menuDeniedPermissionId, menuDeniedPermissionKey ^ menuDeniedPermissionMask);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // The menu is opened inside a task handed to the plugin scheduler, not
                        // directly. The cast of sender.getHandle() to Player happens when the task
                        // runs, and it relies on the PlayerSender check above.
                        plugin.getScheduler()
                                .run(menuRunFlag != 0,
                                () -> PlayerMenu.INSTANCE.open((Player) sender.getHandle()));
                        break;
                    }
                default:
                    {
                        // An unmatched keyword is echoed back, already lowercased, with the
                        // lowercased label.
                        Message message = Message.UNKNOWN_SUBCOMMAND;
                        Object[] formatArgs = new Object[unknownArgCount];
                        formatArgs[unknownLabelIndex] = label.toLowerCase();
                        formatArgs[unknownSubcommandIndex] = subcommand;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
            }
            // Returning here keeps a one-argument call from reaching the channel code below.
            return;
        }
        // When args.length is not channelArgsCount, execute ends after this line without sending
        // any message.
        String channelName = args[channelArgIndex].toLowerCase();
        if (args.length == channelArgsCount) {
            String channelKeyword = subcommand;
            // Case index of the matching channel sub-command keyword, or the no-match value
            int channelCase = ChatCommandHandler.noChannelSubcommand;
            // Four hash values here also appear in the one-argument switch. The keyword helpers
            // and Case fields used here are separate ones, so the channel cases are configured
            // independently.
            switch (channelKeyword.hashCode()) {
                case -1130475272:
                    if (channelKeyword.equals(channelFirstKeyword(channelFirstKeywordId, channelFirstKeywordKey))) {
                        channelCase = channelFirstKeywordCase;
                    }
                    break;
                case -308193456:
                    if (channelKeyword.equals(channelSecondKeyword(channelSecondKeywordId, channelSecondKeywordKey ^ channelSecondKeywordMask))) {
                        channelCase = channelSecondKeywordCase;
                    }
                    break;
                case 397809717:
                    if (channelKeyword.equals(channelThirdKeyword(channelThirdKeywordId, channelThirdKeywordKey))) {
                        channelCase = channelThirdKeywordCase;
                    }
                    break;
                case 1320814727:
                    if (channelKeyword.equals(channelFourthKeyword(channelFourthKeywordId, channelFourthKeywordKey ^ channelFourthKeywordMask))) {
                        channelCase = channelFourthKeywordCase;
                    }
                    break;
                default:
                    break;
            }
            // Case numbers 0 and 1 create a channel and 2 and 3 delete one. Any other value
            // reports an unknown sub-command.
            switch (channelCase) {
                case 0:
                case 1:
                    {
                        // Only one permission is checked for creation, unlike the three
                        // alternatives accepted for the one-argument group.
                        if (!sender.hasPermission(createPermission(createPermissionId, createPermissionKey ^ createPermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[createDeniedArgCount];
                            formatArgs[createDeniedIndex] = createDeniedPermission(createDeniedPermissionId & createDeniedPermissionIdMask, createDeniedPermissionKey);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // A channel found by this name or command blocks creation. An existing
                        // name is reported with CHANNEL_EXISTS and the existing channel is left as
                        // it is.
                        if (plugin.getChannelManager().getChannelByNameAndCommand(channelName).isPresent()) {
                            Message message = Message.CHANNEL_EXISTS;
                            Object[] formatArgs = new Object[channelExistsArgCount];
                            formatArgs[channelExistsLabelIndex] = label.toLowerCase();
                            formatArgs[channelExistsNameIndex] = channelName;
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // A name no longer than maxCommandLength is used whole. For example, if
                        // maxCommandLength were 10, commandStart 0 and commandEnd 10, the name
                        // "announcements" (13 characters) would give the command "announceme".
                        String command = channelName.length() > maxCommandLength ? channelName.substring(commandStart, commandEnd) : channelName;
                        // The channel keeps the full lowercased name even when its command is cut
                        // short.
                        PublicChannel.PublicChannelBuilder builder = PublicChannel.builder().name(channelName);
                        // commands has commandCount slots, and only commandIndex is set. Any other
                        // slots stay null.
                        String[] commands = new String[commandCount];
                        commands[commandIndex] = command;
                        // The built channel gets the default format and a permission made of the
                        // prefix followed by the channel name. It also takes the three default
                        // numbers and mentionable, read as defaultMentionable != 0.
                        PublicChannel channel = builder.commands(commands).format(defaultChannelFormat(channelFormatId, channelFormatKey ^ channelFormatMask))
                                .permission(channelPermissionPrefix(channelPermissionId, channelPermissionKey ^ channelPermissionMask) + channelName).minBalance(defaultMinBalance).messageCost(defaultMessageCost).delayMessage(defaultMessageDelay)
                                .mentionable(defaultMentionable != 0).build();
                        ChannelManager channelManager = plugin.getChannelManager();
                        // saveChannel runs before reloadChannels, and CHANNEL_CREATED is sent only
                        // after both return. An exception from either call skips the message.
                        channelManager.saveChannel(channel);
                        channelManager.reloadChannels();
                        Message message = Message.CHANNEL_CREATED;
                        Object[] formatArgs = new Object[channelCreatedArgCount];
                        formatArgs[channelCreatedNameIndex] = channelName;
                        // The created message fills both the name and label slots, at
                        // channelCreatedNameIndex and channelCreatedLabelIndex.
                        formatArgs[channelCreatedLabelIndex] = label.toLowerCase();
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                case 2:
                case 3:
                    {
                        // Deletion has its own permission, separate from the one for creation.
                        if (!sender.hasPermission(deletePermission(deletePermissionId, deletePermissionKey ^ deletePermissionMask))) {
                            Message message = Message.NO_PERMISSION;
                            Object[] formatArgs = new Object[deleteDeniedArgCount];
                            formatArgs[deleteDeniedIndex] = deleteDeniedPermission(deleteDeniedPermissionId, deleteDeniedPermissionKey ^ deleteDeniedPermissionMask);
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        // A raw Optional is used, so its value needs the explicit PublicChannel
                        // cast below. A found channel of another class would make that cast throw
                        // ClassCastException.
                        Optional channelByNameAndCommand = plugin.getChannelManager().getChannelByNameAndCommand(channelName);
                        if (!channelByNameAndCommand.isPresent()) {
                            Message message = Message.CHANNEL_NOT_FOUND;
                            Object[] formatArgs = new Object[channelNotFoundArgCount];
                            formatArgs[channelNotFoundLabelIndex] = label.toLowerCase();
                            formatArgs[channelNotFoundNameIndex] = channelName;
                            sender.sendMessage(message.format(formatArgs));
                            break;
                        }
                        PublicChannel channel = (PublicChannel) channelByNameAndCommand.get();
                        // deleteChannel runs before reloadChannels, and CHANNEL_DELETED is sent
                        // only after both return.
                        plugin.getChannelManager().deleteChannel(channel);
                        plugin.getChannelManager().reloadChannels();
                        Message message = Message.CHANNEL_DELETED;
                        Object[] formatArgs = new Object[channelDeletedArgCount];
                        // Only the name slot is filled for CHANNEL_DELETED, unlike the create
                        // message, which also receives the label.
                        formatArgs[channelDeletedNameIndex] = channelName;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
                default:
                    {
                        // The same UNKNOWN_SUBCOMMAND message as the one-argument path, but sized
                        // and indexed by the separate unknownChannel fields.
                        Message message = Message.UNKNOWN_SUBCOMMAND;
                        Object[] formatArgs = new Object[unknownChannelArgCount];
                        formatArgs[unknownChannelLabelIndex] = label.toLowerCase();
                        formatArgs[unknownChannelSubcommandIndex] = subcommand;
                        sender.sendMessage(message.format(formatArgs));
                        break;
                    }
            }
        }
    }

  // Throws any throwable without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  // Each site links its call site once through the bootstrap method and caches it.
  @SuppressWarnings("all")
  private static String decryptSite0(int i, long key) {

    // Cell 0 of CallSiteCache belongs to this method. A null cell means no link has been stored
    // yet.
    CallSiteCache o = CallSiteCache.cells.get(0);
    if (o == null) {
      try {
        // The link is made from bootstrapHandle, a fresh lookup for this class, the name argument
        // and decryptType. decryptType is (int, long) returning String, the same shape as this
        // method's parameters.
        o = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        // A LinkageError from linking is stored through keep in place of a call site, so the cell
        // is no longer null afterwards.
        o = CallSiteCache.keep(0, null, error);
      }
    }
    try {
      // invokeExact needs the call-site type to match (int, long)String exactly, which is why the
      // two arguments are passed unboxed as declared. A mismatch throws WrongMethodTypeException.
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      // Every throwable from the call, checked or not, goes through CallSiteCache.pass. Its result
      // is thrown so the compiler sees this path end.
      throw CallSiteCache.pass(__throwable);
    }
  }

  private static MethodHandle bootstrapHandle()
{
// Cell 1 holds the handle that every decryptSite method passes as its bootstrap, so they all share
// one lookup result.
CallSiteCache cached = CallSiteCache.cells.get(1);
if (cached == null) {
try {
// The static method named c must have bootstrapType's signature, (Lookup, String, MethodType)
// returning Object. A missing or inaccessible method raises a ReflectiveOperationException.
cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatCommandHandler.class, "c", bootstrapType()), null);
} catch (ReflectiveOperationException __linkage) {
// Reflective failures are turned into a LinkageError by CallSiteCache.failure before being stored,
// so both catch branches store the same kind of error.
cached = CallSiteCache.keep(1, null, CallSiteCache.failure(__linkage));
} catch (LinkageError __linkage) {
cached = CallSiteCache.keep(1, null, __linkage);
}
}
return (MethodHandle) cached.get();
}

   private static MethodType bootstrapType()
{
// Lookup, name and type are the three leading parameters of a standard bootstrap method. The same
// three values are passed as the arguments to site.
return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
}

   private static MethodType decryptType()
{
// Matches the parameter list and return type of a(int, long) and of each decryptSite method.
return MethodType.methodType(String.class, int.class, long.class);
}

   @SuppressWarnings("all")
  private static String decryptSite1(int i, long key) {

     // Cell 2 here, because cell 1 is taken by bootstrapHandle. From this method on, the cell
     // number is the site number plus one, up to cell 63 for decryptSite62.
     CallSiteCache o = CallSiteCache.cells.get(2);
    if (o == null) {
      try {
        o = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(2, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite2(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(3);
    if (o == null) {
      try {
        o = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(3, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite3(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(4);
    if (o == null) {
      try {
        o = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(4, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite4(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(5);
    if (o == null) {
      try {
        // The name argument equals decryptSite0's, but cell 5 is separate, so this site is linked
        // and cached on its own.
        o = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(5, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite5(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(6);
    if (o == null) {
      try {
        // Same name argument as decryptSite1, but stored in its own cell 6, so the two links never
        // share an entry.
        o = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(6, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite6(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(7);
    if (o == null) {
      try {
        o = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(7, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite7(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(8);
    if (o == null) {
      try {
        o = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(8, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite8(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(9);
    if (o == null) {
      try {
        o = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(9, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite9(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(10);
    if (o == null) {
      try {
        o = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(10, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite10(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(11);
    if (o == null) {
      try {
        // From here the name arguments step by three per site. The cell still follows the site
        // number plus one, not the name.
        o = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(11, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite11(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(12);
    if (o == null) {
      try {
        o = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(12, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite12(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(13);
    if (o == null) {
      try {
        o = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(13, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite13(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(14);
    if (o == null) {
      try {
        o = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(14, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite14(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(15);
    if (o == null) {
      try {
        o = CallSiteCache.keep(15, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(15, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite15(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(16);
    if (o == null) {
      try {
        o = CallSiteCache.keep(16, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(16, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite16(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(17);
    if (o == null) {
      try {
        // Cell 17 for site 16. Each cell is written only through keep, so this method never
        // replaces an entry once one is stored.
        o = CallSiteCache.keep(17, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(17, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite17(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(18);
    if (o == null) {
      try {
        o = CallSiteCache.keep(18, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(18, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite18(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(19);
    if (o == null) {
      try {
        o = CallSiteCache.keep(19, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(19, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite19(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(20);
    if (o == null) {
      try {
        o = CallSiteCache.keep(20, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(20, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite20(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(21);
    if (o == null) {
      try {
        o = CallSiteCache.keep(21, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(21, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite21(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(22);
    if (o == null) {
      try {
        o = CallSiteCache.keep(22, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(22, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite22(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(23);
    if (o == null) {
      try {
        o = CallSiteCache.keep(23, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb0", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(23, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite23(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(24);
    if (o == null) {
      try {
        o = CallSiteCache.keep(24, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb3", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(24, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite24(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(25);
    if (o == null) {
      try {
        o = CallSiteCache.keep(25, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb6", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(25, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite25(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(26);
    if (o == null) {
      try {
        o = CallSiteCache.keep(26, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eb9", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(26, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite26(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(27);
    if (o == null) {
      try {
        // The name arguments stop rising in order from this site on. Only the cell number, 27
        // here, ties a method to its cached link.
        o = CallSiteCache.keep(27, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec2", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(27, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite27(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(28);
    if (o == null) {
      try {
        o = CallSiteCache.keep(28, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed4", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(28, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite28(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(29);
    if (o == null) {
      try {
        o = CallSiteCache.keep(29, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebc", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(29, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite29(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(30);
    if (o == null) {
      try {
        o = CallSiteCache.keep(30, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ecb", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(30, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite30(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(31);
    if (o == null) {
      try {
        o = CallSiteCache.keep(31, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed1", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(31, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite31(int i, long key) {

     CallSiteCache o = CallSiteCache.cells.get(32);
    if (o == null) {
      try {
        o = CallSiteCache.keep(32, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ece", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(32, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

  @SuppressWarnings("all")
  private static String decryptSite32(int i, long key) {

     // This is the last method that caches in CallSiteCache. From decryptSite33 on, the cells are
     // in CallSiteLinkage, numbered 34 to 63.
     CallSiteCache o = CallSiteCache.cells.get(33);
    if (o == null) {
      try {
        o = CallSiteCache.keep(33, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec8", decryptType()), null);
      } catch (LinkageError error) {
        o = CallSiteCache.keep(33, null, error);
      }
    }
    try {
      return (String) ((CallSite) o.get()).getTarget().invokeExact(i, key);
    } catch (Throwable __throwable) {
      throw CallSiteCache.pass(__throwable);
    }
  }

    /**
     * Same pattern as the earlier sites, but the cache is CallSiteLinkage, whose keep, get and
     * site methods appear below. The type argument passed to site here is bootstrapType, not
     * decryptType.
     */
    private static String decryptSite33(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                // CallSiteLinkage.site wraps any non-Error throwable from the bootstrap in
                // BootstrapMethodError, which is a LinkageError. The catch below therefore records
                // those failures in cell 34 as well.
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ec5", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            // get throws a stored LinkageError on every call, so once linking has failed, each
            // later call fails the same way without a new attempt.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            // pass throws the caught throwable unchanged, checked or not. The throw in front lets
            // the compiler treat this path as ending.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite34(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ebf", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite35(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ed7", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite36(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eda", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite37(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3edd", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite38(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee0", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite39(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee3", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite40(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(41);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(41, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee6", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(41, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite41(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(42);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(42, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ee9", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(42, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite42(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(43);
        if (linked == null) {
            try {
                // Cell 43. Like every site in this group, it keeps its first stored entry for the
                // life of the class.
                linked = CallSiteLinkage.keep(43, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eec", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(43, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite43(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(44);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(44, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eef", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(44, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite44(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(45);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(45, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef2", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(45, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite45(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(46);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(46, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef5", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(46, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite46(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(47);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(47, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ef8", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(47, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite47(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(48);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(48, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efb", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(48, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite48(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(49);
        if (linked == null) {
            try {
                // A race between two first callers is settled inside keep. Both threads continue
                // with whichever entry reached cell 49 first.
                linked = CallSiteLinkage.keep(49, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3efe", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(49, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite49(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(50);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(50, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f01", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(50, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite50(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(51);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(51, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f04", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(51, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite51(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(52);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(52, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f07", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(52, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite52(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(53);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(53, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0a", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(53, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite53(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(54);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(54, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f13", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(54, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite54(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(55);
        if (linked == null) {
            try {
                // The name argument here is lower than the one for decryptSite53. Names are not
                // ordered by cell, so a site is found by its cell number.
                linked = CallSiteLinkage.keep(55, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f0d", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(55, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite55(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(56);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(56, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f16", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(56, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite56(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(57);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(57, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f10", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(57, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite57(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(58);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(58, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f19", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(58, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite58(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(59);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(59, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1c", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(59, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite59(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(60);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(60, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f22", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(60, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite60(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(61);
        if (linked == null) {
            try {
                // Cell 61. A failure stored here is rethrown by get on every later call to
                // decryptSite60.
                linked = CallSiteLinkage.keep(61, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f1f", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(61, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite61(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(62);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(62, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f25", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(62, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static String decryptSite62(int size, long seed) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(63);
        if (linked == null) {
            try {
                // Cell 63 is the last slot of the 64-entry cells array, so a further site would
                // need a larger array.
                linked = CallSiteLinkage.keep(63, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3f28", bootstrapType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(63, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(size, seed);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    // Caches each linked call site, or the error from linking it, in a fixed slot so linking runs once.
    private static final class CallSiteLinkage {
        /**
         * One slot per cell index. AtomicReferenceArray lets threads race to fill a slot, and a
         * thread that reads a slot sees the entry as it was fully built.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(64);
        /**
         * The linked CallSite or handle, or null when linking failed.
         */
        final Object value;
        /**
         * The linking failure to rethrow, or null when value holds a result.
         */
        final LinkageError error;
        CallSiteLinkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * Stores a new entry only if the slot is still empty, then returns whatever the slot
         * holds.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet succeeds only on an empty slot, so when two threads link the same
            // cell, the first entry wins and the other thread's entry is dropped.
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }
        /**
         * A stored error is thrown on each call, so a failed link stays failed and value is never
         * returned for it.
         */
        Object get() { if (error != null) throw error; return value; }
        /**
         * arguments are (lookup, name, type) as the decryptSite methods pass them, so arguments[2]
         * is the type the target must equal.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // invokeWithArguments spreads the array over the bootstrap handle's three
                // parameters, boxing and casting as needed.
                Object result = bootstrap.invokeWithArguments(arguments);
                // A result that is not a CallSite is rejected with ClassCastException, which the
                // catch below turns into BootstrapMethodError.
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // The target's type must equal the requested type exactly. Otherwise
                // WrongMethodTypeException is thrown and wrapped the same way.
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); }
        }
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause();
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage());
            if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage());
            if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage());
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }
        // Rethrows any throwable unchecked.
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; }
    }
}
