/*
 * Decides whether a chat message counts as directed chat by checking TownyChat's player listener
 * for the sender. On any throwable it logs the error and turns that check off for later calls on
 * the same instance. The log text comes from a two-entry table of Base64 ciphertext: the static
 * initializer fills encoded, and a(int, long) decrypts an entry with DES on first use and caches
 * it in decoded. Table reads go through logPrefix and logInfix, which link a call site to a(int,
 * long) via bootstrap on first call and keep the linked site, or the linking error, in a shared
 * three-cell Linkage array.
 */
package com.prisarel.chat;

import com.palmergames.bukkit.TownyChat.Chat;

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

import org.bukkit.entity.Player;

public class ChatFilterHook {

    /**
     * Integer.reverse(0) is 0, so bit 0 is clear and both the non-directed result and the failure
     * result are false.
     */
    private static final int flags = Integer.reverse(0);
    private static final int flags_error = Integer.reverse(0);

    /**
     * Once a failure sets this to false, nothing in the class sets it back, so later calls skip
     * the TownyChat lookup and return false.
     */
    private boolean useDirected = true;
    /**
     * Reversing MIN_VALUE moves its top bit to bit 0, giving 1, so a sender found in directedChat
     * yields true; flags_directed_error is 0, so a failure disables the lookup.
     */
    private static final int flags_directed = Integer.reverse(Integer.MIN_VALUE);
    private static final int flags_directed_error = Integer.reverse(0);

    /**
     * The result is true only when useDirected is set and directedChat contains the sender;
     * message is used only in the failure log.
     */
    public boolean isDirected(Player sender, String message) {
        try {
            return useDirected && Chat.getTownyChat().getTownyPlayerListener().directedChat.containsKey(sender)
                    ? (flags_directed & 1) != 0 : (flags & 1) != 0;
        } catch (Throwable t) {
            // Builds the log line as table entry 0, then the message, then table entry 1, then the
            // sender name; prefixIndex & indexMask is 0 & -1, which is 0.
            ChatLogger.log(ChatFilterHook.logPrefix(ChatFilterHook.prefixIndex & ChatFilterHook.indexMask, ChatFilterHook.time) +
                    message + ChatFilterHook.logInfix(ChatFilterHook.infixIndex, ChatFilterHook.time) + sender.getName(), t);
            useDirected = flags_directed_error != 0;
            return flags_error != 0;
        }
    }

    /**
     * Shift counts are taken mod 32: -1>>>51 is -1>>>19, which is 0x1FFF, and ~51+1 is -51, which
     * acts as 13, giving 0xFFFFE000; OR-ing them gives -1, a mask that keeps every bit.
     */
    private static final int indexMask = (-1 >>> 51 | -1 << ~51 + 1) & ~0;
    private static final int prefixIndex = (0 >>> 112 | 0 << -112) & ~0;
    /**
     * 8>>>67 acts as 8>>>3, which is 1, and 8<<-67 acts as 8<<29, which overflows to 0, so
     * infixIndex is 1.
     */
    private static final int infixIndex = (8 >>> 67 | 8 << -67) & ~0;

    private static final long time = Long.reverse(2458322544361466069L);

    private static long seed;

    /**
     * 4>>>129 acts as 4>>>1, which is 2, and 4<<-129 acts as 4<<31, which is 0, so the cache has
     * two slots, matching encoded.
     */
    private static final String[] decoded = new String[4 >>> 129 | 4 << -129];

