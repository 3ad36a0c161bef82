/*
 * Shows on-screen titles to a Bukkit Player by building a title packet object reflectively and
 * passing it to a Player method. The constructor finds both of these once, using names that are
 * decrypted at run time. Every fixed string the class needs (class name, method name, default
 * texts, error message parts) sits in a six-slot table that the static initializer fills. Each
 * string is decrypted with a DES key derived from a long argument the first time it is needed,
 * then cached per slot. Each decryptLinkedN helper reaches the decrypting method through a call
 * site that it links once and keeps in its own CallSiteCache cell.
 */
package com.prisarel.chat;

import java.lang.invoke.CallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.MutableCallSite;
import java.lang.invoke.WrongMethodTypeException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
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

/**
 * Both final fields are set in the constructor or an exception escapes, so any instance that
 * exists holds both reflective targets.
 */
public class ReflectTitleSender implements ChatSender {

    /**
     * A Player method taking one packet argument, invoked on each send with the player as
     * receiver.
     */
    private final Method sendMethod;
    /**
     * The public constructor of the resolved packet class that takes (String, String, int, int,
     * int).
     */
    private final Constructor<?> titlePacketConstructor;

    public ReflectTitleSender() throws NoSuchMethodException {
        // The class name comes from table slot 0, since Integer.reverse(0) is 0. Its key is
        // classNameKey XORed with its mask. The second argument is a zero-length array because
        // emptyArrayLength evaluates to 0.
        Class<?> titlePacketClass = ClassResolver.findFirstClass(decryptLinked4(classNameIndex, classNameKey ^ classNameKeyMask), new String[emptyArrayLength]);

        // getConstructor sees only public constructors. If no public constructor has this exact
        // signature, NoSuchMethodException escapes and no instance is created.
        titlePacketConstructor = titlePacketClass.getConstructor(
                String.class, String.class,
                int.class, int.class, int.class
        );

        // The method name is table slot 1, because Integer.reverse(Integer.MIN_VALUE) moves bit 31
        // to bit 0. getMethod searches the public methods of Player and its supertypes for one
        // whose single parameter is the packet class.
        sendMethod = Player.class.getMethod(decryptLinked5(methodNameIndex, methodNameKey), titlePacketClass);
    }

    /**
     * Clears whatever title the player currently sees. send also uses this path when both texts
     * are empty.
     */
    @Override
    public void notifyPlayer(Player player) {
        player.resetTitle();
    }

    @Override
    public void send(Player player, String title, String subTitle, int fadeIn, int stay, int fadeOut) {
        // resetTitle fallback
        if (title.isEmpty() && subTitle.isEmpty()) {
            // Returns before any reflective call, so no packet is built.
            notifyPlayer(player);
            return;
        }
        // When only one side is empty, a stored default fills it in. For example, an empty title
        // with the subtitle "Hi" sends the slot 2 default above "Hi". A null title or subtitle
        // throws NullPointerException at isEmpty.
        if (title.isEmpty()) {
            title = decryptLinked0(defaultTitleIndex, defaultTitleKey ^ defaultTitleKeyMask);
        }
        if (subTitle.isEmpty()) {
            // defaultSubtitleIndex is slot 3, so this default is separate from the title default
            // in slot 2.
            subTitle = decryptLinked1(defaultSubtitleIndex, defaultSubtitleKey ^ defaultSubtitleKeyMask);
        }
        try {
            // The three int timings are boxed and passed through unchanged to the five-argument
            // constructor.
            Object titlePacketInstance = titlePacketConstructor.newInstance(title, subTitle, fadeIn, stay, fadeOut);
            sendMethod.invoke(player, titlePacketInstance);
        } catch (ReflectiveOperationException e) {
            // InvocationTargetException is a ReflectiveOperationException. Failures thrown inside
            // the packet constructor or the send method are therefore wrapped here too. The
            // message puts the player's name between the slot 4 prefix and the slot 5 suffix, and
            // the original exception is kept as the cause.
            throw new RuntimeException(decryptLinked2(errorPrefixIndex, errorPrefixKey) + player.getName() + decryptLinked3(errorSuffixIndex, errorSuffixKey ^ errorSuffixMask), e);
        }
    }

