/*
 * Pulls the netty Channel out of a BungeeCord PendingConnection by reading two fields found
 * reflectively: first the ChannelWrapper held by InitialHandler, then the Channel held by that
 * wrapper. The static initializer sizes two string tables, fills the ciphertext table and resolves
 * both fields, so getChannel relies on class initialization having finished. Text for the failure
 * log is produced on demand: linkStringA and linkStringB link a MutableCallSite through bootstrap,
 * whose target is method a, which DES-decrypts a Base64 table entry and caches it. BootstrapCell
 * stores each linked result or linkage error once, in a shared atomic array.
 */
package com.prisarel.chat;

import io.netty.channel.Channel;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.annotation.Nullable;
import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import net.md_5.bungee.api.connection.PendingConnection;
import net.md_5.bungee.connection.InitialHandler;
import net.md_5.bungee.netty.ChannelWrapper;

public class ChannelResolver {

    /**
     * Found in the static initializer; read on the ChannelWrapper to obtain the netty Channel.
     */
    private static final Field channelField;
    /**
     * Field of InitialHandler typed ChannelWrapper, the first hop of the lookup.
     */
    private static final Field wrapperField;

    /**
     * The cast to InitialHandler makes any other PendingConnection implementation throw
     * ClassCastException, which is handled by the same catch as reflective failures. target is
     * only used to name its class in the log message, so it must be non-null.
     */
    @Nullable
    public static Channel getChannel(Object target, PendingConnection connection) {
        try {
            InitialHandler handler = (InitialHandler) connection;
            ChannelWrapper wrapper = (ChannelWrapper) wrapperField.get(handler);
            return (Channel) channelField.get(wrapper);
        } catch (Exception ex) {
            // zeroMask & minusOneMaskTwo is 0 & -1 = 0, and minIntMask & minusOneMask is 1 & -1 =
            // 1, so the message is table entry 0, then the target's canonical class name, then
            // entry 1. The exception goes to DebugLog alongside it.
            DebugLog.log(linkStringA((zeroMask & minusOneMaskTwo), longMask) + target.getClass().getCanonicalName() + linkStringB(minIntMask & minusOneMask, longMaskTwo), ex);
            // Null reports failure to the caller, matching the @Nullable contract.
            return null;
        }
    }

    private static int zeroCount;
    private static int stringCount;
    private static int stringTableSize;
    /**
     * Cache of decoded text, filled on demand by a; a null slot means that index has not been
     * decoded yet.
     */
    private static String[] decryptedStrings;
    /**
     * Base64 ciphertext per index, filled by initStrings.
     */
    private static String[] encryptedStrings;
    /**
     * Set in initStrings, where it is XORed with a fixed mask to form the DES key.
     */
    private static long cipherSeed;
    private static int zeroMask;
    private static int minusOneMaskTwo;
    private static long longMask;
    private static int minIntMask;
    private static int minusOneMask;
    private static long longMaskTwo;
    private static int handlerIndex;
    private static int zeroIndex;

    static {
        zeroMask = Integer.reverse(0);
        minusOneMaskTwo = Integer.reverse(-1);
        longMask = Long.reverse(7194764876032670483L);
        // Reversing Integer.MIN_VALUE moves bit 31 to bit 0, giving 1.
        minIntMask = Integer.reverse(Integer.MIN_VALUE);
        minusOneMask = Integer.reverse(-1);
        longMaskTwo = Long.reverse(7194764876032670483L);
        zeroCount = Integer.reverse(0);
        // Integer.reverse(2^30) moves bit 30 to bit 1, giving 2 cache slots.
        stringCount = Integer.reverse(1073741824);
        // 2^30 >>> 29 is 2; the << -29 shifts left by 3 and pushes bit 30 out of the int, giving
        // 0; 2 | 0 = 2, and & ~0 keeps it, so the ciphertext table also has 2 slots.
        stringTableSize = (1073741824 >>> 29 | 1073741824 << -29) & ~0;
        // Both indices reverse to 0, so each lookup takes the first field of the requested type.
        handlerIndex = Integer.reverse(0);
        zeroIndex = Integer.reverse(0);
        // Both arrays must exist before initStrings writes to encryptedStrings.
        decryptedStrings = new String[stringCount];
        encryptedStrings = new String[stringTableSize];
        // Any failure inside is rethrown unchecked, which aborts class initialization.
        initStrings();
        // InitialHandler -> ChannelWrapper -> netty Channel
        wrapperField = ReflectionHelper.findFieldByTypeIndex(InitialHandler.class, ChannelWrapper.class, handlerIndex);
        channelField = ReflectionHelper.findFieldByTypeIndex(ChannelWrapper.class, Channel.class, zeroIndex);
    }

