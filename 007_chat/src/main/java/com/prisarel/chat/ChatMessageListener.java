/*
 * Fills placeholders in chat formats for public, private and cross-server private messages with
 * text resolved for a Bukkit player. Each handler picks a player, a format string and an index,
 * and a piece provider lambda turns a placeholder name plus that index into a piece of the event:
 * index 0 means the sender piece, and any other index the spy or target piece. applyPlaceholders
 * resolves each match first through a named placeholder source and otherwise through every
 * registered formatter, editing the piece with any non-null result. The plugin name comes from an
 * encrypted string table read through lazily linked call sites, whose bootstrap handle, sites and
 * failures are cached in the shared Linkage cells.
 */
package com.prisarel.chat;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.PrivateMessageEvent$Type;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent$Type;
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

/**
 * Replaces placeholders in the formats of public, private and proxy private messages.
 */
public class ChatMessageListener implements ChatEventListener {
    /**
     * Base64 ciphertexts written by loadEncodedStrings; slot i is decrypted by a(i, key).
     */
    private static String[] encodedStrings;
    private static int prefixLength;
    /**
     * Cache parallel to encodedStrings; a null slot means that string has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static long preloadKeyB;
    private static int disabledFlag;
    private static int nameIndex;
    /**
     * Integer.reverse(0) is 0, so public formats take the sender-piece branch of
     * publicPieceProvider.
     */
    private static int publicFormatIndex = Integer.reverse(0);
    /**
     * Decrypted from slot 1 during class initialisation.
     */
    private static final String preloadedString;
    private static int senderFormatIndex;
    private static int decodedCount;
    private static int proxySenderFormatIndex;
    private static final MessagePieceProvider<PrivateMessageEvent> privatePieceProvider;
    private static int proxyTargetFormatIndex;
    private static int suffixLength;
    private static final MessagePieceProvider<PublicMessageEvent> publicPieceProvider;
    private static int enabledFlag;
    private static long nameKey;
    private static int minPlaceholderLength;
    private static int targetFormatIndex;
    private static long preloadKeyA;
    private static final MessagePieceProvider<ProxyPrivateMessageEvent> proxyPieceProvider;
    private static long keySeed;
    private static int encodedCount;
    private static int preloadIndex;
    /**
     * Integer.reverse(Integer.MIN_VALUE) is 1, so spy formats take the spy-piece branch.
     */
    private static int spyFormatIndex = Integer.reverse(Integer.MIN_VALUE);

    static {
        // With these values, index 0 selects SENDER pieces and index 1 selects TARGET pieces in
        // the providers built below.
        senderFormatIndex = Integer.reverse(0);
        targetFormatIndex = Integer.reverse(Integer.MIN_VALUE);
        proxyTargetFormatIndex = Integer.reverse(Integer.MIN_VALUE);
        // Shifting zero in either direction stays zero, so this index is 0.
        proxySenderFormatIndex = 0 >>> 83 | 0 << -83;
        // These flags are compared against zero in applyPlaceholders: 1 marks a non-empty
        // formatter set and 0 an empty one.
        enabledFlag = Integer.reverse(Integer.MIN_VALUE);
        disabledFlag = 0 >>> 214 | 0 << -214;
        // Shift distances are taken mod 32, so 64 >>> 197 is 64 >>> 5 = 2, and 64 << -197 is 64 <<
        // 27, which overflows to 0. A match must therefore be longer than 2 characters.
        minPlaceholderLength = 64 >>> 197 | 64 << -197;
        // prefixLength is 1. suffixLength is 65536 >>> 16 = 1, because 65536 << 16 overflows to 0.
        // One character is cut from each end of a match.
        prefixLength = Integer.reverse(Integer.MIN_VALUE);
        suffixLength = (65536 >>> 48 | 65536 << -48) & ~0;
        nameIndex = Integer.reverse(0);
        // Passed with nameIndex 0 to decode the plugin name in getName.
        nameKey = Long.reverse(-2555779345457209302L);
        // Integer.reverse(2^30) is 2, so both string tables hold two slots, indexes 0 and 1.
        decodedCount = Integer.reverse(1073741824);
        encodedCount = Integer.reverse(1073741824);
        preloadIndex = Integer.reverse(Integer.MIN_VALUE);
        preloadKeyA = Long.reverse(8685205324459548714L);
        preloadKeyB = Long.reverse(-6629298651489370112L);
        // Both arrays must exist and be filled before the decode on the next lines, which reads
        // encodedStrings[1] and writes decodedStrings[1].
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        loadEncodedStrings();
        // The two key halves are XORed here, and a() XORs the result again before it builds the
        // DES key.
        preloadedString = decodeViaFirstSite(preloadIndex, preloadKeyA ^ preloadKeyB);
        // A format index of 0 yields the sender piece and any other value the spy piece; each
        // piece comes back as an Optional looked up by placeholder name.
        publicPieceProvider = (s, i, event) -> i == 0 ? event.getSenderPiece(s) : event.getSpyPiece(s);
        privatePieceProvider = (s, i, event) -> event.getPiece(s,
                i == 0 ? PrivateMessageEvent$Type.SENDER : PrivateMessageEvent$Type.TARGET);
        proxyPieceProvider = (s, i, event) -> event.getPiece(s,
                i == 0 ? ProxyPrivateMessageEvent$Type.SENDER : ProxyPrivateMessageEvent$Type.TARGET);
    }

