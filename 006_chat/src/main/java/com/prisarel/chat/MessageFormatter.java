/*
 * Fills placeholder pieces in public, private and cross-server private chat formats with text
 * resolved for a player. Each event handler picks a format string, a player, and an index that
 * tells its PieceResolver which side's piece to use. It passes these to replacePieces, which scans
 * the format and edits each matching piece. getName and decodedText come from a small table of
 * encrypted Base64 strings. The static block sets the numeric constants, fills that table and then
 * decodes one entry. a() decrypts entries on first use, reached through a lazily linked
 * MethodHandle call site whose link results are kept in CallSiteLinkage.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;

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
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class MessageFormatter implements MessageHandler {
    /**
     * Set in initStringTable, where it is combined with a fixed constant to form a key.
     */
    private static long keySeed_;
    private static long nameKey_;
    /**
     * Length of cache_. The static block computes 2, one slot per table entry.
     */
    private static int cacheSize_;
    /**
     * Length of secretValues_, also 2, because Integer.reverse moves bit 30 to bit 1.
     */
    private static int secretCount_;
    /**
     * Base64 ciphertext per index, written by initStringTable and read by a().
     */
    private static String[] secretValues_;
    /**
     * Decrypted text per index. A null slot means a() has not decoded it yet.
     */
    private static String[] cache_;
    /**
     * replacePieces skips placeholders of this many characters or fewer; the static block sets it
     * to 2.
     */
    private static int minLength_;
    private static int nameMask_;
    private static int targetFormatIdx_;
    /**
     * 1, chosen by replacePieces when at least one channel is registered; emptyRule_ is 0.
     */
    private static int nonEmptyRule_;
    private static int proxyTargetIdx_;
    private static int proxySenderIdx_;
    private static int spyFormatIdx_;
    /**
     * Characters cut from the front of a placeholder (1); trimEnd_ cuts the same number from the
     * end.
     */
    private static int trimStart_;
    private static int trimEnd_;
    private static int senderFormatIdx_;
    private static int emptyRule_;
    /**
     * Index of the entry decoded into decodedText (1).
     */
    private static int linkIdx_;
    private static int publicFormatIdx_;
    private static int nameMaskSeed_;
    private static long linkKey_;
    private static final String decodedText;

    /**
     * Type 0 picks the sender's piece and any other value the spy piece. publicFormatIdx_ is 0 and
     * spyFormatIdx_ is 1.
     */
    private static final PieceResolver<PublicMessageEvent> publicPieceResolver = (key, type, playerChat) -> type == 0 ? playerChat.getSenderPiece(key) : playerChat.getSpyPiece(key);
    /**
     * Type 0 maps to Type.SENDER and any other value to Type.TARGET.
     */
    private static final PieceResolver<PrivateMessageEvent> privatePieceResolver = (key, type, pmChat) -> pmChat.getPiece(key, type == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
    /**
     * Same mapping as the private resolver, over the proxy event's own Type enum.
     */
    private static final PieceResolver<ProxyPrivateMessageEvent> proxyPieceResolver = (key, type, pmChat) -> pmChat.getPiece(key, type == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);

    static {
        // Most constants are an int rotation of a literal, written as a right shift OR'd with a
        // left shift. Here ~n + 1 equals -n, and Java uses only the low five bits of an int shift
        // count. For example, 262144 is 2^18, and rotating it right by 50 mod 32 = 18 gives
        // targetFormatIdx_ = 1.
        publicFormatIdx_ = Integer.reverse(0);
        spyFormatIdx_ = Integer.reverse(Integer.MIN_VALUE);
        senderFormatIdx_ = 0 >>> 153 | 0 << ~153 + 1;
        targetFormatIdx_ = 262144 >>> 50 | 262144 << ~50 + 1;
        // &= ~0 keeps every bit, so each such line leaves the value unchanged.
        targetFormatIdx_ &= ~0;
        proxySenderIdx_ = 32768 >>> 47 | 32768 << -47;
        proxyTargetIdx_ = 0 >>> 99 | 0 << ~99 + 1;
        proxyTargetIdx_ &= ~0;
        nonEmptyRule_ = Integer.reverse(Integer.MIN_VALUE);
        emptyRule_ = 0 >>> 190 | 0 << ~190 + 1;
        emptyRule_ &= ~0;
        // 8 rotated right by 2 gives 2. By the same rule trimStart_ and trimEnd_ below both come
        // out as 1.
        minLength_ = 8 >>> 2 | 8 << ~2 + 1;
        minLength_ &= ~0;
        trimStart_ = 32768 >>> 79 | 32768 << -79;
        trimStart_ &= ~0;
        trimEnd_ = 32 >>> 133 | 32 << -133;
        trimEnd_ &= ~0;
        nameMaskSeed_ = Integer.reverse(0);
        // Rotating -1 leaves all bits set, so masking keeps nameMaskSeed_ (0) unchanged and
        // getName reads index 0.
        nameMask_ = (-1 >>> 16 | -1 << ~16 + 1);
        nameKey_ = Long.reverse(1147430569356539324L);
        cacheSize_ = 2097152 >>> 84 | 2097152 << ~84 + 1;
        secretCount_ = Integer.reverse(1073741824);
        linkIdx_ = Integer.reverse(Integer.MIN_VALUE);
        linkKey_ = Long.reverse(1147430569356539324L);
        // Both arrays must exist before initStringTable writes secretValues_ and before a() reads
        // or fills cache_, so this order matters.
        cache_ = new String[cacheSize_];
        secretValues_ = new String[secretCount_];
        initStringTable();
        // Runs last because decoding calls a(), which needs the table already filled.
        decodedText = decodeConstant(linkIdx_, linkKey_);
    }

    // Bootstrap for the string call sites: binds them to the decrypting method a(int, long).
    private static Object c(MethodHandles.Lookup callerClass, String dynMethod, MethodType dynMethodType) {
        // Looks up the static method, adapts it to the call site's type with asType and wraps it
        // in a MutableCallSite. CallSiteLinkage.site invokes this through bootstrapHandle.
        try {
            MutableCallSite mutableCallSite = new MutableCallSite(callerClass.findStatic(MessageFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder19Helper6.decode("\u0109\u012b\u012d\u010d\u0131\u0150\u0148\u015e\u014a\u0119\u0157\u014d\u015b\u0155\u011e\u0143\u0165\u0164\u015c\u0162\u015c\u0131", (byte) 49, 65),
                            MessageFormatter.class.getClassLoader())).asType(dynMethodType));
            return mutableCallSite;
        } catch (Exception e) {
            // A lookup or adaptation failure becomes a RuntimeException that keeps the original as
            // its cause. Its message ends with the requested name and type.
            throw new RuntimeException(StringDecoderF.decode("\u0144\u0151\u0150\u0113\u0153\u014f\u014a\u0153\u015e\u014d\u011a\u014f\u0155\u014f\u0163\u011f\u04a7\u04a6\u049c\u04b6\u0498\u0489\u04ad\u04bc\u04c0\u0134", (byte) 49, 65) + dynMethod + ChatLiterals.decode("\u011b", (byte) 49, 66) + dynMethodType.toString(), e);
        }
    }


    /**
     * Resolves the sender's format against the target player with index 0, so pieces come from
     * Type.SENDER. The target's format is resolved against the sender with index 1, so pieces come
     * from Type.TARGET.
     */
    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        replacePieces(event.getTarget(), event.getSenderFormat(), senderFormatIdx_, privatePieceResolver, event, plugin);
        replacePieces(event.getSender(), event.getTargetFormat(), targetFormatIdx_, privatePieceResolver, event, plugin);
    }

    /**
     * Only stages 0 and 2 do anything. plugin must be a BukkitChatBootstrap, or the cast throws
     * ClassCastException.
     */
    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        switch (event.getStage()) {
            // Stage 0 looks up the sender on this server and fills the target's format with index
            // 1 (TARGET pieces). A null lookup skips the step.
            case 0: {
                Player senderPlayer = ((BukkitChatBootstrap) plugin).getScheduler().getPlayerExact(event.getSender());
                if (senderPlayer != null) {
                    replacePieces(senderPlayer, event.getTargetFormat(), proxySenderIdx_, proxyPieceResolver, event, plugin);
                }
                break;
            }

            // Stage 2 looks up the target and fills the sender's format with index 0 (SENDER
            // pieces).
            case 2: {
                Player targetPlayer = ((BukkitChatBootstrap) plugin).getScheduler().getPlayerExact(event.getTarget());
                if (targetPlayer != null) {
                    replacePieces(targetPlayer, event.getSenderFormat(), proxyTargetIdx_, proxyPieceResolver, event, plugin);
                }
                break;
            }
        }
    }

    /**
     * For each PLACEHOLDER_PATTERN match in messageFormat, asks pieceResolver for the piece of cf
     * with that key and index, and edits it with text resolved for senderPlayer. Example: a match
     * "{Rank}" is lowercased to "{rank}" and passes the length check (6 > 2). Trimming one
     * character at each end gives the key "rank".
     */
    private <T> void replacePieces(Player senderPlayer, String messageFormat, int idx, PieceResolver<T> pieceResolver, T cf, nChat plugin) {
        Set<ChatFormatter> channels = plugin.getPlayerListener().getChannels();
        // withChannels gates the channel fallback below: 1 when channels is non-empty, 0 when it
        // is empty.
        int withChannels = !channels.isEmpty() ? nonEmptyRule_ : emptyRule_;
        Matcher matcher = ChannelManager.PLACEHOLDER_PATTERN.matcher(messageFormat);
        while (matcher.find()) {
            String placeholder = matcher.group().toLowerCase();
            // A match of length 2 would trim to an empty key, and one of length 1 would make
            // substring throw, so both are skipped.
            if (placeholder.length() <= minLength_) continue;
            int start = trimStart_;
            int end = placeholder.length() - trimEnd_;
            String replacement = placeholder.substring(start, end);
            // When no piece exists for this key and index, the placeholder text stays as it is.
            Optional<MessagePiece> pieceOpt = pieceResolver.getPiece(replacement, idx, cf);
            if (pieceOpt.isPresent()) {
                ChannelManager playerListener = plugin.getPlayerListener();
                // A command registered for the key takes precedence. If it exists but resolves to
                // null, the channels are not consulted.
                ChatFormatPlugin command = playerListener.getCommand(replacement);
                if (command != null) {
                    String resolve = playerListener.resolvePlaceholder(command, senderPlayer, replacement);
                    if (resolve != null) {
                        pieceOpt.get().editText(resolve);
                    }
                } else if (withChannels != 0) {
                    // Every channel is asked in the set's iteration order. Each non-null result is
                    // passed to editText in turn, so several answers give several edits.
                    for (ChatFormatter channel : channels) {
                        String resolve = playerListener.resolvePlaceholder(channel, senderPlayer, replacement);
                        if (resolve != null) {
                            pieceOpt.get().editText(resolve);
                        }
                    }
                }
            }
        }
    }

    /**
     * Decodes table index 0 through decodeName. The first call decrypts it and later calls get the
     * cached string.
     */
    @Override
    public String getName() {
        return decodeName(nameMaskSeed_ & nameMask_, nameKey_);
    }

    // Decrypts the table entry at the given index once and caches the result.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the key by XOR of the argument with two fixed values. Only this derived value is
        // split into key bytes below.
        long derivedKey = key ^ 0x2eL ^ 0xc33fc66d468188a0L;
        // Only the first request for an index decrypts, and later ones return the cached string.
        // An index outside 0..1 throws ArrayIndexOutOfBoundsException.
        if (MessageFormatter.cache_[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{(byte) (54 + 14), (byte) (48 + 21), (byte) (27 + 56), (byte) (40 + 7), (byte) (18 + 49), (byte) (9 + 57), (byte) (56 + 11), (byte) (19 + 28), (byte) (45 + 35), (byte) (14 + 61), 67, (byte) (39 + 44), (byte) (48 + 5), (byte) (23 + 57), (byte) (95 + 2), (byte) (73 + 27), (byte) (72 + 28), 105, (byte) (108 + 2), (byte) (17 + 86)}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{68, (byte) (48 + 21), 83}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorTextCodec.decode("\u056e\u057b\u057a\u053d\u057d\u0579\u0574\u057d\u0588\u0577\u0544\u0579\u057f\u0579\u058d\u0549\u08d1\u08d0\u08c6\u08e0\u08c2\u08b3\u08d7\u08e6\u08ea", (byte) 114, 68));
            }
            // Splits derivedKey into eight bytes, most significant first. Byte i holds bits 63-8i
            // down to 56-8i.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (derivedKey << i * 8 >>> 56);
            }
            // DESKeySpec takes its key from the first eight bytes, and the IV is a new eight-byte
            // array.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the result as UTF-8.
            MessageFormatter.cache_[index] = new String(cipher.doFinal(Base64.getDecoder().decode(MessageFormatter.secretValues_[index])), StandardCharsets.UTF_8);
        }
        return MessageFormatter.cache_[index];
    }

    /**
     * Sets keySeed_ and fills secretValues_ with the Base64 text that a() decrypts later.
     */
    private static void initStringTable() {
        try {
            MessageFormatter.keySeed_ = 4444445078781310942L;
            long key = MessageFormatter.keySeed_ ^ 0xc33fc66d468188a0L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (48 + 20), (byte) (4 + 65), (byte) (23 + 60), (byte) (38 + 9), (byte) (44 + 23), 66, (byte) (32 + 35), (byte) (14 + 33), (byte) (45 + 35), (byte) (45 + 30), (byte) (6 + 61), (byte) (25 + 58), (byte) (25 + 28), (byte) (26 + 54), (byte) (63 + 34), 100, (byte) (85 + 15), (byte) (67 + 38), (byte) (65 + 45), (byte) (42 + 61)}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (34 + 34), 69, 83}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian byte split as in a().
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With count fixed at 1 the loop runs once, with entry 0, which fills slots 0 and 1.
            int count = 1;
            for (int entry = 0; entry < count; entry++) {
                switch (entry) {
                    case 0: {
                        MessageFormatter.secretValues_[0] = StringDecoderH.decode("\u0497\u048e\u049a\u04a2\u04b4\u0482\u048f\u049d\u049d\u0498\u04b3\u0499\u04c5\u04a1\u04a3\u048e\u04ad\u0490\u04c0\u04b1\u04d4\u0493\u0497\u04b3\u0491\u04b3\u04d1\u0497\u04bb\u04d8\u04d5\u04a0\u049b\u04ba\u049d\u04b9\u04dd\u04d6\u04d5\u04c2\u04c0\u04e1\u04d5\u04b0", (byte) 49, 67);
                        MessageFormatter.secretValues_[1] = StringDecryptorZ.decode("\u0130\u0127\u0133\u013b\u014d\u011b\u0128\u0136\u0136\u0131\u014c\u0132\u015e\u013a\u013c\u0127\u0146\u0129\u0159\u014a\u016d\u012c\u0130\u014c\u012a\u014c\u016a\u0130\u0154\u0171\u016e\u0139\u0134\u0153\u0136\u0152\u0176\u016f\u016e\u015b\u0159\u017a\u016e\u0149", (byte) 49, 66);
                        break;
                    }
                    case 1: {
                        MessageFormatter.secretValues_[0] = TableStringDecoder.decode("\u0497\u048e\u049a\u04a2\u04b4\u0482\u048f\u049d\u049d\u0498\u04b3\u0499\u04c5\u04a1\u04a3\u048e\u04ad\u0490\u04c0\u04b1\u04d4\u0493\u0497\u04b3\u0491\u04b3\u04d1\u0497\u04bb\u04d8\u04d5\u04a0\u04d3\u04ca\u04c2\u04be\u04e2\u04e1\u04b9\u04b6\u04da\u04c4\u04a2\u04b0", (byte) 49, 67);
                        MessageFormatter.secretValues_[1] = SpareStringDecoder.decode("\u0130\u0127\u0133\u013b\u014d\u011b\u0128\u0136\u0136\u0131\u014c\u0132\u015e\u013a\u013c\u0127\u0146\u0129\u0159\u014a\u016d\u012c\u0130\u014c\u012a\u014c\u016a\u0130\u0154\u0171\u016e\u0139\u0154\u0173\u0167\u014c\u0148\u014a\u0178\u013e\u016e\u0156\u017e\u0149", (byte) 49, 66);
                        break;
                    }
                    case 2: {
                        MessageFormatter.secretValues_[0] = ByteStringCodecTwelve.decode("\u048f\u049b\u04bb\u04af\u0484\u04c6\u04a4\u04b7\u04a8\u0496\u04b3\u049e\u04aa\u04bb\u04c4\u04a1\u04af\u04ae\u04d3\u04ab\u04a9\u0492\u04d6\u04d3\u04ba\u04a5\u04c9\u04ce\u04dc\u04bd\u04b1\u049f", (byte) 49, 67);
                        break;
                    }
                    case 4: {
                        MessageFormatter.secretValues_[0] = SpareStringDecoder.decode("\u0142\u0123\u0158\u0138\u012c\u012e\u014c\u0140\u0135\u014e\u0159\u0137\u0130\u015e\u0133\u0143\u0160\u0165\u0125\u0139\u012c\u015d\u0134\u0135", (byte) 49, 66);
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Throwable failure) {
            // Any failure, checked or not, is rethrown unwrapped through thrown. Because this runs
            // during static initialisation, loading the class fails.
            throw thrown(failure);
        }
    }

    /**
     * The same sender fills both the visible format with index 0 (sender pieces) and the spy
     * format with index 1 (spy pieces).
     */
    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Player senderPlayer = event.getSender();
        replacePieces(senderPlayer, event.getFormat(), publicFormatIdx_, publicPieceResolver, event, plugin);
        replacePieces(senderPlayer, event.getSpyFormat(), spyFormatIdx_, publicPieceResolver, event, plugin);
    }

    /**
     * On first use, links cell 0 by running the bootstrap handle, then invokes the call site's
     * target with index and key. A LinkageError while linking is stored in the cell, so every
     * later call rethrows that error instead of retrying.
     */
    private static String decodeConstant(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (int, long)String type, which site() has already checked
            // against decodeType().
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            // Any throwable from the target propagates unchanged through pass.
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Finds the static method c with bootstrapType() once and keeps it in cell 1. A reflective
     * failure is turned into a LinkageError by failure() and cached, so get() rethrows it on each
     * call.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(MessageFormatter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Signature (Lookup, String, MethodType)Object that c must have to be found.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Signature (int, long)String used for both decode call sites and checked by site().
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Works like decodeConstant but is linked in cell 2, so getName has its own call site.
     */
    private static String decodeName(int index, long key) {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", decodeType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable th) {
            throw CallSiteLinkage.pass(th);
        }
    }

    /**
     * Rethrows any Throwable, checked ones included, without wrapping, because the cast to T is
     * unchecked and erased. The RuntimeException return type only lets callers write throw
     * thrown(...).
     */
    private static <T extends Throwable> RuntimeException thrown(Throwable th) throws T {
        throw (T) th;
    }

    /**
     * Holds either a linked value or the LinkageError hit while linking it. It sits in one of
     * three shared cells: 0 for decodeConstant, 1 for the bootstrap handle and 2 for decodeName.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object obj, LinkageError linkageError) {
            this.value = obj;
            this.error = linkageError;
        }

        /**
         * Stores the holder only if the cell is still empty. If another thread stored one first,
         * that holder is returned, so all callers see one result per cell.
         */
        static CallSiteLinkage keep(int cell, Object value, LinkageError error) {
            CallSiteLinkage created = new CallSiteLinkage(value, error);
            if (!cells.compareAndSet(cell, null, created)) {
                return cells.get(cell);
            }
            return created;
        }

        /**
         * Rethrows the stored error on every call, so a failed link never yields a value.
         */
        Object get() {
            if (this.error != null)
                throw this.error;
            return this.value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and requires a CallSite whose target
         * type equals args[2]. Errors pass through, and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            Object object;
            try {
                object = bootstrap.invokeWithArguments(args);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
            return object;
        }

        /**
         * Requires a bootstrap with at least two parameters whose first is a Lookup. It invokes
         * the bootstrap and passes the result through an identity handle for the class in args[2].
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                throw new BootstrapMethodError();
            try {
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the exception's own LinkageError cause if it has one. Otherwise it picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by the exception's class, else
         * IncompatibleClassChangeError. It then attaches the underlying cause, or the exception
         * itself when there is none.
         */
        static LinkageError failure(ReflectiveOperationException cause) {
            LinkageError linkageError;
            if (cause.getCause() instanceof LinkageError) {
                return (LinkageError) cause.getCause();
            }
            linkageError = new IncompatibleClassChangeError(cause.getMessage());
            if (cause instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(cause.getMessage());
            }
            if (cause instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(cause.getMessage());
            }
            if (cause instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(cause.getMessage());
            }
            linkageError.initCause((cause.getCause() == null) ? (Throwable) cause : cause.getCause());
            return linkageError;
        }

        /**
         * Same unwrapped rethrow as thrown, used by the decode methods.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
