/*
 * Detects optional server plugins when constructed and creates or registers matching chat hooks
 * with the formatter's MessageDispatcher, keeping four of them in fields exposed through getters.
 * The plugin names, class names and log texts the constructor uses come from a static table of
 * Base64 DES ciphertexts, which a(int, long) decrypts on first use and caches per slot. Each text
 * is fetched through its own small static helper. That helper links a MutableCallSite once through
 * a shared bootstrap method handle, caches the site (or the linkage error) in a Linkage cell, and
 * then invokes it with an index and a key. The static initializer computes those indices and keys,
 * allocates the 14-slot tables and fills in the ciphertexts, and the JVM finishes it before any
 * constructor runs.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderHook;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderTranslateHook;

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
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.plugin.PluginManager;

/**
 * The instance fields hold the hooks built for whichever plugins were found at construction. The
 * static fields are lookup state that the static initializer fills once per class load, and every
 * instance shares it.
 */
public class ChatHooks {
    private static int loadErrorPrefixIndex;
    private static int filterPluginIndex;
    /**
     * Derived in the static block; the constructor passes it to schedule together with
     * TimeUnit.SECONDS.
     */
    private static long refreshInterval;
    private static int loadErrorSuffixIndex;
    private static int clanPluginIndex;
    private static int translatePluginIndex;
    private static int placeholderPluginIndex;
    /**
     * Assigned only when the first plugin check in the constructor succeeds; otherwise it stays
     * null, and getTask returns null.
     */
    private VaultPlaceholderHook task;
    private static long loadErrorPrefixKeyMask;
    /**
     * Assigned only when the second plugin check succeeds; otherwise null.
     */
    private DiscordChatListener chatHook;
    /**
     * Java runs static initializers in textual order, so this runs before the static block. Zero
     * rotated by any distance stays 0, so this index is slot 0.
     */
    private static int taskPluginIndex = 0 >>> 32 | 0 << ~32 + 1;
    private static long papiPluginKeyMask;
    private static int expansionPluginMask;
    private static long translatePluginKey;
    /**
     * Holds the plaintext for each slot, filled lazily by a(int, long). A null slot means the slot
     * has not yet been decrypted, or that an earlier decryption of it failed.
     */
    private static String[] decryptedCache;
    /**
     * Holds the Base64 ciphertext for each slot, written by loadEncryptedStrings and indexed the
     * same way as decryptedCache.
     */
    private static String[] toDecrypt;
    private static long loadErrorPrefixKey;
    private static long clanPluginKeyMask;
    private static long placeholderPluginKeyMask;
    private static int filterPluginMask;
    private static int papiClassMask;
    private static long loadErrorSuffixKey;
    /**
     * Evaluates to 0, so the constructor registers its listener with an empty MessageHandler2
     * array.
     */
    private static int channelHandleCount;
    private static int probeArgCount;
    private static long placeholderPluginKey;
    private static int chatHookPluginIndex;
    /**
     * Integer.reverse(0) is 0, so the constructor passes false as the first argument of schedule.
     */
    private static int scheduleFlag;
    private static int channelClassMask;
    private static int chatHookPluginMask;
    private static int channelPluginMask;
    private static long expansionPluginKey;
    private static long expansionErrorKey;
    private static int channelPluginIndex;
    private static int expansionErrorIndex;
    /**
     * Stays null unless both the plugin check and the Class.forName probe in the constructor
     * succeed.
     */
    private AuthStatus papiHook;
    private static long papiClassKey;
    private static long clanPluginKey;
    private static int cacheSize;
    private static int papiPluginIndex;
    private static long channelPluginKey;
    /**
     * Assigned only when the third plugin check succeeds, even though the field is named after
     * placeholders.
     */
    private ChatFilterHook placeholderHook;
    private static long channelClassKey;
    private static long filterPluginKey;
    private static int channelClassIndex;
    private static long chatHookPluginKey;
    private static int encryptedCount;
    private static int translatePluginMask;
    private static long taskPluginKey = Long.reverse(7043163071328460318L);
    /**
     * Set in loadEncryptedStrings, where it is XORed with a fixed constant to form the DES key.
     */
    private static long keySeed;
    private static long papiPluginKey;
    private static int papiClassIndex;
    private static int expansionPluginIndex;

