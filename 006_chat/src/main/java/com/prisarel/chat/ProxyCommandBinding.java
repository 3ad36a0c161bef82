/*
 * Registers a Velocity proxy command and forwards each execution and tab-completion to a chat
 * handler. The handler supplies the command's label and aliases, and receives the source, a name,
 * a player flag, the alias and the arguments. Players are named by their username. Other sources
 * get a name from a DES-decrypted string table, reached through call sites that are linked lazily
 * and cached per slot in an atomic array. The static initializer must size and fill that table
 * before any command runs, and start registers what stop later unregisters by label.
 */
package com.prisarel.chat;

import com.velocitypowered.api.command.CommandManager;
import com.velocitypowered.api.command.CommandSource;
import com.velocitypowered.api.command.SimpleCommand;
import com.velocitypowered.api.proxy.Player;
import com.velocitypowered.api.proxy.ProxyServer;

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
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import lombok.RequiredArgsConstructor;

/**
 * Lombok builds a constructor taking the two final instance fields, proxy and handler, in
 * declaration order.
 */
@RequiredArgsConstructor
public class ProxyCommandBinding implements Lifecycle, SimpleCommand {

    // Decrypts the string at the given index once and caches it; looked up by name from bootstrap.
    private static String a(int y, long x)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // The key is derived from the caller's long, so a wrong key argument yields garbage or a
        // padding failure rather than a lookup error.
        long des_key = x ^ 0x28L ^ 0xcf4dabfd56e1b1ebL;

        // Each index is decrypted only on its first request, and later calls return the cached
        // string from decodedStrings.
        if (decodedStrings[y] == null) {
            Cipher des_cipher;
            SecretKeyFactory secret_key_factory;
            try {
                des_cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secret_key_factory =
                        SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderSix.unmask("", (byte) 63, 70));
            }

            // The DES key bytes are taken from the long in big-endian order; for i = 3, shifting
            // left 24 bits drops the top three bytes and >>> 56 leaves the fourth.
            byte[] array = new byte[8];
            array[0] = (byte) (des_key >>> 56);
            for (int i = 1; i < 8; i++) {
                array[i] = (byte) (des_key << i * 8 >>> 56);
            }

