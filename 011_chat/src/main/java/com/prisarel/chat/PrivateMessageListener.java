/*
 * Handles a private message between two online players. canSendPrivateMessage runs an ordered gate
 * of bypass, visibility, opt-out, ignore, authentication, balance and permission checks.
 * onPrivateMessage then passes the event through the plugin scheduler and the Bukkit event bus,
 * and afterwards delivers the formatted pieces to sender, target and spies and records each side's
 * reply target. Every permission node, metadata key and timing label used here comes at run time
 * from one of twelve decodeSite methods, each of which lazily links a MutableCallSite through the
 * bootstrap c. That target decrypts an entry of decodedStrings and caches the plaintext in
 * stringCache, so the static initializer must size both arrays and fill decodedStrings before any
 * lookup runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.util.map.MessagePieceMap;
import com.prisarel.chat.channel.PrivateChannel;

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
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

import org.bukkit.entity.Player;

@RequiredArgsConstructor
public class PrivateMessageListener {

    /**
     * Owning plugin, set once by the Lombok-generated constructor. It supplies the scheduler, the
     * peer manager and the executor, and, after a cast to BukkitPluginBootstrap, the Bukkit plugin
     * manager.
     */
    private final nChat plugin;

    /**
     * Index and seed values for the twelve decodeSite calls, assigned in the static block. At most
     * sites the two longs are XORed into the algo argument, while sites 4 and 11 AND two ints into
     * the index and pass a single seed.
     */
    private static int siteIndex0;
    private static long siteSeed0A;
    private static long siteSeed0B;
    private static int siteIndex1;
    private static long siteSeed1A;
    private static long siteSeed1B;
    private static int siteIndex2;
    private static long siteSeed2A;
    private static long siteSeed2B;
    private static int siteIndex3;
    private static long siteSeed3A;
    private static long siteSeed3B;
    private static int siteIndex4A;
    private static int siteIndex4B;
    private static long siteSeed4;
    private static int siteIndex5;
    private static long siteSeed5A;
    private static long siteSeed5B;
    private static int siteIndex6;
    private static long siteSeed6A;
    private static long siteSeed6B;
    private static int siteIndex7;
    private static long siteSeed7A;
    private static long siteSeed7B;
    private static int siteIndex8;
    private static long siteSeed8A;
    private static long siteSeed8B;
    private static int siteIndex9;
    private static long siteSeed9A;
    private static long siteSeed9B;
    private static int siteIndex10;
    private static long siteSeed10;
    private static int siteIndex11A;
    private static int siteIndex11B;
    private static long siteSeed11;
    /**
     * Volume passed to playSound for the private message sound, built from raw float bits in the
     * static block; the pitch is fixed at 1.0.
     */
    private static float soundVolume;
    /**
     * Lengths of stringCache and decodedStrings. a() indexes both arrays with the same index, so
     * any index it receives must be valid in both.
     */
    private static int stringCacheSize;
    private static int decodedSize;
    /**
     * Plaintext cache filled by a(). A null slot means not decrypted yet; once a slot is set, a()
     * returns it directly.
     */
    private static String[] stringCache;
    /**
     * Base64 texts written by initStrings and read by a() as ciphertext.
     */
    private static String[] decodedStrings;
    /**
     * Assigned in initStrings and XORed with a constant there to derive that method's key.
     */
    private static long keySeed;

    static {
        // Values are built from bit reversals and rotations (x >>> n | x << -n rotates right by n
        // mod 32) rather than plain literals. Every site field set here is used only as an
        // argument to a decodeSite call.
        siteIndex0 = Integer.reverse(0);
        siteSeed0A = Long.reverse(-7359607931291744772L);
        siteSeed0B = Long.reverse(2738188573441261568L);
        siteIndex1 = 32 >>> 197 | 32 << -197;
        siteSeed1A = Long.reverse(-7359607931291744772L);
        siteSeed1B = Long.reverse(2738188573441261568L);
        siteIndex2 = Integer.reverse(1073741824);
        siteSeed2A = Long.reverse(-7359607931291744772L);
        siteSeed2B = Long.reverse(2738188573441261568L);
        siteIndex3 = 192 >>> 102 | 192 << -102;
        siteSeed3A = Long.reverse(-7359607931291744772L);
        siteSeed3B = Long.reverse(2738188573441261568L);
        siteIndex4A = (256 >>> 230 | 256 << -230) & ~0;
        siteIndex4B = -1 >>> 107 | -1 << ~107 + 1;
        siteSeed4 = Long.reverse(-4621419357850483204L);
        siteIndex5 = 10485760 >>> 85 | 10485760 << -85;
        siteSeed5A = Long.reverse(-7359607931291744772L);
        siteSeed5B = Long.reverse(2738188573441261568L);
        siteIndex6 = Integer.reverse(1610612736);
        siteSeed6A = Long.reverse(-7359607931291744772L);
        siteSeed6B = Long.reverse(2738188573441261568L);
        siteIndex7 = 7168 >>> 106 | 7168 << -106;
        siteSeed7A = Long.reverse(-7359607931291744772L);
        siteSeed7B = Long.reverse(2738188573441261568L);
        siteIndex8 = Integer.reverse(268435456);
        siteSeed8A = Long.reverse(-7359607931291744772L);
        siteSeed8B = Long.reverse(2738188573441261568L);
        siteIndex9 = (589824 >>> 176 | 589824 << -176) & ~0;
        siteSeed9A = Long.reverse(-7359607931291744772L);
        siteSeed9B = Long.reverse(2738188573441261568L);
        siteIndex10 = 1342177280 >>> 251 | 1342177280 << ~251 + 1;
        siteSeed10 = Long.reverse(-4621419357850483204L);
        siteIndex11A = Integer.reverse(-805306368);
        siteIndex11B = (-1 >>> 52 | -1 << -52) & ~0;
        siteSeed11 = Long.reverse(-4621419357850483204L);
        soundVolume = Float.intBitsToFloat((68616192 >>> 60 | 68616192 << -60) & ~0);
        stringCacheSize = Integer.reverse(805306368);
        decodedSize = 24576 >>> 171 | 24576 << -171;
        // Both arrays must exist before initStrings runs, because it writes into decodedStrings
        // and a() reads both.
        stringCache = new String[stringCacheSize];
        decodedStrings = new String[decodedSize];
        // Runs last. Any failure inside it is rethrown unchanged, which makes class initialization
        // fail.
        initStrings();
    }

    /**
     * Drops the stored reply target of targetChannelManager only when it points at targetUniqueId;
     * a reply target naming someone else is kept. canSendPrivateMessage calls it on the
     * visibility, opt-out and ignore refusals, so the refused target is no longer stored as the
     * sender's reply target.
     */
    private void clearMentionState(ChannelManager targetChannelManager, UUID targetUniqueId) {
        // equals is called on the passed id, so a null stored reply id just compares false, but
        // targetUniqueId itself must be non-null.
        if (targetUniqueId.equals(targetChannelManager.getData().getReplyTargetId())) {
            targetChannelManager.getData().setReplyTarget((StoredChatter) null);
        }
    }

    /**
     * Each step runs inside timeline.timeRun or timeCall, with a string from a decodeSite call as
     * its first argument. The lambda passed with it does the actual work.
     */
    public void onPrivateMessage(PrivateMessageEvent event, ChatTimeline timeline) {
        PrivateChannel senderPrivateChannel = event.getSenderChannel();
        PrivateChannel targetPrivateChannel = event.getTargetChannel();

        Player sender = event.getSender();
        Player target = event.getTarget();
        // Recipients are reset to exactly sender and target before any listener sees the event.
        // Listeners called below may change this set, and its later size decides whether the
        // target receives anything.
        event.setRecipients(WrappedSet.of(new Player[]{sender, target}));

        // The plugin scheduler processes the event before it is posted to Bukkit listeners. The
        // cast throws ClassCastException if plugin is an nChat that is not a
        // BukkitPluginBootstrap.
        timeline.timeRun(decodeSite0(siteIndex0, siteSeed0A ^ siteSeed0B), () -> plugin.getScheduler().process(event));
        timeline.timeRun(decodeSite1(siteIndex1, siteSeed1A ^ siteSeed1B), () -> ((BukkitPluginBootstrap) plugin).getPermissions().getPluginManager().callEvent(event));

        // A cancellation by either step above stops all delivery, all reply-target updates and all
        // spy output.
        if (!event.isCancelled()) {
            // Components are built before the delivery lambda, which only sends them.
            // senderComponents always exists; targetComponents is null when the recipients set
            // holds one player or none, for example after a listener removed the target.
            Object[] senderComponents = timeline.timeCall(decodeSite2(siteIndex2, siteSeed2A ^ siteSeed2B), () -> ComponentConverter.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.SENDER)));
            Object[] targetComponents = event.getRecipients().size() > 1
                    ? timeline.timeCall(decodeSite3(siteIndex3, siteSeed3A ^ siteSeed3B), () -> ComponentConverter.toNativeComponents(event.getPieces(PrivateMessageEvent.Type.TARGET)))
                    : null;

            // The sender's copy goes out first, and the sender's reply target becomes the target
            // even when the target is skipped below.
            timeline.timeRun(decodeSite4(siteIndex4A & siteIndex4B, siteSeed4), () -> {
                ChatCompat.sendComponents(sender, senderComponents, false);
                ChannelManager.of(plugin.getPeerManager().getPeer(sender)).getData().setReplyTarget(new StoredChatter(target.getUniqueId(), target.getName()));

                // A null value here, set by the ternary above, means the target gets no message,
                // no reply-target update and no sound.
                if (targetComponents != null) {
                    // update last from
                    ChannelManager channelManager = ChannelManager.of(plugin.getPeerManager().getPeer(target));
                    // The target's reply target is set to the sender before the message is shown
                    // to the target.
                    channelManager.getData().setReplyTarget(new StoredChatter(sender.getUniqueId(), sender.getName()));

                    ChatCompat.sendComponents(target, targetComponents, false);
                    // The sound plays only when the target's channel manager reports the sender as
                    // mentionable on the target's private channel, and only if the PRIVATE_MESSAGE
                    // sound is present.
                    if (channelManager.isMentionable(sender.getUniqueId(), targetPrivateChannel)) {
                        SoundEffects.PRIVATE_MESSAGE.ifPresent(sound -> target.playSound(target.getLocation(), sound, soundVolume, 1.0F));
                    }
                }
            });

            // Spy output is skipped entirely when the spy format is an empty string. Otherwise the
            // SPY pieces go both to ChatMessages.sendPrivateMessage, with the sender's and
            // target's peers, and to the log, both using the sender's channel.
            timeline.timeRun(decodeSite5(siteIndex5, siteSeed5A ^ siteSeed5B), () -> {
                if (!event.getSpyFormat().isEmpty()) {
                    MessagePieceMap spyPieces = event.getPieces(PrivateMessageEvent.Type.SPY);
                    ChatMessages.sendPrivateMessage(plugin, plugin.getPeerManager().getPeer(sender), plugin.getPeerManager().getPeer(target), senderPrivateChannel, spyPieces);
                    ChatMessages.logPrivateChannelMessage(senderPrivateChannel, spyPieces);
                }
            });
        }
    }

    /**
     * Fills decodedStrings with the Base64 texts that a() decrypts. decodePass is 1, so the loop
     * body runs only with decodeI 0, and case 0 is the branch that writes entries 0 through 11.
     * Each entry comes from a helper decoder given a text, the byte 50 and a small int.
     */
    private static void initStrings() {
        try {
            keySeed = 4585417080023989145L;
            // The key is keySeed XORed with a constant and then split into eight bytes below, most
            // significant byte first.
            long key = keySeed ^ 0x46ca7417ca89b68dL;
            Cipher cipher = Cipher.getInstance(
                    new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8)
            );
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(
                    new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8)
            );
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            // For key 0x0102030405060708, byte 0 is 0x01. For i 1, key << 8 is 0x0203040506070800
            // and >>> 56 leaves 0x02, so the array reads 01 02 through 08.
            for (int i = 1; i < 8; i++) keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            // DESKeySpec reads the first eight bytes of keyBytes; the cipher transformation and
            // key factory names come from the byte arrays above.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int decodePass = 1;
            for (int decodeI = 0; decodeI < decodePass; decodeI++) {
                switch (decodeI) {
                    case 0: {
                        // Each line stores one entry. The helper class and method differ per
                        // entry, but every call has the same argument shape: text, (byte) 50, int.
                        decodedStrings[0] = StringDecoder20.restore("\u0536\u051e\u0562\u0520\u0528\u0539\u0561\u0525\u0563\u056d\u056b\u052e\u0572\u053f\u0563\u0540\u056f\u0576\u052b\u0544\u0546\u057a\u0541\u0542", (byte) 50, 70);
                        decodedStrings[1] = StringDecoder06.decipher("\u015c\u0117\u013c\u0128\u0132\u0117\u015a\u015c\u0139\u013d\u012f\u0126\u0160\u013f\u014b\u015c\u0159\u015e\u016c\u015a\u012d\u0149\u0136\u0137", (byte) 50, 66);
                        decodedStrings[2] = StringDecoderEHelper.decode("\u0116\u0118\u0127\u0135\u0119\u0162\u015d\u012e\u0116\u015a\u0155\u0120\u0134\u0139\u0154\u0144\u0169\u0168\u014f\u016b\u0126\u016f\u0136\u0137", (byte) 50, 65);
                        decodedStrings[3] = DescriptorDecoder.decode("\u013a\u0132\u012b\u0115\u0134\u0156\u011f\u0135\u0153\u013d\u013e\u011f\u015a\u0169\u0166\u012a\u0161\u0128\u0139\u0142\u016e\u015f\u0136\u0137", (byte) 50, 65);
                        decodedStrings[4] = StringDecoder18Helper.unscramble("\u049e\u04c0\u0482\u04ba\u04c2\u0485\u04b5\u0483\u0497\u04a3\u04aa\u0493", (byte) 50, 67);
                        decodedStrings[5] = StringDecoder15.restore("\u0548\u0525\u0539\u0568\u0526\u053b\u0564\u055b\u052d\u055d\u056d\u054f\u056e\u0544\u0562\u054e\u0561\u0577\u0539\u0576\u057b\u056a\u0541\u0542", (byte) 50, 70);
                        decodedStrings[6] = StringDecoderA.decipher("\u0138\u014f\u012d\u015d\u0157\u015a\u0121\u012f\u013d\u0162\u0136\u012b", (byte) 50, 66);
                        decodedStrings[7] = StringDecoder3Helper.restore("\u0561\u0540\u053b\u054b\u0543\u053e\u053a\u053b\u055f\u0564\u0545\u0536", (byte) 50, 70);
                        decodedStrings[8] = StringDecoder4Helper.restore("\u0563\u0540\u0553\u0552\u0541\u0527\u0559\u055d\u0547\u054a\u0550\u0544\u054b\u0552\u0561\u0575\u0549\u0568\u0567\u0531\u0563\u0544\u0541\u0542", (byte) 50, 70);
                        decodedStrings[9] = StringDecoder3Helper.unshuffle("\u055c\u0566\u0531\u0547\u0542\u056a\u055d\u0541\u054c\u0544\u0559\u0551\u0571\u0567\u056c\u0541\u052d\u0537\u0554\u056e\u0564\u0535\u0552\u057a\u0577\u0553\u053e\u055c\u0553\u055a\u055c\u057e", (byte) 50, 69);
                        // Takes the same input text as entry 9 but a different decoder and last
                        // argument, so the two entries are produced independently.
                        decodedStrings[10] = ErrorMessageDecoder.restore("\u055c\u0566\u0531\u0547\u0542\u056a\u055d\u0541\u054c\u0544\u0559\u0551\u0571\u0567\u056c\u0541\u052d\u0537\u0554\u056e\u0564\u0535\u0552\u057a\u0577\u0553\u053e\u055c\u0553\u055a\u055c\u057e", (byte) 50, 70);
                        decodedStrings[11] = StringDecoder06.decode("\u012b\u013e\u0139\u0148\u0119\u014e\u014d\u011d\u012e\u012e\u011d\u0138\u0150\u0120\u015c\u016a\u016a\u016c\u013b\u0160\u015c\u014b\u0171\u013d\u0169\u0154\u0151\u0170\u012f\u0171\u0131\u016d", (byte) 50, 65);
                        break;
                    }
                    case 1: {
                        decodedStrings[0] = ErrorMessageDecoder.decipher("\u012b\u0113\u0157\u0115\u011d\u012e\u0156\u011a\u0158\u0162\u0162\u015f\u0151\u015b\u0135\u0154\u0154\u0155\u0129\u0167\u014f\u0149\u0136\u0137",
                                (byte) 50,
                                66
                        );
                        decodedStrings[1] = StringDecoderC.unmask("\u04c4\u047f\u04a4\u0490\u049a\u047f\u04c2\u04c4\u04a1\u04a5\u0498\u04c3\u04bf\u0499\u048d\u04b2\u04a4\u04d0\u0496\u0494\u04a1\u04b7\u0496\u04ca\u0493\u04b7\u0498\u04dc\u04cd\u04cb\u0499\u04d0",
                                (byte) 50,
                                68
                        );
                        decodedStrings[2] = StringDecoderL.decode("\u0116\u0118\u0127\u0135\u0119\u0162\u015d\u012e\u0116\u015a\u0157\u0165\u0147\u0147\u0167\u0158\u0154\u0169\u012e\u0138\u0164\u016f\u0136\u0137",
                                (byte) 50,
                                65
                        );
                        decodedStrings[3] = StringDecoder15.restore("\u0545\u053d\u0536\u0520\u053f\u0561\u052a\u0540\u055e\u0548\u0549\u0571\u0533\u052c\u0556\u053f\u0540\u0564\u056e\u0563\u054f\u0554\u0541\u0542",
                                (byte) 50,
                                70
                        );
                        decodedStrings[4] = StringDecoder20.restore("\u0555\u053d\u0549\u0520\u0546\u0562\u056c\u0558\u0537\u053f\u0550\u054a\u0548\u0570\u055e\u0570\u0543\u0543\u054a\u056d\u056b\u0544\u0541\u0542",
                                (byte) 50,
                                70
                        );
                        decodedStrings[5] = StringDecoderEHelper.unscramble("\u04a5\u0482\u0496\u04c5\u0483\u0498\u04c1\u04b8\u048a\u04ba\u04c8\u04b0\u04a3\u04bb\u04a3\u04d1\u048a\u04d4\u04b6\u04c4\u04a3\u04aa\u04b9\u04c8\u04d2\u04cb\u04b3\u04b2\u04cd\u04d2\u04b3\u04d3",
                                (byte) 50,
                                67
                        );
                        decodedStrings[6] = StringDecoderB.unshuffle("\u0519\u0538\u053b\u0529\u0542\u053d\u0537\u0564\u0546\u0538\u052c\u0536",
                                (byte) 50,
                                69
                        );
                        decodedStrings[7] = ErrorMessageDecoder.unscramble("\u048d\u04af\u04bf\u04a8\u04a5\u0499\u0492\u04b7\u04c3\u04a0\u04bc\u0493",
                                (byte) 50,
                                67
                        );
                        decodedStrings[8] = StringDecoderEHelper.decipher("\u0158\u0135\u0148\u0147\u0136\u011c\u014e\u0152\u013c\u013f\u0143\u0146\u015a\u0131\u0157\u013b\u016b\u0166\u0143\u0129\u014f\u0149\u0136\u0137",
                                (byte) 50,
                                66
                        );
                        decodedStrings[9] = DescriptorDecoder.decipher("\u0151\u015b\u0126\u013c\u0137\u015f\u0152\u0136\u0141\u0139\u014e\u0146\u0166\u015c\u0161\u0136\u0122\u012c\u0149\u0163\u0159\u0128\u013a\u0132\u0171\u0135\u0172\u0148\u0140\u0143\u0130\u014a",
                                (byte) 50,
                                66
                        );
                        decodedStrings[10] = ErrorMessageDecoder.decode("\u0151\u015b\u0126\u013c\u0137\u015f\u0152\u0136\u0141\u0139\u014e\u0146\u0166\u015c\u0161\u0136\u0122\u012c\u0149\u0163\u0159\u0171\u0128\u0141\u0144\u0173\u0168\u0160\u0178\u016e\u0176\u0170",
                                (byte) 50,
                                65
                        );
                        decodedStrings[11] = StringDecoder07.unscramble("\u0493\u04a6\u04a1\u04b0\u0481\u04b6\u04b5\u0485\u0496\u0496\u0485\u04a0\u04b8\u0488\u04c4\u04d2\u04d2\u04d4\u04a3\u04c8\u04c4\u04c3\u04af\u049a\u04a4\u04bd\u04dc\u04b6\u04cc\u04c9\u04da\u04bc\u049e\u04df\u04e1\u04bd\u04c4\u04b1\u04ca\u04d4\u04ab\u04a5\u04a9\u04b3",
                                (byte) 50,
                                67
                        );
                        break;
                    }
                    case 2: {
                        decodedStrings[0] = StringDecoderEHelper.decode("\u0119\u014a\u013f\u0127\u0120\u013f\u0155\u011d\u0137\u012e\u013a\u012b",
                                (byte) 50,
                                65
                        );
                        break;
                    }
                    case 4: {
                        decodedStrings[0] = StringDecoderG.unshuffle("\u0532\u0521\u0559\u0548\u0562\u0564\u056e\u055e\u0563\u055c\u0530\u0536",
                                (byte) 50,
                                69
                        );
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            // sneakyThrow lets checked exceptions from the cipher calls leave this void method
            // without a throws clause. Called from the static block, a non-Error throwable
            // surfaces as ExceptionInInitializerError, while Errors pass through as they are.
            throw sneakyThrow(t);
        }
    }

    // Looked up by name from c(); decrypts and caches the string at the given index.
    private static String a(int index, long algo) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends only on algo: XOR with 0x64 and a fixed constant, then the same
        // big-endian packing as in initStrings. Because the cache is keyed by index alone, the
        // first call to fill a slot decides its text, and later calls with a different algo get
        // that cached text.
        long key = algo ^ 0x64L ^ 0x46ca7417ca89b68dL;
        // The cache check comes before any cipher work, so later calls for the same index skip
        // decryption.
        if (stringCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{68, 69, 83, 47, 67, 66, 67, 47, 80, 75, 67, 83, 53, 80, 97, 100, 100, 105, 110, 103}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Failure to get the cipher or key factory becomes an unchecked RuntimeException
                // with a message from a decoder helper.
                throw new RuntimeException(StringDecoder3Helper.decode("\u0172\u017f\u017e\u0141\u0181\u017d\u0178\u0181\u018c\u017b\u0148\u017d\u0183\u017d\u0191\u014d\u04c8\u04d8\u04b5\u04e8\u04ea\u04d8\u04e6\u04e0\u04ea\u04e3\u04bc", (byte) 72, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i1 = 1; i1 < 8; i1++) keyBytes[i1] = (byte) (key << i1 * 8 >>> 56);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 decoding comes first, then decryption and padding removal. Malformed Base64
            // throws IllegalArgumentException, and any failure here throws before the slot is
            // written, so the next call for that index tries again.
            stringCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings[index])), StandardCharsets.UTF_8);
        }
        return stringCache[index];
    }

    /**
     * Ordered gate returning whether the sender may message the target. Each refusal made by the
     * checks written here sends the sender a Messages entry formatted with the target's name. The
     * permission-and-charge call comes last, so earlier refusals never reach it.
     */
    public boolean canSendPrivateMessage(PrivateChannel senderPrivateChannel, Player sender, Player target) {
        // Any of the three metadata keys on the sender returns true at once. That skips every
        // later check, including the final ChatMessages call.
        if (sender.hasMetadata(decodeSite6(siteIndex6, siteSeed6A ^ siteSeed6B)) || sender.hasMetadata(decodeSite7(siteIndex7, siteSeed7A ^ siteSeed7B)) || sender.hasMetadata(decodeSite8(siteIndex8, siteSeed8A ^ siteSeed8B))) {
            return true;
        }

        RemoteChatPeer senderPeer = plugin.getPeerManager().getPeer(sender);
        RemoteChatPeer targetPeer = plugin.getPeerManager().getPeer(target);

        ChannelManager senderChannelManager = ChannelManager.of(senderPeer);
        ChannelManager targetChannelManager = ChannelManager.of(targetPeer);

        // Extra gate for a target holding the site 9 permission when the sender lacks the site 10
        // one. An opted-out target and an invisible target both produce the same
        // TARGET_UNAVAILABLE reply, so the sender cannot tell which reason applied.
        if (target.hasPermission(decodeSite9(siteIndex9, siteSeed9A ^ siteSeed9B)) && !sender.hasPermission(decodeSite10(siteIndex10, siteSeed10))) {
            if (!targetChannelManager.getData().isAcceptingPrivateMessages()
                    || !sender.canSee(target)) {
                sender.sendMessage(Messages.TARGET_UNAVAILABLE.format(new Object[]{target.getName()}));
                clearMentionState(senderChannelManager, target.getUniqueId());
                return false;
            }
        }

        // Reached by every target not refused above. When the permission gate applied, opted-out
        // targets were already caught there with the vaguer reply.
        if (!targetChannelManager.getData().isAcceptingPrivateMessages()) {
            sender.sendMessage(Messages.TARGET_DISABLED.format(new Object[]{target.getName()}));
            clearMentionState(senderChannelManager, target.getUniqueId());
            return false;
        }

        // Raw map from the target's data. A null map counts as nobody blocked, and only its keys
        // are checked, against the sender's UUID.
        Map map = targetChannelManager.getData().getBlockedPlayers();
        if (map != null && map.containsKey(sender.getUniqueId())) {
            sender.sendMessage(Messages.TARGET_IGNORING.format(new Object[]{target.getName()}));
            clearMentionState(senderChannelManager, target.getUniqueId());
            return false;
        }

        // Authentication is checked only when an AuthChecker is configured, and it is checked by
        // target name. Unlike the earlier refusals, this one leaves the sender's reply target
        // untouched.
        AuthChecker authChecker = plugin.getExecutor().getAuthChecker();
        if (authChecker != null) {
            if (!authChecker.isAuthenticated(target.getName())) {
                sender.sendMessage(Messages.TARGET_NOT_AUTHENTICATED.format(new Object[]{target.getName()}));
                return false;
            }
        }

        // The balance gate uses the sender channel's permission, minimum balance and per-message
        // cost. Its false result is returned without a message from this method.
        String permission = senderPrivateChannel.getPermission();
        double requiredBalance = senderPrivateChannel.getMinBalance();
        if (!ChatMessages.checkBalanceRange(sender, plugin.getExecutor().getEconomy(), permission, requiredBalance, senderPrivateChannel.getMessageCost())) {
            return false;
        }

        // The last step, and its boolean is the result. The third argument is a string from site
        // 11 joined to the private channel's name.
        return ChatMessages.checkPermissionAndCharge(sender, senderChannelManager, decodeSite11(siteIndex11A & siteIndex11B, siteSeed11) + senderPrivateChannel.getName(), permission, senderPrivateChannel.getDelayMessage());
    }

    // Bootstrap for the string call sites, bound to a(int, long).
    private static Object c(MethodHandles.Lookup caller, String bsm, MethodType type) {
        // The name argument bsm appears only in the error message. The looked-up method is fixed
        // by name and descriptor, and asType adapts its handle to the requested type so that
        // Linkage.site's type check passes.
        try {
            return new MutableCallSite(caller.findStatic(PrivateMessageListener.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(ErrorMessageDecoder.unscramble("\u0461\u0483\u0485\u0465\u0489\u04a8\u04a0\u04b6\u04a2\u0471\u04af\u04a5\u04b3\u04ad\u0476\u049b\u04bd\u04bc\u04b4\u04ba\u04b4\u0489", (byte) 44, 67), PrivateMessageListener.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is wrapped in a RuntimeException naming the bsm and
            // type. Linkage.site then wraps that in a BootstrapMethodError.
            throw new RuntimeException(StringDecoderB.decipher("\u013a\u0147\u0146\u0109\u0149\u0145\u0140\u0149\u0154\u0143\u0110\u0145\u014b\u0145\u0159\u0115\u0490\u04a0\u047d\u04b0\u04b2\u04a0\u04ae\u04a8\u04b2\u04ab\u0484\u012c", (byte) 44, 66) + bsm + StringDecoder07.unscramble("\u0473", (byte) 44, 67) + type.toString(), e);
        }
    }

    /**
     * T is inferred as RuntimeException at call sites, so a checked throwable leaves undeclared.
     * The return type exists only so callers can write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Write-once holder of a link result, either a value or a LinkageError, stored in a shared
     * 13-cell array. Cell 1 holds the bootstrap MethodHandle; cells 0 and 2 through 12 hold the
     * call sites of decodeSite0 through decodeSite11.
     */
    private static final class Linkage {static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(13);
        /**
         * The linked object; null when linking failed.
         */
        final Object value;
        /**
         * Stored failure that get rethrows on every later use, so a failed link is never retried.
         */
        final LinkageError error;
        Linkage(Object value, LinkageError error) { this.value = value; this.error = error; }
        /**
         * compareAndSet from null lets the first thread to finish win. Later racers discard their
         * result and return the stored one, so every caller of a cell sees the same value or
         * error.
         */
        static Linkage keep(int cell, Object value, LinkageError error) { cells.compareAndSet(cell, null, new Linkage(value, error)); return cells.get(cell); }
        Object get() { if (error != null) throw error; return value; }
        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals args[2]. Errors pass through unchanged; any other throwable is wrapped in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) { try { Object made = bootstrap.invokeWithArguments(args); if (!(made instanceof CallSite)) throw new ClassCastException(); if (!((CallSite) made).getTarget().type().equals(args[2])) throw new WrongMethodTypeException(); return made; } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } }
        /**
         * Requires a bootstrap with at least two parameters and a Lookup first. It invokes the
         * bootstrap and passes the result through an identity handle for the class in args[2],
         * which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) { try { if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) throw new BootstrapMethodError(); return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args)); } catch (Error error) { throw error; } catch (Throwable thrown) { throw new BootstrapMethodError(thrown); } }
        /**
         * Reuses a LinkageError cause as it is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to the matching Error types and
         * anything else to IncompatibleClassChangeError, with the cause, or the exception itself,
         * attached.
         */
        static LinkageError failure(ReflectiveOperationException thrown) { if (thrown.getCause() instanceof LinkageError) return (LinkageError) thrown.getCause(); LinkageError error = new IncompatibleClassChangeError(thrown.getMessage()); if (thrown instanceof IllegalAccessException) error = new IllegalAccessError(thrown.getMessage()); if (thrown instanceof NoSuchMethodException) error = new NoSuchMethodError(thrown.getMessage()); if (thrown instanceof NoSuchFieldException) error = new NoSuchFieldError(thrown.getMessage()); error.initCause(thrown.getCause() == null ? thrown : thrown.getCause()); return error; }
        /**
         * Same unchecked rethrow as sneakyThrow, used to let the Throwable declared by invokeExact
         * escape the String-returning decodeSite methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T { throw (T) thrown; } }

    /**
     * Links cell 0 on first use, then calls the target with invokeExact. The (String) cast and the
     * int and long arguments must match decodeType exactly, or invokeExact throws
     * WrongMethodTypeException. A LinkageError during linking is stored and rethrown on this call
     * and every later one. The result is the first argument to the scheduler timeRun.
     */
    private static String decodeSite0(int id, long algo) { Linkage linked = Linkage.cells.get(0); if (linked == null) { try { linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(0, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Resolves the handle of c once into cell 1 and reuses it for all twelve sites.
     * Linkage.failure turns a reflective failure into the matching LinkageError.
     */
    private static MethodHandle bootstrapHandle() { Linkage linked = Linkage.cells.get(1); if (linked == null) { try { linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PrivateMessageListener.class, "c", bootstrapType()), null); } catch (ReflectiveOperationException error) { linked = Linkage.keep(1, null, Linkage.failure(error)); } catch (LinkageError error) { linked = Linkage.keep(1, null, error); } } return (MethodHandle) linked.get(); }

    /**
     * Must match c's declared signature exactly for findStatic to succeed.
     */
    private static MethodType bootstrapType() { Class<?>[] args = {MethodHandles.Lookup.class, String.class, MethodType.class}; return MethodType.methodType(Object.class, args); }

    /**
     * (int, long) -> String: every decodeSite call site is linked to and invoked with this type,
     * and it matches the parameters of a.
     */
    private static MethodType decodeType() { Class<?>[] args = {int.class, long.class}; return MethodType.methodType(String.class, args); }

    /**
     * Same scheme in cell 2; the result is the first argument of the timeRun around the Bukkit
     * callEvent.
     */
    private static String decodeSite1(int id, long algo) { Linkage linked = Linkage.cells.get(2); if (linked == null) { try { linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(2, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 3; first argument of the timeCall that converts the sender's pieces.
     */
    private static String decodeSite2(int id, long algo) { Linkage linked = Linkage.cells.get(3); if (linked == null) { try { linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(3, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 4; evaluated only when the recipients set still has more than one player.
     */
    private static String decodeSite3(int id, long algo) { Linkage linked = Linkage.cells.get(4); if (linked == null) { try { linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(4, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 5; it receives siteIndex4A & siteIndex4B and a single seed, and is the first argument
     * of the delivery timeRun.
     */
    private static String decodeSite4(int id, long algo) { Linkage linked = Linkage.cells.get(5); if (linked == null) { try { linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(5, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 6; evaluated even when the spy format turns out to be empty, since the timeRun argument
     * is computed before its lambda runs.
     */
    private static String decodeSite5(int id, long algo) { Linkage linked = Linkage.cells.get(6); if (linked == null) { try { linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(6, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Passes the same name as decodeSite0 but links its own cell 7, so it gets a separate call
     * site. Sites 7 to 11 likewise repeat the names of sites 1 to 5.
     */
    private static String decodeSite6(int id, long algo) { Linkage linked = Linkage.cells.get(7); if (linked == null) { try { linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(7, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 8; the second sender metadata key, evaluated only when the first is absent because ||
     * short-circuits.
     */
    private static String decodeSite7(int id, long algo) { Linkage linked = Linkage.cells.get(8); if (linked == null) { try { linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(8, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 9; the third metadata key, evaluated only when both earlier keys are absent.
     */
    private static String decodeSite8(int id, long algo) { Linkage linked = Linkage.cells.get(9); if (linked == null) { try { linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(9, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 10; the permission node checked on the target in the restricted-target gate.
     */
    private static String decodeSite9(int id, long algo) { Linkage linked = Linkage.cells.get(10); if (linked == null) { try { linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e89", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(10, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 11; the sender's permission node, evaluated only when the target holds the site 9
     * permission.
     */
    private static String decodeSite10(int id, long algo) { Linkage linked = Linkage.cells.get(11); if (linked == null) { try { linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8c", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(11, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }

    /**
     * Cell 12; its index is siteIndex11A & siteIndex11B, and its result is the prefix joined to
     * the channel name in the final check.
     */
    private static String decodeSite11(int id, long algo) { Linkage linked = Linkage.cells.get(12); if (linked == null) { try { linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e8f", decodeType()), null); } catch (LinkageError error) { linked = Linkage.keep(12, null, error); } } try { return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, algo); } catch (Throwable thrown) { throw Linkage.pass(thrown); } }
}