    private static int classNameIndex = Integer.reverse(0);
    private static long classNameKey = Long.reverse(-6860734539344147065L);
    /**
     * Four name keys share the same reversed literal and are paired with the same mask: the class
     * name, default title, default subtitle and error suffix. Those four strings are therefore
     * decrypted under one key. The method name and error prefix share a second literal and are
     * passed unmasked.
     */
    private static long classNameKeyMask, defaultTitleKey, defaultTitleKeyMask, defaultSubtitleKey, defaultSubtitleKeyMask, methodNameKey, errorPrefixKey, errorSuffixKey, errorSuffixMask, stringTableSeed;
    private static int emptyArrayLength, methodNameIndex, defaultTitleIndex, defaultSubtitleIndex, errorPrefixIndex, errorSuffixIndex, stringCacheSize, stringTableSize;
    /**
     * decryptedStringCache holds plaintexts by slot and stays null until a slot is first read.
     * encryptedStringTable holds the Base64 ciphertexts that initStringTable writes.
     */
    private static String[] decryptedStringCache, encryptedStringTable;

    // Looked up by name ("a") from bootstrapCallSite
    private static String a(int i, long j) throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException {
        // The key material is derived from j, but j only matters while the slot is uncached. A
        // later call with a different key gets the cached text back.
        long keyFragment = (j ^ 66) ^ 0xd384c93d35a505eeL;
        if (decryptedStringCache[i] == null) {
            Cipher cipher;
            SecretKeyFactory instance;
            try {
                // Any failure obtaining the cipher or key factory is replaced by a
                // RuntimeException that does not keep the original as its cause.
                cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
                instance = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            } catch (Exception e) {
                throw new RuntimeException(StringVault.decrypt("", (byte) 98, 66));
            }
            byte[] bArr = new byte[8];
            // Splits keyFragment into eight bytes, most significant first. Shifting left by c*8
            // moves byte c to the top, and the unsigned right shift by 56 brings it to the bottom.
            // For c = 1 this yields bits 55 to 48. DESKeySpec then reads these eight bytes as the
            // key.
            bArr[0] = (byte) (keyFragment >>> 56);
            for (int c = 1; c < bArr.length; c++) {
                bArr[c] = (byte) (keyFragment << (c * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, instance.generateSecret(new DESKeySpec(bArr)), new IvParameterSpec(new byte[8]));
            // Base64-decodes the slot's entry, decrypts it and reads the result as UTF-8.
            // Exceptions from init or doFinal reach the caller through the declared throws clause.
            decryptedStringCache[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encryptedStringTable[i])), StandardCharsets.UTF_8);
        }
        return decryptedStringCache[i];
    }

    /**
     * Runs once, as the last step of the static initializer, after both arrays have been
     * allocated.
     */
    private static void initStringTable() {
        try {
            stringTableSeed = -2183748691534048507L;
            // Builds a key and initializes a cipher the same way as the decrypting method, using
            // the fixed seed in place of a caller's key.
            long keyFragment = stringTableSeed ^ 0xd384c93d35a505eeL;
            Cipher cipher = Cipher.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            SecretKeyFactory instance = SecretKeyFactory.getInstance(new String(new byte[]{}, StandardCharsets.UTF_8));
            byte[] bArr = new byte[8];
            bArr[0] = (byte) (keyFragment >>> 56);
            for (int c = 1; c < bArr.length; c++) {
                bArr[c] = (byte) (keyFragment << (c * 8) >>> 56);
            }
            cipher.init(Cipher.DECRYPT_MODE, instance.generateSecret(new DESKeySpec(bArr)), new IvParameterSpec(new byte[8]));
            // The loop runs once with i = 0, so the case 0 branch is the one that fills slots 0 to
            // 5.
            for (int i : new int[]{0}) {
                switch (i) {
                    case 0:
                        encryptedStringTable[0] = StringVault.unmask("", (byte) 77, 69);
                        encryptedStringTable[1] = StringStore.decrypt("", (byte) 77, 66);
                        encryptedStringTable[2] = TextCodec.unscramble("", (byte) 77, 67);
                        encryptedStringTable[3] = AlderStrings.reveal("", (byte) 77, 68);
                        encryptedStringTable[4] = StringStore.reveal("", (byte) 77, 68);
                        encryptedStringTable[5] = AltEncodedFirstEntry.decode("", (byte) 77, 65);
                        break;
                    case 1:
                        encryptedStringTable[0] = TextVault.unmask("", (byte) 77, 69);
                        encryptedStringTable[1] = TextStore.reveal("", (byte) 77, 68);
                        encryptedStringTable[2] = TextStore.unmask("", (byte) 77, 69);
                        encryptedStringTable[3] = KeyedDecoder.restore("", (byte) 77, 70);
                        encryptedStringTable[4] = LiteralDecoder.decrypt("", (byte) 77, 66);
                        encryptedStringTable[5] = LiteralDecoder.decode("", (byte) 77, 65);
                        break;
                    case 2:
                        encryptedStringTable[0] = ConstantDecoder.decrypt("", (byte) 77, 66);
                        break;
                    case 4:
                        encryptedStringTable[0] = ObscuredText.reveal("", (byte) 77, 68);
                        break;
                }
            }
        } catch (Throwable thrown) {
            // The throwable propagates unwrapped, so a failure here surfaces from class
            // initialization and leaves the class unusable.
            throw rethrow(thrown);
        }
    }

