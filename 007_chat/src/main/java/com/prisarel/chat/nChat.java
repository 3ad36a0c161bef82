/*
 * Runs the plugin's lifecycle on top of PluginHost: onEnable builds the channel manager,
 * dispatcher, hooks and UUID store, registers commands and listeners, and wires proxy channels
 * when enabled, while onDisable closes the store and removes the injection. Every user-visible
 * text comes from a decodeSite method, which links a call site once through the bootstrap h,
 * caches it in LinkageCells, and calls its target with an int and a long. Those calls read state
 * set up during class initialization: the static seed fields, the Base64 table filled by
 * initEncodedStrings, and the decodedStrings cache that a() fills. The static block must finish
 * before any decodeSite call, and onEnable must run before the getters or isLoaded are used.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.nChatAPIHolder;
import com.prisarel.chat.loader.platform.BukkitLoader;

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
import java.sql.SQLException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * The overridden hooks here are onEnable, onDisable, injectDependencies and applyCompatibility.
 * Class initialization, including the static block, completes before the constructor body runs, so
 * the string tables are filled before the super call needs a decoded text.
 */
public class nChat extends PluginHost {

    /**
     * The component fields are created in onEnable and read through the getters. Each stays null
     * until onEnable reaches its assignment, so a getter called earlier, or after onEnable threw
     * partway, returns null.
     */
    private ChannelManager channelManager;
    private ChatHooks chatHooks;
    private UuidStore database;
    private MessageDispatcher messageDispatcher;
    private HistoryWriter historyWriter;
    /**
     * Assigned only when ChannelRules.isProxyEnabled() is true during onEnable; otherwise it stays
     * null for the life of the instance and getListener returns null.
     */
    private CallSiteTextHolder textHolder;

    /**
     * The seed fields are written once, in the static block (seedC excepted), and only read
     * afterwards. Callers use them in three ways: as the int and long arguments to a decodeSite
     * method, as array sizes and indices in onEnable, and as booleans by comparing with zero.
     * Changing one value can therefore alter a message, resize an array or flip a branch.
     */
    private static long seedAb;
    private static int seedAm;
    private static int seedD;
    /**
     * Cache of decrypted text, indexed like encodedStrings; a null slot means that entry has not
     * been decrypted yet. Its length comes from seedBv and must exceed every index that reaches a.
     */
    private static String[] decodedStrings;
    private static long seedAh;
    private static long seedBh;
    private static long seedAp;
    private static int seedR;
    private static int seedBo;
    private static int seedU;
    private static int seedBm;
    private static int seedBu;
    private static int seedBs;
    private static long seedBn;
    private static int seedAg;
    private static int seedBf;
    private static int seedAa;
    private static int seedBi;
    private static long seedBg;
    private static long seedZ;
    private static long seedAf;
    private static int seedBr;
    private static int seedM;
    private static int seedBw;
    private static long seedP;
    private static int seedAk;
    private static int seedG;
    private static long seedAo;
    private static long seedI;
    private static int seedAq;
    private static int seedBv;
    private static long seedBd;
    private static long seedL;
    private static long seedBq;
    private static int seedAv;
    private static int seedAd;
    private static int seedF;
    private static int seedBl;
    private static long seedE;
    private static long seedK;
    private static long seedW;
    /**
     * Base64 text of the encrypted entries, filled by initEncodedStrings during class
     * initialization. Its length comes from seedBw and must be at least 19, because the branch
     * that runs writes indices 0 through 18.
     */
    private static String[] encodedStrings;
    private static long seedBe;
    private static int seedAs;
    private static long seedBj;
    private static int seedBc;
    private static int seedAw;
    private static long seedAe;
    private static int seedAz;
    private static long seedY;
    private static long seedQ;
    private static long seedBb;
    private static int seedAt;
    private static long seedAc;
    private static long seedAl;
    /**
     * Not set in the static block but at the start of initEncodedStrings.
     */
    private static long seedC;
    private static long seedBa;
    private static long seedT;
    private static int seedAu;
    private static int seedBt;
    private static int seedAy;
    private static long seedS;
    private static int seedBp;
    private static long seedH;
    /**
     * Rotating zero by any distance yields zero, so this is 0, and the constructor's seedC2 &
     * seedD is 0 whatever seedD holds.
     */
    private static int seedC2 = 0 >>> 61 | 0 << ~61 + 1;
    private static long seedBk;
    private static int seedAj;
    private static int seedJ;
    private static long seedV;
    private static int seedAr;
    private static int seedAx;
    private static int seedX;
    private static long seedN;
    private static long seedAi;
    private static int seedO;
    private static int seedAn;

