/*
 * Fills chat-format pieces with PlaceholderAPI values for public, private and cross-server private
 * messages. Each event handler picks whose placeholders are resolved and a format index, then
 * applyPlaceholders scans the format with Patterns.pattern, fetches the matching MessagePiece
 * through a PieceGetter lambda and writes resolved text into its ChatElement only while that
 * element is still empty. The plugin name and one other string are produced by DES-decrypting
 * Base64 entries of encodedValues, reached through a call site linked lazily and cached in
 * Linkage.cells. The static initializer must fill encodedValues before any decryption runs,
 * because a() reads those entries.
 */
package com.prisarel.chat.translator.hook.placeholder;

import be.maximvdw.placeholderapi.PlaceholderAPI;

import com.prisarel.chat.api.events.PrivateMessageEvent;
import com.prisarel.chat.api.events.ProxyPrivateMessageEvent;
import com.prisarel.chat.api.events.PublicMessageEvent;
import com.prisarel.chat.api.util.MessagePiece;
import com.prisarel.chat.nChat;
import com.prisarel.chat.PlaceholderReplacer;
import com.prisarel.chat.ChatElement;
import com.prisarel.chat.ColorCodeStripper;
import com.prisarel.chat.StringDecryptor;
import com.prisarel.chat.FormatStringDecoderG;
import com.prisarel.chat.StringDecoder10;
import com.prisarel.chat.StringDecoder;
import com.prisarel.chat.FormatStringDecoderC;
import com.prisarel.chat.CipherStringDecoder;
import com.prisarel.chat.StringCipherD;
import com.prisarel.chat.StringPoolD;
import com.prisarel.chat.FormatStringDecoderB;
import com.prisarel.chat.StringDecoder2;
import com.prisarel.chat.Patterns;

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

public class PlaceholderTranslatorHook implements PlaceholderReplacer {

    private static final String decodedName;
    /**
     * Index 0 selects the sender's piece and any other index the spy's piece, matching the format
     * indexes passed by onPublicMessage.
     */
    private static final PieceGetter<PublicMessageEvent> zeroIndex = (name, index, event) -> index == 0 ? event.getSenderPiece(name) : event.getSpyPiece(name); // Shared PieceGetter
    private static final PieceGetter<PrivateMessageEvent> privateGetter = (name, index, event) -> event.getPiece(name, index == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET); // Shared PieceGetter
    private static final PieceGetter<ProxyPrivateMessageEvent> proxyGetter = (name, index, event) -> event.getPiece(name, index == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET); // Shared PieceGetter

    /**
     * Index passed with the main public format, so zeroIndex returns sender pieces for it.
     */
    private static int defaultFormat = 0;
    /**
     * Index passed with the spy format, so zeroIndex returns spy pieces for it.
     */
    private static int spyFormatIndex = 1;
    private static int senderFormatIndex = 0; // 0 - PrivateMessageEvent.Type.SENDER
    private static int targetFormatIndex = 1; // 1 - PrivateMessageEvent.Type.TARGET
    private static int proxyTargetIndex = 1; // 1 - ProxyPrivateMessageEvent.Type.TARGET
    private static int proxySenderIndex = 0; // 0 - ProxyPrivateMessageEvent.Type.SENDER
    /**
     * Matches of this length or shorter are skipped because nothing would remain once the prefix
     * and suffix characters are cut off.
     */
    private static int minLength = 2;
    /**
     * Characters cut from each end of a match to get the piece name, so a 7-character match yields
     * a 5-character name via substring(1, 6).
     */
    private static int prefixLength = 1;
    private static int suffixLength = 1;
    private static int nameIndex = 0;
    private static long nameKeyA = Long.reverse(-991510702270376533L);
    /**
     * Long.reverse moves the single top bit of Long.MIN_VALUE to bit 0, so this is 1; getName XORs
     * it into the key and a() XORs 1 again, so the two cancel and the effective key is nameKeyA ^
     * 0x134c737b0aa4611f.
     */
    private static long nameKeyB = Long.reverse(Long.MIN_VALUE);
    /**
     * Cache of decrypted strings by index; a null slot means a() has not decrypted that entry yet.
     */
    private static String[] formats;
    private static int formatCount = 2;
    /**
     * Base64 ciphertexts that a() decrypts into formats at the same index.
     */
    private static String[] encodedValues;
    private static int encodedCount = 2;
    /**
     * siteMask is -1, so siteIndex & siteMask keeps every bit and the initializer decrypts index
     * 1.
     */
    private static int siteIndex = 1;
    private static int siteMask = -1;
    private static long siteKey = Long.reverse(8231861334584399275L);
    private static long stringKey;