            // An all-zero 8-byte IV is used, so decryption depends only on the derived key and the
            // Base64 ciphertext.
            des_cipher.init(
                    Cipher.DECRYPT_MODE,
                    secret_key_factory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[8]));
            decodedStrings[y] =
                    new String(
                            des_cipher.doFinal(Base64.getDecoder().decode(encodedStrings[y])),
                            StandardCharsets.UTF_8);
        }

        return decodedStrings[y];
    }

    private static void initStrings() {
        try {
            desKeySeed = -7865732820557852485L;
            long des_key = desKeySeed ^ 0xcf4dabfd56e1b1ebL;

            Cipher des_cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secret_key_factory =
                    SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));

            byte[] array = new byte[8];
            array[0] = (byte) (des_key >>> 56);
            for (int i = 1; i < 8; i++) {
                array[i] = (byte) (des_key << i * 8 >>> 56);
            }

            des_cipher.init(
                    Cipher.DECRYPT_MODE,
                    secret_key_factory.generateSecret(new DESKeySpec(array)),
                    new IvParameterSpec(new byte[8]));

            // With max at 1, only case 0 runs, filling both encodedStrings slots before continue
            // ends the loop.
            int max = 1;

            for (int i = 0; i < max; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = SuffixDecoder.unscramble("", (byte) 14, 68);
                        encodedStrings[1] = StringDecoderSeven.decipher("", (byte) 14, 67);
                        continue;
                    case 1:
                        encodedStrings[0] = StringCipherL.unmask("", (byte) 14, 70);
                        encodedStrings[1] = DesStringDecoder.unscramble("", (byte) 14, 68);
                        continue;
                    case 2:
                        encodedStrings[0] = StringDecoderM.decipher("", (byte) 14, 67);
                    case 3:
                    default:
                        continue;
                    case 4:
                }
                encodedStrings[0] = StringDecoderHelper6.decode("", (byte) 14, 66);
            }
        } catch (Throwable throwable$) {
            // Any failure, checked or not, is rethrown unchanged through sneakyThrow, which aborts
            // class initialization.
            throw sneakyThrow(throwable$);
        }
    }

    // Holds a linked call site or method handle, or the error raised while linking it.
    private static final class CallSiteLinkage {
        /**
         * Slot 0 holds decryptCallSiteA's call site, slot 1 the bootstrap handle, and slot 2
         * decryptCallSiteB's call site.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells =
                new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(
                int slot, Object value, LinkageError error) {
            // compareAndSet keeps the first stored result, so threads racing to link the same slot
            // all end up using the winner's value or error.
            cells.compareAndSet(slot, null, new CallSiteLinkage(value, error));
            return cells.get(slot);
        }

        Object get() {
            // A stored linkage error is rethrown on every use, so a slot that failed once keeps
            // failing the same way instead of retrying.
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * args are the lookup, name and expected type; the result must be a CallSite whose target
         * type equals args[2], or linking fails.
         */
        static Object site(MethodHandle creator, Object... args) {
            try {
                Object complete = creator.invokeWithArguments(args);
                if (!(complete instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) complete).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return complete;
            } catch (Error exceptionError) {
                throw exceptionError;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        static Object constant(MethodHandle creator, Object... args) {
            try {
                // The creator must take at least two parameters with a Lookup first; the result is
                // then converted to the class in args[2] through an identity handle.
                if (creator.type().parameterCount() < 2
                        || creator.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) args[2])
                        .invoke(creator.invokeWithArguments(args));
            } catch (Error exceptionError) {
                throw exceptionError;
            } catch (Throwable exception) {
                throw new BootstrapMethodError(exception);
            }
        }

        /**
         * Maps a reflective lookup failure to the matching linkage error, reusing the cause if it
         * already is one, and falling back to IncompatibleClassChangeError.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) {
                error = new IllegalAccessError(exception.getMessage());
            }
            if (exception instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(exception.getMessage());
            }
            if (exception instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(exception.getMessage());
            }
            error.initCause(
                    exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * The unchecked generic cast lets checked throwables from invokeExact leave callers that
         * declare none.
         */
        static <T extends Throwable> RuntimeException pass(Throwable exception) throws T {
            throw (T) exception;
        }
    }

    private static String decryptCallSiteA(int y, long x) {
        // The first call links and caches slot 0; later calls reuse it, including a cached
        // failure.
        CallSiteLinkage binding = CallSiteLinkage.cells.get(0);
        if (binding == null) {
            try {
                binding =
                        CallSiteLinkage.keep(
                                0,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        decryptType()),
                                null);
            } catch (LinkageError exception) {
                binding = CallSiteLinkage.keep(0, null, exception);
            }
        }

        try {
            // invokeExact needs the target to be exactly (int, long)String, which site has already
            // checked against decryptType.
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(y, x);
        } catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // The bootstrap method handle is looked up once and shared by both decrypt call sites.
        CallSiteLinkage binding = CallSiteLinkage.cells.get(1);
        if (binding == null) {
            try {
                binding =
                        CallSiteLinkage.keep(
                                1,
                                MethodHandles.lookup()
                                        .findStatic(
                                                ProxyCommandBinding.class,
                                                "",
                                                bootstrapType()),
                                null);
            } catch (ReflectiveOperationException exception) {
                // Reflective lookup failures are converted to linkage errors so the cached slot
                // always holds a LinkageError.
                binding = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(exception));
            } catch (LinkageError exception) {
                binding = CallSiteLinkage.keep(1, null, exception);
            }
        }
        return (MethodHandle) binding.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] params = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType decryptType() {
        Class<?>[] params = {int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    private static String decryptCallSiteB(int y, long x) {
        // Uses its own slot 2, so its call site is linked separately from decryptCallSiteA's while
        // sharing the bootstrap handle.
        CallSiteLinkage binding = CallSiteLinkage.cells.get(2);
        if (binding == null) {
            try {
                binding =
                        CallSiteLinkage.keep(
                                2,
                                CallSiteLinkage.site(
                                        bootstrapHandle(),
                                        MethodHandles.lookup(),
                                        "",
                                        decryptType()),
                                null);
            } catch (LinkageError exception) {
                binding = CallSiteLinkage.keep(2, null, exception);
            }
        }

        try {
            return (String) ((CallSite) binding.get()).getTarget().invokeExact(y, x);
        } catch (Throwable exception) {
            throw CallSiteLinkage.pass(exception);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable ex) throws T {
        throw (T) ex;
    }

    private final ProxyServer proxy;
    private final ChatBaseHelper<?> handler;

    private static String[] encodedStrings;
    private static int siteIndex;
    /**
     * Field initializers run in text order before the static block, so baseIndex, keyHigh and
     * keyLow are set before initStrings runs.
     */
    private static int baseIndex = Integer.reverse(0);
    private static int decodedCount;
    private static long desKeySeed;
    private static int aliasCount;
    private static String[] decodedStrings;
    private static int encodedCount;
    private static long keyHigh = Long.reverse(-2519446055658788023L);
    private static long keyLow = Long.reverse(1441151880758558720L);
    private static long keySeed;

    static {
        // Reversing the bits of Integer.MIN_VALUE moves bit 31 to bit 0, giving 1.
        siteIndex = Integer.reverse(Integer.MIN_VALUE);
        keySeed = Long.reverse(-3960597936417346743L);
        aliasCount = Integer.reverse(0);
        // 32768 >>> 14 is 2; ~14 + 1 is -14, whose low five bits give a shift of 18, and 32768 <<
        // 18 overflows to 0, so the size is 2.
        decodedCount = (32768 >>> 14 | 32768 << ~14 + 1) & ~0;
        // Reversing bit 30 gives bit 1, so encodedStrings also has 2 slots, matching the two
        // indices initStrings fills.
        encodedCount = Integer.reverse(1073741824);
        // Both arrays must exist before initStrings writes encodedStrings and before a reads
        // decodedStrings.
        decodedStrings = new String[decodedCount];
        encodedStrings = new String[encodedCount];
        initStrings();
    }

    @Override
    public void execute(SimpleCommand.Invocation invocation) {
        // Velocity's callback delegates to runCommand, which subclasses or callers can also invoke
        // directly.
        runCommand(invocation);
    }

    @Override
    public List suggest(SimpleCommand.Invocation invocation) {
        return suggestFor(invocation);
    }

    public void runCommand(SimpleCommand.Invocation invocation) {

        CommandSource source = invocation.source();
        boolean player = source instanceof Player;
        // Non-player sources, such as the console, get the decrypted string at index 0 as their
        // name.
        String name = player ? ((Player) source).getUsername() : decryptCallSiteA(baseIndex, keyHigh ^ keyLow);

        handler.dispatchMessage(source, name, player, invocation.alias(), invocation.arguments());
    }

    public List<String> suggestFor(SimpleCommand.Invocation invocation) {

        CommandSource source = invocation.source();
        boolean player = source instanceof Player;
        String name;
        if (player) {

            name = ((Player) source).getUsername();
        } else {

            // Uses index 1 with its own key, the other entry of the two-slot table.
            name = decryptCallSiteB(siteIndex, keySeed);
        }

        List<String> list = handler.collectMessages(source, name, player, invocation.alias(), invocation.arguments());
        // A null from the handler becomes an empty list, so Velocity always receives a non-null
        // suggestion list.
        return list != null ? list : Collections.emptyList();
    }

    @Override
    public void start() {
        CommandManager commandManager = proxy.getCommandManager();

        // aliasCount is 0, so toArray allocates a String array of exactly the alias list's size.
        commandManager.register(commandManager
                .metaBuilder(handler.getLabel())
                .aliases(handler.getAliases().toArray(new String[aliasCount]))
                .build(), this);
    }

    @Override
    public void stop() {

        // Removal is by label alone, so it relies on handler.getLabel returning the same value it
        // returned in start.
        proxy.getCommandManager().unregister(handler.getLabel());
    }

    // Links call sites to the string decryptor.
    private static Object bootstrap(MethodHandles.Lookup caller, String name, MethodType type) {
        // Finds a static method on this class by name and descriptor, adapts it with asType to the
        // requested type, and wraps it in a MutableCallSite; failures become a RuntimeException
        // naming the requested name and type.
        try {
            return new MutableCallSite(caller
                    .findStatic(ProxyCommandBinding.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(SuffixDecoder.decode("", (byte) 61, 66), ProxyCommandBinding.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(StringDecoderM.decipher("", (byte) 61, 67) + name + StringCipherI.unscramble("", (byte) 61, 68) + type.toString(), ex);
        }
    }
}