    private static final String[] encoded;
    static {
        // 2^21>>>212 acts as 2^21>>>20, which is 2, and the left shift by 12 overflows to 0,
        // giving two entries; the array must exist before loadStrings writes into it.
        encoded = new String[2097152 >>> 212 | 2097152 << ~212 + 1];
        loadStrings();
    }
    private static void loadStrings() {
        try {
            seed = -6118140153192138743L;
            long initKey = seed ^ 0x9f8119d5c715d28cL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bytes = new byte[8];
            // bytes[0] takes the top byte, and each later shift left by 8*i1 then >>>56 takes the
            // next byte, so the array holds initKey in big-endian order as the eight-byte DES key.
            bytes[0] = (byte) (initKey >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                bytes[i1] = (byte) (initKey << i1 * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            String[] es = encoded;
            // steps is 1, so the loop body runs once with step 0, which fills both es[0] and
            // es[1].
            for (int step = 0, steps = 1; step < steps; step++) {
                switch (step) {
                    case 0:
                        es[0] = FormatStringDecryptor.decrypt("", (byte) 0x72, 0x44);
                        es[1] = StringDecoder14.decode("", (byte) 0x72, 0x42);
                        break;
                    case 1:
                        es[0] = KeyDecoder.decode("", (byte) 0x72, 0x46);
                        es[1] = CommandStringDecryptor.decrypt("", (byte) 0x72, 0x43);
                        break;
                    case 2:
                        es[0] = StringDecodeException.decode("", (byte) 0x72, 0x41);
                        break;
                    case 4:
                        es[0] = MessageDecryptor.decrypt("", (byte) 0x72, 0x44);
                        break;
                }
            }
        } catch (Throwable t) {
            // Any failure propagates out of the static initializer, so the class fails to
            // initialize.
            throw rethrow(t);
        }
    }

    /**
     * T is inferred as an unchecked type at the call site, so checked throwables pass without a
     * throws clause; the method never returns, and its return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Looked up by name from bootstrap; decrypts and caches entry i of the string table
    private static String a(int i, long key) throws InvalidAlgorithmParameterException, InvalidKeyException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key is XOR-ed with 0x4d and the same constant loadStrings uses, then split into
        // eight big-endian DES key bytes.
        long time = key ^ 0x4d ^ 0x9f8119d5c715d28cL;
        // Only the first call for an index decrypts; later calls return the cached string.
        if (decoded[i] == null) {
            Cipher cipher;
            SecretKeyFactory keyFactory;
            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                keyFactory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e1) {
                throw new RuntimeException(DefaultKeys.decode("", (byte) 0x37, 0x46));
            }
            byte[] bytes = new byte[8];
            bytes[0] = (byte) (time >>> 56);
            for (int i1 = 1; i1 < 8; i1++) {
                bytes[i1] = (byte) (time << i1 * 8 >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(bytes)), new IvParameterSpec(new byte[8]));
            // The entry is Base64-decoded, DES-decrypted and read as UTF-8.
            decoded[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encoded[i])), StandardCharsets.UTF_8);
        }
        return decoded[i];
    }

    // Caches a linked call site or bootstrap handle, or the error raised while linking it
    private static final class Linkage {
        /**
         * Cell 0 holds the logPrefix call site, cell 1 the bootstrap handle, and cell 2 the
         * logInfix call site.
         */
        private static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(3);
        final Object value;
        final LinkageError error;
        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int i, Object value, LinkageError error) {
            // compareAndSet stores only into an empty cell, so if two threads link at once, both
            // get back whichever result was stored first.
            cells.compareAndSet(i, null, new Linkage(value, error));
            return cells.get(i);
        }

        Object get() {
            // A stored error is rethrown on every call, so a failed link fails the same way each
            // time without retrying.
            if (this.error != null) {
                throw this.error;
            } else {
                return this.value;
            }
        }

        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                // arguments are the lookup, the name and the expected MethodType; the result must
                // be a CallSite whose target type equals arguments[2].
                Object o = bootstrap.invokeWithArguments(arguments);
                if (!(o instanceof CallSite))
                    throw new ClassCastException();
                if (!((CallSite) o).getTarget().type().equals(arguments[2]))
                    throw new WrongMethodTypeException();
                return o;
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                // The bootstrap handle must take at least two parameters with a Lookup first; its
                // result is passed through an identity handle for the Class in arguments[2], which
                // casts it.
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class)
                    throw new BootstrapMethodError();
                return MethodHandles.identity((Class<?>) arguments[2]).invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error e) {
                throw e;
            } catch (Throwable thrown) {
                throw new BootstrapMethodError(thrown);
            }
        }

        static LinkageError failure(ReflectiveOperationException e) {
            LinkageError n;
            // A LinkageError cause is returned as is; otherwise the reflective exception is mapped
            // to the matching error, with IncompatibleClassChangeError as the default.
            if (e.getCause() instanceof LinkageError) {
                n = (LinkageError) e.getCause();
                return n;
            }
            LinkageError cause = new IncompatibleClassChangeError(e.getMessage());
            if (e instanceof IllegalAccessException)
                cause = new IllegalAccessError(e.getMessage());
            if (e instanceof NoSuchMethodException)
                cause = new NoSuchMethodError(e.getMessage());
            if (e instanceof NoSuchFieldException)
                cause = new NoSuchFieldError(e.getMessage());
            // The new error keeps the underlying cause, or the reflective exception itself when
            // there is none.
            cause.initCause(e.getCause() == null ? e : e.getCause());
            return cause;
        }

        static <T extends Throwable> RuntimeException pass(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    private static MethodType siteType() {
        // Matches a(int, long) and the invokeExact calls in logPrefix and logInfix.
        return MethodType.methodType(String.class, int.class, long.class);
    }

    // Links a string lookup call site to a(int, long)
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            // asType adapts the found handle to the requested type before it is wrapped in a
            // MutableCallSite; a failure produces a RuntimeException naming the requested name and
            // type.
            return new MutableCallSite(lookup.findStatic(ChatFilterHook.class, new String(new byte[]{(byte) 0x61}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(StringDecoder14.decodeDescriptor("", (byte) 0x51, 0x44), ChatFilterHook.class.getClassLoader()))
                    .asType(type));
        } catch (Exception e) {
            throw new RuntimeException(StringDecoder.decodePrefix("", (byte) 0x51, 0x45) + name + StringDecoder.decodeInfix("", (byte) 0x51, 0x43) + type.toString(), e);
        }
    }

    private static String logPrefix(int i, long key) {
        Linkage cs = Linkage.cells.get(0);
        if (cs == null) {
            try {
                // siteType is passed as arguments[2], so Linkage.site checks that the linked
                // target has exactly the (int, long) to String shape.
                cs = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(0, null, e);
            }
        }

        try {
            // invokeExact requires an exact type match, which the int and long arguments and the
            // String cast provide.
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(i, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

    private static MethodHandle bootstrapHandle() {
        Linkage cs = Linkage.cells.get(1);
        if (cs == null) {
            try {
                // The handle, or the error mapped from a failed lookup, is cached in cell 1 and
                // shared by both string readers.
                cs = Linkage.keep(1, MethodHandles.lookup().findStatic(ChatFilterHook.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                cs = Linkage.keep(1, null, Linkage.failure(e));
            } catch (LinkageError e) {
                cs = Linkage.keep(1, null, e);
            }
        }
        return (MethodHandle) cs.get();
    }

    private static String logInfix(int i, long key) {
        Linkage cs = Linkage.cells.get(2);
        if (cs == null) {
            try {
                // Same linking as logPrefix, but cached in cell 2, so each reader links its own
                // call site once.
                cs = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "", siteType()), null);
            } catch (LinkageError e) {
                cs = Linkage.keep(2, null, e);
            }
        }

        try {
            return (String) ((CallSite) cs.get()).getTarget().invokeExact(i, key);
        } catch (Throwable t) {
            throw Linkage.pass(t);
        }
    }

}
