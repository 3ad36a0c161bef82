/*
 * Hooks placeholder replacement into public, private and proxy private chat events. Each event
 * handler picks a player, one or two format templates and a slot, then passes them to
 * applyPlaceholders. applyPlaceholders scans the template for placeholder tokens, finds the
 * matching message piece through a PieceResolver, and fills empty pieces with text from
 * PlaceholderAPI. The plugin name and a static label are not stored as literals. They are
 * decrypted at run time through lazily linked call sites whose links are cached in LinkageCell.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;
import com.prisarel.chat.StringCipherC;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.ComponentEditor;
import com.prisarel.chat.ChatFormatter2;
import com.prisarel.chat.BukkitChatBootstrap;
import com.prisarel.chat.StringDecoderI;
import com.prisarel.chat.StringDecoderG;
import com.prisarel.chat.ChannelManager;
import com.prisarel.chat.PieceResolver;
import com.prisarel.chat.StringDecoderB;
import com.prisarel.chat.UtilStrings;
import com.prisarel.chat.BroadcastLiterals;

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
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

/**
 * Implements PlaceholderReplacer. All state is static: the slot and length settings, plus the
 * string caches that the static initializer and a(int, long) fill.
 */
public class PlaceholderChatHook implements PlaceholderReplacer {

    private static long cipherSeed;

    /**
     * The six slot fields are passed to the piece selectors. Each selector checks only whether the
     * slot equals 0, so any nonzero value picks the spy or target piece.
     */
    private static int publicSenderSlot = Integer.reverse(0);
    private static int publicSpySlot = (2 >>> 225 | 2 << -225) & -1;
    private static int privateTargetSlot = (0 >>> 84 | 0 << ~84 + 1) & -1;
    private static int privateSenderSlot = 4194304 >>> 54 | 4194304 << -54;
    private static int proxySenderSlot = 1073741824 >>> 190 | 1073741824 << ~190 + 1;
    private static int proxyTargetSlot = 0 >>> 115 | 0 << ~115 + 1;

    /**
     * These three values bound and trim each placeholder match in applyPlaceholders. A match must
     * be longer than minPlaceholderLength, and the lookup key is the text from prefixOffset up to
     * suffixLength characters before the end.
     */
    private static int minPlaceholderLength = 2097152 >>> 52 | 2097152 << -52;
    private static int prefixOffset = (33554432 >>> 57 | 33554432 << ~57 + 1) & -1;
    private static int suffixLength = (4 >>> 34 | 4 << -34) & -1;

    /**
     * getName XORs nameKeyHigh with nameKeyLow to form the key it passes to the decrypt call site,
     * and nameSiteIndex selects the cache slot.
     */
    private static int nameSiteIndex = Integer.reverse(0);
    private static long nameKeyHigh = Long.reverse(-598850725108924664L);
    private static long nameKeyLow = Long.reverse(-2305843009213693952L);

    private static int cacheSize = 2 >>> 32 | 2 << ~32 + 1;
    private static int encodedCount = Integer.reverse(1073741824);
    private static int cacheTag = Integer.reverse(Integer.MIN_VALUE);
    private static long encodedKeyHigh = Long.reverse(-598850725108924664L);
    private static long encodedKeyLow = Long.reverse(-2305843009213693952L);

    // decrypted strings, filled lazily by a(int, long)
    private static String[] decodedStrings = new String[cacheSize];
    /**
     * Holds the Base64 ciphertexts that initStrings fills. a(int, long) reads these by index, so
     * the static block must run initStrings before any decryption.
     */
    private static String[] encodedStrings = new String[encodedCount];

    private static final String decodedLabel;

    static {
        // Order matters here: decodedLabel's decryption reads encodedStrings, which would still be
        // null if initStrings had not run first.
        initStrings();
        decodedLabel = callSiteDecode(cacheTag, encodedKeyHigh ^ encodedKeyLow);
    }