    /**
     * Finds each placeholder in the format s, maps its inner name through provider to a piece of
     * event, and replaces that piece's text with what the dispatcher resolves for player. The
     * index i only chooses which piece the provider returns.
     */
    private <T> void applyPlaceholders(Player player, String s, int i,
            MessagePieceProvider<T> provider,
            T event, nChat chat) {
        // The formatter set and its emptiness check are read once per call, before any match is
        // handled.
        Set set = chat.getFormatter().getFormatters();
        int hasFormatters = !set.isEmpty() ? enabledFlag : disabledFlag;
        Matcher matcher = ChatPatterns.placeholderPattern.matcher(s);
        while (matcher.find()) {
            // Lowercased, so providers and sources only ever see lowercase names. For example, a
            // 6-character match keeps its inner 4 characters after stripping.
            String s1 = matcher.group().toLowerCase();
            // A match of 2 characters or fewer would leave nothing once one character is cut from
            // each end.
            if (s1.length() <= minPlaceholderLength) {
                continue;
            }
            // strip the surrounding placeholder delimiters
            String s2 = s1.substring(prefixLength, s1.length() - suffixLength);
            // An empty Optional means the event has no piece for this name, so the match is left
            // untouched.
            Optional piece = provider.getPiece(s2, i, event);
            if (!piece.isPresent()) {
                continue;
            }
            MessageDispatcher dispatcher = chat.getFormatter();
            // A named source takes precedence: when one exists it is expanded once, and continue
            // skips the formatters even if the expansion returns null.
            StringSource source = dispatcher.getPlaceholder(s2);
            if (source != null) {
                String s3 = dispatcher.expand(source,
                        player, s2);
                if (s3 != null) {
                    ((MessagePiece) piece.get()).editText(s3);
                }
                continue;
            }
            // Formatters expand in set iteration order. Every non-null result overwrites the piece
            // text, so the last formatter to answer wins.
            if (hasFormatters != 0) {
                for (PlayerMessageFormatter formatter : (Set<PlayerMessageFormatter>) set) {
                    String s3 = dispatcher.expand(formatter, player,
                            s2);
                    if (s3 != null) {
                        ((MessagePiece) piece.get()).editText(s3);
                    }
                }
            }
        }
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Stage 0 resolves the target format against the sender, and stage 2 resolves the sender
        // format against the target; all other stages do nothing.
        switch (event.getStage()) {
            case 0:
                {
                    String sender = event.getSender();
                    // getPlayerExact returns null when no online player has exactly this name, and
                    // then no placeholder is replaced.
                    Player playerExact = ((BukkitChatPlatform) chat).getServer().getPlayerExact(sender);
                    if (playerExact != null) {
                        applyPlaceholders(playerExact, event.getTargetFormat(), proxyTargetFormatIndex, proxyPieceProvider, event, chat);
                    }
                    break;
                }
            case 2:
                {
                    String target = event.getTarget();
                    Player playerExact = ((BukkitChatPlatform) chat).getServer().getPlayerExact(target);
                    if (playerExact != null) {
                        applyPlaceholders(playerExact, event.getSenderFormat(), proxySenderFormatIndex, proxyPieceProvider, event, chat);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Builds a decrypting DES cipher from keySeed, then fills encodedStrings. Because the loop
     * bound is 1, only case 0 runs, writing slots 0 and 1.
     */
    private static void loadEncodedStrings() {
        try {
            keySeed = 6054101992285933854L;
            long l = keySeed ^ 0xc05d67e56663740aL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Key bytes are taken from most to least significant: byte i holds bits 63-8i down to
            // 56-8i of the long.
            keyBytes[0] = (byte) (int) (l >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (l << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is a fixed 8-byte array.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int i = 1;
            for (int i1 = 0; i1 < i; i1++) {
                switch (i1) {
                    case 0:
                        encodedStrings[0] = PrimaryStringSource.decode("",
                                (byte) 0, 69);
                        encodedStrings[1] = SecondaryStringSource.decode("",
                                (byte) 0, 67);
                        break;
                    case 1:
                        encodedStrings[0] = AlternatePrimaryStringSource.decode("",
                                (byte) 0, 70);
                        encodedStrings[1] = AlternateSecondaryStringSource.decode("",
                                (byte) 0, 66);
                        break;
                    case 2:
                        encodedStrings[0] = FallbackStringSource.decode("",
                                (byte) 0, 67);
                        break;
                    case 4:
                        encodedStrings[0] = ReserveStringSource.decode("",
                                (byte) 0, 69);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Any failure is rethrown unchanged, without wrapping or a throws clause; during class
            // initialisation it prevents the class from loading.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        // The sender's player resolves both the normal and the spy format, with index 0 picking
        // sender pieces and index 1 picking spy pieces.
        Player sender = event.getSender();
        applyPlaceholders(sender, event.getFormat(), publicFormatIndex, publicPieceProvider, event, chat);
        applyPlaceholders(sender, event.getSpyFormat(), spyFormatIndex, publicPieceProvider, event, chat);
    }

    // Bootstrap for the string call sites: binds them to the static decoder a(int, long).
    private static Object bootstrap(MethodHandles.Lookup lookup, String s, MethodType type) {
        try {
            // The handle is adapted with asType to the requested call-site type, so the type check
            // in Linkage.site compares exactly that type.
            return new MutableCallSite(lookup.findStatic(ChatMessageListener.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("",
                    (byte) 96, 66), ChatMessageListener.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // A lookup or descriptor failure becomes a RuntimeException whose message carries the
            // requested name and type, with the original exception kept as its cause.
            throw new RuntimeException(LinkErrorPrefix.decode("",
                    (byte) 96, 68) + s + LinkErrorSeparator.decode("", (byte) 96, 68)
                    + type.toString(), e);
        }
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        // Each format is resolved for the opposite party: the sender format against the target
        // player with SENDER pieces, and the target format against the sender with TARGET pieces.
        applyPlaceholders(event.getTarget(), event.getSenderFormat(), senderFormatIndex, privatePieceProvider, event, chat);
        applyPlaceholders(event.getSender(), event.getTargetFormat(), targetFormatIndex, privatePieceProvider, event, chat);
    }

    // Decrypts and caches the string at the given index; looked up by name in bootstrap.
    private static String a(int i, long l) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The caller's key is XORed with two constants, and the eight bytes of the result, highest
        // byte first, form the DES key.
        long l1 = l ^ 0x25L ^ 0xc05d67e56663740aL;
        // Decryption happens once per slot, and later calls return the cached text; i must be 0 or
        // 1 for the two-slot tables.
        if (decodedStrings[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception is not attached here; only the fixed message is kept.
                throw new RuntimeException(CipherErrorText.decode("",
                        (byte) 61, 67));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (l1 >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                keyBytes[i1] = (byte) (int) (l1 << i1 * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The text is Base64-decoded first, then decrypted, then read as UTF-8.
            decodedStrings[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[i])), StandardCharsets.UTF_8);
        }
        return decodedStrings[i];
    }

    @Override
    public String getName() {
        // Each call goes through the second linked call site; after the first call the text itself
        // comes from decodedStrings.
        return decodeViaSecondSite(nameIndex, nameKey);
    }

    /**
     * The cast to T is erased, so the original throwable is thrown as is and the return is never
     * reached. Callers write throw sneakyThrow(...) so that their code path still ends in a throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String decodeViaFirstSite(int p0, long p1) {
        // Cell 0 holds this site. The first call links it and stores either the call site or the
        // LinkageError, so a failed link is rethrown on later calls instead of being retried.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the exact (int, long)String type, which Linkage.site has
            // already checked against the target.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 caches the bootstrap handle shared by both call sites; Linkage.failure turns a
     * reflective failure into the matching LinkageError before it is stored.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatMessageListener.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decoderType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String decodeViaSecondSite(int p0, long p1) {
        // Works like decodeViaFirstSite but uses its own cell 2, so the two sites link and fail
        // independently.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decoderType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Lazily linked call site, method handle or linkage failure, kept once per cell.
     */
    private static final class Linkage {
        /**
         * There are three cells: 0 and 2 hold the two call sites, and 1 holds the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first write to a cell wins. A losing thread's value is dropped and the
            // stored one is returned, so every caller sees a single result per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        /**
         * A stored failure is rethrown on every call rather than returning null.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type) and checks that it returned a CallSite
         * whose target type equals arguments[2]. Errors pass through unchanged, and any other
         * throwable becomes a BootstrapMethodError.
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
         * The bootstrap must take at least two parameters with a Lookup first. Its result is
         * passed through an identity handle of the class in arguments[2], which casts it to that
         * class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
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
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException,
         * NoSuchMethodException and NoSuchFieldException map to their matching errors, and
         * anything else becomes IncompatibleClassChangeError, with the cause set to the original
         * cause or to the exception itself.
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
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Rethrows any throwable unchecked, in the same way as sneakyThrow.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
