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

/**
 * Fills message placeholders with the text produced by registered hooks.
 */
public class PlaceholderFormatter implements MessageListener {

    private static final int FORMAT_FIRST = 0b0;
    private static final int FORMAT_SPY = 0b1;

    private static final PieceResolver<ProxyPrivateMessageEvent> proxyResolver
            = (key, formatId, event)
              -> event.getPiece(key, formatId == FORMAT_FIRST ? ProxyPrivateMessageEvent.Type.SENDER : ProxyPrivateMessageEvent.Type.TARGET);

    private static final PieceResolver<PrivateMessageEvent> privateResolver
            = (key, formatId, event)
              -> event.getPiece(key, formatId == FORMAT_FIRST ? PrivateMessageEvent.Type.SENDER : PrivateMessageEvent.Type.TARGET);

    private static final PieceResolver<PublicMessageEvent> formats
            = (key, formatId, event) -> formatId == FORMAT_FIRST ? event.getSenderPiece(key) : event.getSpyPiece(key);

    private static final String label;

    @Override
    public String getName() {
        return decodeName(0, nameKey ^ nameMask);
    }

    @Override
    public void onPublicMessage(PublicMessageEvent event, nChat chat) {
        Player sender = event.getSender();
        // Both the normal and the spy format are resolved against the sender, so placeholders show
        // the sender's values in each.
        applyFormat(sender, event.getFormat(), FORMAT_FIRST, formats, event, chat);
        applyFormat(sender, event.getSpyFormat(), FORMAT_SPY, formats, event, chat);
    }

    @Override
    public void onPrivateMessage(PrivateMessageEvent event, nChat chat) {
        // The sender-facing format is filled from the target player's values, and the
        // target-facing format from the sender's.
        applyFormat(event.getTarget(), event.getSenderFormat(), FORMAT_FIRST, privateResolver, event, chat);
        applyFormat(event.getSender(), event.getTargetFormat(), FORMAT_SPY, privateResolver, event, chat);
    }

    @Override
    public void onProxyPrivateMessage(ProxyPrivateMessageEvent event, nChat chat) {
        // Stage 0 fills the target-facing format from the sender, and stage 2 fills the
        // sender-facing format from the target; other stages are ignored.
        switch (event.getStage()) {
            case 0:
                String sender = event.getSender();
                Player playerSender = chat.getServer().getPlayerExact(sender);
                // The player may not be on this server, and then the format is left unfilled.
                if (playerSender != null) {
                    applyFormat(playerSender, event.getTargetFormat(), FORMAT_SPY, proxyResolver, event, chat);
                }
                break;
            case 2:
                String target = event.getTarget();
                Player playerTarget = chat.getServer().getPlayerExact(target);
                if (playerTarget != null) {
                    applyFormat(playerTarget, event.getSenderFormat(), FORMAT_FIRST, proxyResolver, event, chat);
                }
                break;
            default:
                break;
        }
    }

    private static long nameKey;
    private static long nameMask;
    private static long labelKey;
    private static long labelMask;
    private static long cipherKey;

    private static String[] defaultFormat;
    private static String[] encodedStrings;

    private static final int prefixLength = 1;
    private static final int minLength = 2;
    private static final int suffixLength = 1;

