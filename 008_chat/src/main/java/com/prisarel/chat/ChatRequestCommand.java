/*
 * Implements a player-only chat command that adds a named player to the sender's member map or
 * removes them, and completes player names for it. Every literal the command needs is stored
 * encrypted in encodedStrings: the command name, the alias, the permission nodes and the usage
 * text. The static initializer fills that array, and decrypt0 to decrypt9 read it. Each of those
 * methods lazily links a MutableCallSite through the bootstrap c to the caching decryptor a.
 * CallSiteCache keeps the bootstrap handle and each linked site in fixed slots, and it keeps
 * failures too, so the same error is rethrown on every later call. The numeric indexes and flags
 * used by the command logic are computed once, in the static initializer, with bit reversals and
 * rotations.
 */
package com.prisarel.chat;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/**
 * decryptedCache is not declared in this class and is used without qualification. It supplies the
 * server, the settings, the message listener and the user storage.
 */
public class ChatRequestCommand extends NChatCommand<nChat> {
    /**
     * The int and long fields below are set once in the static initializer. The ints serve as
     * array sizes, array slots, string indexes passed to the decryptN methods, or flags whose
     * lowest bit is tested. The longs are key inputs for those decryptions.
     */
    private static int zeroSlot;
    private static int targetArgSlot;
    private static int nameSlot;
    private static long seedHighOne;
    private static int cacheSize;
    private static int emptyArgCount;
    private static int removedArgCount;
    private static int addedArgCount;
    private static int canSeeTrueFlag;
    private static int canSeeFalseFlag;
    private static long prefixSeed;
    private static long seedB;
    private static long keyPartB;
    private static long keyPartA;
    private static int argLength;
    private static int ignoreFlag;
    private static int permFlag;
    private static int permMaskAll;
    private static int decodedCount;
    private static int prefixLength;
    private static int maskA;
    private static int permSeedA;
    private static int maskB;
    private static int noMessageSlot;
    private static int sessionSlot;
    private static int offlineSlot;
    private static long seedLong;
    private static int selfArgCount;
    private static int expectedArgCount;
    /**
     * Holds the ciphertext for each index 0 to 9, in the order the decryptN index arguments
     * expect. It is sized by decodedCount (10) and filled by initEncodedStrings; a Base64-decodes
     * and decrypts entry index.
     */
    private static String[] encodedStrings;
    private static long permSeedB;
    private static int ignoreTrueFlag;
    private static long seedC;
    private static int permSiteSeed;
    private static long seedD;
    private static int ignoreFalseFlag;
    private static long keySeed;
    private static long keyLong;
    private static int notFoundArgCount;
    private static int superSlot = Integer.reverse(0);
    private static int keySiteSeed;
    private static long keyMaterial;
    private static int maskC;
    private static int saltLength;
    private static int lookupSlot;
    private static int selfSlot;
    private static int ignoreSeed;
    private static int fullMask;
    private static int permMask;
    /**
     * Plaintext cache parallel to encodedStrings, sized by cacheSize (10). A null slot means that
     * index has not been decrypted yet.
     */
    private static String[] decodedCache;
    private static long seedE;
    private static long seedF;
    private static long tailSeed;
    private static int errorSlot;
    private static int emptySeed;

