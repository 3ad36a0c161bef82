/*
 * Sets up the chat plugin's optional integrations with other server plugins and holds the hook
 * objects it creates. The constructor checks, by plugin name, which plugins the server has loaded,
 * and for each one found it builds a hook, adds it to the chat router, registers it as a listener
 * or schedules work for it. Plugin names and error texts are not written as literals: each is
 * fetched by a table index and a key through a `decodeSite` method, which invokes a lazily built
 * call site cached in `CallSiteCache`. The static decoder turns an index into a Base64-decoded,
 * decrypted string and caches it in `decodedStrings`.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderHookA;
import com.prisarel.chat.translator.hook.placeholder.PlaceholderHookB;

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
 * Built once with the plugin instance; the getters then return the hooks that were created, or
 * null for each integration whose plugin was not loaded.
 */
public class PluginHookSetup {

    /**
     * Every `...Index` field below selects a slot in `encodedStrings`; the shift and reverse
     * expressions only compute small integers, here 0 (both shifts of 0 give 0, and `& ~0` keeps
     * all bits).
     */
    private static int chatTaskPluginIndex = (0 >>> 5 | 0 << -5) & ~0;
    private static long chatTaskPluginKey = Long.reverse(-5625798947663291966L);
    /**
     * `Integer.reverse(0)` is 0, so the constructor passes false as the first argument of
     * `schedule`.
     */
    private static int scheduleFlag = Integer.reverse(0);
    /**
     * Set only when the matching plugin is present; the scheduled task later reads this field.
     */
    private VaultHook chatTaskHook;
    private FeatureHook hookFeature;
    /**
     * Kept so `getChatListenerHook` can return the instance that was registered as a listener.
     */
    private DiscordChatListener chatListenerHook;
    /**
     * Stays null when the plugin is missing or the class check in the constructor fails.
     */
    private ChannelFilter placeholderHook;

    /**
     * Reversing bits 63 and 62 gives bits 1 and 0, so the delay is 3; the constructor passes it
     * with `TimeUnit.SECONDS`.
     */
    private static long delay = Long.reverse(-4611686018427387904L);
    /**
     * `Integer.reverse` moves bit 31 to bit 0, giving index 1; the indices that follow work the
     * same way and step through 2, 3, 4 and so on.
     */
    private static int chatListenerPluginIndex = Integer.reverse(Integer.MIN_VALUE);
    private static long chatListenerPluginKey = Long.reverse(-4616992631132300862L);
    /**
     * Each `...KeyMask` is XORed with its key at the call site, so the decoder receives `key ^
     * mask` rather than the key field alone.
     */
    private static long chatListenerPluginKeyMask = Long.reverse(1008806316530991104L);
    /**
     * Evaluates to 0, so the listener is registered with an empty `ObjectCallback` array.
     */
    private static int callbackIndex = (0 >>> 230 | 0 << ~230 + 1) & ~0;
    private static int hookFeaturePluginIndex = Integer.reverse(1073741824);
    private static long hookFeaturePluginKey = Long.reverse(-4616992631132300862L);
    private static long hookFeaturePluginKeyMask = Long.reverse(1008806316530991104L);
    private static int placeholderPluginIndex = Integer.reverse(-1073741824);
    /**
     * Reversing -1 gives -1, so `index & mask` leaves index 3 unchanged.
     */
    private static int placeholderPluginIndexMask = Integer.reverse(-1);
    private static long placeholderPluginKey = Long.reverse(-5625798947663291966L);
    private static int placeholderClassIndex = Integer.reverse(536870912);
    private static long placeholderClassKey = Long.reverse(-5625798947663291966L);
    /**
     * A rotate right by 27 (91 mod 32): bits 29 and 27 of 671088640 move to bits 2 and 0, giving
     * 5, while the left shift by 5 pushes every set bit out of range.
     */
    private static int factionClassIndex = 671088640 >>> 91 | 671088640 << ~91 + 1;
    private static long factionClassKey = Long.reverse(-5625798947663291966L);
    /**
     * Evaluates to 0, so the class check receives an empty `String` array.
     */
    private static int classCheckArgCount = 0 >>> 34 | 0 << ~34 + 1;
    private static int factionPluginIndex = Integer.reverse(1610612736);
    private static long factionPluginKey = Long.reverse(-4616992631132300862L);
    private static long factionPluginKeyMask = Long.reverse(1008806316530991104L);
    /**
     * Rotates bits 29 to 27 of 939524096 down to bits 2 to 0, giving index 7.
     */
    private static int clanPluginIndex = (939524096 >>> 251 | 939524096 << -251) & ~0;
    private static long clanPluginKey = Long.reverse(-5625798947663291966L);
    /**
     * `2 >>> 30` is 0 and `2 << 2` (-158 mod 32 is 2) is 8, so this index is 8.
     */
    private static int firstPlaceholderPluginIndex = (2 >>> 158 | 2 << -158) & ~0;
    private static long firstPlaceholderPluginKey = Long.reverse(-4616992631132300862L);
    private static long firstPlaceholderPluginKeyMask = Long.reverse(1008806316530991104L);
    private static int secondPlaceholderPluginIndex = Integer.reverse(-1879048192);
    private static long secondPlaceholderPluginKey = Long.reverse(-4616992631132300862L);
    private static long secondPlaceholderPluginKeyMask = Long.reverse(1008806316530991104L);
    private static int expansionPluginIndex = Integer.reverse(1342177280);
    private static long expansionPluginKey = Long.reverse(-4616992631132300862L);
    private static long expansionPluginKeyMask = Long.reverse(1008806316530991104L);
    private static int expansionErrorIndex = Integer.reverse(-805306368);
    private static long expansionErrorKey = Long.reverse(-4616992631132300862L);
    private static long expansionErrorKeyMask = Long.reverse(1008806316530991104L);
    private static int hookErrorPrefixIndex = Integer.reverse(805306368);
    private static int hookErrorPrefixMask = Integer.reverse(-1);
    private static long hookErrorPrefixKey = Long.reverse(-5625798947663291966L);
    private static int hookErrorSuffixIndex = Integer.reverse(-1342177280);
    private static long hookErrorSuffixKey = Long.reverse(-5625798947663291966L);
    /**
     * Bits 30, 29 and 28 reverse to bits 1, 2 and 3, giving 14; both arrays hold 14 slots, indices
     * 0 to 13, and the largest index used here is 13.
     */
    private static int decodedSize = Integer.reverse(1879048192);
    private static int encodedSize = Integer.reverse(1879048192);
    private static long cipherKey;

