/*
 * Converts chat components between the Adventure form, wrapped by ChatComponent and read through
 * adventure(), and the BungeeCord form, wrapped by ChatMessage and read through component().
 * convertObject walks a raw component tree and builds an EditableComponent through
 * ComponentSender, while convertComponent picks the target form from the type of a sample
 * EditableComponent. Error messages are not stored as plain text. Each linkedDecrypt method links
 * a call site once, and that call site reaches a method that decrypts a Base64 entry of
 * encryptedStrings and caches the result. The static initializer must size both arrays and fill
 * encryptedStrings before any message is decrypted.
 */
package com.prisarel.chat;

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
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import net.kyori.adventure.text.event.HoverEvent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

public class ComponentConverter {
    /**
     * Holds decrypted messages by index, filled lazily by a and read on every later call with the
     * same index.
     */
    private static String[] decryptedCache;
    /**
     * Base64 ciphertexts filled by initStrings; a decrypts the entry at the same index it caches
     * in decryptedCache.
     */
    private static String[] encryptedStrings;
    /**
     * Set by initStrings and used there as the source of the DES key seed.
     */
    private static long cipherKey;
    // indices and keys of the encrypted error messages
    private static int convertErrorIndex = (0 >>> 75 | 0 << ~75 + 1) & ~0;
    private static long convertErrorKey = Long.reverse(837494926021642093L);
    private static int adventureTargetErrorIndex;
    private static long adventureTargetErrorKey;
    /**
     * XORed with adventureTargetErrorKey at the call site, so neither field alone is the key
     * passed to the decrypting method.
     */
    private static long adventureTargetErrorMask;
    private static int bungeeTargetErrorIndex;
    /**
     * ANDed with bungeeTargetErrorIndex at the call site to form the index actually passed.
     */
    private static int bungeeTargetErrorMask;
    private static long bungeeTargetErrorKey;
    private static int sourceErrorIndex;
    private static long sourceErrorKey;
    private static long sourceErrorMask;
    /**
     * Only tested as hoverFlag != 0, which becomes the boolean argument of
     * ComponentFactory.deserialize in toAdventure.
     */
    private static int hoverFlag;
    /**
     * Length of decryptedCache; any index passed to a must be below both this and encryptedCount,
     * or the array access throws.
     */
    private static int cacheSize;
    private static int encryptedCount;

    static {
        // Integer.reverse and Long.reverse mirror the bit order, so the stored literals are not
        // the values the fields end up holding.
        adventureTargetErrorIndex = Integer.reverse(Integer.MIN_VALUE);
        adventureTargetErrorKey = Long.reverse(-4494767032785025171L);
        adventureTargetErrorMask = Long.reverse(-3891110078048108544L);
        bungeeTargetErrorIndex = Integer.reverse(1073741824);
        bungeeTargetErrorMask = (-1 >>> 38 | -1 << ~38 + 1) & ~0;
        bungeeTargetErrorKey = Long.reverse(837494926021642093L);
        sourceErrorIndex = Integer.reverse(-1073741824);
        sourceErrorKey = Long.reverse(-4494767032785025171L);
        sourceErrorMask = Long.reverse(-3891110078048108544L);
        hoverFlag = (2097152 >>> 149 | 2097152 << -149) & ~0;
        cacheSize = (64 >>> 228 | 64 << -228) & ~0;
        encryptedCount = (524288 >>> 113 | 524288 << ~113 + 1) & ~0;
        // Both arrays must exist before initStrings runs, because it writes straight into
        // encryptedStrings.
        decryptedCache = new String[cacheSize];
        encryptedStrings = new String[encryptedCount];
        initStrings();
    }