    /**
     * T is erased, so the cast is unchecked and any Throwable, checked or not, leaves without
     * being declared. The RuntimeException return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Acts as the bootstrap for the decrypt call sites. It finds the static decrypting method in
     * this class, adapts it with asType to the requested type and wraps it in a MutableCallSite.
     * str is used only in the error message.
     */
    private static Object bootstrapCallSite(MethodHandles.Lookup lookup, String str, MethodType methodType) {
        try {
            return new MutableCallSite(lookup.findStatic(ReflectTitleSender.class, new String(new byte[]{97}, StandardCharsets.UTF_8), MethodType.fromMethodDescriptorString(AltEncodedFirstEntry.decode("", (byte) 126, 65), ReflectTitleSender.class.getClassLoader())).asType
                    (methodType));
        } catch (Exception e) {
            throw new RuntimeException(AlderStrings.reveal("", (byte) 126, 68) + str + AlderStrings.reveal("", (byte) 126, 68) + methodType.toString(), e);
        }
    }

    /**
     * On the first call this links a call site and stores it in cell 0. Later calls reuse that
     * CallSite. If linking failed, the stored LinkageError is rethrown every time with no retry.
     */
    private static String decryptLinked0(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(0);
        if (callSiteCache == null) {
            try {
                // The lookup, name and type arguments match bootstrapCallSite's three parameters.
                // link then requires the produced target type to equal decryptType.
                callSiteCache = CallSiteCache.store(0, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(0, null, error);
            }
        }
        try {
            // invokeExact needs the call's static types, (int, long) returning String, to match
            // the target exactly. That is why link checks the target type and the result is cast
            // to String.
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }

    /**
     * Cell 1 caches the single bootstrap handle shared by the six decryptLinked helpers.
     * Reflective lookup failures become the matching LinkageError and are cached the same way as
     * link failures.
     */
    private static MethodHandle bootstrapHandle() {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(1);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(1, MethodHandles.lookup().findStatic(ReflectTitleSender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException e) {
                callSiteCache = CallSiteCache.store(1, null, CallSiteCache.toLinkageError(e));
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(1, null, error);
            }
        }
        return (MethodHandle) callSiteCache.get();
    }

    private static MethodType bootstrapType() {
        return MethodType.methodType(Object.class, MethodHandles.Lookup.class, String.class, MethodType.class);
    }

    /**
     * The (int, long) -> String shape every decrypt call site must have.
     */
    private static MethodType decryptType() {
        return MethodType.methodType(String.class, int.class, long.class);
    }

    /**
     * Works like decryptLinked0 but owns cell 2, so each call site links and fails independently.
     */
    private static String decryptLinked1(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(2);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(2, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(2, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }

    /**
     * Uses cell 3.
     */
    private static String decryptLinked2(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(3);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(3, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(3, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }

    /**
     * Uses cell 4.
     */
    private static String decryptLinked3(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(4);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(4, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(4, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }

    /**
     * Uses cell 5.
     */
    private static String decryptLinked4(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(5);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(5, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(5, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }

    /**
     * Uses cell 6.
     */
    private static String decryptLinked5(int j, long j2) {
        CallSiteCache callSiteCache = CallSiteCache.cells.get(6);
        if (callSiteCache == null) {
            try {
                callSiteCache = CallSiteCache.store(6, CallSiteCache.link(bootstrapHandle(), MethodHandles.lookup(), "", decryptType()), null);
            } catch (LinkageError error) {
                callSiteCache = CallSiteCache.store(6, null, error);
            }
        }
        try {
            return (String) ((CallSite) callSiteCache.get()).getTarget().invokeExact(j, j2);
        } catch (Throwable th) {
            throw CallSiteCache.sneakyThrow(th);
        }
    }
    static {
        classNameKeyMask = Long.reverse(4755801206503243776L);
        // Shifting zero in either direction stays zero, so the length is 0.
        emptyArrayLength = 0 >>> 73 | 0 << ~73 + 1;
        methodNameIndex = Integer.reverse(Integer.MIN_VALUE);
        methodNameKey = Long.reverse(-2104933332840903289L);
        // Integer.reverse moves bit 30 to bit 1, giving slot 2.
        defaultTitleIndex = Integer.reverse(1073741824);
        defaultTitleKey = Long.reverse(-6860734539344147065L);
        defaultTitleKeyMask = Long.reverse(4755801206503243776L);
        // The right shift by 148 uses 148 & 31 = 20, turning 3 × 2^20 into 3. The left shift by
        // -148 uses 12, which pushes the value out of the int. The OR is therefore 3, and & ~0
        // leaves it unchanged.
        defaultSubtitleIndex = (3145728 >>> 148 | 3145728 << -148) & ~0;
        defaultSubtitleKey = Long.reverse(-6860734539344147065L);
        defaultSubtitleKeyMask = Long.reverse(4755801206503243776L);
        // Reversing bit 29 gives bit 2, so this is slot 4.
        errorPrefixIndex = Integer.reverse(536870912);
        errorPrefixKey = Long.reverse(-2104933332840903289L);
        // 320 >>> 6 is 5, and 320 << 26 overflows to 0, so this is slot 5.
        errorSuffixIndex = 320 >>> 6 | 320 << -6;
        errorSuffixKey = Long.reverse(-6860734539344147065L);
        errorSuffixMask = Long.reverse(4755801206503243776L);
        // 50331648 is 3 × 2^24. Shifting right by 151 & 31 = 23 gives 6, and the left shift by 9
        // overflows to 0, so the cache has 6 slots.
        stringCacheSize = (50331648 >>> 151 | 50331648 << -151) & ~0;
        // Reversing 0x60000000 (bits 30 and 29) sets bits 1 and 2, giving 6. This covers indices 0
        // to 5.
        stringTableSize = Integer.reverse(1610612736);
        decryptedStringCache = new String[stringCacheSize];
        encryptedStringTable = new String[stringTableSize];
        // Must follow the array allocation because it writes into encryptedStringTable.
        initStringTable();
    }

    /**
     * Holds one lazily computed value or the LinkageError raised while computing it. Cells 0 and 2
     * to 6 hold call sites, and cell 1 holds the bootstrap handle.
     */
    private static final class CallSiteCache {
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);
        final Object value;
        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache store(int cell, Object value, LinkageError error) {
            // compareAndSet keeps the first result stored in a cell. A racing thread that loses
            // returns the winner's entry, so every caller of a cell sees the same value or the
            // same error.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Invokes the bootstrap with (lookup, name, type) and accepts only a CallSite whose target
         * type equals arguments[2]. Errors pass through unchanged, and any other throwable becomes
         * a BootstrapMethodError.
         */
        static Object link(MethodHandle bootstrap, Object... arguments) {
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
         * Returns the bootstrap's result, passed through an identity handle of the class given in
         * arguments[2]. It first rejects bootstraps with fewer than two parameters or whose first
         * parameter is not Lookup.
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

        /**
         * A LinkageError cause is returned as it is. Otherwise the checks run in order and the
         * last match wins, defaulting to IncompatibleClassChangeError. For example,
         * NoSuchMethodException becomes NoSuchMethodError.
         */
        static LinkageError toLinkageError(ReflectiveOperationException thrown) {
            if (thrown.getCause() instanceof LinkageError) {
                return (LinkageError) thrown.getCause();
            }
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
            // The cause is the exception's own cause when it has one, otherwise the exception
            // itself.
            error.initCause(thrown.getCause() == null ? thrown : thrown.getCause());
            return error;
        }

        /**
         * Uses the same unchecked-throw approach as rethrow, so whatever a call site target throws
         * reaches the caller undeclared.
         */
        static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
