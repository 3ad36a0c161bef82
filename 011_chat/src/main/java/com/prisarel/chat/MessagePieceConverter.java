/*
 * Converts between MessagePiece arrays and org.json arrays. decode2 passes pieces to serialize2,
 * which writes two-key JSON objects. encode passes such an array to deserialize, which builds
 * TagEntry objects and uses the recursive parseComponent for their components. Every JSON key and
 * message those methods use comes from a linkedStringN helper: it links a MutableCallSite through
 * bootstrap to the private method a, which decrypts a Base64 entry of encodedStrings with a key
 * built through DESKeySpec from its long argument, then caches the text in decodedStrings. The
 * static initializer has to finish first, because it sets the maskValue indices and keys, sizes
 * both string tables and fills encodedStrings.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.util.Component;
import com.prisarel.chat.api.util.MessagePiece;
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
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * Implements ValueCodec, with the conversion direction fixed by the code: decode2 produces a
 * JSONArray and encode consumes one, whatever the method names suggest.
 */
public class MessagePieceConverter implements ValueCodec {

    /**
     * The maskValue fields are set once, in the static initializer or in initEncodedStrings. Int
     * fields are passed as the index argument of the linkedString helpers (some after an AND with
     * a second int) or serve as loop starts. Long fields are passed as the key argument, often as
     * the XOR of two fields.
     */
    private static int maskValue001;
    private static long maskValue002;
    private static long maskValue003;
    private static int maskValue004;
    private static long maskValue005;
    private static int maskValue006;
    private static long maskValue007;
    private static long maskValue008;
    private static long maskValue009;
    private static long maskValue010;
    private static long maskValue011;
    private static int maskValue012;
    private static int maskValue013;
    private static int maskValue014;
    private static long maskValue015;
    private static long maskValue016;
    private static long maskValue017;
    private static long maskValue018;
    private static long maskValue019;
    private static int maskValue020;
    private static int maskValue021;
    private static long maskValue022;
    private static long maskValue023;
    private static int maskValue024;
    private static int maskValue025;
    private static long maskValue026;
    private static int maskValue027;
    private static long maskValue028;
    /**
     * Holds the Base64 ciphertexts that initEncodedStrings writes into slots 0 to 39 and that a()
     * decodes on demand. Its length comes from maskValue083 and must be at least 40, or those
     * writes throw ArrayIndexOutOfBoundsException inside the static initializer.
     */
    private static String[] encodedStrings;
    private static int maskValue029;
    private static long maskValue030;
    private static long maskValue031;
    private static long maskValue032;
    private static long maskValue033;
    private static long maskValue034;
    private static long maskValue035;
    private static long maskValue036;
    private static long maskValue037;
    private static int maskValue038;
    private static long maskValue039;
    private static int maskValue040;
    private static long maskValue041;
    private static int maskValue042;
    private static int maskValue043;
    private static int maskValue044;
    private static long maskValue045;
    private static long maskValue046;
    private static int maskValue047;
    private static long maskValue048;
    private static long maskValue049;
    private static int maskValue050;
    /**
     * Cache that runs parallel to encodedStrings. Slot i stays null until a(i, key) first decrypts
     * encodedStrings[i], and after that the stored text is returned directly. Because the cache is
     * keyed by index alone, a later call with the same index and another key still gets the first
     * result.
     */
    private static String[] decodedStrings;
    private static int maskValue051;
    private static int maskValue052;
    private static long maskValue053;
    private static int maskValue054;
    private static long maskValue055;
    private static int maskValue056;
    private static long maskValue057;
    private static int maskValue058;
    private static int maskValue059;
    private static int maskValue060;
    private static long maskValue061;
    private static long maskValue062;
    private static long maskValue063;
    private static long maskValue064;
    private static long maskValue065;
    private static int maskValue066;
    private static long maskValue067;
    private static int maskValue068;
    private static long maskValue069;
    private static long maskValue070;
    private static long maskValue071;
    private static long maskValue072;
    private static int maskValue073;
    private static int maskValue074;
    private static long maskValue075;
    private static long maskValue076;
    private static long maskValue077;
    private static int maskValue078;
    private static long maskValue079;
    private static long maskValue080;
    private static int maskValue081;
    private static long maskValue082;
    private static int maskValue083;
    private static int maskValue084;
    private static long maskValue085;
    private static int maskValue086;
    private static int maskValue087;
    private static long maskValue088;
    private static int maskValue089;
    private static long maskValue090;
    private static int maskValue091;
    private static int maskValue092;
    private static int maskValue093;
    private static int maskValue094;
    private static int maskValue095;
    private static long maskValue096;
    private static int maskValue097;
    private static long maskValue098;
    private static long maskValue099;
    private static long maskValue100;
    private static int maskValue101;
    private static long maskValue102;
    private static long maskValue103;
    private static int maskValue104;
    private static int maskValue105;
    private static long maskValue106;
    private static int maskValue107;
    /**
     * Assigned inside initEncodedStrings rather than in the static block, and XORed there with the
     * same constant that a() folds into its own key.
     */
    private static long maskValue108;
    private static int maskValue109;
    private static int maskValue110;
    private static int maskValue111;
    private static long maskValue112;
    private static long maskValue113;
    private static int maskValue114;
    private static int maskValue115;
    private static long maskValue116;
    /**
     * Initialised at its declaration, so it is set before the static block runs; reversing the
     * bits of 0 gives 0.
     */
    private static int maskValue117 = Integer.reverse(0);
    private static int maskValue118;
    private static long maskValue119;

