/*
 * Sends a chat message on a public channel in three stages handed to an EventScheduler: it narrows
 * the recipients, fires the event through the server's plugin manager, and then sends the
 * formatted text. Each stage gets a label string. The label is fetched through a lazily linked
 * MethodHandle call site that ends in the static method a. That method DES-decrypts one of the
 * Base64 strings that the static initializer puts in encoded, and caches the result in decoded.
 * CallSiteLink holds each linked call site, or its linkage error, in a shared atomic array so that
 * every caller uses the first link stored.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.VirtualMessageEvent;
import com.prisarel.chat.api.events.internal.MessageEvent;
import com.prisarel.chat.channel.PublicChannel;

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
import java.util.function.Consumer;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatMessageHandler2 {
    /**
     * Cast to ServerHolder in dispatch to reach the server's plugin manager, so the instance
     * passed in must implement that interface.
     */
    private final nChat plugin;

    /**
     * The consumer, if not null, is called after the event-firing stage is handed to the runner.
     * The cancellation check then decides whether the send stage is scheduled at all.
     */
    public void dispatch(VirtualMessageEvent event, EventScheduler runner, Consumer<VirtualMessageEvent> consumer) {
        PublicChannel channel = event.getChannel();

        // Label index is keyPartA & keyPartB = 0 & -1 = 0. The predicate yields keyPartU & 1,
        // where keyPartU is Integer.reverse(MIN_VALUE) = 1, so it is true for players who are not
        // ignored on the channel and hold either permission variant. Otherwise it yields keyPartV
        // & 1 = 0, which is false.
        runner.run(filterLabel(keyPartA & keyPartB, keyPartD), () -> ChatDispatcher.filterRecipients((MessageEvent) event, player -> {
            // Both permission checks append a decrypted suffix to the channel's base permission,
            // strings 5 and 6 in the table.
            if (!ChatFilterManager.isIgnored(player.getName(), channel.getName()) && (player.hasPermission(channel.getPermission() + permissionSuffix(keyPartP, keyPartQ ^ keyPartR)) || player.hasPermission(channel.getPermission() + altPermissionSuffix(keyPartS, keyPartT)))) {
                return (keyPartU & 1) != 0;
            } else {
                return (keyPartV & 1) != 0;
            }
        }));

        // Label index is keyPartE & keyPartF = 1 & -1 = 1. The event is fired with the recipients
        // already narrowed by the first stage, if the runner ran it first.
        runner.run(eventLabel(keyPartE & keyPartF, keyPartG), () -> ((ServerHolder) this.plugin).server().getPluginManager()
                .callEvent(event));

        if (consumer != null) {
            consumer.accept(event);
        }

        if (!event.isCancelled()) {
            // Label index is keyPartH = 2. The format is translated once, outside the per-player
            // loop.
            runner.run(sendLabel(keyPartH, keyPartI ^ keyPartJ), () -> {
                String converted = ChatTextCodec.translate(event.getFormat());

                // The decrypted prefix (index keyPartK = 3) and suffix (index keyPartN = 4) are
                // added only when both the channel and the event have highlighting on; otherwise
                // every recipient gets the plain converted text.
                event.getRecipients().forEach(player ->
                        player.sendMessage((channel.isHighlight() && event.isHighlight()) ? highlightPrefix(keyPartK, keyPartL ^ keyPartM) + converted + highlightSuffix(keyPartN, keyPartO) : converted));

            });
        }
    }

    /**
     * Throws any Throwable, checked ones included, without declaring it, because the unchecked
     * cast to T is erased. It never returns; the RuntimeException return type only lets callers
     * write throw rethrow(e).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    // Bootstrap for the string call sites; links them to the static method "a".
    private static Object c(final MethodHandles.Lookup lookup, final String s, final MethodType mt) {
        // The resulting MutableCallSite's target is a, adapted by asType to the requested type mt.
        // The descriptor passed to fromMethodDescriptorString must therefore be convertible to
        // (int, long)String, or asType throws.
        try {
            return new MutableCallSite(lookup.findStatic(ChatMessageHandler2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(CharSkewDecoder.decode("\u0555\u0577\u0579\u0559\u057d\u059c\u0594\u05aa\u0596\u0565\u05a3\u0599\u05a7\u05a1\u056a\u058f\u05b1\u05b0\u05a8\u05ae\u05a8\u057d",
                    (byte) 113, 69), ChatMessageHandler2.class.getClassLoader())).asType(mt));
        } catch (final Exception ex) {
            // Any lookup or conversion failure is wrapped with the call-site name s and type mt
            // added to the message. CallSiteLink.site passes this RuntimeException to its own
            // caller wrapped as a BootstrapMethodError.
            throw new RuntimeException(CharFoldDecoder.decodeMasked("\u056b\u0578\u0577\u053a\u057a\u0576\u0571\u057a\u0585\u0574\u0541\u0576\u057c\u0576\u058a\u0546\u08ce\u08cb\u08d4\u08e3\u08cf\u08ce\u08e7\u08d6\u08da\u08c1\u08c2\u055d",
                    (byte) 113, 67) + s + CharSlideDecoder.decode("\u0542", (byte) 113, 68)
                    + mt.toString(), ex);
        }
    }

    public ChatMessageHandler2(final nChat plugin) {
        this.plugin = plugin;
    }

    /**
     * Every key part is set in the static block by bit reversals or rotations. Int parts are
     * combined into string-table indices, and long parts into decryption seeds.
     */
    private static int keyPartA = Integer.reverse(0);
    private static int keyPartB;
    private static long keyPartD;
    private static int keyPartE;
    private static int keyPartF;
    private static long keyPartG;
    private static int keyPartH;
    private static long keyPartI;
    private static long keyPartJ;
    private static int keyPartK;
    private static long keyPartL;
    private static long keyPartM;
    private static int keyPartN;
    private static long keyPartO;
    private static int keyPartP;
    private static long keyPartQ;
    private static long keyPartR;
    private static int keyPartS;
    private static long keyPartT;
    private static int keyPartU;
    private static int keyPartV;
    private static int maxDecoded;
    private static int maxEncoded;
    private static long keySeed;
    private static String[] decoded;
    private static String[] encoded;

    static {
        // These assignments run before the tables are allocated and filled. Each rotation works
        // because Java masks int shift distances to five bits.
        keyPartB = Integer.reverse(-1);
        keyPartD = Long.reverse(8656320716638020656L);
        keyPartE = (64 >>> 70 | 64 << ~70 + 1) & ~0;
        keyPartF = -1 >>> 175 | -1 << ~175 + 1;
        keyPartG = Long.reverse(8656320716638020656L);
        keyPartH = Integer.MIN_VALUE >>> 126 | Integer.MIN_VALUE << -126;
        keyPartI = Long.reverse(-9213962604768107472L);
        keyPartJ = Long.reverse(-576460752303423488L);
        keyPartK = 192 >>> 6 | 192 << -6;
        keyPartL = Long.reverse(-9213962604768107472L);
        keyPartM = Long.reverse(-576460752303423488L);
        keyPartN = Integer.reverse(536870912);
        keyPartO = Long.reverse(8656320716638020656L);
        // Worked example: 10485760 >>> 53 shifts by 21, giving 5, and 10485760 << -53 shifts by
        // 11, overflowing to 0, so keyPartP = 5. keyPartS works out to 6 the same way.
        keyPartP = 10485760 >>> 53 | 10485760 << -53;
        keyPartQ = Long.reverse(-9213962604768107472L);
        keyPartR = Long.reverse(-576460752303423488L);
        keyPartS = 3145728 >>> 179 | 3145728 << -179;
        keyPartT = Long.reverse(8656320716638020656L);
        keyPartU = Integer.reverse(Integer.MIN_VALUE);
        keyPartV = (0 >>> 213 | 0 << ~213 + 1) & ~0;
        // 234881024 >>> 89 shifts by 25, giving 7, while the left shift by 7 overflows to 0, so
        // maxDecoded = 7. maxEncoded also comes to 7, which covers indices 0 to 6 used by the
        // labels.
        maxDecoded = 234881024 >>> 89 | 234881024 << -89;
        maxEncoded = (1879048192 >>> 156 | 1879048192 << -156) & ~0;

        // Both arrays must exist before initStrings, which writes into encoded. Decoded entries
        // stay null until a first decrypts them.
        decoded = new String[maxDecoded];
        encoded = new String[maxEncoded];
        initStrings();
    }

    // Decrypts and caches the string at the given index; target of the string call sites.
    private static String a(final int decodedIndex, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key for entry decodedIndex depends only on the seed the caller passes. Two labels
        // can share a seed yet use different indices.
        final long magic = seed ^ 0x1fL ^ 0x750c9fa4995ef206L;
        // A non-null entry returns the cached plaintext without touching the cipher again.
        if (decoded[decodedIndex] == null) {
            final Cipher cipher;
            final SecretKeyFactory keyFactory;
            try {
                // A fresh Cipher and SecretKeyFactory are created on each cache miss, with their
                // algorithm names built from byte arrays.
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (50 + 18), (byte) (22 + 47),
                        (byte) (62 + 21), (byte) (3 + 44), 67, (byte) (45 + 21), (byte) (60 + 7), (byte) (17 + 30), 80,
                        (byte) (32 + 43), (byte) (50 + 17), (byte) (32 + 51), (byte) (5 + 48), (byte) (32 + 48),
                        (byte) (29 + 68), (byte) (19 + 81), (byte) (40 + 60), (byte) (23 + 82), (byte) (31 + 79),
                        (byte) (36 + 67)}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (33 + 50)},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Provider lookup failures become a RuntimeException; a declares the checked
                // exceptions from key and decrypt failures instead.
                throw new RuntimeException(CharTwistDecoder.decode("\u0481\u048e\u048d\u0450\u0490\u048c\u0487\u0490\u049b\u048a\u0457\u048c\u0492\u048c\u04a0\u045c\u07e4\u07e1\u07ea\u07f9\u07e5\u07e4\u07fd\u07ec\u07f0\u07d7\u07d8",
                        (byte) 35, 67));
            }

            // The eight key bytes are magic in big-endian order. Shifting left by i*8 and then
            // unsigned right by 56 isolates byte i counted from the top.
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (magic >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (magic << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE. The DESKeySpec takes the first eight bytes of
            // keyBytes as the key.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // encoded[decodedIndex] must hold Base64 text. The decrypted bytes are read as UTF-8
            // and stored, so later calls with this index hit the cache.
            decoded[decodedIndex] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[decodedIndex])), StandardCharsets.UTF_8);
        }

        return decoded[decodedIndex];
    }

    /**
     * Fills encoded with the Base64 strings that a later decrypts. Each string is produced by a
     * helper decoder from a character table, a key byte and a shift value.
     */
    private static void initStrings() {
        try {
            keySeed = 875396541332227073L;
            // Derives magic like a does, but from the fixed keySeed and without the 0x1f term.
            final long magic = keySeed ^ 0x750c9fa4995ef206L;
            final Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (23 + 45), (byte) (42 + 27),
                    (byte) (3 + 80), 47, (byte) (23 + 44), (byte) (24 + 42), (byte) (46 + 21), (byte) (7 + 40),
                    (byte) (56 + 24), 75, (byte) (31 + 36), (byte) (52 + 31), (byte) (39 + 14), (byte) (41 + 39),
                    (byte) (18 + 79), (byte) (56 + 44), (byte) (40 + 60), (byte) (100 + 5), (byte) (7 + 103),
                    (byte) (51 + 52)}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (35 + 33),
                    (byte) (38 + 31), 83}, StandardCharsets.UTF_8));

            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (magic >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (magic << i * 8 >>> 56);
            }

            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The loop runs cases 0 through count - 1 of the switch, and each case overwrites
            // entries of encoded.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        encoded[0] = CharShiftDecoder.decode("\u0584\u055a\u0573\u0596\u0559\u056f\u0598\u0563\u05a4\u0562\u0564\u0584\u057b\u058a\u0587\u0573\u05ad\u05ae\u056a\u0599\u0590\u05af\u0576\u0577",
                                (byte) 103, 69);
                        encoded[1] = CharMaskDecoder.decode("\u055f\u0535\u053e\u0525\u0538\u0568\u0520\u0536\u0565\u055d\u053a\u056f\u052e\u0529\u053f\u0543\u056e\u053f\u0576\u056c\u0553\u0550\u053d\u053e",
                                (byte) 103, 67);
                        encoded[2] = CharOffsetDecoder.decode("\u053c\u0516\u053c\u0558\u053a\u055b\u053b\u0521\u051d\u055a\u0545\u0532",
                                (byte) 103, 67);
                        encoded[3] = CharRotateDecoder.decode("\u01c6\u019b\u01bd\u0192\u0182\u0195\u01cd\u019a\u01a3\u0181\u019c\u0195",
                                (byte) 103, 65);
                        encoded[4] = CharSwapDecoder.decode("\u059c\u0571\u0593\u0568\u0558\u056b\u05a3\u0570\u0579\u0557\u0572\u056b",
                                (byte) 103, 70);
                        encoded[5] = CharFlipDecoder.decode("\u0198\u019a\u01b0\u01a9\u0181\u01bc\u019f\u0196\u01bf\u01bd\u018b\u0195",
                                (byte) 103, 65);
                        encoded[6] = CharMixDecoder.decodeWide("\u017c\u01b4\u0185\u0180\u01a8\u0183\u01c5\u01c9\u0196\u01a7\u01c2\u0195",
                                (byte) 103, 66);
                        break;
                    case 1:
                        encoded[0] = CharStepDecoder.decode("\u0584\u055a\u0573\u0596\u0559\u056f\u0598\u0563\u05a4\u0562\u0564\u0564\u0597\u0564\u0579\u05ac\u059b\u0588\u0580\u0568\u05a5\u0579\u0576\u0577",
                                (byte) 103, 70);
                        encoded[1] = CharMaskDecoder.decodeWide("\u01c2\u0198\u01a1\u0188\u019b\u01cb\u0183\u0199\u01c8\u01c0\u019c\u01a3\u01d2\u01c6\u01ad\u01c8\u01b1\u01a2\u01af\u01c2\u01b0\u01b9\u0199\u01d4\u01ca\u01aa\u01ae\u01b1\u01c0\u01cf\u01d3\u01b3",
                                (byte) 103, 66);
                        encoded[2] = CharStepDecoder.decodeMasked("\u0533\u0535\u0544\u055f\u055f\u0527\u0520\u0568\u0569\u0560\u054a\u0562\u0567\u0545\u0544\u056e\u054a\u0541\u0572\u0551\u056b\u0550\u053d\u053e",
                                (byte) 103, 68);
                        encoded[3] = CharShuffleDecoder.decode("\u0542\u051b\u051c\u0546\u0562\u055b\u0554\u054b\u055a\u056d\u055b\u0532",
                                (byte) 103, 68);
                        encoded[4] = CharBlendDecoder.decode("\u056b\u0557\u059a\u0558\u0568\u0596\u0571\u0593\u055e\u059b\u0565\u056b",
                                (byte) 103, 69);
                        encoded[5] = CharSpreadDecoder.decode("\u0594\u054f\u059f\u0587\u055d\u0553\u0560\u058b\u0571\u0562\u057f\u0567\u059f\u0565\u05a6\u0587\u057b\u05a6\u057b\u059c\u05ad\u059f\u0576\u0577",
                                (byte) 103, 70);
                        encoded[6] = CharFoldDecoder.decode("\u0536\u0559\u054d\u053c\u0554\u0531\u055a\u0545\u0557\u053b\u052d\u053d\u0529\u055e\u0542\u056f\u0566\u052c\u0543\u0547\u056b\u0540\u053d\u053e",
                                (byte) 103, 68);
                        break;
                    case 2:
                        encoded[0] = CharWrapDecoder.decode("\u0555\u0596\u0550\u0580\u0592\u0573\u0582\u05a3\u055c\u058d\u057a\u056b",
                                (byte) 103, 69);
                        break;
                    case 4:
                        encoded[0] = CharMixDecoder.decode("\u0519\u0533\u053c\u0540\u0535\u051e\u0556\u0567\u053c\u053e\u055c\u0549\u056e\u054c\u0560\u055b\u0570\u054f\u056c\u0544\u0555\u0550\u053d\u053e",
                                (byte) 103, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // Any failure is rethrown unchanged. Because this runs in the static initializer, a
            // non-Error throwable reaches the first user of the class as
            // ExceptionInInitializerError.
            throw rethrow(e);
        }
    }

    // Each of the following resolves an encrypted string through a lazily linked call site.
    private static String filterLabel(int index, long seed) {
        // Uses cell 0. Each label method has its own cell (0 and 2 to 7) because cell 1 is
        // reserved for the bootstrap handle.
        CallSiteLink linked = CallSiteLink.cells.get(0);
        if (linked == null) {
            try {
                // The bootstrap receives this class's lookup, a name string and the (int,
                // long)String type. c uses the name only in its failure message.
                linked = CallSiteLink.keep(0, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached, so each later call rethrows the same error instead
                // of retrying.
                linked = CallSiteLink.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call-site type to be exactly (int, long)String. The String
            // cast and the int and long argument types here keep that signature, and site has
            // already checked that the target type matches.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            // Throwables from decryption, including checked crypto exceptions, propagate
            // unwrapped.
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Same linking scheme on cell 2. The dispatch call passes index keyPartP = 5.
     */
    private static String permissionSuffix(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(2, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Cell 3, called with index keyPartS = 6.
     */
    private static String altPermissionSuffix(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(3, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Cell 4, called with index 1 from the event-firing stage.
     */
    private static String eventLabel(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(4, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Cell 5, called with index 2 from the send stage.
     */
    private static String sendLabel(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(5, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e86", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Cell 6, called with index 3; its result comes before the converted message.
     */
    private static String highlightPrefix(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(6, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    /**
     * Cell 7, called with index 4; its result follows the converted message.
     */
    private static String highlightSuffix(int index, long seed) {
        CallSiteLink linked = CallSiteLink.cells.get(7);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(7, CallSiteLink.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e83", decryptType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw CallSiteLink.sneaky(thrown);
        }
    }

    private static final class CallSiteLink {

        /**
         * Eight slots: 0 and 2 to 7 hold the label call sites and 1 holds the bootstrap handle.
         * Each slot is written at most once.
         */
        private static final AtomicReferenceArray<CallSiteLink> cells
                = new AtomicReferenceArray<CallSiteLink>(8);
        private final Object value;
        private final LinkageError error;

        private CallSiteLink(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first link stored for an index win. Returning
         * cells.get(index) instead of link means threads that race here all use that same winner.
         */
        private static CallSiteLink keep(int index, Object callSite,
                LinkageError error) {
            CallSiteLink link = new CallSiteLink(callSite, error);
            cells.compareAndSet(index, null, link);
            return cells.get(index);
        }

        /**
         * Holds either a value or an error. A stored error is thrown on every access.
         */
        private Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * args are (lookup, name, type), so args[2] is the requested MethodType. The result must
         * be a CallSite whose target has exactly that type. Errors pass through as they are, and
         * any other throwable becomes a BootstrapMethodError.
         */
        private static Object site(MethodHandle boot, Object... args) {
            Object site;
            try {
                site = boot.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable tr) {
                throw new BootstrapMethodError(tr);
            }
            return site;
        }

        /**
         * Requires a bootstrap whose first of at least two parameters is a Lookup. It treats
         * args[2] as a Class and passes the bootstrap's result through an identity handle of that
         * class, so the invocation converts the result to that type or throws.
         */
        private static Object constant(MethodHandle boot, Object... args) {
            Object value;
            try {
                if (boot.type().parameterCount() < 2 || boot.type()
                        .parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>) args[2];
                value = MethodHandles.identity(type).invoke(boot.invokeWithArguments(args));
            } catch (Error err) {
                throw err;
            } catch (Throwable tr) {
                throw new BootstrapMethodError(tr);
            }
            return value;
        }

        /**
         * Maps a reflective failure to a LinkageError. A cause that is already a LinkageError is
         * returned as it is. Otherwise IncompatibleClassChangeError is the default, replaced by
         * the access, method or field variant that matches the exception type.
         */
        private static LinkageError failure(ReflectiveOperationException exc) {
            if (exc.getCause() instanceof LinkageError) {
                return (LinkageError) exc.getCause();
            }
            LinkageError le = new IncompatibleClassChangeError(exc.getMessage());
            if (exc instanceof IllegalAccessException) {
                le = new IllegalAccessError(exc.getMessage());
            }
            if (exc instanceof NoSuchMethodException) {
                le = new NoSuchMethodError(exc.getMessage());
            }
            if (exc instanceof NoSuchFieldException) {
                le = new NoSuchFieldError(exc.getMessage());
            }
            // The new error's cause is the original cause when there is one, otherwise the
            // reflective exception itself.
            le.initCause(exc.getCause() != null ? exc.getCause() : exc);
            return le;
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneaky(Throwable t) throws T {
            throw (T) t;
        }

    }

    /**
     * The (Lookup, String, MethodType)Object signature that c must have for findStatic in
     * bootstrapHandle to find it.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The signature shared by a and every linked call site.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Finds c once and caches it in cell 1. A ReflectiveOperationException is turned into a
     * LinkageError by failure, so get rethrows the same error on every later call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLink linked = CallSiteLink.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLink.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatMessageHandler2.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLink.keep(1, null, CallSiteLink.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLink.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

}
