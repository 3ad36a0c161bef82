/*
 * Fills placeholders inside chat message formats with player-specific text, for public, private
 * and cross-server private messages. Each handler passes one format string to applyFormat, along
 * with a flag and a lambda that looks up pieces. applyFormat scans the format, trims each match
 * down to a key, asks the event for the matching MessagePiece and rewrites that piece's text. The
 * static initializer sets the flag and trim fields, fills the string tables, resolves systemName
 * and builds the three lambdas. getName fetches its text lazily through a cached chain of method
 * handles that ends in the static method a.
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
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class ChatMessageFilter implements MessageHandler {

    /**
     * applyFormat copies either this or emptyFlag into a local, depending on whether any
     * formatters are registered. It runs the formatter loop only when the copied value is nonzero.
     */
    private static int nonEmptyFlag;
    private static int emptyFlag;
    /**
     * Integer.reverse(0) is zero, so the public format reads sender pieces through
     * publicPieceGetter.
     */
    private static int publicFormatFlag = Integer.reverse(0);
    private static int spyFormatFlag;
    private static int senderFormatFlag;
    private static int targetFormatFlag;
    private static int proxyTargetFlag;
    private static int proxySenderFlag;
    /**
     * Set once in the static block from string table entry `index`, after initEncryptedStrings has
     * filled the table.
     */
    private static final String systemName;
    /**
     * trimStart and trimEnd are the counts of characters cut from the front and back of a
     * lowercased match to form the lookup key.
     */
    private static int trimStart;
    private static int trimEnd;
    /**
     * Matches whose length is at or below this are skipped before the substring in applyFormat is
     * taken.
     */
    private static int minWordLength;

    /**
     * Written by initEncryptedStrings and XORed with a constant to form the 8-byte key there.
     */
    private static long cipherKey;

    /**
     * Resolves every placeholder in text against player and writes the results into the event's
     * pieces; text itself is never changed. formatFlag picks which side's pieces factory returns.
     * For each key, a provider registered under that key wins outright: if it returns null the
     * piece is left alone and the formatters are not consulted. Without such a provider, each
     * formatter's non-null result overwrites the piece in turn, so the last non-null one in the
     * set's iteration order decides the text.
     */
    private <T> void applyFormat(Player player, String text, int formatFlag, PieceFactory<T> factory, T event, nChat nchat) {
        Set<PlayerMessageFormatter> formatters = nchat.getPlayerManager().getPlaceholderProviders();
        // With no formatters the local becomes emptyFlag (zero), so the formatter loop below is
        // skipped for every match.
        int nonEmptyFlag = !formatters.isEmpty() ? ChatMessageFilter.nonEmptyFlag : emptyFlag;
        Matcher matcher = ChatMessageRouter.PLACEHOLDER_PATTERN.matcher(text);
        while (matcher.find()) {
            // Lowercasing here means keys are looked up case-insensitively, no matter how the
            // format spells them.
            String match = matcher.group().toLowerCase();
            if (match.length() <= minWordLength) {
                continue;
            }
            String channelName = match.substring(trimStart, match.length() - trimEnd);
            // A placeholder with no matching piece in this event is ignored rather than reported.
            Optional<MessagePiece> pieceOptional = factory.getPiece(channelName, formatFlag, event);
            if (!pieceOptional.isPresent()) {
                continue;
            }
            ChatMessageRouter router = nchat.getPlayerManager();

            // a provider registered for this key takes precedence
            PlaceholderProvider avoidChannel = router.getChannel(channelName);
            if (avoidChannel != null) {
                String replace = router.replacePlaceholder(avoidChannel, player, channelName);
                if (replace != null) {
                    MessagePiece piece = pieceOptional.get();
                    piece.editText(replace);
                }
                continue;
            }

            // otherwise every formatter gets a try
            if (nonEmptyFlag != 0) {
                for (PlayerMessageFormatter formatter : formatters) {
                    String replace = router.formatPlaceholder(formatter, player, channelName);
                    if (replace != null) {
                        MessagePiece piece = pieceOptional.get();
                        piece.editText(replace);
                    }
                }
            }
        }
    }

    @Override
    public void handlePublicMessage(PublicMessageEvent event, nChat nchat) {
        Player sender = event.getSender();
        String format = event.getFormat();
        applyFormat(sender, format, publicFormatFlag, publicPieceGetter, event, nchat);
        String spyFormat = event.getSpyFormat();
        applyFormat(sender, spyFormat, spyFormatFlag, publicPieceGetter, event, nchat);
    }

    @Override
    public void handlePrivateMessage(PrivateMessageEvent event, nChat nchat) {
        Player target = event.getTarget();
        String senderFormat = event.getSenderFormat();
        applyFormat(target, senderFormat, senderFormatFlag, privatePieceGetter, event, nchat);
        Player sender = event.getSender();
        String targetFormat = event.getTargetFormat();
        applyFormat(sender, targetFormat, targetFormatFlag, privatePieceGetter, event, nchat);
    }

    @Override
    public void handleProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat nchat) {
        switch (event.getStage()) {
            case 0: {
                String senderName = event.getSender();
                // The cast requires the nChat instance to also implement ServerAccess; otherwise a
                // ClassCastException is thrown here.
                Player player = ((ServerAccess) nchat).getServer().getPlayerExact(senderName);
                if (player != null) {
                    String targetFormat = event.getTargetFormat();
                    applyFormat(player, targetFormat, proxyTargetFlag, proxyPieceGetter, event, nchat);
                }
                break;
            }
            case 2: {
                String target = event.getTarget();
                Player player = ((ServerAccess) nchat).getServer().getPlayerExact(target);
                if (player != null) {
                    String senderFormat = event.getSenderFormat();
                    applyFormat(player, senderFormat, proxySenderFlag, proxyPieceGetter, event, nchat);
                }
                break;
            }
        }
    }

    @Override
    public String getName() {
        return decryptNameCallSite(fieldSeedA, fieldSeedB ^ keyPartA);
    }

    /**
     * Combined with fieldSeedB in getName to form the seed argument passed to a.
     */
    private static long keyPartA;

    private static int stringCount;
    /**
     * decryptedStrings caches results by index and starts all null; encryptedStrings holds the
     * Base64 input for the same index.
     */
    private static String[] decryptedStrings;
    private static String[] encryptedStrings;
    private static int pieceCount;

    // looked up by name from bootstrapCallSite
    private static String a(int index, long offset) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        long noise = offset ^ 0x4dL ^ 0xb9b1a5317ce4d599L;
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(CipherErrorText.decode("",(byte)111,66));
            }
            // Splits noise into 8 bytes, most significant first. For bit 1, shifting left by 8
            // drops the top byte and >>> 56 then yields the next one; each later step does the
            // same one byte further along.
            byte[] keyData = new byte[8];
            keyData[0] = (byte)(noise >>> 56);
            for (int bit = 1; bit < 8; bit = bit + 1) {
                final int shift = bit * 8;
                final long shifted = noise << shift;
                keyData[bit] = (byte)(shifted >>> 56);
            }
            SecretKey generated = factory.generateSecret(new DESKeySpec(keyData));
            // An all-zero 8-byte IV is used, so the same key and input always give the same
            // output.
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, generated, ivSpec);
            decryptedStrings[index] = new String(cipher
                    .doFinal(Base64.getDecoder().decode(encryptedStrings[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Fills encryptedStrings, which must already be allocated with room for entries 0 and 1. Any
     * Throwable is rethrown unchanged through sneakyThrow, so the static block needs no
     * checked-exception handling.
     */
    private static void initEncryptedStrings() {
        try {
            cipherKey = 1595422136782366862L;
            long noise = ChatMessageFilter.cipherKey ^ 0xb9b1a5317ce4d599L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyData = new byte[8];
            keyData[0] = (byte)(noise >>> 56);
            for (int bit = 1; bit < 8; bit = bit + 1) {
                final int shift = bit * 8;
                final long shifted = noise << shift;
                keyData[bit] = (byte)(shifted >>> 56);
            }
            SecretKey generated = factory.generateSecret(new DESKeySpec(keyData));
            IvParameterSpec ivSpec = new IvParameterSpec(new byte[8]);
            cipher.init(2, generated, ivSpec);
            // max is 1, so the loop body runs once, with idx 0.
            for (int idx = 0, max = 1; idx < max; ++idx) {
                switch (idx) {
                    case 0:
                        encryptedStrings[0] = FirstEntryText.decode("",(byte)78,70);
                        encryptedStrings[1] = SecondEntryText.decode("",(byte)78,67);
                        break;
                    case 1:
                        encryptedStrings[0] = AlternateFirstEntryText.decode("",(byte)78,65);
                        encryptedStrings[1] = AlternateSecondEntryText.decode("",(byte)78,65);
                        break;
                    case 2:
                        encryptedStrings[0] = ThirdEntryText.decode("",(byte)78,69);
                        break;
                    case 4:
                        encryptedStrings[0] = LastEntryText.decode("",(byte)78,70);
                        break;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    /**
     * The three lambdas share one rule: a formatFlag of zero selects the sender side, and any
     * other value selects the spy or target side.
     */
    private static final PieceFactory<PublicMessageEvent> publicPieceGetter;
    private static final PieceFactory<PrivateMessageEvent> privatePieceGetter;
    private static final PieceFactory<ProxyPrivateMessageEvent> proxyPieceGetter;

    /**
     * Combined by XOR to form the seed for the systemName lookup.
     */
    private static long seedBitsA;
    private static long seedBitsB;

    private static int index;

    // links call sites to the static string decryptor a(int, long)
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            MethodHandle handle = lookup.findStatic(ChatMessageFilter.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType
                    .fromMethodDescriptorString(DecryptDescriptorText.decode("",(byte)68,66), ChatMessageFilter.class.getClassLoader()));
            return new MutableCallSite(handle.asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorPrefixText.decode("",(byte)68,70) + name + BootstrapErrorSeparatorText.decode("",(byte)68,70) + type
                    .toString(), e);
        }
    }

    static {
        // Order matters in this block: the sizes must be set before the arrays, the arrays before
        // initEncryptedStrings, and that call before systemName, or the writes into the arrays
        // would fail.
        emptyFlag = Integer.reverse(0);
        spyFormatFlag = 8 >>> 35 | 8 << ~35 + 1;

        // A zero rotated by any amount is still zero, so senderFormatFlag and proxySenderFlag
        // select the SENDER side.
        senderFormatFlag = (0 >>> 40 | 0 << -40) & ~0;
        // Integer.reverse(Integer.MIN_VALUE) moves the single top bit to the lowest position,
        // giving one; the same holds for proxyTargetFlag, trimStart and index.
        targetFormatFlag = Integer.reverse(Integer.MIN_VALUE);
        proxyTargetFlag = Integer.reverse(Integer.MIN_VALUE);

        trimStart = Integer.reverse(Integer.MIN_VALUE);
        nonEmptyFlag = (131072 >>> 241 | 131072 << ~241 + 1) & ~0;
        minWordLength = 262144 >>> 145 | 262144 << -145;
        trimEnd = (32768 >>> 239 | 32768 << -239) & ~0;
        proxySenderFlag = 0 >>> 255 | 0 << ~255 + 1;

        // String encryption data
        fieldSeedA = 0 >>> 237 | 0 << -237;
        fieldSeedB = Long.reverse(8148328394841924712L);
        keyPartA = Long.reverse(-5620492334958379008L);

        stringCount = 64 >>> 69 | 64 << -69;
        pieceCount = 268435456 >>> 219 | 268435456 << -219;

        index = Integer.reverse(Integer.MIN_VALUE);
        seedBitsA = Long.reverse(8148328394841924712L);
        seedBitsB = Long.reverse(-5620492334958379008L);

        // decryptedStrings is sized by stringCount and encryptedStrings by pieceCount; a in turn
        // relies on both covering each index it is given.
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[pieceCount];

        initEncryptedStrings();

        systemName = decryptCallSite(index, seedBitsA ^ seedBitsB);

        publicPieceGetter = (placeholder, formatFlag, event) -> formatFlag == 0 ? event
                .getSenderPiece(placeholder) : event.getSpyPiece(placeholder);
        privatePieceGetter = (placeholder, formatFlag, event) -> event.getPiece(placeholder, formatFlag == 0 ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);
        proxyPieceGetter = (placeholder, formatFlag, event) -> event.getPiece(placeholder, formatFlag == 0 ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);
    }

    /**
     * Assigned in the static block above, which Java allows for a later-declared static field as
     * long as the field is only written there.
     */
    private static int fieldSeedA;
    private static long fieldSeedB;

    /**
     * T is inferred as an unchecked type at the call site, so a checked Throwable escapes without
     * being declared. The return type lets callers write throw in front of the call so the
     * compiler sees the path end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @SuppressWarnings("unchecked")
    private static String decryptNameCallSite(int index, long seed) {
        Linkage<CallSite> linkage = (Linkage<CallSite>) Linkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                CallSite site;
                site = Linkage.site(handle, MethodHandles
                        .lookup(),
                        "",
                        decryptType());
                // keep stores only the first result, so threads that race here all end up using
                // the same call site. A LinkageError is cached as well and rethrown by every later
                // get.
                linkage = Linkage.keep(2, site, null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(2, null, er);
            }
        }

        try {
            CallSite callSite = linkage.get();
            MethodHandle target = callSite.getTarget();
            return (String) target.invokeExact(index, seed);
        } catch (Throwable thrown) {
            // The throwable is rethrown as-is, with no wrapping.
            throw Linkage.pass(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static String decryptCallSite(int index, long seed) {
        Linkage<CallSite> linkage = (Linkage<CallSite>) Linkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodHandle handle = bootstrapHandle();
                CallSite site;
                site = Linkage.site(handle, MethodHandles
                        .lookup(),
                        "",
                        decryptType());
                linkage = Linkage.keep(0, site, null);
            } catch (LinkageError er) {
                linkage = Linkage.keep(0, null, er);
            }
        }

        try {
            CallSite callSite = linkage.get();
            MethodHandle target = callSite.getTarget();
            return (String) target.invokeExact(index, seed);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    @SuppressWarnings("unchecked")
    private static MethodHandle bootstrapHandle() {
        Linkage<MethodHandle> linkage = (Linkage<MethodHandle>) Linkage.cells.get(1);
        if (linkage == null) {
            try {
                MethodHandle bootstrap = MethodHandles
                        .lookup()
                        .findStatic(ChatMessageFilter.class,
                                "",
                                bootstrapType());
                linkage = Linkage.keep(1, bootstrap, null);
            } catch (ReflectiveOperationException bubbled) {
                // A reflective failure is converted into the matching LinkageError, so get
                // rethrows it as an Error.
                linkage = Linkage.keep(1, null, Linkage.failure((ReflectiveOperationException) bubbled));
            } catch (LinkageError er) {
                linkage = Linkage.keep(1, null, er);
            }
        }
        return linkage.get();
    }

    /**
     * Matches bootstrapCallSite's signature: (Lookup, String, MethodType) returning Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {
                MethodHandles.Lookup.class,
                String.class,
                MethodType.class
        };
        return MethodType.methodType(Object.class,
                parameters);
    }

    private static MethodType decryptType() {
        Class<?>[] parameters = {
                int.class,
                long.class
        };
        return MethodType.methodType(String.class,
                parameters);
    }

    // caches a linked value or the error raised while linking it
    private static final class Linkage<T> {
        final T value;
        final LinkageError error;

        Linkage(T v, LinkageError e) {
            value = v;
            error = e;
        }

        @SuppressWarnings("unchecked")
        static <T> Linkage<T> keep(int ordinal, T value, LinkageError error) {
            // The CAS succeeds only on an empty cell; re-reading afterwards returns whichever
            // Linkage won.
            cells.compareAndSet(ordinal, null, new Linkage<>(value, error));
            return (Linkage<T>) Linkage.cells.get(ordinal);
        }

        /**
         * A cached failure is thrown again on every access rather than retried.
         */
        T get() {
            if (error != null) throw error;
            return value;
        }

        /**
         * Cells 0, 1 and 2 hold the systemName call site, the bootstrap handle and the getName
         * call site.
         */
        static final AtomicReferenceArray<Linkage<?>> cells = new AtomicReferenceArray<>(3);

        /**
         * args must be (lookup, name, MethodType), because args[2] is compared with the target
         * type. Errors pass through unchanged, while any other throwable becomes a
         * BootstrapMethodError.
         */
        static CallSite site(MethodHandle bootstrap, Object... args) {
            try {
                Object site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) site).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return (CallSite) site;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Checks that the bootstrap takes at least two parameters with a Lookup first. The result
         * then goes through an identity handle of class args[2], which converts or rejects it by
         * that type.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles
                        .Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles
                        .identity((Class<?>) args[2])
                        .invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as-is. Otherwise the later instanceof checks override
         * the IncompatibleClassChangeError default. The new error's cause is the original cause,
         * or the exception itself if it has none.
         */
        static LinkageError failure(ReflectiveOperationException hide) {
            if (hide.getCause() instanceof LinkageError) return (LinkageError) hide.getCause();
            LinkageError error = new IncompatibleClassChangeError(hide.getMessage());
            if (hide instanceof IllegalAccessException) error = new IllegalAccessError(hide.getMessage());
            if (hide instanceof NoSuchMethodException) error = new NoSuchMethodError(hide.getMessage());
            if (hide instanceof NoSuchFieldException) error = new NoSuchFieldError(hide.getMessage());
            error.initCause(hide.getCause() == null ? hide : hide.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as sneakyThrow, so callers can write throw Linkage.pass(...).
         */
        static <T extends Throwable> RuntimeException pass(final Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