    static {
        // Static initialisation runs top to bottom. An expression of the form x >>> n | x << -n
        // (or << ~n + 1, which equals -n) rotates the 32-bit x right by n mod 32. For example, 16
        // >>> 33 | 16 << -33 rotates by 1 and gives 8, and the trailing & ~0 changes nothing.
        // Rotating 0 gives 0, so maskValue089 is 0.
        maskValue089 = (0 >>> 255 | 0 << ~255 + 1) & ~0;
        // -1 has every bit set, so any rotation of it is -1 again. maskValue006 is therefore -1,
        // and the AND with it in serialize2 leaves maskValue089 unchanged.
        maskValue006 = -1 >>> 114 | -1 << -114;
        // Long.reverse mirrors the 64 bits, so bit 0 trades places with bit 63 and so on. Many
        // long fields receive the reverse of this same constant and therefore hold equal values.
        maskValue016 = Long.reverse(1523070257235096090L);
        maskValue104 = (2 >>> 97 | 2 << -97) & ~0;
        // Integer.reverse(-1) is -1, so maskValue060, maskValue109 and maskValue013 leave the
        // other operand unchanged in the AND expressions that use them.
        maskValue060 = Integer.reverse(-1);
        maskValue070 = Long.reverse(1523070257235096090L);
        // Reversing 0 gives 0, so deserialize's loop, which starts at maskValue094, begins at the
        // first element.
        maskValue094 = Integer.reverse(0);
        maskValue114 = 65536 >>> 15 | 65536 << ~15 + 1;
        maskValue109 = Integer.reverse(-1);
        maskValue077 = Long.reverse(1523070257235096090L);
        maskValue092 = (1536 >>> 233 | 1536 << -233) & ~0;
        maskValue002 = Long.reverse(1523070257235096090L);
        maskValue001 = 32768 >>> 237 | 32768 << ~237 + 1;
        // Pairs like maskValue017 and maskValue049 hold the reverses of two fixed constants.
        // parseComponent passes their XOR as the key, so changing either field changes the key
        // used for that slot.
        maskValue017 = Long.reverse(-3088615761192291814L);
        maskValue049 = Long.reverse(-4611686018427387904L);
        maskValue040 = Integer.reverse(-1610612736);
        maskValue090 = Long.reverse(-3088615761192291814L);
        maskValue036 = Long.reverse(-4611686018427387904L);
        maskValue105 = (3072 >>> 201 | 3072 << ~201 + 1) & ~0;
        maskValue028 = Long.reverse(-3088615761192291814L);
        maskValue003 = Long.reverse(-4611686018427387904L);
        maskValue086 = Integer.reverse(-536870912);
        maskValue099 = Long.reverse(-3088615761192291814L);
        maskValue034 = Long.reverse(-4611686018427387904L);
        maskValue024 = Integer.reverse(268435456);
        maskValue023 = Long.reverse(1523070257235096090L);
        maskValue027 = Integer.reverse(-1879048192);
        maskValue048 = Long.reverse(-3088615761192291814L);
        maskValue072 = Long.reverse(-4611686018427387904L);
        maskValue081 = (160 >>> 100 | 160 << ~100 + 1) & ~0;
        maskValue100 = Long.reverse(-3088615761192291814L);
        maskValue057 = Long.reverse(-4611686018427387904L);
        maskValue042 = Integer.reverse(-805306368);
        maskValue075 = Long.reverse(-3088615761192291814L);
        maskValue037 = Long.reverse(-4611686018427387904L);
        maskValue012 = 6291456 >>> 51 | 6291456 << -51;
        maskValue015 = Long.reverse(-3088615761192291814L);
        maskValue076 = Long.reverse(-4611686018427387904L);
        maskValue078 = 851968 >>> 208 | 851968 << ~208 + 1;
        maskValue116 = Long.reverse(1523070257235096090L);
        maskValue091 = (-1073741823 >>> 157 | -1073741823 << ~157 + 1) & ~0;
        // Rotating -1 yields -1. The ANDs with maskValue074, maskValue004, maskValue084 and
        // maskValue052 in parseComponent therefore keep the other index operand as it is.
        maskValue074 = (-1 >>> 39 | -1 << -39) & ~0;
        maskValue088 = Long.reverse(1523070257235096090L);
        maskValue050 = 62914560 >>> 246 | 62914560 << -246;
        maskValue046 = Long.reverse(-3088615761192291814L);
        maskValue032 = Long.reverse(-4611686018427387904L);
        maskValue118 = 131072 >>> 109 | 131072 << -109;
        maskValue045 = Long.reverse(-3088615761192291814L);
        maskValue041 = Long.reverse(-4611686018427387904L);
        maskValue110 = Integer.reverse(-2013265920);
        maskValue103 = Long.reverse(-3088615761192291814L);
        maskValue069 = Long.reverse(-4611686018427387904L);
        maskValue059 = 37748736 >>> 245 | 37748736 << ~245 + 1;
        maskValue004 = (-1 >>> 62 | -1 << -62) & ~0;
        maskValue096 = Long.reverse(1523070257235096090L);
        maskValue101 = Integer.reverse(-939524096);
        maskValue026 = Long.reverse(-3088615761192291814L);
        maskValue061 = Long.reverse(-4611686018427387904L);
        maskValue111 = 10240 >>> 233 | 10240 << ~233 + 1;
        maskValue098 = Long.reverse(-3088615761192291814L);
        maskValue062 = Long.reverse(-4611686018427387904L);
        maskValue087 = Integer.reverse(-1476395008);
        maskValue084 = -1 >>> 104 | -1 << -104;
        maskValue112 = Long.reverse(1523070257235096090L);
        maskValue115 = Integer.reverse(1744830464);
        maskValue082 = Long.reverse(-3088615761192291814L);
        maskValue113 = Long.reverse(-4611686018427387904L);
        maskValue066 = Integer.reverse(-402653184);
        maskValue022 = Long.reverse(1523070257235096090L);
        maskValue051 = Integer.reverse(402653184);
        maskValue008 = Long.reverse(1523070257235096090L);
        maskValue043 = Integer.reverse(-1744830464);
        maskValue080 = Long.reverse(-3088615761192291814L);
        maskValue011 = Long.reverse(-4611686018427387904L);
        maskValue021 = Integer.reverse(1476395008);
        maskValue010 = Long.reverse(-3088615761192291814L);
        maskValue063 = Long.reverse(-4611686018427387904L);
        maskValue044 = (54 >>> 129 | 54 << -129) & ~0;
        maskValue065 = Long.reverse(-3088615761192291814L);
        maskValue030 = Long.reverse(-4611686018427387904L);
        maskValue014 = Integer.reverse(939524096);
        maskValue052 = -1 >>> 26 | -1 << ~26 + 1;
        maskValue018 = Long.reverse(1523070257235096090L);
        maskValue020 = Integer.reverse(-1207959552);
        maskValue009 = Long.reverse(1523070257235096090L);
        // Rotating 0 yields 0, so the structured-data loop in parseComponent starts at the first
        // array element.
        maskValue107 = (0 >>> 125 | 0 << ~125 + 1) & ~0;
        maskValue025 = Integer.reverse(2013265920);
        maskValue007 = Long.reverse(-3088615761192291814L);
        maskValue039 = Long.reverse(-4611686018427387904L);
        maskValue093 = (31744 >>> 234 | 31744 << -234) & ~0;
        maskValue019 = Long.reverse(-3088615761192291814L);
        maskValue033 = Long.reverse(-4611686018427387904L);
        maskValue054 = 1024 >>> 229 | 1024 << -229;
        maskValue079 = Long.reverse(1523070257235096090L);
        maskValue047 = 536870916 >>> 221 | 536870916 << ~221 + 1;
        maskValue053 = Long.reverse(-3088615761192291814L);
        maskValue071 = Long.reverse(-4611686018427387904L);
        maskValue056 = 142606336 >>> 54 | 142606336 << -54;
        maskValue067 = Long.reverse(-3088615761192291814L);
        maskValue119 = Long.reverse(-4611686018427387904L);
        maskValue038 = Integer.reverse(-1006632960);
        maskValue005 = Long.reverse(-3088615761192291814L);
        maskValue055 = Long.reverse(-4611686018427387904L);
        maskValue058 = 2359296 >>> 176 | 2359296 << ~176 + 1;
        maskValue035 = Long.reverse(1523070257235096090L);
        maskValue068 = Integer.reverse(-1543503872);
        maskValue085 = Long.reverse(-3088615761192291814L);
        maskValue031 = Long.reverse(-4611686018427387904L);
        maskValue097 = (1216 >>> 5 | 1216 << ~5 + 1) & ~0;
        maskValue013 = Integer.reverse(-1);
        maskValue064 = Long.reverse(1523070257235096090L);
        maskValue029 = Integer.reverse(-469762048);
        maskValue102 = Long.reverse(-3088615761192291814L);
        maskValue106 = Long.reverse(-4611686018427387904L);
        // Also 0, so the children loop in parseComponent starts at the first array element.
        maskValue095 = (0 >>> 2 | 0 << -2) & ~0;
        maskValue073 = Integer.reverse(335544320);
        maskValue083 = 163840 >>> 172 | 163840 << ~172 + 1;
        // Both tables are sized from fields assigned just above. If these allocations ran before
        // those assignments, the tables would be sized from the default 0 and the writes in
        // initEncodedStrings would fail.
        decodedStrings = new String[maskValue073];
        encodedStrings = new String[maskValue083];
        // Must follow the two allocations because it writes into encodedStrings. A non-Error
        // exception escaping here becomes the cause of an ExceptionInInitializerError, and later
        // uses of the class then fail with NoClassDefFoundError.
        initEncodedStrings();
    }