    /**
     * Slot 0 resolves the sender piece of the public event, and any other slot resolves the spy
     * piece.
     */
    private static final PieceResolver<PublicMessageEvent> publicPieceSelector = (input, slot, event) ->
            slot == 0 ? event.getSenderPiece(input) : event.getSpyPiece(input);
    /**
     * Maps the int slot onto the event's piece Type, so one generic applyPlaceholders can serve
     * every event kind.
     */
    private static final PieceResolver<PrivateMessageEvent> privatePieceSelector = (input, slot, event) ->
            event.getPiece(input, slot == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
    private static final PieceResolver<ProxyPrivateMessageEvent> proxyPieceSelector = (input, slot, event) ->
            event.getPiece(input, slot == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat nChat) {
        // A private message is processed twice. The target player is resolved against the sender's
        // format, then the sender is resolved against the target's format, each with its own slot.
        applyPlaceholders(event.getTarget(), event.getSenderFormat(), privateTargetSlot, privatePieceSelector, event, nChat);
        applyPlaceholders(event.getSender(), event.getTargetFormat(), privateSenderSlot, privatePieceSelector, event, nChat);
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        // If PlaceholderAPI changed nothing, the original text instance is returned.
        // applyPlaceholders relies on this when it compares the output with the placeholder.
        String replaced = PlaceholderAPI.replacePlaceholders(player, text);
        return !text.equals(replaced) ? ChatFormatter2.decodeAndTranslate(replaced) : text;
    }

    // Looked up by name from bootstrapCallSite; decrypts and caches the string at the given index.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Derives the DES key material by XORing the caller's key with fixed constants. Callers
        // pass the XOR of two long fields rather than a single literal.
        long mask = key ^ 7L ^ 0xadd05487f0cefc48L;
        // Each index is decrypted at most once, and later calls return the cached String. Two
        // threads may both decrypt the same index, but they store equal values.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any failure to obtain the cipher or key factory is rethrown as an unchecked
                // RuntimeException, so callers never see the checked exceptions listed here.
                throw new RuntimeException(BroadcastLiterals.decode("", (byte) 119, 70));
            }
            // Splits the 64-bit mask into 8 big-endian bytes. Byte 0 is the top 8 bits, and byte i
            // is the mask shifted left by 8*i with its top 8 bits kept. For example, i=1 takes
            // bits 48 through 55.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (mask << (8 * i) >>> 56);
            }
            // Decryption uses an all-zero 8-byte IV, which matches DES's 8-byte block size.
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored ciphertext, decrypts it, reads the bytes as UTF-8, and
            // caches the result under the same index.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    @Override
    public String getName() {
        // Goes through its own call site (cell 2), so it is linked separately from the label's
        // site.
        return callSiteName(nameSiteIndex, nameKeyHigh ^ nameKeyLow);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat nChat) {
        Player sender = event.getSender();
        // Both the normal and the spy format are resolved for the sender. Only the slot changes,
        // which picks the sender or spy piece.
        applyPlaceholders(sender, event.getFormat(), publicSenderSlot, publicPieceSelector, event, nChat);
        applyPlaceholders(sender, event.getSpyFormat(), publicSpySlot, publicPieceSelector, event, nChat);
    }

    private <T> void applyPlaceholders(Player player, String template, int slot, PieceResolver<T> selector, T event, nChat nChat) {
        Matcher matcher = ChannelManager.PLACEHOLDER_PATTERN.matcher(template);
        while (matcher.find()) {
            // Lowercases the placeholder before trimming and lookup, so keys are matched
            // case-insensitively. The lowercased text is also what PlaceholderAPI receives.
            String placeholder = matcher.group().toLowerCase();
            if (placeholder.length() > minPlaceholderLength) {
                // For a match of length n, the key is characters prefixOffset through n -
                // suffixLength. The length check above keeps this range from going negative.
                Optional<MessagePiece> pieceOptional = selector.getPiece(placeholder.substring(prefixOffset, placeholder.length() - suffixLength), slot, event);
                if (pieceOptional.isPresent()) {
                    // Requires the piece's component to be a ComponentEditor, and the cast throws
                    // otherwise.
                    ComponentEditor component = (ComponentEditor) pieceOptional.get().component();
                    // Only empty components are filled, so a piece that already holds text is
                    // never overwritten.
                    if (component.text().isEmpty()) {
                        String output = replacePlaceholders(player, placeholder);
                        // Skips the edit when nothing was replaced. replacePlaceholders returns
                        // the same text in that case.
                        if (output != null && !placeholder.equals(output)) {
                            component.editText(output);
                        }
                    }
                }
            }
        }
    }

    /**
     * Bootstrap for the decrypt call sites. It looks up a static method using a descriptor decoded
     * at run time, adapts it with asType to the requested type, and wraps it in a MutableCallSite.
     * Any failure becomes a RuntimeException whose message ends with the site's name and type.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderChatHook.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderG.decode("", (byte) 30, 68),
                            PlaceholderChatHook.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BroadcastLiterals.decrypt("", (byte) 0x1e, 0x42) + name
                    + StringDecoderI.decode("", (byte) 0x1e, 65) + type.toString(), e);
        }
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nChat) {
        Player player;
        // Stage 0 resolves the sender by exact name and uses the target format, and stage 2
        // resolves the target and uses the sender format. Other stages do nothing. A name with no
        // matching online player is skipped.
        switch (event.getStage()) {
            case 0:
                String sender = event.getSender();
                // Requires the nChat instance to be a BukkitChatBootstrap, because player lookup
                // goes through its scheduler.
                player = ((BukkitChatBootstrap) nChat).getScheduler().getPlayerExact(sender);
                if (player != null)
                    applyPlaceholders(player, event.getTargetFormat(), proxySenderSlot, proxyPieceSelector, event, nChat);
                break;
            case 2:
                String target = event.getTarget();
                player = ((BukkitChatBootstrap) nChat).getScheduler().getPlayerExact(target);
                if (player != null)
                    applyPlaceholders(player, event.getSenderFormat(), proxyTargetSlot, proxyPieceSelector, event, nChat);
                break;
        }
    }

    private static void initStrings() {
        try {
            cipherSeed = 1224317313141837295L;
            long mask = cipherSeed ^ 0xadd05487f0cefc48L;
            Cipher cipher = Cipher.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[0], StandardCharsets.UTF_8));
            byte[] key = new byte[8];
            key[0] = (byte) (mask >>> 56);
            for (int i = 1; i < 8; i++) {
                key[i] = (byte) (mask << (8 * i) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key)), new IvParameterSpec(new byte[8]));
            // The loop runs once, so only case 0 fills encodedStrings, storing slots 0 and 1.
            int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0: {
                        encodedStrings[0] = StringDecoderI.decrypt("", (byte) 106, 69);
                        encodedStrings[1] = UtilStrings.decode("", (byte) 106, 69);
                        break;
                    }
                    case 1: {
                        encodedStrings[0] = StringCipherC.decode("", (byte) 106, 66);
                        encodedStrings[1] = StringDecoderB.decode("", (byte) 106, 70);
                        break;
                    }
                    case 2: {
                        encodedStrings[0] = StringDecoderG.decrypt("", (byte) 106, 69);
                        break;
                    }
                    case 4: {
                        encodedStrings[0] = BroadcastLiterals.unmask("", (byte) 106, 68);
                        break;
                    }
                }
            }
        } catch (Throwable t) {
            // Rethrows any Throwable unchanged, so a failure here aborts class initialization.
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Erasure makes the cast to T unchecked, which lets a checked Throwable escape without being
     * declared. The RuntimeException return type exists only so callers can write "throw", and the
     * method never returns.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links call site cell 0 on first use and reuses it afterwards. A LinkageError from linking is
     * cached, so every later call rethrows that same error. invokeExact needs exactly (int,
     * long)String, which decodeType declares.
     */
    private static String callSiteDecode(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(0);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(0, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(0, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            // Exceptions thrown by the decrypt target pass through unwrapped.
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Caches the bootstrap MethodHandle in cell 1. Both call-site cells share it.
     */
    private static MethodHandle bootstrapHandle() {
        LinkageCell cell = LinkageCell.cells.get(1);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(1, MethodHandles.lookup()
                        .findStatic(PlaceholderChatHook.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Converts reflective lookup failures into the matching LinkageError, so every
                // cached failure has a single type.
                cell = LinkageCell.keep(1, null, LinkageCell.failure(error));
            } catch (LinkageError error) {
                cell = LinkageCell.keep(1, null, error);
            }
        }
        return (MethodHandle) cell.get();
    }

    /**
     * Matches bootstrapCallSite's signature (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Matches a(int, long) returning String. LinkageCell.site checks that the linked target has
     * exactly this type.
     */
    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same steps as callSiteDecode but uses cell 2, so getName gets its own linked site.
     */
    private static String callSiteName(int index, long key) {
        LinkageCell cell = LinkageCell.cells.get(2);
        if (cell == null) {
            try {
                cell = LinkageCell.keep(2, LinkageCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeType()), null);
            } catch (LinkageError error) {
                cell = LinkageCell.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) cell.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw LinkageCell.pass(t);
        }
    }

    /**
     * Immutable holder of either a linked value or the LinkageError from linking it. Index 0 holds
     * the label site, 1 the bootstrap handle, and 2 the name site.
     */
    private static final class LinkageCell {

        static final AtomicReferenceArray<LinkageCell> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        LinkageCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static LinkageCell keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs a cell only while the slot is still empty. When threads race,
            // each one returns whichever cell was stored first, so all callers share one result.
            cells.compareAndSet(cell, null, new LinkageCell(value, error));
            return cells.get(cell);
        }

        /**
         * Returns the value, or rethrows the stored error on every call.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type), then checks that the result is a CallSite
         * whose target type equals arguments[2]. Errors propagate as they are, and any other
         * Throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Returns the cause if it is already a LinkageError. Otherwise it picks an Error matching
         * the exception type, with IncompatibleClassChangeError as the default. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError result = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) {
                result = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(e.getMessage());
            }
            result.initCause(e.getCause() == null ? e : e.getCause());
            return result;
        }

        /**
         * Same unchecked rethrow as rethrowUnchecked, so call-site targets can surface checked
         * exceptions unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