    static {
        // Both arrays are sized before initEncodedStrings and decryptSite run, since those write
        // and read them by index.
        formats = new String[formatCount];
        encodedValues = new String[encodedCount];
        initEncodedStrings();
        decodedName = decryptSite(siteIndex & siteMask, siteKey);
    }

    @Override
    public String replacePlaceholders(Player player, String text) {
        // When PlaceholderAPI changes nothing the original text is returned as is; only a changed
        // result goes through ColorCodeStripper.strip.
        String result = PlaceholderAPI.replacePlaceholders(player, text);
        return text.equals(result) ? text : ColorCodeStripper.strip(result);
    }

    @Override
    public String getName() {
        // Decrypts entry 0 through the call site cached in cell 2.
        return nameSite(nameIndex, nameKeyA ^ nameKeyB);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat plugin) {
        Player sender = event.getSender();
        // Both formats resolve placeholders for the sender; only the index differs, steering
        // zeroIndex to the sender or spy piece.
        applyPlaceholders(sender, event.getFormat(), defaultFormat, zeroIndex, event, plugin);
        applyPlaceholders(sender, event.getSpyFormat(), spyFormatIndex, zeroIndex, event, plugin);
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat plugin) {
        // Each side's format is filled with the other player's placeholders: the sender format
        // with the target, the target format with the sender.
        applyPlaceholders(event.getTarget(), event.getSenderFormat(), senderFormatIndex, privateGetter, event, plugin);
        applyPlaceholders(event.getSender(), event.getTargetFormat(), targetFormatIndex, privateGetter, event, plugin);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat plugin) {
        // Only stages 0 and 2 do anything; every other stage leaves the event unchanged.
        switch (event.getStage()) {
            case 0:
                String proxyPrivateTarget = event.getSender();
                // getPlayerExact returns null when no player of that exact name is on this server,
                // in which case nothing is filled.
                Player onTarget = plugin.server().getPlayerExact(proxyPrivateTarget);
                if (onTarget != null) {
                    applyPlaceholders(onTarget, event.getTargetFormat(), proxyTargetIndex, proxyGetter, event, plugin);
                }
                break;
            case 2:
                String proxyPrivateSender = event.getTarget();
                Player onSender = plugin.server().getPlayerExact(proxyPrivateSender);
                if (onSender != null) {
                    applyPlaceholders(onSender, event.getSenderFormat(), proxySenderIndex, proxyGetter, event, plugin);
                }
                break;
        }
    }

    /**
     * Sets stringKey, builds a DES cipher from it and fills encodedValues; any failure escapes
     * unchecked from the static initializer and stops the class from loading.
     */
    private static void initEncodedStrings() {
        try {
            stringKey = -3050990832727442353L;
            long key = stringKey ^ 0x134c737b0aa4611fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Same big-endian split of the long into eight key bytes as in a().
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int i = 0; i < 1; i++) {
                switch (i) {
                    case 0:
                        // These decoded entries become the Base64 inputs that a() later decrypts
                        // by index.
                        encodedValues[0] = AltEncodedFirstEntry.decode("", (byte) 113, 69);
                        encodedValues[1] = StringPoolD.decode("", (byte) 113, 65);
                        break;
                    case 1:
                        encodedValues[0] = AltEncodedFirstEntry.decode("", (byte) 113, 68);
                        encodedValues[1] = FormatStringDecoderC.decode("", (byte) 113, 67);
                        break;
                    case 2:
                        encodedValues[0] = FormatStringDecoderG.decode("", (byte) 113, 66);
                        break;
                    case 4:
                        encodedValues[0] = StringCipherD.decode("", (byte) 113, 68);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Written as a throw so the compiler treats the catch block as ending abruptly.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so a checked exception leaves without being
        // declared; the RuntimeException return type only exists so callers can write throw.
        throw (T) thrown;
    }

    // Decrypts and caches the string at the given index; looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Undoes the XOR applied by callers so the key matches the one the entry was encrypted
        // with.
        key = key ^ 1L ^ 0x134c737b0aa4611fL;
        // Decryption runs once per index; later calls return the cached string.
        if (formats[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(FormatStringDecoderB.decode("", (byte) 10, 67));
            }
            byte[] keyBytes = new byte[8];
            // Shifting left by i*8 and then unsigned right by 56 isolates byte i, most significant
            // first: for i = 1, bits 55 to 48 land in keyBytes[1].
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (key << (i * 8) >>> 56);
            }
            // A zero IV is used for every entry, so the same key and ciphertext always give the
            // same string.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            formats[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedValues[index])), StandardCharsets.UTF_8);
        }
        return formats[index];
    }