    private static String decodeLabel(int index, long key) {
        // Slot 0 of the shared cell array holds this decoder's call site; the first caller links
        // it and later calls reuse the stored site or rethrow the stored linkage error.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the (int, long) to String shape that siteType() declares, which is
            // why the result is cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String decodeName(int index, long key) {
        // Uses slot 2, so this decoder links its own call site separately from decodeLabel.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "\u3e80", siteType()), null);
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // bootstrap for the decoder call sites; found by its name "c"
    private static Object c(MethodHandles.Lookup lookup, String name, MethodType mt) {
        try {
            return new MutableCallSite(lookup.findStatic(PlaceholderFormatter.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.decode("\u0527\u0549\u054b\u052b\u054f\u056e\u0566\u057c\u0568\u0537\u0575\u056b\u0579\u0573\u053c\u0561\u0583\u0582\u057a\u0580\u057a\u054f",
                    (byte) 67, 70), PlaceholderFormatter.class.getClassLoader())).asType(mt));
        } catch (Exception exception) {
            throw new RuntimeException(BootstrapErrorStrings.decode("\u0562\u056f\u056e\u0531\u0571\u056d\u0568\u0571\u057c\u056b\u0538\u056d\u0573\u056d\u0581\u053d\u08cd\u08d0\u08d8\u08cb\u08c5\u08d5\u08d1\u08d5\u08ca\u08d1\u08e2\u0554",
                    (byte) 67, 70) + name + SeparatorStrings.reveal("\u04b8", (byte) 67, 68) + mt.toString(),
                    exception);
        }
    }

    // decrypts and caches the string at the given index; found by its name "a"
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is folded with two fixed constants before the bytes are used, so
        // callers pass a pre-mixed value.
        key ^= 39L;
        key ^= 0xcf5a103558714385L;
        // Each index is decrypted once and then served from defaultFormat.
        if (defaultFormat[index] != null) {
            return defaultFormat[index];
        }

