/*
 * Fills placeholders in chat formats for public, private and cross-server private messages by
 * editing the matching message pieces. Each event handler chooses a format string, a kind index
 * and a PieceProvider lambda, then passes them to replacePieces. replacePieces scans the format
 * for placeholders, finds the piece for each one and sets its text from a registered word source
 * or, if there is none, from the registered formatters. Static initialisation sets the numeric
 * settings and fills the encoded string table before any handler can run. getName and decodedText
 * get their text through call sites that are linked on first use and cached in CallSiteLinkage
 * cells.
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

public class MessageFilter2 implements ChatMessageListener {
    /**
     * The int kinds below are passed as the index argument of the PieceProvider lambdas, where
     * zero selects the sender side and any other value selects the spy or target side.
     */
    private static int privateTargetKind;
    private static int publicSenderKind = Integer.reverse(0);
    private static int siteIndexA;
    private static int privateSenderKind;
    private static int wordStartOffset;
    private static int nameSiteIndex;
    /**
     * decodeKeyA and decodeKeyB are combined with XOR into the single key that the static block
     * passes to decodeText.
     */
    private static long decodeKeyA;
    private static int noRulesMode;
    private static int targetKind;
    private static long decodeKeyB;
    private static int spyKind;
    private static int rulesMode;
    private static int senderKind;
    private static int wordEndOffset;
    private static int minWordLength;
    private static int encryptedTableSize;
    /**
     * nameKeyA and nameKeyB are combined with XOR in getName to form the key passed to decodeName.
     */
    private static long nameKeyA;
    private static long nameKeyB;
    /**
     * Cache that parallels encodedStrings by index; a null entry means that slot has not been
     * decrypted yet.
     */
    private static String[] decryptedStrings;
    private static int decryptedCacheSize;
    private static String[] encodedStrings;
    private static long desKeyBits;
    private static final String decodedText;
    /**
     * Index 0 returns the sender piece and any other index returns the spy piece, matching the
     * publicSenderKind and spyKind values that onPublicMessage passes.
     */
    private final static PieceProvider<PublicMessageEvent> publicPieceResolver = (providerName, index, event) -> index == 0
            ? event.getSenderPiece(providerName)
            : event.getSpyPiece(providerName);
    /**
     * Maps index 0 to the SENDER piece type and every other index to TARGET on a private message
     * event.
     */
    private final static PieceProvider<PrivateMessageEvent> privatePieceResolver = (providerName, index, event) -> event
            .getPiece(providerName, index == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
    /**
     * Same mapping as the private resolver, applied to the proxy event's own Type enum.
     */
    private final static PieceProvider<ProxyPrivateMessageEvent> proxyPieceResolver = (providerName, index, event) -> event.getPiece(
            providerName, index == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);

    static {
        // Settings are formed by rotating or bit-reversing literals; Java uses only the low five
        // bits of an int shift count, so a count such as 177 shifts by 17.
        spyKind = (131072 >>> 177 | 131072 << -177) & ~0;
        privateSenderKind = 0 >>> 102 | 0 << -102;
        privateTargetKind = (128 >>> 231 | 128 << -231) & ~0;
        senderKind = (Integer.MIN_VALUE >>> 255 | Integer.MIN_VALUE << -255) & ~0;
        targetKind = 0 >>> 220 | 0 << ~220 + 1;
        rulesMode = 4096 >>> 140 | 4096 << -140;
        noRulesMode = Integer.reverse(0);
        minWordLength = Integer.reverse(1073741824);
        wordStartOffset = (134217728 >>> 187 | 134217728 << ~187 + 1) & ~0;
        wordEndOffset = Integer.reverse(Integer.MIN_VALUE);
        nameSiteIndex = Integer.reverse(0);
        nameKeyA = Long.reverse(8958436309258936252L);
        nameKeyB = Long.reverse(-4179340454199820288L);
        decryptedCacheSize = Integer.reverse(1073741824);
        encryptedTableSize = Integer.reverse(1073741824);
        siteIndexA = 1024 >>> 74 | 1024 << -74;
        decodeKeyA = Long.reverse(8958436309258936252L);
        decodeKeyB = Long.reverse(-4179340454199820288L);
        // Both arrays must exist before initEncryptedStrings writes into encodedStrings, and
        // decodeText runs last, after the tables exist.
        decryptedStrings = new String[decryptedCacheSize];
        encodedStrings = new String[encryptedTableSize];
        initEncryptedStrings();
        decodedText = decodeText(siteIndexA, decodeKeyA ^ decodeKeyB);
    }

    /**
     * Prepares a DES cipher from a key mask and then fills the encoded string table; any failure
     * is rethrown unchecked, which makes class initialisation fail.
     */
    private static void initEncryptedStrings() {
        try {
            MessageFilter2.desKeyBits = 4465576454675188286L;
            final long key = MessageFilter2.desKeyBits ^ 0xbdef2907832e848aL;
            final Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            // The key bytes are big-endian: byte 0 holds the top eight bits, and each later step
            // shifts left by i*8 before taking the top byte, so 0x0102030405060708 yields bytes 1
            // through 8.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, and the IV is eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int count = 1, i = 0; i < count; ++i) {
                switch (i) {
                    case 0: {
                        // Fills the first two table slots from the decoder helpers.
                        MessageFilter2.encodedStrings[0] = StringDecoderB2.decode("", (byte) 44, 66);
                        MessageFilter2.encodedStrings[1] = StringDecoder.decode("", (byte) 44, 66);
                        break;
                    }
                    case 1: {
                        MessageFilter2.encodedStrings[0] = StringDecoderA2.decode("", (byte) 44, 67);
                        MessageFilter2.encodedStrings[1] = TextDecoder27.decode("", (byte) 44, 70);
                        break;
                    }
                    case 2: {
                        MessageFilter2.encodedStrings[0] = TextDecoder27.decode("", (byte) 44, 70);
                        break;
                    }
                    case 4: {
                        MessageFilter2.encodedStrings[0] = StringDecoderEight.decode("", (byte) 44, 66);
                        break;
                    }
                }
            }
        }
        catch (Throwable error) {
            // rethrow lets a checked Throwable leave this method unchanged, without a throws
            // clause.
            throw rethrow(error);
        }
    }

    // Decrypts and caches an encoded string; found by its name from bootstrapCallSite.
    private static String a(final int index, final long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The per-call key is the seed XORed with 0x63 and then with the same mask that
        // initEncryptedStrings uses.
        final long key = (seed ^ 0x63L) ^ 0xbdef2907832e848aL;
        // Decryption happens only on the first request for an index; later calls return the cached
        // string directly.
        if (MessageFilter2.decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                // Failing to obtain the cipher or key factory becomes an unchecked exception with
                // a decoded message.
                throw new RuntimeException(StringDecoderA2.decodeMessage("", (byte) 54, 69));
            }
            final byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The table entry is Base64-decoded, decrypted, and read as UTF-8 before it is cached.
            MessageFilter2.decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(MessageFilter2.encodedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return MessageFilter2.decryptedStrings[index];
    }

    /**
     * Bootstrap method whose signature matches bootstrapType: it finds a static method of this
     * class, adapts it to the requested type with asType, and wraps it in a MutableCallSite.
     */
    private static Object bootstrapCallSite(final MethodHandles.Lookup lookup, final String name, final MethodType type) {
        try {
            final MethodHandle handle = lookup.findStatic(
                        MessageFilter2.class,
                        new String(new byte[] {97}, StandardCharsets.UTF_8),
                        MethodType.fromMethodDescriptorString(StringTableI.decode("", (byte) 23, 70), MessageFilter2.class.getClassLoader()));
            return new MutableCallSite(handle.asType(type));
        }
        catch (Exception e) {
            // The error message includes the requested name and type so a failed link can be
            // identified.
            throw new RuntimeException(MessageStringDecrypter.decodePart("", (byte) 23, 65) + name + StringDecoder.decodePart("", (byte) 23, 65) + type.toString(), e);
        }
    }

    /**
     * Generic sneaky throw: the unchecked cast to T makes the compiler accept any Throwable, and
     * the RuntimeException return type lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(final Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Links cell 0 on first use: it runs the bootstrap handle with this class's lookup and the
     * (int,long)String type, then invokes the call site target with index and key.
     */
    private static String decodeText(final int index, final long key) {
        CallSiteLinkage getCallSiteLinkage;
        if ((getCallSiteLinkage = CallSiteLinkage.cells.get(0)) == null) {
            try {
                getCallSiteLinkage = CallSiteLinkage.keep(0,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                // A LinkageError is stored in the cell, so later calls rethrow the same error
                // without trying to link again.
                getCallSiteLinkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the target type to be exactly (int,long)String, which
            // CallSiteLinkage.site checked when the site was made.
            return (String) ((CallSite) getCallSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>pass(thrown);
        }
    }

    /**
     * Caches in cell 1 the handle of a static method of this class with the bootstrap signature;
     * decodeText and decodeName share this handle.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage getCallSiteLinkage;
        if ((getCallSiteLinkage = CallSiteLinkage.cells.get(1)) == null) {
            try {
                getCallSiteLinkage = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                                .findStatic(MessageFilter2.class, "", bootstrapType()),
                        null);
            }
            catch (ReflectiveOperationException error) {
                // Reflective lookup failures are turned into the matching LinkageError so they can
                // be stored and rethrown like linkage errors.
                getCallSiteLinkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            }
            catch (LinkageError error) {
                getCallSiteLinkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) getCallSiteLinkage.get();
    }

    private static MethodType bootstrapType() {
        final Class<?>[] parameterTypes = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameterTypes);
    }

    private static MethodType decryptType() {
        final Class<?>[] parameterTypes = {int.class, long.class};
        return MethodType.methodType(String.class, parameterTypes);
    }

    /**
     * Each of the three cells is written at most once and holds either a linked value or the error
     * that linking raised. Cell 0 serves decodeText, cell 1 the bootstrap handle, and cell 2
     * decodeName.
     */
    private static final class CallSiteLinkage {
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(final Object value, final LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(final int cell, final Object value, final LinkageError error) {
            // compareAndSet installs a result only into an empty cell, so when threads race, the
            // losers discard their result and every caller gets the first stored one.
            CallSiteLinkage.cells.compareAndSet(cell, null, new CallSiteLinkage(value, error));
            return CallSiteLinkage.cells.get(cell);
        }

        Object get() {
            if (this.error != null) {
                // A stored failure is thrown again on every access instead of linking again.
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes a bootstrap handle with lookup, name and type, and accepts the result only if it
         * is a CallSite whose target type equals the requested type in values[2].
         */
        static Object site(final MethodHandle methodHandle, final Object... values) {
            try {
                final Object made = methodHandle.invokeWithArguments(values);
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(values[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            }
            catch (Error e) {
                // Errors pass through as they are; any other Throwable is wrapped in
                // BootstrapMethodError, as the JVM does for failed bootstraps.
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * Requires a handle that has at least two parameters with a Lookup first, invokes it, and
         * then casts the result through an identity handle for the class given in arguments[2].
         */
        static Object constant(final MethodHandle methodHandle, final Object... arguments) {
            try {
                if (methodHandle.type().parameterCount() < 2 || methodHandle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(methodHandle.invokeWithArguments(arguments));
            }
            catch (Error e) {
                throw e;
            }
            catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A LinkageError cause is returned directly; otherwise the exception type picks the error,
         * defaulting to IncompatibleClassChangeError. A NoSuchMethodException without a cause, for
         * example, becomes a NoSuchMethodError whose cause is that exception.
         */
        static LinkageError failure(final ReflectiveOperationException ex) {
            if (ex.getCause() instanceof LinkageError) {
                return (LinkageError) ex.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(ex.getMessage());
            if (ex instanceof IllegalAccessException) {
                error = new IllegalAccessError(ex.getMessage());
            }
            if (ex instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(ex.getMessage());
            }
            if (ex instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(ex.getMessage());
            }
            error.initCause((ex.getCause() == null) ? ex : ex.getCause());
            return error;
        }

        /**
         * Same sneaky throw as rethrow, used to let the Throwable from invokeExact escape
         * unchanged.
         */
        static <T extends Throwable> RuntimeException pass(final Throwable t) throws T {
            throw (T) t;
        }
    }

    @Override
    public void onProxyPrivateMessage(final ProxyPrivateMessageEvent event, final nChat nChat) {
        // Only stages 0 and 2 are handled; other stages leave the event untouched.
        switch (event.getStage()) {
            case 0: {
                final String sender = event.getSender();
                // getPlayerExact returns null when the player is not on this server, and in that
                // case no replacement happens.
                final Player senderPlayer = nChat.server().getPlayerExact(sender);
                if (senderPlayer != null) {
                    // Stage 0 fills the target's format with the local sender's values, using the
                    // sender-side kind.
                    this.replacePieces(senderPlayer, event.getTargetFormat(), senderKind, proxyPieceResolver, event, nChat);
                    break;
                }
                break;
            }
            case 2: {
                final String target = event.getTarget();
                final Player targetPlayer = nChat.server().getPlayerExact(target);
                if (targetPlayer != null) {
                    // Stage 2 fills the sender's format with the local target's values, using the
                    // target-side kind.
                    this.replacePieces(targetPlayer, event.getSenderFormat(), targetKind, proxyPieceResolver, event, nChat);
                    break;
                }
                break;
            }
        }
    }

    @Override
    public void onPrivateMessage(final PrivateMessageEvent event, final nChat nChat) {
        // The placeholders in each side's format are resolved against the other participant.
        this.replacePieces(event.getTarget(), event.getSenderFormat(), privateSenderKind, privatePieceResolver, event, nChat);
        this.replacePieces(event.getSender(), event.getTargetFormat(), privateTargetKind, privatePieceResolver, event, nChat);
    }

    @Override
    public void onPublicMessage(final PublicMessageEvent event, final nChat nChat) {
        final Player sender = event.getSender();
        // The sender's values fill both the normal format and the spy format; only the kind
        // differs, so the resolver picks different pieces.
        this.replacePieces(sender, event.getFormat(), publicSenderKind, publicPieceResolver, event, nChat);
        this.replacePieces(sender, event.getSpyFormat(), spyKind, publicPieceResolver, event, nChat);
    }

    /**
     * Walks each placeholder match in the format string and edits the piece for that placeholder.
     * The kind n and the event t are passed only to the piece provider.
     */
    private <T> void replacePieces(final Player player, final String s, final int n, final PieceProvider<T> pieceProvider,
            final T t, final nChat nChat) {
        final Set formatters = nChat.getPlaceholderManager().getFormatters();
        // mode depends only on whether any formatters exist, and the formatter fallback below is
        // skipped when mode is 0.
        final int mode = !formatters.isEmpty() ? MessageFilter2.rulesMode : MessageFilter2.noRulesMode;
        final Matcher matcher = PlaceholderManager.PLACEHOLDER_PATTERN.matcher(s);
        while (matcher.find()) {
            final String lowerCase = matcher.group().toLowerCase();
            // Matches no longer than minWordLength are ignored. Longer ones lose wordStartOffset
            // characters at the front and wordEndOffset at the end; for instance, offsets of one
            // each would turn "{rank}" into "rank".
            if (lowerCase.length() > MessageFilter2.minWordLength) {
                final String substring = lowerCase.substring(MessageFilter2.wordStartOffset,
                        lowerCase.length() - MessageFilter2.wordEndOffset);
                final Optional piece = pieceProvider.getPiece(substring, n, t);
                // Placeholders that have no piece on this event are skipped before any lookup is
                // done.
                if (!piece.isPresent()) {
                    continue;
                }
                final PlaceholderManager placeholderManager = nChat.getPlaceholderManager();
                final WordSource source = placeholderManager.findSource(substring);
                if (source != null) {
                    final String replacement = placeholderManager.resolve(source, player, substring);
                    // A null result from the source leaves the piece's text unchanged.
                    if (replacement == null) {
                        continue;
                    }
                    ((MessagePiece) piece.get()).editText(replacement);
                }
                else {
                    if (mode == 0) {
                        continue;
                    }
                    // Formatters are applied in the set's iteration order, and each non-null
                    // result overwrites the previous one, so the last non-null replacement wins.
                    for (final ChatFormatter formatter : (Set<ChatFormatter>) formatters) {
                        final String replacement = placeholderManager.apply(formatter, player, substring);
                        if (replacement == null) {
                            continue;
                        }
                        ((MessagePiece) piece.get()).editText(replacement);
                    }
                }
            }
        }
    }

    @Override
    public String getName() {
        // The name is produced by the call site in cell 2, using nameSiteIndex and the XOR of the
        // two name keys.
        return decodeName(MessageFilter2.nameSiteIndex, MessageFilter2.nameKeyA ^ MessageFilter2.nameKeyB);
    }

    /**
     * Works like decodeText but keeps its own call site in cell 2, so the name and the static text
     * are linked separately.
     */
    private static String decodeName(final int index, final long key) {
        CallSiteLinkage getCallSiteLinkage;
        if ((getCallSiteLinkage = CallSiteLinkage.cells.get(2)) == null) {
            try {
                getCallSiteLinkage = CallSiteLinkage.keep(2,
                        CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            }
            catch (LinkageError error) {
                getCallSiteLinkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) getCallSiteLinkage.get()).getTarget().invokeExact(index, key);
        }
        catch (Throwable thrown) {
            throw CallSiteLinkage.<RuntimeException>pass(thrown);
        }
    }

}