    static {
        // The rotation idiom x >>> n | x << -n rotates x right by n mod 32, because Java masks int
        // shift counts to five bits. For n = 178 that is 178 mod 32 = 18, so the value is rotated
        // right by 18. The form ~n + 1 equals -n in two's complement, so the variants using ~79 +
        // 1 are the same rotation, and & ~0 masks with all ones and changes nothing.
        seedD = (-1 >>> 178 | -1 << -178) & ~0;
        // Long.reverse mirrors all 64 bits end for end; Integer.reverse does the same for 32-bit
        // ints. The long seeds repeat only three literals, so every XOR pair used in onEnable
        // (seedH ^ seedI, seedK ^ seedL and so on) evaluates to one identical long.
        seedE = Long.reverse(-6555098731559005832L);
        seedF = Integer.reverse(1073741824);
        seedG = 33554432 >>> 153 | 33554432 << -153;
        seedH = Long.reverse(4397655562206040440L);
        seedI = Long.reverse(-7493989779944505344L);
        seedJ = 65536 >>> 79 | 65536 << ~79 + 1;
        seedK = Long.reverse(4397655562206040440L);
        seedL = Long.reverse(-7493989779944505344L);
        seedM = Integer.reverse(-1073741824);
        seedN = Long.reverse(-6555098731559005832L);
        seedO = Integer.reverse(536870912);
        seedP = Long.reverse(4397655562206040440L);
        seedQ = Long.reverse(-7493989779944505344L);
        seedR = (1342177280 >>> 124 | 1342177280 << -124) & ~0;
        seedS = Long.reverse(4397655562206040440L);
        seedT = Long.reverse(-7493989779944505344L);
        seedU = (384 >>> 198 | 384 << -198) & ~0;
        seedV = Long.reverse(4397655562206040440L);
        seedW = Long.reverse(-7493989779944505344L);
        seedX = (1792 >>> 104 | 1792 << -104) & ~0;
        seedY = Long.reverse(4397655562206040440L);
        seedZ = Long.reverse(-7493989779944505344L);
        seedAa = Integer.reverse(268435456);
        seedAb = Long.reverse(4397655562206040440L);
        seedAc = Long.reverse(-7493989779944505344L);
        seedAd = Integer.reverse(-1879048192);
        seedAe = Long.reverse(4397655562206040440L);
        seedAf = Long.reverse(-7493989779944505344L);
        seedAg = Integer.reverse(1342177280);
        seedAh = Long.reverse(4397655562206040440L);
        seedAi = Long.reverse(-7493989779944505344L);
        seedAj = 11 >>> 224 | 11 << ~224 + 1;
        seedAk = (-1 >>> 200 | -1 << ~200 + 1) & ~0;
        seedAl = Long.reverse(-6555098731559005832L);
        seedAm = (1 >>> 192 | 1 << ~192 + 1) & ~0;
        seedAn = Integer.reverse(805306368);
        seedAo = Long.reverse(4397655562206040440L);
        seedAp = Long.reverse(-7493989779944505344L);
        seedAq = Integer.reverse(1073741824);
        seedAr = Integer.reverse(0);
        seedAs = (262144 >>> 114 | 262144 << -114) & ~0;
        seedAt = Integer.reverse(Integer.MIN_VALUE);
        seedAu = Integer.reverse(0);
        seedAv = Integer.reverse(Integer.MIN_VALUE);
        seedAw = (0 >>> 3 | 0 << ~3 + 1) & ~0;
        seedAx = Integer.reverse(0);
        seedAy = (0 >>> 238 | 0 << -238) & ~0;
        seedAz = 26 >>> 161 | 26 << ~161 + 1;
        seedBa = Long.reverse(4397655562206040440L);
        seedBb = Long.reverse(-7493989779944505344L);
        seedBc = (29360128 >>> 53 | 29360128 << ~53 + 1) & ~0;
        seedBd = Long.reverse(4397655562206040440L);
        seedBe = Long.reverse(-7493989779944505344L);
        seedBf = (31457280 >>> 149 | 31457280 << -149) & ~0;
        seedBg = Long.reverse(4397655562206040440L);
        seedBh = Long.reverse(-7493989779944505344L);
        seedBi = Integer.reverse(134217728);
        seedBj = Long.reverse(4397655562206040440L);
        seedBk = Long.reverse(-7493989779944505344L);
        seedBl = Integer.reverse(-2013265920);
        seedBm = -1 >>> 227 | -1 << -227;
        seedBn = Long.reverse(-6555098731559005832L);
        seedBo = Integer.reverse(0);
        seedBp = 36864 >>> 43 | 36864 << -43;
        seedBq = Long.reverse(-6555098731559005832L);
        seedBr = 0 >>> 116 | 0 << -116;
        seedBs = Integer.reverse(Integer.MIN_VALUE);
        seedBt = 0 >>> 34 | 0 << -34;
        seedBu = (0 >>> 130 | 0 << ~130 + 1) & ~0;
        seedBv = 76 >>> 66 | 76 << -66;
        seedBw = (9961472 >>> 179 | 9961472 << ~179 + 1) & ~0;
        // Both arrays take their sizes from seeds assigned just above, so every seed assignment
        // must stay ahead of these lines. The arrays in turn must exist before initEncodedStrings
        // runs, since it writes into encodedStrings.
        decodedStrings = new String[seedBv];
        encodedStrings = new String[seedBw];
        // Runs during class initialization. A non-Error throwable escaping from here surfaces as
        // an ExceptionInInitializerError, and the class cannot be used afterwards.
        initEncodedStrings();
    }

    @Override
    protected void injectDependencies() {
        // onDisable undoes this with ChatInjectorPlugin.uninject as its final step.
        ChatInjectorPlugin.inject(this);
    }

    public boolean isLoaded() {
        // Each call runs a full reloadState, with seedBo != 0 as the flag, so it has the same side
        // effects as a reload: channels are rebuilt and a broadcast is sent whenever the load
        // succeeds.
        return reloadState(seedBo != 0);
    }

    public UuidStore getDatabase() {
        // Holds the UuidStore opened in onEnable; it is null before that, or if the UuidStore
        // constructor threw.
        return database;
    }