    // encrypted strings and their decoded cache
    private static String[] decodedStrings = new String[decodedSize];
    /**
     * Declared after the two size fields so their values are already set when the arrays are
     * sized; static initializers run in textual order.
     */
    private static String[] encodedStrings = new String[encodedSize];

    static {
        // Runs after both arrays exist, so `initEncodedStrings` can write into `encodedStrings`.
        initEncodedStrings();
    }

    /**
     * Fills `encodedStrings` once per class load; any exception escapes the static initializer and
     * makes class initialization fail.
     */
    private static void initEncodedStrings() {
        try {
            // Also stored in the static field, while the local copy is transformed with the same
            // constant that the decoder XORs into its own key.
            cipherKey = 4871420693535045629L;
            long key = cipherKey;
            key ^= 0xb9bdb47167d92c99L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the 64-bit key into 8 big-endian bytes: for i = 0 the shift keeps the top
            // byte, for i = 7 the lowest, so 0x0102030405060708 becomes bytes 01 to 08.
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            // Cipher setup happens before any table entry is written, so a provider or key failure
            // aborts initialization before the table is filled.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            for (int line = 0; line < 1; line++) {
                switch (line) {
                    case 0:
                        // The fourteen writes fill slots 0 to 13 in order; adding one more without
                        // raising `encodedSize` would throw `ArrayIndexOutOfBoundsException`.
                        int pos = 0;
                        encodedStrings[pos++] = ChatStringsC.F("", (byte) 32, 70);
                        encodedStrings[pos++] = StringDecoderH.D("", (byte) 32, 68);
                        encodedStrings[pos++] = BaseComponentDecoder.E("", (byte) 32, 69);
                        encodedStrings[pos++] = LookupMessages.E("", (byte) 32, 69);
                        encodedStrings[pos++] = ByteStringDecoder.A("", (byte) 32, 65);
                        encodedStrings[pos++] = StringDecoder4Helper.B("", (byte) 32, 66);
                        encodedStrings[pos++] = ChatStringDecoderH.F("", (byte) 32, 70);
                        encodedStrings[pos++] = ChatStringDecoderH.E("", (byte) 32, 69);
                        encodedStrings[pos++] = StringDecoderE3.B("", (byte) 32, 66);
                        encodedStrings[pos++] = ChatStringDecoderH.D("", (byte) 32, 68);
                        encodedStrings[pos++] = XorStringDecoder.A("", (byte) 32, 65);
                        encodedStrings[pos++] = DecoderSeven.F("", (byte) 32, 70);
                        encodedStrings[pos++] = ChatStringDecoderB.E("", (byte) 32, 69);
                        encodedStrings[pos++] = StringDecoderE3.F("", (byte) 32, 70);
                        break;
                    case 1:
                        pos = 0;
                        encodedStrings[pos++] = StringDecoderA.A("", (byte) 32, 65);
                        encodedStrings[pos++] = ChatStringsC.F("", (byte) 32, 70);
                        encodedStrings[pos++] = ChatStringsC.E("", (byte) 32, 69);
                        encodedStrings[pos++] = SecondaryStringDecoder.A("", (byte) 32, 65);
                        encodedStrings[pos++] = AuxiliaryStringDecoder.C("", (byte) 32, 67);
                        encodedStrings[pos++] = StringDecoder13Helper.E("", (byte) 32, 69);
                        encodedStrings[pos++] = StringDecoder22.C("", (byte) 32, 67);
                        encodedStrings[pos++] = DecoderSeven.C("", (byte) 32, 67);
                        encodedStrings[pos++] = ByteStringDecoder.C("", (byte) 32, 67);
                        encodedStrings[pos++] = StringDecoder10Helper3.F("", (byte) 32, 70);
                        encodedStrings[pos++] = StringDecoder4Helper.C("", (byte) 32, 67);
                        encodedStrings[pos++] = ChatStringDecoderB.A("", (byte) 32, 65);
                        encodedStrings[pos++] = ByteStringDecoder.E("", (byte) 32, 69);
                        encodedStrings[pos++] = ErrorMessages.A("", (byte) 32, 65);
                        break;
                    case 2:
                        encodedStrings[0] = StringDecoder12Helper3.E("", (byte) 32, 69);
                        break;

                    case 4:
                        encodedStrings[0] = ByteStringDecoder.B("", (byte) 32, 66);
                        break;

                }
            }
        } catch (Throwable thrown) {
            // `rethrow` throws the original throwable unchanged, so a checked exception from the
            // cipher API leaves the initializer without being wrapped in this method.
            throw rethrow(thrown);
        }
    }

    /**
     * Generic erasure makes the cast to `T` unchecked, so any throwable, checked or not, is thrown
     * as is while callers need no `throws` clause; the return type only lets callers write `throw
     * rethrow(...)`.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // looked up by its name "a" from the bootstrap method
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The incoming key is XORed with 112 and then with the same constant used in
        // `initEncodedStrings` before it becomes cipher key bytes; a wrong key for an index makes
        // `doFinal` fail rather than return the text.
        byte processKey = (byte) 112;
        key ^= processKey;
        key ^= 0xb9bdb47167d92c99L;
        // Decoding happens only on the first request for an index; later calls return the cached
        // string without touching the cipher.
        if (decodedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                // A fresh cipher and key factory are made for each uncached index, so no cipher
                // state is shared between calls.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                // The original exception is not attached as the cause; only the decoded message is
                // kept.
                throw new RuntimeException(ChatStringsC.F("", (byte) 110, 70));
            }
            // Same big-endian byte split as in `initEncodedStrings`.
            byte[] keyBytes = new byte[8];
            for (int i = 0; i < 8; i++) {
                keyBytes[i] = (byte) (key << i * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // `encodedStrings[index]` must be valid Base64 or `decode` throws
            // `IllegalArgumentException`; the decrypted bytes are read as UTF-8.
            decodedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])), StandardCharsets.UTF_8);
        }
        return decodedStrings[index];
    }

    /**
     * Returns a `MutableCallSite` whose target is the static method found by name and descriptor,
     * adapted with `asType` to the requested call type; `name` is used only in the error message.
     */
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        try {
            // binds each call site to the static string decoder "a"
            return new MutableCallSite(caller.findStatic(PluginHookSetup.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoderE2.A("", (byte) 50, 65), PluginHookSetup.class.getClassLoader())).asType(type));
        } catch (Exception e) {
            // Wraps every lookup or adaptation failure in an unchecked exception whose message
            // includes the requested name and type, with the cause attached.
            throw new RuntimeException(StringDecoderG.D("", (byte) 50, 68) + name + StringDecoderThirteen.D("", (byte) 50, 68) + type.toString(), e);
        }
    }

    /**
     * Null unless the placeholder plugin was loaded and the class check in the constructor
     * succeeded.
     */
    public ChannelFilter getPlaceholderHook() {
        return placeholderHook;
    }

    /**
     * Adds an instance of `clazz` to the router only when a plugin called `name` is loaded;
     * `clazz` needs an accessible no-argument constructor and must implement `HasName`.
     */
    private void registerPluginHook(PluginManager manager, ChatMessageRouter router, Class<?> clazz, String name) {
        if (manager.getPlugin(name) != null) {
            try {
                // `Class.newInstance` is reflective; exceptions thrown by the constructor itself
                // are not among those caught below and pass up to the caller.
                router.addHook((HasName) clazz.newInstance());
            } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                // A failed hook is logged and skipped, so the other integrations in the
                // constructor still get set up; the message is decoded prefix, plugin name,
                // decoded suffix.
                DebugLog.error(decodeSite0(hookErrorPrefixIndex & hookErrorPrefixMask, hookErrorPrefixKey) + name + decodeSite1(hookErrorSuffixIndex, hookErrorSuffixKey), e);
            }
        }
    }

    /**
     * Null unless the plugin checked first in the constructor was loaded.
     */
    public VaultHook getChatTaskHook() {
        return chatTaskHook;
    }

    /**
     * Null unless the plugin checked third in the constructor was loaded.
     */
    public FeatureHook getHookFeature() {
        return hookFeature;
    }

    /**
     * Each integration is checked on its own, so a missing plugin only leaves its hook unset; the
     * hooks are added to the router in this order, with `ChatEventHandler` added unconditionally
     * after the plugin-specific ones.
     */
    public PluginHookSetup(nChat plugin) {
        PluginManager pluginManager = ((PluginHost) plugin).enableAsync().getPluginManager();
        ChatMessageRouter router = plugin.getPlayerManager();
        // `getPlugin` returns null when no plugin of that name is loaded, so each `!= null` test
        // gates one integration.
        if (pluginManager.getPlugin(decodeSite2(chatTaskPluginIndex, chatTaskPluginKey)) != null) {
            // Assigns the field and adds the hook in one step, so the scheduled task below sees
            // the same instance.
            router.addHook(chatTaskHook = new VaultHook(router));
            // Runs once after 3 seconds; the lambda reads `chatTaskHook` when it runs, not when it
            // is scheduled.
            plugin.getSettings().schedule(scheduleFlag != 0, () -> chatTaskHook.logHookedProviders(), delay, TimeUnit.SECONDS);
        }

        if (pluginManager.getPlugin(decodeSite3(chatListenerPluginIndex, chatListenerPluginKey ^ chatListenerPluginKeyMask)) != null) {
            // Registered with an empty callback array, since `callbackIndex` is 0.
            plugin.register(chatListenerHook = new DiscordChatListener(plugin), new ObjectCallback[callbackIndex]);
        }

        if (pluginManager.getPlugin(decodeSite4(hookFeaturePluginIndex, hookFeaturePluginKey ^ hookFeaturePluginKeyMask)) != null) {
            hookFeature = new FeatureHook();
        }

        // The placeholder hook needs both the plugin and a class loaded; `Class.forName` throws if
        // the class is missing, and the ignored exception leaves `placeholderHook` null.
        if (pluginManager.getPlugin(decodeSite5(placeholderPluginIndex & placeholderPluginIndexMask, placeholderPluginKey)) != null) {
            try {
                Class.forName(decodeSite6(placeholderClassIndex, placeholderClassKey));
                placeholderHook = new ChannelFilter();
            } catch (ClassNotFoundException ignore) {
            }
        }

        // The faction hook is attempted only when a class check succeeds, and then again only when
        // its plugin is also loaded.
        if (ReflectionUtils.isClassPresent(decodeSite7(factionClassIndex, factionClassKey), new String[classCheckArgCount])) {
            registerPluginHook(pluginManager, router, FactionChatFormatter.class, decodeSite8(factionPluginIndex, factionPluginKey ^ factionPluginKeyMask));
        }

        // These three calls have no class check; `registerPluginHook` itself skips any whose
        // plugin is absent.
        registerPluginHook(pluginManager, router, ClanPlaceholders.class, decodeSite9(clanPluginIndex, clanPluginKey));
        registerPluginHook(pluginManager, router, PlaceholderHookA.class, decodeSite10(firstPlaceholderPluginIndex, firstPlaceholderPluginKey ^ firstPlaceholderPluginKeyMask));
        registerPluginHook(pluginManager, router, PlaceholderHookB.class, decodeSite11(secondPlaceholderPluginIndex, secondPlaceholderPluginKey ^ secondPlaceholderPluginKeyMask));
        router.addHook(new ChatEventHandler());


        // The expansion is built and registered only when its plugin is loaded; a failing
        // `register` call is logged and does not stop construction.
        if (pluginManager.getPlugin(decodeSite12(expansionPluginIndex, expansionPluginKey ^ expansionPluginKeyMask)) != null) {
            try {
                new PlaceholderAPIExpansion(plugin).register();
            } catch (Exception e) {
                DebugLog.error(decodeSite13(expansionErrorIndex, expansionErrorKey ^ expansionErrorKeyMask), e);
            }
        }
    }

    /**
     * Null unless the plugin checked second in the constructor was loaded.
     */
    public DiscordChatListener getChatListenerHook() {
        return chatListenerHook;
    }

    /**
     * Returns the string for table index `i` with key `j` through call site cell 0; `decodeSite1`
     * to `decodeSite13` repeat this pattern with cells 2 to 14, and cell 1 holds the bootstrap
     * handle.
     */
    private static String decodeSite0(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        // The first call links the site; if two threads race, `keep` stores only the first result
        // and both use it.
        if (cache == null) {
            try {
                // The site is requested with type `(int, long) -> String`, which
                // `CallSiteCache.site` checks against the target's type.
                cache = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                // A linkage failure is cached too, so every later call throws the same error
                // instead of retrying.
                cache = CallSiteCache.keep(0, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            // `invokeExact` needs the exact type `(int, long) -> String`; changing the argument
            // types or the `String` cast would throw `WrongMethodTypeException`.
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            // Passes the target's throwable through unchanged, checked exceptions included.
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Resolves the bootstrap method handle once and caches it in cell 1 for every decode site.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PluginHookSetup.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup exceptions are converted into the matching `LinkageError`
                // subclass so they can be cached and rethrown like linkage failures.
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(e));
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(1, null, e);
            }
        }
        // Throws the cached error if resolution failed.
        return (MethodHandle) cache.get();
    }

    /**
     * The bootstrap signature: lookup, name and type in, any object out.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * The type of every decode site: an int index and a long key in, a `String` out.
     */
    private static MethodType decodeSiteType1() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Used for the suffix of the hook error message.
     */
    private static String decodeSite1(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(2, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Decodes the name of the first plugin checked in the constructor.
     */
    private static String decodeSite2(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(3, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Decodes the name of the plugin that gates the chat listener.
     */
    private static String decodeSite3(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(4);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(4, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite4(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(5);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(5, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite5(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(6);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(6, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Decodes the class name passed to `Class.forName` for the placeholder hook.
     */
    private static String decodeSite6(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(7);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(7, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Decodes the class name used for the faction class check.
     */
    private static String decodeSite7(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(8);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(8, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite8(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(9);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(9, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite9(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(10);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(10, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite10(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(11);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(11, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite11(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(12);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(12, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    private static String decodeSite12(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(13);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(13, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Decodes the message logged when registering the expansion fails.
     */
    private static String decodeSite13(int i, long j) {
        CallSiteCache cache = CallSiteCache.cells.get(14);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decodeSiteType1()), null);
            } catch (LinkageError e) {
                cache = CallSiteCache.keep(14, null, e);
            }
        }
        try {
            MethodHandle target = ((CallSite) cache.get()).getTarget();
            return (String) target.invokeExact(i, j);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Holds, per cell, either a resolved value or the `LinkageError` from resolving it; exactly
     * one of the two is meant to be set.
     */
    private static final class CallSiteCache {
        /**
         * Fifteen cells: 0 and 2 to 14 for the decode sites and 1 for the bootstrap handle; a null
         * cell means not yet resolved.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(15);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * `compareAndSet` only succeeds on an empty cell, so the first stored result wins;
         * returning `cells.get(i)` gives every caller that winning entry, even when its own value
         * was discarded.
         */
        static CallSiteCache keep(int i, Object value, LinkageError error) {
            cells.compareAndSet(i, null, new CallSiteCache(value, error));
            return cells.get(i);
        }

        /**
         * Rethrows the stored error on every access, so a failed cell fails the same way each
         * time.
         */
        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * `args` is lookup, name and type; the result must be a `CallSite` whose target type
         * equals `args[2]`, otherwise an exception is thrown.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable t) {
                throw new BootstrapMethodError(t);
            }
        }

        /**
         * A `LinkageError` cause is returned as is; otherwise the checks run in order and the last
         * one that matches chooses the type, with `IncompatibleClassChangeError` as the default.
         */
        static LinkageError failure(ReflectiveOperationException e) {
            if (e.getCause() instanceof LinkageError) return (LinkageError) e.getCause();
            LinkageError r = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException) r = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException) r = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException) r = new NoSuchFieldError(e.getMessage());
            // The cause is the exception's own cause when it has one, else the exception itself.
            r.initCause(e.getCause() == null ? e : e.getCause());
            return r;
        }

        /**
         * Same unchecked-cast technique as `rethrow`: throws any throwable without wrapping it.
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }
}