        Cipher cipher;
        SecretKeyFactory secretKeyFactory;
        try {
            cipher = Cipher.getInstance(new String(new byte[]{(byte) (39 + 29), (byte) (33 + 36), (byte) (6 + 77),
                    (byte) (27 + 20), (byte) (10 + 57), (byte) (20 + 46), (byte) (11 + 56), (byte) (21 + 26),
                    (byte) (56 + 24), (byte) (47 + 28), (byte) (66 + 1), 83, (byte) (23 + 30), (byte) (6 + 74),
                    (byte) (53 + 44), (byte) (92 + 8), (byte) (28 + 72), 105, (byte) (87 + 23), (byte) (6 + 97)},
                    StandardCharsets.UTF_8));
            secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{68, 69, (byte) (48 + 35)},
                    StandardCharsets.UTF_8));
        } catch (Exception exception) {
            throw new RuntimeException(CipherErrorStrings.reveal("\u0493\u04a0\u049f\u0462\u04a2\u049e\u0499\u04a2\u04ad\u049c\u0469\u049e\u04a4\u049e\u04b2\u046e\u07fe\u0801\u0809\u07fc\u07f6\u0806\u0802\u0806\u07fb\u0802\u0813",
                    (byte) 41, 68));
        }

        // The eight key bytes are the long in big-endian order: byte i is bits 63-8i down to
        // 56-8i.
        byte[] keyBytes = new byte[8];
        keyBytes[0] = (byte) ((int) (key >>> 56));

        for (int i = 1; i < 8; ++i) {
            keyBytes[i] = (byte) ((int) (key << i * 8 >>> 56));
        }

        SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
        // Mode 2 is Cipher.DECRYPT_MODE, and the IV is all zero bytes.
        cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));
        defaultFormat[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        return defaultFormat[index];
    }

    /**
     * Fills each placeholder in the template for one audience: formatId picks the sender view
     * (FORMAT_FIRST) or the other view (FORMAT_SPY), and resolver maps that choice onto the
     * event's own piece lookup.
     */
    private <T> void applyFormat(Player target, String template, int formatId, PieceResolver<T> resolver, T event, nChat chat) {
        Set<ChannelHook> channels = chat.getHookRegistry().getChannels();
        // Read once per call, so hooks registered while the loop runs are not seen by the fallback
        // pass.
        boolean hasCachedHooks = !channels.isEmpty();

        Matcher matcher = HookRegistry.PLACEHOLDER_PATTERN.matcher(template);
        while (matcher.find()) {
            // Lower-cased so hook and piece lookups match regardless of the case typed in the
            // template.
            String expression = matcher.group().toLowerCase();
            // A match of two characters or fewer is only its delimiters, so there is no name to
            // look up.
            if (expression.length() <= minLength) {
                continue;
            }

            // Drops one leading and one trailing delimiter character, e.g. a five-character match
            // yields a three-character name.
            String name = expression.substring(prefixLength, expression.length() - suffixLength);
            Optional<MessagePiece> optional = resolver.getPiece(name, formatId, event);
            // A placeholder with no matching piece on this event is left as written.
            if (!optional.isPresent()) {
                continue;
            }

            HookRegistry hookRegistry = chat.getHookRegistry();
            ChatChannel hook = hookRegistry.findChannel(name);
            // A channel found by name wins, and the fallback hooks are then skipped for this
            // placeholder even when it returns null.
            if (hook != null) {
                String hookString = hookRegistry.applyHook(hook, target, name);
                if (hookString != null) {
                    optional.get().editText(hookString);
                }

                continue;
            }

            if (!hasCachedHooks) {
                continue;
            }

            // Every fallback hook that returns text edits the piece, so when several answer, the
            // last one in set iteration order sets the final text.
            for (ChannelHook cachedHook : channels) {
                String hookString = hookRegistry.applyHook(cachedHook, target, name);
                if (hookString != null) {
                    optional.get().editText(hookString);
                }
            }
        }
    }

    static {
        // The static block must fill the arrays and encoded strings before decodeLabel runs, or
        // the decrypt step would read null entries.
        nameKey = Long.reverse(-9018844849752459415L);
        nameMask = Long.reverse(-2017612633061982208L);
        labelKey = Long.reverse(-9018844849752459415L);
        labelMask = Long.reverse(-2017612633061982208L);
        defaultFormat = new String[2];
        encodedStrings = new String[2];
        initEncodedStrings();

        label = decodeLabel(1, labelKey ^ labelMask);
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = -7571355295792403647L;
            long tempKey = cipherKey ^ 0xCF5A103558714385L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{(byte) (55 + 13), (byte) (12 + 57),
                    (byte) (47 + 36), (byte) (36 + 11), (byte) (26 + 41), (byte) (43 + 23), (byte) (39 + 28),
                    (byte) (35 + 12), (byte) (43 + 37), (byte) (6 + 69), (byte) (48 + 19), (byte) (51 + 32),
                    (byte) (44 + 9), (byte) (75 + 5), (byte) (33 + 64), (byte) (58 + 42), (byte) (39 + 61), 105, 110,
                    (byte) (99 + 4)}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{(byte) (36 + 32), 69, 83},
                    StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) ((int) (tempKey >>> 56));

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((int) (tempKey << i * 8 >>> 56));
            }

            SecretKey secretKey = secretKeyFactory.generateSecret(new DESKeySpec(keyBytes));
            cipher.init(2, secretKey, new IvParameterSpec(new byte[8]));

            int copyCount = 1;
            for (int currentIndex = 0; currentIndex < copyCount; currentIndex++) {
                switch (currentIndex) {
                    case 0:
                        encodedStrings[0] = NameStrings.unscramble("\u0561\u0532\u0559\u054b\u051e\u0566\u056a\u0567\u0548\u053d\u0540\u0567\u0533\u054a\u0546\u0530\u0549\u0538\u0550\u0539\u0570\u0547\u057d\u0550\u055c\u0562\u0556\u054c\u0550\u053d\u0572\u055b\u0587\u0565\u0545\u058b\u0583\u053f\u0569\u055e\u0548\u0572\u058c\u0557",
                                (byte) 51, 69);
                        encodedStrings[1] = LabelStrings.unscramble("\u0561\u0532\u0559\u054b\u051e\u0566\u056a\u0567\u0548\u053d\u0540\u0567\u0533\u054a\u0546\u0530\u0549\u0538\u0550\u0539\u0570\u0547\u057d\u0550\u055c\u0562\u0556\u054c\u0550\u053d\u0572\u055b\u0587\u0565\u0545\u058b\u0583\u053f\u0569\u055e\u0548\u0572\u058c\u0557",
                                (byte) 51, 69);
                        break;
                    case 1:
                        encodedStrings[0] = BackupNameStrings.unmask("\u04c0\u0491\u04b8\u04aa\u047d\u04c5\u04c9\u04c6\u04a7\u049c\u049f\u04c6\u0492\u04a9\u04a5\u048f\u04a8\u0497\u04af\u0498\u04cf\u04a6\u04dc\u04af\u04bb\u04c1\u04b5\u04ab\u04af\u049c\u04d1\u04ba\u04e8\u04b2\u04c0\u04de\u04a7\u04bb\u04bd\u04e0\u04e5\u04b0\u04ac\u04b6",
                                (byte) 51, 67);
                        encodedStrings[1] = BackupLabelStrings.unmask("\u04c0\u0491\u04b8\u04aa\u047d\u04c5\u04c9\u04c6\u04a7\u049c\u049f\u04c6\u0492\u04a9\u04a5\u048f\u04a8\u0497\u04af\u0498\u04cf\u04a6\u04dc\u04af\u04bb\u04c1\u04b5\u04ab\u04af\u049c\u04d1\u04ba\u04a7\u04b9\u04b8\u04dc\u04dc\u04c8\u04cd\u04c8\u04d7\u04f1\u04c5\u04b6",
                                (byte) 51, 67);
                        break;
                    case 2:
                        encodedStrings[0] = SpareStrings.decode("\u0558\u0549\u0569\u056c\u0559\u055e\u055e\u054e\u0539\u056a\u0560\u0537",
                                (byte) 51, 70);
                        break;
                    case 4:
                        encodedStrings[0] = DescriptorStrings.unmask("\u047d\u0484\u04c1\u0499\u0484\u048b\u04c2\u04cb\u0497\u04b9\u04aa\u04ae\u04c8\u04cb\u04a3\u04ca\u048e\u04ae\u04a6\u04cb\u04c3\u04a4\u04a1\u04a2",
                                (byte) 51, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            throw rethrow(throwable);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    // caches each resolved call site, or the error that linking it raised
    private static final class CallSiteLinkage {

        /**
         * One slot per linked item: 0 and 2 for the decoder call sites, 1 for the bootstrap
         * handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // Only the first stored result is kept when threads race, and every caller returns the
            // one that won.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            Object site;
            try {
                site = bootstrap.invokeWithArguments(args);
                if (!(site instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // args[2] is the requested MethodType, and a site whose target has any other type
                // is rejected.
                if (!((CallSite) site).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }

            return site;
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            // An existing LinkageError cause is returned as is; otherwise the reflective failure
            // is mapped to the matching LinkageError subtype.
            if (e.getCause() instanceof LinkageError) {
                return (LinkageError) e.getCause();
            } else {
                LinkageError error = new IncompatibleClassChangeError(e.getMessage());
                if (e instanceof IllegalAccessException) {
                    error = new IllegalAccessError(e.getMessage());
                }

                if (e instanceof NoSuchMethodException) {
                    error = new NoSuchMethodError(e.getMessage());
                }

                if (e instanceof NoSuchFieldException) {
                    error = new NoSuchFieldError(e.getMessage());
                }

                error.initCause(e.getCause() == null ? e : e.getCause());
                return error;
            }
        }

        /**
         * Rethrows any Throwable unchecked by way of an unchecked generic cast; the declared
         * return type only lets callers write throw.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

    private static MethodHandle bootstrapHandle() {
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(PlaceholderFormatter.class, "c", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linked = CallSiteLinkage.keep(1, null, error);
            }
        }
        // Throws the stored error on every call once linking has failed, rather than retrying.
        return (MethodHandle) linked.get();
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }
}