    static {
        keyLong = Long.reverse(8421955284380108535L);
        seedLong = Long.reverse(-3602879701896396800L);
        // Integer.reverse moves bit 31 to bit 0, so argLength is 1 and the constructor's alias
        // array holds one alias.
        argLength = Integer.reverse(Integer.MIN_VALUE);
        // Expressions of the form x >>> n | x << -n rotate x right by n mod 32; the form << ~n + 1
        // gives the same value. Rotating 0 gives 0, so sessionSlot is 0.
        sessionSlot = 0 >>> 16 | 0 << ~16 + 1;
        // 2097152 is 2^21 and 181 mod 32 is 21, so maskA rotates down to 1. Masked with fullMask
        // (-1), it selects entry 1, the alias.
        maskA = 2097152 >>> 181 | 2097152 << ~181 + 1;
        fullMask = -1 >>> 64 | -1 << ~64 + 1;
        tailSeed = Long.reverse(-4980757206674487561L);
        // 32 rotated right by 100 mod 32 = 4 gives 2, because the left shift by 28 overflows to 0.
        // & ~0 keeps that value, so saltLength is 2: the permission entry used by the constructor.
        saltLength = (32 >>> 100 | 32 << ~100 + 1) & ~0;
        seedHighOne = Long.reverse(8421955284380108535L);
        seedB = Long.reverse(-3602879701896396800L);
        emptyArgCount = 0 >>> 147 | 0 << -147;
        // Same rotation as saltLength, so onCommand accepts exactly 2 arguments.
        expectedArgCount = (32 >>> 165 | 32 << ~165 + 1) & ~0;
        // Reversing 0xC0000000 gives 3. Masked with emptySeed (-1), the usage text starts with
        // entry 3.
        lookupSlot = Integer.reverse(-1073741824);
        emptySeed = Integer.reverse(-1);
        prefixSeed = Long.reverse(-4980757206674487561L);
        // 64 rotated right by 36 mod 32 = 4 gives 4: the entry appended after the label in the
        // usage text.
        prefixLength = 64 >>> 36 | 64 << ~36 + 1;
        seedD = Long.reverse(-4980757206674487561L);
        targetArgSlot = (0 >>> 49 | 0 << ~49 + 1) & ~0;
        selfArgCount = (0 >>> 65 | 0 << -65) & ~0;
        // Reversing 0xA0000000 gives 5; masked with permMaskAll (-1), entry 5 is the exemption
        // permission checked in onCommand.
        permMask = Integer.reverse(-1610612736);
        permMaskAll = -1 >>> 12 | -1 << -12;
        keySeed = Long.reverse(-4980757206674487561L);
        selfSlot = Integer.reverse(0);
        offlineSlot = (0 >>> 248 | 0 << ~248 + 1) & ~0;
        // 2^29 rotated right by 29 is 1, so the not-found message gets a one-element argument
        // array.
        notFoundArgCount = 536870912 >>> 61 | 536870912 << ~61 + 1;
        nameSlot = (0 >>> 13 | 0 << -13) & ~0;
        removedArgCount = Integer.reverse(Integer.MIN_VALUE);
        zeroSlot = 0 >>> 202 | 0 << -202;
        addedArgCount = Integer.reverse(Integer.MIN_VALUE);
        noMessageSlot = Integer.reverse(0);
        // Reversing 0x90000000 gives 9. onTabComplete adds network players only when the settings
        // mode equals this value.
        errorSlot = Integer.reverse(-1879048192);
        ignoreSeed = Integer.reverse(Integer.MIN_VALUE);
        ignoreFlag = (0 >>> 114 | 0 << -114) & ~0;
        // Reversing 0x60000000 gives 6, the permission entry tested on hidden local players during
        // completion.
        keySiteSeed = Integer.reverse(1610612736);
        keyPartA = Long.reverse(8421955284380108535L);
        keyPartB = Long.reverse(-3602879701896396800L);
        // Reversing 0xE0000000 gives 7. ANDed with maskB (-1), it stays 7: the permission that
        // lets the sender still see hidden local players.
        maskC = Integer.reverse(-536870912);
        maskB = Integer.reverse(-1);
        seedC = Long.reverse(-4980757206674487561L);
        // 2^20 rotated right by 212 mod 32 = 20 gives 1, so visible local players are kept.
        // canSeeTrueFlag below is 0, so filtered-out hidden players are dropped.
        canSeeFalseFlag = (1048576 >>> 212 | 1048576 << ~212 + 1) & ~0;
        canSeeTrueFlag = (0 >>> 147 | 0 << ~147 + 1) & ~0;
        // 4096 is 2^12; rotated right by 233 mod 32 = 9 it gives 8, the permission entry tested on
        // hidden network players.
        permSiteSeed = (4096 >>> 233 | 4096 << -233) & ~0;
        seedE = Long.reverse(-4980757206674487561L);
        permSeedA = Integer.reverse(-1879048192);
        seedF = Long.reverse(8421955284380108535L);
        permSeedB = Long.reverse(-3602879701896396800L);
        permFlag = (0 >>> 212 | 0 << -212) & ~0;
        ignoreTrueFlag = Integer.reverse(Integer.MIN_VALUE);
        ignoreFalseFlag = Integer.reverse(0);
        // Reversing 0x50000000 gives 10, matching the ten indexes read through decrypt0 to
        // decrypt9.
        cacheSize = Integer.reverse(1342177280);
        // 640 rotated right by 134 mod 32 = 6 gives 10, because 640 << 26 overflows to 0. Both
        // arrays therefore have ten slots.
        decodedCount = 640 >>> 134 | 640 << ~134 + 1;
        decodedCache = new String[cacheSize];
        encodedStrings = new String[decodedCount];
        // Must run last, because it writes into encodedStrings, which exists only after the line
        // above.
        initEncodedStrings();
    }

