/*
 * Fills empty message pieces in chat formats with text resolved through PlaceholderAPI, for public
 * messages, private messages and private messages relayed between servers. Each handler picks
 * which player to resolve against and which format to scan, then hands a PieceSource to a shared
 * matcher loop that looks up each placeholder's piece. Lookups made through the static PieceSource
 * fields ignore the placeholder text and choose a sender or spy/target piece only from an index.
 * The plugin name and linked name are DES-decrypted from Base64 strings in a static table. They
 * are reached through lazily built call sites held in an atomic three-slot cache, so each call
 * site is bound once and a linkage failure is remembered and rethrown.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;
import com.prisarel.chat.StringDecoder16Helper;
import com.prisarel.chat.StringDecoder10Helper3;
import com.prisarel.chat.ObfuscatedStringsHelper;
import com.prisarel.chat.MessageDecoderHelper3;
import com.prisarel.chat.MuteStringDecoder;
import com.prisarel.chat.StringDecoder20;
import com.prisarel.chat.StringDecoder02;
import com.prisarel.chat.PluginHost;
import com.prisarel.chat.AliasStringDecoder;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.ChatMessageRouter;
import com.prisarel.chat.StringDecoder22;
import com.prisarel.chat.TagLabelStripper;
import com.prisarel.chat.EditableComponent;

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
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.regex.Matcher;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Holds no instance fields; every table, key and cache below is static and shared by all
 * instances.
 */
public class PlaceholderHook implements PlaceholderReplacer {

    /**
     * Key handed to both decode paths; a() mixes it with further constants before turning it into
     * DES key bytes.
     */
    private static final long nameKey = Long.reverse(7541277525276372473L);
    /**
     * Assigned inside initEncodedStrings before it is read there.
     */
    private static long seedKey;
    /**
     * Base64 ciphertexts indexed by the same number passed to a(); filled during class
     * initialisation.
     */
    private static final String[] encodedTable;
    /**
     * Parallel to encodedTable; a null slot means that index has not been decrypted yet.
     */
    private static final String[] decodedCache;

    /**
     * Resolved once during class initialisation through call-site slot 0 with string index 1.
     */
    private static final String linkedName;
    private static final PieceSource<PublicMessageEvent> publicPieces;
    private static final PieceSource<PrivateMessageEvent> privatePieces;
    private static final PieceSource<ProxyPrivateMessageEvent> proxyPieces;

    static {
        // Both arrays must exist before initEncodedStrings writes into encodedTable and before
        // decodeFirst reads through a().
        decodedCache = new String[2];
        encodedTable = new String[2];

        // Must run before decodeFirst below, since decrypting index 1 reads encodedTable.
        initEncodedStrings();

        linkedName = decodeFirst(1, nameKey);
        // Index 0 selects the sender's piece and any other index the spy piece; the private and
        // proxy lambdas map index 0 to SENDER and anything else to TARGET.
        publicPieces = (placeholder, index, source) -> index == 0 ? source.getSenderPiece(placeholder) : source.getSpyPiece(placeholder);
        privatePieces = (placeholder, index, source) -> source.getPiece(placeholder, index == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
        proxyPieces = (placeholder, index, source) -> source.getPiece(placeholder, index == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);
    }

    @Override
    public void handlePublicMessage(PublicMessageEvent event, nChat plugin) {
        Player player = event.getSender();
        applyPieces(player, event.getFormat(), 0, publicPieces, event, plugin);
        applyPieces(player, event.getSpyFormat(), 1, publicPieces, event, plugin);
    }

    @Override
    public void handlePrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // The sender's format is resolved against the target and the target's format against the
        // sender, so each side's placeholders are filled from the other player.
        applyPieces(event.getTarget(), event.getSenderFormat(), 0, privatePieces, event, plugin);
        applyPieces(event.getSender(), event.getTargetFormat(), 1, privatePieces, event, plugin);
    }

