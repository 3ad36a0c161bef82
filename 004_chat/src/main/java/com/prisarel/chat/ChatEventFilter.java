package com.prisarel.chat;

import com.prisarel.chat.api.events.PreMessageEvent;
import com.prisarel.chat.channel.PrivateChannel;
import com.prisarel.chat.channel.PublicChannel;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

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
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.Generated;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.AsyncPlayerChatEvent;

public class ChatEventFilter implements ChatModule {
    private static int decodeMask;
    private static int sentinelState;
    private final nChat chat;
    private static long finishedFlag;
    private static int cleanupEnabledFlag;
    private static int keyMaskAu;
    private static int bitMaskAf;
    private static int idleMarker;
    private static int encodedStrings;
    private static long cipherKey;
    private static int sectionMask;
    private static int successFlag;
    private static int argCount;
    private static int formatSeedE;
    private static long seedBc;
    private static int keyMaskAr;
    private static int bitMaskP;
    private static int keyMaskAn;
    private static final String decodedLabel;
    private static int bitMaskL;
    private static int maskS;
    private static long seedH;
    private static int seedV;
    private static long seedAy;
    private static int seedBu;
    private static int flagBi;
    private static long seedU;
    private static int splitIndex;
    private static int arraySizeAk;
    private static int cooldownBase;
    private static int argCountAg;
    private static int seedY;
    private static int argIndex;
    private static final Cache<AsyncPlayerChatEvent, Integer> encryptedStrings;
    private static int initialState;
    private static long seedF;
    private static int keyMaskAh;
    private static int sizeAd;
    private static int expiryBase;
    private static long seedBe;
    private static String[] spyFlag;
    private static long seedI2;
    private static int bitMaskAi;
    private static int sizeAw;
    private static long seedBl;
    private static int driverConstructor;
    private static int flagBo;
    private static int flagBp;
    private static int decodedSize;
    private static int flagBn;
    private static long bitMaskW;
    private static int keyMaskG;
    private static int emptyMarker;
    private static int indexN;
    private static long seedBv;
    private static int flagAm;
    private static int spySize;
    private static long seedAx;
    private static String[] decodedCache;
    private static long seedAs;
    private static long seedBb;
    private static long seedBw;
    private static final Cache<AsyncPlayerChatEvent, Integer> decryptedStrings;
    private static int flagBf;
    private static int privateFlag;
    private static int argCountBm;
    private static int counter = Integer.reverse(Integer.MIN_VALUE);
    private static int sizeBd;
    private static int bitMaskT;
    private static int encodedCount;
    private static int bitMaskAp;
    private static int cacheKeyBase;
    private static int flagBq;
    private static long seedBh;
    private static long bitMaskZ;
    private static int seedBg;
    private static int bitMaskK;
    private static int cooldownFactor;
    private static int flagAj;
    private static long keyMaskAq;
    private static int bitMaskQ;
    private static int cleanupPeriod;

