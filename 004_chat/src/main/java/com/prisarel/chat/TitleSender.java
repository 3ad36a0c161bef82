/*
 * Sends a title and subtitle to a Bukkit player by reflection: the constructor resolves a class by
 * name and a public Player method taking one instance of it, and sendTitle builds that instance
 * from the texts and timings and invokes the method on the player. Class name, method name,
 * default texts and error text come from string getters, each of which links a MutableCallSite
 * through bootstrap once, caches it in a CallSiteCache slot and invokes its target, method a, with
 * an id and a long key. Method a decrypts the Base64 entry of encrypted at that id and memoises
 * the result in decrypted. The static initializer must finish before any of this: it sets every
 * index and key field, sizes both arrays and calls init to fill encrypted.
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
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;
import java.util.concurrent.atomic.AtomicReferenceArray;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bukkit.entity.Player;

public class TitleSender implements PlayerNotifier {

    /**
     * Public constructor found once in the TitleSender constructor and reused for every title
     * sent.
     */
    private final Constructor<?> titleConstructor;
    /**
     * Public Player method found once; it takes a single argument of the class resolved for
     * titleConstructor.
     */
    private final Method titleMethod;

    /**
     * Lazily filled cache of decoded strings, indexed by the id passed to a; a null slot means not
     * yet decoded.
     */
    private static String[] decrypted;
    /**
     * Base64 input for a, filled by init; slot i is decoded when a is called with id i.
     */
    private static String[] encrypted;
    /**
     * Seed that init XORs with the same constant a uses, so both derive keys the same way.
     */
    private static long keySeed;

    private static int classNameIndex = (0 >>> 16 | 0 << -16) & ~0;
    private static long classNameKey;
    /**
     * Length of the Class array built in the constructor; the five index fields after it pick its
     * slots, so each must be distinct and below this length.
     */
    private static int constructorParamCount;
    private static int titleParamIndex;
    private static int subtitleParamIndex;
    private static int fadeInParamIndex;
    private static int stayParamIndex;
    private static int fadeOutParamIndex;
    private static int methodNameIndex;
    private static long methodNameKey;
    private static long methodNameMask;
    /**
     * Length of the parameter array for the Player method lookup; packetParamIndex must fall
     * inside it.
     */
    private static int methodParamCount;
    private static int packetParamIndex;
    private static int defaultTitleIndex;
    private static int defaultTitleMask;
    private static long defaultTitleKey;
    private static int defaultSubtitleIndex;
    private static long defaultSubtitleKey;
    private static long defaultSubtitleMask;
    /**
     * Length of the argument array in sendTitle; the five arg index fields must place the
     * arguments in the same order as the constructor parameter slots.
     */
    private static int constructorArgCount;
    private static int titleArgIndex;
    private static int subtitleArgIndex;
    private static int fadeInArgIndex;
    private static int stayArgIndex;
    private static int fadeOutArgIndex;
    /**
     * Length of the argument array passed to titleMethod.invoke.
     */
    private static int invokeArgCount;
    private static int packetArgIndex;
    private static int errorPrefixIndex;
    private static long errorPrefixKey;
    private static long errorPrefixMask;
    private static int errorSuffixIndex;
    private static long errorSuffixKey;
    private static int decryptedCount;
    private static int encryptedCount;

    static {
        // Values are built at run time by bit reversal or by x >>> n | x << -n, which rotates x
        // right by n because shift counts are taken modulo the type width; for example 64 >>> 4 |
        // 64 << -4 is 4 | 0, so fadeOutParamIndex is 4.
        classNameKey = Long.reverse(-7941743530935292964L);
        constructorParamCount = 160 >>> 37 | 160 << -37;
        titleParamIndex = Integer.reverse(0);
        subtitleParamIndex = Integer.reverse(Integer.MIN_VALUE);
        fadeInParamIndex = 2 >>> 160 | 2 << -160;
        stayParamIndex = 1572864 >>> 51 | 1572864 << ~51 + 1;
        fadeOutParamIndex = 64 >>> 4 | 64 << ~4 + 1;
        methodNameIndex = Integer.reverse(Integer.MIN_VALUE);
        methodNameKey = Long.reverse(6613890464726150108L);
        methodNameMask = Long.reverse(-3891110078048108544L);
        methodParamCount = Integer.reverse(Integer.MIN_VALUE);
        packetParamIndex = Integer.reverse(0);
        defaultTitleIndex = 4 >>> 1 | 4 << ~1 + 1;
        defaultTitleMask = Integer.reverse(-1);
        defaultTitleKey = Long.reverse(-7941743530935292964L);
        defaultSubtitleIndex = 402653184 >>> 155 | 402653184 << -155;
        defaultSubtitleKey = Long.reverse(6613890464726150108L);
        defaultSubtitleMask = Long.reverse(-3891110078048108544L);
        constructorArgCount = Integer.reverse(-1610612736);
        titleArgIndex = 0 >>> 113 | 0 << -113;
        subtitleArgIndex = Integer.reverse(Integer.MIN_VALUE);
        fadeInArgIndex = Integer.reverse(1073741824);
        stayArgIndex = Integer.reverse(-1073741824);
        fadeOutArgIndex = 4194304 >>> 84 | 4194304 << ~84 + 1;
        invokeArgCount = Integer.reverse(Integer.MIN_VALUE);
        packetArgIndex = Integer.reverse(0);
        errorPrefixIndex = Integer.reverse(536870912);
        errorPrefixKey = Long.reverse(6613890464726150108L);
        errorPrefixMask = Long.reverse(-3891110078048108544L);
        errorSuffixIndex = 671088640 >>> 59 | 671088640 << ~59 + 1;
        errorSuffixKey = Long.reverse(-7941743530935292964L);
        decryptedCount = -1073741824 >>> 29 | -1073741824 << -29;
        encryptedCount = 1536 >>> 8 | 1536 << ~8 + 1;
        // Both arrays are sized from the counts above, so any id later given to a must be below
        // both lengths.
        decrypted = new String[decryptedCount];
        encrypted = new String[encryptedCount];
        // init runs last because it writes into encrypted, which must already be allocated.
        init();
    }

    private static void init() {
        try {
            keySeed = 4311663035031917530L;
            // The seed is XORed with the same constant that a XORs into its key, so key derivation
            // stays alike in both places.
            long key = keySeed ^ (0x70a1f868c1d7244dL);
            Cipher cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            SecretKeyFactory factory = SecretKeyFactory.getInstance(new String(new byte[] {},
                    StandardCharsets.UTF_8));
            final byte[] keyBytes = new byte[8];
            // Splits the long into eight big-endian bytes: shifting left by 8k and then unsigned
            // right by 56 isolates byte k, so for key 0x0102030405060708 keyBytes[1] is 0x02.
            keyBytes[0x0] = (byte) (key >>> 0x38);
            keyBytes[0x1] = (byte) (key << 0x8 >>> 0x38);
            keyBytes[0x2] = (byte) (key << 0x10 >>> 0x38);
            keyBytes[0x3] = (byte) (key << 0x18 >>> 0x38);
            keyBytes[0x4] = (byte) (key << 0x20 >>> 0x38);
            keyBytes[0x5] = (byte) (key << 0x28 >>> 0x38);
            keyBytes[0x6] = (byte) (key << 0x30 >>> 0x38);
            keyBytes[0x7] = (byte) (key << 0x38 >>> 0x38);
            // DESKeySpec reads the first eight bytes of the array as the key material.
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = factory.generateSecret(keySpec);

            // A fresh 8-byte IV; a builds its IV the same way, so the two must be changed
            // together.
            final AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            // The loop bound decides which switch cases run; with count at 1 only i = 0 runs,
            // which fills slots 0 to 5 of encrypted.
            final int count = 1;
            for (int i = 0; i < count; i++) {
                switch (i) {
                    case 0:
                        // Each slot index here is the id a later decodes, so reordering these
                        // lines changes which string each getter returns.
                        encrypted[0] = MessageFormatter.decrypt("", (byte) 80, 66);
                        encrypted[1] = StringDecoder1.unscramble("", (byte) 80, 67);
                        encrypted[2] = StringDecoderA.unmask("", (byte) 80, 70);
                        encrypted[3] = MessageFormatter.decrypt("", (byte) 80, 66);
                        encrypted[4] = StringDecoder9.deobfuscate("", (byte) 80, 68);
                        encrypted[5] = DescriptorCodec.unscramble("", (byte) 80, 67);
                        break;
                    case 1:
                        encrypted[0] = MessageCodec.decrypt("", (byte) 80, 66);
                        encrypted[1] = StringDecoder16.decipher("", (byte) 80, 69);
                        encrypted[2] = StringDecoder15.decode("", (byte) 80, 65);
                        encrypted[3] = StringDecoder1.decrypt("", (byte) 80, 66);
                        encrypted[4] = StringDecoder17.unmask("", (byte) 80, 70);
                        encrypted[5] = StringDecoderF.unmask("", (byte) 80, 70);
                        break;
                    case 2:
                        encrypted[0] = StringDecoder5.unmask("", (byte) 80, 70);
                        break;
                    case 4:
                        encrypted[0] = LabelCodec.unscramble("", (byte) 80, 67);
                        break;
                    default:
                        break;
                }
            }
        } catch (Throwable throwable) {
            // Any failure is rethrown unchanged; thrown from the static initializer, it leaves the
            // class failing to initialise.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Fails with ClassNotFoundException if the named class is absent and NoSuchMethodException if
     * the constructor or Player method is missing, so a TitleSender only exists once both are
     * resolved.
     */
    public TitleSender() throws ClassNotFoundException, NoSuchMethodException {
        final Class<?> craftChatMessageClass = Class.forName(getClassName(classNameIndex, classNameKey));
        // Slots are filled through the index fields; getConstructor needs a public constructor
        // whose parameter types match this array exactly and in order.
        final Class<?>[] titleParamsOld = new Class<?>[constructorParamCount];
        titleParamsOld[titleParamIndex] = String.class;
        titleParamsOld[subtitleParamIndex] = String.class;
        titleParamsOld[fadeInParamIndex] = int.class;
        titleParamsOld[stayParamIndex] = int.class;
        titleParamsOld[fadeOutParamIndex] = int.class;
        this.titleConstructor = craftChatMessageClass.getConstructor(titleParamsOld);

        final Class<Player> playerClass = Player.class;
        // The long key is formed by XORing key and mask, the same pairing scheme sendTitle uses
        // for the default subtitle and error prefix.
        final String methodName = getMethodName(methodNameIndex, methodNameKey ^ methodNameMask);

        final Class<?>[] methodParamsNew = new Class<?>[methodParamCount];
        methodParamsNew[packetParamIndex] = craftChatMessageClass;
        // getMethod searches public methods of the Player interface, including inherited ones, for
        // this name and single parameter type.
        this.titleMethod = playerClass.getMethod(methodName, methodParamsNew);
    }

    @Override
    public void sendTitle(
            Player player, String title, String subTitle, int fadeInTime, int showTime, int fadeOutTime) {
        // With both texts empty, no title is built and the player's title is reset; a null text
        // would throw NullPointerException at isEmpty.
        if (title.isEmpty() && subTitle.isEmpty()) {
            sendChatNotice(player);
            return;
        }

        if (title.isEmpty()) {
            // Reached only when the subtitle is non-empty, since both empty returned above; the
            // empty title is replaced by a decoded default.
            title = getDefaultTitle(defaultTitleIndex & defaultTitleMask, defaultTitleKey);
        }

        if (subTitle.isEmpty()) {
            // Reached when the title is non-empty or was just replaced; the empty subtitle is
            // swapped for a decoded default.
            subTitle = getDefaultSubtitle(defaultSubtitleIndex, defaultSubtitleKey ^ defaultSubtitleMask);
        }

        try {
            // Arguments go into the same slot layout as the constructor's parameter types; the int
            // timings are boxed to Integer here and unboxed by newInstance.
            final Object[] titleArgs = new Object[constructorArgCount];
            titleArgs[titleArgIndex] = title;
            titleArgs[subtitleArgIndex] = subTitle;
            titleArgs[fadeInArgIndex] = fadeInTime;
            titleArgs[stayArgIndex] = showTime;
            titleArgs[fadeOutArgIndex] = fadeOutTime;
            // Instantiation, access and invocation-target failures are all
            // ReflectiveOperationException, so both reflective calls share the catch below.
            final Object packet = this.titleConstructor.newInstance(titleArgs);
            final Object[] invokeArgs = new Object[invokeArgCount];
            invokeArgs[packetArgIndex] = packet;
            this.titleMethod.invoke(player, invokeArgs);
        } catch (ReflectiveOperationException e) {
            // The message is the decoded prefix, the player name and the decoded suffix; the
            // reflective exception is kept as the cause.
            throw new RuntimeException(getChatPrefix(errorPrefixIndex, errorPrefixKey ^ errorPrefixMask)
                    + player.getName() + getChatSuffix(errorSuffixIndex, errorSuffixKey), e);
        }
    }

    @Override
    public void sendChatNotice(Player player) {
        // Clears any title currently shown to the player; sendTitle also uses this when both texts
        // are empty.
        player.resetTitle();
    }

    /**
     * Finds the static method named a with a type parsed from a descriptor and adapts it with
     * asType to the requested type; a MutableCallSite around that handle is what
     * CallSiteCache.site checks and caches.
     */
    private static Object bootstrap(MethodHandles.Lookup lookup, String name, MethodType type) {
        try {
            return new MutableCallSite(lookup
                    .findStatic(
                            TitleSender.class,
                            new String(
                                    new byte[] {
                                            (byte) 'a'
                                    }, StandardCharsets.UTF_8),
                            MethodType.fromMethodDescriptorString(
                                    StringDecoder2.decipher("", (byte) 62,
                                            69),
                                    TitleSender.class.getClassLoader()))
                    .asType(type));
        } catch (Exception ex) {
            // Lookup or parse failures become a RuntimeException whose message includes the
            // requested name and type.
            throw new RuntimeException(
                    StringDecoderD.decipher("", (byte) 62,
                            69) + name + StringDecoder4.unmask("",
                                    (byte) 62, 70) + type.toString(), ex);
        }
    }

    // Resolved by name from the bootstrap method.
    private static String a(int id, long index)
            throws InvalidAlgorithmParameterException, InvalidKeyException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException {
        // The long argument is XORed with 83 and then with the shared constant to give the
        // per-string key, so each caller's key must be paired with its id.
        long key = index ^ 83L;

        key = key ^ 0x70a1f868c1d7244dL;
        // Decoding happens once per id; concurrent first calls may each decode and store, but with
        // the same input and key they store equal strings.
        if (decrypted[id] == null) {
            Cipher cipher;
            SecretKeyFactory factory;
            try {
                cipher = Cipher.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
                factory = SecretKeyFactory.getInstance(new String(new byte[] {}, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                // A failed cipher or factory lookup is reported as a RuntimeException with a fixed
                // decoded message.
                throw new RuntimeException(
                        StringDecoderA.decode("", (byte) 93,
                                65));
            }
            final byte[] keyBytes = new byte[8];
            // Same big-endian byte split as init, applied to this string's key.
            keyBytes[0x0] = (byte) (key >>> 0x38);
            keyBytes[0x1] = (byte) (key << 0x8 >>> 0x38);
            keyBytes[0x2] = (byte) (key << 0x10 >>> 0x38);
            keyBytes[0x3] = (byte) (key << 0x18 >>> 0x38);
            keyBytes[0x4] = (byte) (key << 0x20 >>> 0x38);
            keyBytes[0x5] = (byte) (key << 0x28 >>> 0x38);
            keyBytes[0x6] = (byte) (key << 0x30 >>> 0x38);
            keyBytes[0x7] = (byte) (key << 0x38 >>> 0x38);
            final DESKeySpec keySpec = new DESKeySpec(keyBytes);
            final SecretKey secretKey = factory.generateSecret(keySpec);

            final AlgorithmParameterSpec paramSpec = new IvParameterSpec(new byte[8]);
            cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
            // The Base64 text is decoded to bytes, decrypted in one doFinal, read as UTF-8 and
            // cached before return.
            decrypted[id] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[id])),
                    StandardCharsets.UTF_8);
        }
        return decrypted[id];
    }

    /**
     * The cast to T is erased, so the throwable is rethrown as is without declaring checked
     * exceptions; the RuntimeException return type lets callers write throw sneakyThrow(t).
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }

    private static String getClassName(int id, long index) {
        // Slot 0 holds the call site for class names; each getter owns its own slot, 0 and 2 to 6.
        CallSiteCache linked = CallSiteCache.cells.get(0);
        if (linked == null) {
            try {
                // site calls the bootstrap handle with a lookup, a name and keyType, and the
                // result is cached so linking happens once.
                linked = CallSiteCache.keep(0,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                // A linkage failure is cached as well, so later calls rethrow the same error from
                // get instead of linking again.
                linked = CallSiteCache.keep(0, null, linkageError);
            }
        }
        try {
            // invokeExact needs the call type (int, long)String exactly; the cast and argument
            // types give it, and site has already checked the target against keyType.
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            // Rethrows whatever the target threw, checked or not, without wrapping.
            throw CallSiteCache.pass(throwable);
        }
    }

    private static MethodHandle getBootstrap() {
        // Slot 1 caches the bootstrap handle that all five string getters share.
        CallSiteCache linked = CallSiteCache.cells.get(1);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(1,
                        MethodHandles.lookup().findStatic(TitleSender.class, "", bootstrapType()), null);
            } catch (ReflectiveOperationException reflectiveOperationException) {
                // Reflective lookup exceptions are turned into a LinkageError so they can be
                // cached in the same holder as linkage errors.
                linked = CallSiteCache.keep(1, null, CallSiteCache.failure(reflectiveOperationException));
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(1, null, linkageError);
            }
        }
        return (MethodHandle) linked.get();
    }

    private static MethodType bootstrapType() {
        // Builds (Lookup, String, MethodType)Object, the signature of bootstrap; the order the
        // slots are filled in does not matter.
        final Class<?>[] params = new Class<?>[3];
        params[0] = MethodHandles.Lookup.class;
        params[2] = MethodType.class;
        params[1] = String.class;
        return MethodType.methodType(Object.class, params);
    }

    private static MethodType keyType() {
        // Builds (int, long)String, the type every string getter invokes and that bootstrap adapts
        // a to.
        final Class<?>[] params = new Class<?>[2];
        params[0] = int.class;
        params[1] = long.class;
        return MethodType.methodType(String.class, params);
    }

    private static String getMethodName(int id, long index) {
        // Same lazy pattern as getClassName, using slot 2.
        CallSiteCache linked = CallSiteCache.cells.get(2);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(2,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(2, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String getDefaultTitle(int id, long index) {
        // Same lazy pattern, using slot 3.
        CallSiteCache linked = CallSiteCache.cells.get(3);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(3,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(3, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String getDefaultSubtitle(int id, long index) {
        // Same lazy pattern, using slot 4.
        CallSiteCache linked = CallSiteCache.cells.get(4);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(4,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(4, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String getChatPrefix(int id, long index) {
        // Same lazy pattern, using slot 5.
        CallSiteCache linked = CallSiteCache.cells.get(5);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(5,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(5, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    private static String getChatSuffix(int id, long index) {
        // Same lazy pattern, using slot 6.
        CallSiteCache linked = CallSiteCache.cells.get(6);
        if (linked == null) {
            try {
                linked = CallSiteCache.keep(6,
                        CallSiteCache.site(getBootstrap(), MethodHandles.lookup(), "", keyType()), null);
            } catch (LinkageError linkageError) {
                linked = CallSiteCache.keep(6, null, linkageError);
            }
        }
        try {
            return (String) ((CallSite) linked.get()).getTarget().invokeExact(id, index);
        } catch (Throwable throwable) {
            throw CallSiteCache.pass(throwable);
        }
    }

    /**
     * Immutable holder for a linked result or the LinkageError that linking produced; exactly one
     * of the two is expected to be set.
     */
    private static final class CallSiteCache {

        /**
         * Seven slots, indexes 0 to 6, one per getter plus slot 1 for the bootstrap handle.
         */
        static final AtomicReferenceArray<CallSiteCache> cells = new AtomicReferenceArray<>(7);

        final Object value;

        final LinkageError error;

        CallSiteCache(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static CallSiteCache keep(int cell, Object value, LinkageError error) {
            // compareAndSet installs the holder only if the slot is still empty, so the first
            // writer wins and every racing caller returns that same stored holder.
            cells.compareAndSet(cell, null, new CallSiteCache(value, error));
            return cells.get(cell);
        }

        Object get() {
            if (error != null) {
                // A cached failure is rethrown on each access rather than retried.
                throw error;
            }
            return value;
        }

        /**
         * The bootstrap result must be a CallSite whose target type equals arguments[2], the
         * requested MethodType; Errors pass through unchanged and any other throwable becomes a
         * BootstrapMethodError.
         */
        static Object site(MethodHandle bootstrap, Object... arguments) {
            try {
                final Object result = bootstrap.invokeWithArguments(arguments);
                if (!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                if (!((CallSite) result).getTarget().type().equals(arguments[2])) {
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
         * Requires a bootstrap taking at least two parameters with Lookup first, then runs it and
         * passes the result through an identity handle of the class in arguments[2], which checks
         * the result against that class.
         */
        static Object constant(MethodHandle bootstrap, Object... arguments) {
            try {
                if (bootstrap.type().parameterCount() < 2
                        || bootstrap.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                return MethodHandles.identity((Class<?>) arguments[2])
                        .invoke(bootstrap.invokeWithArguments(arguments));
            } catch (Error error) {
                throw error;
            } catch (Throwable throwable) {
                throw new BootstrapMethodError(throwable);
            }
        }

        /**
         * A LinkageError cause is returned as it is; otherwise the exception maps to the matching
         * error type, so a NoSuchMethodException without a cause becomes a NoSuchMethodError whose
         * cause is that exception.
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
            error.initCause(exception.getCause() == null ? exception : exception.getCause());
            return error;
        }

        /**
         * Same erased-cast rethrow as sneakyThrow, used by the getters to pass call-site failures
         * through unchanged.
         */
        static <T extends Throwable> RuntimeException pass(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

}
