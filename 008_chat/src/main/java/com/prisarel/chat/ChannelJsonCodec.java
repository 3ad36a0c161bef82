/*
 * Turns a PrivateChannel into an org.json JSONArray of typed entries and rebuilds one from such an
 * array, behind the BidirectionalConverter serialize and deserialize pair. The keys and type names
 * it writes and compares are not literals. Each one comes from a linkedKeyN helper, which links a
 * CallSite on first use, stores it in a shared AtomicReferenceArray, and invokes its (int, long)
 * -> String target with constants set up in the static initializer. Separately, a() decrypts
 * Base64 entries of encodedStrings with DES and keeps the results in cache. Class initialization
 * fills the key constants and both arrays before toJson or fromJson can run.
 */
package com.prisarel.chat;

import com.prisarel.chat.channel.PrivateChannel;
import org.json.JSONArray;
import org.json.JSONObject;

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

// Converts a PrivateChannel to and from a JSON array of fields.
public class ChannelJsonCodec extends JsonFields
    implements BidirectionalConverter {

  /**
   * Key material for the linkedKeyN calls. Each call passes its keyIntN, in some cases ANDed with
   * keyAndN, and its keyLongN, in some cases XORed with keyXorN. keyInt0 and keyLong0 are set at
   * their declarations; the other numbered key fields are set in the static block.
   */
  private static int keyInt1;
  private static long keyLong2;
  private static int keyInt14;
  /**
   * The typeIndexN fields are the fieldIndex values fromJson assigns when a type name is
   * recognised; the second switch in fromJson dispatches on them.
   */
  private static int typeIndex23;
  private static int keyInt9;
  private static long keyLong1;
  private static long seedKey;
  private static long keyLong8;
  private static long keyLong33;
  private static int keyAnd36;
  private static long keyLong35;
  /**
   * Plaintexts produced by a(), with one slot per encodedStrings index. A null slot means that
   * index has not been decrypted yet, so a() decrypts on the first request for an index and
   * returns the stored string after that.
   */
  private static String[] cache;
  private static int keyInt26;
  private static int keyInt18;
  private static int keyInt23;
  private static long keyXor3;
  private static long keyXor7;
  private static int keyInt24;
  private static long keyLong34;
  private static int keyInt27;
  private static int keyInt29;
  private static int keyInt25;
  private static int keyInt36;
  /**
   * Rotating 0 by any amount gives 0, so keyInt0 is 0. It is set here rather than in the static
   * block, and because static initializers run in textual order it is ready before that block
   * executes.
   */
  private static int keyInt0 = 0 >>> 9 | 0 << -9;
  private static int keyInt4;
  private static int keyInt20;
  private static int keyInt12;
  private static int keyInt28;
  private static int keyInt11;
  private static int keyInt2;
  private static long keyLong30;
  /**
   * Length of encodedStrings. The static block gives it the same value as cacheSize, so every
   * encoded index has a matching cache slot.
   */
  private static int encodedSize;
  private static long keyLong20;
  private static long keyLong28;
  private static long keyLong21;
  private static long keyLong23;
  private static int typeIndex14;
  private static long keyLong10;
  private static long keyLong19;
  private static long keyLong6;
  private static long keyLong12;
  private static int typeIndex19;
  private static long keyLong3;
  private static long keyLong26;
  private static long keyXor25;
  private static long keyXor29;
  private static int keyInt30;
  private static long keyLong36;
  private static int keyInt8;
  private static long keyLong5;
  private static long keyLong29;
  private static long keyLong18;
  private static long keyXor8;
  private static long keyLong17;
  private static long keyXor1;
  private static int keyInt15;
  private static int cacheSize;
  private static long keyXor14;
  private static int keyAnd34;
  /**
   * Set at its declaration, like keyInt0. toJson passes it to linkedKey0 unchanged, with no XOR
   * partner.
   */
  private static long keyLong0 = Long.reverse(-5658746296328612203L);
  private static int keyInt34;
  private static long keyXor12;
  private static long keyXor30;
  private static int typeIndex16;
  private static long keyLong25;
  private static long keyXor23;
  private static int keyInt31;
  private static long keyXor33;
  private static long keyLong7;
  private static long keyXor31;
  private static long keyLong16;
  private static int keyAnd2;
  private static int keyInt22;
  private static int keyAnd5;
  private static int typeIndex22;
  private static long keyLong4;
  private static int keyAnd26;
  private static int keyInt6;
  private static int keyInt21;
  private static int typeIndex20;
  private static int keyInt10;
  private static long keyLong9;
  private static long keyLong13;
  /**
   * Base64 text of DES ciphertexts, filled once by initEncodedStrings. a() decodes and decrypts
   * entry i on demand.
   */
  private static String[] encodedStrings;
  private static int typeIndex24;
  private static int keyInt32;
  private static int keyInt13;
  private static int typeIndex15;
  private static long keyLong22;
  private static int keyAnd20;
  private static long keyLong27;
  private static long keyXor22;
  private static int keyInt3;
  private static int typeIndex17;
  private static int keyInt17;
  private static int keyInt19;
  private static long keyXor9;
  private static long keyLong14;
  private static long keyXor17;
  /**
   * Start index for copying proxy hosts in fromJson. The static block makes it 0, so copying
   * begins with the first host.
   */
  private static int proxyStart;
  private static int keyInt16;
  private static long keyLong15;
  private static long keyXor24;
  private static int typeIndex13;
  private static long keyXor13;
  private static long keyXor21;
  private static long keyLong24;
  private static int typeIndex21;
  private static int keyAnd6;
  private static long keyXor32;
  /**
   * First array position that fromJson reads. Integer.reverse(0) is 0, so no leading entry is
   * skipped.
   */
  private static int startIndex;
  private static int keyInt33;
  private static int keyInt35;
  private static long keyXor11;
  private static long keyLong11;
  private static long keyLong31;
  private static int keyAnd16;
  private static long keyLong32;
  private static int keyAnd15;
  private static int keyAnd10;
  private static int typeIndex18;
  private static int keyInt7;
  private static int keyInt5;
  /**
   * The fieldIndex used when a type name is not recognised. -1 rotated by any amount stays -1, and
   * no case of the second switch in fromJson is -1, so such entries are ignored.
   */
  private static int defaultCase;

  static {
    // An expression of the form x >>> n | x << -n rotates x right by n mod 32, because int shift
    // counts use only their low five bits. Both ~n + 1 and (n ^ 0xFFFFFFFF) + 1 equal -n, and & ~0
    // leaves a value unchanged. For example, 213 mod 32 is 21, so this expression is 2097152
    // rotated right by 21.
    ChannelJsonCodec.keyInt1 =
        (2097152 >>> 213 | 2097152 << -213) & ~0;
    // Where a keyLongN has a keyXorN partner, the call site combines the two by XOR and only the
    // result reaches the target. Changing either half on its own changes the argument.
    ChannelJsonCodec.keyLong1 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor1 = Long.reverse(-7782220156096217088L);
    // ~109 + 1 is -109, so this is the same rotation form; 109 mod 32 is 13, so the value is 16384
    // rotated right by 13.
    ChannelJsonCodec.keyInt2 =
        (16384 >>> 109 | 16384 << ~109 + 1) & ~0;
    // Integer.reverse(-1) is -1 (all bits set), so keyInt2 & keyAnd2 passes keyInt2 unchanged. The
    // same holds for every keyAnd field here, whether it comes from Integer.reverse(-1) or from a
    // rotation of -1.
    ChannelJsonCodec.keyAnd2 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong2 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt3 = Integer.reverse(-1073741824);
    ChannelJsonCodec.keyLong3 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor3 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt4 = Integer.reverse(536870912);
    ChannelJsonCodec.keyLong4 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt5 = Integer.reverse(-1610612736);
    ChannelJsonCodec.keyAnd5 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong5 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt6 =
        12 >>> 97 | 12 << -97;
    ChannelJsonCodec.keyAnd6 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong6 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt7 = Integer.reverse(-536870912);
    ChannelJsonCodec.keyLong7 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor7 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt8 =
        128 >>> 36 | 128 << -36;
    ChannelJsonCodec.keyLong8 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor8 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt9 = Integer.reverse(-1879048192);
    ChannelJsonCodec.keyLong9 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor9 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt10 = Integer.reverse(1342177280);
    ChannelJsonCodec.keyAnd10 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong10 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt11 =
        (1408 >>> 39 | 1408 << -39) & ~0;
    ChannelJsonCodec.keyLong11 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor11 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.startIndex = Integer.reverse(0);
    ChannelJsonCodec.keyInt12 =
        (24576 >>> 107 | 24576 << -107) & ~0;
    ChannelJsonCodec.keyLong12 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor12 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.defaultCase =
        -1 >>> 81 | -1 << -81;
    ChannelJsonCodec.keyInt20 = Integer.reverse(-1342177280);
    ChannelJsonCodec.keyAnd20 =
        -1 >>> 8 | -1 << ~8 + 1;
    ChannelJsonCodec.keyLong20 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.typeIndex20 = Integer.reverse(0);
    ChannelJsonCodec.keyInt22 = Integer.reverse(1879048192);
    ChannelJsonCodec.keyLong22 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor22 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex22 = Integer.reverse(Integer.MIN_VALUE);
    ChannelJsonCodec.keyInt18 =
        (30720 >>> 139 | 30720 << -139) & ~0;
    ChannelJsonCodec.keyLong18 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.typeIndex18 = Integer.reverse(1073741824);
    ChannelJsonCodec.keyInt13 = Integer.reverse(134217728);
    ChannelJsonCodec.keyLong13 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor13 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex13 = Integer.reverse(-1073741824);
    ChannelJsonCodec.keyInt19 = Integer.reverse(-2013265920);
    ChannelJsonCodec.keyLong19 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.typeIndex19 = Integer.reverse(536870912);
    ChannelJsonCodec.keyInt16 =
        144 >>> 163 | 144 << -163;
    ChannelJsonCodec.keyAnd16 =
        (-1 >>> 106 | -1 << -106) & ~0;
    ChannelJsonCodec.keyLong16 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.typeIndex16 =
        (5242880 >>> 212 | 5242880 << -212) & ~0;
    ChannelJsonCodec.keyInt17 = Integer.reverse(-939524096);
    ChannelJsonCodec.keyLong17 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor17 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex17 =
        1572864 >>> 114 | 1572864 << ~114 + 1;
    ChannelJsonCodec.keyInt14 = Integer.reverse(671088640);
    ChannelJsonCodec.keyLong14 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor14 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex14 =
        (458752 >>> 208 | 458752 << ~208 + 1) & ~0;
    ChannelJsonCodec.keyInt23 =
        43008 >>> 171 | 43008 << ~171 + 1;
    ChannelJsonCodec.keyLong23 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor23 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex23 = Integer.reverse(268435456);
    ChannelJsonCodec.keyInt24 = Integer.reverse(1744830464);
    ChannelJsonCodec.keyLong24 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor24 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex24 =
        9216 >>> 10 | 9216 << -10;
    ChannelJsonCodec.keyInt15 = Integer.reverse(-402653184);
    ChannelJsonCodec.keyAnd15 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong15 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.typeIndex15 = Integer.reverse(1342177280);
    ChannelJsonCodec.keyInt21 = Integer.reverse(402653184);
    ChannelJsonCodec.keyLong21 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor21 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.typeIndex21 =
        (1610612737 >>> 253 | 1610612737 << ~253 + 1) & ~0;
    ChannelJsonCodec.keyInt25 =
        12800 >>> 169 | 12800 << ~169 + 1;
    ChannelJsonCodec.keyLong25 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor25 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt26 = Integer.reverse(1476395008);
    ChannelJsonCodec.keyAnd26 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong26 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt27 =
        55296 >>> 43 | 55296 << ~43 + 1;
    ChannelJsonCodec.keyLong27 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt28 =
        (117440512 >>> 150 | 117440512 << ~150 + 1) & ~0;
    ChannelJsonCodec.keyLong28 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt29 =
        -805306367 >>> 92 | -805306367 << (92 ^ 0xFFFFFFFF) + 1;
    ChannelJsonCodec.keyLong29 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor29 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt30 =
        7864320 >>> 114 | 7864320 << -114;
    ChannelJsonCodec.keyLong30 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor30 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt31 =
        (248 >>> 67 | 248 << ~67 + 1) & ~0;
    ChannelJsonCodec.keyLong31 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor31 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt32 =
        128 >>> 34 | 128 << (34 ^ 0xFFFFFFFF) + 1;
    ChannelJsonCodec.keyLong32 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor32 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt33 = Integer.reverse(-2080374784);
    ChannelJsonCodec.keyLong33 = Long.reverse(2699934612071028373L);
    ChannelJsonCodec.keyXor33 = Long.reverse(-7782220156096217088L);
    ChannelJsonCodec.keyInt34 =
        (272 >>> 35 | 272 << -35) & ~0;
    ChannelJsonCodec.keyAnd34 =
        -1 >>> 215 | -1 << ~215 + 1;
    ChannelJsonCodec.keyLong34 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt35 =
        (573440 >>> 174 | 573440 << -174) & ~0;
    ChannelJsonCodec.keyLong35 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.keyInt36 = Integer.reverse(603979776);
    ChannelJsonCodec.keyAnd36 = Integer.reverse(-1);
    ChannelJsonCodec.keyLong36 = Long.reverse(-5658746296328612203L);
    ChannelJsonCodec.proxyStart =
        0 >>> 144 | 0 << ~144 + 1;
    // -1543503872 is 0xA4000000, and reversing its bits gives 0x25, which is 37. That matches
    // indices 0 to 36, which initEncodedStrings writes.
    ChannelJsonCodec.cacheSize = Integer.reverse(-1543503872);
    ChannelJsonCodec.encodedSize = Integer.reverse(-1543503872);
    // Both arrays must exist before initEncodedStrings runs, because it stores into encodedStrings
    // directly and a() indexes cache. Calling it above these lines would throw
    // NullPointerException during class initialization.
    ChannelJsonCodec.cache = new String[ChannelJsonCodec.cacheSize];
    ChannelJsonCodec.encodedStrings =
        new String[ChannelJsonCodec.encodedSize];
    // Runs last so the arrays above are already allocated. A failure here aborts initialization of
    // the whole class.
    ChannelJsonCodec.initEncodedStrings();
  }

  /**
   * Casts the argument, so any non-null object that is not a PrivateChannel fails with
   * ClassCastException before toJson runs. A null passes the cast, and toJson then throws
   * NullPointerException on its first getter call.
   */
  @Override
  public Object serialize(final Object o) {
    return this.toJson((PrivateChannel) o);
  }

  /**
   * Has the (Lookup, String, MethodType) -> Object shape that bootstrapType describes. It finds a
   * static method of this class by name and by a descriptor resolved through this class's loader.
   * It then adapts the handle with asType, so the call site's target type equals the requested
   * type, and wraps it in a MutableCallSite. Any failure becomes a RuntimeException whose message
   * includes the requested name and type.
   */
  private static Object bootstrap(
      final java.lang.invoke.MethodHandles.Lookup lookup, final String name, final MethodType type) {
    try {
      // A MutableCallSite allows its target to be replaced later; here it starts with the adapted
      // handle.
      return new MutableCallSite(
          lookup.findStatic(
              ChannelJsonCodec.class,
              new String(new byte[] { 97 }, StandardCharsets.UTF_8),
              MethodType.fromMethodDescriptorString(
                  AltEncodedFirstEntry.decode("", (byte) 93, 68),
                  ChannelJsonCodec.class.getClassLoader())).asType(type));
    } catch (Exception ex) {
      throw new RuntimeException(
          StringCipherD.read("", (byte) 93, 69) + name
              + CipherStringDecoder.load(
                  "", (byte) 93, 65) + type.toString(),
          ex);
    }
  }

  /**
   * Same casting rule as serialize: the argument must be a JSONArray, or fromJson is never
   * reached.
   */
  @Override
  public Object deserialize(final Object o) {
    return this.fromJson((JSONArray) o);
  }

  // Decrypts the entry at index i with a DES key derived from j and caches the result.
  private static String a(final int i, final long j)
      throws InvalidAlgorithmParameterException, InvalidKeyException,
      InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
    // XORs j with two constants to get the 64-bit value whose eight bytes become the DES key. The
    // same j always gives the same key.
    final long j0 = j ^ 0x29L ^ 0x677c96a75d73ab59L;
    // Only the first request for an index pays for cipher setup and decryption; later requests
    // skip straight to the return.
    if (ChannelJsonCodec.cache[i] == null) {
      final Cipher c;
      final SecretKeyFactory s;
      try {
        c = Cipher.getInstance(
            new String(new byte[0], StandardCharsets.UTF_8));
        s = SecretKeyFactory.getInstance(
            new String(new byte[0], StandardCharsets.UTF_8));
      } catch (Exception e) {
        // A failure to obtain the cipher or the key factory is rethrown unchecked, so callers see
        // a RuntimeException rather than one of the declared checked exceptions.
        throw new RuntimeException(
            CipherStringDecoder.obtain("", (byte) 42, 70));
      }
      // Splits j0 big-endian. Byte 0 holds bits 63 to 56. For pos 1, the left shift by 8 drops the
      // top byte and >>> 56 leaves bits 55 to 48, and so on through pos 7.
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (j0 >>> 56);
      for (int pos = 1; pos < 8; pos++) {
        keyBytes[pos] = (byte) (j0 << pos * 8 >>> 56);
      }
      // Mode 2 is Cipher.DECRYPT_MODE. The IV is eight zero bytes, so the same key and input
      // always decrypt to the same text.
      c.init(
          2,
          s.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      // The stored text is Base64, so it is decoded to bytes before decryption, and the plaintext
      // bytes are read as UTF-8. BadPaddingException or IllegalBlockSizeException from doFinal
      // propagates to the caller as declared, and the slot stays null.
      ChannelJsonCodec.cache[i] = new String(
          c.doFinal(Base64.getDecoder()
              .decode(ChannelJsonCodec.encodedStrings[i])),
          StandardCharsets.UTF_8);
    }
    // Once a slot is filled, every caller for that index gets the same String instance.
    return ChannelJsonCodec.cache[i];
  }

  /**
   * Appends one entry per channel property in a fixed order: five nullable strings, three doubles,
   * three booleans, then the proxy list. Each key comes from its own linkedKeyN call. fromJson
   * does not rely on this order, because it matches each entry by its type name.
   */
  public JSONArray toJson(final PrivateChannel channel) {
    JSONArray array = new JSONArray();
    // putNullableString, putDouble, putBoolean and putStringArray come from JsonFields and append
    // to array. The order of these calls is the order of the entries in the result.
    this.putNullableString(
        array, linkedKey0(ChannelJsonCodec.keyInt0, ChannelJsonCodec.keyLong0),
        channel.getName());
    this.putNullableString(array,
        linkedKey1(
            ChannelJsonCodec.keyInt1, ChannelJsonCodec.keyLong1
                ^ ChannelJsonCodec.keyXor1),
        channel.getSenderFormat());
    this.putNullableString(array,
        linkedKey2(
            ChannelJsonCodec.keyInt2
                & ChannelJsonCodec.keyAnd2, ChannelJsonCodec.keyLong2),
        channel.getTargetFormat());
    this.putNullableString(array,
        linkedKey3(
            ChannelJsonCodec.keyInt3, ChannelJsonCodec.keyLong3
                ^ ChannelJsonCodec.keyXor3),
        channel.getSpyFormat());
    this.putNullableString(
        array, linkedKey4(ChannelJsonCodec.keyInt4, ChannelJsonCodec.keyLong4),
        channel.getPermission());
    this.putDouble(array, linkedKey5(
        ChannelJsonCodec.keyInt5
            & ChannelJsonCodec.keyAnd5, ChannelJsonCodec.keyLong5),
        channel.getMinBalance());
    this.putDouble(array, linkedKey6(
        ChannelJsonCodec.keyInt6
            & ChannelJsonCodec.keyAnd6, ChannelJsonCodec.keyLong6),
        channel.getMessageCost());
    this.putDouble(array,
        linkedKey7(
            ChannelJsonCodec.keyInt7, ChannelJsonCodec.keyLong7
                ^ ChannelJsonCodec.keyXor7),
        channel.getDelayMessage());
    this.putBoolean(array,
        linkedKey8(
            ChannelJsonCodec.keyInt8, ChannelJsonCodec.keyLong8
                ^ ChannelJsonCodec.keyXor8),
        channel.isPreventCapslock());
    this.putBoolean(array,
        linkedKey9(
            ChannelJsonCodec.keyInt9, ChannelJsonCodec.keyLong9
                ^ ChannelJsonCodec.keyXor9),
        channel.isLoggable());
    this.putBoolean(array, linkedKey10(
        ChannelJsonCodec.keyInt10
            & ChannelJsonCodec.keyAnd10, ChannelJsonCodec.keyLong10),
        channel.isProxyChannel());
    // A null proxy list throws NullPointerException at the length check below.
    String[] proxyServers = channel.getProxyServers();
    // An empty list is left out entirely rather than written as an empty entry. fromJson then
    // never sets proxy servers, and the rebuilt channel keeps whatever PrivateChannel starts with.
    if (proxyServers.length > 0) {
      this.putStringArray(array, linkedKey11(
          ChannelJsonCodec.keyInt11,
          ChannelJsonCodec.keyLong11 ^ ChannelJsonCodec.keyXor11),
          proxyServers);
    }
    return array;
  }

  /**
   * Builds a fresh PrivateChannel and applies each array entry in turn. A property that appears
   * twice ends with the later value, and a property absent from the array keeps its PrivateChannel
   * default. Each element must be a JSONObject holding a type string; otherwise org.json throws
   * JSONException and the conversion stops.
   */
  public PrivateChannel fromJson(final JSONArray array) {
    PrivateChannel channel = new PrivateChannel();
    for (int i = ChannelJsonCodec.startIndex; i < array.length(); i++) {
      JSONObject object = array.getJSONObject(i);
      // Every entry's type name is read under the same key, so linkedKey12's call site is linked
      // on the first entry and reused for the rest.
      String type = object.getString(linkedKey12(
          ChannelJsonCodec.keyInt12,
          ChannelJsonCodec.keyLong12 ^ ChannelJsonCodec.keyXor12));
      // Starts at -1, so an unrecognised type falls through both switches and its entry is
      // skipped.
      int fieldIndex = ChannelJsonCodec.defaultCase;
      // The switch on hashCode narrows the type to one candidate, and equals then confirms it,
      // because different strings can share a hash. A type with a matching hash but different text
      // stays at defaultCase.
      switch (type.hashCode()) {
        case -1948752685: {
          if (type.equals(linkedKey13(ChannelJsonCodec.keyInt13,
              ChannelJsonCodec.keyLong13 ^ ChannelJsonCodec.keyXor13))) {
            fieldIndex = ChannelJsonCodec.typeIndex13;
          }
          break;
        }
        case -1306872572: {
          if (type.equals(linkedKey14(ChannelJsonCodec.keyInt14,
              ChannelJsonCodec.keyLong14 ^ ChannelJsonCodec.keyXor14))) {
            fieldIndex = ChannelJsonCodec.typeIndex14;
          }
          break;
        }
        case -1070705995: {
          if (type.equals(linkedKey15(
              ChannelJsonCodec.keyInt15
                  & ChannelJsonCodec.keyAnd15, ChannelJsonCodec.keyLong15))) {
            fieldIndex = ChannelJsonCodec.typeIndex15;
          }
          break;
        }
        case -988217302: {
          if (type.equals(linkedKey16(
              ChannelJsonCodec.keyInt16
                  & ChannelJsonCodec.keyAnd16, ChannelJsonCodec.keyLong16))) {
            fieldIndex = ChannelJsonCodec.typeIndex16;
          }
          break;
        }
        case -919406726: {
          if (type.equals(linkedKey17(ChannelJsonCodec.keyInt17,
              ChannelJsonCodec.keyLong17 ^ ChannelJsonCodec.keyXor17))) {
            fieldIndex = ChannelJsonCodec.typeIndex17;
          }
          break;
        }
        case -917363480: {
          if (type.equals(linkedKey18(ChannelJsonCodec.keyInt18,
              ChannelJsonCodec.keyLong18))) {
            fieldIndex = ChannelJsonCodec.typeIndex18;
          }
          break;
        }
        case -517618225: {
          if (type.equals(linkedKey19(ChannelJsonCodec.keyInt19,
              ChannelJsonCodec.keyLong19))) {
            fieldIndex = ChannelJsonCodec.typeIndex19;
          }
          break;
        }
        case 3373707: {
          if (type.equals(linkedKey20(
              ChannelJsonCodec.keyInt20
                  & ChannelJsonCodec.keyAnd20, ChannelJsonCodec.keyLong20))) {
            fieldIndex = ChannelJsonCodec.typeIndex20;
          }
          break;
        }
        case 174493506: {
          if (type.equals(linkedKey21(ChannelJsonCodec.keyInt21,
              ChannelJsonCodec.keyLong21 ^ ChannelJsonCodec.keyXor21))) {
            fieldIndex = ChannelJsonCodec.typeIndex21;
          }
          break;
        }
        case 494125708: {
          if (type.equals(linkedKey22(ChannelJsonCodec.keyInt22,
              ChannelJsonCodec.keyLong22 ^ ChannelJsonCodec.keyXor22))) {
            fieldIndex = ChannelJsonCodec.typeIndex22;
          }
          break;
        }
        case 1878182276: {
          if (type.equals(linkedKey23(ChannelJsonCodec.keyInt23,
              ChannelJsonCodec.keyLong23 ^ ChannelJsonCodec.keyXor23))) {
            fieldIndex = ChannelJsonCodec.typeIndex23;
          }
          break;
        }
        case 2020528509: {
          if (type.equals(linkedKey24(ChannelJsonCodec.keyInt24,
              ChannelJsonCodec.keyLong24 ^ ChannelJsonCodec.keyXor24))) {
            fieldIndex = ChannelJsonCodec.typeIndex24;
          }
          break;
        }
      }
      // Each case reads the value under its own key and passes it to the matching setter.
      // getString, getDouble and getBoolean throw JSONException when the key is missing or the
      // value cannot be converted, so one malformed recognised entry aborts the whole call.
      switch (fieldIndex) {
        case 0: {
          channel.setName(object.getString(linkedKey25(
              ChannelJsonCodec.keyInt25,
              ChannelJsonCodec.keyLong25 ^ ChannelJsonCodec.keyXor25)));
          break;
        }
        case 1: {
          channel.setSenderFormat(object.getString(linkedKey26(
              ChannelJsonCodec.keyInt26
                  & ChannelJsonCodec.keyAnd26, ChannelJsonCodec.keyLong26)));
          break;
        }
        case 2: {
          channel.setTargetFormat(object.getString(linkedKey27(
              ChannelJsonCodec.keyInt27, ChannelJsonCodec.keyLong27)));
          break;
        }
        case 3: {
          channel.setSpyFormat(object.getString(linkedKey28(
              ChannelJsonCodec.keyInt28, ChannelJsonCodec.keyLong28)));
          break;
        }
        case 4: {
          channel.setPermission(object.getString(linkedKey29(
              ChannelJsonCodec.keyInt29,
              ChannelJsonCodec.keyLong29 ^ ChannelJsonCodec.keyXor29)));
          break;
        }
        case 5: {
          channel.setMinBalance(object.getDouble(linkedKey30(
              ChannelJsonCodec.keyInt30,
              ChannelJsonCodec.keyLong30 ^ ChannelJsonCodec.keyXor30)));
          break;
        }
        case 6: {
          channel.setMessageCost(object.getDouble(linkedKey31(
              ChannelJsonCodec.keyInt31,
              ChannelJsonCodec.keyLong31 ^ ChannelJsonCodec.keyXor31)));
          break;
        }
        case 7: {
          channel.setDelayMessage(object.getDouble(linkedKey32(
              ChannelJsonCodec.keyInt32,
              ChannelJsonCodec.keyLong32 ^ ChannelJsonCodec.keyXor32)));
          break;
        }
        case 8: {
          channel.setPreventCapslock(object.getBoolean(linkedKey33(
              ChannelJsonCodec.keyInt33,
              ChannelJsonCodec.keyLong33 ^ ChannelJsonCodec.keyXor33)));
          break;
        }
        case 9: {
          channel.setLoggable(object.getBoolean(linkedKey34(
              ChannelJsonCodec.keyInt34
                  & ChannelJsonCodec.keyAnd34, ChannelJsonCodec.keyLong34)));
          break;
        }
        case 10: {
          channel.setProxyChannel(object.getBoolean(linkedKey35(
              ChannelJsonCodec.keyInt35, ChannelJsonCodec.keyLong35)));
          break;
        }
        case 11: {
          JSONArray hostsArray = object.getJSONArray(linkedKey36(
              ChannelJsonCodec.keyInt36
                  & ChannelJsonCodec.keyAnd36, ChannelJsonCodec.keyLong36));
          // The copy has exactly as many slots as the JSON array.
          String[] array2 = new String[hostsArray.length()];
          // proxyStart is 0, so every host is copied. getString throws if an element is not a
          // string, which stops the conversion.
          for (int j = ChannelJsonCodec.proxyStart; j < array2.length; j++) {
            array2[j] = hostsArray.getString(j);
          }
          // Replaces any proxy list set by an earlier entry of the same type.
          channel.setProxyServers(array2);
          break;
        }
      }
    }
    return channel;
  }

  /**
   * Derives a DES key from seedKey in the same way as a() and initialises a decrypting cipher,
   * then fills encodedStrings from helper calls. With count fixed at 1, the loop body runs once,
   * for i = 0, so case 0 supplies indices 0 to 36.
   */
  private static void initEncodedStrings() {
    try {
      ChannelJsonCodec.seedKey = -6239347293777551708L;
      // Uses the same second XOR constant as a(), and the bytes are split below in the same
      // big-endian order.
      long j = ChannelJsonCodec.seedKey ^ 0x677c96a75d73ab59L;
      Cipher c = Cipher.getInstance(
          new String(new byte[0], StandardCharsets.UTF_8));
      SecretKeyFactory s = SecretKeyFactory.getInstance(
          new String(new byte[0], StandardCharsets.UTF_8));
      byte[] keyBytes = new byte[8];
      keyBytes[0] = (byte) (j >>> 56);
      for (int pos = 1; pos < 8; pos++)
        keyBytes[pos] = (byte) (j << pos * 8 >>> 56);
      // Mode 2 is Cipher.DECRYPT_MODE with an IV of eight zero bytes, the same setup as in a().
      c.init(2, s.generateSecret(new DESKeySpec(keyBytes)),
          new IvParameterSpec(new byte[8]));
      int count = 1;
      for (int i = 0; i < count; i++) {
        switch (i) {
          case 0: {
            // The indices written here are the ones a() later decrypts and caches. The filled
            // slots must therefore cover every index a() is asked for, or a() finds a null entry
            // to decode.
            ChannelJsonCodec.encodedStrings[0] =
                FormatStringDecoderB.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[1] =
                StringDecoderE2.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[2] =
                StringDecoder15.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[3] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[4] =
                StringCipherG.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[5] =
                StringCipherC.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[6] =
                FormatStringDecoderC.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[7] =
                StringDecryptorI.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[8] =
                EncodedTextArchive.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[9] =
                FormatStringDecoderE.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[10] =
                EncodedTextArchive.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[11] =
                StringPoolD.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[12] =
                StringPoolH.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[13] =
                StringDecoder14.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[14] =
                StringDecoder14.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[15] =
                StringCipherF.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[16] =
                EncodedTextArchive.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[17] =
                StringCipherC.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[18] =
                FormatStringDecoderH.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[19] =
                StringDecryptorI.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[20] =
                StringPoolH.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[21] =
                StringPoolD.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[22] =
                StringPoolH.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[23] =
                CipherFailureTexts.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[24] =
                StringDecoderE2.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[25] =
                StringCipherG.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[26] =
                StringDecoder20.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[27] =
                AltEncodedFirstEntry.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[28] =
                StringPoolH.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[29] =
                CipherStringDecoder.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[30] =
                MethodDescriptorDecoder.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[31] =
                StringDecryptorM.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[32] =
                StringCipherF.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[33] =
                StringDecoder20.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[34] =
                StringCipherG.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[35] =
                StringCipherG.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[36] =
                FormatStringDecoderE.fetch(
                    "", (byte) 16, 66);
            break;
          }
          case 1: {
            ChannelJsonCodec.encodedStrings[0] =
                FormatStringDecoderD.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[1] =
                AltEncodedFirstEntry.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[2] =
                StringDecoder20.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[3] =
                StringDecoderE2.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[4] =
                FormatStringDecoderA.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[5] =
                DescriptorStrings.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[6] =
                DescriptorStrings.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[7] =
                StringDecoder20.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[8] =
                StringDecryptorM.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[9] =
                AltEncodedFirstEntry.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[10] =
                EncodedTextArchive.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[11] =
                StringCipherD.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[12] =
                FormatStringDecoderD.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[13] =
                MethodDescriptorDecoder.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[14] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[15] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[16] =
                FormatStringDecoderB.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[17] =
                StringPoolD.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[18] =
                StringDecryptorB.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[19] =
                StringCipherC.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[20] =
                CipherFailureTexts.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[21] =
                FormatStringDecoderA.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[22] =
                StringDecryptorB.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[23] =
                MethodDescriptorDecoder.fetch(
                    "", (byte) 16, 66);
            ChannelJsonCodec.encodedStrings[24] =
                CipherFailureTexts.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[25] =
                StringDecoder15.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[26] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[27] =
                AltEncodedFirstEntry.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[28] =
                StringCipherC.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[29] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[30] =
                FormatStringDecoderG.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[31] =
                StringCipherG.decode(
                    "", (byte) 16, 68);
            ChannelJsonCodec.encodedStrings[32] =
                FormatStringDecoderA.obtain(
                    "", (byte) 16, 70);
            ChannelJsonCodec.encodedStrings[33] =
                StringDecryptorI.load(
                    "", (byte) 16, 65);
            ChannelJsonCodec.encodedStrings[34] =
                StringDecoder15.resolve(
                    "", (byte) 16, 67);
            ChannelJsonCodec.encodedStrings[35] =
                CipherFailureTexts.read(
                    "", (byte) 16, 69);
            ChannelJsonCodec.encodedStrings[36] =
                StringCipherF.load(
                    "", (byte) 16, 65);
            break;
          }
          case 2: {
            ChannelJsonCodec.encodedStrings[0] =
                CipherStringDecoder.obtain(
                    "", (byte) 16, 70);
            break;
          }
          case 4: {
            ChannelJsonCodec.encodedStrings[0] =
                StringPoolD.resolve(
                    "", (byte) 16, 67);
            break;
          }
          default: {
            break;
          }
        }
      }
    } catch (Throwable t) {
      // Any Throwable, checked or not, leaves unwrapped. Because this runs during class
      // initialization, a non-Error failure reaches the first user of the class as
      // ExceptionInInitializerError, and later uses of the class get NoClassDefFoundError.
      throw rethrow(t);
    }
  }

  /**
   * The cast to the type variable T is unchecked and erased, so the throwable is thrown as is,
   * even a checked one, without being declared. The RuntimeException return type only lets callers
   * write throw rethrow(t), so the compiler sees the path end.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
    throw (T) throwable;
  }

  /**
   * Reads cell 0. If the cell is empty, it builds a CallSite from linkHandle() with a Lookup of
   * this class, an empty name and the (int, long) -> String type, and stores it with keep. A
   * LinkageError during linking is stored in the cell instead, so every later call rethrows that
   * same error without trying to link again.
   */
  private static String linkedKey0(int keyInt0, long keyLong0) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(0);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(0, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(0, null, linkageError);
      }
    }
    try {
      // invokeExact requires the call to match the target type exactly. Both the (String) cast and
      // the int and long argument types are therefore needed; dropping the cast or widening an
      // argument raises WrongMethodTypeException.
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt0, keyLong0);
    } catch (Throwable throwable) {
      // Throwables from the target, checked ones included, pass through unchanged via
      // CallSiteLinker.pass.
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Caches in cell 1 a handle to a static method of this class with the bootstrapType signature.
   * Every linkedKeyN uses this handle as the factory for its own call site. A
   * ReflectiveOperationException from the lookup is turned into a matching LinkageError by failure
   * and stored, so the outcome is fixed once one result wins the cell.
   */
  private static MethodHandle linkHandle() {
    CallSiteLinker linker = CallSiteLinker.cells.get(1);
    if (linker == null) {
      try {
        linker = CallSiteLinker.keep(1,
            MethodHandles.lookup().findStatic(
                ChannelJsonCodec.class,
                "",
                ChannelJsonCodec
                    .bootstrapType()), null);
      } catch (ReflectiveOperationException e) {
        linker = CallSiteLinker.keep(1, null, CallSiteLinker.failure(e));
      } catch (LinkageError linkageError) {
        linker = CallSiteLinker.keep(1, null, linkageError);
      }
    }
    // get() throws the stored LinkageError if the lookup failed, so every linkedKeyN caller sees
    // that error too.
    return (MethodHandle) linker.get();
  }

  /**
   * Matches the signature of bootstrap: Lookup, String and MethodType in, Object out.
   */
  private static MethodType bootstrapType() {
    Class<?>[] c = { MethodHandles.Lookup.class, String.class, MethodType.class };
    return MethodType.methodType(Object.class, c);
  }

  /**
   * The (int, long) -> String type that every call site's target must have. site checks it, and
   * invokeExact relies on it.
   */
  private static MethodType decodeStringType() {
    Class<?>[] c = { int.class, long.class };
    return MethodType.methodType(String.class, c);
  }

  /**
   * Same scheme as linkedKey0, on cell 2. Cell 1 belongs to linkHandle, so linkedKeyN for N of 1
   * or more uses cell N + 1, and no two helpers share a call site.
   */
  private static String linkedKey1(int keyInt1, long keyLong1) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(2);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(2, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(2, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt1, keyLong1);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey2(int keyInt2, long keyLong2) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(3);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(3, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(3, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt2, keyLong2);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Reached only from toJson, for the key of the spy format entry, so its cell stays empty until
   * the first serialization.
   */
  private static String linkedKey3(int keyInt3, long keyLong3) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(4);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(4, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(4, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt3, keyLong3);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey4(int keyInt4, long keyLong4) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(5);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(5, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(5, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt4, keyLong4);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Callers pass keyInt5 & keyAnd5. Since keyAnd5 is -1, the int that reaches the target is
   * keyInt5 itself.
   */
  private static String linkedKey5(int keyInt5, long keyLong5) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(6);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(6, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(6, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt5, keyLong5);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey6(int keyInt6, long keyLong6) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(7);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(7, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(7, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt6, keyLong6);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey7(int keyInt7, long keyLong7) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(8);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(8, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(8, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt7, keyLong7);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey8(int keyInt8, long keyLong8) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(9);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(9, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(9, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt8, keyLong8);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey9(int keyInt9, long keyLong9) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(10);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(10, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(10, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt9, keyLong9);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey10(int keyInt10, long keyLong10) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(11);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(11, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(11, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt10, keyLong10);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Called only when the channel has at least one proxy server, so cell 12 may stay unlinked if no
   * such channel is serialized.
   */
  private static String linkedKey11(int keyInt11, long keyLong11) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(12);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(12, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(12, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt11, keyLong11);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Called once per array element in fromJson, more often than any other helper during
   * deserialization.
   */
  private static String linkedKey12(int keyInt12, long keyLong12) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(13);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(13, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(13, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt12, keyLong12);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * linkedKey13 to linkedKey24 (cells 14 to 25) supply the names that fromJson compares each type
   * against. Each is called only when the type's hash matches its case, so cases that never occur
   * are never linked.
   */
  private static String linkedKey13(int keyInt13, long keyLong13) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(14);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(14, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(14, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt13, keyLong13);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey14(int keyInt14, long keyLong14) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(15);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(15, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(15, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt14, keyLong14);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey15(int keyInt15, long keyLong15) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(16);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(16, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(16, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt15, keyLong15);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey16(int keyInt16, long keyLong16) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(17);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(17, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(17, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt16, keyLong16);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey17(int keyInt17, long keyLong17) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(18);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(18, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(18, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt17, keyLong17);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey18(int keyInt18, long keyLong18) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(19);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(19, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(19, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt18, keyLong18);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey19(int keyInt19, long keyLong19) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(20);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(20, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(20, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt19, keyLong19);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey20(int keyInt20, long keyLong20) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(21);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(21, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(21, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt20, keyLong20);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey21(int keyInt21, long keyLong21) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(22);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(22, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(22, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt21, keyLong21);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey22(int keyInt22, long keyLong22) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(23);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(23, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(23, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt22, keyLong22);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey23(int keyInt23, long keyLong23) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(24);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(24, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(24, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt23, keyLong23);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey24(int keyInt24, long keyLong24) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(25);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(25, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(25, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt24, keyLong24);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * linkedKey25 to linkedKey36 (cells 26 to 37) supply the value keys read after a type is
   * recognised, one for each fieldIndex from 0 to 11.
   */
  private static String linkedKey25(int keyInt25, long keyLong25) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(26);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(26, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(26, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt25, keyLong25);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey26(int keyInt26, long keyLong26) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(27);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(27, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(27, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt26, keyLong26);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey27(int keyInt27, long keyLong27) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(28);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(28, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(28, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt27, keyLong27);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey28(int keyInt28, long keyLong28) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(29);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(29, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(29, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt28, keyLong28);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey29(int keyInt29, long keyLong29) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(30);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(30, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(30, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt29, keyLong29);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey30(int keyInt30, long keyLong30) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(31);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(31, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(31, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt30, keyLong30);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey31(int keyInt31, long keyLong31) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(32);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(32, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(32, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt31, keyLong31);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey32(int keyInt32, long keyLong32) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(33);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(33, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(33, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt32, keyLong32);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey33(int keyInt33, long keyLong33) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(34);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(34, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(34, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt33, keyLong33);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey34(int keyInt34, long keyLong34) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(35);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(35, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(35, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt34, keyLong34);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  private static String linkedKey35(int keyInt35, long keyLong35) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(36);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(36, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(36, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt35, keyLong35);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  /**
   * Uses cell 37, the last of the 38 in CallSiteLinker.cells; another helper would need the array
   * enlarged to fit its slot.
   */
  private static String linkedKey36(int keyInt36, long keyLong36) {
    CallSiteLinker cachedCallSite = CallSiteLinker.cells.get(37);
    if (cachedCallSite == null) {
      try {
        cachedCallSite =
            CallSiteLinker.keep(37, CallSiteLinker.site(
                ChannelJsonCodec.linkHandle(), MethodHandles.lookup(),
                "", ChannelJsonCodec.decodeStringType()), null);
      } catch (LinkageError linkageError) {
        cachedCallSite = CallSiteLinker.keep(37, null, linkageError);
      }
    }
    try {
      return (String) ((CallSite) cachedCallSite.get()).getTarget()
          .invokeExact(keyInt36, keyLong36);
    } catch (Throwable throwable) {
      throw CallSiteLinker.pass(throwable);
    }
  }

  // Lazily linked call sites and handles, one cell per site.
  private static final class CallSiteLinker {
    /**
     * Shared across threads; a null element means that site or handle has not been linked yet. The
     * size of 38 covers cell 1 for linkHandle plus cells 0 and 2 to 37 for linkedKey0 to
     * linkedKey36.
     */
    static final AtomicReferenceArray<CallSiteLinker> cells =
        new AtomicReferenceArray<>(38);
    /**
     * Holds either a linked value or the LinkageError from linking. Every keep call in this class
     * passes exactly one of the two as non-null.
     */
    final Object value;
    final LinkageError error;

    CallSiteLinker(final Object value, final LinkageError error) {
      this.value = value;
      this.error = error;
    }

    /**
     * compareAndSet makes the first stored entry win. A thread that loses the race gets back the
     * winner's entry, so all callers of a slot use the same object even if several threads linked
     * it at once.
     */
    static CallSiteLinker keep(final int slot, final Object value, final LinkageError error) {
      cells.compareAndSet(slot, null, new CallSiteLinker(value, error));
      return cells.get(slot);
    }

    /**
     * Replays a stored linking failure by throwing the same LinkageError instance each time.
     */
    Object get() {
      if (this.error != null) {
        throw this.error;
      }
      return this.value;
    }

    /**
     * parts holds the Lookup, name and MethodType in the order the factory expects, which is why
     * parts[2] is the type compared against. The result must be a CallSite whose target has
     * exactly that type. Errors pass through, and any other Throwable is wrapped in
     * BootstrapMethodError, so callers only need to catch LinkageError.
     */
    static Object site(final MethodHandle factory, final Object... parts) {
      try {
        Object value = factory.invokeWithArguments(parts);
        if (!(value instanceof CallSite)) {
          throw new ClassCastException();
        } else {
          // Checking the target type once here turns a mismatch into a linking error, instead of a
          // WrongMethodTypeException on every invokeExact.
          if (!((CallSite) value).getTarget().type().equals(parts[2])) {
            throw new WrongMethodTypeException();
          }
          return value;
        }
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Refuses a factory with fewer than two parameters or without a Lookup first, throwing
     * BootstrapMethodError before calling it. Otherwise it calls the factory with parts and passes
     * the result through MethodHandles.identity for the class in parts[2], so a result that cannot
     * be converted to that class fails.
     */
    static Object constant(final MethodHandle p, final Object... parts) {
      try {
        if (p.type().parameterCount() < 2
            || p.type()
                .parameterType(0) != java.lang.invoke.MethodHandles.Lookup.class) {
          throw new BootstrapMethodError();
        }
        return MethodHandles.identity((Class<?>) parts[2])
            .invoke(p.invokeWithArguments(parts));
      } catch (Error e) {
        throw e;
      } catch (Throwable t) {
        throw new BootstrapMethodError(t);
      }
    }

    /**
     * Maps a reflective lookup failure to the LinkageError a linker would raise. An existing
     * LinkageError cause is returned as is. Otherwise IllegalAccessException,
     * NoSuchMethodException and NoSuchFieldException become IllegalAccessError, NoSuchMethodError
     * and NoSuchFieldError, and anything else becomes IncompatibleClassChangeError. For example, a
     * NoSuchMethodException with no cause yields a NoSuchMethodError whose cause is that
     * exception.
     */
    static LinkageError failure(final ReflectiveOperationException exception) {
      if (exception.getCause() instanceof LinkageError) {
        return (LinkageError) exception.getCause();
      }
      LinkageError exception2 = new IncompatibleClassChangeError(
          exception.getMessage());
      if (exception instanceof IllegalAccessException) {
        exception2 = new IllegalAccessError(exception.getMessage());
      }
      if (exception instanceof NoSuchMethodException) {
        exception2 = new NoSuchMethodError(exception.getMessage());
      }
      if (exception instanceof NoSuchFieldException) {
        exception2 = new NoSuchFieldError(exception.getMessage());
      }
      // initCause can be set only once. The errors created above were built with a message only
      // and have no cause yet, so this call succeeds.
      exception2.initCause(
          exception.getCause() == null ? exception : exception.getCause());
      return exception2;
    }

    /**
     * Throws its argument unchanged, whatever its type, because the cast to T is erased. It is
     * declared to return RuntimeException only so that call sites can write throw pass(t) and
     * satisfy the compiler.
     */
    static <T extends Throwable> RuntimeException pass(final Throwable failure)
        throws T {
      throw (T) failure;
    }
  }

}
