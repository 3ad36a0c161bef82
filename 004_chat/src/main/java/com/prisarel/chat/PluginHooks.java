/*
 * Wires optional integrations for the chat plugin: the constructor checks which other server
 * plugins are installed and, for each one found, creates a listener, a placeholder source or a
 * helper object kept for the getters. The plugin and class names it checks are not literals; each
 * comes from a linkedStringN call that links a method handle on first use, caches it in
 * CallSiteCache, and returns a string decrypted from a Base64 table. The static initializer must
 * fill that table before any constructor runs, and each lookup then decrypts its entry once and
 * caches it.
 */
package com.prisarel.chat;

import com.prisarel.chat.translator.hook.placeholder.PlaceholderAPIExpansion;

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

import lombok.Getter;

import org.bukkit.plugin.PluginManager;

/**
 * Holds the hook objects for one plugin instance; everything below the constructor is static and
 * shared by all instances.
 */
public class PluginHooks {

    /**
     * Each getter field stays null when its plugin is missing or its setup fails, so callers must
     * check for null.
     */
    @Getter private DiscordChatListener chatPlaceholderHook;
    @Getter private RefreshTask refreshTask;
    @Getter private MessageFilter protocolHook;
    @Getter private IgnoreList reflectionHook;

    /**
     * Instantiates requiredPlaceholder through its no-argument constructor and registers it as a
     * placeholder source, but only when the named plugin is loaded. A class that is not Nameable
     * fails the cast, and a class without an accessible no-argument constructor fails
     * instantiation. Both are logged rather than thrown, so one bad hook does not stop the
     * constructor from registering the rest.
     */
    private void registerHook(
            PluginManager pm,
            PlaceholderManager placeholderManager,
            Class<?> requiredPlaceholder,
            String plugin
    ) {
        // getPlugin returning null means the plugin is not installed, and the hook is skipped
        // without logging.
        if (pm.getPlugin(plugin) != null) {
            try {
                Nameable nameable = (Nameable) requiredPlaceholder.newInstance();
                placeholderManager.registerSource(nameable);
            } catch (InstantiationException | IllegalAccessException | ClassCastException e) {
                Logger2.error(linkedString0(12, 2349946011781665069L) + plugin + linkedString1(13, 2349946011781665069L), e, new Object[0]);
            }
        }
    }

    /**
     * Each block below is independent: a missing plugin only leaves its field null or its source
     * unregistered. Every name is fetched with the same seed and a distinct id from 0 to 13, which
     * indexes the string table.
     */
    public PluginHooks(nChat nChat) {

        PluginManager pm = nChat.server().getPluginManager();
        PlaceholderManager placeholderManager = nChat.getPlaceholderManager();

        if (pm.getPlugin(linkedString2(0, 2349946011781665069L)) != null) {
            refreshTask = new RefreshTask(placeholderManager);
            placeholderManager.registerSource(refreshTask);

            // The status log runs three seconds after construction rather than immediately, on the
            // scheduler obtained with the false argument.
            nChat.getScheduler(false).runLater(() -> refreshTask.logHookStatus(), 3L, TimeUnit.SECONDS);
        }

        if (pm.getPlugin(linkedString3(1, 2349946011781665069L)) != null) {
            chatPlaceholderHook = new DiscordChatListener(nChat);
            nChat.registerListener(chatPlaceholderHook);
        }

        if (pm.getPlugin(linkedString4(2, 2349946011781665069L)) != null) {
            protocolHook = new MessageFilter();
        }

        // reflectionHook is created only when the plugin is present and the class named by id 4
        // can be loaded. A ClassNotFoundException is swallowed, leaving the field null.
        if (pm.getPlugin(linkedString5(3, 2349946011781665069L)) != null) {
            try {
                Class.forName(linkedString6(4, 2349946011781665069L));
                reflectionHook = new IgnoreList();
            } catch (ClassNotFoundException ignore) {
            }
        }

        // Registration here is attempted only when the class check passes, and registerHook then
        // also requires the named plugin to be loaded.
        if (ReflectionUtils.isClassPresent(linkedString7(5, 2349946011781665069L), new String[0])) {
            registerHook(pm, placeholderManager, FactionTagFormatter.class, linkedString8(6, 2349946011781665069L));
        }

        // These two registrations are gated only by plugin presence, inside registerHook.
        registerHook(pm, placeholderManager, ClanPlaceholders.class, linkedString9(7, 2349946011781665069L));
        registerHook(
                pm,
                placeholderManager,
                com.prisarel.chat.translator.hook.placeholder.PlaceholderFormatHook.class,
                linkedString10(8, 2349946011781665069L)
        );
        registerHook(
                pm,
                placeholderManager,
                com.prisarel.chat.translator.hook.placeholder.PlaceholderHook.class,
                linkedString11(9, 2349946011781665069L)
        );
        // ChatEventListener is registered unconditionally, whatever plugins are installed.
        placeholderManager.registerSource(new ChatEventListener());

        // Any exception from building or registering the expansion is logged, so a failure there
        // does not abort construction.
        if (pm.getPlugin(linkedString12(10, 2349946011781665069L)) != null) {
            try {
                new PlaceholderAPIExpansion(nChat).register();
            } catch (Exception e) {
                Logger2.error(linkedString13(11, 2349946011781665069L), e, new Object[0]);
            }
        }
    }

