/*
 * Fills empty chat message pieces with PlaceholderAPI output for public, private and proxied
 * private messages. Each event handler picks a player and a format string, and translatePieces
 * scans that format for placeholder matches. For each match it finds the piece whose key is the
 * text between the delimiters and writes the resolved text into that piece's component when the
 * component is still empty. A mode of 0 or 1 picks which side of the event (sender, target or spy)
 * a piece is read from, through the static PieceGetter lambdas. The hook's name and one more text
 * are held as Base64 DES ciphertexts and decrypted lazily through method-handle call sites that
 * are linked once and cached in CallSiteLinkage.cells.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;
import com.prisarel.chat.ChatTextCodec;
import com.prisarel.chat.ChatComponent;
import com.prisarel.chat.StringDecoder26;
import com.prisarel.chat.BukkitPluginHost;
import com.prisarel.chat.DefaultKeys;
import com.prisarel.chat.HoverStringDecryptor;
import com.prisarel.chat.DescriptorDecoder;
import com.prisarel.chat.StringDecoderD;
import com.prisarel.chat.StringDecoder29;
import com.prisarel.chat.StringDecoder28;
import com.prisarel.chat.ClickStringDecryptor;
import com.prisarel.chat.StringDecoder06;
import com.prisarel.chat.ChatHook;
import com.prisarel.chat.MessageDecryptor;
import com.prisarel.chat.StringDecoder2;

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

public class PlaceholderTranslateHook implements ChatHook {

    private static final PieceGetter<ProxyPrivateMessageEvent> proxyPieceGetter;
    /**
     * Base64 ciphertexts filled by decodeStrings; index n pairs with decodedStrings[n], so both
     * arrays must cover every index passed to a.
     */
    private static String[] encodedStrings;
    private static int suffixLength;
    private static long keySeed;
    private static int textIndex;
    private static int minLength;
    private static final PieceGetter<PrivateMessageEvent> privatePieceGetter;
    private static int proxyTargetMode;
    private static int prefixLength;
    private static int targetPieceMode;
    private static int nameIndex;
    private static int proxySenderMode;
    private static int senderPieceMode;
    /**
     * Lazily filled plaintext cache: a null slot means the entry at the same index of
     * encodedStrings has not been decrypted yet.
     */
    private static String[] decodedStrings;
    private static int cacheSize;
    private static long nameKey;
    private static int encodedCount;
    private static long textKeyMask;
    private static final String linkedText;
    private static final PieceGetter<PublicMessageEvent> publicPieceGetter;
    private static long textKey;
    private static long nameKeyMask;
    /**
     * Evaluates to 0, so the public format reads sender pieces; publicSpyMode evaluates to 1, so
     * the spy format reads spy pieces.
     */
    private static int publicSenderMode = Integer.reverse(0);
    private static int publicSpyMode = Integer.reverse(Integer.MIN_VALUE);

    static {
        // The bit tricks in this block are fixed arithmetic: senderPieceMode is 0 and
        // targetPieceMode is 1. proxySenderMode is 1, because 2^28 >>> 28 gives 1 and 2^28 << 4
        // overflows to 0, and proxyTargetMode is 0.
        senderPieceMode = Integer.reverse(0);
        targetPieceMode = Integer.reverse(Integer.MIN_VALUE);
        proxySenderMode = 268435456 >>> 92 | 268435456 << ~92 + 1;
        proxyTargetMode = Integer.reverse(0);
        // minLength evaluates to 2, and prefixLength and suffixLength to 1, so a match must have
        // at least three characters and loses one character from each end before lookup.
        minLength = (268435456 >>> 251 | 268435456 << ~251 + 1) & ~0;
        prefixLength = Integer.reverse(Integer.MIN_VALUE);
        suffixLength = Integer.reverse(Integer.MIN_VALUE);
        // nameIndex is 0 and textIndex below is 1; cacheSize and encodedCount both evaluate to 2,
        // which covers those two indices.
        nameIndex = (0 >>> 169 | 0 << ~169 + 1) & ~0;
        nameKey = Long.reverse(1522956517696749997L);
        nameKeyMask = Long.reverse(576460752303423488L);
        cacheSize = (16 >>> 227 | 16 << -227) & ~0;
        encodedCount = Integer.reverse(1073741824);
        textIndex = 128 >>> 7 | 128 << -7;
        textKey = Long.reverse(1522956517696749997L);
        textKeyMask = Long.reverse(576460752303423488L);
        // Both arrays must exist before decodeStrings fills encodedStrings and before
        // invokeDecrypt reads them, so they are allocated ahead of the two calls.
        decodedStrings = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        decodeStrings();
        // Decrypts entry 1 during class initialization, so a failing decryption makes loading this
        // class fail.
        linkedText = invokeDecrypt(textIndex, textKey ^ textKeyMask);
    }

    static {
        // Each getter turns mode 0 into the sender side of its event and any other mode into the
        // second side: spy for public messages, target for private ones. translatePieces calls
        // them with the stripped placeholder key.
        publicPieceGetter = (key, n, owner) -> {
            if (n == 0) {
                return owner.getSenderPiece(key);
            } else {
                return owner.getSpyPiece(key);
            }
        };

        privatePieceGetter = (key, n, event) -> {
            if (n == 0) {
                return event.getPiece(key, PrivateMessageEvent.Type.SENDER);
            } else {
                return event.getPiece(key, PrivateMessageEvent.Type.TARGET);
            }
        };

        proxyPieceGetter = (key, n, event) -> {
            if (n == 0) {
                return event.getPiece(key, ProxyPrivateMessageEvent.Type.SENDER);
            } else {
                return event.getPiece(key, ProxyPrivateMessageEvent.Type.TARGET);
            }
        };
    }

    private <T> void translatePieces(Player player, String format, int mode,
                                     PieceGetter<T> messagePieceSupplier, T owner, nChat chat) {
        Matcher matcher = StringDecoder2.pattern.matcher(format);
        while (matcher.find()) {
            // Because of this lowercasing, piece keys are looked up in lower case, and
            // PlaceholderAPI also receives the lowercased match.
            String placeholder = matcher.group().toLowerCase();
            // A match of two characters or fewer would leave nothing between the delimiters, so it
            // is skipped.
            if (placeholder.length() <= minLength) continue;

            // For a six-character match, start is 1 and end is 5, so the key is the four middle
            // characters.
            int start = prefixLength;
            int end = placeholder.length() - suffixLength;
            String placeholderSub = placeholder.substring(start, end);

            Optional<MessagePiece> optionalPiece = messagePieceSupplier.getPiece(placeholderSub, mode, owner);
            if (!optionalPiece.isPresent()) continue;

            // The cast expects pieces to carry ChatComponent instances; any other component type
            // throws ClassCastException here.
            ChatComponent component = (ChatComponent) optionalPiece.get().component();
            // only pieces that are still empty get the resolved placeholder text
            if (!component.text().isEmpty()) continue;

            // The full match, delimiters included, is resolved here, not the stripped key.
            String replacedText = this.replacePlaceholders(player, placeholder);
            // replacePlaceholders returns its input unchanged when PlaceholderAPI replaced
            // nothing, so this check leaves such pieces empty.
            if (replacedText == null || placeholder.equals(replacedText)) continue;

            component.editText(replacedText);
        }
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        // The sender's format is resolved against the target player and reads SENDER pieces (mode
        // 0). The target's format is resolved against the sender and reads TARGET pieces (mode 1).
        translatePieces(event.getTarget(), event.getSenderFormat(), senderPieceMode, privatePieceGetter, event, chat);
        translatePieces(event.getSender(), event.getTargetFormat(), targetPieceMode, privatePieceGetter, event, chat);
    }

    @Override
    public String getName() {
        // Goes through its own cached call site on every call; the plaintext itself is cached in
        // decodedStrings after the first decryption.
        return invokeName(nameIndex, nameKey ^ nameKeyMask);
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        // Returns the original text object when PlaceholderAPI changed nothing; only changed text
        // is passed through ChatTextCodec.format.
        String replaced = PlaceholderAPI.replacePlaceholders(player, text);
        return text.equals(replaced) ? text : ChatTextCodec.format(replaced);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Only stages 0 and 2 do any work; every other stage is ignored.
        switch (event.getStage()) {
            case 0: {
                String sender = event.getSender();
                // The sender is looked up by exact name on this server, so a sender who is not
                // online here leaves the message untouched. The cast expects chat to be a
                // BukkitPluginHost.
                Player player = ((BukkitPluginHost) chat).server().getPlayerExact(sender);
                if (player == null) break;
                // With proxySenderMode at 1, the TARGET pieces of the target format are filled
                // using the sender's placeholders.
                translatePieces(player, event.getTargetFormat(), proxySenderMode, proxyPieceGetter, event, chat);
                break;
            }
            case 2: {
                String target = event.getTarget();
                // Mirrors stage 0: the target must be online here, and the SENDER pieces (mode 0)
                // of the sender format are filled with the target's placeholders.
                Player player = ((BukkitPluginHost) chat).server().getPlayerExact(target);
                if (player == null) break;
                translatePieces(player, event.getSenderFormat(), proxyTargetMode, proxyPieceGetter, event, chat);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        // The normal format and the spy format are both resolved against the sender, the first
        // into sender pieces and the second into spy pieces.
        Player player = event.getSender();
        translatePieces(player, event.getFormat(), publicSenderMode, publicPieceGetter, event, chat);
        translatePieces(player, event.getSpyFormat(), publicSpyMode, publicPieceGetter, event, chat);
    }

    // Looked up by name through the call-site bootstrap, so the name must stay "a".
    private static String a(int n, long id) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming id is mixed with two constants before it becomes key material, so callers
        // pass a pre-mixed value such as nameKey ^ nameKeyMask.
        id = id ^ 0x10L ^ 0x3118CE19CF5C0E22L;
        // Each index is decrypted once, and later calls return the cached string.
        if (decodedStrings[n] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            DESKeySpec keySpec;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(ClickStringDecryptor.decode("", (byte) 105, 68));
            }
            // The long is split big-endian into the 8 DES key bytes. Byte 0 is the top 8 bits. For
            // i = 1, the left shift by 8 drops the top byte, so >>> 56 yields the next one, and so
            // on down to the lowest byte at i = 7.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (id >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (id << 8 * i >>> 56);
            keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // The stored text is Base64-decoded, decrypted and read as UTF-8; an index outside the
            // arrays throws ArrayIndexOutOfBoundsException.
            decodedStrings[n] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[n])), StandardCharsets.UTF_8);
        }
        return decodedStrings[n];
    }

    // Links a call site to the string decryptor above.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // Resolves the static decryptor using a descriptor read from StringDecoder29, then
            // uses asType to adapt it to the type the call site requests, which must be
            // compatible.
            return new MutableCallSite(lookup.findStatic(PlaceholderTranslateHook.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder29.decode("", (byte) 19, 68),
                            PlaceholderTranslateHook.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // The message carries the requested name and type, and the original exception is kept
            // as the cause.
            throw new RuntimeException(DefaultKeys.decode("", (byte) 19, 67) + name
                    + DescriptorDecoder.decode("", (byte) 19, 67) + type.toString(), e);
        }
    }

    /**
     * Throws any Throwable, checked ones included, without wrapping or declaring it, because the
     * type parameter T is erased at run time.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    private static String invokeDecrypt(int variable, long fields) {
        // Slot 0 of cells caches this call site, and the first caller links it. A LinkageError is
        // stored instead, so every later call rethrows that same error and never relinks.
        CallSiteLinkage holder = CallSiteLinkage.cells.get(0);
        if (holder == null)
            try {
                holder = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                holder = CallSiteLinkage.keep(0, null, error);
            }
        try {
            // invokeExact needs the exact (int, long)String type that decryptType gives the site,
            // so the argument types and the String cast here must not change.
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(variable, fields);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Slot 1 caches the bootstrap method handle that both call sites share; failure maps
        // reflective exceptions to a LinkageError before it is stored.
        CallSiteLinkage holder = CallSiteLinkage.cells.get(1);
        if (holder == null)
            try {
                holder = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(PlaceholderTranslateHook.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException thrown) {
                holder = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(thrown));
            } catch (LinkageError error) {
                holder = CallSiteLinkage.keep(1, null, error);
            }
        return (MethodHandle) holder.get();
    }

    /**
     * This (Lookup, String, MethodType)Object shape must match the bootstrap method's signature,
     * or findStatic fails.
     */
    private static MethodType bootstrapType() {
        Class<?>[] variable = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, variable);
    }

    private static MethodType decryptType() {
        Class<?>[] variable = {Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, variable);
    }

    private static String invokeName(int variable, long fields) {
        // Same scheme as invokeDecrypt but cached in slot 2, so the name lookup and the text
        // lookup keep separate call sites that share one bootstrap handle.
        CallSiteLinkage holder = CallSiteLinkage.cells.get(2);
        if (holder == null)
            try {
                holder = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                holder = CallSiteLinkage.keep(2, null, error);
            }
        try {
            return (String) ((CallSite) holder.get()).getTarget().invokeExact(variable, fields);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Holds either a linked value or the error from linking, so each slot is linked once and its
     * outcome, good or bad, is replayed on every use.
     */
    private static final class CallSiteLinkage {
        /**
         * Three slots: 0 for the call site of invokeDecrypt, 1 for the bootstrap handle, 2 for the
         * call site of invokeName.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first holder stored in a slot. A racing thread's holder
            // is dropped and the winner is returned, so all callers see one outcome.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // Rethrowing the stored error makes a failed link fail the same way on every call.
            if (error != null)
                throw error;
            return value;
        }

        static Object site(MethodHandle handle, Object... args) {
            try {
                // Calls the bootstrap with (lookup, name, type). The result must be a CallSite
                // whose target type equals args[2], the requested MethodType.
                Object site = handle.invokeWithArguments(args);
                if (!(site instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2]))
                    throw new WrongMethodTypeException();
                return site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static Object constant(MethodHandle handle, Object... args) {
            try {
                // The handle must take at least two parameters with a Lookup first. Its result
                // then goes through an identity handle for the class in args[2], which requires it
                // to convert to that type.
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) args[2]).invoke(handle.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException reflectiveoperationexception) {
            // A LinkageError already present as the cause is returned directly. Otherwise the
            // exception type picks the error: IllegalAccessError, NoSuchMethodError or
            // NoSuchFieldError for the matching exception, and IncompatibleClassChangeError for
            // anything else.
            if (reflectiveoperationexception.getCause() instanceof LinkageError)
                return (LinkageError) reflectiveoperationexception.getCause();
            LinkageError linkageerror = new IncompatibleClassChangeError(reflectiveoperationexception.getMessage());
            if (reflectiveoperationexception instanceof IllegalAccessException)
                linkageerror = new IllegalAccessError(reflectiveoperationexception.getMessage());
            if (reflectiveoperationexception instanceof NoSuchMethodException)
                linkageerror = new NoSuchMethodError(reflectiveoperationexception.getMessage());
            if (reflectiveoperationexception instanceof NoSuchFieldException)
                linkageerror = new NoSuchFieldError(reflectiveoperationexception.getMessage());
            // The new error's cause is the underlying cause when there is one, else the reflective
            // exception itself.
            linkageerror.initCause(reflectiveoperationexception.getCause() == null ? reflectiveoperationexception : reflectiveoperationexception.getCause());
            return linkageerror;
        }

        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            // Same unchecked rethrow as rethrow, so callers can write throw pass(t) while the
            // original Throwable propagates untouched.
            throw (T) throwable;
        }
    }

    /**
     * Fills encodedStrings with the Base64 ciphertexts that a decrypts. It runs from the static
     * initializer, and any failure is rethrown unwrapped, which fails class initialization.
     */
    private static void decodeStrings() {
        try {
            keySeed = -5367598466035530584L;
            // keySeed is mixed with the same constant that a uses, and the key bytes are built in
            // the same big-endian way.
            long n = keySeed ^ 0x3118CE19CF5C0E22L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (n >>> 56);
            for (int i = 1; i < 8; ++i)
                keyBytes[i] = (byte) (n << 8 * i >>> 56);
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            for (int i = 0, l = 1; i < l; i++) {
                switch (i) {
                    case 0:
                        // Index 0 holds the text that getName returns, and index 1 the text read
                        // into linkedText during static initialization.
                        encodedStrings[0] =
                                HoverStringDecryptor.decode("", (byte) 50, 68);
                        encodedStrings[1] =
                                StringDecoder06.decode("", (byte) 50, 67);
                        break;

                    case 1:
                        encodedStrings[0] = MessageDecryptor.decode("", (byte) 50, 68);
                        encodedStrings[1] =
                                StringDecoder26.decode("", (byte) 50, 68);
                        break;

                    case 2:
                        encodedStrings[0] = StringDecoder28.decode("", (byte) 50, 68);
                        break;


                    case 4:
                        encodedStrings[0] =
                                StringDecoderD.decode("", (byte) 50, 69);
                        break;


                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

}