    /**
     * Walks every pattern match in messageFormat and fills the matching piece with the value
     * PlaceholderAPI gives for player; formatIndex and rawEvent are passed straight to pieceGetter
     * to choose the piece.
     */
    private <T> void applyPlaceholders(Player player, String messageFormat, int formatIndex, PieceGetter<T> pieceGetter, T rawEvent, nChat plugin) {
        Matcher matcher = Patterns.pattern.matcher(messageFormat);
        while (matcher.find()) {
            // Lowercased before both the piece lookup and the placeholder resolution, so names are
            // matched case-insensitively.
            String matched = matcher.group().toLowerCase();
            if (matched.length() <= minLength) {
                continue;
            }
            Optional<MessagePiece> messagePieceOpt = pieceGetter.getPiece(matched.substring(prefixLength, matched.length() - suffixLength), formatIndex, rawEvent);
            if (!messagePieceOpt.isPresent()) {
                continue;
            }
            // The piece's component is assumed to be a ChatElement; any other type fails here with
            // ClassCastException.
            ChatElement editor = (ChatElement) messagePieceOpt.get().component();
            // Pieces that already have text are left alone, so resolved values never overwrite
            // existing content.
            if (!editor.text().isEmpty()) {
                continue;
            }
            String result = replacePlaceholders(player, matched);
            // No edit when the placeholder resolves to null or to the unchanged match.
            if (result == null || matched.equals(result)) {
                continue;
            }
            editor.editText(result);
        }
    }

    /**
     * Returns a MutableCallSite targeting a static method of this class, found by a name built
     * from bytes and a descriptor decoded at run time and adapted with asType to the requested
     * type; lookup failures become a RuntimeException naming the requested method and type.
     */
    private static Object bootstrap(MethodHandles.Lookup callerLookup, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(callerLookup.findStatic(PlaceholderTranslatorHook.class, new String(new byte[] { 97 }, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("", (byte) 108, 70), PlaceholderTranslatorHook.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(AltEncodedFirstEntry.decode("", (byte) 108, 69) + methodName + CipherStringDecoder.decode("", (byte) 108, 70) + methodType.toString(), e);
        }
    }

    // Links the call site once and caches it in cell 0
    private static String decryptSite(int siteIndex, long xorMask) {
        // The first caller links the site; a LinkageError is cached too, so every later call
        // rethrows the same error instead of retrying.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which the String cast and the
            // int and long arguments give, matching decryptType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteIndex, xorMask);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Links the call site once and caches it in cell 2
    private static String nameSite(int siteIndex, long xorMask) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(siteIndex, xorMask);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Resolves the bootstrap method handle once and caches it in cell 1; a reflective failure is
     * turned into a LinkageError by Linkage.failure and cached.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1, MethodHandles.lookup().findStatic(PlaceholderTranslatorHook.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * Builds (Lookup, String, MethodType)Object, the signature of bootstrap.
     */
    private static MethodType bootstrapType() {
        Class<?>[] classes = new Class[3];
        classes[0] = MethodHandles.Lookup.class;
        classes[1] = String.class;
        classes[2] = MethodType.class;
        return MethodType.methodType(Object.class, classes);
    }

    /**
     * Builds (int, long)String, the signature of a() and of the call sites in cells 0 and 2.
     */
    private static MethodType decryptType() {
        Class<?>[] classes = new Class[2];
        classes[0] = Integer.TYPE;
        classes[1] = Long.TYPE;
        return MethodType.methodType(String.class, classes);
    }

    /**
     * Holds one link result per cell, either a value or the LinkageError from linking it.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps whichever result was stored first, and reading the cell back
            // makes racing threads share that one result.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows the stored linkage failure on every access.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object callSite = bootstrap.invokeWithArguments(arguments);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // arguments[2] is the MethodType the caller asked for, so a site whose target has
                // any other type is rejected.
                if (!((CallSite) callSite).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return callSite;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // A LinkageError already present as the cause is returned directly, without wrapping.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(e.getMessage());
            // Later checks override the default IncompatibleClassChangeError, so each reflective
            // exception maps to its matching error type.
            if (e instanceof IllegalAccessException) {
                error = new IllegalAccessError(e.getMessage());
            }
            if (e instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(e.getMessage());
            }
            if (e instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(e.getMessage());
            }
            // The cause is the original exception's cause when it has one, otherwise the exception
            // itself.
            error.initCause(e.getCause() == null ? e : e.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, used by the call-site helpers for anything
         * invokeExact throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