    private static void initStrings() {
        try {
            cipherSeed = -3972660440729707559L;
            // a derives its key by XORing with the same mask, after first XORing 31 into its
            // argument.
            long key = cipherSeed ^ 0xfdcbcca722b3a499L;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] keyBytes = new byte[8];
            // Big-endian split: byte 0 is the top 8 bits, and for i from 1 to 7, shifting left by
            // 8*i and then unsigned right by 56 isolates byte i; for example 0x0102030405060708
            // yields 01 02 03 04 05 06 07 08.
            keyBytes[0] = (byte) (key >>> 56);
            for (int i = 1; i < 8; i++) {
                keyBytes[i] = (byte) ((key << i * 8) >>> 56);
            }
            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            // An 8-byte zero IV, matching the DES block size.
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            // Mode 2 is Cipher.DECRYPT_MODE.
            cipher.init(2, secretKey, iv);
            // With limit 1 the loop runs once with i = 0, which fills slots 0 and 1.
            int limit = 1;
            for (int i = 0; i < limit; i++) {
                switch (i) {
                    case 0:
                        encryptedStrings[0] = StringDecoderHelper.decode("", (byte) 82, 66);
                        encryptedStrings[1] = TextDecoderHelper.unscramble("", (byte) 82, 68);
                        break;
                    case 1:
                        encryptedStrings[0] = StringCodecHelper.reveal("", (byte) 82, 70);
                        encryptedStrings[1] = TextCodec.reveal("", (byte) 82, 70);
                        break;
                    case 2:
                        encryptedStrings[0] = StringCodecHelper.restore("", (byte) 82, 69);
                        break;
                    case 4:
                        encryptedStrings[0] = StringUnmasker.decode("", (byte) 82, 66);
                        break;
                }
            }
        } catch (Throwable throwable) {
            // rethrow lets a checked Throwable leave a method without a throws clause, because the
            // cast to T is unchecked.
            throw rethrow(throwable);
        }
    }

    // Looked up by the name "a" from bootstrap, so the name must stay.
    private static String a(int index, long key) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // index and key arrive from the call site target invoked by linkStringA or linkStringB.
        key ^= 31L;
        long desKey = key ^ 0xfdcbcca722b3a499L;
        // Each index is decrypted at most once while its slot stays filled; later calls return the
        // cached string.
        if (decryptedStrings[index] == null) {
            Cipher cipher;
            SecretKeyFactory secretKeyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                secretKeyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                throw new RuntimeException(TextCodec.restore("", (byte) 88, 69));
            }

            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (desKey >>> 56);

            for (int i = 1; i < 8; ++i) {
                keyBytes[i] = (byte) ((desKey << i * 8) >>> 56);
            }

            DESKeySpec keySpec = new DESKeySpec(keyBytes);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
            IvParameterSpec iv = new IvParameterSpec(new byte[8]);
            cipher.init(2, secretKey, iv);
            // Base64-decodes the slot, decrypts it and reads the plaintext as UTF-8. Given the
            // table sizes, index must be 0 or 1, otherwise array access throws.
            decryptedStrings[index] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStrings[index])), StandardCharsets.UTF_8);
        }
        return decryptedStrings[index];
    }

    /**
     * Finds static method a with a descriptor from TextUnmasker, adapts it to the requested type
     * and wraps it in a MutableCallSite. Failures become a RuntimeException carrying the name and
     * type.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup.findStatic(ChannelResolver.class, new String(new byte[]{(byte) 97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(TextUnmasker.unmask("", (byte) 65, 65), ChannelResolver.class.getClassLoader())).asType(type));
        } catch (Exception ex) {
            throw new RuntimeException(MessageDecoderHelper.unscramble("", (byte) 65, 68) + name + MessageCodecHelper.decode("", (byte) 65, 66) + type.toString(), ex);
        }
    }

    /**
     * The RuntimeException return type only lets callers write throw rethrow(...); the method
     * never returns normally.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    /**
     * On first use, links cell 0 through bootstrapHandle and BootstrapCell.site, typed (int, long)
     * -> String. It then invokes the site's current target. A LinkageError is stored in the cell,
     * so later calls rethrow it rather than linking again.
     */
    private static String linkStringA(int index, long obfLong) {
        ChannelResolver.BootstrapCell bootstrapCell = ChannelResolver.BootstrapCell.cells.get(0);
        if (bootstrapCell == null) {
            try {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(0, ChannelResolver.BootstrapCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(0, null, linkageError);
            }
        }

        try {
            // invokeExact needs exact types, int and long in and String out, which decryptType
            // supplies.
            return (String) ((CallSite) bootstrapCell.get()).getTarget().invokeExact(index, obfLong);
        } catch (Throwable throwable) {
            throw ChannelResolver.BootstrapCell.pass(throwable);
        }
    }

    /**
     * Cell 1 caches the bootstrap method handle shared by both linkString methods. Reflective
     * failures are turned into LinkageError through failure so they can be cached like other
     * linkage errors.
     */
    private static MethodHandle bootstrapHandle() {
        ChannelResolver.BootstrapCell bootstrapCell = ChannelResolver.BootstrapCell.cells.get(1);
        if (bootstrapCell == null) {
            try {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(1, MethodHandles.lookup().findStatic(ChannelResolver.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(1, null, ChannelResolver.BootstrapCell.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(1, null, linkageError);
            }
        }

        return (MethodHandle) bootstrapCell.get();
    }

    /**
     * Matches bootstrap's signature, (Lookup, String, MethodType) -> Object.
     */
    private static MethodType bootstrapType() {
        Class<?>[] params = new Class<?>[]{MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType decryptType() {
        Class<?>[] params = new Class<?>[]{int.class, long.class};
        return MethodType.methodType(String.class, params);
    }

    /**
     * Same steps as linkStringA, but with cell 2, so this caller has its own call site.
     */
    private static String linkStringB(int index, long obfLong) {
        ChannelResolver.BootstrapCell bootstrapCell = ChannelResolver.BootstrapCell.cells.get(2);
        if (bootstrapCell == null) {
            try {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(2, ChannelResolver.BootstrapCell.site(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError linkageError) {
                bootstrapCell = ChannelResolver.BootstrapCell.keep(2, null, linkageError);
            }
        }

        try {
            return (String) ((CallSite) bootstrapCell.get()).getTarget().invokeExact(index, obfLong);
        } catch (Throwable throwable) {
            throw ChannelResolver.BootstrapCell.pass(throwable);
        }
    }

    /**
     * Immutable holder of either a linked value or the LinkageError from linking. cells has one
     * slot per link point: 0 and 2 for call sites, 1 for the bootstrap handle.
     */
    private static final class BootstrapCell {
        static final AtomicReferenceArray<ChannelResolver.BootstrapCell> cells = new AtomicReferenceArray(3);
        final Object value;
        final LinkageError error;

        BootstrapCell(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static ChannelResolver.BootstrapCell keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps the first cell stored when threads race. Reading the slot back
            // returns the winner, so every caller sees the same value or error.
            cells.compareAndSet(index, (ChannelResolver.BootstrapCell)null, new ChannelResolver.BootstrapCell(value, error));
            return (ChannelResolver.BootstrapCell)cells.get(index);
        }

        /**
         * Rethrowing the stored error makes a failed link fail each call in the same way.
         */
        Object get() {
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        /**
         * Invokes the bootstrap handle with lookup, name and type. It rejects a result that is not
         * a CallSite or whose target type differs from args[2]. Errors pass through unchanged, and
         * other throwables are wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... args) {
            try {
                Object callSite = handle.invokeWithArguments(args);
                if (!(callSite instanceof CallSite)) {
                    throw new ClassCastException();
                } else if (!((CallSite)callSite).getTarget().type().equals((MethodType)args[2])) {
                    throw new WrongMethodTypeException();
                } else {
                    return callSite;
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * Requires a handle with at least two parameters and Lookup first. It invokes the handle
         * and passes the result through an identity handle for the class in args[2], which casts
         * it to that class.
         */
        static Object constant(MethodHandle handle, Object... args) {
            try {
                if (handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                } else {
                    return MethodHandles.identity((Class)args[2]).invoke(handle.invokeWithArguments(args));
                }
            } catch (Error err) {
                throw err;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as is. Otherwise IllegalAccessException maps to
         * IllegalAccessError, NoSuchMethodException to NoSuchMethodError, NoSuchFieldException to
         * NoSuchFieldError, and anything else to IncompatibleClassChangeError. The result gets the
         * original cause attached, or the exception itself if it has none.
         */
        static LinkageError failure(ReflectiveOperationException exception) {
            if (exception.getCause() instanceof LinkageError) {
                return (LinkageError)exception.getCause();
            } else {
                LinkageError linkageError = new IncompatibleClassChangeError(exception.getMessage());
                if (exception instanceof IllegalAccessException) {
                    linkageError = new IllegalAccessError(exception.getMessage());
                }

                if (exception instanceof NoSuchMethodException) {
                    linkageError = new NoSuchMethodError(exception.getMessage());
                }

                if (exception instanceof NoSuchFieldException) {
                    linkageError = new NoSuchFieldError(exception.getMessage());
                }

                ((LinkageError)linkageError).initCause(exception.getCause() == null ? exception : exception.getCause());
                return (LinkageError)linkageError;
            }
        }

        /**
         * Same unchecked rethrow as rethrow, used on invocation failures.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }
}
