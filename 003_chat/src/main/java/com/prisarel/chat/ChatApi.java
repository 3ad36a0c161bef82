/*
 * ChatApi forwards most of its interface calls to a delegate set through setDelegate, and builds
 * its toString text from strings fetched through lazily linked call sites. The static initializer
 * sizes two four-slot arrays and fills the Base64 slots through loadEncryptedStrings. When
 * toString runs, each text helper links its call site once through bootstrapHandle and bootstrap.
 * The linked handle reaches a, which decrypts a slot's Base64 text on first use and caches it in
 * unpacked. Linkage keeps each cell's link result, including failures, in a shared atomic array.
 */
package com.prisarel.chat;

import java.io.File;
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChatApi implements Unwrappable,
        PluginWrapper<Object> {
    /**
     * Decrypted strings by slot; a null entry means the slot has not been decrypted yet.
     */
    private static String[] unpacked;
    private static long emptyKey;
    private static int prefixIndex;
    private static int emptyIndex;
    private static long suffixKey;
    /**
     * Base64 ciphertext per slot, written by loadEncryptedStrings and read by a.
     */
    private static String[] b64;
    private static long keySeed;
    private static long emptyKeyMask;
    private static long prefixKey;
    private static int separatorMask;
    private static long prefixKeyMask;
    private static long separatorKey;
    /**
     * Target of the forwarding methods; it stays null until setDelegate runs, so any forwarding
     * call before then throws NullPointerException.
     */
    protected PluginWrapper<?> connectionState;
    /**
     * Integer.reverse(0) is 0, so toString's separator text uses slot 0.
     */
    private static int separatorIndex = Integer.reverse(0);
    private static int suffixIndex;
    private static int unpackedSize;
    private static int b64Size;
    private static int suffixMask;

    static {
        // Each `x >>> n | x << ~n + 1` expression rotates x right by n, because ~n + 1 is -n and
        // an int shift uses only the low five bits of its count; rotating -1 gives -1, so this
        // mask keeps every bit.
        separatorMask = -1 >>> 247 | -1 << ~247 + 1;
        separatorKey = Long.reverse(-4674587834882723458L);
        // Rotating 8192 right by 13 gives 1, the slot for the no-async text; the & ~0 leaves it
        // unchanged.
        emptyIndex = (8192 >>> 13 | 8192 << ~13 + 1) & ~0;
        emptyKey = Long.reverse(8295779091944305022L);
        emptyKeyMask = Long.reverse(-3746994889972252672L);
        // Reversing 1 << 30 gives 2, the slot for the prefix text.
        prefixIndex = Integer.reverse(1073741824);
        prefixKey = Long.reverse(8295779091944305022L);
        prefixKeyMask = Long.reverse(-3746994889972252672L);
        // The count 168 acts as 8, so 768 >>> 8 is 3 and 768 << 24 overflows to 0, giving slot 3
        // for the suffix text.
        suffixIndex = 768 >>> 168 | 768 << ~168 + 1;
        // Reversing -1 gives -1, so the suffix index passes through unmasked.
        suffixMask = Integer.reverse(-1);
        // Same expression as separatorKey; likewise emptyKey equals prefixKey and emptyKeyMask
        // equals prefixKeyMask.
        suffixKey = Long.reverse(-4674587834882723458L);
        // Rotating 1 << 29 right by 27 gives 4, and reversing 1 << 29 on the next line also gives
        // 4, so both arrays hold slots 0 to 3, matching the indexes above.
        unpackedSize = (536870912 >>> 27 | 536870912 << -27) & ~0;
        b64Size = Integer.reverse(536870912);
        unpacked = new String[unpackedSize];
        b64 = new String[b64Size];
        // Must run after both arrays exist, because it writes into b64.
        loadEncryptedStrings();
    }

    @Override
    public PluginLogger2 getCooldown() {
        return connectionState.getCooldown();
    }

    @Override
    public ChatBootstrap getPlugin() {
        return connectionState.getPlugin();
    }

    @Override
    public Object getOption(int option) {
        return connectionState.getOption(option);
    }

    @Override
    public ChatApi2 getLogger() {
        return connectionState.getLogger();
    }

    public void init() {}

    public void reset() {}

    @Override
    public <T extends ChatApi> T getRegistry() {
        // Unchecked cast chosen by the caller; a wrong T shows up as ClassCastException where the
        // caller assigns the result.
        return (T) this;
    }

    @Override
    public <T> T unwrap() {
        // Returns the delegate itself rather than this wrapper, cast unchecked to the caller's
        // type.
        return (T) connectionState;
    }

    @Override
    public void reload() {
        connectionState.reload();
    }

    // Looked up by the name "a" from the bootstrap method; decrypts and caches the string in the given slot.
    private static String a(int slot, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The seed is mixed with two constants to form the 64-bit key; the key is derived on every
        // call, even when the slot is already cached.
        long derivedKey = seed ^ 0x33L ^ 0x7b50930ba540833bL;
        // Only the first request for a slot pays for cipher setup and decryption; two threads may
        // both decrypt a slot, and the later write wins.
        if (unpacked[slot] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                        StandardCharsets.UTF_8));
            } catch (Exception e) {
                // Any provider lookup failure becomes an unchecked RuntimeException.
                throw new RuntimeException(CipherStringsHelper.decode("",
                        (byte) 0, 67));
            }
            // The key bytes are the derived long in big-endian order: byte 0 holds bits 63 to 56,
            // and for index 3 shifting left by 24 then right by 56 isolates bits 39 to 32.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (derivedKey >>> 56);
            for (int index = 1; index < 8; index++) {
                keyBytes[index] = (byte) (int) (derivedKey << index * 8 >>> 56);
            }
            // Mode 2 is Cipher.DECRYPT_MODE, with a fixed IV of eight zero bytes.
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // The Base64 text is decoded to bytes, decrypted, and read as UTF-8 before being
            // cached.
            unpacked[slot] = new String(cipher.doFinal(Base64.getDecoder().decode(b64[slot])), StandardCharsets.UTF_8);
        }
        return unpacked[slot];
    }

    /**
     * Must be called before any forwarding method; it replaces the delegate without
     * synchronization.
     */
    void setDelegate(PluginWrapper<?> delegate) {
        connectionState = delegate;
    }

    @Override
    public ChatComponent2 initStrings() {
        return connectionState.initStrings();
    }

    @Override
    public PacketCodec getServerInfo() {
        return connectionState.getServerInfo();
    }

    @Override
    public String toString() {
        // Joins version, separator, plugin name, then either the no-async text or prefix, async
        // value and suffix; enableAsync() is called once for the test and again for the value.
        return connectionState.getVersion() + separatorText(separatorIndex & separatorMask, separatorKey)
                + connectionState.getPluginName()
                + (connectionState.enableAsync() == null ? missingText(emptyIndex, emptyKey ^ emptyKeyMask)
                        : prefixText(prefixIndex, prefixKey ^ prefixKeyMask) + connectionState.enableAsync().getValue()
                                + suffixText(suffixIndex & suffixMask, suffixKey));
    }

    public void onTick() {}

    @Override
    public String getPluginName() {
        return connectionState.getPluginName();
    }

    @Override
    public PluginScheduler getScheduler() {
        return connectionState.getScheduler();
    }

    @Override
    public String getVersion() {
        return connectionState.getVersion();
    }

    @Override
    public Object getPlugin2() {
        return connectionState.getPlugin2();
    }

    public PluginInfo[] getPluginInfos() {
        // Reaches the entries through the delegate's logger rather than a direct delegate method.
        return connectionState.getLogger().getEntries();
    }

    public void shutdown() {}

    @Override
    public File getFile() {
        return connectionState.getFile();
    }

    private static void loadEncryptedStrings() {
        try {
            keySeed = 9119734723044771022L;
            // Combines the seed with the same constant used in a, but without the extra 0x33 term.
            long key = keySeed ^ 0x7b50930ba540833bL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) (int) (key << i * 8 >>> 56);
            }
            cipher.init(2, keyFactory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // With rounds set to 1 the loop body runs once, for round 0, which fills all four b64
            // slots.
            int rounds = 1;
            for (int round = 0; round < rounds; round++) {
                switch (round) {
                    case 0:
                        b64[0] = EncodedTable.decode("",
                                (byte) 86, 67);
                        b64[1] = PackedStrings.decode("",
                                (byte) 86, 67);
                        b64[2] = StringVault.reveal("",
                                (byte) 86, 70);
                        b64[3] = StringVault.reveal("",
                                (byte) 86, 70);
                        break;
                    case 1:
                        b64[0] = TextStore.unpack("",
                                (byte) 86, 65);
                        b64[1] = MaskedStrings.unmask("",
                                (byte) 86, 66);
                        b64[2] = ScrambledText.reveal("",
                                (byte) 86, 70);
                        b64[3] = HiddenText.decode("",
                                (byte) 86, 67);
                        break;
                    case 2:
                        b64[0] = EncodedTable.unpack("",
                                (byte) 86, 65);
                        break;
                    case 4:
                        b64[0] = StringVault.decode("",
                                (byte) 86, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable thrown) {
            // Rethrows any failure unchanged; from the static initializer a non-Error surfaces as
            // ExceptionInInitializerError.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Finds the static method a, adapts its handle to the requested site type with asType, and
     * wraps it in a MutableCallSite; asType throws if the types cannot be adapted.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChatApi.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorStrings.unmask("",
                    (byte) 78, 66), ChatApi.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            // The message includes the site name and type, and the original exception is kept as
            // cause.
            throw new RuntimeException(LinkErrorText.decode("",
                    (byte) 78, 67) + name + LinkErrorDetail.unscramble("", (byte) 78, 69)
                    + type.toString(), e);
        }
    }

    @Override
    public void sendMessage(ChatCommand3<?> command,
            ChatCommand3<?>... commands) {
        connectionState.sendMessage(command,
                commands);
    }

    @Override
    public void dispatchEvent(ObjectCallback message,
            ObjectCallback... messages) {
        connectionState.dispatchEvent(message, messages);
    }

    @Override
    public boolean isEnabled() {
        return connectionState.isEnabled();
    }

    /**
     * The unchecked cast to T lets a checked exception escape undeclared; the RuntimeException
     * return type lets callers write throw sneakyThrow(...).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static String separatorText(int p0, long p1) {
        // Cells are 0 separator, 1 bootstrap handle, 2 missing, 3 prefix and 4 suffix.
        Linkage linked = Linkage.cells.get(0);
        if (linked == null) {
            try {
                // The site is requested with type (int, long)String, which Linkage.site checks, so
                // the invokeExact below matches.
                linked = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                // A linkage failure is cached too, so every later call rethrows the same error
                // instead of retrying.
                linked = Linkage.keep(0, null, error);
            }
        }
        try {
            // invokeExact needs the static types int, long and String exactly; the parameter types
            // and the (String) cast supply them.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            // Throwables pass through unchanged, including checked ones.
            throw Linkage.pass(thrown);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Shared by all four text helpers; the handle is looked up once and cached in cell 1.
        Linkage linked = Linkage.cells.get(1);
        if (linked == null) {
            try {
                linked = Linkage.keep(1,
                        MethodHandles.lookup()
                        .findStatic(ChatApi.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException error) {
                // Reflective failures become the matching LinkageError, so they can be cached and
                // rethrown like link errors.
                linked = Linkage.keep(1, null, Linkage.failure(error));
            } catch (LinkageError error) {
                linked = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        // Matches bootstrap's parameters (Lookup, String, MethodType) and its Object result.
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType siteType() {
        Class<?>[] parameters = {int.class, long.class};
        // The signature of every text helper's call site.
        return MethodType.methodType(String.class, parameters);
    }

    private static String missingText(int p0, long p1) {
        // Same linking pattern as separatorText, using cell 2.
        Linkage linked = Linkage.cells.get(2);
        if (linked == null) {
            try {
                linked = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String prefixText(int p0, long p1) {
        // Same linking pattern as separatorText, using cell 3.
        Linkage linked = Linkage.cells.get(3);
        if (linked == null) {
            try {
                linked = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    private static String suffixText(int p0, long p1) {
        // Same linking pattern as separatorText, using cell 4.
        Linkage linked = Linkage.cells.get(4);
        if (linked == null) {
            try {
                linked = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError error) {
                linked = Linkage.keep(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(p0, p1);
        } catch (Throwable thrown) {
            throw Linkage.pass(thrown);
        }
    }

    // Lazily linked call sites and handles, cached once per cell.
    private static final class Linkage {
        /**
         * Five cells: four call sites and the bootstrap handle.
         */
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(5);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int cell, Object value, LinkageError error) {
            // Only the first writer's result is stored; a losing thread gets the winner's Linkage
            // back, so all callers agree on one value or one error.
            cells.compareAndSet(cell, null, new Linkage(value, error));
            return cells.get(cell);
        }

        Object get() {
            // A cached failure is rethrown on every access.
            if (error != null) {
                throw error;
            }
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                Object made = bootstrap.invokeWithArguments(arguments);
                // The result must be a CallSite whose target type equals the requested type in
                // arguments[2]; otherwise a BootstrapMethodError is raised.
                if (!(made instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) made).getTarget().type().equals(arguments[2])) {
                    throw new WrongMethodTypeException();
                }
                return made;
            } catch (Error error) {
                // Errors such as LinkageError propagate as they are; anything else is wrapped.
                throw error;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // Requires a bootstrap with at least two parameters and a Lookup first; its result
                // passes through an identity handle of the class in arguments[2], which casts it
                // to that type.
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
            // A LinkageError already carried as cause is returned directly.
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
            // Defaults to IncompatibleClassChangeError; the checks below replace it for access,
            // missing-method and missing-field failures.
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
            // The cause is the reflective exception's own cause when present, else the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            // Same unchecked rethrow as sneakyThrow, used for failures raised while invoking a
            // linked site.
            throw (T) thrown;
        }
    }
}