    static {
        scheduleFlag = Integer.reverse(0);
        // The value is 0xC000000000000000, and reversing its bits moves the two top bits to the
        // bottom, giving 3; that is the refresh period in seconds.
        refreshInterval = Long.reverse(-4611686018427387904L);
        // Reversing Integer.MIN_VALUE moves bit 31 to bit 0, so this index is 1.
        chatHookPluginIndex = Integer.reverse(Integer.MIN_VALUE);
        // The form x >>> n | x << -n rotates x right by n mod 32 (here by 4). Rotating -1 still
        // gives -1, so ANDing an index with this mask leaves the index unchanged.
        chatHookPluginMask = -1 >>> 196 | -1 << -196;
        chatHookPluginKey = Long.reverse(7043163071328460318L);
        channelHandleCount = 0 >>> 66 | 0 << -66;
        // Rotating 256 right by 71 mod 32 = 7 gives 2, and the left part overflows to 0. The & ~0
        // changes nothing.
        filterPluginIndex = (256 >>> 71 | 256 << ~71 + 1) & ~0;
        filterPluginMask = Integer.reverse(-1);
        filterPluginKey = Long.reverse(7043163071328460318L);
        // Rotating 192 right by 198 mod 32 = 6 gives 3.
        papiPluginIndex = 192 >>> 198 | 192 << ~198 + 1;
        papiPluginKey = Long.reverse(990325172142513694L);
        papiPluginKeyMask = Long.reverse(7782220156096217088L);
        // 536870912 is bit 29, which becomes bit 2 when reversed, so this index is 4.
        papiClassIndex = Integer.reverse(536870912);
        papiClassMask = Integer.reverse(-1);
        papiClassKey = Long.reverse(7043163071328460318L);
        channelClassIndex = Integer.reverse(-1610612736);
        channelClassMask = Integer.reverse(-1);
        channelClassKey = Long.reverse(7043163071328460318L);
        // Evaluates to 0, giving the empty String array that is passed to ReflectProbe.
        probeArgCount = (0 >>> 246 | 0 << -246) & ~0;
        channelPluginIndex = Integer.reverse(1610612736);
        channelPluginMask = Integer.reverse(-1);
        channelPluginKey = Long.reverse(7043163071328460318L);
        clanPluginIndex = Integer.reverse(-536870912);
        clanPluginKey = Long.reverse(990325172142513694L);
        clanPluginKeyMask = Long.reverse(7782220156096217088L);
        // Rotating 8192 right by 10 gives 8.
        placeholderPluginIndex = (8192 >>> 42 | 8192 << -42) & ~0;
        placeholderPluginKey = Long.reverse(990325172142513694L);
        placeholderPluginKeyMask = Long.reverse(7782220156096217088L);
        translatePluginIndex = Integer.reverse(-1879048192);
        translatePluginMask = (-1 >>> 37 | -1 << ~37 + 1) & ~0;
        translatePluginKey = Long.reverse(7043163071328460318L);
        expansionPluginIndex = Integer.reverse(1342177280);
        expansionPluginMask = (-1 >>> 139 | -1 << ~139 + 1) & ~0;
        expansionPluginKey = Long.reverse(7043163071328460318L);
        // 184549376 is 11 << 24, and rotating it right by 24 gives 11.
        expansionErrorIndex = (184549376 >>> 216 | 184549376 << ~216 + 1) & ~0;
        expansionErrorKey = Long.reverse(7043163071328460318L);
        loadErrorPrefixIndex = Integer.reverse(805306368);
        loadErrorPrefixKey = Long.reverse(990325172142513694L);
        loadErrorPrefixKeyMask = Long.reverse(7782220156096217088L);
        // Rotating 52 right by 2 gives 13, the last slot. Across the fields, indices 0 through 13
        // each name one of the 14 ciphertext slots exactly once.
        loadErrorSuffixIndex = (52 >>> 226 | 52 << ~226 + 1) & ~0;
        loadErrorSuffixKey = Long.reverse(7043163071328460318L);
        // 1835008 is 7 << 18. Shifting it unsigned right by 17 gives 14, and shifting it left by
        // 15 overflows to 0, so cacheSize is 14.
        cacheSize = 1835008 >>> 49 | 1835008 << ~49 + 1;
        // 0x70000000 reversed is binary 1110, which is also 14, so both arrays match the slots 0
        // to 13 that loadEncryptedStrings fills.
        encryptedCount = Integer.reverse(1879048192);
        decryptedCache = new String[cacheSize];
        toDecrypt = new String[encryptedCount];
        // Must come after both arrays are allocated, because it writes into toDecrypt.
        loadEncryptedStrings();
    }