    @Override
    protected List<String> onTabComplete(ChatRecipient sender, String label, String[] args) {
        // Only a RemoteConnection sender gets suggestions. Any other sender gets null before its
        // handle is cast to Player.
        if (!(sender instanceof RemoteConnection)) return null;
        Player player = (Player) sender.getHandle();
        String name = sender.getName();

        // A set, so a name reported both by the network listener and by the local player set
        // appears once.
        Set<String> suggestions = new HashSet<>();

        // errorSlot is 9, so network names are added only when AdventureDetector reports
        // availability and the settings mode equals 9.
        boolean includeNetwork = AdventureDetector.isAvailable() && decryptedCache.getSettings().getMode() == errorSlot;
        if (includeNetwork) {
            suggestions.addAll(decryptedCache.getMessageListener().getPlayers().values().stream()
                    .map(PlayerProfile::getName)
                    .filter(s -> {
                        // A name with no exact online match leaves suggested null. The visibility
                        // test is then skipped, and the name is kept unless it is the sender's
                        // own.
                        Player suggested = decryptedCache.getServer().getPlayerExact(s);
                        if (suggested != null
                                && !player.canSee(suggested)
                                && suggested.hasPermission(decrypt0(permSiteSeed, seedE))
                                && !player.hasPermission(decrypt1(permSeedA, seedF ^ permSeedB))) {
                            // permFlag is 0, so this returns false. A player the sender cannot see
                            // who holds the entry 8 permission is left out, unless the sender
                            // holds the entry 9 permission.
                            return permFlag != 0;
                        }
                        // The low bit of ignoreTrueFlag is 1 and that of ignoreFalseFlag is 0.
                        // Every other name is kept, and the sender's own name is dropped by a
                        // case-sensitive equals.
                        return !name.equals(s) ? (ignoreTrueFlag & 1) != 0 : (ignoreFalseFlag & 1) != 0;
                    })
                    .collect(Collectors.toSet()));
        }
        // For local players, the ternary yields false (canSeeTrueFlag is 0) for a hidden player
        // holding entry 6 when the sender lacks entry 7, and true (canSeeFalseFlag is 1)
        // otherwise. The second filter again drops the sender's own name, through ignoreSeed 1 and
        // ignoreFlag 0.
        suggestions.addAll(SynchronizedPlayerSet.create().stream()
                .filter(p -> !player.canSee(p) && p.hasPermission(decrypt2(keySiteSeed, keyPartA ^ keyPartB))
                && !player.hasPermission(decrypt3(maskC & maskB, seedC)) ? (canSeeTrueFlag & 1) != 0 : (canSeeFalseFlag & 1) != 0).map(OfflinePlayer::getName)
                .filter(s -> !name.equals(s) ? (ignoreSeed & 1) != 0 : (ignoreFlag & 1) != 0)
                .collect(Collectors.toSet()));
        // The set is copied into a list so SuggestionFilter can narrow it by the typed arguments;
        // the list order follows set iteration.
        return SuggestionFilter.filterByPrefix(new ArrayList<>(suggestions), args);
    }