    // Fills the table of encrypted strings; only the first block is ever selected.
    private static void initEncodedStrings() {
        // Any Throwable from the setup or from the helper calls below reaches the catch at the end
        // and is rethrown unchanged.
        try {
            seedC = 2201120818631139516L;
            long j = seedC ^ 0x9d6a7724c29691c2L;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {(byte)(54 + 14), (byte)(36 + 33), (byte)(72 + 11), (byte)(20 + 27), (byte)(15 + 52), (byte)(27 + 39), (byte)(31 + 36), 47, (byte)(65 + 15), (byte)(14 + 61), (byte)(52 + 15), (byte)(19 + 64), (byte)(33 + 20), (byte)(25 + 55), (byte)(75 + 22), 100, (byte)(64 + 36), (byte)(46 + 59), (byte)(20 + 90), (byte)(71 + 32)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {68, 69, (byte)(14 + 69)}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (j >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)((j << (i << 3)) >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Each case fills slots through helper decoders that take a char string, a byte and an
            // int. Whatever those helpers return is what a() later Base64-decodes, so a malformed
            // entry fails only when its index is first requested, not here.
            for (int i = 0, max = 1; i < max; i++) {
                switch (i) {
                    case 0:
                        // Slots are addressed by position and must stay in step with the index
                        // argument that reaches a, so inserting or reordering an entry shifts the
                        // text returned for every later index.
                        encodedStrings[0] = ChannelTextsC.F("\u052f\u0529\u0501\u04f9\u0544\u0542\u051c\u050e\u0519\u0529\u0529\u050e", (byte) 10, 70);
                        encodedStrings[1] = ChannelTextsC.C("\u041a\u044b\u041b\u042b\u040a\u0425\u042e\u0443\u0446\u0443\u0454\u041b", (byte) 10, 67);
                        encodedStrings[2] = ConfigStrings.C("\u0445\u044e\u042a\u042b\u0439\u040e\u040e\u0446\u0421\u0456\u044c\u042c\u0428\u0446\u0414\u042a\u0416\u045a\u045e\u044d\u043c\u0434\u043d\u0453\u041b\u0456\u0462\u0431\u043e\u043a\u0432\u0443\u042a\u045f\u0466\u045d\u0448\u045b\u0467\u0465\u043f\u0474\u0468\u043b", (byte) 10, 67);
                        encodedStrings[3] = AsciiStrings.B("\u0107\u010c\u00e6\u00e4\u0102\u00e4\u0109\u00dc\u00ce\u00f6\u00e0\u00ec\u0111\u00d0\u0109\u0116\u00d7\u00dd\u00f7\u00fe\u0100\u0112\u00f3\u00fe\u0117\u00fc\u011a\u00e5\u0120\u0120\u011f\u00f4\u0122\u0101\u00e6\u00e9\u0120\u00fb\u011c\u00e5\u00f2\u0103\u0120\u00fb", (byte) 10, 66);
                        encodedStrings[4] = StringDecoderA2.D("\u0441\u041f\u040d\u0417\u0420\u0432\u042c\u040f\u041f\u042d\u044e\u0435\u0410\u0428\u0457\u0457\u045a\u0452\u043a\u044f\u0431\u0431\u041d\u041c\u045c\u0455\u0459\u0461\u0453\u0445\u043d\u0460\u0445\u0435\u042e\u045c\u044d\u043e\u042f\u043f\u0463\u0475\u0435\u043b", (byte) 10, 68);
                        encodedStrings[5] = StringDecoder26.B("\u00c9\u00f5\u010a\u00f7\u00d9\u00e7\u010e\u00d0\u00e8\u0100\u00c8\u00f2\u010f\u00f1\u0113\u010a\u00d2\u00eb\u0113\u00f8\u0120\u011d\u00db\u0124\u0113\u0112\u00f6\u0125\u011a\u0104\u0109\u0102\u00fb\u0120\u00f6\u00fb\u00ef\u00ef\u0112\u011d\u010c\u0123\u0120\u00fb", (byte) 10, 66);
                        encodedStrings[6] = StringDecoder.F("\u04ff\u0535\u050c\u053b\u0522\u050c\u053d\u0523\u053d\u0548\u0545\u051a\u0529\u0520\u0542\u0544\u053c\u0510\u0540\u054c\u054f\u051c\u054e\u0528\u0554\u0550\u0551\u0548\u052e\u0525\u055c\u052c\u0555\u054c\u053a\u0539\u0560\u054f\u0552\u0542\u054f\u0560\u0563\u052e", (byte) 10, 70);
                        encodedStrings[7] = StringDecoderA2.E("\u0538\u0541\u051d\u051e\u052c\u0501\u0501\u0539\u0514\u0549\u0540\u0524\u053e\u0536\u052c\u051a\u0520\u0502\u0529\u0530\u053c\u0545\u050c\u0522\u0556\u0546\u0531\u0545\u0537\u052c\u051b\u0517\u052d\u054a\u054e\u052c\u051d\u055f\u0554\u0533\u0559\u0556\u0545\u052e", (byte) 10, 69);
                        encodedStrings[8] = StringDecoderD2.A("\u00c7\u00d5\u00da\u00fd\u00e2\u0111\u00cc\u00ef\u0101\u00c7\u010f\u00f2\u00eb\u0103\u0113\u0106\u010e\u00dc\u0110\u00f1\u00ee\u00da\u0101\u0103\u011f\u0115\u00e4\u0118\u00f4\u00e4\u0107\u0128\u010d\u00fd\u0102\u0104\u0126\u0109\u010a\u0132\u012d\u00ee\u00fe\u00fb", (byte) 10, 65);
                        encodedStrings[9] = StringDecoderA2.F("\u0538\u0541\u053c\u052c\u0502\u0502\u04fe\u0543\u0522\u0534\u0525\u050e", (byte) 10, 70);
                        encodedStrings[10] = StringDecoderC2.D("\u040b\u0435\u0418\u043b\u040e\u042c\u0422\u041b\u0420\u044d\u0411\u041b", (byte) 10, 68);
                        encodedStrings[11] = ChatStringDecoder16.A("\u00cb\u00f5\u00d8\u00fb\u00ce\u00ec\u00e2\u00db\u00e0\u010d\u00d1\u00db", (byte) 10, 65);
                        encodedStrings[12] = ChatStrings.D("\u0423\u040a\u042f\u040c\u042f\u041f\u0410\u042c\u0425\u040c\u0456\u0443\u0414\u0439\u0413\u045a\u0415\u0429\u045e\u0447\u0416\u044e\u043c\u0451\u0439\u045a\u0420\u0465\u0449\u0435\u0452\u0445\u0465\u044c\u045e\u0439\u0461\u0443\u042d\u045b\u0440\u0430\u0468\u043b", (byte) 10, 68);
                        encodedStrings[13] = LogStrings.B("\u00f7\u00e6\u00df\u0104\u00d0\u00e1\u00e2\u0112\u00ea\u00e9\u00ec\u0106\u0117\u0114\u00f6\u00fc\u00f1\u0116\u00ee\u00f8\u00f4\u00f9\u00e6\u00e7", (byte) 10, 66);
                        encodedStrings[14] = StringDecoder20.B("\u0102\u0107\u00cc\u00ec\u00ee\u00ce\u00c4\u00e1\u0101\u00e1\u0100\u00ea\u0110\u010f\u00e9\u00d5\u00f1\u00f7\u00ff\u0114\u0109\u00f9\u00e6\u00e7", (byte) 10, 66);
                        encodedStrings[15] = StringDecoderE.D("\u0440\u0443\u044e\u040a\u0443\u0440\u0449\u041c\u0446\u0450\u040d\u044e\u0442\u0451\u0435\u0414\u042b\u0432\u0427\u043a\u0450\u0436\u041c\u045b\u0454\u045a\u0432\u0452\u0468\u0447\u0464\u0424\u043d\u042b\u0441\u043d\u043f\u0439\u042f\u045f\u0451\u042b\u043e\u043b", (byte) 10, 68);
                        encodedStrings[16] = StringDecoderD2.E("\u04f7\u0513\u0521\u0541\u053b\u053f\u0502\u051b\u0534\u0540\u0545\u04fc\u0508\u0526\u0516\u0538\u0519\u050a\u0528\u053f\u0545\u0544\u0533\u051e\u0556\u0543\u0531\u0545\u0551\u0531\u053d\u0517", (byte) 10, 69);
                        encodedStrings[17] = StringDecoder23.E("\u0516\u04fd\u0522\u04ff\u0522\u0512\u0503\u051f\u0518\u04ff\u0547\u0525\u0524\u0540\u0518\u052d\u053b\u0549\u051a\u054b\u0554\u0514\u052d\u053f\u0515\u0516\u0526\u0514\u052b\u0554\u050f\u054f\u0528\u051c\u0550\u0541\u0533\u0553\u0540\u051c\u0520\u0527\u0537\u055f\u055c\u056b\u052b\u055f\u0560\u0528\u0540\u0563\u054a\u0572\u0539\u053a", (byte) 10, 69);
                        encodedStrings[18] = ChatStringDecoder19.D("\u043c\u042d\u044f\u041b\u040b\u0444\u0408\u0425\u0447\u044e\u040e\u0425\u0414\u0430\u0411\u044f\u0447\u0448\u041c\u045b\u044a\u0439\u0426\u0427", (byte) 10, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderA.F("\u04f8\u052f\u0534\u051a\u0532\u051a\u0544\u0526\u0527\u051f\u0540\u0547\u0529\u053c\u0520\u0543\u053a\u0520\u054d\u054a\u050d\u0542\u0519\u051a", (byte) 10, 70);
                        encodedStrings[1] = ChatStrings.D("\u041b\u043f\u0438\u040f\u042e\u0449\u043b\u040f\u0414\u044f\u0415\u041b", (byte) 10, 68);
                        encodedStrings[2] = StringDecoder23.E("\u0538\u0541\u051d\u051e\u052c\u0501\u0501\u0539\u0514\u0549\u053f\u051f\u051b\u0539\u0507\u051d\u0509\u054d\u0551\u0540\u052f\u0527\u0530\u0546\u050e\u0549\u0555\u0524\u0531\u052d\u0525\u0536\u0550\u052f\u054a\u053e\u0538\u051f\u053d\u0554\u0551\u0541\u0568\u053d\u053d\u0560\u0545\u0546\u056b\u056a\u0568\u0542\u054a\u053c\u0539\u053a", (byte) 10, 69);
                        encodedStrings[3] = ChatStringDecoder21.E("\u053a\u053f\u0519\u0517\u0535\u0517\u053c\u050f\u0501\u0529\u0513\u051f\u0544\u0503\u053c\u0549\u050a\u0510\u052a\u0531\u0533\u0545\u0526\u0531\u054a\u052f\u054d\u0518\u0553\u0553\u0552\u0527\u054d\u0550\u054c\u051a\u051b\u0554\u0565\u053c\u0521\u0536\u0564\u0526\u0544\u0560\u0536\u056f\u0540\u0522\u054e\u055c\u053e\u0562\u0539\u053a", (byte) 10, 69);
                        encodedStrings[4] = BootstrapMessages.D("\u0441\u041f\u040d\u0417\u0420\u0432\u042c\u040f\u041f\u042d\u044e\u0435\u0410\u0428\u0457\u0457\u045a\u0452\u043a\u044f\u0431\u0431\u041d\u041c\u045c\u0455\u0459\u0461\u0453\u0445\u043d\u0460\u0422\u0448\u043d\u0457\u046e\u0461\u0465\u0444\u0442\u0471\u0446\u044b\u0436\u044e\u0443\u044e\u0435\u044e\u047d\u044a\u0477\u0449\u0446\u0447", (byte) 10, 68);
                        encodedStrings[5] = StringDecoderE.B("\u00c9\u00f5\u010a\u00f7\u00d9\u00e7\u010e\u00d0\u00e8\u0100\u00c8\u00f2\u010f\u00f1\u0113\u010a\u00d2\u00eb\u0113\u00f8\u0120\u011d\u00db\u0124\u0113\u0112\u00f6\u0125\u011a\u0104\u0109\u0102\u00f5\u00fe\u010f\u00eb\u012b\u011a\u0124\u0106\u010a\u011d\u010b\u0128\u0114\u0101\u0133\u0127\u0126\u013c\u0127\u010f\u0110\u0119\u0106\u0107", (byte) 10, 66);
                        encodedStrings[6] = BootstrapMessages.C("\u040c\u0442\u0419\u0448\u042f\u0419\u044a\u0430\u044a\u0455\u0452\u0427\u0436\u042d\u044f\u0451\u0449\u041d\u044d\u0459\u045c\u0429\u045b\u0435\u0461\u045d\u045e\u0455\u043b\u0432\u0469\u0439\u0443\u0449\u0446\u044e\u0471\u0445\u0429\u0429\u0442\u042d\u0445\u0458\u0457\u044c\u0457\u042d\u0449\u0474\u044d\u044b\u0478\u046f\u0446\u0447", (byte) 10, 67);
                        encodedStrings[7] = StringDecoderC.B("\u0105\u010e\u00ea\u00eb\u00f9\u00ce\u00ce\u0106\u00e1\u0116\u010d\u00f1\u010b\u0103\u00f9\u00e7\u00ed\u00cf\u00f6\u00fd\u0109\u0112\u00d9\u00ef\u0123\u0113\u00fe\u0112\u0104\u00f9\u00e8\u00e4\u010a\u0108\u00f9\u012b\u010b\u012a\u0128\u010f\u0125\u010f\u0103\u00ef\u010f\u010f\u012c\u0108\u013c\u0110\u011f\u00ff\u0115\u0119\u0106\u0107", (byte) 10, 66);
                        encodedStrings[8] = ConfigStrings.B("\u00c7\u00d5\u00da\u00fd\u00e2\u0111\u00cc\u00ef\u0101\u00c7\u010f\u00f2\u00eb\u0103\u0113\u0106\u010e\u00dc\u0110\u00f1\u00ee\u00da\u0101\u0103\u011f\u0115\u00e4\u0118\u00f4\u00e4\u0107\u0128\u00f9\u00f5\u00f9\u010b\u00fb\u011f\u00fa\u00fd\u0107\u00f3\u0120\u00fb", (byte) 10, 66);
                        encodedStrings[9] = StringDecoderA2.B("\u0108\u00fa\u010c\u00eb\u00e9\u00fd\u00de\u00cd\u00dd\u00cb\u00f6\u00db", (byte) 10, 66);
                        encodedStrings[10] = StringDecoderD.A("\u00c2\u0108\u00dd\u00cf\u00ff\u00d1\u00cc\u0103\u00f4\u00e2\u00d1\u00db", (byte) 10, 65);
                        encodedStrings[11] = ErrorMessages.E("\u0529\u0529\u0510\u0519\u051e\u0516\u0526\u0502\u0501\u0540\u0525\u050e", (byte) 10, 69);
                        encodedStrings[12] = ChannelTextsC.B("\u00e3\u00ca\u00ef\u00cc\u00ef\u00df\u00d0\u00ec\u00e5\u00cc\u0116\u0103\u00d4\u00f9\u00d3\u011a\u00d5\u00e9\u011e\u0107\u00d6\u010e\u00fc\u0111\u00f9\u011a\u00e0\u0125\u0109\u00f5\u0112\u0105\u010a\u00e5\u012b\u0102\u0104\u012f\u00ed\u0102\u0123\u0134\u011e\u010e\u0104\u0134\u013b\u0106\u00f8\u00fb\u00f6\u00f9\u0132\u0109\u0106\u0107", (byte) 10, 66);
                        encodedStrings[13] = AsciiStrings.E("\u052a\u0519\u0512\u0537\u0503\u0514\u0515\u0545\u051d\u051c\u051d\u0517\u0508\u053a\u0539\u054a\u0524\u0522\u053d\u0551\u050e\u051c\u0519\u051a", (byte) 10, 69);
                        encodedStrings[14] = BootstrapMessages.E("\u0535\u053a\u04ff\u051f\u0521\u0501\u04f7\u0514\u0534\u0514\u0533\u051f\u053a\u0546\u054e\u0522\u054c\u050f\u051c\u050b\u0527\u052c\u0519\u051a", (byte) 10, 69);
                        encodedStrings[15] = BootstrapMessages.C("\u0440\u0443\u044e\u040a\u0443\u0440\u0449\u041c\u0446\u0450\u040d\u044e\u0442\u0451\u0435\u0414\u042b\u0432\u0427\u043a\u0450\u0436\u041c\u045b\u0454\u045a\u0432\u0452\u0468\u0447\u0464\u0424\u0425\u0460\u046a\u046d\u043c\u045a\u0463\u044c\u044d\u046d\u0468\u043b", (byte) 10, 67);
                        encodedStrings[16] = ChatStringDecoder16.A("\u00c4\u00e0\u00ee\u010e\u0108\u010c\u00cf\u00e8\u0101\u010d\u0112\u00c9\u00d5\u00f3\u00e3\u0105\u00e6\u00d7\u00f5\u010c\u0112\u0110\u0103\u0116\u0105\u0112\u00dd\u0108\u00da\u011e\u00fd\u0116", (byte) 10, 65);
                        encodedStrings[17] = StringDecoderA.C("\u0423\u040a\u042f\u040c\u042f\u041f\u0410\u042c\u0425\u040c\u0454\u0432\u0431\u044d\u0425\u043a\u0448\u0456\u0427\u0458\u0461\u0421\u043a\u044c\u0422\u0423\u0433\u0421\u0438\u0461\u041c\u045c\u0435\u0429\u045d\u044e\u0440\u0460\u044d\u0429\u042d\u0434\u0445\u046b\u0431\u0431\u0442\u047a\u0478\u0433\u045b\u0472\u0452\u047f\u0446\u0447", (byte) 10, 67);
                        encodedStrings[18] = ChatStringDecoder16.B("\u00fc\u00ed\u010f\u00db\u00cb\u0104\u00c8\u00e5\u0107\u010e\u00cd\u00d2\u00ed\u0101\u010b\u00fa\u00d9\u0109\u00db\u011e\u010a\u010f\u00e6\u00e7", (byte) 10, 66);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoderD.E("\u052e\u0518\u0533\u0543\u051e\u052d\u0514\u051f\u051a\u0517\u0544\u0527\u052b\u0525\u0539\u0524\u0508\u0549\u050e\u0508\u050a\u052c\u0519\u051a", (byte) 10, 69);
                        break;
                    case 4:
                        encodedStrings[0] = StringDecoderM.F("\u050f\u0511\u051f\u0510\u0533\u0522\u0535\u053a\u0541\u0540\u0501\u0532\u0540\u053d\u0544\u0549\u051a\u0519\u0545\u054c\u0552\u0542\u0519\u051a", (byte) 10, 70);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow throws thrown itself. Its RuntimeException return type only lets this
            // statement be written as a throw, so the compiler sees the catch block end.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string at the given index once and caches it; reached only through the string call sites.
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is XORed with 0x19 and with a fixed 64-bit constant to give the key material.
        // The caller's seed must produce exactly the key that the entry was encrypted with;
        // otherwise decryption fails or yields different text.
        long key = seed ^ 0x19L ^ 0x9d6a7724c29691c2L;
        // This is a lazy cache: the cipher work runs only the first time an index is requested,
        // and later calls return the stored String. The array write is not synchronized, so two
        // threads may both decrypt the same index and each store its own result.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // A new Cipher and SecretKeyFactory are built for each decryption, so a() keeps no
                // cipher state between calls.
                cipher = Cipher.getInstance(new String(new byte[] {(byte)(22 + 46), (byte)(9 + 60), (byte)(63 + 20), (byte)(39 + 8), (byte)(51 + 16), (byte)(62 + 4), 67, (byte)(30 + 17), 80, (byte)(64 + 11), (byte)(33 + 34), (byte)(69 + 14), (byte)(19 + 34), (byte)(9 + 71), (byte)(88 + 9), (byte)(38 + 62), (byte)(94 + 6), (byte)(59 + 46), (byte)(16 + 94), (byte)(13 + 90)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[] {(byte)(38 + 30), 69, (byte)(81 + 2)}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing algorithm becomes an unchecked RuntimeException carrying a
                // helper-decoded message, instead of the checked lookup exception.
                throw new RuntimeException(ChatStringDecoder16.A("\u010c\u0119\u0118\u00db\u011b\u0117\u0112\u011b\u0126\u0115\u00e2\u0117\u011d\u0117\u012b\u00e7\u0127\u00fd\u0123\u011d\u0131", (byte) 21, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // Splits the 64-bit key into eight bytes, most significant first. Trace: for i = 1 the
            // shift i << 3 is 8, so key << 8 drops the top byte and >>> 56 keeps the next one; for
            // i = 7 the shift is 56, which leaves the lowest byte in keyBytes[7].
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)((key << (i << 3)) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. DESKeySpec reads the first eight bytes of keyBytes,
            // and the IV is eight bytes long, matching the 8-byte DES block.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The stored entry is Base64-decoded, decrypted, and read as UTF-8 before being
            // cached. Text that is not valid Base64 makes the decoder throw
            // IllegalArgumentException, which escapes to the call site uncached, so the next
            // request retries.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    public nChat(BukkitLoader bukkitLoader) {
        // Only static code may run before the super call, so the text handed to PluginHost comes
        // from decodeSite1. Its first argument is seedC2 & seedD, which is 0 as noted at seedC2,
        // and its second is seedE.
        super(bukkitLoader, decodeSite1(seedC2 & seedD, seedE));
    }

    @Override
    protected void applyCompatibility() {
        // Either check is enough to set the level to seedF. When neither applies, nothing is set
        // here and PluginHost keeps whatever level it already has.
        if (ServerEnvironment.needsCompatibility() || ServerEnvironment.needsLegacyCompatibility()) {
            setCompatibilityLevel(seedF);
        }
    }

    private boolean reloadState(boolean z) {
        // Loads the configuration from the data folder, passing the caller's flag. On success it
        // rebuilds channels, broadcasts, and returns seedBs != 0; on failure it changes nothing
        // here and returns seedBt != 0.
        if (ChannelRules.load(getDataFolder(), z)) {
            // channelManager must already exist at this point. onEnable creates it before its
            // first reloadState call, but a successful load triggered through isLoaded before
            // onEnable would hit a null channelManager here.
            channelManager.reloadChannels();
            // The broadcast's first argument is decodeSite0's text. RELOADED_MESSAGE is formatted
            // with a fresh Object array of length seedBr, whose slots are all null.
            getPlatform().getBroadcaster().broadcast(decodeSite0(seedBp, seedBq), ChannelRules.RELOADED_MESSAGE.format(new Object[seedBr]));
            return seedBs != 0;
        }

        return seedBt != 0;
    }

    @Override
    protected void onDisable() {
        // database is null if onEnable never ran, or failed before UuidStore was assigned; hence
        // the guard.
        if (database != null) {
            try {
                database.close();
            } catch (SQLException e) {
                // A failed close is logged rather than rethrown, so the uninject call below still
                // runs.
                ChatLogger.error(decodeSite2(seedBl & seedBm, seedBn), e);
            }
        }
        ChatInjectorPlugin.uninject(this);
    }

    @Override
    protected void onEnable() {
        // The API is registered first, so code reached later in this method already finds an API
        // instance.
        nChatAPIHolder.init(new ChatApi(this));
        ServerVersion serverVersion = getPlatform().getServerInfo().getVersion();
        // Shared prefix for the banner lines that follow; each line appends one decoded text.
        String str = decodeSite3(seedG, seedH ^ seedI);
        // The second arguments here either come from identical XOR pairs or, on the seedM line,
        // directly from seedN, so the int argument (seedJ, seedM, seedO and so on) is what tells
        // these calls apart.
        ChatLogger.log(str + decodeSite4(seedJ, seedK ^ seedL));
        ChatLogger.log(str + decodeSite5(seedM, seedN));
        ChatLogger.log(str + decodeSite6(seedO, seedP ^ seedQ));
        ChatLogger.log(str + decodeSite7(seedR, nChat.seedS ^ seedT));
        ChatLogger.log(str + decodeSite8(seedU, seedV ^ seedW));
        ChatLogger.log(str + decodeSite9(seedX, seedY ^ seedZ));
        // Appends the plugin version, then either one decoded text plus the detected server
        // version, or a different decoded text when the version is UNDETECTED.
        ChatLogger.log(str + decodeSite10(seedAa, seedAb ^ seedAc) + getPluginVersion() + (serverVersion != ServerVersion.UNDETECTED ? decodeSite11(seedAd, seedAe ^ seedAf) + serverVersion : decodeSite12(seedAg, seedAh ^ seedAi)));
        ChatLogger.log(decodeSite13(seedAj & seedAk, seedAl));
        // The order matters: ChannelManager must exist before reloadState, which calls
        // reloadChannels on success.
        channelManager = new ChannelManager(this);
        // The initial load uses seedAm as its flag. Its boolean result is ignored, so a failed
        // load does not stop enabling.
        reloadState(seedAm != 0);
        messageDispatcher = new MessageDispatcher(this);
        chatHooks = new ChatHooks(this);
        try {
            // A SQLException here aborts onEnable with a RuntimeException. None of the commands,
            // listeners or proxy channels below get registered, and database stays null for
            // onDisable.
            database = new UuidStore(this);
        } catch (SQLException e) {
            throw new RuntimeException(decodeSite14(seedAn, seedAo ^ seedAp), e);
        }
        ChannelCommand channelCommand = new ChannelCommand();
        // The array length and slot indices come from seeds (seedAq, seedAr, seedAs). Both writes
        // need seedAq to be greater than each index, and if seedAr equaled seedAs the second
        // command would replace the first. The help and ignore arrays below follow the same rule.
        AbstractChatCommand[] channelSubCommands = new AbstractChatCommand[seedAq];
        channelSubCommands[seedAr] = new ChannelListCommand();
        channelSubCommands[seedAs] = new JoinChannelCommand();
        registerCommand(channelCommand, channelSubCommands);
        // The help and ignore commands are registered only if their ChannelRules entries are
        // enabled at this moment; reloadState never registers commands, so a later reload does not
        // add them.
        if (ChannelRules.HELP_COMMAND.isEnabled()) {
            HelpCommand commandHelp = new HelpCommand();
            AbstractChatCommand[] helpSubCommands = new AbstractChatCommand[seedAt];
            helpSubCommands[seedAu] = new ChatBroadcastCommand();
            registerCommand(commandHelp, helpSubCommands);
        }
        if (ChannelRules.IGNORE_COMMAND.isEnabled()) {
            IgnoreCommand ignoreCommand = new IgnoreCommand();
            AbstractChatCommand[] ignoreSubCommands = new AbstractChatCommand[seedAv];
            ignoreSubCommands[seedAw] = new IgnoredPlayersCommand();
            registerCommand(ignoreCommand, ignoreSubCommands);
        }
        // PluginListener is registered immediately, with an options array of length seedAx whose
        // slots are null.
        registerListener(new PluginListener(this), new ListenerOption[seedAx]);
        ChatMessageListener chatMessageListener = new ChatMessageListener(this);
        // The chat listener is built now but registered from a task handed to the scheduler, so it
        // receives events only after that task runs. The lambda captures the local
        // chatMessageListener, and the boolean argument is seedAy != 0.
        getScheduler().runTask(seedAy != 0, () -> registerListener(chatMessageListener, new ListenerOption[seedBu]));
        // Proxy wiring: textHolder is created only here, and one instance serves both registered
        // channels, whose names come from decodeSite15 and decodeSite16.
        if (ChannelRules.isProxyEnabled()) {
            ChannelRegistrar registrar = getChannelRegistrar();
            textHolder = new CallSiteTextHolder(this);
            registrar.sendTo(decodeSite15(seedAz, seedBa ^ seedBb), textHolder);
            registrar.sendTo(decodeSite16(seedBc, seedBd ^ seedBe), textHolder);
        }
        // HistoryWriter is created after every other component, and only then does PostEnableTask
        // run against the fully built plugin. The closing info line joins two decoded texts around
        // ComponentUtil.getName().
        historyWriter = new HistoryWriter(this);
        PostEnableTask.run(this);
        ChatLogger.info(decodeSite17(seedBf, seedBg ^ seedBh) + ComponentUtil.getName() + decodeSite18(seedBi, seedBj ^ seedBk));
    }

    public HistoryWriter getCommands() {
        // Holds the HistoryWriter created near the end of onEnable; it is null before that point.
        return historyWriter;
    }

    public ChatHooks getPlayerStorage() {
        // Holds the ChatHooks built in onEnable right after the MessageDispatcher.
        return chatHooks;
    }

    public ChannelManager getChannelManager() {
        // Holds the ChannelManager, the first component that onEnable creates.
        return channelManager;
    }

    public CallSiteTextHolder getListener() {
        // Stays null unless proxy support was enabled when onEnable ran.
        return textHolder;
    }

    public MessageDispatcher getFormatter() {
        // Holds the MessageDispatcher created right after the first reload.
        return messageDispatcher;
    }

    // Bootstrap for the string call sites: binds each site to the static method a.
    private static Object h(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // The method name and descriptor are built from a byte array and a helper decoder. The
            // found handle is adapted with asType to the requested type, which for every
            // decodeSite caller is (int, long) String. The name parameter is used only in the
            // error message below.
            return new MutableCallSite(lookup.findStatic(nChat.class, new String(new byte[] {97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ChatStringDecoder19.C("\u0434\u0456\u0458\u0438\u045c\u047b\u0473\u0489\u0475\u0444\u0482\u0478\u0486\u0480\u0449\u046e\u0490\u048f\u0487\u048d\u0487\u045c", (byte) 29, 67), nChat.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A lookup or adaptation failure becomes a RuntimeException naming the requested site
            // and type; LinkageCells.site then wraps it in a BootstrapMethodError.
            throw new RuntimeException(StringDecoderF.C("\u046f\u047c\u047b\u043e\u047e\u047a\u0475\u047e\u0489\u0478\u0445\u047a\u0480\u047a\u048e\u044a\u048a\u0460\u0486\u0480\u0494\u045b", (byte) 29, 67) + name + ChatStrings.A("\u00f3", (byte) 29, 65) + type.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws the argument unchanged while the compiler treats it as unchecked, because T is
        // inferred as RuntimeException at the call site.
        throw (T) thrown;
    }

    private static String decodeSite0(int p0, long p1) {
        // Fetches or links cell 0. On first use it runs the bootstrap through LinkageCells.site
        // and stores the call site. A LinkageError is stored instead of a site, so every later
        // call rethrows that same error without retrying. Any other Error passes out uncached, so
        // the next call tries to link again.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(0);
        if (linked == null) {
            try {
                // keep publishes the cell with compareAndSet. If two threads link at once, the
                // first stored cell wins and both threads continue with it.
                linked = com.prisarel.chat.LinkageCells.keep(0, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call's static types to match the target exactly: an int and
            // a long argument and a String cast on the result. LinkageCells.site has already
            // checked this against decodeSiteType; changing any of the three throws
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Throwables from the target, checked exceptions included, leave unchanged through
            // pass.
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the single bootstrap handle shared by every decodeSite method, found once
        // by looking up h with bootstrapType. MethodHandles.lookup() here carries nChat's private
        // access, which findStatic needs because h is private.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(1);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(1, MethodHandles.lookup().findStatic(nChat.class, "h", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is converted by failure into the matching LinkageError and
                // cached like any other linkage error, so later calls throw it again.
                linked = com.prisarel.chat.LinkageCells.keep(1, null, com.prisarel.chat.LinkageCells.failure(error));
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(1, null, error);
            }
        }
        // Throws the cached error if the lookup failed, otherwise returns the handle.
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // The type is (Lookup, String, MethodType) Object, matching h's parameters in order; if
        // the two drift apart, findStatic fails and cell 1 caches a NoSuchMethodError.
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeSiteType() {
        // The type is (int, long) String, used to link and invoke every decodeSite call site. The
        // type h returns must equal it, or LinkageCells.site throws WrongMethodTypeException.
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeSite1(int p0, long p1) {
        // Same pattern as decodeSite0, but bound to cell 2, because cell 1 belongs to the
        // bootstrap. This is the site the constructor uses.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(2);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(2, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite2(int p0, long p1) {
        // From here on, decodeSiteN uses cell N + 1, so decodeSite2 uses cell 3 and decodeSite18
        // uses cell 19, the last of the 20 slots. This site supplies onDisable's close-failure
        // message.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(3);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(3, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite3(int p0, long p1) {
        // Cell 4; onEnable uses its result as the prefix for every banner line.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(4);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(4, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite4(int p0, long p1) {
        // Cell 5, with its own site name string; it supplies the first banner suffix in onEnable.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(5);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(5, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite5(int p0, long p1) {
        // Cell 6; this is the banner call whose second argument is seedN directly rather than an
        // XOR pair.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(6);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(6, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite6(int p0, long p1) {
        // Cell 7; one more banner suffix in onEnable.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(7);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(7, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite7(int p0, long p1) {
        // Cell 8; one more banner suffix in onEnable.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(8);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(8, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite8(int p0, long p1) {
        // Cell 9; one more banner suffix in onEnable.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(9);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(9, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite9(int p0, long p1) {
        // Cell 10; the last of the plain banner suffixes.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(10);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(10, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e92", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite10(int p0, long p1) {
        // Cell 11; the text placed before the plugin version.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(11);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(11, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e95", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite11(int p0, long p1) {
        // Cell 12; used only when the server version was detected, and placed before that version.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(12);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(12, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e98", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite12(int p0, long p1) {
        // Cell 13; used only when the server version is UNDETECTED.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(13);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(13, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9b", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite13(int p0, long p1) {
        // Cell 14; the line logged without the prefix, with seedAj & seedAk and seedAl as
        // arguments.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(14);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(14, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e9e", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite14(int p0, long p1) {
        // Cell 15; the message of the RuntimeException thrown when UuidStore cannot be opened.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(15);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(15, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea1", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(15, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite15(int p0, long p1) {
        // Cell 16; the first proxy channel name passed to sendTo.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(16);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(16, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea4", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(16, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite16(int p0, long p1) {
        // Cell 17; the second proxy channel name passed to sendTo.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(17);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(17, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ea7", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(17, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite17(int p0, long p1) {
        // Cell 18; the text placed before ComponentUtil.getName() in the final info line.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(18);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(18, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3eaa", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(18, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    private static String decodeSite18(int p0, long p1) {
        // Cell 19; the text placed after ComponentUtil.getName() in the final info line.
        com.prisarel.chat.LinkageCells linked = com.prisarel.chat.LinkageCells.cells.get(19);
        if (linked == null) {
            try {
                linked = com.prisarel.chat.LinkageCells.keep(19, com.prisarel.chat.LinkageCells.site(bootstrapHandle(), MethodHandles.lookup(), "\u3ead", decodeSiteType()), null);
            } catch (LinkageError error) {
                linked = com.prisarel.chat.LinkageCells.keep(19, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw com.prisarel.chat.LinkageCells.pass(thrown);
        }
    }

    /**
     * Per-site linkage cache. The static array has one slot for each decodeSite method plus slot 1
     * for the bootstrap handle. Each cell is immutable once created, and the shown callers store
     * either a value or the LinkageError that linking produced.
     */
    private static final class LinkageCells {
        /**
         * Slots start null, and a null slot means not yet linked. The size of 20 covers cell
         * indices 0 through 19.
         */
        static final AtomicReferenceArray<com.prisarel.chat.LinkageCells> cells = new AtomicReferenceArray<>(20);

        final Object value;
        final LinkageError error;

        LinkageCells(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static com.prisarel.chat.LinkageCells keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the new cell only while the slot is still null. Reading the
            // slot back returns whichever cell won, so a losing thread drops its own result and
            // uses the winner's.
            com.prisarel.chat.LinkageCells.cells.compareAndSet(cell, null, new com.prisarel.chat.LinkageCells(value, error));
            return com.prisarel.chat.LinkageCells.cells.get(cell);
        }

        Object get() {
            // Rethrows the stored error on every call, so a failed link is never retried.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            // Runs the bootstrap with the lookup, name and type, then checks that the result is a
            // CallSite whose target type equals arguments[2]. Errors pass through unchanged. Any
            // other throwable becomes a BootstrapMethodError, including the ClassCastException and
            // WrongMethodTypeException thrown by these checks inside the try, and callers cache it
            // as a LinkageError.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // Maps a reflective exception to a LinkageError. A LinkageError cause is returned as
            // is. Otherwise IllegalAccessException gives IllegalAccessError, NoSuchMethodException
            // gives NoSuchMethodError, NoSuchFieldException gives NoSuchFieldError, and anything
            // else gives IncompatibleClassChangeError, each keeping the original message.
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
            // The cause is the original cause if there is one, else the exception itself. For
            // example, a NoSuchMethodException with no cause yields a NoSuchMethodError caused by
            // that exception.
            error.initCause((thrown.getCause() != null) ? thrown.getCause() : thrown);
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Throws the argument unchanged as an unchecked throw, the same way rethrow does in
            // the outer class.
            throw (T) throwable;
        }
    }
}
