/*
 * Registers and unregisters plugin message channels on the proxy returned by PluginAccess, acting
 * as a packet handler for a BungeeHost. Error messages come from a string table: the static
 * initializer sizes and fills encryptedStrings, and a decrypts one entry on first use and caches
 * it in decryptedCache. The three linkDecode methods reach their string through call sites linked
 * lazily by bootstrapHandle and bootstrap. Each linked object, or the error raised while linking
 * it, is stored once in CallSiteLinkage.cells so later calls reuse it. The static int and long
 * fields are derived once at class load.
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
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class ChannelRegistrar2 extends AbstractPacketHandler<BungeeHost> {

    private static long cipherSeed;
    private static int hoverShift;
    private static long keyPart;

    private static long saltPart;
    private static long keyMask;


    /**
     * Integer.reverse(-1) is -1 and Integer.reverse(0) is 0, so zeroBits & allBits, used as a
     * string index in handleEvent, is 0.
     */
    private static int allBits = Integer.reverse(-1);
    private static int zeroBits = Integer.reverse(0);
    private static int flagBit;
    private static int stringCount;
    private static int stringLimit;
    private static long ivSeed;
    private static long hashSeed;

    private static String[] encryptedStrings;
    private static String[] decryptedCache;

    private static int nullIndex;

    static {
 keyPart = Long.reverse(4749433983008768770L);
 // 268435456 is 0x10000000 and Java masks int shift counts to 0..31, so >>> 252 shifts by 28
 // giving 1, and << -252 shifts by 4, pushing the bit out to give 0; hoverShift is therefore 1.
 hoverShift = 268435456 >>> 252 | 268435456 << -252;
 hashSeed = Long.reverse(-4041592489618439422L);
 keyMask = Long.reverse(-8791026472627208192L);
 // Every term is 0, so nullIndex is 0 and handleEvent passes an empty Argument array.
 nullIndex = (0 >>> 173 | 0 << ~173 + 1) & ~0;
 // Integer.reverse(0x40000000) moves bit 30 to bit 1, so flagBit is 2, the index dispatch passes
 // to linkDecode.
 flagBit = Integer.reverse(1073741824);
 // ivSeed and hashSeed reverse the same constant, as do saltPart and keyMask, so dispatch and the
 // channel check in handleEvent pass the same long.
 ivSeed = Long.reverse(-4041592489618439422L);
 saltPart = Long.reverse(-8791026472627208192L);
 // Integer.reverse(0xC0000000) is 3, so both tables hold three entries, covering the indices 0, 1
 // and 2 used by the handler methods.
 stringCount = Integer.reverse(-1073741824);
 stringLimit = Integer.reverse(-1073741824);

// Both arrays are sized before the try block fills encryptedStrings; a fills decryptedCache slots
// on first lookup.
decryptedCache = new String[stringCount];
encryptedStrings = new String[stringLimit];



        // Loads the encrypted string table
        try {
            cipherSeed = 4665753965055875043L;
            long key = cipherSeed ^ 0x16f1f25b33929424L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            // Splits the long into eight bytes, most significant first: shifting left by i*8 and
            // then unsigned right by 56 isolates byte i, so 0x0102030405060708 gives 01 through
            // 08.
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            // Mode 2 is Cipher.DECRYPT_MODE, used with an eight-byte zero-filled IV.
            cipher.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));

            // With stringIndex 1 the inner loop runs once with methodIndex 0, and the outer
            // do-while(false) runs once, so case 0 fills entries 0 to 2.
            int stringIndex = 1;
            do {
                int methodIndex = 0;
                do {
                    switch (methodIndex) {
                        case 1: {
                            encryptedStrings[0] = StringDecryptor.B("", (byte)96, 66);
                            encryptedStrings[1] = FormatStringDecoderA.B("", (byte)96, 66);
                            encryptedStrings[2] = FormatStringDecoderD.E("", (byte)96, 69);
                            break;
                        }
                        case 2: {
                            encryptedStrings[0] = StringDecoder2.D("", (byte)96, 68);
                            break;
                        }
                        case 4: {
                            encryptedStrings[0] = StringDecoder19.C("", (byte)96, 67);
                            break;
                        }
                        case 0: {
                            encryptedStrings[0] = StringCipherF.A("", (byte)96, 65);
                            encryptedStrings[1] = StringDecoder7.F("", (byte)96, 70);
                            encryptedStrings[2] = StringPoolD.F("", (byte)96, 70);
                            break;
                        }
                    }
                    ++methodIndex;
                } while (methodIndex < stringIndex);
            } while (false);
        }
        catch (Throwable t) {
            // rethrow rethrows t unchanged, checked or not; the throw keyword only satisfies the
            // compiler, and any failure here makes class initialization fail.
            throw rethrow(t);
        }
    }

    @Override
    public void process(Object packet) {
        this.handleEvent(packet, null);
    }

    @Override
    public void dispatch(Object object) {
        if (!(object instanceof String)) {
            throw new IllegalArgumentException(linkDecode(flagBit, ivSeed ^ saltPart));
        }
        PluginAccess.getInstance().getProxy().unregisterChannel((String)object);
    }

    @Override
    public void handleEvent(Object object, Object argument) {
        if (argument != null && !( argument instanceof ListenerRegistrar)) {
            throw new IllegalArgumentException(linkDecode1(zeroBits & allBits, keyPart) + argument.getClass().getCanonicalName());
        }
        if (!(object instanceof String)) {
            throw new IllegalArgumentException(linkDecode2(hoverShift, hashSeed ^ keyMask));
        }
        PluginAccess.getInstance().getProxy().registerChannel((String)object);
        if (argument != null) {
            // argument is known here to be a ListenerRegistrar; it is cast to Argument and applied
            // with an empty array because nullIndex is 0.
            PluginAccess.apply((Argument)argument, new Argument[nullIndex]);
        }
    }

    public ChannelRegistrar2(BungeeHost relatedHost) {
        // The host goes to AbstractPacketHandler; no other instance state is kept.
        super(relatedHost);
    }

    // Decrypts and caches the string at the given index; looked up by name in bootstrap
    private static String a(int index, long seed) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key depends on the caller's seed, and the result is cached per index, so the seed
        // passed on the first call for an index decides the cached text.
        long key = seed ^ 0x61L ^ 0x16f1f25b33929424L;
        if (decryptedCache[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            // Lookup failures become a RuntimeException, while key and decryption errors propagate
            // as the declared checked exceptions.
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            }
            catch (Exception e) {
                throw new RuntimeException(StringDecoder14.A("", (byte)105, 65));
            }
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte)(key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte)(key << (i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            cipher.init(2, factory.generateSecret(keySpec), new IvParameterSpec(new byte[8]));
            // Base64-decodes the stored entry, decrypts it and reads the plaintext as UTF-8.
            decryptedCache[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedCache[index];
    }

    /**
     * Casting to the inferred type parameter lets a checked Throwable escape without a throws
     * clause; the declared RuntimeException return is never produced.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Builds a MutableCallSite around a static method of this class, found by name with a
     * descriptor read from a decoded string, and adapts it with asType to the requested type; any
     * lookup failure becomes a RuntimeException naming the requested name and type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelRegistrar2.class, new String(new byte[]{(byte)97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(StringDecoder7.C("", (byte)112, 67), ChannelRegistrar2.class.getClassLoader())).asType(type));
        }
        catch (Exception exception) {
            throw new RuntimeException(FormatStringDecoderA.B("", (byte)112, 66) + name + StringDecoder12.D("", (byte)112, 68) + type.toString(), exception);
        }
    }

    private static String linkDecode(int x0, long x1) {
        // Cell 0 caches the linked call site; a cached LinkageError is rethrown by get on every
        // later call instead of relinking.
        CallSiteLinkage binding = CallSiteLinkage.cells.get(0);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType()), null);
            }
            catch (LinkageError linkageError) {
                binding = CallSiteLinkage.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the exact (int, long) String shape; site has already checked the
            // target type against linkType, so this call matches.
            return (String)((CallSite)binding.get()).getTarget().invokeExact(x0, x1);
        }
        catch (Throwable throwable) {
            // pass rethrows the target's exception unchanged, checked or not.
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 holds the handle with the bootstrap signature from bootstrapType, shared by all
        // three decode methods.
        CallSiteLinkage binding = CallSiteLinkage.cells.get(1);
        if (binding == null) {
            try {
                binding = CallSiteLinkage.keep(1, MethodHandles.lookup().findStatic(ChannelRegistrar2.class, "", bootstrapType()), null);
            }
            catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective failures are turned into the matching LinkageError so they can be
                // cached like the other linking errors.
                binding = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(reflectiveOperationException));
            }
            catch (LinkageError linkageError) {
                binding = CallSiteLinkage.keep(1, null, linkageError);
            }
        }
        return (MethodHandle)binding.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] arr = new Class[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, arr);
    }

    private static MethodType linkType() {
        // (int, long) returning String, the shape of the three decode methods and of a.
        Class<?>[] arr = new Class[]{Integer.TYPE, Long.TYPE};
        return MethodType.methodType(String.class, arr);
    }

    private static String linkDecode1(int n, long l) {
        // Same linking pattern as linkDecode but in cell 2; handleEvent calls it with index 0.
        CallSiteLinkage bundle = CallSiteLinkage.cells.get(2);
        if (bundle == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType());
                bundle = CallSiteLinkage.keep(2, object, null);
            }
            catch (LinkageError linkageError) {
                bundle = CallSiteLinkage.keep(2, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)bundle.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    private static String linkDecode2(int n, long l) {
        // Cell 3; handleEvent passes index 1 here.
        CallSiteLinkage bundle = CallSiteLinkage.cells.get(3);
        if (bundle == null) {
            try {
                Object object = CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(), "", linkType());
                bundle = CallSiteLinkage.keep(3, object, null);
            }
            catch (LinkageError linkageError) {
                bundle = CallSiteLinkage.keep(3, null, linkageError);
            }
        }
        try {
            return (String)((CallSite)bundle.get()).getTarget().invokeExact(n, l);
        }
        catch (Throwable throwable) {
            throw CallSiteLinkage.pass(throwable);
        }
    }

    // Caches linked call sites and method handles, or the error raised while linking them
    private static final class CallSiteLinkage {
        /**
         * Four slots: 0 for linkDecode, 1 for bootstrapHandle, 2 for linkDecode1 and 3 for
         * linkDecode2; a null slot means not yet linked.
         */
        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(4);
        /**
         * In every entry the shown code creates, exactly one of value and error is non-null.
         */
        final Object value;
        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int nn, Object object, LinkageError error) {
            // compareAndSet stores only if the slot is still null, and the re-read returns
            // whichever entry won, so a thread that loses the race discards its own result.
            cells.compareAndSet(nn, null, new CallSiteLinkage(object, error));
            return cells.get(nn);
        }

        Object get() {
            if (this.error != null) {
                throw this.error;
            }
            return this.value;
        }

        /**
         * Invokes the bootstrap handle with (lookup, name, type) and accepts only a CallSite whose
         * target type equals args[2]; any non-Error failure, these checks included, is wrapped in
         * BootstrapMethodError so callers can cache it as a LinkageError.
         */
        static Object site(MethodHandle handle, Object ... args) {
            try {
                Object object = handle.invokeWithArguments(args);
                if (!(object instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite)object).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return object;
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle taking at least two parameters with a Lookup first, invokes it, and
         * passes the result through an identity handle on the class in args[2], which casts the
         * result to that type.
         */
        static Object constant(MethodHandle handle, Object ... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>)args[2]).invoke(handle.invokeWithArguments(args));
            }
            catch (Error error) {
                throw error;
            }
            catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Returns the cause directly when it already is a LinkageError; otherwise picks
         * IllegalAccessError, NoSuchMethodError or NoSuchFieldError by exception type, falls back
         * to IncompatibleClassChangeError, and chains the original cause or the exception itself.
         */
        static LinkageError failure(ReflectiveOperationException reflectiveOperationException) {
            LinkageError linkageError;
            if (reflectiveOperationException.getCause() instanceof LinkageError) {
                return (LinkageError)reflectiveOperationException.getCause();
            }
            linkageError = new IncompatibleClassChangeError(reflectiveOperationException.getMessage());
            if (reflectiveOperationException instanceof IllegalAccessException) {
                linkageError = new IllegalAccessError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchMethodException) {
                linkageError = new NoSuchMethodError(reflectiveOperationException.getMessage());
            }
            if (reflectiveOperationException instanceof NoSuchFieldException) {
                linkageError = new NoSuchFieldError(reflectiveOperationException.getMessage());
            }
            linkageError.initCause(reflectiveOperationException.getCause() == null ? reflectiveOperationException : reflectiveOperationException.getCause());
            return linkageError;
        }

        /**
         * Same unchecked rethrow as the outer rethrow, used for failures from linked call sites.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