    /**
     * Called from the static initializer. Any failure, checked or not, is rethrown unchanged
     * through rethrow and aborts class initialization.
     */
    private static void initEncodedStrings() {
        try {
            keyMaterial = -1197168095860160722L;
            // seed is derived from keyMaterial by XOR with the same constant a uses for its caller
            // key.
            long seed = keyMaterial ^ 0xdabd26018d2cc2f8L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (38 + 30), 69, (byte) (73 + 10), (byte) (38 + 9), (byte) (24 + 43), (byte) (44 + 22), (byte) (50 + 17), (byte) (2 + 45), (byte) (48 + 32), (byte) (15 + 60), (byte) (64 + 3), (byte) (33 + 50), (byte) (19 + 34), (byte) (68 + 12), (byte) (94 + 3), (byte) (38 + 62), (byte) (60 + 40), (byte) (88 + 17), 110, (byte) (27 + 76)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (3 + 65), (byte) (54 + 15), 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Spreads seed into 8 key bytes, most significant first: byte i is (seed << 8i) >>>
            // 56. For example, seed 0x0102030405060708 gives bytes 01 through 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, keyed with a DES key built from keyBytes.
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // Only the first case runs; the others are never reached.
            int passes = 1;
            for (int i = 0; i < passes; i++) {
                switch (i) {
                    case 0:
                        // Each entry comes from a different helper, given an encoded literal, the
                        // byte 75 and a small selector. Indexes 0 to 9 line up with the index
                        // arguments passed to decrypt0 to decrypt9.
                        encodedStrings[0] = FormatStringDecoderB.decrypt("\u018b\u0179\u014c\u016d\u014e\u0153\u015f\u0164\u0161\u0172\u018e\u015d", (byte) 75, 66);
                        encodedStrings[1] = LabelDecoder.deobfuscate("\u050a\u04ed\u04c7\u050b\u04ef\u04d1\u0511\u04e8\u0511\u04f2\u04f1\u04de", (byte) 75, 68);
                        encodedStrings[2] = StringDecoderE3.decode("\u0187\u0189\u0182\u0186\u0152\u0171\u0191\u0191\u018b\u0184\u0150\u0179\u018a\u0188\u0172\u0153\u017e\u019a\u0170\u015f\u016c\u017c\u01a5\u0165\u0163\u01a2\u0166\u01a7\u015c\u0164\u01a1\u0197\u0182\u016f\u019d\u01a3\u01a9\u01ac\u018f\u01ad\u01b2\u0170\u0173\u017d", (byte) 75, 65);
                        encodedStrings[3] = StringDecoderC.decrypt("\u016f\u0190\u014d\u016e\u0162\u0183\u018a\u0169\u0148\u0151\u0169\u018b\u0177\u0192\u0178\u016c\u0150\u019c\u017d\u015b\u018e\u01a1\u0168\u0169", (byte) 75, 66);
                        encodedStrings[4] = AlderStrings.reveal("\u0574\u054b\u057b\u0541\u056f\u056d\u0538\u0582\u055b\u0540\u0585\u056c\u0586\u055f\u0560\u0587\u055c\u0571\u054f\u0566\u0590\u0583\u055a\u055b", (byte) 75, 70);
                        encodedStrings[5] = StringDecoderB2.unmask("\u0538\u053b\u0557\u0551\u056c\u0580\u0575\u0540\u0581\u0547\u0565\u058b\u057f\u055a\u055c\u0586\u056a\u0568\u0568\u0593\u057e\u054f\u0582\u0585\u0595\u0550\u0558\u0564\u057c\u059e\u056d\u058a", (byte) 75, 69);
                        encodedStrings[6] = StringDecoderD2.decode("\u0146\u0149\u0165\u015f\u017a\u018e\u0183\u014e\u018f\u0155\u0173\u0154\u016e\u0189\u018d\u019c\u0198\u0157\u0175\u0180\u018c\u019b\u016e\u0157\u01a6\u0185\u0168\u0191\u0168\u0194\u016a\u01a5", (byte) 75, 65);
                        encodedStrings[7] = BlockSource.unscramble("\u04c7\u04ca\u04e6\u04e0\u04fb\u050f\u0504\u04cf\u0510\u04d6\u04f4\u04d5\u04ef\u050a\u050e\u051d\u0519\u04d8\u04f6\u0501\u050d\u051c\u04ef\u04d8\u0527\u0506\u04e9\u0512\u04e9\u0515\u04eb\u0526", (byte) 75, 67);
                        encodedStrings[8] = StringDecoder15.decode("\u0146\u0149\u0165\u015f\u017a\u018e\u0183\u014e\u018f\u0155\u0173\u0154\u016e\u0189\u018d\u019c\u0198\u0157\u0175\u0180\u018c\u019b\u016e\u0157\u01a6\u0185\u0168\u0191\u0168\u0194\u016a\u01a5", (byte) 75, 65);
                        encodedStrings[9] = StringDecoderD2.deobfuscate("\u04c7\u04ca\u04e6\u04e0\u04fb\u050f\u0504\u04cf\u0510\u04d6\u04f4\u04d5\u04ef\u050a\u050e\u051d\u0519\u04d8\u04f6\u0501\u050d\u051c\u04ef\u04d8\u0527\u0506\u04e9\u0512\u04e9\u0515\u04eb\u0526", (byte) 75, 68);
                        break;
                    case 1:
                        encodedStrings[0] = StringDecoderD.deobfuscate("\u04d7\u0509\u0505\u0512\u0503\u04ed\u050c\u04f7\u04d0\u04e9\u04f7\u04fb\u0509\u04ef\u0519\u04fe\u0511\u050d\u0518\u050e\u0522\u0512\u04e9\u04ea", (byte) 75, 68);
                        encodedStrings[1] = StringDecoderD.decode("\u015a\u0179\u0180\u018f\u018f\u0185\u017d\u0182\u017e\u0197\u014f\u018c\u0164\u0169\u0170\u016a\u0177\u017a\u018a\u017f\u01a0\u017b\u0168\u0169", (byte) 75, 65);
                        encodedStrings[2] = LabelDecoder.deobfuscate("\u0508\u050a\u0503\u0507\u04d3\u04f2\u0512\u0512\u050c\u0505\u04d1\u04fa\u050b\u0509\u04f3\u04d4\u04ff\u051b\u04f1\u04e0\u04ed\u04fd\u0526\u04e6\u04e4\u0523\u04e7\u0528\u04dd\u04e5\u0522\u0518\u051d\u04fa\u04e3\u04f2\u050e\u0505\u0528\u04ed\u04ef\u0533\u0501\u04fe", (byte) 75, 68);
                        encodedStrings[3] = StringDecryptorI.reveal("\u0561\u0582\u053f\u0560\u0554\u0575\u057c\u055b\u053a\u0543\u055b\u0555\u058d\u0580\u0581\u0547\u057e\u0586\u0572\u0568\u058f\u0583\u055a\u055b", (byte) 75, 70);
                        encodedStrings[4] = StringPoolH.decrypt("\u0182\u0159\u0189\u014f\u017d\u017b\u0146\u0190\u0169\u014e\u0195\u0184\u017b\u0178\u0156\u018a\u018d\u015d\u0170\u018a\u018c\u01a1\u0168\u0169", (byte) 75, 66);
                        encodedStrings[5] = StringDecoder14.unmask("\u0538\u053b\u0557\u0551\u056c\u0580\u0575\u0540\u0581\u0547\u0565\u058b\u057f\u055a\u055c\u0586\u056a\u0568\u0568\u0593\u057e\u054e\u0586\u0573\u0565\u0561\u056e\u0585\u0554\u055a\u056a\u0567", (byte) 75, 69);
                        encodedStrings[6] = StringDecoderC.decode("\u0146\u0149\u0165\u015f\u017a\u018e\u0183\u014e\u018f\u0155\u0173\u0154\u016e\u0189\u018d\u019c\u0198\u0157\u0175\u0180\u018c\u0192\u015d\u016d\u018f\u015e\u019d\u019d\u018a\u0199\u019b\u01a9", (byte) 75, 65);
                        encodedStrings[7] = SpareStringDecoder.unscramble("\u04c7\u04ca\u04e6\u04e0\u04fb\u050f\u0504\u04cf\u0510\u04d6\u04f4\u04d5\u04ef\u050a\u050e\u051d\u0519\u04d8\u04f6\u0501\u050d\u0518\u04e2\u0520\u0510\u0507\u04e2\u04fd\u0509\u050b\u052b\u04ed", (byte) 75, 67);
                        encodedStrings[8] = SecondaryStringDecoder.decode("\u0146\u0149\u0165\u015f\u017a\u018e\u0183\u014e\u018f\u0155\u0173\u0154\u016e\u0189\u018d\u019c\u0198\u0157\u0175\u0180\u018c\u0192\u018f\u0179\u01a1\u019c\u0170\u0199\u01a2\u0162\u0167\u0195", (byte) 75, 65);
                        encodedStrings[9] = StringDecoderE3.unscramble("\u04c7\u04ca\u04e6\u04e0\u04fb\u050f\u0504\u04cf\u0510\u04d6\u04f4\u04d5\u04ef\u050a\u050e\u051d\u0519\u04d8\u04f6\u0501\u050d\u051f\u0503\u04fb\u0512\u04f8\u04df\u04e1\u0514\u051d\u04eb\u04fc", (byte) 75, 67);
                        break;
                    case 2:
                        encodedStrings[0] = FormatStringDecoderD.decrypt("\u0168\u0185\u0164\u0187\u0182\u014d\u0160\u0173\u016f\u016d\u0195\u0178\u0190\u0186\u0192\u0156\u0191\u0180\u0156\u0173\u0177\u01a1\u019c\u0185\u017b\u0195\u019c\u0197\u0176\u0174\u0188\u01ad", (byte) 75, 66);
                        break;
                    case 4:
                        encodedStrings[0] = CharScrambler.decrypt("\u016a\u017a\u0164\u014c\u016e\u0192\u018c\u0152\u0194\u0173\u0186\u015d", (byte) 75, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Goes through rethrow so checked exceptions escape the static initializer without
            // being wrapped.
            throw rethrow(thrown);
        }
    }

    // Decrypts the string stored at the given index once and caches it; linked at runtime through c.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with 0x73 and a fixed constant. The result must reproduce the
        // key the entry was encrypted with, or doFinal throws or yields unrelated text.
        long seed = key ^ 0x73L ^ 0xdabd26018d2cc2f8L;
        // index must lie in 0 to 9, since both arrays have ten slots. The first call for an index
        // decrypts and stores the result; later calls return the stored string.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (19 + 49), (byte) (67 + 2), (byte) (48 + 35), (byte) (18 + 29), (byte) (22 + 45), (byte) (6 + 60), (byte) (54 + 13), (byte) (32 + 15), (byte) (6 + 74), (byte) (63 + 12), (byte) (48 + 19), (byte) (76 + 7), (byte) (14 + 39), (byte) (76 + 4), 97, (byte) (10 + 90), 100, (byte) (91 + 14), (byte) (108 + 2), (byte) (98 + 5)}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (35 + 33), (byte) (61 + 8), 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // If the cipher or key factory is unavailable, this becomes an unchecked
                // RuntimeException with a fixed message.
                throw new RuntimeException(ErrorStringDecoder.decode("\u00f6\u0103\u0102\u00c5\u0105\u0101\u00fc\u0105\u0110\u00ff\u00cc\u0101\u0107\u0101\u0115\u00d1\u0465\u0468\u044e\u044c\u0467\u0469\u0460\u0453\u043e", (byte) 10, 65));
            }
            // Same most-significant-first key spreading as in initEncodedStrings.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the entry, decrypts it, and reads the bytes as UTF-8.
            decodedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedCache[index];
    }

    @Override
    protected void onCommand(ChatRecipient sender, String label, String[] args) {
        if (!(sender instanceof RemoteConnection)) {
            // emptyArgCount is 0, so PLAYER_ONLY is formatted with an empty argument array.
            sender.sendMessage(ChatMessages.PLAYER_ONLY.format(new Object[emptyArgCount]));
            return;
        }
        if (args.length != expectedArgCount) {
            // For any argument count other than 2, the usage text is entry 3, then the lower-cased
            // label, then entry 4.
            sender.sendMessage(decrypt7(lookupSlot & emptySeed, prefixSeed) + label.toLowerCase() + decrypt8(prefixLength, seedD));
            return;
        }

        // targetArgSlot is 0, so the first argument is the target name. The case-insensitive
        // comparison below stops senders from targeting themselves.
        String name = args[targetArgSlot];
        if (name.equalsIgnoreCase(sender.getName())) {
            sender.sendMessage(ChatMessages.TARGET_SELF.format(new Object[selfArgCount]));
            return;
        }

        RemoteConnection chatPlayer = (RemoteConnection) sender;
        // This is the map toggled at the end; the remove and put calls there change it directly.
        Map<UUID, ChannelMember> friendRequests = MessageHashCache.get(chatPlayer).getData().getMembers();
        UUID targeted = null;

        // The target is resolved in this order: exact online player, then the listener's profiles
        // by lower-cased name, then members already stored for the sender. Each later stage runs
        // only while targeted is still null.
        Player player = decryptedCache.getServer().getPlayerExact(name);
        if (player != null) {
            targeted = player.getUniqueId();
            // An online target holding the entry 5 permission is refused before anything changes.
            if (player.hasPermission(decrypt9(permMask & permMaskAll, keySeed))) {
                sender.sendMessage(ChatMessages.TARGET_EXEMPT.format(new Object[selfSlot]));
                return;
            }
        }
        if (targeted == null) {
            ChannelMessageListener playerHandler = decryptedCache.getMessageListener();
            if (playerHandler != null) {
                PlayerProfile profile = playerHandler.getPlayersByName().get(name.toLowerCase());
                if (profile != null) {
                    targeted = profile.getUniqueId();
                    // A protected profile is refused the same way as an exempt online player. This
                    // check is reached only for names with no exact online match.
                    if (profile.isProtected()) {
                        sender.sendMessage(ChatMessages.TARGET_EXEMPT.format(new Object[offlineSlot]));
                        return;
                    }
                }
            }
        }

        if (targeted == null) {
            // Looks up the sender's own stored user; the supplier returns null, so a missing user
            // skips this stage. Names are matched case-insensitively against stored members, so an
            // existing entry can be found even when the name resolves nowhere else.
            ChatUser user = decryptedCache.getUserStorage().get(chatPlayer.getUniqueId(), () -> null);
            if (user != null) {
                Optional<? extends ChannelMember> friend = user.getMembers().values().stream().filter(f -> name.equalsIgnoreCase(f.getName())).findFirst();
                if (friend.isPresent()) {
                    targeted = friend.get().getUuid();
                }
            }
        }

        if (targeted == null) {
            Object[] notFoundArgs = new Object[notFoundArgCount];
            // notFoundArgCount is 1 and nameSlot is 0, so the typed name is the message's only
            // argument.
            notFoundArgs[nameSlot] = name;
            sender.sendMessage(ChatMessages.TARGET_NOT_FOUND.format(notFoundArgs));
            return;
        }

        // This is a toggle: an existing entry for the UUID is removed, otherwise one is added.
        // Running it twice with the same name restores the map's first state.
        if (friendRequests.containsKey(targeted)) {
            friendRequests.remove(targeted);
            Object[] removedArgs = new Object[removedArgCount];
            removedArgs[zeroSlot] = name;
            sender.sendMessage(ChatMessages.ENTRY_REMOVED.format(removedArgs));
        } else {
            // The entry stores the name exactly as typed, not a resolved spelling.
            friendRequests.put(targeted, new ChannelMember(targeted, name));
            Object[] addedArgs = new Object[addedArgCount];
            addedArgs[noMessageSlot] = name;
            sender.sendMessage(ChatMessages.ENTRY_ADDED.format(addedArgs));
        }
    }

    public ChatRequestCommand() {
        // Uses entry 0 as the command name passed to super. Static initialization has filled
        // encodedStrings before any constructor runs.
        super(decrypt4(superSlot, keyLong ^ seedLong));
        String[] splitter;
        setup();
        // argLength is 1 and sessionSlot is 0, so the single alias is entry 1. Entry 2 becomes the
        // permission.
        splitter = new String[argLength];
        splitter[sessionSlot] = decrypt5(maskA & fullMask, tailSeed);
        setAliases(splitter);
        setPermission(decrypt6(saltLength, seedHighOne ^ seedB));
    }

    // Bootstrap for the string call sites: binds them to the static decryptor a.
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Looks up the static method a, with a descriptor decoded at run time, and adapts it
            // to the site's type with asType. name is used only in the error message, so sites
            // passing different names all bind to a.
            return new MutableCallSite(lookup.findStatic(ChatRequestCommand.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(FormatStringDecoderA.decrypt("\u012f\u0151\u0153\u0133\u0157\u0176\u016e\u0184\u0170\u013f\u017d\u0173\u0181\u017b\u0144\u0169\u018b\u018a\u0182\u0188\u0182\u0157", (byte) 68, 66), ChatRequestCommand.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup failure becomes a RuntimeException that names the site and its type.
            throw new RuntimeException(StringCipherF.unscramble("\u04e4\u04f1\u04f0\u04b3\u04f3\u04ef\u04ea\u04f3\u04fe\u04ed\u04ba\u04ef\u04f5\u04ef\u0503\u04bf\u0853\u0856\u083c\u083a\u0855\u0857\u084e\u0841\u082c\u04d4", (byte) 68, 67) + name + FormatStringDecoderD.decrypt("\u0141", (byte) 68, 66) + type.toString(), e);
        }
    }

    /**
     * Slot 1 holds the handle to c, resolved once. Reflective failures are converted to a
     * LinkageError and cached, so every later caller gets that same error.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(1);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ChatRequestCommand.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException bootstrapError) {
                cached = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(bootstrapError));
            } catch (LinkageError error) {
                cached = CallSiteCache.store(1, null, error);
            }
        }

        // get() throws the cached LinkageError if resolving c failed.
        return (MethodHandle) cached.get();
    }

    /**
     * Must match c's exact signature for findStatic: Lookup, String and MethodType in, Object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The (int, long) to String type shared by every decrypt site. link checks each bound target
     * against it, and invokeExact requires it exactly.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class<?>[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links the call site in slot 0 through c on first use, then invokes its target, a, with index
     * and key. A link failure is cached and rethrown on every call, and exceptions from a pass
     * through unchecked.
     */
    private static String decrypt0(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(0);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(0, null, error);
            }
        }

        try {
            // invokeExact needs the static types to match exactly; the String cast and the
            // primitive int and long arguments supply them.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 2. Slot 1 is reserved for the bootstrap handle, so
     * call-site slots skip it.
     */
    private static String decrypt1(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(2);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 3.
     */
    private static String decrypt2(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(3);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 4.
     */
    private static String decrypt3(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(4);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 5; used for the command name.
     */
    private static String decrypt4(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(5);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 6; used for the alias.
     */
    private static String decrypt5(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(6);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 7; used for the command permission.
     */
    private static String decrypt6(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(7);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(7, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 8; used for the usage prefix.
     */
    private static String decrypt7(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(8);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(8, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 9; used for the usage suffix.
     */
    private static String decrypt8(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(9);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(9, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Same pattern as decrypt0, on slot 10, the last slot of the cache.
     */
    private static String decrypt9(int index, long key) {
        CallSiteCache cached = CallSiteCache._callSiteCache.get(10);
        if (cached == null) {
            try {
                cached = CallSiteCache.store(10, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.store(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw CallSiteCache.rethrowUnchecked(thrown);
        }
    }

    /**
     * Write-once holder per slot: it holds either the linked value or the LinkageError from
     * linking, and is never replaced once set.
     */
    private static final class CallSiteCache
    {
        /**
         * Eleven slots: 0 and 2 to 10 for the ten decrypt sites, and 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> _callSiteCache = new AtomicReferenceArray<>(11);
        final Object _value;
        final LinkageError _error;
        CallSiteCache(final Object v, final LinkageError e) {
            this._value = v;
            this._error = e;
        }
        static CallSiteCache store(final int i, final Object v, final LinkageError e)
        {
            // compareAndSet against null means the first store wins. A racing thread's value is
            // discarded and the winner is returned, so all threads share one entry per slot.
            _callSiteCache.compareAndSet(i, null, new CallSiteCache(v, e));
            return _callSiteCache.get(i);
        }

        Object get()
        {
            // A cached failure is thrown on every read, so a slot that failed to link never
            // retries.
            if (_error != null)
            {
                throw _error;
            }
            return _value;
        }

        static Object link(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                // args are lookup, name and type, passed to the bootstrap as its three parameters.
                final Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite))
                {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType, and the site's target must equal it
                // exactly.
                if (!((CallSite) result).getTarget().type().equals(args[2]))
                {
                    throw new WrongMethodTypeException();
                }
                return result;
            }
            catch (final Error error)
            {
                // Errors, LinkageError among them, pass through unwrapped; anything else becomes a
                // BootstrapMethodError below.
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object linkConstant(final MethodHandle bootstrap, final Object... args)
        {
            try
            {
                // The bootstrap must take at least two parameters with a Lookup first; otherwise
                // this fails with BootstrapMethodError.
                if (bootstrap.type().parameterCount() < 2 ||
                    bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                {
                    throw new BootstrapMethodError();
                }
                // The identity handle for class args[2] returns the bootstrap's result after
                // converting it to that class. A value of the wrong type fails here and is wrapped
                // below.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            }
            catch (final Error error)
            {
                throw error;
            }
            catch (final Throwable thrown)
            {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError toLinkageError(final ReflectiveOperationException rox)
        {
            // A LinkageError cause is returned as it is. Otherwise the exception type selects the
            // matching LinkageError subclass, with IncompatibleClassChangeError as the default.
            if (rox.getCause() instanceof LinkageError)
            {
                return (LinkageError) rox.getCause();
            }
            LinkageError linke = new IncompatibleClassChangeError(rox.getMessage());
            if (rox instanceof IllegalAccessException)
            {
                linke = new IllegalAccessError(rox.getMessage());
            }
            if (rox instanceof NoSuchMethodException)
            {
                linke = new NoSuchMethodError(rox.getMessage());
            }
            if (rox instanceof NoSuchFieldException)
            {
                linke = new NoSuchFieldError(rox.getMessage());
            }
            // The new error keeps the original cause when there is one, else the reflective
            // exception itself.
            linke.initCause((rox.getCause() != null) ? rox.getCause() : rox);
            return linke;
        }

        static <X extends Throwable> RuntimeException rethrowUnchecked(final Throwable t) throws X
        {
            // The cast to type variable X is erased, so any Throwable, checked ones included, is
            // thrown without being declared or wrapped. The RuntimeException return type lets
            // callers write throw in front of the call.
            throw (X) t;
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T
    {
        // Same erased-cast throw as rethrowUnchecked; initEncodedStrings uses it.
        throw (T) t;
    }
}