    /**
     * Written only by initDecodedStrings during class initialization.
     */
    private static long keySeed;
    /**
     * Decrypted strings by id, filled lazily by the method below; a null slot means that id has
     * not been decrypted yet.
     */
    private static final String[] decryptCache;
    /**
     * Base64 ciphertexts by id, 14 slots, filled once by initDecodedStrings.
     */
    private static final String[] decodedStrings;

    // Resolved by name ("a") from the bootstrap method, so the name must stay.
    private static String a(int stringId, long fallbackSeed) throws BadPaddingException, InvalidKeyException, InvalidAlgorithmParameterException, IllegalBlockSizeException, InvalidKeySpecException {
        // Given fallbackSeed 2349946011781665069L, XOR with 0x12 changes only the low bits (45
        // becomes 63 mod 64), giving 2349946011781665087L. That equals keySeed, so this key is
        // derived from the same seed value initDecodedStrings uses.
        long effectiveSeed = fallbackSeed ^ 0x12L ^ 0x4cca0cf5c51eff06L;

        // Decryption happens only on the first request for an id; later calls return the cached
        // string.
        if (decryptCache[stringId] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                // A failure to obtain either cipher service becomes an unchecked RuntimeException
                // rather than one of the declared checked exceptions.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoder.zeta("", (byte) 36, 70));
            }

            // Splits the 64-bit seed into eight big-endian bytes. Shifting left by 8·i bits and
            // then logically right by 56 isolates byte i, so seed 0x0102030405060708 gives bytes
            // 01, 02, … 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveSeed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) ((effectiveSeed << (i << 3)) >>> 56);
                i++;
            }
            // DESKeySpec reads the first eight bytes of keyBytes, which is exactly the array built
            // above.
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );
            // Base64-decodes the stored ciphertext, decrypts it and reads the result as UTF-8. Bad
            // input surfaces as one of the declared exceptions, and no value is cached in that
            // case.
            decryptCache[stringId] = new String(cipher.doFinal(Base64.getDecoder().decode(decodedStrings[stringId])), StandardCharsets.UTF_8);
        }
        return decryptCache[stringId];
    }

    /**
     * Runs once from the static initializer. It sets keySeed, initializes a cipher with the same
     * byte-splitting key derivation as the lookup method, and stores the 14 ciphertexts.
     */
    private static void initDecodedStrings() {
        try {
            keySeed = 2349946011781665087L;
            long effectiveSeed = keySeed ^ 0x4cca0cf5c51eff06L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (effectiveSeed >>> 56);
            int i = 1;
            while (i < 8) {
                keyBytes[i] = (byte) ((effectiveSeed << (i << 3)) >>> 56);
                i++;
            }
            cipher.init(
                    Cipher.DECRYPT_MODE,
                    secretKeyFactory.generateSecret(new DESKeySpec(keyBytes)),
                    new IvParameterSpec(new byte[8])
            );

            // With rounds fixed at 1, the loop executes only round 0, which assigns every slot
            // from 0 to 13.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        decodedStrings[0] = StringDecoderB.epsilon("", (byte) 74, 69);
                        decodedStrings[1] = StringDecoderB2.epsilon("", (byte) 74, 69);
                        decodedStrings[2] = StringDecoder9.zeta("", (byte) 74, 70);
                        decodedStrings[3] = StringDecoderG.alpha("", (byte) 74, 65);
                        decodedStrings[4] = CipherTextDecoder.delta("", (byte) 74, 68);
                        decodedStrings[5] = StringTableJ.alpha("", (byte) 74, 65);
                        decodedStrings[6] = StringDecoder7.delta("", (byte) 74, 68);
                        decodedStrings[7] = StringTableJ.gamma("", (byte) 74, 67);
                        decodedStrings[8] = StringDecoderA2.gamma("", (byte) 74, 67);
                        decodedStrings[9] = StringDecoderA.beta("", (byte) 74, 66);
                        decodedStrings[10] = CipherTextDecoder.delta("", (byte) 74, 68);
                        decodedStrings[11] = DescriptorDecoder.zeta("", (byte) 74, 70);
                        decodedStrings[12] = TextDecoder17.gamma("", (byte) 74, 67);
                        decodedStrings[13] = StringDecoderB.zeta("", (byte) 74, 70);
                        break;
                    case 1:
                        decodedStrings[0] = TextDecoder5.delta("", (byte) 74, 68);
                        decodedStrings[1] = StringDecoderD.zeta("", (byte) 74, 70);
                        decodedStrings[2] = TextDecoder23.beta("", (byte) 74, 66);
                        decodedStrings[3] = TextDecoder25.gamma("", (byte) 74, 67);
                        decodedStrings[4] = StringDecoderD.beta("", (byte) 74, 66);
                        decodedStrings[5] = StringTableJ.epsilon("", (byte) 74, 69);
                        decodedStrings[6] = CipherTextDecoder.alpha("", (byte) 74, 65);
                        decodedStrings[7] = TextDecoder19.delta("", (byte) 74, 68);
                        decodedStrings[8] = StringDecoderB2.epsilon("", (byte) 74, 69);
                        decodedStrings[9] = StringTableJ.delta("", (byte) 74, 68);
                        decodedStrings[10] = StringDecoderD2.gamma("", (byte) 74, 67);
                        decodedStrings[11] = TextDecoder19.beta("", (byte) 74, 66);
                        decodedStrings[12] = StringDecoderC.zeta("", (byte) 74, 70);
                        decodedStrings[13] = DescriptorDecoder.beta("", (byte) 74, 66);
                        break;
                    case 2:
                        decodedStrings[0] = DescriptorDecoder.zeta("", (byte) 74, 70);
                        break;
                    case 4:
                        decodedStrings[0] = StringDecoderB.zeta("", (byte) 74, 70);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the original throwable unwrapped; because this runs during static
            // initialization, a failure here aborts loading of the class.
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast lets T be inferred as an unchecked type at the call site, so checked
     * throwables pass through without being declared. It never returns normally; the return type
     * only lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    static {
        // The arrays must be allocated before initDecodedStrings writes into them, or class
        // initialization would fail with a NullPointerException.
        decryptCache = new String[14];
        decodedStrings = new String[14];
        initDecodedStrings();
    }

    /**
     * A write-once holder for a linked value or for the LinkageError raised while linking it, so
     * every later access gets the same result.
     */
    private static final class CallSiteCache {

        /**
         * Cell 1 holds the bootstrap handle. Cell 0 and cells 2 to 14 hold the call sites for
         * linkedString0 through linkedString13, so 15 cells cover every index used.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(15);

        /**
         * Exactly one of value and error is meaningful; get checks error first.
         */
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        /**
         * compareAndSet lets only the first writer store a holder. The method then reads the cell
         * back, so threads that race here all receive the same holder.
         */
        static CallSiteCache keep(int index, Object value, LinkageError error) {
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        /**
         * Rethrows a stored link failure on every access instead of retrying the link.
         */
        Object get() {
            if (error != null) {
                throw error;
            }

            return value;
        }

        /**
         * Runs the bootstrap with (lookup, name, type). It accepts the result only when it is a
         * CallSite whose target type equals args[2]. Errors pass through unchanged, and any other
         * throwable is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);

                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }

                // This check ensures the later invokeExact with (int, long) returning String
                // matches the target.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }

                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a bootstrap taking at least two parameters with a Lookup first, then invokes
         * it. The result is passed through an identity handle of the class in args[2], which
         * enforces that type on it.
         */
        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                if (bootstrap.type().parameterCount() < 2 || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }

                // The identity handle for the class given in args[2] fixes the type that the
                // bootstrap result is passed through.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Converts a reflective lookup failure into the matching LinkageError: an existing
         * LinkageError cause is returned as is. Otherwise access, method and field failures map to
         * IllegalAccessError, NoSuchMethodError and NoSuchFieldError, and anything else maps to
         * IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if (error.getCause() instanceof LinkageError) {
                return (LinkageError) error.getCause();
            }

            LinkageError result = new IncompatibleClassChangeError(error.getMessage());

            if (error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }

            if (error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }

            if (error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }

            // Keeps the underlying cause when there is one, otherwise the reflective exception
            // itself, so the stack trace still shows the original failure.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * Same unchecked-rethrow technique as rethrow, used by the linkedString methods to pass
         * through whatever invokeExact throws.
         */
        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }

    }

    /**
     * Looks up, once, a static method of this class with the bootstrapType signature and caches it
     * in cell 1. A failed lookup is cached too, so every later call rethrows the same
     * LinkageError.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cached = CallSiteCache.cells.get(1);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(PluginHooks.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                cached = CallSiteCache.keep(1, null, CallSiteCache.failure(error));
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(1, null, error);
            }
        }

        // Throws the cached LinkageError if the lookup failed; otherwise returns the handle.
        return (MethodHandle) cached.get();
    }

    /**
     * (Lookup, String, MethodType) returning Object, the same shape as bootstrapStatic's
     * signature.
     */
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * (int, long) returning String, the exact type every linkedString method passes to invokeExact
     * and that site verifies.
     */
    private static MethodType decryptSiteType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Resolves a static method of this class from a one-byte name and a descriptor string. It
     * adapts the handle to the requested methodType and wraps it in a MutableCallSite; any lookup
     * or adaptation failure becomes a RuntimeException naming the requested method and type.
     */
    private static Object bootstrapStatic(MethodHandles.Lookup caller, String methodName, MethodType methodType) {
        try {
            return new MutableCallSite(caller.findStatic(
                    PluginHooks.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(TextDecoder16.alpha("", (byte) 100, 65), PluginHooks.class.getClassLoader())
            ).asType(methodType));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoderG.gamma("", (byte) 100, 67) + methodName + StringDecoder.epsilon("", (byte) 100, 69) + methodType.toString(), e);
        }
    }

    /**
     * Links its call site into cell 0 on first use, then calls the target with the id and seed.
     * The argument and return types must stay exactly int, long and String, or invokeExact throws
     * WrongMethodTypeException.
     */
    private static String linkedString0(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(0);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(0, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(0, null, error);
            }
        }

        try {
            // Throwables from the target, checked or not, reach the caller unchanged through pass.
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Same pattern as linkedString0 but cached in cell 2. Each of these methods owns one distinct
     * cell, one past its own number.
     */
    private static String linkedString1(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(2);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(2, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(2, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString2(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(3);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(3, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(3, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString3(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(4);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(4, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(4, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString4(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(5);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(5, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(5, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString5(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(6);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(6, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(6, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString6(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(7);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(7, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(7, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString7(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(8);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(8, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(8, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString8(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(9);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(9, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(9, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString9(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(10);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(10, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(10, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString10(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(11);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(11, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(11, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString11(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(12);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(12, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(12, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String linkedString12(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(13);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(13, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(13, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Last of the series, using cell 14, the highest index the 15-cell array allows.
     */
    private static String linkedString13(int p1, long p2) {
        CallSiteCache cached = CallSiteCache.cells.get(14);

        if (cached == null) {
            try {
                cached = CallSiteCache.keep(14, CallSiteCache.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptSiteType()), null);
            } catch (LinkageError error) {
                cached = CallSiteCache.keep(14, null, error);
            }
        }

        try {
            return (String) ((CallSite) cached.get()).getTarget().invokeExact(p1, p2);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

}