    @Override
    public void handleProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stages 0 and 2 do anything; stage 0 fills the target format from the sender and
        // stage 2 fills the sender format from the target, each only when that player is online on
        // this server by exact name, otherwise the event is left unchanged.
        switch (event.getStage()) {
            case 0: {
                String senderName = event.getSender();
                Player sender = ((PluginHost) plugin).server().getPlayerExact(senderName);
                if (sender == null) {
                    return;
                }
                applyPieces(sender, event.getTargetFormat(), 1, proxyPieces, event, plugin);
                break;
            }
            case 2: {
                String targetName = event.getTarget();
                Player target = ((PluginHost) plugin).server().getPlayerExact(targetName);
                if (target == null) {
                    return;
                }
                applyPieces(target, event.getSenderFormat(), 0, proxyPieces, event, plugin);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Walks every PLACEHOLDER_PATTERN match in the format, lowercases it and drops its first and
     * last character to form the key, asks the source for the piece at that key and index, and
     * writes resolved text only into a piece whose component is still empty; for example a
     * six-character match yields a four-character key.
     */
    private <T> void applyPieces(Player player, String format, int index, PieceSource<T> source, T event, nChat plugin) {
        Matcher matcher = ChatMessageRouter.PLACEHOLDER_PATTERN.matcher(format);
        while (matcher.find()) {
            String group = matcher.group();
            String placeholder = group.toLowerCase();

            // A match of two characters or fewer would leave an empty key after the delimiters are
            // removed.
            if (placeholder.length() <= 2)
                continue;

            // strip the surrounding delimiters
            String key = placeholder.substring(1, placeholder.length() - 1);

            Optional<MessagePiece> optional = source.getPiece(key, index, event);
            if (!optional.isPresent())
                continue;

            MessagePiece piece = optional.get();
            // The cast assumes every piece handed out here carries an EditableComponent; any other
            // component type fails with ClassCastException.
            EditableComponent component = (EditableComponent) piece.component();

            String text = component.text();
            // A piece that already has text is never overwritten, so only still-empty placeholder
            // pieces are filled.
            if (!text.isEmpty())
                continue;

            // The whole lowercased match, delimiters included, goes to PlaceholderAPI rather than
            // the stripped key.
            String result = replacePlaceholders(player, placeholder);
            // Null or unchanged output means nothing resolved, and the component stays empty.
            if (result == null || placeholder.equals(result))
                continue;

            component.editText(result);
        }
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        // Output identical to the input is returned as the input itself; only changed output is
        // passed through TagLabelStripper.strip.
        String papi = PlaceholderAPI.replacePlaceholders(player, text);
        if (text.equals(papi)) {
            return text;
        }
        return TagLabelStripper.strip(papi);
    }

    /**
     * Looks up a static method of this class whose name and descriptor are built at run time,
     * adapts it with asType to the requested type and wraps it in a MutableCallSite; any failure
     * becomes a RuntimeException whose message includes the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(PlaceholderHook.class, new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(
                            StringDecoder02.decodeDescriptor("",
                                    (byte) 112, 67),
                            PlaceholderHook.class.getClassLoader())
            ).asType(type);
            return new MutableCallSite(handle);
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder22.decodeMessage("",
                    (byte) 112, 68) + name + MessageDecoderHelper3.decodeMessage("",
                    (byte) 112, 69) + type.toString(), e);
        }
    }

    /**
     * Sets seedKey, derives an 8-byte DES key from it, builds a cipher and key factory whose
     * algorithm names come from byte arrays, then fills encodedTable; any Throwable is rethrown
     * unchecked, which makes class initialisation fail.
     */
    private static void initEncodedStrings() {
        try {
            seedKey = -6938853556640291485L;

            long key = seedKey ^ 0xCF0189D7E6012C39L;

            Cipher cipher = Cipher.getInstance(
                new String(new byte[]{}, StandardCharsets.UTF_8)
            );
            SecretKeyFactory factory =
                SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            // Big-endian split: shifting left by 8*i and then unsigned right by 56 isolates byte
            // i, so 0x0102030405060708L becomes bytes 01 through 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            SecretKey secret = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));

            int count = 1;
            // With count at 1 the loop body runs once, with i equal to 0.
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0 -> {
                        encodedTable[0] = StringDecoder16Helper.decode("",
                                (byte) 42, 67);
                        encodedTable[1] = MuteStringDecoder.decode("",
                                (byte) 42, 68);
                    }
                    case 1 -> {
                        encodedTable[0] = StringDecoder16Helper.decodeAlternate("",
                                (byte) 42, 70);
                        encodedTable[1] = ObfuscatedStringsHelper.decode("",
                                (byte) 42, 70);
                    }
                    case 2 -> encodedTable[0] = StringDecoder10Helper3.decode("",
                            (byte) 42, 68);
                    case 4 -> encodedTable[0] = StringDecoder20.decode("",
                            (byte) 42, 66);
                    default -> {
                    }
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from the bootstrap method.
    private static String a(int index, long key)
            throws InvalidAlgorithmParameterException,
            InvalidKeyException,
            InvalidKeySpecException,
            BadPaddingException,
            IllegalBlockSizeException {

        // The caller's key is XORed with two further constants before becoming key bytes, so the
        // value passed in is not itself the DES key.
        key = key ^ 0x75L ^ 0xCF0189D7E6012C39L;

        // Each index is decrypted at most once under normal flow; later calls return the cached
        // string.
        if (decodedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;

            try {
                cipher = Cipher.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8)
                );
                factory = SecretKeyFactory.getInstance(
                    new String(new byte[]{}, StandardCharsets.UTF_8)
                );
            } catch (Exception e) {
                // A missing cipher or key-factory algorithm surfaces as an unchecked
                // RuntimeException rather than the declared checked exceptions.
                throw new RuntimeException(
                    AliasStringDecoder.decode("",
                            (byte) 25, 70)
                );
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }

            SecretKey secret = factory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(Cipher.DECRYPT_MODE, secret, new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8 before
            // caching it.
            byte[] ciphered = Base64.getDecoder().decode(encodedTable[index]);
            byte[] deciphered = cipher.doFinal(ciphered);
            decodedCache[index] = new String(deciphered, StandardCharsets.UTF_8);
        }

        return decodedCache[index];
    }

    @Override
    public String getName() {
        // Decodes string index 0 through call-site slot 2 on every call; repeat calls are served
        // from decodedCache.
        return decodeName(0, nameKey);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Binds call-site slot 0 on first use by invoking the handle from slot 1 with a lookup, an
     * empty name and the (int, long) String type, then invokes the site's target; a LinkageError
     * from binding is stored so every later call rethrows it.
     */
    private static String decodeFirst(int nameIndex, long nameKey) {
        try {
            CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
            if (callSiteCache == null) {
                try {
                    callSiteCache = CallSiteCache.keep(
                            0,
                            CallSiteCache.site(
                                    bootstrapHandle(),
                                    MethodHandles.lookup(),
                                    "",
                                    decodeType()
                            ),
                            null
                    );
                } catch (LinkageError callerError) {
                    callSiteCache = CallSiteCache.keep(0, null, callerError);
                }
            }
            // invokeExact needs the argument and return types to match decodeType exactly: an int,
            // a long and a String result.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(nameIndex, nameKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same binding and invocation as decodeFirst but kept in slot 2, so the two decode paths each
     * bind their own call site.
     */
    private static String decodeName(int nameIndex, long nameKey) {
        try {
            CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
            if (callSiteCache == null) {
                try {
                    callSiteCache = CallSiteCache.keep(
                            2,
                            CallSiteCache.site(
                                    bootstrapHandle(),
                                    MethodHandles.lookup(),
                                    "",
                                    decodeType()
                            ),
                            null
                    );
                } catch (LinkageError callerError) {
                    callSiteCache = CallSiteCache.keep(2, null, callerError);
                }
            }
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(nameIndex, nameKey);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Slot 1 caches the bootstrap method handle shared by both decode paths; a
     * ReflectiveOperationException is turned into a LinkageError through failure so that it can be
     * stored and rethrown.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.keep(
                        1,
                        MethodHandles.lookup().findStatic(PlaceholderHook.class, "", bootstrapType()),
                        null
                );
            } catch (ReflectiveOperationException callerError) {
                callSiteCache = CallSiteCache.keep(1, null, CallSiteCache.failure(callerError));
            } catch (LinkageError callerError) {
                callSiteCache = CallSiteCache.keep(1, null, callerError);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Slots 0 and 2 hold call sites and slot 1 holds the bootstrap handle; each entry carries
     * either a value or a stored error.
     */
    private static final class CallSiteCache {

        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(3);

        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer for an index win; a racing thread discards its
         * own entry and gets back the stored one.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            CallSiteCache created = new CallSiteCache(value, error);
            cells.compareAndSet(index, null, created);
            return cells.get(index);
        }

        /**
         * A stored error is thrown again on every read rather than retried.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with the given arguments, requires a CallSite whose target type
         * equals args[2], passes any Error through unchanged and wraps other throwables in
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable callerError) {
                throw new BootstrapMethodError(callerError);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then passes its
         * result through an identity handle for the class in args[2], which casts it to that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable callerError) {
                throw new BootstrapMethodError(callerError);
            }
        }

        /**
         * Returns the cause if it is already a LinkageError; otherwise starts from
         * IncompatibleClassChangeError and replaces it with the matching error for IllegalAccess,
         * NoSuchMethod or NoSuchField exceptions, and the cause is the original's cause, or the
         * exception itself when that is null.
         */
        static LinkageError failure(ReflectiveOperationException callerError) {
            if (callerError.getCause() instanceof LinkageError) {
                return (LinkageError) callerError.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(callerError.getMessage());
            if (callerError instanceof IllegalAccessException) {
                result = new IllegalAccessError(callerError.getMessage());
            }
            if (callerError instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(callerError.getMessage());
            }
            if (callerError instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(callerError.getMessage());
            }
            result.initCause(callerError.getCause() == null ? callerError : callerError.getCause());
            return result;
        }

        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable callerError) throws T {
            throw (T) callerError;
        }
    }

}
