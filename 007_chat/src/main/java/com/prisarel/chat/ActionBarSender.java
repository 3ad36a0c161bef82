/*
 * Sends text to a player's action bar through the Spigot chat API, once the constructor has
 * checked by reflection that the needed Player and Player.Spigot methods exist. The method names
 * for those checks are stored as Base64 text, decrypted on first use by the static method a and
 * cached by index in enabled. Calls to a go through call sites built at runtime: linkFirst and
 * linkSecond obtain a CallSite from a handle of bootstrap type, memoize it in
 * CallSiteLinkage.cells and invoke its target. The static initializer fills encodedStrings before
 * any constructor can run, because class initialization completes first.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Array;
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

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.entity.Player;

public class ActionBarSender implements MessageSender {

    /**
     * Reversed in the static block and passed to a as the key input for the first method name.
     */
    private static long firstNameKey;

    private static int noParameters;

    private static int secondIndexMask;

    private static int emptyArrayLength;

    private static long cipherKey;

    private static int secondIndexBits;

    private static long secondNameKey;

    /**
     * Base64 ciphertexts, one per index; filled by initEncodedStrings.
     */
    private static String[] encodedStrings;

    private static int cacheSize;

    private static int firstIndexBits = Integer.reverse(0);

    private static int encodedCount;

    /**
     * Cache of decrypted strings, indexed like encodedStrings; a slot stays null until a decrypts
     * it.
     */
    private static String[] enabled;

    private static int firstParameterSlot;

    private static int parameterCount;

    private static int secondParameterSlot;

    /**
     * Shift distances are taken mod 32 (178 becomes 18, and -178 becomes 14), so -1>>>18 | -1<<14
     * is -1 and the mask keeps every bit.
     */
    private static int firstIndexMask = (-1 >>> 178 | -1 << ~178 + 1) & ~0;

    static {
        // Worked values: Integer.reverse(1073741824) moves bit 30 to bit 1, giving 2;
        // reverse(MIN_VALUE) is 1, reverse(-1) is -1 and reverse(0) is 0, and shifting 0 gives 0.
        // So there are two cache slots, two encoded strings and two parameters at slots 0 and 1.
        firstNameKey = Long.reverse(2612856335373311503L);
        noParameters = (0 >>> 148 | 0 << ~148 + 1) & ~0;
        secondIndexBits = Integer.reverse(Integer.MIN_VALUE);
        secondIndexMask = Integer.reverse(-1);
        secondNameKey = Long.reverse(2612856335373311503L);
        parameterCount = Integer.reverse(1073741824);
        firstParameterSlot = Integer.reverse(0);
        secondParameterSlot = Integer.reverse(Integer.MIN_VALUE);
        emptyArrayLength = 0 >>> 49 | 0 << -49;
        cacheSize = Integer.reverse(1073741824);
        encodedCount = Integer.reverse(1073741824);
        enabled = new String[cacheSize];
        encodedStrings = new String[encodedCount];
        // Must come after both arrays are allocated, since it writes into encodedStrings.
        initEncodedStrings();
    }

    @Override
    public void send(Player player, String text) {
        // fromLegacyText turns text with legacy formatting codes into components for the
        // ACTION_BAR position.
        player.spigot().sendMessage(ChatMessageType.ACTION_BAR, TextComponent.fromLegacyText(text));
    }

    public ActionBarSender() throws NoSuchMethodException {
        // Index 0 & -1 is 0. Only existence matters: the returned Method is discarded, and a
        // missing method makes construction fail with NoSuchMethodException.
        Player.class.getMethod(linkFirst(firstIndexBits & firstIndexMask, firstNameKey), new Class[noParameters]);
        Class spigotClass = Player.Spigot.class;
        String methodName = linkSecond(secondIndexBits & secondIndexMask, secondNameKey);
        Class[] parameters = new Class[parameterCount];
        parameters[firstParameterSlot] = ChatMessageType.class;
        // A zero-length array instance is made only to get the BaseComponent[] class, the varargs
        // type that send passes.
        parameters[secondParameterSlot] = Array.newInstance(BaseComponent.class, emptyArrayLength).getClass();
        // Index 1 & -1 is 1. The parameter types (ChatMessageType, BaseComponent[]) match the
        // sendMessage call made in send.
        spigotClass.getMethod(methodName, parameters);
    }

    // Looked up by name from the bootstrap method; decrypts and caches the string at the given index
    private static String a(int index, long value)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException {
        // The key is derived from the caller's value, so each call site supplies its own key
        // material.
        long key = value ^ 0x43L ^ 0x66cf2886dad5b08fL;
        // Decrypts at most once per index in the normal case. Concurrent first calls may each
        // decrypt, and they store the same result.
        if (enabled[index] == null) {
            Cipher cipher;
            SecretKeyFactory factory;

            try {
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // Any failure to obtain the cipher or key factory becomes an unchecked
                // RuntimeException.
                throw new RuntimeException(ErrorTextDecoder.decode("", (byte) 70, 68));
            }

            // split the key into its eight bytes, highest first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                // For position 1, key << 8 drops the top byte and >>> 56 leaves the second-highest
                // byte, so the array holds the key in big-endian order.
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }

            // Mode 2 is Cipher.DECRYPT_MODE, and DESKeySpec reads the eight bytes built above.
            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));
            // Base64 is decoded first, then the bytes are decrypted and read as UTF-8.
            enabled[index] = new String(
                    cipher.doFinal(Base64.getDecoder().decode(encodedStrings[index])),
                    StandardCharsets.UTF_8
            );
        }
        return enabled[index];
    }

    private static void initEncodedStrings() {
        try {
            cipherKey = -1119020354940091801L;
            long key = cipherKey ^ 0x66cf2886dad5b08fL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[]{},
                    StandardCharsets.UTF_8));

            // split the key into its eight bytes, highest first
            byte[] keyBytes = new byte[8];
            keyBytes[0] = (byte) (int) (key >>> 56);
            for (int position = 1; position < 8; position++) {
                keyBytes[position] = (byte) (int) (key << position * 8 >>> 56);
            }

            cipher.init(2, factory.generateSecret(new DESKeySpec(keyBytes)), new IvParameterSpec(new byte[8]));

            // With size 1 the loop runs only for i = 0, so case 0 fills both slots.
            int size = 1;
            for (int i = 0; i < size; i++) {
                switch (i) {
                    case 0:
                        encodedStrings[0] = ChatStringDecoder.decode("", (byte) 56, 67);
                        encodedStrings[1] = ChatStringDecoder.unmask("", (byte) 56, 66);
                        break;
                    case 1:
                        encodedStrings[0] = ClickStringDecryptor.decrypt("", (byte) 56, 67);
                        encodedStrings[1] = CommandStringDecryptor.decrypt("", (byte) 56, 65);
                        break;
                    case 2:
                        encodedStrings[0] = ExtraStringDecoder.decode("", (byte) 56, 68);
                        break;
                    case 4:
                        encodedStrings[0] = ChatStringDecoder.decipher("", (byte) 56, 68);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable e) {
            // rethrow lets any Throwable, checked ones included, leave the static initializer
            // unchanged, which fails class initialization.
            throw rethrow(e);
        }
    }

    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType methodType) {
        try {
            // asType adapts the found handle to the type the caller requested. A failed adaptation
            // or lookup lands in the catch below.
            return new MutableCallSite(lookup.findStatic(ActionBarSender.class,
                    new String(new byte[]{97}, StandardCharsets.UTF_8),
                    MethodType.fromMethodDescriptorString(BootstrapStringDecoder.decodeDescriptor("", (byte) 18, 69),
                            ActionBarSender.class.getClassLoader())).asType(methodType));
        } catch (Exception e) {
            // The message includes the requested name and type to identify the failing link.
            throw new RuntimeException(BootstrapStringDecoder.decodeMessage("", (byte) 18, 70) + name
                    + ErrorPartDecoder.decode("", (byte) 18, 68) + methodType.toString(), e);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The unchecked generic cast lets a checked exception be thrown without declaring it.
        throw (T) thrown;
    }

    private static String linkFirst(int index, long value) {
        // Cell 0 holds the call site for the first name. Once set, it is reused on every call.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(0);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(0, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", decodeType()), null);
            } catch (LinkageError e) {
                // The error is cached, so every later call rethrows the same LinkageError from
                // get().
                linked = CallSiteLinkage.keep(0, null, e);
            }
        }
        try {
            // invokeExact needs the exact (int, long)String shape, which matches decodeType and
            // the cast to String.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, value);
        } catch (Throwable e) {
            // Exceptions from the target, such as cipher failures, pass through unwrapped.
            throw CallSiteLinkage.pass(e);
        }
    }

    private static MethodHandle bootstrapHandle() {
        // Cell 1 caches the bootstrap handle shared by both call sites.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(1,
                        MethodHandles.lookup().findStatic(ActionBarSender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                // Reflective lookup failures are turned into the matching LinkageError before
                // being cached.
                linked = CallSiteLinkage.keep(1, null, CallSiteLinkage.failure(e));
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(1, null, e);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        Class<?>[] parameters = {MethodHandles.Lookup.class, String.class, MethodType.class};
        return MethodType.methodType(Object.class, parameters);
    }

    private static MethodType decodeType() {
        Class<?>[] parameters = {int.class, long.class};
        return MethodType.methodType(String.class, parameters);
    }

    private static String linkSecond(int index, long value) {
        // Cell 2 holds the call site for the second name, built the same way as cell 0.
        CallSiteLinkage linked = CallSiteLinkage.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteLinkage.keep(2, CallSiteLinkage.site(bootstrapHandle(), MethodHandles.lookup(),
                        "", decodeType()), null);
            } catch (LinkageError e) {
                linked = CallSiteLinkage.keep(2, null, e);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(index, value);
        } catch (Throwable e) {
            throw CallSiteLinkage.pass(e);
        }
    }

    /**
     * One-time, thread-safe memo of either a linked value or the LinkageError met while linking.
     * Cells 0 and 2 hold call sites, and cell 1 holds the bootstrap handle.
     */
    private static final class CallSiteLinkage {

        static final AtomicReferenceArray<CallSiteLinkage> cells = new AtomicReferenceArray<>(3);

        final Object value;

        final LinkageError error;

        CallSiteLinkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteLinkage keep(int index, Object value, LinkageError error) {
            // compareAndSet keeps whichever entry was stored first. Reading back returns that
            // winner, so racing threads all see one result.
            cells.compareAndSet(index, null, new CallSiteLinkage(value, error));
            return cells.get(index);
        }

        Object get() {
            if (this.error != null) {
                // A cached failure is rethrown on every access rather than retried.
                throw this.error;
            }
            return this.value;
        }

        static Object site(MethodHandle bootstrap, Object... args) {
            try {
                Object result = bootstrap.invokeWithArguments(args);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                // args[2] is the requested MethodType. A site whose target has any other type is
                // rejected.
                if (!((CallSite) result).getTarget().type().equals(args[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                // Errors pass through unchanged, and any other throwable is wrapped in
                // BootstrapMethodError.
                throw new BootstrapMethodError(e);
            }
        }

        static Object constant(MethodHandle bootstrap, Object... args) {
            try {
                // Requires a bootstrap taking at least two parameters with a Lookup first.
                // Otherwise it fails before invoking.
                if (bootstrap.type().parameterCount() < 2 ||
                        bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                // The bootstrap result is passed through an identity handle typed by args[2],
                // which casts it to that class.
                return MethodHandles.identity((Class<?>) args[2]).invoke(bootstrap.invokeWithArguments(args));
            } catch (Error e) {
                throw e;
            } catch (Throwable e) {
                throw new BootstrapMethodError(e);
            }
        }

        static LinkageError failure(ReflectiveOperationException fail) {
            // A LinkageError cause is returned as is, so the original error is kept.
            if (fail.getCause() instanceof LinkageError) {
                return (LinkageError) fail.getCause();
            }

            LinkageError error = new IncompatibleClassChangeError(fail.getMessage());
            if (fail instanceof IllegalAccessException) {
                error = new IllegalAccessError(fail.getMessage());
            }
            if (fail instanceof NoSuchMethodException) {
                error = new NoSuchMethodError(fail.getMessage());
            }
            if (fail instanceof NoSuchFieldException) {
                error = new NoSuchFieldError(fail.getMessage());
            }
            // The cause is the underlying cause when present, else the reflective exception
            // itself.
            error.initCause(fail.getCause() == null ? fail : fail.getCause());
            return error;
        }

        static <T extends Throwable> RuntimeException pass(Throwable value) throws T {
            // Same unchecked rethrow as in the outer class, used to pass exceptions from
            // invokeExact upward.
            throw (T) value;
        }
    }
}