    static {
        encodedStrings = (0 >>> 213 | 0 << -213) & ~0;
        driverConstructor = Integer.reverse(0);
        cooldownFactor = Integer.reverse(Integer.MIN_VALUE);
        formatSeedE = 0 >>> 73 | 0 << ~73 + 1;
        seedF = Long.reverse(5971374961114695010L);
        keyMaskG = 512 >>> 201 | 512 << -201;
        seedH = Long.reverse(-6998991965712333470L);
        seedI2 = Long.reverse(-3746994889972252672L);
        argCount = 67108864 >>> 217 | 67108864 << ~217 + 1;
        bitMaskK = Integer.reverse(0);
        bitMaskL = Integer.reverse(Integer.MIN_VALUE);
        encodedCount = Integer.reverse(0);
        indexN = 33554432 >>> 25 | 33554432 << -25;
        cooldownBase = 0 >>> 31 | 0 << ~31 + 1;
        bitMaskP = Integer.reverse(Integer.MIN_VALUE);
        bitMaskQ = 4096 >>> 31 | 4096 << -31;
        cacheKeyBase = Integer.reverse(524288);
        maskS = 262144 >>> 49 | 262144 << ~49 + 1;
        bitMaskT = -1 >>> 219 | -1 << ~219 + 1;
        seedU = Long.reverse(5971374961114695010L);
        seedV = Integer.reverse(-1073741824);
        bitMaskW = Long.reverse(5971374961114695010L);
        expiryBase = Integer.reverse(536870912);
        seedY = -1 >>> 116 | -1 << ~116 + 1;
        bitMaskZ = Long.reverse(5971374961114695010L);
        cleanupEnabledFlag = 32768 >>> 79 | 32768 << ~79 + 1;
        cleanupPeriod = Integer.reverse(Integer.MIN_VALUE);
        initialState = (0 >>> 169 | 0 << ~169 + 1) & ~0;
        sizeAd = 2097152 >>> 245 | 2097152 << ~245 + 1;
        privateFlag = Integer.reverse(0);
        bitMaskAf = (0 >>> 173 | 0 << -173) & ~0;
        argCountAg = Integer.reverse(0);
        keyMaskAh = Integer.reverse(Integer.MIN_VALUE);
        bitMaskAi = (0 >>> 234 | 0 << -234) & ~0;
        flagAj = Integer.reverse(Integer.MIN_VALUE);
        arraySizeAk = 33554432 >>> 185 | 33554432 << -185;
        idleMarker = (0 >>> 76 | 0 << ~76 + 1) & ~0;
        flagAm = Integer.reverse(Integer.MIN_VALUE);
        keyMaskAn = Integer.reverse(0);
        emptyMarker = Integer.reverse(Integer.MIN_VALUE);
        bitMaskAp = 160 >>> 165 | 160 << ~165 + 1;
        keyMaskAq = Long.reverse(5971374961114695010L);
        keyMaskAr = Integer.reverse(1610612736);
        seedAs = Long.reverse(-6998991965712333470L);
        finishedFlag = Long.reverse(-3746994889972252672L);
        keyMaskAu = 32768 >>> 174 | 32768 << -174;
        splitIndex = (0 >>> 222 | 0 << ~222 + 1) & ~0;
        sizeAw = 917504 >>> 145 | 917504 << ~145 + 1;
        seedAx = Long.reverse(-6998991965712333470L);
        seedAy = Long.reverse(-3746994889972252672L);
        argIndex = 0 >>> 98 | 0 << ~98 + 1;
        sentinelState = Integer.reverse(268435456);
        seedBb = Long.reverse(-6998991965712333470L);
        seedBc = Long.reverse(-3746994889972252672L);
        sizeBd = 72 >>> 131 | 72 << -131;
        seedBe = Long.reverse(5971374961114695010L);
        flagBf = Integer.reverse(Integer.MIN_VALUE);
        seedBg = -2147483646 >>> 94 | -2147483646 << ~94 + 1;
        seedBh = Long.reverse(5971374961114695010L);
        flagBi = Integer.reverse(0);
        sectionMask = 45056 >>> 204 | 45056 << -204;
        decodeMask = Integer.reverse(-1);
        seedBl = Long.reverse(5971374961114695010L);
        argCountBm = Integer.reverse(0);
        flagBn = (67108864 >>> 122 | 67108864 << ~122 + 1) & ~0;
        flagBo = (0 >>> 132 | 0 << -132) & ~0;
        flagBp = Integer.reverse(Integer.MIN_VALUE);
        flagBq = Integer.reverse(Integer.MIN_VALUE);
        successFlag = (1 >>> 128 | 1 << ~128 + 1) & ~0;
        decodedSize = Integer.reverse(-1342177280);
        spySize = Integer.reverse(-1342177280);
        seedBu = Integer.reverse(805306368);
        seedBv = Long.reverse(-6998991965712333470L);
        seedBw = Long.reverse(-3746994889972252672L);
        decodedCache = new String[decodedSize];
        spyFlag = new String[spySize];
        initSpyFlags();
        decodedLabel = linkedString0(seedBu, seedBv ^ seedBw);
        decryptedStrings = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
        encryptedStrings = Caffeine.newBuilder().expireAfterWrite(1L, TimeUnit.MINUTES).build();
    }

    @EventHandler(
            priority = EventPriority.LOW,
            ignoreCancelled = true
    )
    public void handleLow(AsyncPlayerChatEvent event) {
        MessageFilter filter = this.chat.getFilterModule().getMessageFilter();
        if (filter != null && filter.check(event.getPlayer(), event.getMessage())) {
            encryptedStrings.put(event, driverConstructor);
        }

    }