    // Fills the table of Base64/DES-encrypted strings that a(int, long) decrypts on demand.
    private static void loadEncryptedStrings() {
        try {
            keySeed = 8681098962216320432L;
            // The key is the seed XOR a constant. a(int, long) applies the same constant to the
            // key it receives.
            long key = keySeed ^ 0xf569c0fa21bafa6eL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // The bytes are taken most significant first. Shifting left by i*8 and then unsigned
            // right by 56 isolates byte i of the long in big-endian order.
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds at 1 the loop runs only step 0, and case 0 fills every slot from 0 to
            // 13.
            int rounds = 1;
            for (int step = 0; step < rounds; step++) {
                switch (step) {
                    case 0:
                        toDecrypt[0] = StringDecoder07.reveal("", (byte) 126, 70);
                        toDecrypt[1] = AnsiDecoder.decipher("", (byte) 126, 67);
                        toDecrypt[2] = StringDecoderB.decode("", (byte) 126, 66);
                        toDecrypt[3] = ChatStringDecoder2.reveal("", (byte) 126, 70);
                        toDecrypt[4] = ChannelTextsJ.decode("", (byte) 126, 66);
                        toDecrypt[5] = ErrorTextDecoder.decrypt("", (byte) 126, 68);
                        toDecrypt[6] = StringDecoderC.unmask("", (byte) 126, 69);
                        toDecrypt[7] = ChatStringDecoder19.unscramble("", (byte) 126, 65);
                        toDecrypt[8] = AliasStrings.decrypt("", (byte) 126, 68);
                        toDecrypt[9] = StringDecoderC2.decode("", (byte) 126, 66);
                        toDecrypt[10] = StringDecoder19.reveal("", (byte) 126, 70);
                        toDecrypt[11] = StringDecoderQ.decrypt("", (byte) 126, 68);
                        toDecrypt[12] = StringDecoder.unmask("", (byte) 126, 69);
                        toDecrypt[13] = StringDecoder28.decipher("", (byte) 126, 67);
                        break;
                    case 1:
                        toDecrypt[0] = StringDecoderB.reveal("", (byte) 126, 70);
                        toDecrypt[1] = ChannelTextsJ.decode("", (byte) 126, 66);
                        toDecrypt[2] = StringDecoderC.decode("", (byte) 126, 66);
                        toDecrypt[3] = ConfigStrings.decode("", (byte) 126, 66);
                        toDecrypt[4] = ErrorMessages.decrypt("", (byte) 126, 68);
                        toDecrypt[5] = StringDecoderC2.decipher("", (byte) 126, 67);
                        toDecrypt[6] = StringDecoderA.reveal("", (byte) 126, 70);
                        toDecrypt[7] = MethodTypeDecoder.decode("", (byte) 126, 66);
                        toDecrypt[8] = StringDecoderB.unscramble("", (byte) 126, 65);
                        toDecrypt[9] = ChannelTextsJ.decipher("", (byte) 126, 67);
                        toDecrypt[10] = StringDecoder14.reveal("", (byte) 126, 70);
                        toDecrypt[11] = ChatStringDecoder16.unscramble("", (byte) 126, 65);
                        toDecrypt[12] = StringDecoder23.unmask("", (byte) 126, 69);
                        toDecrypt[13] = StringDecoderF.unmask("", (byte) 126, 69);
                        break;
                    case 2:
                        toDecrypt[0] = ChannelTextsJ.decipher("", (byte) 126, 67);
                        break;
                    case 4:
                        toDecrypt[0] = ChannelTextsE.decode("", (byte) 126, 66);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The original throwable leaves unchanged, so class initialization fails. The JVM
            // reports any non-Error thrown from a static initializer as
            // ExceptionInInitializerError.
            throw rethrow(thrown);
        }
    }

    // Decrypts and caches the string at the given index; looked up by name from bootstrapLookup.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key argument arrives from the caller through the call site, for example
        // taskPluginKey for slot 0. It is XORed with 0x36 and with the same constant that
        // loadEncryptedStrings uses.
        long derivedKey = key ^ 0x36L ^ 0xf569c0fa21bafa6eL;
        // Each slot is decrypted at most once after it succeeds; later calls return the cached
        // string without creating a cipher.
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // A missing algorithm or provider surfaces as an unchecked RuntimeException rather
                // than as one of the declared checked exceptions.
                throw new RuntimeException(CipherFailureText.unscramble("",
                        (byte) 79, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (derivedKey << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot, decrypts it and reads the result as UTF-8. If any step
            // throws, the exception propagates and the slot stays null, so the next call tries
            // again.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(toDecrypt[index])),
                    StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    public VaultPlaceholderHook getTask() {
        return this.task;
    }

    /**
     * Each check decrypts its name through the matching helper on first use. A linkage or
     * decryption failure there propagates out of the constructor.
     */
    public ChatHooks(nChat chat) {
        // The cast requires the nChat instance to also be a BukkitPluginHost; otherwise a
        // ClassCastException aborts construction.
        PluginManager pluginManager = ((BukkitPluginHost) chat).getServer().getPluginManager();
        MessageDispatcher dispatcher = chat.getFormatter();
        if (pluginManager.getPlugin(taskPluginName(taskPluginIndex, taskPluginKey)) != null) {
            dispatcher.register(this.task = new VaultPlaceholderHook(dispatcher));
            // The lambda reads this.task when it runs, and the field is assigned just before
            // schedule is called.
            chat.getScheduler().schedule(ChatHooks.scheduleFlag != 0, () -> {
                this.task.refresh();
            }, refreshInterval, TimeUnit.SECONDS);
        }

        if (pluginManager.getPlugin(chatHookPluginName(ChatHooks.chatHookPluginIndex & chatHookPluginMask,
                chatHookPluginKey)) != null) {
            // Because channelHandleCount is 0, the handler array passed here is always empty.
            chat.registerListener(this.chatHook = new DiscordChatListener(chat), new MessageHandler2[channelHandleCount]);
        }

        if (pluginManager.getPlugin(filterPluginName(filterPluginIndex & filterPluginMask, filterPluginKey)) != null) {
            this.placeholderHook = new ChatFilterHook();
        }

        // Unlike the single-field keys above, this key is two fields XORed together, and no mask
        // is applied to the index.
        if (pluginManager.getPlugin(papiPluginName(papiPluginIndex, papiPluginKey ^ papiPluginKeyMask)) != null) {
            try {
                // Loading the class must succeed for the hook to be created. A
                // ClassNotFoundException is swallowed, and papiHook then stays null.
                Class.forName(papiClassName(papiClassIndex & papiClassMask, papiClassKey));
                this.papiHook = new AuthStatus();
            } catch (ClassNotFoundException e) {
            }
        }

        // probeArgCount is 0, so the probe receives an empty String array. Even after a positive
        // probe, registerHook still requires the named plugin to be loaded.
        if (ReflectProbe.isClassPresent(channelClassName(channelClassIndex & channelClassMask, channelClassKey),
                new String[probeArgCount])) {
            this.registerHook(pluginManager, dispatcher, ChannelHook.class,
                    channelPluginName(channelPluginIndex & channelPluginMask, channelPluginKey));
        }

        // These three calls go through registerHook, which repeats the plugin check and
        // instantiates the class reflectively.
        this.registerHook(pluginManager, dispatcher, ClanPlaceholders.class,
                clanPluginName(clanPluginIndex, clanPluginKey ^ clanPluginKeyMask));
        this.registerHook(pluginManager, dispatcher, PlaceholderHook.class,
                placeholderPluginName(placeholderPluginIndex, placeholderPluginKey ^ placeholderPluginKeyMask));
        this.registerHook(pluginManager, dispatcher, PlaceholderTranslateHook.class,
                translatePluginName(translatePluginIndex & translatePluginMask, translatePluginKey));
        // Registered on every construction, whichever plugins are present.
        dispatcher.register(new ChatEventHandler());
        if (pluginManager.getPlugin(expansionPluginName(expansionPluginIndex & expansionPluginMask,
                expansionPluginKey)) != null) {
            try {
                (new PlaceholderAPIExpansion(chat)).register();
            } catch (Exception e) {
                // Any Exception from creating or registering the expansion is logged with the slot
                // 11 text, and construction continues.
                Logger2.log(expansionErrorMessage(expansionErrorIndex, expansionErrorKey), e);
            }
        }

    }

    public ChatFilterHook getPlaceholderHook() {
        return this.placeholderHook;
    }

    /**
     * Bootstrap for the helpers' call sites. It finds a static method of ChatHooks by a fixed name
     * and descriptor, adapts it with asType to the requested type, and wraps it in a
     * MutableCallSite. The name argument appears only in the failure message.
     */
    private static Object bootstrapLookup(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatHooks.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoderB.reveal("",
                    (byte) 116, 70), ChatHooks.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // A failed lookup or descriptor parse becomes a RuntimeException whose message
            // includes the requested name and type.
            throw new RuntimeException(StringDecoder19.unscramble("",
                    (byte) 116, 65) + name
                    + ErrorTextDecoder.decipher("", (byte) 116, 67)
                    + type.toString(), e);
        }
    }

    /**
     * Registers a new instance of hookClass as a Named, but only when pluginName is loaded.
     */
    private void registerHook(PluginManager manager, MessageDispatcher dispatcher, Class<?> hookClass,
            String pluginName) {
        if (manager.getPlugin(pluginName) != null) {
            try {
                // Class.newInstance needs an accessible no-argument constructor, and the class
                // must implement Named. The catch covers only these three failures, so anything
                // the constructor itself throws escapes.
                dispatcher.register((Named) hookClass.newInstance());
            } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                // The message is built as prefix, then plugin name, then suffix, with the prefix
                // and suffix decrypted from slots 12 and 13.
                Logger2.log(loadErrorPrefix(loadErrorPrefixIndex, loadErrorPrefixKey ^ loadErrorPrefixKeyMask)
                        + pluginName + loadErrorSuffix(loadErrorSuffixIndex, loadErrorSuffixKey), e);
            }
        }

    }

    public DiscordChatListener getChatHook() {
        return this.chatHook;
    }

    public AuthStatus getPapiHook() {
        return this.papiHook;
    }

    /**
     * T is erased, so the cast does nothing at runtime and the throwable leaves unchanged, checked
     * or not. The RuntimeException return type lets callers write throw rethrow(x), so the
     * compiler treats that line as ending the method.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Links cell 0 on first use and then calls the site's target with index and key. A
     * LinkageError during linking is stored in the cell, so every later call rethrows that error
     * instead of retrying.
     */
    private static String taskPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's symbolic type to be exactly (int, long) String. The
            // (String) cast is part of that type, and without it the call would throw
            // WrongMethodTypeException.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            // Anything the target throws, including the checked exceptions of a(int, long),
            // propagates unchanged.
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 1 holds the bootstrap handle that all helpers share. It is looked up once with
     * bootstrapType.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup().findStatic(ChatHooks.class, "", bootstrapType()),
                        null);
            } catch (ReflectiveOperationException error) {
                // A reflective failure is turned into the matching LinkageError, so it can be
                // cached and rethrown like any other linkage failure.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, which is bootstrapLookup's signature and the
     * argument order that Linkage.site passes.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * (int, long) returning String, which matches a(int, long). Linkage.site rejects a site whose
     * target type differs.
     */
    private static MethodType lookupType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Same pattern as taskPluginName but on cell 2, called with index 1. Each helper's cell number
     * is its slot index plus one, because cell 1 belongs to the bootstrap handle.
     */
    private static String chatHookPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 3; the constructor calls it with index 2.
     */
    private static String filterPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 4; called with index 3.
     */
    private static String papiPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 5; called with index 4.
     */
    private static String papiClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(5);
        if (linked == null) {
            try {
                linked = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 6; called with index 5.
     */
    private static String channelClassName(int index, long key) {
        Linkage linked = Linkage.cells.get(6);
        if (linked == null) {
            try {
                linked = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 7; called with index 6.
     */
    private static String channelPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(7);
        if (linked == null) {
            try {
                linked = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(7, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 8; called with index 7.
     */
    private static String clanPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(8);
        if (linked == null) {
            try {
                linked = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(8, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 9; called with index 8.
     */
    private static String placeholderPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(9);
        if (linked == null) {
            try {
                linked = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(9, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 10; called with index 9.
     */
    private static String translatePluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(10);
        if (linked == null) {
            try {
                linked = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(10, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 11; called with index 10.
     */
    private static String expansionPluginName(int index, long key) {
        Linkage linked = Linkage.cells.get(11);
        if (linked == null) {
            try {
                linked = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(11, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 12; called with index 11. It is used only after the expansion fails to register.
     */
    private static String expansionErrorMessage(int index, long key) {
        Linkage linked = Linkage.cells.get(12);
        if (linked == null) {
            try {
                linked = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(12, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 13; called with index 12, only from registerHook's error path.
     */
    private static String loadErrorPrefix(int index, long key) {
        Linkage linked = Linkage.cells.get(13);
        if (linked == null) {
            try {
                linked = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(13, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    /**
     * Cell 14; called with index 13, the last slot.
     */
    private static String loadErrorSuffix(int index, long key) {
        Linkage linked = Linkage.cells.get(14);
        if (linked == null) {
            try {
                linked = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", lookupType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(14, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, key);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, one cell per site.
    private static final class Linkage {
        /**
         * Fifteen cells: 0 and 2 to 14 for the name helpers, and 1 for the bootstrap handle.
         * Adding a helper requires a larger array.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(15);
        /**
         * In this class the helpers store either a value with a null error, or a null value with
         * an error.
         */
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first Linkage stored in a cell. A thread that loses the race
            // gets the winner's entry back, so all callers share one entry per cell.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is thrown again on every call.
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap with (lookup, name, type) and requires a CallSite whose target type
         * equals arguments[2]. Errors pass through, and any other throwable is wrapped in
         * BootstrapMethodError.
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
         * Requires a bootstrap with at least two parameters, the first of which is a Lookup. It
         * invokes the bootstrap and passes the result through an identity handle for the class in
         * arguments[2], which casts the result to that class.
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

        static LinkageError failure(ReflectiveOperationException thrown) {
            // A LinkageError that is already the cause is reused as it is.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // IncompatibleClassChangeError is the fallback. Access, method and field failures map
            // to IllegalAccessError, NoSuchMethodError and NoSuchFieldError.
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
            // The new error's cause is the original exception's cause if there is one, otherwise
            // the exception itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same erased-cast rethrow as rethrow, so throwables from an invoked target leave
         * the name helpers unwrapped.
         */
        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