    /**
     * Call-site bootstrap reached through bootstrapHandle and CallSiteLinkage.site, with the
     * (Lookup, String, MethodType) shape that bootstrapType declares. It resolves a static method
     * of this class, adapts the handle to the requested site type and wraps it in a
     * MutableCallSite, which the linkedString helpers then invoke.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String methodName, MethodType type) {
        try {
            // The descriptor text from DescriptorDecoder16 is parsed against this class's loader.
            // If it does not give the target's exact parameter and return types, findStatic throws
            // and the catch below reports the failure.
            MethodType expectedType = MethodType.fromMethodDescriptorString(DescriptorDecoder16.buildText("", (byte) 96, 70), MessagePieceConverter.class.getClassLoader());
            // The lookup passed in is created inside this class by the linkedString helpers, which
            // is what allows findStatic to reach a private method.
            MethodHandle implementation = lookup.findStatic(MessagePieceConverter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), expectedType);
            // asType converts the handle to the site's type. Every caller shown passes
            // stringSiteType(), which takes (int, long) and returns String, so the invokeExact
            // calls in the helpers match exactly.
            return new MutableCallSite(implementation.asType(type));
        } catch (Exception e) {
            // A failure such as a bad descriptor or a missing method becomes a RuntimeException
            // whose message includes the site name and type. CallSiteLinkage.site wraps it in
            // BootstrapMethodError, and the calling helper stores that error in its cell.
            throw new RuntimeException(StringDecoderHelper.resolveText("", (byte) 96, 69) + methodName + ExceptionMessages2.loadText("", (byte) 96, 68) + type.toString(), e);
        }
    }

    @Override
    public Object decode2(Object o) {
        // The argument must be a MessagePiece[]; any other type throws ClassCastException before
        // serialize2 runs.
        return serialize2((MessagePiece[]) o);
    }

    /**
     * Fills encodedStrings from the text helper classes; the static initializer calls it once,
     * after both tables exist. Before the fill it builds an eight-byte key from maskValue108 and
     * initialises a Cipher in decrypt mode with a DESKeySpec key, the same way a() does. Any
     * Throwable is handed to rethrow.
     */
    private static void initEncodedStrings() {
        try {
            maskValue108 = 6363496432054355115L;
            // salt combines maskValue108 with the constant a() also uses, so the byte layout below
            // is built the same way as the one a() builds from its own key.
            long salt = maskValue108 ^ 0xab741b4fc9fbe053L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits salt big-endian. Byte 0 is the top 8 bits, and for i from 1 to 7 the shift
            // left by i*8 moves byte i to the top before >>> 56 brings it down. For salt
            // 0x0102030405060708 the array becomes 1, 2, 3, 4, 5, 6, 7, 8.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (salt >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (salt << (i * 8) >>> 56);
            }
            // DESKeySpec reads the first eight bytes of keyBytes. A key or parameter problem
            // throws here and reaches the catch below.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With cases equal to 1, the loop body runs once with i = 0, so the case 0 branch
            // supplies the entries at indices 0 to 39 that a() later decodes.
            int cases = 1;
            for (int i = 0; i < cases; i++) {
                switch (i) {
                    case 0:
                        // Each entry comes from a text helper class. Within this branch the
                        // literal arguments differ between lines only in the final int. The
                        // returned text must be valid Base64, because a() decodes it with
                        // Base64.getDecoder().
                        encodedStrings[0] = HelpStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[1] = ServerStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[2] = StringDecoderHelper.loadText("", (byte) 72, 68);
                        encodedStrings[3] = ConfigStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[4] = ItemStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[5] = DescriptorDecoder2.readText("", (byte) 72, 67);
                        encodedStrings[6] = ConfigStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[7] = Base64Util.buildText("", (byte) 72, 70);
                        encodedStrings[8] = StringDecoderEHelper.loadText("", (byte) 72, 68);
                        encodedStrings[9] = MessageFormatterHelper.lookupText("", (byte) 72, 65);
                        encodedStrings[10] = MessageFormatterHelper.readText("", (byte) 72, 67);
                        encodedStrings[11] = ActionStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[12] = MessageFormatterHelper.loadText("", (byte) 72, 68);
                        encodedStrings[13] = MessageStrings.loadText("", (byte) 72, 68);
                        encodedStrings[14] = ChatChannelStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[15] = ChatStringsHelper.loadText("", (byte) 72, 68);
                        encodedStrings[16] = Base64Util.readText("", (byte) 72, 67);
                        encodedStrings[17] = ItemStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[18] = ExceptionMessages2.fetchText("", (byte) 72, 66);
                        encodedStrings[19] = ActionStrings.loadText("", (byte) 72, 68);
                        encodedStrings[20] = ConfigStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[21] = ChatChannelStrings.buildText("", (byte) 72, 70);
                        encodedStrings[22] = StringDecoder3Helper.readText("", (byte) 72, 67);
                        encodedStrings[23] = ChatChannelStrings.loadText("", (byte) 72, 68);
                        encodedStrings[24] = StringDecoder3Helper.resolveText("", (byte) 72, 69);
                        encodedStrings[25] = StringDecoderM.lookupText("", (byte) 72, 65);
                        encodedStrings[26] = HelpStrings.loadText("", (byte) 72, 68);
                        encodedStrings[27] = StringDecoderM.lookupText("", (byte) 72, 65);
                        encodedStrings[28] = ExceptionMessages.readText("", (byte) 72, 67);
                        encodedStrings[29] = DescriptorDecoder2.lookupText("", (byte) 72, 65);
                        encodedStrings[30] = PlayerStrings.buildText("", (byte) 72, 70);
                        encodedStrings[31] = ErrorMessageDecoder.buildText("", (byte) 72, 70);
                        encodedStrings[32] = ErrorMessageDecoder.lookupText("", (byte) 72, 65);
                        encodedStrings[33] = NoticeStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[34] = ActionStrings.buildText("", (byte) 72, 70);
                        encodedStrings[35] = ServerStrings.buildText("", (byte) 72, 70);
                        encodedStrings[36] = SoundStrings.readText("", (byte) 72, 67);
                        encodedStrings[37] = NoticeStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[38] = HelpStrings.readText("", (byte) 72, 67);
                        encodedStrings[39] = StringCipherHelper.buildText("", (byte) 72, 70);
                        break;
                    case 1:
                        encodedStrings[0] = ErrorStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[1] = StringDecoderM.fetchText("", (byte) 72, 66);
                        encodedStrings[2] = DescriptorDecoder.resolveText("", (byte) 72, 69);
                        encodedStrings[3] = ErrorStrings.loadText("", (byte) 72, 68);
                        encodedStrings[4] = ErrorStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[5] = StringDecoderHelper.resolveText("", (byte) 72, 69);
                        encodedStrings[6] = StringDecoder3Helper.fetchText("", (byte) 72, 66);
                        encodedStrings[7] = ErrorMessageDecoder.readText("", (byte) 72, 67);
                        encodedStrings[8] = ErrorMessageDecoder.loadText("", (byte) 72, 68);
                        encodedStrings[9] = StringDecoder3Helper.readText("", (byte) 72, 67);
                        encodedStrings[10] = ServerStrings.buildText("", (byte) 72, 70);
                        encodedStrings[11] = StringDecoderEHelper.readText("", (byte) 72, 67);
                        encodedStrings[12] = ErrorMessageDecoder.loadText("", (byte) 72, 68);
                        encodedStrings[13] = DescriptorDecoder2.fetchText("", (byte) 72, 66);
                        encodedStrings[14] = ErrorMessageDecoder.resolveText("", (byte) 72, 69);
                        encodedStrings[15] = ServerStrings.readText("", (byte) 72, 67);
                        encodedStrings[16] = ServerStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[17] = ExceptionMessages2.fetchText("", (byte) 72, 66);
                        encodedStrings[18] = FriendStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[19] = ExceptionMessages.buildText("", (byte) 72, 70);
                        encodedStrings[20] = NoticeStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[21] = ExceptionMessages2.resolveText("", (byte) 72, 69);
                        encodedStrings[22] = ItemStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[23] = MessageStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[24] = ServerStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[25] = ExceptionMessages.loadText("", (byte) 72, 68);
                        encodedStrings[26] = NoticeStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[27] = ItemStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[28] = ErrorStrings.buildText("", (byte) 72, 70);
                        encodedStrings[29] = PlayerStrings.lookupText("", (byte) 72, 65);
                        encodedStrings[30] = MessageDecoderHelper.loadText("", (byte) 72, 68);
                        encodedStrings[31] = StringDecoderM.buildText("", (byte) 72, 70);
                        encodedStrings[32] = ChannelStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[33] = PermissionStrings.fetchText("", (byte) 72, 66);
                        encodedStrings[34] = ItemStrings.loadText("", (byte) 72, 68);
                        encodedStrings[35] = ChannelStrings.resolveText("", (byte) 72, 69);
                        encodedStrings[36] = ItemStrings.loadText("", (byte) 72, 68);
                        encodedStrings[37] = ActionStrings.buildText("", (byte) 72, 70);
                        encodedStrings[38] = StringDecoderEHelper.loadText("", (byte) 72, 68);
                        encodedStrings[39] = MessageFormatterHelper.resolveText("", (byte) 72, 69);
                        break;
                    case 2:
                        encodedStrings[0] = PlayerStrings.fetchText("", (byte) 72, 66);
                        break;
                    case 4:
                        encodedStrings[0] = HelpStrings.readText("", (byte) 72, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes the original Throwable up unchanged, checked crypto exceptions
            // included. A non-Error then becomes the cause of the class's
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    /**
     * Builds a ComponentBuilder tree from one JSON object, using keys supplied by linkedString0 to
     * linkedString35. A required key gives the base text. Then at most one click setting and at
     * most one hover setting are applied, each chosen by the first matching key in a fixed order.
     * Finally an optional array is parsed recursively into children. The org.json getters used
     * here throw JSONException when a value is absent or of the wrong type.
     */
    private static ComponentBuilder parseComponent(JSONObject object) {
        // An object without the required key is rejected with IllegalArgumentException. The
        // message puts the object's JSON text between two decoded strings.
        if (!object.has(linkedString0(maskValue001, (long) (maskValue017 ^ (maskValue049))))) {
            throw new IllegalArgumentException(linkedString1(maskValue040, (long) (maskValue090 ^ (maskValue036))) + object + linkedString2(maskValue105, (long) (maskValue028 ^ (maskValue003))));
        }
        // createTextComponent seeds the builder with the string value; every later step edits this
        // same builder.
        ComponentBuilder builder = ComponentType.createTextComponent(object.getString(linkedString3(maskValue086, (long) (maskValue099 ^ (maskValue034)))));
        // The click settings form an else-if chain, so only the first matching branch applies. The
        // branches call, in order, editOpenUrl, editOpenFile, editRunCommand, editSuggestCommand,
        // editChangePage and editCopyToClipboard. An object with none of these keys gets no click
        // setting.
        if (object.has(linkedString4(maskValue024, maskValue023))) {
            builder.editOpenUrl(object.getString(linkedString5(maskValue027, (long) (maskValue048 ^ (maskValue072)))));
        } else if (object.has(linkedString6(maskValue081, (long) (maskValue100 ^ (maskValue057))))) {
            builder.editOpenFile(object.getString(linkedString7(maskValue042, (long) (maskValue075 ^ (maskValue037)))));
        } else if (object.has(linkedString8(maskValue012, (long) (maskValue015 ^ (maskValue076))))) {
            builder.editRunCommand(object.getString(linkedString9(maskValue078, maskValue116)));
        } else if (object.has(linkedString10(maskValue091 & maskValue074, maskValue088))) {
            builder.editSuggestCommand(object.getString(linkedString11(maskValue050, (long) (maskValue046 ^ (maskValue032)))));
        } else if (object.has(linkedString12(maskValue118, (long) (maskValue045 ^ (maskValue041))))) {
            // The page value is read with getInt, while the other click values are read as
            // strings.
            builder.editChangePage(object.getInt(linkedString13(maskValue110, (long) (maskValue103 ^ (maskValue069)))));
        } else if (object.has(linkedString14(maskValue059 & maskValue004, maskValue096))) {
            builder.editCopyToClipboard(object.getString(linkedString15(maskValue101, (long) (maskValue026 ^ (maskValue061)))));
        }
        // The hover settings form a second chain, independent of the click chain. It tries a text
        // value, then an item object, then an entity object, and applies the first that is
        // present.
        if (object.has(linkedString16(maskValue111, (long) (maskValue098 ^ (maskValue062))))) {
            builder.editShowText(object.getString(linkedString17(maskValue087 & maskValue084, maskValue112)));
        } else if (object.has(linkedString18(maskValue115, (long) (maskValue082 ^ (maskValue113))))) {
            // The item object supplies a material name string, an int amount, an optional meta
            // string and an optional array of entries.
            JSONObject itemObject = object.getJSONObject(linkedString19(maskValue066, maskValue022));
            String materialName = itemObject.getString(linkedString20(maskValue051, maskValue008));
            int amount = itemObject.getInt(linkedString21(maskValue043, (long) (maskValue080 ^ (maskValue011))));
            // The meta string is optional and is passed to editShowItem as null when its key is
            // absent.
            String meta = itemObject.has(linkedString22(maskValue021, (long) (maskValue010 ^ (maskValue063)))) ? itemObject.getString(linkedString23(maskValue044, (long) (maskValue065 ^ (maskValue030)))) : null;
            // LinkedHashMap keeps the array's order. If two entries share a key, the later value
            // replaces the earlier one while the key keeps its first position.
            Map<String, String> structuredData = new LinkedHashMap<>();
            if (itemObject.has(linkedString24(maskValue014 & maskValue052, maskValue018))) {
                JSONArray dataArray = itemObject.getJSONArray(linkedString25(maskValue020, maskValue009));
                // The loop covers the whole array. An empty array leaves the map empty, and
                // editShowItem is still called with it.
                for (int i = maskValue107; i < dataArray.length(); i++) {
                    JSONObject entryObject = dataArray.getJSONObject(i);
                    // Each entry must be an object holding two strings, one used as the map key
                    // and one as the value; anything else throws JSONException.
                    structuredData.put(entryObject.getString(linkedString26(maskValue025, (long) (maskValue007 ^ (maskValue039)))), entryObject.getString(linkedString27(maskValue093, (long) (maskValue019 ^ (maskValue033)))));
                }
            }
            builder.editShowItem(materialName, amount, meta, structuredData);
        } else if (object.has(linkedString28(maskValue054, maskValue079))) {
            JSONObject entityObject = object.getJSONObject(linkedString29(maskValue047, (long) (maskValue053 ^ (maskValue071))));
            // UUID.fromString throws IllegalArgumentException on malformed text. The third
            // argument is optional and is null when its key is missing.
            builder.editShowEntity(entityObject.getString(linkedString30(maskValue056, (long) (maskValue067 ^ (maskValue119)))), UUID.fromString(entityObject.getString(linkedString31(maskValue038, (long) (maskValue005 ^ (maskValue055))))), entityObject.has(linkedString32(maskValue058, maskValue035)) ? entityObject.getString(linkedString33(maskValue068, (long) (maskValue085 ^ (maskValue031)))) : null);
        }
        // Children are parsed by recursion, so nesting depth is bounded by the thread stack. An
        // empty array gives editChildren an empty list.
        if (object.has(linkedString34(maskValue097 & maskValue013, maskValue064))) {
            List<ComponentBuilder> children = new ArrayList<>();
            JSONArray jsonChildren = object.getJSONArray(linkedString35(maskValue029, (long) (maskValue102 ^ (maskValue106))));
            for (int i = maskValue095; i < jsonChildren.length(); i++) {
                // A child that is not a JSON object, or lacks the required key, aborts the whole
                // parse with an exception; no partial tree is returned.
                children.add(parseComponent(jsonChildren.getJSONObject(i)));
            }
            builder.editChildren(children);
        }
        // Returns the builder itself; the caller passes it on, for example to TagEntry.create in
        // deserialize.
        return builder;
    }

    @Override
    public Object encode(Object o) {
        // The argument must be a JSONArray or a ClassCastException is thrown; the result is the
        // TagEntry[] that deserialize builds.
        return deserialize((JSONArray) o);
    }

    // Resolved by name through the call-site bootstrap.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // derivedKey folds in 3 and the same constant initEncodedStrings uses. Callers often pass
        // an already combined key such as maskValue017 ^ maskValue049, so the final key is the XOR
        // of four values.
        long derivedKey = key ^ 3L ^ 0xab741b4fc9fbe053L;
        // Decrypts lazily: a slot is filled on first use and reused after that. An index outside
        // the table throws ArrayIndexOutOfBoundsException.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory cannot be obtained, a RuntimeException is thrown
                // with a message from PermissionStrings and no cause attached.
                throw new RuntimeException(PermissionStrings.fetchText("", (byte) 63, 66));
            }
            // Same big-endian split as in initEncodedStrings. For example, derivedKey
            // 0x1122334455667788 yields the bytes 0x11, 0x22 and so on up to 0x88.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted with doFinal and read as UTF-8. A wrong
            // key or bad input may throw BadPaddingException or IllegalBlockSizeException, which
            // the linkedString helpers pass up unchanged.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Produces one JSON object per piece, in array order. It holds the piece's key under the
     * string from linkedString36 and its component object under the string from linkedString37. A
     * null array throws NullPointerException from the for-each, and an empty array gives an empty
     * JSONArray.
     */
    public JSONArray serialize2(MessagePiece[] messages) {
        JSONArray array = new JSONArray();
        for (MessagePiece message : messages) {
            JSONObject jsonObject = new JSONObject();
            Component component = message.component();
            // Only a ComponentBuilder writes itself into jsonObject. For any other Component the
            // object stays empty, and the entry is still added with that empty component object.
            if (component instanceof ComponentBuilder) {
                ((ComponentBuilder) component).serialize(jsonObject);
            }
            JSONObject json = new JSONObject();
            json.put(linkedString36(maskValue089 & maskValue006, maskValue016), message.key());
            json.put(linkedString37(maskValue104 & maskValue060, maskValue070), jsonObject);
            // JSONArray.put appends, so output positions match input positions.
            array.put(json);
        }
        return array;
    }

    /**
     * Rebuilds one TagEntry per element, from the string under linkedString38's key and the
     * component parsed from the object under linkedString39's key. The output length equals
     * json.length(). An element that is not an object, or lacks these keys, throws, and no partial
     * array is returned. Output from serialize2 parses back only if its keys from linkedString36
     * and linkedString37 decode to the same text as these.
     */
    public TagEntry[] deserialize(JSONArray json) {
        TagEntry[] entry = new TagEntry[json.length()];
        for (int i = maskValue094; i < entry.length; i++) {
            JSONObject object = json.getJSONObject(i);
            entry[i] = TagEntry.create(object.getString(linkedString38(maskValue114 & maskValue109, maskValue077)), parseComponent(object.getJSONObject(linkedString39(maskValue092, maskValue002))));
        }
        return entry;
    }

    /**
     * Throws its argument unchanged while letting callers skip declaring checked types, because
     * the cast to the erased T is unchecked. The RuntimeException return type is not actually
     * returned; it lets callers write throw rethrow(x) so the compiler treats that path as ending.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Returns a decoded string through the cached call site in cell 0; parseComponent uses it for
     * its required-key check. On first use it links the site with CallSiteLinkage.site and stores
     * either the CallSite or the LinkageError in the cell. Later calls reuse what was stored, so a
     * failed link rethrows the same error without retrying.
     */
    private static String linkedString0(int index, long key) {
        // A null cell means no link has been stored yet. Two threads may both link, but keep lets
        // a single result win and both go on with it.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                // The name argument reaches bootstrap, which uses it only in its failure message.
                // stringSiteType() must match the cast and argument types of invokeExact below, or
                // site() rejects the link.
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                // The BootstrapMethodError thrown by site() is a LinkageError, so bootstrap
                // failures are stored here too.
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // get() rethrows a stored error. Otherwise the target is called with exactly (int,
            // long) and its result cast to String, which matches the site type.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // pass rethrows whatever a() threw, including its checked crypto exceptions, without
            // wrapping.
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Caches the handle to the bootstrap method in cell 1, the one cell that no string helper
     * uses. Lookup failures are turned into a LinkageError by failure() and stored, so later
     * requests rethrow instead of retrying.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                // findStatic needs the (Lookup, String, MethodType) to Object shape from
                // bootstrapType(), which matches bootstrap's signature.
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MessagePieceConverter.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the stored error if the lookup failed; otherwise it returns the handle that
        // site() invokes.
        return (MethodHandle) linked.get();
    }

    /**
     * Describes bootstrap's parameters, so that findStatic can locate it and site() can call it
     * with three arguments.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Type of every string site: an int index and a long key in, a String out. site() checks the
     * linked target against it.
     */
    private static MethodType stringSiteType() {
        return MethodType.methodType(String.class, new Class[]{int.class, long.class});
    }

    /**
     * Cell 2. Supplies the text placed before the object's JSON in parseComponent's missing-key
     * message. Same link-once logic as linkedString0.
     */
    private static String linkedString1(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 3. Supplies the text placed after the object's JSON in that same missing-key message.
     */
    private static String linkedString2(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(3, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 4. Gives the key whose string value seeds the text component in parseComponent.
     */
    private static String linkedString3(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(4, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 5. Gives the key tested first in the click chain, the branch that calls editOpenUrl.
     */
    private static String linkedString4(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(5, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 6. Gives the key whose string is passed to editOpenUrl.
     */
    private static String linkedString5(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(6, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 7. Gives the key tested for the editOpenFile branch, reached only when the first click
     * key is absent.
     */
    private static String linkedString6(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(7, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 8. Gives the key whose string is passed to editOpenFile.
     */
    private static String linkedString7(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(8);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(8, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 9. Gives the key tested for the editRunCommand branch.
     */
    private static String linkedString8(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(9);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(9, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 10. Gives the key read for editRunCommand; its key argument is a single long field
     * rather than an XOR.
     */
    private static String linkedString9(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(10);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(10, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 11. Gives the key tested for editSuggestCommand; its index is maskValue091 ANDed with
     * -1.
     */
    private static String linkedString10(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(11);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(11, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 12. Gives the key whose string is passed to editSuggestCommand.
     */
    private static String linkedString11(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(12);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(12, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 13. Gives the key tested for the editChangePage branch.
     */
    private static String linkedString12(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(13);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(13, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 14. Gives the key whose int value is passed to editChangePage.
     */
    private static String linkedString13(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(14);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(14, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 15. Gives the key tested for the last click branch, editCopyToClipboard.
     */
    private static String linkedString14(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(15);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(15, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 16. Gives the key whose string is passed to editCopyToClipboard.
     */
    private static String linkedString15(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(16);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(16, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 17. Gives the key tested first in the hover chain, the editShowText branch.
     */
    private static String linkedString16(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(17);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(17, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 18. Gives the key whose string is passed to editShowText.
     */
    private static String linkedString17(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(18);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(18, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 19. Gives the key tested for the item hover branch.
     */
    private static String linkedString18(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(19);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(19, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 20. Gives the key of the nested item object read by getJSONObject.
     */
    private static String linkedString19(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(20);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(20, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(20, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 21. Gives the key of the material name string inside the item object.
     */
    private static String linkedString20(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(21);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(21, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(21, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 22. Gives the key of the int amount inside the item object.
     */
    private static String linkedString21(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(22);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(22, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(22, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 23. Gives the key tested for the optional meta string.
     */
    private static String linkedString22(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(23);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(23, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(23, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 24. Gives the key read for the meta string when that test passes.
     */
    private static String linkedString23(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(24);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(24, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(24, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 25. Gives the key tested for the optional structured-data array.
     */
    private static String linkedString24(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(25);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(25, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(25, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 26. Gives the key of that array, read with getJSONArray.
     */
    private static String linkedString25(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(26);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(26, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(26, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 27. Gives the key whose string becomes the map key for each data entry.
     */
    private static String linkedString26(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(27);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(27, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(27, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 28. Gives the key whose string becomes the map value for each data entry.
     */
    private static String linkedString27(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(28);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(28, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(28, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 29. Gives the key tested for the entity hover branch, reached only when the text and
     * item keys are absent.
     */
    private static String linkedString28(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(29);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(29, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(29, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 30. Gives the key of the nested entity object.
     */
    private static String linkedString29(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(30);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(30, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(30, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 31. Gives the key of the first string passed to editShowEntity.
     */
    private static String linkedString30(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(31);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(31, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(31, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 32. Gives the key of the string parsed by UUID.fromString.
     */
    private static String linkedString31(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(32);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(32, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(32, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 33. Gives the key tested for the optional third editShowEntity argument.
     */
    private static String linkedString32(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(33);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(33, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(33, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 34. Gives the key read for that optional argument when present.
     */
    private static String linkedString33(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(34);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(34, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(34, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 35. Gives the key tested for the children array; its index is maskValue097 ANDed with
     * -1.
     */
    private static String linkedString34(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(35);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(35, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(35, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 36. Gives the key of the children array that parseComponent recurses over.
     */
    private static String linkedString35(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(36);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(36, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(36, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 37. Gives the key under which serialize2 stores message.key().
     */
    private static String linkedString36(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(37);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(37, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(37, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 38. Gives the key under which serialize2 stores the component object.
     */
    private static String linkedString37(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(38);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(38, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(38, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 39. Gives the key whose string deserialize passes as the first argument of
     * TagEntry.create.
     */
    private static String linkedString38(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(39);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(39, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(39, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Cell 40, the last of the 41. Gives the key of the component object that deserialize hands to
     * parseComponent.
     */
    private static String linkedString39(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(40);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(40, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", stringSiteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(40, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Memo for linkage results, shared by the helper methods. It has 41 cells: cell 1 holds the
     * bootstrap handle, and cells 0 and 2 to 40 serve linkedString0 to linkedString39. A stored
     * entry holds either a value or the LinkageError that prevented it.
     */
    private static final class CallSiteLinkage {
        /**
         * Cells start null. Once keep has set a cell, no shown code replaces it.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(41);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet stores the entry only while the cell is still null, so under a race the
         * first stored result wins and the other is discarded. Returning cells.get hands each
         * caller the winning entry.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // Rethrowing the stored error makes a failed link fail the same way on every later
            // call.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with arguments expected to be (lookup, name, type). The result must
         * be a CallSite whose target type equals arguments[2]. Otherwise a ClassCastException or
         * WrongMethodTypeException is raised and wrapped in BootstrapMethodError by the last
         * catch. Errors, including BootstrapMethodError, pass through as they are.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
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
         * Runs a bootstrap whose first parameter is a Lookup and casts its result to the class in
         * arguments[2] through an identity handle. A bootstrap with fewer than two parameters, or
         * another first type, is rejected with BootstrapMethodError.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        /**
         * Maps a reflective lookup failure to a LinkageError. A LinkageError cause is returned as
         * is. Otherwise IllegalAccessException becomes IllegalAccessError, NoSuchMethodException
         * becomes NoSuchMethodError, NoSuchFieldException becomes NoSuchFieldError, and any other
         * type becomes IncompatibleClassChangeError, each keeping the original message.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The new error's cause is the reflective exception's own cause when there is one, and
            // the exception itself otherwise.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow. The helpers write throw pass(x), so a
         * Throwable from invokeExact leaves unchanged whether it is checked or not.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
