/*
 * Bridges dispatcher messages to the proxy's channel registry: onSend unregisters the channel
 * named by a String message, while onReceive and forward register it and can also pass a listener
 * to the owner. Error texts for rejected arguments are built lazily. Each error helper links a
 * call site once through CallSiteCache, and that call site's target decrypts an entry of the
 * encoded table and keeps the result in decoded. The static initializer sizes both tables and
 * fills encoded, so that work is done before any helper can read them.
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

public class ChannelRegistrar2 extends AbstractMessageDispatcher<PluginHost> {

    private static long keyE;
    private static int maskC = Integer.rotateRight(0, 219);
    private static long keyF = Long.reverse(-7196267160285851313L);
    private static String[] encoded;
    private static String[] decoded;
    /**
     * Integer.reverse(0xC0000000) moves the top two bits to the bottom, giving 3; lengthU gets the
     * same value, so both tables have slots 0 to 2.
     */
    private static int lengthT = Integer.reverse(-1073741824);
    private static int lengthU = Integer.reverse(-1073741824);
    private static int maskG = Integer.rotateRight(8388608, 247);
    private static int maskJ = Integer.reverse(-1);
    private static long keyK = Long.reverse(-7196267160285851313L);
    private static int indexP = Integer.reverse(0);
    /**
     * 65536 is 2^16, and rotating right by 175 (175 mod 32 = 15) leaves 2; maskR is -1, so maskQ &
     * maskR selects slot 2.
     */
    private static int maskQ = Integer.rotateRight(65536, 175);
    private static int maskR = Integer.rotateRight(-1, 239);
    private static long keyS = Long.reverse(-7196267160285851313L);

    public ChannelRegistrar2(PluginHost pluginHost) {
        super(pluginHost);
    }

    /**
     * Runs from the static initializer after both arrays exist, so the writes into encoded have a
     * target; any failure is rethrown unchanged and fails class initialization.
     */
    private static void initStrings() {
        try {
            keyE = -969863450159381389L;
            long key = keyE ^ 0xb72f8bab00b33703L;

            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] rawKey = new byte[8];
            // Packs the long into the eight key bytes, most significant first; for i = 2, shifting
            // left by 16 and then unsigned right by 56 isolates the third-highest byte.
            rawKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                rawKey[i] = (byte) (key << (i * 8) >>> 56);
            }

            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));

            for (int i = 0, len = 1; i < len; i++) {
                switch (i) {
                    case 0:
                        // Fills slots 0 to 2 of encoded, the three slots that lengthU allows.
                        encoded[0] = FirstCipherText.decode("", (byte) 99, 69);
                        encoded[1] = SecondCipherText.decode("", (byte) 99, 69);
                        encoded[2] = ThirdCipherText.decode("", (byte) 99, 70);
                        break;
                    case 1:
                        encoded[0] = FallbackFirstCipherText.decode("", (byte) 99, 69);
                        encoded[1] = FallbackSecondCipherText.decode("", (byte) 99, 67);
                        encoded[2] = FallbackThirdCipherText.decode("", (byte) 99, 65);
                        break;
                    case 2:
                        encoded[0] = SharedText.decodeData("", (byte) 99, 68);
                        break;
                    case 4:
                        encoded[0] = SpareCipherText.decode("", (byte) 99, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Throws any Throwable, checked or not, without declaring it; the RuntimeException return type
     * lets callers write "throw rethrow(t)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
        throw (T) t;
    }

    /**
     * Resolves once, in cell 1, a static handle with the bootstrapType shape; a lookup failure is
     * stored as a LinkageError and is thrown again on every later call instead of being retried.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache cache = CallSiteCache.cells.get(1);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(1, MethodHandles.lookup().findStatic(ChannelRegistrar2.class, "", ChannelRegistrar2.bootstrapType()), null);
            } catch (ReflectiveOperationException reflective) {
                cache = CallSiteCache.keep(1, null, CallSiteCache.failure(reflective));
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) cache.get();
    }

    /**
     * Lookup, String, MethodType returning Object matches the parameter shape of bootstrap below.
     */
    private static MethodType bootstrapType() {
        Class<?>[] parameters = new Class[3];
        parameters[0] = MethodHandles.Lookup.class;
        parameters[1] = String.class;
        parameters[2] = MethodType.class;
        return MethodType.methodType(Object.class, parameters);
    }

    /**
     * Every error helper calls its target with invokeExact as (int, long) returning String, so the
     * linked target must have exactly this type.
     */
    private static MethodType decryptType() {
        Class<?>[] parameters = new Class[2];
        parameters[0] = int.class;
        parameters[1] = long.class;
        return MethodType.methodType(String.class, parameters);
    }

    /**
     * Links call site cell 0 on first use, then calls its current target with the slot index and
     * key to obtain the message text.
     */
    private static String unregisterChannelError(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(0);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(0, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrar2.decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking scheme as unregisterChannelError but keeps its call site in cell 3.
     */
    private static String registerChannelError(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(3);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(3, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrar2.decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    /**
     * Same linking scheme, using cell 2.
     */
    private static String listenerTypeError(int index, long key) {
        CallSiteCache cache = CallSiteCache.cells.get(2);
        if (cache == null) {
            try {
                cache = CallSiteCache.keep(2, CallSiteCache.site(ChannelRegistrar2.bootstrapHandle(), MethodHandles.lookup(), "", ChannelRegistrar2.decryptType()), null);
            } catch (LinkageError linkageError) {
                cache = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) cache.get()).getTarget().invokeExact(index, key);
        } catch (Throwable t) {
            throw CallSiteCache.pass(t);
        }
    }

    // Links a call site to the string decryptor below, which is looked up by name.
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelRegistrar2.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(DescriptorText.decode("", (byte) 11, 65),
                            ChannelRegistrar2.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(BootstrapErrorText.decode("", (byte) 11, 69) + name
                    + SharedText.decode("", (byte) 11, 65) + type.toString(), e);
        }
    }

    // Decrypts the string at the given index once and caches it.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // Both constants are folded into the caller's key before the DES key bytes are derived, so
        // callers pass a pre-masked value rather than the raw key.
        key = key ^ 0x4aL ^ 0xb72f8bab00b33703L;

        // A slot is decrypted only while its decoded entry is null; later calls with that index
        // return the stored string whatever key they pass.
        if (decoded[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory = null;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringDecoderF.decode("", (byte) 0x4d, 65));
            }

            byte[] rawKey = new byte[8];
            rawKey[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                rawKey[i] = (byte) (key << (i * 8) >>> 56);
            }

            // The IV is eight zero bytes; the stored text is Base64 and is decoded to ciphertext
            // first, then the plaintext is read as UTF-8.
            cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(new DESKeySpec(rawKey)), new IvParameterSpec(new byte[8]));
            decoded[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[index])), StandardCharsets.UTF_8);
        }

        return decoded[index];
    }

    @Override
    public void onSend(Object message) {
        if (!(message instanceof String)) {
            // A non-String message is rejected with the text held in slot 2.
            throw new IllegalArgumentException(unregisterChannelError(maskQ & maskR, keyS));
        }

        // The message is used as the channel name on the proxy reached through the owning host.
        owner.getOwner().getProxy().unregisterChannel((String) message);
    }

    @Override
    public void onReceive(Object message) {
        // Receiving registers the channel without attaching any listener.
        forward(message, null);
    }

    @Override
    public void forward(Object message, Object listenerExec) {
        // A null listener is allowed and only skips the handler registration at the end.
        if (listenerExec != null && !(listenerExec instanceof PluginListenerRegistrar)) {
            throw new IllegalArgumentException(listenerTypeError(maskC, keyF) + listenerExec.getClass().getCanonicalName());
        }
        if (!(message instanceof String)) {
            // maskG is 2^23 rotated right by 23 (247 mod 32), which gives 1, and maskJ is -1, so
            // this message comes from slot 1.
            throw new IllegalArgumentException(registerChannelError(maskG & maskJ, keyK));
        }

        // The channel is registered before the listener is handed over, so a failing cast below
        // happens after registration.
        owner.getOwner().getProxy().registerChannel((String) message);
        if (listenerExec != null) {
            // indexP is Integer.reverse(0), which is 0, so the extra handlers array is empty.
            owner.registerHandlers((MessageHandler2) listenerExec, new MessageHandler2[indexP]);
        }
    }

    /**
     * Holds one linked value or one linkage error per slot: slot 1 holds the bootstrap handle, and
     * slots 0, 2 and 3 hold the call sites of the three error helpers.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(4);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int index, Object value, LinkageError error) {
            // compareAndSet lets only the first racing thread store its result; each caller then
            // returns whatever that slot now holds, so all threads share one call site or one
            // error.
            cells.compareAndSet(index, null, new CallSiteCache(value, error));
            return cells.get(index);
        }

        Object get() {
            // A stored error is thrown again on every access, so a failed link is never retried.
            if (error != null) throw error;
            return value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) throw new ClassCastException();
                // Checks that the call site's target type equals the requested MethodType passed
                // as the third argument; a mismatch is raised as WrongMethodTypeException.
                if (!((CallSite) result).getTarget().type().equals(args[2])) throw new WrongMethodTypeException();
                return result;
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                // Errors pass through as they are, while any other failure is wrapped in
                // BootstrapMethodError, so callers only ever see a LinkageError from linking.
                throw new BootstrapMethodError(throwable);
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
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        static LinkageError failure(ReflectiveOperationException exception) {
            // A LinkageError cause is returned directly; otherwise the exception is mapped to the
            // matching error type, IncompatibleClassChangeError by default, and keeps the original
            // cause.
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError) exception.getCause();
            }
            LinkageError error = new IncompatibleClassChangeError(exception.getMessage());
            if (exception instanceof IllegalAccessException) error = new IllegalAccessError(exception.getMessage());
            if (exception instanceof NoSuchMethodException) error = new NoSuchMethodError(exception.getMessage());
            if (exception instanceof NoSuchFieldException) error = new NoSuchFieldError(exception.getMessage());
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable t) throws T {
            throw (T) t;
        }
    }

    static {
        // Static field initializers have already run at this point, so lengthU and lengthT are 3
        // before the arrays are created and before initStrings writes into encoded.
        encoded = new String[lengthU];
        decoded = new String[lengthT];
        initStrings();
    }
}