    public static void markEvent(AsyncPlayerChatEvent event) {
        decryptedStrings.put(event, event.hashCode());
    }

    // Bootstrap for the string call sites: links them to a(int, long).
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatEventFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(PhraseCodec.A("\u00bf\u00e1\u00e3\u00c3\u00e7\u0106\u00fe\u0114\u0100\u00cf\u010d\u0103\u0111\u010b\u00d4\u00f9\u011b\u011a\u0112\u0118\u0112\u00e7", (byte) 12, 65), ChatEventFilter.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderThree.D("\u043c\u0449\u0448\u040b\u044b\u0447\u0442\u044b\u0456\u0445\u0412\u0447\u044d\u0447\u045b\u0417\u07aa\u079f\u07a0\u07a8\u0790\u07b7\u07b8\u07b8\u042b", (byte) 12, 68) + name + StringDecoderM.A("\u00d1", (byte) 12, 65) + type.toString(), e);
        }
    }

    public static boolean isMarked(AsyncPlayerChatEvent event) {
        return decryptedStrings.getIfPresent(event) == null ? (counter & 1) != 0 : (encodedStrings & 1) != 0;
    }

    // Fills the table of encrypted strings that a(int, long) decrypts on demand.
    private static void initSpyFlags() {
        try {
            cipherKey = 5089885125008259961L;
            long key = cipherKey ^ 0xad222e06c282cbadL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (key >>> 56));

            for (int index = 1; index < 8; ++index) {
                keyBytes[index] = (byte) ((int) (key << index * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            int tableCount = 1;
            for (int table = 0; table < tableCount; ++table) {
                switch (table) {
                    case 0:
                        spyFlag[0] = StringDecoder.B("\u0172\u0173\u0155\u0155\u0142\u0162\u0140\u0153\u016c\u013a\u0156\u0150\u017a\u013b\u016b\u0180\u0176\u0141\u017e\u0145\u0187\u0185\u014c\u014d", (byte) 61, 66);
                        spyFlag[1] = StringDecoder16.C("\u04e5\u04e6\u04c8\u04c8\u04b5\u04d5\u04b3\u04c6\u04df\u04ad\u04c9\u04c3\u04ed\u04ae\u04de\u04f3\u04e9\u04b4\u04f1\u04b8\u04fa\u04f8\u04bf\u04c0", (byte) 61, 67);
                        spyFlag[2] = DescriptorCodec.E("\u0565\u0554\u055c\u0543\u0555\u0541\u0552\u0575\u0550\u0578\u053b\u055b\u054a\u0554\u053d\u0575\u0576\u057e\u054d\u057b\u0553\u055a\u0580\u0551\u0546\u0584\u0589\u0568\u058d\u0589\u056c\u0551\u0580\u0587\u0553\u056d\u0572\u056f\u0587\u0594\u0598\u0586\u059c\u057d\u0557\u0578\u057c\u0580\u057b\u0574\u059d\u05a5\u05a3\u0598\u0575\u058a\u057f\u056a\u0580\u0581\u0596\u059d\u05a4\u0591\u05a2\u059e\u056d\u0580\u0570\u0570\u0584\u05b0\u058b\u0599\u05ad\u0573\u059c\u0589\u05bd\u0599\u0582\u059a\u0583\u0577\u0583\u059d\u0591\u05b8\u05ba\u0585\u05ac\u05ad\u05c6\u059f\u05ad\u05a4\u05bc\u05d4\u0593\u059d\u05cb\u05b5\u05ce\u05a2\u05b4\u05d9\u05d7\u05bc\u05cd\u05bf\u0592\u05ac\u05bb\u05e1\u05ce\u05d5\u05d4\u05c1\u05a2\u059f\u05b9\u05ab\u05de\u05e1\u05ad\u05dc\u05a2\u05ea", (byte) 61, 69);
                        spyFlag[3] = StringDecoderThree.A("\u0151\u015b\u013e\u012e\u016e\u0153\u0173\u0155\u0135\u0177\u0155\u016b\u0156\u0167\u014d\u016c\u013d\u015f\u0180\u013f\u0154\u0177\u0168\u0160\u0185\u016b\u016d\u0181\u0164\u016f\u0166\u015b", (byte) 61, 65);
                        spyFlag[4] = StringDecoder8.D("\u049d\u04b5\u04bd\u04be\u04e1\u04a5\u04ab\u04eb\u04dd\u04dd\u04d9\u04b4", (byte) 61, 68);
                        spyFlag[5] = StringDecoder13.C("\u04c6\u04be\u04c7\u04dc\u04a0\u04df\u04ba\u04ed\u04e9\u04ba\u04e1\u04b4", (byte) 61, 67);
                        spyFlag[6] = DescriptorDecoder.D("\u04c0\u04e2\u04b1\u04d0\u04b2\u04d2\u04c4\u04c6\u04e3\u04a8\u04aa\u04b4", (byte) 61, 68);
                        spyFlag[7] = MessageStringDecrypter.F("\u0553\u054b\u0554\u0569\u052d\u056c\u0547\u057a\u0576\u0547\u056e\u0541", (byte) 61, 70);
                        spyFlag[8] = StringDecoderF.D("\u04c6\u04be\u04c7\u04dc\u04a0\u04df\u04ba\u04ed\u04e9\u04ba\u04e1\u04b4", (byte) 61, 68);
                        spyFlag[9] = DescriptorDecoder.C("\u04c0\u04e2\u04b1\u04d0\u04b2\u04d2\u04c4\u04c6\u04e3\u04a8\u04aa\u04b4", (byte) 61, 67);
                        spyFlag[10] = StringDecoder10.A("\u014c\u013d\u0155\u0174\u0140\u012f\u0137\u0131\u014a\u016b\u0137\u0141", (byte) 61, 65);
                        spyFlag[11] = StringDecoder17.C("\u04e5\u04ae\u04b7\u04b9\u04b6\u04dc\u04ba\u04c0\u04a6\u04d7\u04f0\u04a9\u04a7\u04db\u04a5\u04d1\u04d2\u04f2\u04d2\u04ae\u04f0\u04f8\u04bf\u04c0", (byte) 61, 67);
                        spyFlag[12] = StringDecoder9.F("\u0572\u0573\u0555\u0555\u0542\u0562\u0540\u0553\u056c\u053a\u0556\u0550\u057a\u053b\u056b\u0580\u0576\u0541\u057e\u0545\u0587\u0585\u054c\u054d", (byte) 61, 70);
                        break;
                    case 1:
                        spyFlag[0] = StringDecoder13.D("\u04e5\u04e6\u04c8\u04c8\u04b5\u04d5\u04b3\u04c6\u04df\u04ad\u04c9\u04ac\u04a3\u04f3\u04cd\u04e3\u04e5\u04e8\u04ed\u04e0\u04ed\u04f8\u04bf\u04c0", (byte) 61, 68);
                        spyFlag[1] = StringDecoder17.A("\u0172\u0173\u0155\u0155\u0142\u0162\u0140\u0153\u016c\u013a\u0156\u016d\u0155\u0137\u0158\u0169\u0177\u0175\u015e\u0137\u013d\u014f\u014c\u014d", (byte) 61, 65);
                        spyFlag[2] = StringDecoder4.D("\u04d8\u04c7\u04cf\u04b6\u04c8\u04b4\u04c5\u04e8\u04c3\u04eb\u04ae\u04ce\u04bd\u04c7\u04b0\u04e8\u04e9\u04f1\u04c0\u04ee\u04c6\u04cd\u04f3\u04c4\u04b9\u04f7\u04fc\u04db\u0500\u04fc\u04df\u04c4\u04f3\u04fa\u04c6\u04e0\u04e5\u04e2\u04fa\u0507\u050b\u04f9\u050f\u04f0\u04ca\u04eb\u04ef\u04f3\u04ee\u04e7\u0510\u0518\u0516\u050b\u04e8\u04fd\u04f2\u04dd\u04f3\u04f4\u0509\u0510\u0517\u0504\u0515\u0511\u04e0\u04f3\u04e3\u04e3\u04f7\u0523\u04fe\u050c\u0520\u04e6\u050f\u04fc\u0530\u050c\u04f5\u050d\u04f6\u04ea\u04f6\u0510\u0504\u052b\u052d\u04f8\u051f\u0520\u0539\u0512\u0520\u0517\u052f\u0547\u0506\u0510\u053e\u0528\u0541\u0515\u0527\u054c\u054a\u052f\u0540\u0532\u0505\u051f\u052e\u0554\u0541\u0548\u0547\u0535\u0525\u0532\u0546\u0553\u0530\u054e\u0554\u0534\u051d\u051a", (byte) 61, 68);
                        spyFlag[3] = StringDecoder.D("\u04c4\u04ce\u04b1\u04a1\u04e1\u04c6\u04e6\u04c8\u04a8\u04ea\u04c8\u04de\u04c9\u04da\u04c0\u04df\u04b0\u04d2\u04f3\u04b2\u04c7\u04eb\u04ef\u04ed\u04c7\u04cd\u04d0\u04fd\u04d5\u0503\u04e1\u04c0", (byte) 61, 68);
                        spyFlag[4] = ByteStringDecoder.D("\u04c2\u04c2\u04a5\u04e4\u04a5\u04e9\u04da\u04df\u04bd\u04c5\u04e9\u04b4", (byte) 61, 68);
                        spyFlag[5] = StringDecoder10.B("\u013a\u0144\u0141\u0160\u014d\u016d\u0147\u0130\u0159\u0136\u015d\u015d\u0130\u0153\u0154\u0161\u0176\u0178\u014c\u0179\u0173\u0185\u014c\u014d", (byte) 61, 66);
                        spyFlag[6] = StringDecoder18.D("\u04ae\u04af\u04bc\u04c6\u04c0\u04d8\u04a6\u04ac\u04ee\u04e4\u04d9\u04b4", (byte) 61, 68);
                        spyFlag[7] = StringDecoderThree.C("\u04d7\u04bb\u04a4\u04a1\u04c0\u04d4\u04a4\u04ba\u049f\u04e3\u04c3\u04a2\u04f2\u04ce\u04b2\u04be\u04e5\u04b6\u04b4\u04b8\u04f3\u04c2\u04bf\u04c0", (byte) 61, 67);
                        spyFlag[8] = StringDecoderM.F("\u054a\u053e\u053e\u0555\u052d\u054e\u0554\u056c\u0537\u0563\u0545\u056b\u056c\u053f\u054a\u055c\u053b\u0560\u057b\u056e\u057c\u0575\u054c\u054d", (byte) 61, 70);
                        spyFlag[9] = StringDecoder4.C("\u04de\u04bf\u0499\u04a5\u04a0\u04e1\u04a9\u04aa\u04c4\u04ec\u04c7\u04b4", (byte) 61, 67);
                        spyFlag[10] = StringDecoderM.D("\u04bb\u04df\u04bb\u04b7\u049f\u04c6\u04dd\u04c0\u04b5\u04a5\u04b7\u04b4", (byte) 61, 68);
                        spyFlag[11] = StringDecoder16.D("\u04e5\u04ae\u04b7\u04b9\u04b6\u04dc\u04ba\u04c0\u04a6\u04d7\u04ef\u04c7\u04e7\u04e6\u04de\u04f2\u04dd\u04af\u04c0\u04ed\u04da\u04e8\u04bf\u04c0", (byte) 61, 68);
                        spyFlag[12] = MessageFormatter.E("\u0572\u0573\u0555\u0555\u0542\u0562\u0540\u0553\u056c\u053a\u0556\u0534\u054f\u0572\u057d\u056c\u057f\u053a\u0571\u056e\u0587\u0575\u054c\u054d", (byte) 61, 69);
                        break;
                    case 2:
                        spyFlag[0] = PhraseCodec.A("\u0128\u0161\u0126\u016b\u0165\u014b\u0142\u0158\u014b\u0172\u014b\u0167\u0155\u017c\u016e\u0162\u014b\u013d\u015c\u014f\u0174\u015f\u014c\u014d", (byte) 61, 65);
                        break;
                    case 4:
                        spyFlag[0] = StringDecoderM.E("\u052e\u0549\u0553\u056f\u056b\u052e\u0543\u0559\u057a\u055b\u057b\u055a\u054b\u054e\u0558\u0540\u0559\u0572\u0536\u0570\u0576\u0585\u054c\u054d", (byte) 61, 69);
                        break;
                    default:
                        break;
                }
            }

        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    private boolean processChat(AsyncPlayerChatEvent event) {
        Player player = event.getPlayer();
        if (ChatConfig.STRICT_FORMAT.asBoolean()) {
            String format = event.getFormat();
            if (!linkedString1(formatSeedE, seedF).equals(format)) {
                String expectedFormat = linkedString2(keyMaskG, seedH ^ seedI2);
                Object[] formatArgs = new Object[argCount];
                formatArgs[bitMaskK] = player.getName();
                formatArgs[bitMaskL] = event.getMessage();
                if (!String.format(expectedFormat, formatArgs).equals(format)) {
                    return encodedCount != 0;
                }
            }
        }

        if (!this.chat.getPlayerRegistry().isRegistered(player.getName())) {
            return indexN != 0;
        } else {
            ChatPlayer chatPlayer = this.chat.getPlayerManager().getPlayer(player);
            String message = event.getMessage();
            if (message.isEmpty()) {
                chatPlayer.sendMessage(Messages.EMPTY_MESSAGE.format(new Object[cooldownBase]));
                return bitMaskP != 0;
            } else if (message.length() <= bitMaskQ && ChatText.unescapeLegacy(message).length() <= cacheKeyBase) {
                if (decryptedStrings.getIfPresent(event) != null) {
                    decryptedStrings.invalidate(event);
                    return cleanupPeriod != 0;
                } else if (encryptedStrings.getIfPresent(event) != null) {
                    encryptedStrings.invalidate(event);
                    return initialState != 0;
                } else {
                    PublicChannel defaultChannel = ChatConfig.getDefaultChannel(this.chat, player);
                    if (defaultChannel == null) {
                        return sizeAd != 0;
                    } else {
                        ChannelSession session = ChannelManager.getSession(chatPlayer);
                        ChatLogEntry target = session.getSettings().getConversationTarget();
                        if (target != null) {
                            PrivateChannel senderChannel = this.chat.getChannels().getPrivateChannel(chatPlayer, privateFlag != 0);
                            PreMessageEvent preEvent = new PreMessageEvent(event, senderChannel);
                            this.chat.getPlatform().getPluginManager().callEvent(preEvent);
                            if (preEvent.isCancelled()) {
                                return bitMaskAf != 0;
                            } else if (!session.getSettings().isPrivateMessagesEnabled()) {
                                chatPlayer.sendMessage(Messages.PRIVATE_DISABLED.format(new Object[argCountAg]));
                                return keyMaskAh != 0;
                            } else {
                                ChatPlayer receiver = this.chat.getPlayerManager().getPlayer(target.getUniqueId());
                                if (chatPlayer == receiver) {
                                    session.getSettings().setConversationTarget(null);
                                    chatPlayer.sendMessage(Messages.SELF_MESSAGE.format(new Object[bitMaskAi]));
                                    return flagAj != 0;
                                } else if (receiver == null) {
                                    session.getSettings().setConversationTarget(null);
                                    Object[] offlineArgs = new Object[arraySizeAk];
                                    offlineArgs[idleMarker] = target.getName();
                                    chatPlayer.sendMessage(Messages.PLAYER_OFFLINE.format(offlineArgs));
                                    return flagAm != 0;
                                } else {
                                    PrivateChannel receiverChannel = this.chat.getChannels().getPrivateChannel(receiver, keyMaskAn != 0);
                                    final String privateMessage = message;
                                    Runnable privateTask = () -> {
                                        this.chat.getMessageSender().sendPrivate(senderChannel, receiverChannel, player, (Player) receiver.getHandle(), privateMessage);
                                    };
                                    if (event.isAsynchronous()) {
                                        privateTask.run();
                                    } else {
                                        this.chat.getScheduler(emptyMarker != 0).run(privateTask);
                                    }

                                    return successFlag != 0;
                                }
                            }
                        } else {
                            PublicChannel channel = session.getSettings().getChannel(defaultChannel);
                            if (message.startsWith(linkedString3(bitMaskAp, keyMaskAq))) {
                                String[] parts = message.split(linkedString4(keyMaskAr, seedAs ^ finishedFlag));
                                if (parts.length >= keyMaskAu && parts[splitIndex].length() > linkedString5(sizeAw, seedAx ^ seedAy).length()) {
                                    String command = parts[argIndex].substring(linkedString6(sentinelState, seedBb ^ seedBc).length());
                                    message = String.join(linkedString7(sizeBd, seedBe), Arrays.copyOfRange(parts, flagBf, parts.length));
                                    channel = (PublicChannel) this.chat.getChannels().getChannelByCommand(linkedString8(seedBg, seedBh) + command).orElse(channel);
                                }
                            }

                            PreMessageEvent preEvent = new PreMessageEvent(event, channel);
                            this.chat.getPlatform().getPluginManager().callEvent(preEvent);
                            if (preEvent.isCancelled()) {
                                return flagBi != 0;
                            } else {
                                if (!chatPlayer.hasPermission(channel.getPermission() + linkedString9(sectionMask & decodeMask, seedBl))) {
                                    if (session.isMuted(channel)) {
                                        chatPlayer.sendMessage(Messages.CHANNEL_MUTED.format(new Object[argCountBm]));
                                        return flagBn != 0;
                                    }

                                    if (ChannelRules.INSTANCE.isBlocked(channel)) {
                                        chatPlayer.sendMessage(Messages.CHANNEL_BLOCKED.format(new Object[flagBo]));
                                        return flagBp != 0;
                                    }
                                }

                                final PublicChannel targetChannel = channel;
                                final String publicMessage = message;
                                Runnable publicTask = () -> {
                                    this.chat.getMessageSender().sendPublic(targetChannel, player, session, publicMessage, event.getFormat());
                                };
                                if (event.isAsynchronous()) {
                                    publicTask.run();
                                } else {
                                    this.chat.getScheduler(flagBq != 0).run(publicTask);
                                }

                                return successFlag != 0;
                            }
                        }
                    }
                }
            } else {
                chatPlayer.sendMessage(linkedString10(maskS & bitMaskT, seedU));
                chatPlayer.sendMessage(linkedString11(seedV, bitMaskW) + message + linkedString12(expiryBase & seedY, bitMaskZ));
                return cleanupEnabledFlag != 0;
            }
        }
    }

    @EventHandler(
            priority = EventPriority.MONITOR,
            ignoreCancelled = true
    )
    public void handleMonitor(AsyncPlayerChatEvent event) {
        if (this.processChat(event)) {
            event.setCancelled(cooldownFactor != 0);
        }

    }

    // Decrypts the string at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long mixedKey = key ^ 0x33L ^ 0xad222e06c282cbadL;
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder5.B("\u0138\u0145\u0144\u0107\u0147\u0143\u013e\u0147\u0152\u0141\u010e\u0143\u0149\u0143\u0157\u0113\u04a6\u049b\u049c\u04a4\u048c\u04b3\u04b4\u04b4", (byte) 43, 66));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (mixedKey >>> 56));

            for (int position = 1; position < 8; ++position) {
                keyBytes[position] = (byte) ((int) (mixedKey << position * 8 >>> 56));
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(spyFlag[index])), StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    @Generated
    public ChatEventFilter(final nChat chat) {
        this.chat = chat;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String linkedString0(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(0, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChatEventFilter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflective));
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(1, null, failure);
            }
        }
        return (MethodHandle) cache.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType stringSiteType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    private static String linkedString1(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(2, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString2(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(3, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString3(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(4, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString4(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(5, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString5(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(6, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString6(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(7, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString7(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(8, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString8(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(9, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString9(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(10, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString10(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(11, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString11(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(12, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static String linkedString12(int site, long varIndex) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", stringSiteType()), null);
            } catch (LinkageError failure) {
                cache = CallSiteCache.keep(13, null, failure);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(site, varIndex);
        } catch (Throwable error) {
            throw CallSiteCache.pass(error);
        }
    }

    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(14);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object callSite = bootstrap.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) callSite).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return callSite;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) return (LinkageError) error.getCause();
            LinkageError mapped = new IncompatibleClassChangeError(error.getMessage());
            if (error instanceof IllegalAccessException) mapped = new IllegalAccessError(error.getMessage());
            if (error instanceof NoSuchMethodException) mapped = new NoSuchMethodError(error.getMessage());
            if (error instanceof NoSuchFieldException) mapped = new NoSuchFieldError(error.getMessage());
            mapped.initCause(error.getCause() == null ? error : error.getCause());
            return mapped;
        }

        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T) error;
        }
    }
}