    /**
     * Builds a BungeeCord-backed ChatMessage from an Adventure-backed ChatComponent, copying its
     * text, its click event and a SHOW_TEXT hover; other hover actions and the children are not
     * carried over.
     */
    public static ChatMessage fromAdventure(ChatComponent down) {
        ChatMessage chatComponent = new ChatMessage(down.text());
        ClickEvent event = down.adventure().clickEvent();
        if (event != null) {
            // The click action is matched by enum constant name, so an Adventure action with no
            // BungeeCord constant of the same name makes valueOf throw IllegalArgumentException.
            chatComponent.editClickEvent(net.md_5.bungee.api.chat.ClickEvent.Action.valueOf(event.action().name()), event.value());
        }

        HoverEvent event2 = down.adventure().hoverEvent();
        if (event2 != null && event2.action() == HoverEvent.Action.SHOW_TEXT) {
            // The hover component is serialized to a string and parsed back with fromLegacyText,
            // so the hover text goes through ComponentFactory's string form.
            chatComponent.editHoverEvent(net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT, TextComponent.fromLegacyText(ComponentFactory.serialize((Component)event2.value())));
        }

        return chatComponent;
    }

    /**
     * Derives a DES key from cipherKey, sets up a cipher in decrypt mode and fills
     * encryptedStrings; the loop runs once, so only the round 0 branch executes.
     */
    private static void initStrings() {
        try {
            cipherKey = -5268528263507543677L;
            long seed = cipherKey ^ 0x8a65fce288c7f948L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The seed is split into eight bytes, most significant first: shifting left by 8*i and
            // then unsigned right by 56 isolates the i-th byte from the top, so a seed of
            // 0x0102030405060708 gives the bytes 01 through 08.
            keyBytes[0] = (byte) (seed >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (seed << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        encryptedStrings[0] = MuteStringDecoder.decode("", (byte)51, 68);
                        encryptedStrings[1] = StringDecoder26.unscramble("", (byte)51, 66);
                        encryptedStrings[2] = StringDecoder13Helper.decode("", (byte)51, 68);
                        encryptedStrings[3] = StringDecoder13Helper.restore("", (byte)51, 67);
                        break;
                    case 1:
                        encryptedStrings[0] = ErrorMessageDecoder.unmask("", (byte)51, 65);
                        encryptedStrings[1] = ChatStringDecoderHelper.decode("", (byte)51, 68);
                        encryptedStrings[2] = MethodTypeCodec.unmask("", (byte)51, 65);
                        encryptedStrings[3] = StringDecoder02.expand("", (byte)51, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = MessageDecoderHelper3.reveal("", (byte)51, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = MuteStringDecoder.unscramble("", (byte)51, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // rethrow passes the original throwable on unchanged, checked or not, so a failure
            // here fails class initialization instead of leaving the arrays half filled.
            throw rethrow(thrown);
        }
    }

    /**
     * Bootstrap for the call sites made by the linkedDecrypt methods: it finds a static method of
     * this class whose name is built from a byte array and whose descriptor is decoded at run
     * time, adapts it to the requested type and wraps it in a MutableCallSite.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            Class<?> mainClass = ComponentConverter.class;

            MethodType descriptorType = MethodType.fromMethodDescriptorString(StringDecoderK.restore("", (byte)71, 67), mainClass.getClassLoader());

            // asType adapts the found handle to the exact type the caller requested, which
            // CallSiteLinkage.site checks afterwards.
            return new MutableCallSite(lookup.findStatic(mainClass, new String(new byte[]{97}, StandardCharsets.UTF_8), descriptorType).asType(type));
        } catch (Exception e) {
            // Any lookup or adaptation failure is rethrown with the requested name and type
            // appended to a decoded prefix, keeping the original as the cause.
            throw new RuntimeException(StringDecoder13Helper.expand("", (byte)71, 70) + name + StringDecoder25.restore("", (byte)71, 67) + type.toString(), e);
        }
    }

    /**
     * Reverse of fromAdventure: builds an Adventure-backed ChatComponent from a ChatMessage,
     * copying its text, its click event matched by action name and a SHOW_TEXT hover.
     */
    public static ChatComponent toAdventure(ChatMessage old) {
        ChatComponent chatComponent = new ChatComponent(old.text());
        net.md_5.bungee.api.chat.ClickEvent event = old.component().getClickEvent();
        if (event != null) {
            chatComponent.editClickEvent(ClickEvent.Action.valueOf(event.getAction().name()), event.getValue());
        }

        net.md_5.bungee.api.chat.HoverEvent event2 = old.component().getHoverEvent();
        if (event2 != null && event2.getAction() == net.md_5.bungee.api.chat.HoverEvent.Action.SHOW_TEXT) {
            // The hover value is wrapped in one TextComponent, flattened to a legacy string and
            // deserialized into an Adventure component.
            chatComponent.editHoverEvent(HoverEvent.Action.SHOW_TEXT, ComponentFactory.deserialize(LegacyTextConverter.flatten(new TextComponent(event2.getValue())), hoverFlag != 0));
        }

        return chatComponent;
    }

    // looked up by name from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Reached through the linked call sites with (index, key); the key is XORed with two
        // constants to form the DES key seed, and the bytes are split in the same order as in
        // initStrings.
        long seed = key ^ 0x53L ^ 0x8a65fce288c7f948L;
        // The cipher is only built on a cache miss, so each index is decrypted at most once while
        // its cache entry stays set.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The cause is dropped here, so only the decoded message tells what went wrong.
                throw new RuntimeException(StringDecoderK.reveal("", (byte)53, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (seed >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (seed << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The ciphertext is Base64 decoded, decrypted and read as UTF-8 before it is cached.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }

        return decryptedCache[index];
    }

    /**
     * Recursively turns an Adventure or BungeeCord component into an EditableComponent, chosen by
     * which platform ComponentSender reports as active and by the runtime type; a null component
     * matches neither branch and fails on getClass() with a NullPointerException.
     */
    public static EditableComponent convertObject(Object component) {
        if (ComponentSender.useAdventure() && component instanceof Component) {
            Component adventure = (Component)component;

            EditableComponent down = ComponentSender.textComponent(ComponentFactory.serialize(adventure));
            ClickEvent event = adventure.clickEvent();
            if (event != null) {
                ClickEvent.Action action = event.action();
                String value = event.value();
                // Only URL, run-command and suggest-command clicks are mapped to the editable API;
                // any other action is dropped.
                if (action == ClickEvent.Action.OPEN_URL) {
                    down.editUrl(value);
                } else if (action == ClickEvent.Action.RUN_COMMAND) {
                    down.editCommand(value);
                } else if (action == ClickEvent.Action.SUGGEST_COMMAND) {
                    down.editSuggest(value);
                }
            }

            HoverEvent event2 = adventure.hoverEvent();
            if (event2 != null) {
                HoverEvent.Action action = event2.action();
                if (action == HoverEvent.Action.SHOW_TEXT) {
                    down.editHover(ComponentFactory.serialize(((Component)event2.value())));
                } else if (down instanceof ChatComponent) {
                    ChatComponent cd = (ChatComponent)down;
                    cd.editHoverEvent(action, event2.value());
                }
            }

            if (!adventure.children().isEmpty()) {
                // Each child is converted by this same method, so the whole tree keeps its shape;
                // a child of an unsupported type throws and aborts the conversion.
                down.editChildren(adventure.children().stream().map(ComponentConverter::convertObject).collect(Collectors.toList()));
            }

            return down;
        } else if (ComponentSender.useBungee() && component instanceof BaseComponent) {
            BaseComponent old = (BaseComponent)component;

            // The BungeeCord branch starts from the component's legacy string form, so formatting
            // carried in that string comes along.
            EditableComponent down = ComponentSender.textComponent(LegacyTextConverter.toLegacyString(old));
            net.md_5.bungee.api.chat.ClickEvent event = old.getClickEvent();
            if (event != null) {
                switch (event.getAction()) {
                    case OPEN_URL:
                        down.editUrl(event.getValue());
                        break;
                    case RUN_COMMAND:
                        down.editCommand(event.getValue());
                        break;
                    case SUGGEST_COMMAND:
                        down.editSuggest(event.getValue());
                        break;
                    default:
                        break;
                }
            }

            net.md_5.bungee.api.chat.HoverEvent event2 = old.getHoverEvent();
            if (event2 != null) {
                switch (event2.getAction()) {
                    case SHOW_TEXT:
                        down.editHover(LegacyTextConverter.flatten(new TextComponent(event2.getValue())));
                        break;
                    case SHOW_ITEM:
                        // SHOW_ITEM is only kept when the result is a ChatMessage, which takes the
                        // BungeeCord action and value as they are; other hover actions are
                        // dropped.
                        if (down instanceof ChatMessage) {
                            ChatMessage cd = (ChatMessage)down;
                            cd.editHoverEvent(event2.getAction(), event2.getValue());
                        }
                        break;
                    default:
                        break;
                }
            }

            // getExtra may be null when the component has no children, so it is checked before the
            // stream is built.
            List<BaseComponent> extra = old.getExtra();
            if (extra != null) {
                if (!extra.isEmpty()) {
                    down.editChildren(extra.stream().map(ComponentConverter::convertObject).collect(Collectors.toList()));
                }
            }

            return down;
        } else {
            // Reached when the object is of neither supported type or its platform is not the
            // active one; the message is decoded through the first linked call site.
            throw new IllegalArgumentException(linkedDecrypt0(convertErrorIndex, convertErrorKey) + component.getClass().getCanonicalName());
        }
    }

    /**
     * Returns the raw platform object for original in the form that newType represents: the same
     * form gives the wrapped object back, and a cross form goes through fromAdventure or
     * toAdventure first.
     */
    public static Object convertComponent(com.prisarel.chat.api.util.Component original, EditableComponent newType) {
        if (original instanceof ChatComponent) {
            ChatComponent cd = (ChatComponent)original;
            if (newType instanceof ChatComponent) {
                return cd.adventure();
            } else if (newType instanceof ChatMessage) {
                return fromAdventure(cd).component();
            } else {
                // Each error branch uses its own linked call site and index/key pair, combined
                // with its mask where one exists.
                throw new IllegalArgumentException(linkedDecrypt1(adventureTargetErrorIndex, adventureTargetErrorKey ^ adventureTargetErrorMask) + newType.getClass().getCanonicalName());
            }
        } else if (original instanceof ChatMessage) {
            ChatMessage cd = (ChatMessage)original;
            if (newType instanceof ChatComponent) {
                return toAdventure(cd).adventure();
            } else if (newType instanceof ChatMessage) {
                // Only the BungeeCord-to-BungeeCord case calls duplicate(); the
                // Adventure-to-Adventure case returns adventure() as given.
                return cd.component().duplicate();
            } else {
                throw new IllegalArgumentException(linkedDecrypt2(bungeeTargetErrorIndex & bungeeTargetErrorMask, bungeeTargetErrorKey) + newType.getClass().getCanonicalName());
            }
        } else {
            throw new IllegalArgumentException(linkedDecrypt3(sourceErrorIndex, sourceErrorKey ^ sourceErrorMask) + original.getClass().getCanonicalName());
        }
    }

    /**
     * The unchecked cast to T lets the compiler infer RuntimeException at the call site, so
     * checked throwables pass without wrapping; the method never returns, and the caller's throw
     * only satisfies the compiler.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links call-site slot 0 on first use and then invokes its target with (int, long) to obtain a
     * decoded message string.
     */
    private static String linkedDecrypt0(int value, long index) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(0);
        if (linkage == null) {
            try {
                MethodType requested = MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
                // The bootstrap handle is called with a lookup, a name and the (int, long) to
                // String type; site checks that the returned target has exactly that type.
                linkage = CallSiteLinkage.keep(0, CallSiteLinkage.site(linkedHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), requested), null);
            } catch (LinkageError error) {
                // A linkage failure is stored in the slot, so every later call rethrows the same
                // error instead of retrying.
                linkage = CallSiteLinkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact requires the call to match the target type exactly, which is why the
            // cast to String and the int and long argument types matter.
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Finds, once, a static method of this class with the bootstrap signature (Lookup, String,
     * MethodType) returning Object, matching bootstrap, and caches the handle or the failure in
     * slot 1, which all four linkedDecrypt methods share.
     */
    private static MethodHandle linkedHandle() {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(1);
        if (linkage == null) {
            try {
                linkage = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ComponentConverter.class, "", linkedBootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError before it is
                // stored, since the cell only holds LinkageError.
                linkage = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(error));
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linkage.get();
    }

    /**
     * The type of the bootstrap handle: a lookup, a name and a requested type in, an Object out.
     */
    private static MethodType linkedBootstrapType() {
        return MethodType.methodType(Object.class, new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class});
    }

    /**
     * Same steps as linkedDecrypt0, using slot 2.
     */
    private static String linkedDecrypt1(int value, long index) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(2);
        if (linkage == null) {
            try {
                MethodType requested = MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
                linkage = CallSiteLinkage.keep(2, CallSiteLinkage.site(linkedHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), requested), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkedDecrypt0, using slot 3.
     */
    private static String linkedDecrypt2(int value, long index) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(3);
        if (linkage == null) {
            try {
                MethodType requested = MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
                linkage = CallSiteLinkage.keep(3, CallSiteLinkage.site(linkedHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), requested), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Same steps as linkedDecrypt0, using slot 4.
     */
    private static String linkedDecrypt3(int value, long index) {
        CallSiteLinkage linkage = CallSiteLinkage.cells.get(4);
        if (linkage == null) {
            try {
                MethodType requested = MethodType.methodType(String.class, new Class<?>[]{Integer.TYPE, Long.TYPE});
                linkage = CallSiteLinkage.keep(4, CallSiteLinkage.site(linkedHandle(), MethodHandles.lookup(), new String(new byte[]{}, StandardCharsets.UTF_8), requested), null);
            } catch (LinkageError error) {
                linkage = CallSiteLinkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linkage.get()).getTarget().invokeExact(value, index);
        } catch (Throwable thrown) {
            throw CallSiteLinkage.pass(thrown);
        }
    }

    /**
     * Remembers the outcome of one linking step, either a value or a LinkageError, so later calls
     * reuse it.
     */
    private static final class CallSiteLinkage {
        /**
         * Five slots: 0, 2, 3 and 4 hold the call sites of the linkedDecrypt methods and 1 holds
         * the shared bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<CallSiteLinkage>(5);
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps only the first stored outcome, so when threads race each one
            // gets back the entry that actually won.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every call, so a failed link fails the same way
            // each time.
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Runs the bootstrap with the given arguments and checks that it returned a CallSite whose
         * target type equals args[2], the requested type; Errors pass unchanged and any other
         * throwable is wrapped in BootstrapMethodError.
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
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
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

        /**
         * Maps a reflective exception to a LinkageError: a LinkageError cause is returned as it
         * is, and otherwise the most specific matching subtype is built.
         */
        static LinkageError failure(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(thrown.getMessage());
            if (thrown instanceof IllegalAccessException) {
                error = new IllegalAccessError(thrown.getMessage());
            }
            // The checks run in sequence and each overwrites the default
            // IncompatibleClassChangeError, so the last matching type decides.
            if (thrown instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(thrown.getMessage());
            }
            if (thrown instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(thrown.getMessage());
            }
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, so invokeExact's Throwable leaves the
         * linkedDecrypt methods unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }

}
